package com.welronix.pba2_demobuynow.players;

/**
 * A power player: fast, with a big hook.
 */
public class WesMalott extends ProBowler {
	public WesMalott() {
		super("Wes Malott", "orb_wes_malott.png", RIGHT_HANDED, 11f, 0.85f, 1.15f, 0.3f);
	}
}
