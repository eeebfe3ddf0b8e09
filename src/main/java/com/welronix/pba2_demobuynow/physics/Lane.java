package com.welronix.pba2_demobuynow.physics;

import com.welronix.pba2_demobuynow.controllers.SpinController;
import com.welronix.pba2_demobuynow.game.BowlingBall;
import com.welronix.pba2_demobuynow.scenes.BowlingScene;
import com.welronix.ui.Object3D;

/**
 * The ball and the ten pins on the lane, stepped in fixed steps of STEP seconds so that a throw
 * always ends the same way. Coordinates are BowlingScene's: metres, x across the lane, y up from
 * the lane surface, z from the foul line toward the pins (negative).
 * <p>
 * The ball rolls with a little rolling resistance; while it is on the lane the SpinController (if
 * any) pushes it sideways by its spin and the oil's friction. Once its centre passes the edge of
 * the lane it drops into the gutter and rolls on in it, out of reach of the pins. Past the end of
 * the pin deck it falls into the pit.
 * <p>
 * A pin is a rigid body standing on its base: its base slides on the deck with friction, and it
 * tilts about its base. A tilt smaller than the angle at which its centre of mass passes over the
 * rim of its base rights itself again; a larger one falls until the pin lies on the deck. Ball and
 * pins collide as a sphere and capsules along the pins' axes, with impulses that push the base and
 * tip the pin according to where it is hit, so what falls follows from where and how hard the pins
 * are hit. A pin whose base leaves the deck (into a gutter or the pit) is down.
 */
public class Lane {
	/** Seconds per simulation step. */
	public static final float STEP = 1f / 480;
	private static final float GRAVITY = 9.81f;

	private static final float HALF_WIDTH = BowlingScene.LANE_WIDTH * 0.5f;
	private static final float DECK_END_Z = BowlingScene.PIN_ZERO_Z - BowlingScene.PIN_DECK_LENGTH;
	private static final float GUTTER_X = HALF_WIDTH + BowlingScene.GUTTER_WIDTH * 0.5f;

	private static final float BALL_MASS = 7.2574778f;
	/** Speed lost per second while rolling, in m/s. */
	private static final float ROLLING_DECELERATION = 0.1f;
	private static final float BALL_STOPPED_SPEED = 0.05f;
	private static final float BOUNCE_SPEED = 0.6f;

	private static final float PIN_MASS = 1.53f;
	private static final float PIN_RADIUS = BowlingScene.PIN_DIAMETER * 0.5f;
	private static final float PIN_BASE_RADIUS = 0.026f;
	private static final float PIN_CENTRE_OF_MASS = 0.145f;
	/** About a point on its base. */
	private static final float PIN_INERTIA = 0.045f;
	/** The part of the axis that collides, from the base, each end rounded by PIN_RADIUS. */
	private static final float PIN_SEGMENT_BOTTOM = 0.03f;
	private static final float PIN_SEGMENT_TOP = BowlingScene.PIN_HEIGHT - 0.05f;
	/** Height of the axis of a pin lying on its side. */
	private static final float PIN_LYING_HEIGHT = 0.045f;
	private static final float PIN_SLIDING_FRICTION = 0.3f;
	private static final float PIN_LYING_FRICTION = 0.5f;
	private static final float PIN_RESTITUTION = 0.4f;
	private static final float TILT_DAMPING = 0.5f;
	private static final float LYING = (float)Math.PI * 0.5f;
	/** A pin tilted more than this at the end is down. */
	private static final float STANDING_TILT = 0.3f;

	private static final float EXPLOSION_IMPULSE = 6f;
	private static final float EXPLOSION_REACH = 1.5f;

	/** How long the pins get to settle after the ball is gone, at least and at most. */
	private static final float MIN_SETTLE_TIME = 0.5f;
	private static final float MAX_SETTLE_TIME = 4f;
	private static final float MAX_THROW_TIME = 25f;

	private final Sphere ball = new Sphere(BowlingScene.BALL_RADIUS);
	private final PinBody[] pins = new PinBody[10];
	private SpinController spinController;

	private float ballMass = BALL_MASS;
	private float ballRestitution = 0.4f;
	private boolean bumpers;
	private boolean explosive;
	private float launchVerticalSpeed;

