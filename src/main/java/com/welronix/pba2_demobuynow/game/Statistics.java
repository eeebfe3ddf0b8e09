/*
 * Keeps a player's career bowling record (wins, losses and forfeits with their score totals,
 * strike and spare rates, spare challenge results and winnings) and writes it out and reads it
 * back through the Savable saveState/loadState pair. Finished games arrive through
 * recordGameEndStatisticsForGame and forfeits through recordForfeitOfGame, while recordThrow reads
 * the result of the throw just made from the game's Scores, so it must run after that throw is
 * scored. Player 0 is always the tracked player and player 1 the opponent, and head-to-head
 * figures are kept only when player 1 exists and is not human.
 */
package com.welronix.pba2_demobuynow.game;

import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;

public class Statistics implements Savable {
	/**
	 * Win, loss, forfeit and perfect-game counts change only for games that pass
	 * shouldRecordStatisticsForGame; spare challenge games feed the spareChallenge fields instead.
	 */
	private int won, lost, forfeit, perfectGameCount;
	private int winningScoreTotal, losingScoreTotal, forfeitScoreTotal;
	private int strikes, strikeAttempts, spares, spareAttempts;
	private int spareChallengeSpares, spareChallengeSpareAttempts, spareChallengeBestGame, perfectSpareChallengeGames;
	private long careerWinnings;
	/**
	 * Counts every finished game, spare challenge and unrecorded ones included, but not forfeits.
	 */
	private int totalGamesFinished;
	
	/**
	 * Forfeits are excluded, since only won and lost are added.
	 */
	public int getGamesCompleted() {
		return won + lost;
	}
	
	public int getGamesWon() {
		return won;
	}
	
	public int getGamesLost() {
		return lost;
	}
	
	public int getTotalScoreForCompletedGames() {
		return winningScoreTotal + losingScoreTotal;
	}
	
	public int getGamesForfeit() {
		return forfeit;
	}
	
	public int getPerfectGameCount() {
		return perfectGameCount;
	}
	
	public int getStrikes() {
		return strikes;
	}
	
	public int getStrikesAttempted() {
		return strikeAttempts;
	}
	
	public int getSpares() {
		return spares;
	}
	
	public int getSparesAttempted() {
		return spareAttempts;
	}
	
	public int getSpareChallengeGames() {
		// Each spare challenge game adds exactly 10 attempts, so 30 attempts gives 3 games.
		return spareChallengeSpareAttempts / 10;
	}
	
	public int getSpareChallengeSpares() {
		return spareChallengeSpares;
	}
	
	public int getSpareChallengeBestGame() {
		return spareChallengeBestGame;
	}
	
	public int getPerfectSpareChallengeGameCount() {
		return perfectSpareChallengeGames;
	}
	
	public int getTotalGamesFinished() {
		return totalGamesFinished;
	}
	
	public long getCareerWinnings() {
		return careerWinnings;
	}
	
	public void addWinnings(long winnings) {
		careerWinnings += winnings;
	}
	
	/**
	 * This method should be called when a game is finished. It records the statistics
	 * for the game.
	 */
	public void recordGameEndStatisticsForGame(Game game) {
	    // Incremented before the type check, so every finished game counts here whatever branch
	    // follows.
	    totalGamesFinished++;
		
		if (game instanceof SpareChallengeGame)
		{
			recordGameEndStatisticsForSpareChallengeGame((SpareChallengeGame)game);
	    } else if (shouldRecordStatisticsForGame(game)) {
			Scores human = game.getScoresForPlayer(getStatsPlayer(game));
			Scores computer = game.getScoresForPlayer(getOtherPlayer(game));
			
			// Frame index 9 is the tenth frame, so this is the final game total.
			int humanTotal = human.getScoreThroughFrame(9);
			int computerTotal = computer.getScoreThroughFrame(9);
			
			// A tie counts as a win: 180 against 180 adds to won and winningScoreTotal.
			if (humanTotal >= computerTotal) {
				won += 1;
				winningScoreTotal += humanTotal;
			} else {
				lost += 1;
				losingScoreTotal += humanTotal;
			}
			
			// A 300 game is counted whether or not it was a win.
			if (humanTotal == 300) {
				perfectGameCount += 1;
			}
		}
	}
			
	/**
	 * This method logs statistics for a game of spare challenge. It's called from 
	 * recordGameEndStatisticsForGame.
	 */
	public void recordGameEndStatisticsForSpareChallengeGame(SpareChallengeGame game)
	{
		int sparesThisGame = 0;
		
		Scores scores = game.getScoresForPlayer(getStatsPlayer(game));
		for (int i = 0; i < 10; i++)
		{
			// Only the second throw of each frame is checked, so a frame counts when its second
			// ball makes the spare; seven such frames give 7.
			if (scores.isSpare(i, 1))
			{
				sparesThisGame++;
			}
		}
		
		// record best game
		if (sparesThisGame > spareChallengeBestGame)
		{
			spareChallengeBestGame = sparesThisGame;
		}
		
		// Attempts rise by a fixed 10 per game, whatever was thrown, which getSpareChallengeGames
		// depends on.
		spareChallengeSpareAttempts += 10;
		spareChallengeSpares += sparesThisGame;
		if (sparesThisGame == 10)
		{
			perfectSpareChallengeGames++;
		}
	}
	
