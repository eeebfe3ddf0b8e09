package com.welronix.pba2_demobuynow.players;

/**
 * A cranker with lots of spin.
 */
public class PeteWeber extends ProBowler {
	public PeteWeber() {
		super("Pete Weber", "orb_pete_weber.png", RIGHT_HANDED, 10f, 0.75f, 1.1f, 0.28f);
	}
}
