/*
 * Renames the player through Edit Profile's dialog and checks that the new name appears once the
 * test is back on the profile.
 */
package com.welronix.pba2_demobuynow.start;

import com.welronix.stubs.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * A name typed into Edit Profile's dialog is shown on the profile.
	 */
	@Test
	public void editedNameShowsOnProfile() throws Exception {
		Device device = new Device(null);
		device.start();
		try {
			device.tapText("Sound Off");
			device.tapText("Your Profile");
			device.tapText("Edit Profile");
			device.tapText("Change Name");
			device.type("Alice");
			device.button("OK");
			// Back leaves Edit Profile, so the search below looks at the profile itself.
			device.key("back");
			assertNotNull(device.screen(), device.find("Alice"));
		} finally {
			device.close();
		}
	}
}
