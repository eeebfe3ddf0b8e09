package com.welronix.pba2_demobuynow.util;

/**
 * Float versions of the trigonometric functions, in radians.
 */
public final class FloatMath {
	private FloatMath() {
	}

	public static float sin(float angle) {
		return (float)Math.sin(angle);
	}

	public static float cos(float angle) {
		return (float)Math.cos(angle);
	}
}
