/*
 * A right-handed pro: spin 8, power 0.65, error scale 0.95, 0.2 m line.
 */
package com.welronix.pba2_demobuynow.players;

/**
 * A smooth stroker.
 */
public class SeanRash extends ProBowler {
	public SeanRash() {
		super("Sean Rash", "orb_sean_rash.png", RIGHT_HANDED, 8f, 0.65f, 0.95f, 0.2f);
	}
}
