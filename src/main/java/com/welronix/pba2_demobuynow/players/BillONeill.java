package com.welronix.pba2_demobuynow.players;

/**
 * A steady player with a medium hook.
 */
public class BillONeill extends ProBowler {
	public BillONeill() {
		super("Bill O'Neill", "orb_bill_oneill.png", RIGHT_HANDED, 8.5f, 0.7f, 1f, 0.22f);
	}
}
