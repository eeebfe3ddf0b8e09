package com.welronix.pba2_demobuynow.physics;

/**
 * The ball's physical body: a sphere of fixed radius whose centre and velocity are in
 * currentState.
 */
public class Sphere {
	public final BodyState currentState = new BodyState();
	private final float radius;

	public Sphere(float radius) {
		this.radius = radius;
	}

	public float getRadius() {
		return radius;
	}

	/**
	 * Puts the ball on the foul line (z = 0) at lateral position x, resting on the lane, and sends
	 * it down the lane at speed. angle is in radians from straight down the lane, positive toward
	 * +x, so angle 0.05 at 8 m/s drifts 0.4 m/s to the right.
	 */
	public void launch(float x, float angle, float speed) {
		currentState.position.set(x, radius, 0);
		currentState.velocity.set(speed * (float)Math.sin(angle), 0, -speed * (float)Math.cos(angle));
	}
}