	private boolean rolling;
	private boolean ballInPlay;
	private boolean inGutter;
	private boolean exploded;
	private boolean hitPins;
	private float timeLeft;
	private float throwTime;
	private float settleTime;

	public Lane() {
		for (int i = 0; i < 10; i++)
			pins[i] = new PinBody();
		rackPins(null);
	}

	/**
	 * The ball's body. SpinController takes it for its spin.
	 */
	public Sphere getBall() {
		return ball;
	}

	/**
	 * Spin pushes the ball sideways through spinController.updateSpin every step the ball rolls on
	 * the lane; null for none.
	 */
	public void setSpinController(SpinController spinController) {
		this.spinController = spinController;
	}

	/**
	 * Takes the ball's mass and what its special makes it do; null for a plain 16 lb ball.
	 */
	public void setBowlingBall(BowlingBall theBall) {
		if (theBall == null) {
			ballMass = BALL_MASS;
			ballRestitution = 0.4f;
			bumpers = explosive = false;
			launchVerticalSpeed = 0;
		} else {
			ballMass = theBall.getMass();
			ballRestitution = theBall.getRestitution();
			bumpers = theBall.hasBumpers();
			explosive = theBall.isExplosive();
			launchVerticalSpeed = theBall.getLaunchVerticalSpeed();
		}
	}

	/**
	 * Stands pin i (0 to 9 for pins 1 to 10) on its spot if standing[i] is true and takes the
	 * others off the deck; null racks all ten.
	 */
	public void rackPins(boolean[] standing) {
		for (int i = 0; i < 10; i++) {
			PinBody pin = pins[i];
			pin.setUpright(BowlingScene.PIN_X[i], BowlingScene.PIN_Z[i]);
			pin.onDeck = standing == null || standing[i];
		}
	}

	/**
	 * What the pinsetter does between two balls of a frame: the pins still standing are set down
	 * upright where they stand, and the others are swept away.
	 */
	public void keepStandingPins() {
		for (int i = 0; i < 10; i++) {
			PinBody pin = pins[i];
			if (pin.isStanding())
				pin.setUpright(pin.x, pin.z);
			else
				pin.onDeck = false;
		}
	}

	/**
	 * Releases the ball on the foul line at x, angle radians from straight down the lane (positive
	 * toward +x), at speed m/s, with the ball's own upward speed if it has one.
	 */
	public void throwBall(float x, float angle, float speed) {
		ball.launch(x, angle, speed);
		ball.currentState.velocity.y = launchVerticalSpeed;
		rolling = true;
		ballInPlay = true;
		inGutter = exploded = hitPins = false;
		timeLeft = throwTime = settleTime = 0;
	}

	/**
	 * Advances the simulation by dt seconds, in whole steps; the remainder is carried to the next
	 * call.
	 */
	public void step(float dt) {
		timeLeft += dt;
		while (timeLeft >= STEP) {
			timeLeft -= STEP;
			doStep(STEP);
		}
	}

	private void doStep(float dt) {
		if (!rolling)
			return;
		throwTime += dt;
		if (ballInPlay)
			moveBall(dt);
		else
			settleTime += dt;
		for (int i = 0; i < 10; i++) {
			if (pins[i].onDeck)
				pins[i].move(dt);
		}
		if (ballInPlay && !inGutter) {
			for (int i = 0; i < 10 && ballInPlay; i++) {
				if (pins[i].onDeck)
					collideBallWithPin(pins[i]);
			}
		}
		for (int i = 0; i < 10; i++) {
			for (int j = i + 1; j < 10; j++) {
				if (pins[i].onDeck && pins[j].onDeck)
					collidePins(pins[i], pins[j]);
			}
		}
		if (!ballInPlay && settleTime >= MIN_SETTLE_TIME && (arePinsAtRest() || settleTime >= MAX_SETTLE_TIME))
			rolling = false;
		if (throwTime >= MAX_THROW_TIME)
			rolling = false;
	}

