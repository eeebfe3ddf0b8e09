package com.welronix.pba2_demobuynow.controllers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.game.Game;
import com.welronix.stubs.device.Device;
import com.welronix.system.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlickJobTest {
	/**
	 * With "Slide or flick", a device already held steeply when the ball comes to the line, and
	 * kept still, does not throw; a sharp jolt from there does, and the score card shows the ball.
	 */
	@Test
	public void aFlickOfTheDeviceThrowsTheBall() throws Exception {
		Device device = new Device(null);
		try {
			Game game = SpareChallengeJobTest.startSpareChallenge(device);
			Preferences.getSharedPreferences().set("controlMethod", 1);
			device.tilt(8, 0, 5.6f);
			device.tapText("Select");
			device.run(4);
			assertFalse(game.hasBowled(game.getPlayer(0), 0, 0));
			device.tilt(-3, 0, 9);
			for (int i = 0; i < 100 && !game.hasBowled(game.getPlayer(0), 0, 0); i++)
				device.run(0.1f);
			assertTrue(device.screen(), game.hasBowled(game.getPlayer(0), 0, 0));
			assertTrue(PBAMain.instance.getBowlingScene().scorecard.isDisplayed());
		} finally {
			device.close();
		}
	}
}
