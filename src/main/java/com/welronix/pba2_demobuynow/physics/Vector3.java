package com.welronix.pba2_demobuynow.physics;

/**
 * A mutable 3D vector in metres (or metres per second) in lane coordinates: x across the lane, y
 * up, z along it with the pins toward -z.
 */
public class Vector3 {
	public float x, y, z;

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
