/*
 * Runs the real Director loop on a host activity and checks drawing and the routing of input. Box
 * counts its renders and touch-downs with latches, and BoxScene counts escape presses. The test
 * waits on each latch with a timeout rather than assuming when frames and events arrive.
 */
package com.welronix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.welronix.system.HostActivity;
import com.welronix.system.ImageManager;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.RGBAColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * The Director started on the device GL of stubs/: it draws a scene frame after frame, a touch
 * on the activity's GLView reaches the view under the finger, and the back key reaches the scene
 * as escape.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectorTest {
	private static class Box extends View {
		/**
		 * Five renders show that the loop draws again and again, not just once.
		 */
		final CountDownLatch frames = new CountDownLatch(5);
		final CountDownLatch touched = new CountDownLatch(1);

		Box(int x, int y, int w, int h) {
			setRect(x, y, w, h);
			setBackgroundColor(new RGBAColor(1, 0, 0, 1));
		}

		@Override
		protected void doRender(GL10 gl) {
			super.doRender(gl);
			frames.countDown();
		}

		@Override
		public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
			touched.countDown();
			// Returning true claims the touch for this view.
			return true;
		}
	}

	private static class BoxScene extends Scene {
		final CountDownLatch escaped = new CountDownLatch(1);

		@Override
		public boolean escapePressed(KeyEvent event) {
			escaped.countDown();
			return true;
		}
	}

	@Test
	public void drawsTheSceneAndPassesInputToIt() throws Exception {
		HostActivity app = Robolectric.buildActivity(HostActivity.class).create().get();
		ImageManager.initStatics();
		Director.initializeWithApplication(app);
		Director.setMaxFrameRate(30);
		BoxScene scene = new BoxScene();
		Box left = new Box(0, 0, 100, 100);
		Box right = new Box(200, 50, 100, 100);
		scene.addChild(left);
		scene.addChild(right);
		// The scene is in place before the Director starts, so the frames drawn hold both boxes.
		Director.replaceScene(scene);
		Director.start();

		assertTrue("frames drawn", left.frames.await(10, TimeUnit.SECONDS));

		// The GLView is taken as the first child of the activity's content view.
		GLView view = (GLView) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// x 250 lies within the right box's span of 200 to 300 and beyond the left box's span of 0
		// to 100, so only the right box should get the touch.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 100, 0));
		assertTrue("touch reached the view", right.touched.await(10, TimeUnit.SECONDS));
		// A count still at 1 means the left box saw no touch.
		assertEquals(1, left.touched.getCount());

		// The Android back key must reach the scene as escapePressed.
		view.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue("back reached the scene as escape", scene.escaped.await(10, TimeUnit.SECONDS));
	}
}
