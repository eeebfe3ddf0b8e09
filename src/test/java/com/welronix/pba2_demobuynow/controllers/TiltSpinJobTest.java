package com.welronix.pba2_demobuynow.controllers;

import static org.junit.Assert.assertTrue;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.game.Game;
import com.welronix.pba2_demobuynow.tournament.TournamentJobTest;
import com.welronix.stubs.device.Device;
import com.welronix.ui.Director;
import com.welronix.ui.Object3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TiltSpinJobTest {
	/**
	 * The same slide up the middle, once held flat and once with the right side of the screen
	 * tilted down: tilted, the rolling ball bends to the right.
	 */
	@Test
	public void tiltSpinsTheRollingBallSideways() throws Exception {
		Device device = new Device(null);
		try {
			Game game = SpareChallengeJobTest.startSpareChallenge(device);
			float flat = slideAndMeasureDrift(device, game);
			// The game is shown a quarter turn from the phone's upright: the device's y runs
			// from the screen's right to its left
			device.tilt(0, 7, 7);
			float tilted = slideAndMeasureDrift(device, game);
			assertTrue("flat " + flat + ", tilted " + tilted, tilted > flat + 0.04f);
		} finally {
			device.close();
		}
	}

	/**
	 * How far right the ball has gone from where it was let go by the time it nears the pins.
	 */
	private static float slideAndMeasureDrift(Device device, Game game) {
		int ball = game.getFrame();
		TournamentJobTest.waitFor(device, "Select", 10);
		device.tapText("Select");
		int width = Director.screenSize.width, height = Director.screenSize.height;
		device.drag(width / 2, height * 0.85f, width / 2, height * 0.3f);
		Object3D model = PBAMain.instance.getBowlingScene().ball;
		float startX = model.getX();
		float x = startX;
		for (int i = 0; i < 500 && model.getZ() > -17; i++) {
			x = model.getX();
			device.run(0.01f);
		}
		for (int i = 0; i < 100 && game.getFrame() == ball; i++)
			device.run(0.1f);
		return x - startX;
	}
}
