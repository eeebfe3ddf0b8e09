/*
 * Drives the app on a stub Device through the feedback form by tapped text, dialog buttons and
 * typed input. It checks that a bad e-mail and a blank name each bring up a refusal that leads
 * back to input, and that the device's server holds no feedback.
 */
package com.welronix.ui.scene.feedbackandmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welronix.stubs.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackRefusedTest {
	/**
	 * An invalid e-mail and an empty name are sent back to be typed again; nothing reaches the
	 * server.
	 */
	@Test
	public void invalidEmailAndEmptyNameAreRefusedBeforeSending() throws Exception {
		Device device = new Device(null);
		device.start();
		try {
			device.tapText("Sound Off");
			device.run(2);
			device.tapText("Feedback & More");
			device.run(2);
			device.tapText("Feedback");
			device.button("OK");
			device.type("ann@example");
			device.button("OK");
			assertTrue(device.dialogText(), device.dialogText().contains("doesn't look like an e-mail address"));
			device.button("OK");
			device.type("ann@example.com");
			device.button("OK");
			device.type(" ");
			device.button("OK");
			assertTrue(device.dialogText(), device.dialogText().contains("Please enter your name"));
			device.button("OK");
			assertTrue(device.dialogText(), device.dialogText().contains("Enter your name"));
			assertEquals(0, device.getServer().getFeedback().size());
		} finally {
			// Closed in finally so that a failed assertion still closes the device.
			device.close();
		}
	}
}
