package com.welronix.pba2_demobuynow.game;

import com.welronix.pba2_demobuynow.controllers.CheatCodeMonitor;
import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;

import java.util.Vector;

/**
 * This class defines our version of a Tournament. It keeps track of the number of rounds played in this tournament,
 * as well as the players who have played each other, and determines the winnings when the tournament ends.
 */
public class Tournament implements Savable {
	/**
	 * Rounds are numbered 0 to 5. The tournament is over once nextRound reaches 6.
	 */
	private static final int ROUND_COUNT = 6;
		
	private boolean cheater;
	private int winnings;
	private int nextRound = 0;
	private int difficulty;
	private Vector playedPlayers;	
	private String opponentName;
	private String laneType;	
	private String location;	
	private int score;
		
	public Tournament() {
		if (CheatCodeMonitor.startOnLastRoundCheatActive)
		{
			// The cheat starts the tournament at round index 5, the last round.
			nextRound = ROUND_COUNT -1;
		}
		// Difficulty starts at 2 and can only be lowered, through setDifficultyToAtMost.
		difficulty = 2;
	}
	
	/**
	 * This constructor is used to load and resume a saved tournament.
	 * @param nextRound - the next round to construct
	 * @param playedPlayers - a vector of Strings, the names of the players who have been seen before
	 * @param opponentName - the name of the computer opponent that should play in the next round
	 * @param laneType - the shot pattern that the next round ought to be played on
	 * @param location - the location that the next round ought to be played at
	 * @param score - the score accumulated thus far in the tournament
	 */
	public Tournament(int nextRound, Vector playedPlayers, String opponentName, String laneType, String location, int score) {
		this.nextRound = nextRound;
		// The vector is kept as passed and may be null. addGame creates one on first use.
		this.playedPlayers = playedPlayers;
		this.opponentName = opponentName;
		this.laneType = laneType;
		this.location = location;
		this.score = score;
		this.difficulty = 2;
	}
	
	/**
	 * @return - the next round in this tournament
	 */
	public int getNextRound()
	{
		return nextRound;
	}
	
	public Vector getPlayedPlayers() {
		return playedPlayers;
	}
	
	public String getOpponentName() {
		return opponentName;
	}
	
	public void setOpponentName(String name) {
		opponentName = name;
	}
	
	public String getLaneType() {
		return laneType;
	}
	
	public void setLaneType(String type) {
		laneType = type;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String nextLocation) {
		location = nextLocation;
	}
	
	public int getScore() {
		return score;
	}
	
	public void setWinnings(int cash) {
		winnings = cash;
	}
	
	public int getWinnings() {
		return winnings;
	}
	
	public int getDifficulty() {
		return difficulty;
	}
	
	public void setDifficultyToAtMost(int maxDifficulty) {
		if (difficulty > maxDifficulty) {
			difficulty = maxDifficulty;
		}
	}
	
	
	/**
	 * isSetupDetermined says whether or not opponent name has been set, to indicate that all the elements of
	 * a new tournament round are determined
	 * @return true if opponent name has been set
	 */
	public boolean isSetupDetermined()
	{
		return opponentName != null;
	}
	
	/**
	 * Called when a new Game is begun, this method records the game in this Tournament and clears the setup
	 * for the next round. Rounds must be played in order, so if Game's round number doesn't match nextRound,
	 * a message is printed.
	 * @param game the new game being played
	 */
	public void addGame(TournamentGame game)
	{
		// A mismatched round is only logged, and nextRound still advances.
		if (nextRound != game.getRoundNumber())
		{
			System.out.println("Something's not right - we should be starting round "+nextRound+", but instead we're starting round "+game.getRoundNumber());
		}
		nextRound++;
		if (playedPlayers == null) {
			playedPlayers = new Vector();
		}
		// Player 1's name is recorded so that opponents already faced can be looked up later.
		playedPlayers.addElement(game.getPlayer(1).getName());
		// Clearing opponentName makes isSetupDetermined false until the next round is set up.
		opponentName = null;
		laneType = null;
		location = null;
	}

	
	/**
	 * This method is called when a tournament game ends, so that the scores from the progress that
	 * the user made in the game can carry forward in the tournament.
	 * @param game - the game that is over
	 */
	public void gameEnded(TournamentGame game) {
		Scores humanScores = game.getScoresForPlayer(game.getPlayer(0));
		int userScore = humanScores.getScoreThroughFrame(9);

		Scores computerScores = game.getScoresForPlayer(game.getPlayer(1));
		int computerScore = computerScores.getScoreThroughFrame(9);
		
		// The user's total is added to score whether the round was won or lost.
		score += userScore;
		
		// This runs after addGame, so nextRound is already one past the round just played. For
		// example, losing round index 2 gives nextRound 3 and roundsWon 2. Winning round index 5
		// gives nextRound 6 and roundsWon 6, which equals nextRound.
		if (userScore < computerScore || isTournamentOver()) {
			// If this was the last round, or if the user lost this round, figure out how much money the user
			// receives based on what round they got to.
			int roundsWon = nextRound - 1;
			// A tie counts as winning the round.
			if (userScore >= computerScore) {
				roundsWon++;
			}
			winnings = PrizeManager.getPrizeManager().getPrize(difficulty, roundsWon, ROUND_COUNT);
			if (roundsWon == nextRound) {
				// Only true when the user won the final round.
			    PrizeManager.getPrizeManager().increasePrizeForDifficultyLevel(difficulty);
			}
		}
	}

	public boolean isTournamentOver() {
		return nextRound == ROUND_COUNT;
	}
	
	public void saveState(StateSaver saver) {
		saver.set("nextRound", nextRound);
		saver.set("playedPlayers", playedPlayers);
		saver.set("opponentName", opponentName);
		saver.set("laneType", laneType);
		saver.set("location", location);
		saver.set("score", score);
		// The cheat flag is stored under the key "user", and loadState reads the same key.
		saver.set("user", cheater);
		saver.set("difficulty", difficulty);
	}
		
	public void loadState(StateSaver loader) {
		nextRound = loader.getInt("nextRound");
		// If the key is absent, playedPlayers becomes null.
		playedPlayers = loader.getVector("playedPlayers", null);
		opponentName = loader.getString("opponentName");
		laneType = loader.getString("laneType");
		location = loader.getString("location");
		score = loader.getInt("score");
		cheater = loader.getBoolean("user");
		difficulty = loader.getInt("difficulty");
	}

    /**
     * Once cheater is set, it never goes back to false.
     */
    public void updateCheated() {
        cheater = cheater || CheatCodeMonitor.cheatCodesHaveBeenUsed;
    }

    public void updateCheated(boolean value) {
        cheater = cheater || CheatCodeMonitor.cheatCodesHaveBeenUsed || value;
    }

    public boolean getCheated() {
        return cheater;
    }
}
