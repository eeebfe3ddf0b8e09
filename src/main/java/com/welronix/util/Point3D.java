package com.welronix.util;

/**
 * A point or vector in 3D space.
 */
public class Point3D {
	private final float x;
	private final float y;
	private final float z;

	public Point3D(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
