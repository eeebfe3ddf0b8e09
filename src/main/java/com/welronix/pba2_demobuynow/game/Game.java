package com.welronix.pba2_demobuynow.game;

import com.welronix.pba2_demobuynow.controllers.CheatCodeMonitor;
import com.welronix.pba2_demobuynow.players.ProBowler;
import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;

import java.util.Vector;

/**
 * A game of ten-pin bowling for one or more players, who take turns a frame at a time. Frames are
 * 0 to 9 and balls 0 to 2; each ball is written into the bowler's Scores as it is reported.
 */
public class Game implements Savable {
	private Player[] players;
	private Scores[] scores;
	private OilPattern oilPattern;
	private int currentPlayerIndex;
	private int frame;
	private int ball;
	private boolean gameOver;

	/**
	 * This constructor exists to support the Savable interface.
	 */
	protected Game() {
	}

	public Game(Player player, OilPattern oilPattern) {
		this(new Player[] { player }, oilPattern);
	}

	public Game(Player player, Player opponent, OilPattern oilPattern) {
		this(new Player[] { player, opponent }, oilPattern);
	}

	/**
	 * With the last-frame cheat on, the game starts at frame 9.
	 */
	public Game(Player[] players, OilPattern oilPattern) {
		this.players = players;
		this.oilPattern = oilPattern;
		scores = new Scores[players.length];
		for (int i = 0; i < players.length; i++)
			scores[i] = new Scores();
		if (CheatCodeMonitor.startOnLastFrameCheatActive)
			frame = 9;
		introducePlayers();
	}

	private void introducePlayers() {
		for (int i = 0; i < players.length; i++) {
			if (players[i] instanceof ProBowler)
				((ProBowler)players[i]).setGame(this);
		}
	}

	public int getPlayerCount() {
		return players.length;
	}

	public Player getPlayer(int index) {
		return players[index];
	}

	/**
	 * -1 for a player not in this game.
	 */
	public int getPlayerIndex(Player player) {
		for (int i = 0; i < players.length; i++) {
			if (players[i] == player)
				return i;
		}
		return -1;
	}

	/**
	 * The player to bowl next; once the game is over, the last one to bowl.
	 */
	public Player getCurrentPlayer() {
		return players[currentPlayerIndex];
	}

	public Scores getScoresForPlayer(Player player) {
		return scores[getPlayerIndex(player)];
	}

	public OilPattern getOilPattern() {
		return oilPattern;
	}

	/**
	 * The frame being bowled, 0 to 9; it stays 9 once the game is over.
	 */
	public int getFrame() {
		return frame;
	}

	/**
	 * The next ball of the current player's frame: 0, 1, or 2 when frame 9 has earned a third.
	 */
	public int getBall() {
		return ball;
	}

	public boolean isGameOver() {
		return gameOver;
	}

	/**
	 * True once the player is past that ball, including balls the frame skipped (the second ball
	 * after a strike, frame 9's third ball without a strike or spare).
	 */
	public boolean hasBowled(Player player, int frameNumber, int ballNumber) {
		if (gameOver || frameNumber < frame)
			return true;
		if (frameNumber > frame)
			return false;
		int index = getPlayerIndex(player);
		if (index != currentPlayerIndex)
			return index < currentPlayerIndex;
		return ballNumber < ball;
	}

	/**
	 * Records the ball the current player just bowled, given the pins left standing after it, and
	 * moves on to the next ball, frame or player. The pins knocked down are those that stood
	 * before the ball, as the scores so far say, less those still standing.
	 */
	public void updateGameForPinsStanding(int pinsUpAfterBall) {
		if (gameOver)
			return;
		Scores playerScores = scores[currentPlayerIndex];
		playerScores.setSubscore(frame, ball, getPinsStandingBeforeBall(playerScores) - pinsUpAfterBall);

		int first = playerScores.getSubscore(frame, 0);
		if (frame < 9) {
			if (ball == 0 && first < 10)
				ball = 1;
			else
				endTurn();
		} else if (ball == 0) {
			ball = 1;
		} else if (ball == 1 && first + playerScores.getSubscore(frame, 1) >= 10) {
			ball = 2;
		} else {
			endTurn();
		}
	}

