package com.welronix.pba2_demobuynow.controllers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.game.Game;
import com.welronix.pba2_demobuynow.game.OilPattern;
import com.welronix.pba2_demobuynow.game.Player;
import com.welronix.pba2_demobuynow.players.WesMalott;
import com.welronix.stubs.device.Device;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProOpponentJobTest {
	/**
	 * In a single game against a pro (begun past the demo's menus, on its last frame, with the
	 * ball chooser off) the person throws by sliding and the pro then bowls its own frame, knocking
	 * pins down.
	 */
	@Test
	public void theProBowlsItsOwnFrame() throws Exception {
		Device device = new Device(null);
		device.start();
		try {
			// Application statics need the running game
			CheatCodeMonitor.startOnLastFrameCheatActive = true;
			device.tapText("Sound Off");
			Preferences.getSharedPreferences().set("chooseBallDisabled", true);
			final Player pro = new WesMalott();
			final Game game = new Game(new Player("Player 1"), pro, new OilPattern("cheetah"));
			Director.runOnMainThread(new Runnable() {
				public void run() {
					PBAMain.instance.beginNewGame(game, "reno");
				}
			});
			device.run(1.5f);

			int width = Director.screenSize.width, height = Director.screenSize.height;
			for (int ball = 0; ball < 3 && game.getCurrentPlayer() != pro; ball++) {
				int before = game.getBall();
				device.drag(width / 2, height * 0.85f, width / 2 + 10, height * 0.3f);
				for (int i = 0; i < 120 && game.getCurrentPlayer() != pro && game.getBall() == before; i++)
					device.run(0.1f);
				if (game.getCurrentPlayer() != pro)
					device.run(4.5f);
			}
			assertFalse(game.hasBowled(pro, 9, 0));
			for (int i = 0; i < 150 && !game.hasBowled(pro, 9, 0); i++)
				device.run(0.1f);

			assertTrue(game.hasBowled(pro, 9, 0));
			assertTrue(game.getScoresForPlayer(pro).getSubscore(9, 0) > 0);
		} finally {
			device.close();
			CheatCodeMonitor.startOnLastFrameCheatActive = false;
		}
	}
}
