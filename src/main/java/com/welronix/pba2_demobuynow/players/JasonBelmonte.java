package com.welronix.pba2_demobuynow.players;

/**
 * Throws two-handed, with the most spin of all.
 */
public class JasonBelmonte extends ProBowler {
	public JasonBelmonte() {
		super("Jason Belmonte", "orb_jason_belmonte.png", RIGHT_HANDED, 12f, 0.8f, 0.95f, 0.35f);
	}
}