	private void moveBall(float dt) {
		BodyState state = ball.currentState;
		Vector3 p = state.position, v = state.velocity;
		float radius = ball.getRadius();
		float floor = inGutter ? radius - BowlingScene.GUTTER_DEPTH : radius;
		boolean onSurface = p.y <= floor + 0.001f && v.y <= 0;

		if (onSurface) {
			if (!inGutter && spinController != null)
				spinController.updateSpin(dt);
			float speed = (float)Math.sqrt(v.x * v.x + v.z * v.z);
			if (speed > 0) {
				float slower = Math.max(speed - ROLLING_DECELERATION * dt, 0) / speed;
				v.x *= slower;
				v.z *= slower;
			}
		} else {
			v.y -= GRAVITY * dt;
		}
		p.x += v.x * dt;
		p.y += v.y * dt;
		p.z += v.z * dt;
		if (p.y < floor) {
			p.y = floor;
			v.y = v.y < -BOUNCE_SPEED ? -v.y * ballRestitution : 0;
		}

		if (!inGutter && Math.abs(p.x) > HALF_WIDTH - (bumpers ? radius : 0) && p.y < radius + PIN_RADIUS) {
			float side = Math.signum(p.x);
			if (bumpers) {
				p.x = side * (HALF_WIDTH - radius);
				v.x = -v.x * ballRestitution;
			} else {
				inGutter = true;
				p.x = side * GUTTER_X;
				v.x = 0;
			}
		}
		if (inGutter)
			v.x = 0;

		if (p.z < DECK_END_Z - radius || (onSurface && v.x * v.x + v.z * v.z < BALL_STOPPED_SPEED * BALL_STOPPED_SPEED))
			ballInPlay = false;
	}

	private void collideBallWithPin(PinBody pin) {
		Vector3 c = ball.currentState.position;
		float[] axis = pin.getAxis();
		float baseY = pin.getBaseHeight();
		// The closest point on the pin's segment to the ball's centre
		float ax = pin.x + axis[0] * PIN_SEGMENT_BOTTOM, ay = baseY + axis[1] * PIN_SEGMENT_BOTTOM, az = pin.z + axis[2] * PIN_SEGMENT_BOTTOM;
		float length = PIN_SEGMENT_TOP - PIN_SEGMENT_BOTTOM;
		float along = (c.x - ax) * axis[0] + (c.y - ay) * axis[1] + (c.z - az) * axis[2];
		along = Math.max(0, Math.min(length, along));
		float s = PIN_SEGMENT_BOTTOM + along;
		float qx = pin.x + axis[0] * s, qy = baseY + axis[1] * s, qz = pin.z + axis[2] * s;
		float nx = qx - c.x, ny = qy - c.y, nz = qz - c.z;
		float distance = (float)Math.sqrt(nx * nx + ny * ny + nz * nz);
		float reach = ball.getRadius() + PIN_RADIUS;
		if (distance >= reach || distance == 0)
			return;
		nx /= distance;
		ny /= distance;
		nz /= distance;
		hitPins = true;
		if (explosive) {
			explode();
			return;
		}

		// Normal from the ball into the pin
		Vector3 bv = ball.currentState.velocity;
		float[] pv = pin.getPointVelocity(s);
		float approach = (bv.x - pv[0]) * nx + (bv.y - pv[1]) * ny + (bv.z - pv[2]) * nz;
		if (approach > 0) {
			float impulse = (1 + ballRestitution) * approach / (1 / ballMass + pin.getInverseMass(s, nx, ny, nz));
			bv.x -= impulse * nx / ballMass;
			bv.y -= impulse * ny / ballMass;
			bv.z -= impulse * nz / ballMass;
			pin.applyImpulse(s, impulse * nx, impulse * ny, impulse * nz);
		}
		pin.push((reach - distance) * nx, (reach - distance) * nz);
	}

