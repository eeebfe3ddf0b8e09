/*
 * Describes each main menu entry as a heading plus one paragraph, then adds the back button. Only
 * the New Game text depends on PBAMain.demo.
 */
package com.welronix.pba2_demobuynow.menu.instructions;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.menu.TextDisplayMenu;
import com.welronix.ui.control.MenuView;

public class MainMenuOptions extends TextDisplayMenu
{
	public MainMenuOptions( MenuView parent )
	{
		super(parent, "Main Menu Options");
		
		addHeading("Resume game");
		addBody("Continues your previous game from where you left off.");
		
		addHeading("New Game");
        // The full game lists all three modes; the demo mentions only the spare challenge.
        if (!PBAMain.demo) {
    		    		addBody("Starts either a single game, tournament, or spare challenge.");
        }
        else {
        		addBody("Starts a new spare challenge.");
        }
		
		addHeading("Bowling Balls");
		addBody("Customize your bowling balls.");
		
		addHeading("Settings");
		addBody("Edit the game's sound, tutorial and difficulty settings.");

		addStandardBackButton();
	}
}
