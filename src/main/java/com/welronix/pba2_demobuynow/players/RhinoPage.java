package com.welronix.pba2_demobuynow.players;

/**
 * Strong hook, a little less accurate.
 */
public class RhinoPage extends ProBowler {
	public RhinoPage() {
		super("Rhino Page", "orb_rhino_page.png", RIGHT_HANDED, 9.5f, 0.75f, 1.05f, 0.25f);
	}
}
