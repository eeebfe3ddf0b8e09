package com.welronix.pba2_demobuynow.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controllers.BowlingController;
import com.welronix.pba2_demobuynow.game.Game;
import com.welronix.pba2_demobuynow.game.Scores;
import com.welronix.stubs.device.Device;
import com.welronix.ui.Director;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RestartJobTest {
	/** Saved files of a full game left with a single game on its first frame's second ball (7 pins down) and a tournament score not yet entered. */
	private static final String[] SAVED = { "BowlingBalls.rms", "GameState.rms", "HighScores.rms", "Preferences.rms" };

	/**
	 * Full game, started again from what it saved when it was left: "Resume Game" carries on the
	 * game on its second ball with the pins the first left, and "Enter High Score" takes up the
	 * tournament score's entry and posts it.
	 */
	@Test
	public void whatWasLeftIsTakenUpAgain() throws Exception {
		PBAMain.demo = false;
		File data = Files.createTempDirectory("restart").toFile();
		for (String name : SAVED) {
			try (InputStream in = getClass().getResourceAsStream("restart/" + name)) {
				Files.copy(in, new File(data, name).toPath());
			}
		}
		Device device = new Device(data);
		device.start();
		try {
			device.tapText("Sound Off");
			assertNotNull(device.screen(), device.find("Enter High Score"));
			device.tapText("Resume Game");
			TournamentJobTest.waitFor(device, "Select", 5);
			BowlingController controller = PBAMain.instance.getBowlingController();
			Game game = controller.getGame();
			Scores scores = game.getScoresForPlayer(game.getPlayer(0));
			assertEquals(0, game.getFrame());
			assertEquals(1, game.getBall());
			int standing = 0;
			for (boolean pin : controller.getRackedPins())
				standing += pin ? 1 : 0;
			assertEquals(10 - scores.getSubscore(0, 0), standing);

			device.tapText("Select");
			int width = Director.screenSize.width, height = Director.screenSize.height;
			device.drag(width / 2, height * 0.85f, width / 2, height * 0.3f);
			for (int i = 0; i < 100 && !game.hasBowled(game.getPlayer(0), 0, 1); i++)
				device.run(0.1f);
			assertTrue(game.hasBowled(game.getPlayer(0), 0, 1));
			assertTrue(scores.getSubscore(0, 1) >= 0 && scores.getSubscore(0, 1) <= standing);

			device.key("back");
			device.tapText("Main Menu");
			TournamentJobTest.waitFor(device, "Enter High Score", 5);
			device.tapText("Enter High Score");
			TournamentJobTest.waitFor(device, "Post Score", 10);
			device.tapText("Post Score");
			TournamentJobTest.waitFor(device, "1. Player 1", 10);
			String posted = TournamentJobTest.serverList(device, 1);
			assertTrue(posted, posted.matches("(?s).*overall\t30\t\\d+\tPlayer 1\n.*"));
		} finally {
			device.close();
		}
	}
}
