/*
 * Fills in Feedback & More's feedback form through the device stub and checks what the stub's
 * server received.
 */
package com.welronix.pba2_demobuynow.start;

import com.welronix.stubs.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	/**
	 * Feedback & More's Feedback asks for an e-mail, a name and a message and sends them.
	 */
	@Test
	public void feedbackReachesTheServer() throws Exception {
		Device device = new Device(null);
		device.start();
		try {
			device.tapText("Sound Off");
			device.tapText("Feedback & More");
			device.tapText("Feedback");
			// This OK comes before any typing. Each later OK confirms the text typed just before
			// it: the e-mail, then the name, then the message.
			device.button("OK");
			device.type("ann@example.com");
			device.button("OK");
			device.type("Ann");
			device.button("OK");
			device.type("Great game");
			device.button("OK");
			// Two seconds of running give the send time to finish before the dialog is read.
			device.run(2);
			assertTrue(device.dialogText(), device.dialogText().contains("has been sent"));
			device.button("OK");
			// Exactly one entry means the form was sent once. The name field is not checked.
			assertEquals(1, device.getServer().getFeedback().size());
			Map<String, String> sent = device.getServer().getFeedback().get(0);
			assertEquals("ann@example.com", sent.get("email"));
			assertEquals("Great game", sent.get("message"));
		} finally {
			device.close();
		}
	}
}
