package com.welronix.pba2_demobuynow.start;

import com.welronix.stubs.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BallEditorJobTest {
	/**
	 * Bowling Balls: "New Ball" made into a 10 lbs ball and saved, and the Medium ball deleted,
	 * are what the chooser shows after leaving it and opening it again.
	 */
	@Test
	public void madeAndDeletedBallsAreKept() throws Exception {
		Device device = new Device(null);
		device.start();
		try {
			device.tapText("Sound Off");
			device.tapText("Bowling Balls");
			assertEquals("[Light 10 lbs, Medium 13 lbs, Heavy 16 lbs, New Ball]", shownBalls(device).toString());

			// shownBalls leaves the chooser on its last entry, "New Ball"
			device.tapText("Select");
			device.tapText("Weight: 16 lbs");
			device.drag(200, 290, 200, 100);
			device.tapText("Save");
			device.tapText("<");
			device.tapText("<");
			device.tapText("Select");
			device.drag(200, 290, 200, 100);
			device.drag(200, 290, 200, 100);
			device.tapText("Delete Ball");
			device.tapText("Back");

			device.tapText("Bowling Balls");
			assertEquals("[Light 10 lbs, Heavy 16 lbs, Light 10 lbs, New Ball]", shownBalls(device).toString());
		} finally {
			device.close();
		}
	}

	/**
	 * The chooser's balls, first to last, each as its name and weight.
	 */
	private static List<String> shownBalls(Device device) {
		while (device.find("<") != null)
			device.tapText("<");
		List<String> balls = new ArrayList<String>();
		while (true) {
			String ball = "";
			for (Device.Item item : device.items())
				if (item.kind.equals("label") && !item.text.equals("Choose a Ball"))
					ball = (ball + " " + item.text).trim();
			balls.add(ball);
			if (device.find(">") == null)
				return balls;
			device.tapText(">");
		}
	}
}
