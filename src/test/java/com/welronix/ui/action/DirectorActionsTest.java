/*
 * Runs a sequence of actions on a box in a scene the Director is drawing. The sequence fades to
 * 0.25 over 0.3 s, runs a callback, waits 0.2 s, then runs a second callback that releases the
 * latch. The test checks that the run took at least 0.5 s, that the fade had finished by the first
 * callback, and that each callback ran exactly once, in order.
 */
package com.welronix.ui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welronix.system.HostActivity;
import com.welronix.system.ImageManager;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.util.RGBAColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Actions on the views of a scene the running Director draws, updated frame by frame.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectorActionsTest {

	@Test
	public void aSequenceFadesAndCallsBackInOrderOverTime() throws Exception {
		HostActivity app = Robolectric.buildActivity(HostActivity.class).create().get();
		ImageManager.initStatics();
		Director.initializeWithApplication(app);
		Director.setMaxFrameRate(30);
		Scene scene = new Scene();
		final View box = new View();
		box.setRect(0, 0, 100, 100);
		box.setBackgroundColor(new RGBAColor(1, 0, 0, 1));
		scene.addChild(box);

		final Vector<String> calls = new Vector<String>();
		final float[] opacityAtFirstCall = new float[1];
		final CountDownLatch done = new CountDownLatch(1);
		// The fade's arguments are duration, view and target opacity: 0.3 s of the 0.5 s total,
		// ending at the 0.25 read in the first callback.
		box.addAction(new SequenceAction(new FadeToAction(0.3f, box, 0.25f), new CallFunctionAction(new Runnable() {
			public void run() {
				opacityAtFirstCall[0] = box.getOpacity();
				calls.add("faded");
			}
		}), new WaitAction(0.2f), new CallFunctionAction(new Runnable() {
			public void run() {
				calls.add("waited");
				done.countDown();
			}
		})));
		// Timed from before the Director starts, so 0.3 s of fade plus 0.2 s of wait give the 500
		// ms floor.
		long start = System.currentTimeMillis();
		Director.replaceScene(scene);
		Director.start();

		assertTrue("the sequence ends", done.await(10, TimeUnit.SECONDS));
		assertTrue("it took its time", System.currentTimeMillis() - start >= 500);
		assertEquals(0.25f, opacityAtFirstCall[0], 0.0001f);
		// frames go on; each callback ran once, in order
		Thread.sleep(300);
		assertEquals("[faded, waited]", calls.toString());
	}
}