	private void collidePins(PinBody a, PinBody b) {
		float[] axisA = a.getAxis(), axisB = b.getAxis();
		float length = PIN_SEGMENT_TOP - PIN_SEGMENT_BOTTOM;
		float yA = a.getBaseHeight(), yB = b.getBaseHeight();
		// Quick rejection: the bases are too far apart for the pins to touch
		float dx = b.x - a.x, dz = b.z - a.z;
		float far = 2 * (PIN_SEGMENT_TOP + PIN_RADIUS);
		if (dx * dx + dz * dz > far * far)
			return;
		float p1x = a.x + axisA[0] * PIN_SEGMENT_BOTTOM, p1y = yA + axisA[1] * PIN_SEGMENT_BOTTOM, p1z = a.z + axisA[2] * PIN_SEGMENT_BOTTOM;
		float p2x = b.x + axisB[0] * PIN_SEGMENT_BOTTOM, p2y = yB + axisB[1] * PIN_SEGMENT_BOTTOM, p2z = b.z + axisB[2] * PIN_SEGMENT_BOTTOM;
		// Closest points of the two segments (unit directions, equal lengths)
		float rx = p1x - p2x, ry = p1y - p2y, rz = p1z - p2z;
		float dot = axisA[0] * axisB[0] + axisA[1] * axisB[1] + axisA[2] * axisB[2];
		float c = axisA[0] * rx + axisA[1] * ry + axisA[2] * rz;
		float f = axisB[0] * rx + axisB[1] * ry + axisB[2] * rz;
		float denominator = 1 - dot * dot;
		float sa = denominator > 1e-6f ? clamp((dot * f - c) / denominator, 0, length) : 0;
		float sb = clamp(dot * sa + f, 0, length);
		sa = clamp(dot * sb - c, 0, length);
		float qax = p1x + axisA[0] * sa, qay = p1y + axisA[1] * sa, qaz = p1z + axisA[2] * sa;
		float qbx = p2x + axisB[0] * sb, qby = p2y + axisB[1] * sb, qbz = p2z + axisB[2] * sb;
		float nx = qbx - qax, ny = qby - qay, nz = qbz - qaz;
		float distance = (float)Math.sqrt(nx * nx + ny * ny + nz * nz);
		float reach = 2 * PIN_RADIUS;
		if (distance >= reach)
			return;
		if (distance < 1e-5f) {
			// Exactly on top of each other: part them along the line between their bases
			nx = dx;
			ny = 0;
			nz = dz;
			distance = Math.max((float)Math.sqrt(dx * dx + dz * dz), 1e-5f);
			if (dx == 0 && dz == 0)
				nz = distance = 1;
			nx /= distance;
			nz /= distance;
			distance = 0;
		} else {
			nx /= distance;
			ny /= distance;
			nz /= distance;
		}
		float ta = PIN_SEGMENT_BOTTOM + sa, tb = PIN_SEGMENT_BOTTOM + sb;
		float[] va = a.getPointVelocity(ta), vb = b.getPointVelocity(tb);
		float approach = (va[0] - vb[0]) * nx + (va[1] - vb[1]) * ny + (va[2] - vb[2]) * nz;
		if (approach > 0) {
			float impulse = (1 + PIN_RESTITUTION) * approach / (a.getInverseMass(ta, nx, ny, nz) + b.getInverseMass(tb, nx, ny, nz));
			a.applyImpulse(ta, -impulse * nx, -impulse * ny, -impulse * nz);
			b.applyImpulse(tb, impulse * nx, impulse * ny, impulse * nz);
		}
		float overlap = (reach - distance) * 0.5f;
		a.push(-overlap * nx, -overlap * nz);
		b.push(overlap * nx, overlap * nz);
	}

	private static float clamp(float value, float low, float high) {
		return value < low ? low : value > high ? high : value;
	}

	/**
	 * The ball bursts: every pin in reach is blown away from it, the nearer the harder, and the
	 * ball is gone.
	 */
	private void explode() {
		exploded = true;
		ballInPlay = false;
		Vector3 c = ball.currentState.position;
		for (int i = 0; i < 10; i++) {
			PinBody pin = pins[i];
			if (!pin.onDeck)
				continue;
			float dx = pin.x - c.x, dz = pin.z - c.z;
			float distance = (float)Math.sqrt(dx * dx + dz * dz);
			if (distance > EXPLOSION_REACH)
				continue;
			if (distance < 1e-4f) {
				dz = -1;
				distance = 1;
			}
			float impulse = EXPLOSION_IMPULSE / (0.3f + distance);
			pin.applyImpulse(PIN_CENTRE_OF_MASS, impulse * dx / distance, 0, impulse * dz / distance);
		}
		ball.currentState.velocity.set(0, 0, 0);
	}

	/**
	 * Tips every pin on the deck over backwards (used by the all-strikes cheat).
	 */
	public void knockDownAllPins() {
		for (int i = 0; i < 10; i++) {
			PinBody pin = pins[i];
			if (pin.onDeck && pin.isStanding()) {
				float side = BowlingScene.PIN_X[i] == 0 ? 0 : Math.signum(BowlingScene.PIN_X[i]) * 0.5f;
				pin.applyImpulse(PIN_SEGMENT_TOP, side, 0, -1.5f);
			}
		}
	}

