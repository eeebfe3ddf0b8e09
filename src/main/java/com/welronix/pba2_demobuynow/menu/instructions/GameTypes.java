/*
 * Lists three game modes, each as a heading followed by body paragraphs, then the back button.
 * Text appears in the order of the calls. Instructions offers this page only outside the demo, so
 * its text does not branch on PBAMain.demo.
 */
package com.welronix.pba2_demobuynow.menu.instructions;

import com.welronix.pba2_demobuynow.menu.TextDisplayMenu;
import com.welronix.ui.control.MenuView;

/**
 * Instructions page for overall game types.
 */
public class GameTypes extends TextDisplayMenu
{

	public GameTypes( MenuView parent )
	{
		super(parent, "Game types");

		addHeading("Single Game");
		addBody("You choose the location and the lane oil pattern.");
		addBody("Choose from one of 12 PBA bowling champions to test your skills.");
		addBody("Then do your best to win!");

		addHeading("Tournament");
		addBody("Are you ready to battle for top billing in the PBA?");
		addBody("In the tournament you move from place to place, battling the toughest pros on the circuit.");
		addBody("Stick it out and you just might find yourself at the top of the boards.");

		addHeading("Spare Challenge");
		// The two string pieces are joined into one paragraph; the split exists only in the
		// source.
		addBody("If you find yourself constantly dropping the ball when it comes to wrapping up your spares," +
				" hone your skills here.");
		addBody("You can progress through some of the most difficult spares seen in bowling, and build" +
				" up your Spare Challenge score to boast about.");
		addStandardBackButton();
	}
}