	/**
	 * In frame 9 the rack is set again after a strike, and after a spare.
	 */
	private int getPinsStandingBeforeBall(Scores playerScores) {
		int first = playerScores.getSubscore(frame, 0);
		if (ball == 0)
			return 10;
		if (ball == 1)
			return frame == 9 && first == 10 ? 10 : 10 - first;
		int second = playerScores.getSubscore(frame, 1);
		if (first == 10)
			return second == 10 ? 10 : 10 - second;
		return 10;
	}

	private void endTurn() {
		ball = 0;
		if (currentPlayerIndex + 1 < players.length) {
			currentPlayerIndex++;
		} else if (frame < 9) {
			currentPlayerIndex = 0;
			frame++;
		} else {
			gameOver = true;
		}
	}

	/**
	 * Whether pin pinIndex (0 to 9 for pins 1 to 10) is set when the rack is set.
	 */
	public boolean shouldResetPin(int pinIndex) {
		return true;
	}

	/**
	 * Asked after updateGameForPinsStanding: whether the next ball is bowled at the pins left
	 * standing (true) or at a newly set rack (false), as for a new frame, a new player, or frame
	 * 9 after a strike or spare.
	 */
	public boolean getShouldSavePinsForNextBall() {
		return !gameOver && ball != 0 && getPinsStandingBeforeBall(scores[currentPlayerIndex]) < 10;
	}

	public void saveState(StateSaver saver) {
		saver.set("type", getClass().getName());
		Vector<Object> savedPlayers = new Vector<Object>();
		Vector<Object> savedScores = new Vector<Object>();
		for (int i = 0; i < players.length; i++) {
			savedPlayers.addElement(players[i]);
			savedScores.addElement(scores[i]);
		}
		saver.set("players", savedPlayers);
		saver.set("scores", savedScores);
		saver.set("oilPattern", oilPattern.getName());
		saver.set("currentPlayer", currentPlayerIndex);
		saver.set("frame", frame);
		saver.set("ball", ball);
		saver.set("gameOver", gameOver);
	}

	public void loadState(StateSaver loader) {
		Vector loadedPlayers = loader.getVector("players", Player.PLAYER_CREATOR);
		Vector loadedScores = loader.getVector("scores", new StateSaver.ObjectCreator() {
			public Savable createObject(StateSaver saver) {
				return new Scores();
			}
		});
		players = new Player[loadedPlayers.size()];
		loadedPlayers.copyInto(players);
		scores = new Scores[loadedScores.size()];
		loadedScores.copyInto(scores);
		oilPattern = new OilPattern(loader.getString("oilPattern"));
		currentPlayerIndex = loader.getInt("currentPlayer");
		frame = loader.getInt("frame");
		ball = loader.getInt("ball");
		gameOver = loader.getBoolean("gameOver");
		introducePlayers();
	}

	/**
	 * Pass to StateSaver.getObject to load a game as its saved kind (Game, TournamentGame or
	 * SpareChallengeGame). Throws IllegalArgumentException for another kind.
	 */
	public static final StateSaver.ObjectCreator GAME_CREATOR = new StateSaver.ObjectCreator() {
		public Savable createObject(StateSaver loader) {
			String type = loader.getString("type");
			if (Game.class.getName().equals(type))
				return new Game();
			if (TournamentGame.class.getName().equals(type))
				return new TournamentGame();
			if (SpareChallengeGame.class.getName().equals(type))
				return new SpareChallengeGame();
			throw new IllegalArgumentException("Unrecognized game type: " + type);
		}
	};
}
