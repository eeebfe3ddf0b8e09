/*
 * Follows on Twitter twice with the same account through Feedback & More. The server stub's reply
 * changes from a new follow to an existing one.
 */
package com.welronix.pba2_demobuynow.start;

import com.welronix.stubs.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TwitterJobTest {
	/**
	 * Feedback & More's Twitter follows with the account given; the same account following again
	 * is told it already does.
	 */
	@Test
	public void aFollowReachesTheServerOnce() throws Exception {
		Device device = new Device(null);
		device.start();
		try {
			device.tapText("Sound Off");
			device.tapText("Feedback & More");
			follow(device);
			assertTrue(device.dialogText(), device.dialogText().contains("You are now following us"));
			device.button("OK");
			follow(device);
			assertTrue(device.dialogText(), device.dialogText().contains("You are already following us"));
			device.button("OK");
		} finally {
			device.close();
		}
	}

	/**
	 * Types the account name and the password, each confirmed with OK. It then waits up to 50
	 * steps of 0.1 s (5 s) for a dialog that mentions "Twitter.".
	 */
	private static void follow(Device device) {
		device.tapText("Twitter");
		device.type("ann");
		device.button("OK");
		device.type("secret");
		device.button("OK");
		// String.valueOf turns a missing dialog text into "null", so the loop keeps waiting
		// instead of throwing while no dialog is up.
		for (int i = 0; i < 50 && !String.valueOf(device.dialogText()).contains("Twitter."); i++)
			device.run(0.1f);
	}
}
