/*
 * A right-handed pro with spin 8.5, power 0.7, error scale 0.9 and a 0.22 m line.
 */
package com.welronix.pba2_demobuynow.players;

/**
 * A versatile, accurate all-rounder.
 */
public class ChrisBarnes extends ProBowler {
	public ChrisBarnes() {
		super("Chris Barnes", "orb_chris_barnes.png", RIGHT_HANDED, 8.5f, 0.7f, 0.9f, 0.22f);
	}
}