	/**
	 * This method should be called when a game is forfeit.
	 */
	public void recordForfeitOfGame(Game game) {
		if (shouldRecordStatisticsForGame(game)) {
			forfeit += 1;
			// The forfeited game may be unfinished, so this adds whatever the tracked player has
			// scored so far.
			forfeitScoreTotal += game.getScoresForPlayer(getStatsPlayer(game)).getScoreThroughFrame(9);
		}
	}
	
	/**
	 * Records an attempt to throw a strike or a spare, if that makes sense in this context
	 * @param game the game being played
	 * @param player the player doing the throwing
	 * @param frame the frame number
	 * @param throwNumber the number of the current throw
	 */
	public void recordThrow(Game game, Player player, int frame, int throwNumber) {
		// Throws by the opponent, or in games without a non-human second player, are ignored.
		if (shouldRecordStatisticsForGame(game) && player == getStatsPlayer(game)){
			Scores scores = game.getScoresForPlayer(player);
			// The tenth frame can have three throws, and later throws may face a full rack.
			if (frame == 9) {
				if (throwNumber == 0) {
					strikeAttempts++;
					if (scores.isStrike(9, 0)) {
						strikes++;
					}
				} else if (throwNumber == 1) {
					// After a first-ball strike the pins are reset, so the second ball is another
					// strike attempt.
					if (scores.isStrike(9, 0)) {
						strikeAttempts++;
						if (scores.isStrike(9, 1)) {
							strikes++;
						}
					} else {
						spareAttempts++;
						if (scores.isSpare(9, 1)) {
							spares++;
						}
					}
				} else {
					// After a strike or spare on the second ball the third ball faces a full rack
					// and counts as a strike attempt; otherwise it is a spare attempt, for example
					// after a first-ball strike followed by a non-strike.
					if (scores.isStrike(9, 1) || scores.isSpare(9, 1)) {
						strikeAttempts++;
						if (scores.isStrike(9, 2)) {
							strikes++;
						}
					} else {
						spareAttempts++;
						if (scores.isSpare(9, 2)) {
							spares++;
						}
					}
				}
	        }  else {
				// In frames 0 to 8 the first ball is a strike attempt and any other ball is a
				// spare attempt.
				if (throwNumber == 0) {
					strikeAttempts++;
	                if (scores.isStrike(frame, 0)) {
	                	strikes++;
	                }
				} else {
					spareAttempts++;
					if (scores.isSpare(frame, 1)) {
						spares++;
					}
	            }
	        }
		}
	}
	
	protected boolean shouldRecordStatisticsForGame(Game game) {
		// Needs at least two players with player 1 not human, so solo and two-human games return
		// false.
		return game.getPlayerCount() > 1 && !game.getPlayer(1).isHuman();
	}
	
	private Player getStatsPlayer(Game game) {
		return game.getPlayer(0);
	}
	
	private Player getOtherPlayer(Game game) {
		return game.getPlayer(1);
	}
	
	public void reset() {
		won = lost = forfeit = winningScoreTotal = losingScoreTotal = forfeitScoreTotal = perfectGameCount = 0;
		strikes = strikeAttempts = spares = spareAttempts = 0;
		spareChallengeSpareAttempts = spareChallengeSpares = spareChallengeBestGame = perfectSpareChallengeGames = 0;
		careerWinnings = 0;
	}
	
	public void saveState(StateSaver saver) {
		// Each key here must match the one read in loadState.
		saver.set("won", won);
		saver.set("winningScoreTotal", winningScoreTotal);
		saver.set("lost", lost);
		saver.set("losingScoreTotal", losingScoreTotal);
		saver.set("forfeit", forfeit);
		saver.set("forfeitScoreTotal", forfeitScoreTotal);
		saver.set("perfectGameCount", perfectGameCount);
		
		saver.set("strikeAttempts", strikeAttempts);
		saver.set("strikes", strikes);
		saver.set("spareAttempts", spareAttempts);
		saver.set("spares", spares);
		
		saver.set("spareChallengeSpareAttempts", spareChallengeSpareAttempts);
		saver.set("spareChallengeSpares", spareChallengeSpares);
		saver.set("spareChallengeBestGame", spareChallengeBestGame);
		saver.set("perfectSpareChallengeGames", perfectSpareChallengeGames);
		
		saver.set("careerWinnings", careerWinnings);
		saver.set("totalGamesFinished", totalGamesFinished);
	}
	
	public void loadState(StateSaver loader) {
		won = loader.getInt("won");
		winningScoreTotal = loader.getInt("winningScoreTotal");
		lost = loader.getInt("lost");
		losingScoreTotal = loader.getInt("losingScoreTotal");
		forfeit = loader.getInt("forfeit");
		forfeitScoreTotal = loader.getInt("forfeitScoreTotal");
		perfectGameCount = loader.getInt("perfectGameCount");
		
		strikeAttempts = loader.getInt("strikeAttempts");
		strikes = loader.getInt("strikes");
		spareAttempts = loader.getInt("spareAttempts");
		spares = loader.getInt("spares");
		
		spareChallengeSpareAttempts = loader.getInt("spareChallengeSpareAttempts");
		spareChallengeSpares = loader.getInt("spareChallengeSpares");
		spareChallengeBestGame = loader.getInt("spareChallengeBestGame");
		perfectSpareChallengeGames = loader.getInt("perfectSpareChallengeGames");

		// careerWinnings is a long, so it is written and read with the long accessors.
		careerWinnings = loader.getLong("careerWinnings");
		totalGamesFinished = loader.getInt("totalGamesFinished");
	}	
	
}
