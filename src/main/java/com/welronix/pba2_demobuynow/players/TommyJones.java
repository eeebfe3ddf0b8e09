package com.welronix.pba2_demobuynow.players;

/**
 * A power player who throws hard.
 */
public class TommyJones extends ProBowler {
	public TommyJones() {
		super("Tommy Jones", "orb_tommy_jones.png", RIGHT_HANDED, 10.5f, 0.8f, 1.05f, 0.3f);
	}
}
