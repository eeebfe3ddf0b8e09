/*
 * Lists the bowling ball options as headings with short descriptions and ends with a back button.
 * All text comes from fixed strings added in order, so the page reads top to bottom as written.
 */
package com.welronix.pba2_demobuynow.menu.instructions;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.menu.TextDisplayMenu;
import com.welronix.ui.control.MenuView;

public class BowlingBalls extends TextDisplayMenu {

	public BowlingBalls(MenuView parent) {
		super(parent, "Bowling Balls");
		
		addBody("You start with 3 basic bowling balls, but you can create hundreds to use in games. Customize them with different weights, colors, and graphics.");
		
		addBody("Now, you want to really take bowling to the next level? Unlock and use these ball special abilities to really crush your opponent!  Just remember, they are not legal for tournament play.");
		
		addHeading("Super Heavy");
		addBody("Really heavy, yet easy to lift");
		
		addHeading("Super Fast");
		addBody("Throws super fast");
		
		addHeading("Bouncy");
		addBody("Bounces like a beach ball");
		
		addHeading("Bumper Bowling");
		addBody("Stays out of the gutter");
		
		addHeading("Tons of Spin");
		addBody("Apply more spin more easily than other balls");
		
		// The last three abilities appear only when PBAMain.demo is false, so the demo lists five
		// special abilities.
		if (!PBAMain.demo) {
			addHeading("Catapult");
			addBody("Throws way down the lane");
			
			addHeading("Slider-Gripper");
			addBody("Slides well while on the oil, but digs in once off it for extra hook");
			
			addHeading("Exploding");
			addBody("Explodes on impact");
		}
		
		addStandardBackButton();
	}

}
