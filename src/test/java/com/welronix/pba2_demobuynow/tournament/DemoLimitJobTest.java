/*
 * Plays through the demo's limit. It starts one game, leaves it paused and tries a second new
 * game, which gets the buy page. Tapping Buy Now records one store intent. The test then checks
 * that resuming brings back the very same Game object. Finally, quitting from the main menu goes
 * through the buy scene's Exit before the app ends.
 */
package com.welronix.pba2_demobuynow.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.game.Game;
import com.welronix.pba2_demobuynow.scenes.BuyNowScene;
import com.welronix.stubs.device.Device;
import com.welronix.ui.Director;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DemoLimitJobTest {
	/**
	 * The demo: a second new game the same day shows DemoPleaseBuy instead, whose Buy Now opens
	 * the store, and the game in progress is kept; leaving the game invites to buy once more.
	 */
	@Test
	public void aSecondGameTheSameDayAsksToBuy() throws Exception {
		Device device = new Device(null);
		device.start();
		try {
			device.tapText("Sound Off");
			device.tapText("New Game");
			TournamentJobTest.tapBowlButton(device);
			TournamentJobTest.waitFor(device, "Select", 5);
			// The first game is kept so that assertSame can later prove Resume returns this
			// object, not a copy or a new game.
			Game first = PBAMain.instance.getBowlingController().getGame();
			device.tapText("Select");
			// Back and then Main Menu leave the game in progress, which is why "Resume Game"
			// appears.
			device.key("back");
			device.tapText("Main Menu");
			TournamentJobTest.waitFor(device, "Resume Game", 5);

			device.tapText("New Game");
			// Choosing "Start New Game" over resuming is the path that meets the demo limit.
			device.tapText("Start New Game");
			TournamentJobTest.tapBowlButton(device);
			TournamentJobTest.waitFor(device, "Buy Now", 5);
			assertNotNull(device.screen(), device.find("Can't get enough bowling action?"));
			// Drains the intents recorded so far, so the count below holds only those from Buy
			// Now.
			device.newIntents();
			device.tapText("Buy Now");
			List<Intent> intents = device.newIntents();
			assertEquals(1, intents.size());
			assertEquals(PBAMain.buyNowURL, intents.get(0).getDataString());

			// Two backs leave the buy page and the setup, back to the menu that offers Resume
			// Game.
			device.key("back");
			device.key("back");
			device.tapText("Resume Game");
			device.run(1);
			assertSame(first, PBAMain.instance.getBowlingController().getGame());
			assertTrue(PBAMain.instance.getBowlingController().isGameInProgress());

			device.key("back");
			device.tapText("Main Menu");
			TournamentJobTest.waitFor(device, "Quit", 5);
			device.tapText("Quit");
			TournamentJobTest.waitFor(device, "Exit", 5);
			// The BuyNowScene is already current while Exit is waited for. The app counts as quit
			// only after Exit and 1.5 s more of running.
			assertTrue(Director.getCurrentScene() instanceof BuyNowScene);
			device.tapText("Exit");
			device.run(1.5f);
			assertTrue(device.hasQuit());
		} finally {
			device.close();
		}
	}
}
