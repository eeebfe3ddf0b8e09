package com.welronix.pba2_demobuynow.players;

/**
 * Plays a straighter line, very accurately.
 */
public class WaltRWilliamsJr extends ProBowler {
	public WaltRWilliamsJr() {
		super("WR Williams Jr.", "orb_walt_r_williams_jr.png", RIGHT_HANDED, 5.5f, 0.6f, 0.85f, 0.12f);
	}
}
