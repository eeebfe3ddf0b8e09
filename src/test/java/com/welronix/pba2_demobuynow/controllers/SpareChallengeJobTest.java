package com.welronix.pba2_demobuynow.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.game.Game;
import com.welronix.pba2_demobuynow.game.SpareChallengeGame;
import com.welronix.pba2_demobuynow.scenes.GameFinalScoreCardScene;
import com.welronix.pba2_demobuynow.tournament.TournamentJobTest;
import com.welronix.stubs.device.Device;
import com.welronix.ui.Director;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpareChallengeJobTest {
	/**
	 * New Game, Bowl: a Spare Challenge (begun on its last frame) is bowled ball by ball with the
	 * ball chooser and a slide up the screen, its score card fills in, and at its end the final
	 * score card leads back to the main menu with the game counted in the statistics, which Your
	 * Profile shows and its Reset Statistics puts back to zero.
	 */
	@Test
	public void aSpareChallengeIsBowledToItsEnd() throws Exception {
		Device device = new Device(null);
		device.start();
		try {
			// Application statics need the running game
			CheatCodeMonitor.startOnLastFrameCheatActive = true;
			device.tapText("Sound Off");
			device.tapText("New Game");
			TournamentJobTest.tapBowlButton(device);
			device.run(1);
			BowlingController controller = PBAMain.instance.getBowlingController();
			assertNotNull(device.screen(), controller);
			Game game = controller.getGame();
			assertTrue(game instanceof SpareChallengeGame);

			int width = Director.screenSize.width, height = Director.screenSize.height;
			for (int ball = 0; ball < 3 && !game.isGameOver(); ball++) {
				TournamentJobTest.waitFor(device, "Select", 10);
				device.tapText("Select");
				device.drag(width / 2, height * 0.85f, width / 2, height * 0.3f);
				for (int i = 0; i < 100 && !game.isGameOver() && game.getBall() == ball; i++)
					device.run(0.1f);
				assertTrue("ball " + ball + " counted", game.hasBowled(game.getPlayer(0), 9, 0));
				assertTrue(PBAMain.instance.getBowlingScene().scorecard.isDisplayed());
			}
			assertTrue(game.isGameOver());

			for (int i = 0; i < 60 && !(Director.getCurrentScene() instanceof GameFinalScoreCardScene); i++)
				device.run(0.1f);
			TournamentJobTest.waitFor(device, "Tap to continue", 3);
			device.tapText("Tap to continue");
			device.run(1.5f);
			assertNotNull(device.screen(), device.find("New Game"));
			assertEquals(1, PBAMain.instance.p1Stats.getTotalGamesFinished());
			assertEquals(1, PBAMain.instance.p1Stats.getSpareChallengeGames());

			device.tapText("Your Profile");
			assertEquals("1", shownValue(device, "Games Finished:"));
			device.tapText("Reset Statistics");
			device.tapText("Reset");
			assertEquals("0", shownValue(device, "Games Finished:"));
		} finally {
			device.close();
			CheatCodeMonitor.startOnLastFrameCheatActive = false;
		}
	}

	/**
	 * Starts the game and a Spare Challenge, up to its ball chooser.
	 */
	static Game startSpareChallenge(Device device) throws Exception {
		device.start();
		device.tapText("Sound Off");
		device.tapText("New Game");
		TournamentJobTest.tapBowlButton(device);
		TournamentJobTest.waitFor(device, "Select", 10);
		return PBAMain.instance.getBowlingController().getGame();
	}

	/**
	 * The value shown beside a label of Your Profile.
	 */
	private static String shownValue(Device device, String label) {
		List<Device.Item> items = device.items();
		for (int i = 0; i < items.size() - 1; i++)
			if (items.get(i).text.equals(label))
				return items.get(i + 1).text;
		throw new AssertionError(label + " not in\n" + device.screen());
	}
}
