/*
 * Opens the New Game setup and taps its location, checking both the new label and the venue that
 * the background scene reports.
 */
package com.welronix.pba2_demobuynow.start;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.stubs.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class NewGameSetupTest {
	/**
	 * New Game opens the Spare Challenge setup; choosing a location changes the venue behind it.
	 */
	@Test
	public void locationChangesTheVenue() throws Exception {
		Device device = new Device(null);
		device.start();
		try {
			device.tapText("Sound Off");
			device.tapText("New Game");
			assertNotNull(device.screen(), device.find("Spare Challenge"));
			assertNotNull(device.screen(), device.find("Lane Type: Chameleon"));
			// One tap moves Reno to Las Vegas, and the scene's location becomes "vegas".
			device.tapText("Location: Reno");
			assertNotNull(device.screen(), device.find("Location: Las Vegas"));
			assertEquals("vegas", PBAMain.instance.getMenuBackgroundBowlingScene().getLocation());
		} finally {
			device.close();
		}
	}
}
