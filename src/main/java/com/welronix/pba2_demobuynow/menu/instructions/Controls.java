/*
 * Builds the controls help text, choosing between two sets of paragraphs based on whether Director
 * reports a touch screen. The touch branch describes the three throw methods and tilt spin, and
 * names the device through Instructions.getDeviceDisplayName. The other branch describes trackpad
 * clicks and scrolling. Both branches end with the same pocket hint and back button.
 */
package com.welronix.pba2_demobuynow.menu.instructions;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.menu.TextDisplayMenu;
import com.welronix.ui.Director;
import com.welronix.ui.control.MenuView;

public class Controls extends TextDisplayMenu
{
    
    public Controls( MenuView parent )
    {
        super(parent, "Controls");
        
        // Paragraphs appear in call order, so each addHeading is followed by the body text it
        // introduces.
        if (Director.isTouchScreen()) {
	        addBody("There are a number of ways to throw the ball. Choose the method that works best for you in the settings.");
	        addHeading("Slide Only");
	        addBody("Slide your finger across the screen from bottom to top. The speed, direction, and location of your swipe determines the speed and power of the ball.");
	        addHeading("Slide or flick");
	        // The device name is spliced into the sentence at run time; a model string with two or
	        // more digits shows as the word device.
	        addBody("Slide your finger as above, or aim by tilting your " + Instructions.getDeviceDisplayName() + " slightly to the left or right, then throw by giving the device a firm flick. The faster your flick, the faster the ball will go.");
	        addHeading("Slide or 3-step");
	        addBody("Slide your finger as above, or touch the screen to position the ball left or right and tap to confirm the position. Then adjust the angle, and tap again. Finally tap the screen a third and final time when the ball is at the correct power level to throw the ball.");
	        addHeading("Spin");
	        addBody("Tilt your " + Instructions.getDeviceDisplayName() + " to add spin in one direction or the other while the ball hurtles toward the pins.");
	        // This extra paragraph appears only inside the touch branch, and only for the device
	        // model this PBAMain check detects.
	        if (PBAMain.isXperiaPlay()) {
	        	addBody("You can also use the R1 and L1 buttons or the D-Pad to add spin.");
	        }
        }
        else {
	        addBody("Setup your position left to right and click.  Then adjust your angle to line up the shot. When you click the trackpad, you set your power. Click again to throw the ball.");
	        addHeading("Spin");
	        addBody("Scroll left or right to add spin to the ball while the ball hurtles toward the pins.");
        }
        // Shown in both branches, after whichever control text was added.
        addBody("Get the ball in the pocket (between pins 1 and 2 or 1 and 3) and land a strike!");
        addStandardBackButton();
    }
}
