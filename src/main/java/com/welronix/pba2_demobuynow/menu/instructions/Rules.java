/*
 * Shows the rules text, with either full-game scoring or spare-challenge wording depending on
 * PBAMain.demo. The gutter line and back button appear in both cases.
 */
package com.welronix.pba2_demobuynow.menu.instructions;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.menu.TextDisplayMenu;
import com.welronix.ui.control.MenuView;

public class Rules extends TextDisplayMenu
{

	public Rules( MenuView parent )
	{
		super(parent, "Rules");
		// Three paragraphs for the full game, two in the demo.
		if (!PBAMain.demo) {
			addBody("Knock down all 10 pins with one or two throws to score big.");
			addBody("Spares add one additional throw worth of points, while strikes add two.");
			addBody("Play well enough and you might find yourself bowling the coveted 300!");
		}
        else {
        		addBody("Knock down all of the pins in one or two throws to earn the spare, and build up your Spare Challenge score to boast about.");
        		addBody("Progress through some of the most difficult spares seen in bowling.");
        }
		// Added after either branch, so it is always the last paragraph.
		addBody("Just remember to try and stay out of the gutter.");

		addStandardBackButton();
	}
	
}
