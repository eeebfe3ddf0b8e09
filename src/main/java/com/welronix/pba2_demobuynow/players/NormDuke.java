package com.welronix.pba2_demobuynow.players;

/**
 * Slow and smooth, with pinpoint accuracy.
 */
public class NormDuke extends ProBowler {
	public NormDuke() {
		super("Norm Duke", "orb_norm_duke.png", RIGHT_HANDED, 7f, 0.55f, 0.85f, 0.18f);
	}
}
