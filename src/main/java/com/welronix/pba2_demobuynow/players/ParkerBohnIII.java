package com.welronix.pba2_demobuynow.players;

/**
 * A left-handed stroker, smooth and accurate.
 */
public class ParkerBohnIII extends ProBowler {
	public ParkerBohnIII() {
		super("Parker Bohn III", "orb_parker_bohn_iii.png", LEFT_HANDED, 7.5f, 0.6f, 0.9f, 0.2f);
	}
}