	private boolean arePinsAtRest() {
		for (int i = 0; i < 10; i++) {
			if (pins[i].onDeck && !pins[i].isAtRest())
				return false;
		}
		return true;
	}

	/**
	 * True from the throw until the ball is gone and the pins have settled.
	 */
	public boolean isRolling() {
		return rolling;
	}

	public boolean isBallInGutter() {
		return inGutter;
	}

	public boolean hasBallExploded() {
		return exploded;
	}

	public boolean hasBallHitPins() {
		return hitPins;
	}

	/**
	 * Whether pin i is on the deck and (nearly) upright.
	 */
	public boolean isPinStanding(int i) {
		return pins[i].onDeck && pins[i].isStanding();
	}

	public boolean[] getStandingPins() {
		boolean[] standing = new boolean[10];
		for (int i = 0; i < 10; i++)
			standing[i] = isPinStanding(i);
		return standing;
	}

	public int countStandingPins() {
		int count = 0;
		for (int i = 0; i < 10; i++) {
			if (isPinStanding(i))
				count++;
		}
		return count;
	}

	/**
	 * Keeps a pin model where pin i is: tilted, lying or hidden when off the deck. The model is a
	 * unit Pin, scaled to the pin's size.
	 */
	public PhysicsToModelBinder getPinBinder(int i, Object3D model) {
		return new PinBinder(pins[i], model);
	}

	private static class PinBinder extends PhysicsToModelBinder {
		private PinBody pin;

		public PinBinder(PinBody pin, Object3D model) {
			super(model);
			this.pin = pin;
		}

		public void updateModelFromPhysicsObject() {
			model.visible = pin.onDeck;
			float tilt = pin.getTilt();
			if (tilt > 0)
				model.setRotateRad(tilt, pin.tiltZ / tilt, 0, -pin.tiltX / tilt);
			else
				model.setRotateRad(0, 1, 0, 0);
			float[] axis = pin.getAxis();
			float half = BowlingScene.PIN_HEIGHT * 0.5f;
			model.setPosition(pin.x + axis[0] * half, pin.getBaseHeight() + axis[1] * half, pin.z + axis[2] * half);
			model.scale(BowlingScene.PIN_DIAMETER, BowlingScene.PIN_HEIGHT, BowlingScene.PIN_DIAMETER);
		}
	}

	/**
	 * One pin: where its base is and how it slides, and its tilt as a vector (angle times the
	 * horizontal direction the top leans to) with the tilt's rate of change.
	 */
	private static class PinBody {
		boolean onDeck;
		float x, z;
		float velocityX, velocityZ;
		float tiltX, tiltZ;
		float tiltRateX, tiltRateZ;

		void setUpright(float atX, float atZ) {
			x = atX;
			z = atZ;
			velocityX = velocityZ = tiltX = tiltZ = tiltRateX = tiltRateZ = 0;
			onDeck = true;
		}

		float getTilt() {
			return (float)Math.sqrt(tiltX * tiltX + tiltZ * tiltZ);
		}

		boolean isStanding() {
			return getTilt() < STANDING_TILT;
		}

		boolean isLying() {
			return getTilt() >= LYING - 1e-4f;
		}

		boolean isAtRest() {
			return velocityX * velocityX + velocityZ * velocityZ < 0.03f * 0.03f
					&& tiltRateX * tiltRateX + tiltRateZ * tiltRateZ < 0.1f * 0.1f
					&& (getTilt() == 0 || isLying());
		}

		/**
		 * A pin lying down rests on its belly, its axis raised above the deck.
		 */
		float getBaseHeight() {
			return PIN_LYING_HEIGHT * getTilt() / LYING;
		}

		/**
		 * The unit vector from the base to the top.
		 */
		float[] getAxis() {
			float tilt = getTilt();
			if (tilt == 0)
				return new float[] { 0, 1, 0 };
			float sin = (float)Math.sin(tilt) / tilt;
			return new float[] { tiltX * sin, (float)Math.cos(tilt), tiltZ * sin };
		}

