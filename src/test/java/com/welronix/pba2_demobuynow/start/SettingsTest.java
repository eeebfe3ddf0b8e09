/*
 * Changes Difficulty in Settings and checks the change survives leaving and reopening the page. It
 * then decodes the stored "Preferences" record and checks the saved value.
 */
package com.welronix.pba2_demobuynow.start;

import com.welronix.stubs.device.Device;
import com.welronix.system.Preferences;
import com.welronix.system.saving.StateSaver;
import com.welronix.system.saving.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * A changed setting is kept when Settings is left and opened again, and in what is saved for
	 * the next launch.
	 */
	@Test
	public void changedSettingIsKept() throws Exception {
		Device device = new Device(null);
		device.start();
		try {
			device.tapText("Sound Off");
			device.tapText("Settings");
			assertNotNull(device.screen(), device.find("Difficulty: Medium"));
			// One tap moves the setting from Medium to Hard.
			device.tapText("Difficulty: Medium");
			assertNotNull(device.screen(), device.find("Difficulty: Hard"));
			device.key("back");
			device.tapText("Settings");
			assertNotNull(device.screen(), device.find("Difficulty: Hard"));
			// The device is closed before the stored record is read, so the check sees what the
			// session left behind.
			device.close();

			Preferences saved = new Preferences();
			StateSaver.decodeObjectWithData(Store.readData("Preferences"), saved);
			// Hard is stored as the integer 2.
			assertEquals(2, saved.getInt("difficulty"));
		} finally {
			device.close();
		}
	}
}
