package com.welronix.pba2_demobuynow.util;

import android.hardware.SensorManager;
import android.view.Surface;

import com.welronix.system.ConcreteApplication;

/**
 * Turns a raw accelerometer reading into tilt along the screen's axes as the display is turned
 * when the filter is made, in units of g, so that tilting the right side of the screen down
 * gives a positive x (1 at a right angle). Example: a reading of (-4.9, 0, 8.5) m/s² with the
 * display unturned gives x = 0.5.
 */
public class RotationFilter {
	private final int rotation;

	public RotationFilter() {
		ConcreteApplication app = ConcreteApplication.getConcreteApplication();
		rotation = app == null ? Surface.ROTATION_0 : app.getWindowManager().getDefaultDisplay().getRotation();
	}

	/**
	 * in and out may be the same array.
	 */
	public void filter(float[] in, float[] out) {
		float screenX, screenY;
		switch (rotation) {
			case Surface.ROTATION_90:
				screenX = -in[1];
				screenY = in[0];
				break;
			case Surface.ROTATION_180:
				screenX = -in[0];
				screenY = -in[1];
				break;
			case Surface.ROTATION_270:
				screenX = in[1];
				screenY = -in[0];
				break;
			default:
				screenX = in[0];
				screenY = in[1];
				break;
		}
		out[0] = -screenX / SensorManager.GRAVITY_EARTH;
		out[1] = -screenY / SensorManager.GRAVITY_EARTH;
		out[2] = -in[2] / SensorManager.GRAVITY_EARTH;
	}
}
