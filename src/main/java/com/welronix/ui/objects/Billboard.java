/*
 * Draws a Rectangle quad that turns about the vertical axis every frame so its face points toward
 * the camera, and with tilt also leans up or down toward it. render rebuilds the 3x3 part of the
 * transform t from the camera position before handing off to Rectangle, so scale only stores
 * factors for render to apply.
 */
package com.welronix.ui.objects;

import com.welronix.ui.View3D;

import javax.microedition.khronos.opengles.GL10;

public class Billboard extends Rectangle {
	private boolean tilt;
	private float scaleX, scaleY;

	public Billboard(float width, float height, boolean tilt) {
		super(width, height, false);
		scaleX = scaleY = 1;
		this.tilt = tilt;
	}

	@Override
	public void render(GL10 gl) {
		if (visible) {
			View3D view = getView();
			float dx = view.getCameraLocationX() - getX();
			float dz = view.getCameraLocationZ() - getZ();
			float denom = 1.0f / (float) Math.sqrt(dx * dx + dz * dz);
			dx *= denom;
			dz *= denom;

			// Columns of t: the x axis is the horizontal perpendicular (dz, 0, -dx) times scaleX,
			// the y axis is straight up times scaleY, and the z axis points horizontally at the
			// camera.
			t[0] = scaleX * dz;
			t[1] = 0;
			t[2] = -scaleX * dx;
			t[4] = 0;
			t[5] = scaleY;
			t[6] = 0;
			t[8] = dx;
			t[9] = 0;
			t[10] = dz;

			if (tilt) {
				float dx2 = view.getCameraLocationX() - getX();
				float dy2 = view.getCameraLocationY() - getY();
				float dz2 = view.getCameraLocationZ() - getZ();
				denom = 1.0f / (float) Math.sqrt(dx2 * dx2 + dy2 * dy2 + dz2 * dz2);
				// x is the cosine and z the sine of the camera's elevation; for a camera 45
				// degrees above, x ≈ 0.707 and z ≈ -0.707, so the z axis becomes (0.707dx, 0.707,
				// 0.707dz).
				float x = dx * (dx2 * denom) + dz * (dz2 * denom);
				float z = (float) Math.sqrt(1.0 - x * x);
				if (dy2 * denom > 0) {
					z = -z;
				}
				// t[8] and t[10] are read here before they are scaled below. t[5] is updated last
				// because t[4] and t[6] need its old value, scaleY.
				t[4] = z * t[8] * t[5];
				t[6] = z * t[10] * t[5];

				t[8] = x * t[8];
				t[9] = x * t[9] - z;
				t[10] = x * t[10];
				t[5] = x * t[5];
			}
			super.render(gl);
		}
	}

	@Override
	public void resetRotationAndScaling() {
		scaleX = 1;
		scaleY = 1;
	}

	@Override
	public void resetTransformations() {
		for (int i = 12; i < 15; i++) {
			t[i] = 0;
		}
		t[15] = 1;
		scaleX = 1;
		scaleY = 1;
	}

	@Override
	public void scale(float x, float y, float z) {
		scaleX *= x;
		scaleY *= y;
	}

	@Override
	public void scaleBy(float percent) {
		scale(percent, percent, percent);
	}

}
