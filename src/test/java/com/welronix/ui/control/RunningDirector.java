package com.welronix.ui.control;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.welronix.system.HostActivity;
import com.welronix.system.ImageManager;
import com.welronix.ui.Director;
import com.welronix.ui.GLView;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.util.Point;

import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Director running a scene on the device GL of stubs/, with the activity's GLView to send
 * touches and keys to. Once per test class: the application allows one instance a process.
 */
class RunningDirector {
	private final GLView view;
	private long time = SystemClock.uptimeMillis();

	/**
	 * Sets up the application and the Director; scenes may be made after this.
	 */
	RunningDirector() {
		HostActivity app = Robolectric.buildActivity(HostActivity.class).create().get();
		ImageManager.initStatics();
		Director.initializeWithApplication(app);
		Director.setMaxFrameRate(30);
		view = (GLView) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
	}

	void start(Scene scene) {
		Director.replaceScene(scene);
		Director.start();
	}

	/**
	 * Runs the code on the director thread between frames and waits for it.
	 */
	void run(final Runnable code) throws InterruptedException {
		final CountDownLatch ran = new CountDownLatch(1);
		Director.runOnMainThread(new Runnable() {
			public void run() {
				code.run();
				ran.countDown();
			}
		});
		assertTrue("the director ran it", ran.await(10, TimeUnit.SECONDS));
	}

	/**
	 * Where the centre of the view is on the screen.
	 */
	Point centreOf(final View v) throws InterruptedException {
		final Point[] p = new Point[1];
		run(new Runnable() {
			public void run() {
				p[0] = View.convertPoint(v, v.getScene(), new Point.Int((int) v.getWidth() / 2, (int) v.getHeight() / 2));
			}
		});
		return p[0];
	}

	/**
	 * A finger event on the GLView, 50 ms after the one before.
	 */
	void touch(int action, float x, float y) {
		time += 50;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	void tap(Point p) {
		touch(MotionEvent.ACTION_DOWN, p.getXf(), p.getYf());
		touch(MotionEvent.ACTION_UP, p.getXf(), p.getYf());
	}

	void pressBack() {
		view.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
	}
}
