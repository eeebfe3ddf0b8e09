package com.welronix.pba2_demobuynow.start;

import android.content.Intent;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.stubs.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The game starts to the sound prompt over the main menu; Buy Now opens the store, Quit (then Exit) ends it.
	 */
	@Test
	public void startsToTheMainMenuThenBuysAndQuits() throws Exception {
		Device device = new Device(null);
		device.start();
		try {
			assertNotNull(device.screen(), device.find("Sound On"));
			device.tapText("Sound Off");
			String[] buttons = { "Buy Now!", "New Game", "Bowling Balls", "Your Profile", "Settings", "Feedback & More", "Quit" };
			for (String b : buttons)
				assertNotNull(b + " in\n" + device.screen(), device.find(b));
			assertNull(device.find("Leaderboards"));

			device.newIntents();
			device.tapText("Buy Now!");
			List<Intent> intents = device.newIntents();
			assertEquals(1, intents.size());
			assertEquals(Intent.ACTION_VIEW, intents.get(0).getAction());
			assertEquals(PBAMain.buyNowURL, intents.get(0).getDataString());

			// The demo asks once more before it ends.
			device.tapText("Quit");
			device.tapText("Exit");
			assertTrue(device.hasQuit());
		} finally {
			device.close();
		}
	}
}
