/*
 * Drives the whole game on a stub Device through each entry of the pause menu of a Spare Challenge
 * started straight from code. Each step presses back to reopen the menu, taps one entry and
 * asserts on the scene or the visible text. The steps depend on their order: "Hide Oil Pattern" is
 * offered only because the pattern was shown earlier. The test ends in three-tap mode, with a ball
 * thrown after the game is resumed from the main menu.
 */
package com.welronix.pba2_demobuynow.controllers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.game.Game;
import com.welronix.pba2_demobuynow.game.OilPattern;
import com.welronix.pba2_demobuynow.game.Player;
import com.welronix.pba2_demobuynow.game.SpareChallengeGame;
import com.welronix.pba2_demobuynow.scenes.BowlingScene;
import com.welronix.pba2_demobuynow.tournament.TournamentJobTest;
import com.welronix.stubs.device.Device;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseMenuJobTest {
	/**
	 * Back pauses a game; each entry of the pause menu does its part, and after going to the main
	 * menu and back the game goes on, here with a ball thrown in three taps.
	 */
	@Test
	public void everyPauseMenuEntryWorks() throws Exception {
		Device device = new Device(null);
		device.start();
		try {
			device.tapText("Sound Off");
			final Game game = new SpareChallengeGame(new Player("Player 1"), new OilPattern("viper"));
			// beginNewGame is handed to the main thread instead of being called from the test
			// thread.
			Director.runOnMainThread(new Runnable() {
				public void run() {
					PBAMain.instance.beginNewGame(game, "tokyo");
				}
			});
			// Waits up to 5 seconds for the ball chooser's Select.
			TournamentJobTest.waitFor(device, "Select", 5);
			device.tapText("Select");
			BowlingScene scene = PBAMain.instance.getBowlingScene();

			device.key("back");
			assertNotNull(device.screen(), device.find("Resume Game"));
			device.tapText("Show Oil Pattern");
			assertTrue(scene.oilPatternRectangle.visible);
			assertFalse(scene.isMenuVisible());

			device.key("back");
			// The entry text has flipped because the oil pattern is now showing.
			assertNotNull(device.screen(), device.find("Hide Oil Pattern"));
			device.tapText("Show Scorecard");
			assertTrue(scene.scorecard.isDisplayed());

			device.key("back");
			device.tapText("Choose Ball");
			TournamentJobTest.waitFor(device, "Select", 5);
			device.tapText("Select");
			// Once a ball has been chosen, the pause menu is no longer on screen.
			assertNull(device.screen(), device.find("Resume Game"));

			device.key("back");
			device.tapText("Resume Game");
			assertFalse(scene.isMenuVisible());

			device.key("back");
			device.tapText("Main Menu");
			device.run(1);
			// The main menu offers "Resume Game" for the game left in progress.
			TournamentJobTest.waitFor(device, "Resume Game", 5);
			device.tapText("Resume Game");
			device.run(0.5f);
			assertFalse(scene.isMenuVisible());
			assertTrue(PBAMain.instance.getBowlingController().isGameInProgress());

			// In three-step mode, taps place, aim and throw
			Preferences.getSharedPreferences().set("controlMethod", 2);
			// All three taps land slightly right of centre, at 80% of the screen height.
			int width = Director.screenSize.width, height = Director.screenSize.height;
			for (int step = 0; step < 3; step++)
				device.tap(width / 2 + 20, height * 0.8f);
			// At most 100 steps of 0.1, that is 10 seconds of game time, for the throw to count.
			for (int i = 0; i < 100 && !game.hasBowled(game.getPlayer(0), 0, 0); i++)
				device.run(0.1f);
			assertTrue(game.hasBowled(game.getPlayer(0), 0, 0));
		} finally {
			// The device is closed in a finally block, even when an assertion fails.
			device.close();
		}
	}
}
