package com.welronix.pba2_demobuynow.physics;

/**
 * Where a body is and how fast it moves. The simulation changes these in place, and so may
 * controllers between steps (SpinController pushes velocity.x).
 */
public class BodyState {
	public final Vector3 position = new Vector3();
	public final Vector3 velocity = new Vector3();
}