		/**
		 * The velocity of the point s metres up the axis. Tilting at rate (tiltRateX, tiltRateZ)
		 * is a rotation about the horizontal axis (tiltRateZ, 0, -tiltRateX).
		 */
		float[] getPointVelocity(float s) {
			float[] axis = getAxis();
			float rx = axis[0] * s, ry = axis[1] * s, rz = axis[2] * s;
			float ox = tiltRateZ, oz = -tiltRateX;
			// velocity of the base plus omega x r, with omega = (ox, 0, oz)
			return new float[] { velocityX + (0 * rz - oz * ry), oz * rx - ox * rz, velocityZ + (ox * ry - 0 * rx) };
		}

		/**
		 * How much the point s up the axis gives, per unit impulse along n: its inverse mass
		 * along n.
		 */
		float getInverseMass(float s, float nx, float ny, float nz) {
			float linear = (nx * nx + nz * nz) / PIN_MASS;
			if (isLying())
				return linear;
			float[] axis = getAxis();
			float rx = axis[0] * s, ry = axis[1] * s, rz = axis[2] * s;
			// r x n, whose horizontal part turns into tilt
			float cx = ry * nz - rz * ny, cz = rx * ny - ry * nx;
			return linear + (cx * cx + cz * cz) / PIN_INERTIA;
		}

		/**
		 * An impulse (jx, jy, jz) at the point s up the axis: its horizontal part pushes the base
		 * and its moment about the base tips the pin.
		 */
		void applyImpulse(float s, float jx, float jy, float jz) {
			velocityX += jx / PIN_MASS;
			velocityZ += jz / PIN_MASS;
			if (isLying())
				return;
			float[] axis = getAxis();
			float rx = axis[0] * s, ry = axis[1] * s, rz = axis[2] * s;
			// angular impulse r x j; omega (ox, 0, oz) is tilt rate (-oz, ox)
			float lx = ry * jz - rz * jy, lz = rx * jy - ry * jx;
			tiltRateX += -lz / PIN_INERTIA;
			tiltRateZ += lx / PIN_INERTIA;
		}

		/**
		 * Moves the base out of an overlap.
		 */
		void push(float dx, float dz) {
			x += dx;
			z += dz;
		}

		void move(float dt) {
			float tilt = getTilt();
			boolean lying = isLying();

			// Friction of the deck on the base (or the side of a lying pin)
			float speed = (float)Math.sqrt(velocityX * velocityX + velocityZ * velocityZ);
			if (speed > 0) {
				float slower = Math.max(speed - (lying ? PIN_LYING_FRICTION : PIN_SLIDING_FRICTION) * GRAVITY * dt, 0) / speed;
				velocityX *= slower;
				velocityZ *= slower;
			}
			x += velocityX * dt;
			z += velocityZ * dt;

			if (!lying) {
				if (tilt > 0) {
					// Gravity about the rim of the base: it rights a small tilt and topples a large one
					float torque = PIN_MASS * GRAVITY * (PIN_CENTRE_OF_MASS * (float)Math.sin(tilt) - PIN_BASE_RADIUS * (float)Math.cos(tilt));
					float rate = torque / PIN_INERTIA * dt / tilt;
					tiltRateX += tiltX * rate;
					tiltRateZ += tiltZ * rate;
				}
				float damping = 1 - TILT_DAMPING * dt;
				tiltRateX *= damping;
				tiltRateZ *= damping;
				float newX = tiltX + tiltRateX * dt, newZ = tiltZ + tiltRateZ * dt;
				float newTilt = (float)Math.sqrt(newX * newX + newZ * newZ);
				boolean falling = tiltRateX * tiltX + tiltRateZ * tiltZ < 0;
				if (tilt > 0 && falling && (newX * tiltX + newZ * tiltZ <= 0 || newTilt < 0.01f)) {
					// Back on its base
					tiltX = tiltZ = tiltRateX = tiltRateZ = 0;
				} else if (newTilt >= LYING) {
					// Down on the deck
					tiltX = newX * LYING / newTilt;
					tiltZ = newZ * LYING / newTilt;
					tiltRateX = tiltRateZ = 0;
				} else {
					tiltX = newX;
					tiltZ = newZ;
				}
			}

			if (Math.abs(x) > HALF_WIDTH || z < DECK_END_Z)
				onDeck = false;
		}
	}
}
