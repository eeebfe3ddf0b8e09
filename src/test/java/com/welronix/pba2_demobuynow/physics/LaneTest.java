/*
 * Drives the lane physics directly, without the device stub. Each test builds a fresh Lane, throws
 * a ball, then steps the simulation at 1/60 s until a stopping condition is met. It then checks
 * where the ball went and which pins are still standing. The hook test swaps in an oil pattern
 * that gives the same dry friction everywhere.
 */
package com.welronix.pba2_demobuynow.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welronix.pba2_demobuynow.controllers.SpinController;
import com.welronix.pba2_demobuynow.game.OilPattern;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.HostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaneTest {
	/** A lane with no oil at all. */
	private static class DryLane extends OilPattern {
		DryLane() {
			super("shark");
		}

		public float getLength() {
			return 0;
		}

		/**
		 * Returns the dry value for every point, so friction never changes with the ball's
		 * position along or across the lane.
		 */
		public float getFrictionAt(float x, float z) {
			return DRY_FRICTION;
		}
	}

	/**
	 * The null check builds the host activity only when no application exists yet.
	 */
	@Before
	public void startApplication() {
		// SpinController reads the preferences, which need the application.
		if (ConcreteApplication.getConcreteApplication() == null)
			Robolectric.buildActivity(HostActivity.class).create();
	}

	/**
	 * There is no step limit, so a ball that never stops rolling would hang the test.
	 */
	private static void rollToTheEnd(Lane lane) {
		while (lane.isRolling())
			lane.step(1 / 60f);
	}

	@Test
	public void aBallStraightDownTheMiddleHitsTheHeadPin() {
		Lane lane = new Lane();
		lane.throwBall(0, 0, 8);
		rollToTheEnd(lane);

		assertTrue(lane.hasBallHitPins());
		assertFalse(lane.isPinStanding(0));
		assertTrue(lane.countStandingPins() < 10);
	}

	@Test
	public void aBallWithSpinOnADryLaneHooks() {
		OilPattern dry = new DryLane();
		float[] atThePins = new float[2];
		// Makes the same throw twice: pass 0 uses spin 0 and pass 1 uses spin 6. The ball's x
		// position near the pins is stored for each pass.
		for (int spun = 0; spun < 2; spun++) {
			Lane lane = new Lane();
			SpinController spin = new SpinController(null, lane.getBall(), dry);
			spin.setBall(null);
			spin.setSpin(spun * 6);
			lane.setSpinController(spin);
			lane.throwBall(-0.3f, 0, 8);
			// Stops once the ball passes z = -15 rather than when it stops rolling, so both throws
			// are measured at the same depth.
			while (lane.getBall().currentState.position.z > -15)
				lane.step(1 / 60f);
			atThePins[spun] = lane.getBall().currentState.position.x;
		}

		// Without spin the ball keeps its starting x of -0.3, within 0.001. With spin it must end
		// beyond -0.1, at least 0.2 further across.
		assertEquals(-0.3f, atThePins[0], 0.001f);
		assertTrue("hooked to " + atThePins[1], atThePins[1] > -0.1f);
	}

	@Test
	public void aGutterBallKnocksNothingDown() {
		Lane lane = new Lane();
		// A start at x 0.4 sends the ball into the gutter, so it reaches no pins.
		lane.throwBall(0.4f, 0.05f, 8);
		rollToTheEnd(lane);

		assertTrue(lane.isBallInGutter());
		assertFalse(lane.hasBallHitPins());
		assertEquals(10, lane.countStandingPins());
	}
}
