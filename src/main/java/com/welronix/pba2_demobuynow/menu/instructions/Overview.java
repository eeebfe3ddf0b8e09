/*
 * Shows a short introduction under the Overview title. Only its middle paragraph changes with
 * PBAMain.demo, and the page ends with the back button.
 */
package com.welronix.pba2_demobuynow.menu.instructions;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.menu.TextDisplayMenu;
import com.welronix.ui.control.MenuView;

public class Overview extends TextDisplayMenu
{

	public Overview( MenuView parent )
	{
		super(parent, "Overview");
		addBody("Play the official PBA sponsored 3D mobile bowling game!");

		// The full game mentions playing against pros; the demo text keeps only the spare
		// practice.
		if (!PBAMain.demo) {
			addBody("Go up against top PBA bowlers or practice your spare shots on one of several different lane conditions.");
		}
		else {
			addBody("Practice your spare shots on one of several different lane conditions.");
		}
		addBody("Remember to setup your bowling balls before you play; a good bowler always brings the right tools for the job.");

		addStandardBackButton();
	}
}
