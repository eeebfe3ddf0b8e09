/*
 * Plays a full-game tournament cut short by cheat flags: it starts on the last round and frame,
 * and every ball is a strike. It then declines to post the score. The personal leaderboard must
 * list Player 1, while the stub server's table 1 must not contain that name.
 */
package com.welronix.pba2_demobuynow.tournament;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controllers.CheatCodeMonitor;
import com.welronix.stubs.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DontPostJobTest {
	/**
	 * Full game: after a tournament, "Don't Post" keeps its score on the device's personal list
	 * and sends nothing to the server.
	 */
	@Test
	public void aScoreNotPostedStaysPersonal() throws Exception {
		// Set before the device starts, so the app launches as the full game rather than the demo.
		PBAMain.demo = false;
		Device device = new Device(null);
		device.start();
		try {
			// The flags are set after start but before New Game, so the tournament begins with
			// them on.
			CheatCodeMonitor.startOnLastRoundCheatActive = true;
			CheatCodeMonitor.startOnLastFrameCheatActive = true;
			CheatCodeMonitor.allStrikeCheatActive = true;
			device.tapText("Sound Off");
			device.tapText("New Game");
			device.tapText("PBA Tournament");
			TournamentJobTest.waitFor(device, "Round 6", 3);
			TournamentJobTest.tapBowlButton(device);
			device.run(1);
			TournamentJobTest.bowlToTheEnd(device, PBAMain.instance.getBowlingController().getGame());
			device.tapText("Done");
			TournamentJobTest.waitFor(device, "Don't Post", 10);
			device.tapText("Don't Post");
			TournamentJobTest.waitFor(device, "1. Player 1", 5);
			assertNotNull(device.screen(), device.find("Tournament - Medium - Personal"));
			// Fetches table 1 from the stub server over HTTP. The absence of "Player 1" shows that
			// nothing was posted.
			String server = TournamentJobTest.serverList(device, 1);
			assertFalse(server, server.contains("Player 1"));
		} finally {
			device.close();
		}
	}
}
