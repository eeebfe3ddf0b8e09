/*
 * Exercises the high score tables against a local game server that is started before each test and
 * stopped after it. Scores are sent with putScoreOnline, and each listener callback is flattened
 * into a "listName place error" string, so that a single assertEquals checks all three values. The
 * application is built from a Robolectric activity only when none exists yet, and later tests
 * reuse it. The last test stays offline and reads a personal score back through a fresh
 * HighScores.
 */
package com.welronix.highscores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welronix.stubs.server.GameServer;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.HostActivity;
import com.welronix.system.saving.Store;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {
	private GameServer server;

	@Before
	public void startServer() throws Exception {
		if (ConcreteApplication.getConcreteApplication() == null)
			Robolectric.buildActivity(HostActivity.class).create();
		server = GameServer.startForGame();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Blocks until the listener fires. If no callback arrives within 10 seconds, result.get throws
	 * and the test fails.
	 */
	private static String post(ScoreTables tables, Score score) throws Exception {
		final CompletableFuture<String> result = new CompletableFuture<String>();
		tables.putScoreOnline(score, 45.0, new ScoreResultListener() {
			public void resultsReturned(String listName, int place, int error) {
				// Places are zero-based. With Ann 200 and Bob 100 already posted, Cy's 150 goes
				// between them and gives "overall 1 0".
				result.complete(listName + " " + place + " " + error);
			}
		});
		return result.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void postedScoreComesBackInTheListAtItsPlace() throws Exception {
		HighScores highScores = new HighScores();
		post(highScores.get(0), new Score("Ann", 200));
		post(highScores.get(0), new Score("Bob", 100));
		Score score = new Score("Cy", 150);
		assertEquals("overall 1 0", post(highScores.get(0), score));

		// The game started again fetches the list from the server.
		ScoreTables tables = new HighScores().get(0);
		// The listener is added before refresh is called, so the dataRefreshed callback cannot be
		// missed.
		ScoreList overall = tables.getScoreListWithoutRefreshing("overall");
		final CountDownLatch refreshed = new CountDownLatch(1);
		overall.addListener(new ScoreListListener() {
			public void dataRefreshed(ScoreList list) {
				refreshed.countDown();
			}

			public void refreshFailed(ScoreList list) {
			}
		});
		tables.refresh();
		// await returns false on a timeout, which fails the assertion.
		assertTrue(refreshed.await(10, TimeUnit.SECONDS));
		assertEquals(3, overall.getScoreCount());
		// Index 1 is the middle entry of 200, 150 and 100, so it should be the score posted last.
		assertEquals(score, overall.getScoreAt(1));
	}

	@Test
	public void nameTakenByAnotherPlayerGivesError1() throws Exception {
		// Two devices: each starts with no saved player id, so each gets its own.
		Store.writeData("HighScores", null);
		HighScores first = new HighScores();
		Store.writeData("HighScores", null);
		HighScores other = new HighScores();
		assertEquals("overall 0 0", post(first.get(2), new Score("Ann", 200)));
		// "ann" differs from "Ann" only in case, and the test expects it to be refused: a null
		// list name, place -1 and error 1.
		assertEquals("null -1 1", post(other.get(2), new Score("ann", 100)));
	}

	@Test
	public void unreachableServerGivesConnectionError() throws Exception {
		// The test expects that starting and stopping another server at once makes the post fail
		// with CONNECTION_ERROR.
		GameServer.startForGame().stop();
		assertEquals("null -1 " + HighScores.CONNECTION_ERROR, post(new HighScores().get(0), new Score("Ann", 200)));
	}

	@Test
	public void personalScoresSurviveARestart() {
		Score score = new Score("Ann", 1000);
		new HighScores().get(1).putScoreOffline(score, new ScoreResultListener() {
			public void resultsReturned(String listName, int place, int error) {
			}
		});
		// A new HighScores is built here, so the personal list must come back from what
		// putScoreOffline stored.
		assertEquals(score, new HighScores().get(1).getScoreList(ScoreTables.SCORE_LIST_PERSONAL).getScoreAt(0));
	}
}
