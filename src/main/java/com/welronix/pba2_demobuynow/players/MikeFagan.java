package com.welronix.pba2_demobuynow.players;

/**
 * Lots of spin at a good pace.
 */
public class MikeFagan extends ProBowler {
	public MikeFagan() {
		super("Mike Fagan", "orb_mike_fagan.png", RIGHT_HANDED, 10f, 0.75f, 1f, 0.27f);
	}
}
