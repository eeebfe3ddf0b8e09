/*
 * Plays a full-game tournament cut short by cheat flags and posts its score to the stub server.
 * The server first rejects the name because a rival has already posted under it, so the score goes
 * up under a new nickname. The test then checks both the server's table and the in-game
 * leaderboard. The static helpers shared with the other tournament tests step the app until text
 * appears, tap the setup's Bowl button, bowl a game out and read a server table.
 */
package com.welronix.pba2_demobuynow.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controllers.CheatCodeMonitor;
import com.welronix.pba2_demobuynow.controls.ClickFadeButton;
import com.welronix.pba2_demobuynow.game.Game;
import com.welronix.pba2_demobuynow.game.TournamentGame;
import com.welronix.stubs.device.Device;
import com.welronix.ui.Director;
import com.welronix.ui.Node;
import com.welronix.ui.View;
import com.welronix.ui.control.Menu;
import com.welronix.util.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class TournamentJobTest {
	/**
	 * Full game: a tournament (begun on its last round and frame) is played to its end, shows its
	 * results and winnings, and its score is posted to the server under a new nickname when the
	 * first is taken; the leaderboard then lists it.
	 */
	@Test
	public void aTournamentIsPlayedPostedAndListed() throws Exception {
		PBAMain.demo = false;
		Device device = new Device(null);
		device.start();
		try {
			CheatCodeMonitor.startOnLastRoundCheatActive = true;
			CheatCodeMonitor.startOnLastFrameCheatActive = true;
			CheatCodeMonitor.allStrikeCheatActive = true;
			// The rival claims "Player 1" before the app posts, so the app's post must hit the
			// name-in-use message.
			claimName(device, "Player 1");
			device.tapText("Sound Off");
			device.tapText("New Game");
			device.tapText("PBA Tournament");
			// With the last-round cheat on, the tournament opens on Round 6.
			waitFor(device, "Round 6", 3);
			tapBowlButton(device);
			device.run(1);
			Game game = PBAMain.instance.getBowlingController().getGame();
			assertTrue(game instanceof TournamentGame);
			bowlToTheEnd(device, game);

			assertNotNull(device.screen(), device.find("You have won!"));
			// The win pays $50,000, and the same amount is later checked as career winnings of
			// 50000.
			assertNotNull(device.screen(), device.find("Winnings: $50,000"));
			device.tapText("Done");
			waitFor(device, "Post Score", 10);
			device.tapText("Post Score");
			waitFor(device, "The requested name is already in use", 10);
			device.tapText("OK");
			// Half a second of running after the OK comes before the new name is typed.
			device.run(0.5f);
			device.type("Ace");
			device.button("OK");
			waitFor(device, "1. Ace", 10);
			assertEquals(50000, PBAMain.instance.p1Stats.getCareerWinnings());
			String posted = serverList(device, 1);
			// (?s) lets .* cross newlines. The list must contain a line of tab-separated fields:
			// "overall", 30, any number and Ace.
			assertTrue(posted, posted.matches("(?s).*overall\t30\t\\d+\tAce\n.*"));

			device.key("back");
			device.tapText("Leaderboards");
			device.tapText("Tournaments");
			device.tapText("Medium Scores");
			device.tapText("All-time");
			waitFor(device, "1. Ace", 10);
			// The rival's earlier post of 10 under Player 1 ranks second, behind Ace.
			assertNotNull(device.screen(), device.find("2. Player 1"));
		} finally {
			device.close();
		}
	}

	/**
	 * Bowls the last frame (every ball a strike) and leaves the final score card for the results.
	 */
	static void bowlToTheEnd(Device device, Game game) {
		// The loop is capped at 300 steps of 0.2 s (60 s of app time). A slide from 85% to 30% of
		// the screen height at mid width is the throw.
		int width = Director.screenSize.width, height = Director.screenSize.height;
		for (int i = 0; i < 300 && !game.isGameOver(); i++) {
			// A Select button on screen is always tapped first, and a throw is made only when it
			// is gone. On any other player's turn the loop only advances time.
			if (device.find("Select") != null)
				device.tapText("Select");
			else if (game.getCurrentPlayer() == game.getPlayer(0))
				device.drag(width / 2, height * 0.85f, width / 2, height * 0.3f);
			device.run(0.2f);
		}
		// Checked after the loop, so a game that does not end within the cap fails here.
		assertTrue(game.isGameOver());
		waitFor(device, "Tap to continue", 10);
		device.tapText("Tap to continue");
		waitFor(device, "Done", 5);
	}

	/**
	 * Sends a GET for scores/list with the given table to the stub server and returns the whole
	 * reply decoded as UTF-8.
	 */
	static String serverList(Device device, int table) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(device.getServer().getAddress() + "scores/list?table=" + table).openConnection();
		String answer = new String(c.getInputStream().readAllBytes(), "UTF-8");
		c.disconnect();
		return answer;
	}

	/**
	 * Another player posts under the name first.
	 */
	private static void claimName(Device device, String name) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(device.getServer().getAddress() + "scores/post").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// The time is sent in whole seconds: for example, 1234567 ms gives 1234. The name is
		// URL-encoded, so "Player 1" is sent with its space encoded.
		String body = "table=1&player=rival&score=10&time=" + System.currentTimeMillis() / 1000 + "&name=" + URLEncoder.encode(name, "UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		// A status other than 200 fails the test before the app ever posts.
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	/**
	 * Runs the app in 0.1 s steps, at most seconds × 10 of them. For example, 5 seconds means up
	 * to 50 checks. If the text never appears, the assertion fails with the screen dump as its
	 * message.
	 */
	public static void waitFor(Device device, String text, float seconds) {
		for (int i = 0; i < seconds * 10 && device.find(text) == null; i++)
			device.run(0.1f);
		assertNotNull(device.screen(), device.find(text));
	}

	/**
	 * Taps the setup's Bowl button: a picture without a title, its first ClickFadeButton (the back
	 * button comes after it), once the setup has come to rest.
	 */
	public static void tapBowlButton(Device device) {
		device.settle();
		Menu setup = PBAMain.instance.getMenuBackgroundBowlingScene().getMenuViewport().getTopMenu();
		View button = null;
		// The search stops at the first ClickFadeButton in the menu's item order.
		for (int i = 0; i < setup.getItemCount() && button == null; i++) {
			if (setup.getItem(i) instanceof ClickFadeButton)
				button = setup.getItem(i);
		}
		assertNotNull(device.screen(), button);
		// The button's rect is converted into scene coordinates so that the tap hits its centre.
		Rect r = Node.convertRect(button.getSuperView(), Director.getCurrentScene(), button.getRect());
		device.tap(r.getX() + r.getWidth() / 2, r.getY() + r.getHeight() / 2);
	}
}
