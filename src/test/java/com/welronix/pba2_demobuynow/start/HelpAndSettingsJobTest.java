package com.welronix.pba2_demobuynow.start;

import com.welronix.stubs.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class HelpAndSettingsJobTest {
	/**
	 * Help's Overview and About open with their text; Help's Reset Tutorial makes Settings show
	 * tutorial messages for the next game; Settings' Reset Defaults puts a changed setting back.
	 */
	@Test
	public void helpPagesTutorialResetAndSettingsDefaults() throws Exception {
		Device device = new Device(null);
		device.start();
		try {
			device.tapText("Sound Off");
			// The main menu's one button without a title: help
			device.tapText("");
			device.tapText("Overview");
			assertNotNull(device.screen(), device.find("Play the official PBA sponsored 3D mobile bowling game!"));
			device.key("back");
			device.tapText("About");
			assertNotNull(device.screen(), device.find("Created by:"));
			assertNotNull(device.screen(), device.find("Version "));
			device.key("back");

			device.tapText("Reset Tutorial");
			device.tapText("Reset messages");
			assertNotNull(device.screen(), device.find("Tutorial messages have been reset"));
			device.tapText("OK");
			device.key("back");
			device.tapText("Settings");
			assertNotNull(device.screen(), device.find("Tutorial Messages: Display next game"));

			device.tapText("Difficulty: Medium");
			assertNotNull(device.screen(), device.find("Difficulty: Hard"));
			for (int i = 0; i < 10 && device.find("Reset Defaults") == null; i++)
				device.drag(200, 290, 200, 100);
			device.tapText("Reset Defaults");
			device.tapText("Reset");
			for (int i = 0; i < 10 && device.find("Difficulty: ") == null; i++)
				device.drag(200, 100, 200, 290);
			assertNotNull(device.screen(), device.find("Difficulty: Medium"));
		} finally {
			device.close();
		}
	}
}
