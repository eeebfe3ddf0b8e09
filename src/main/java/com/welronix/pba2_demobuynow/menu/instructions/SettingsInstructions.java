/*
 * Explains every settings option as a heading followed by one paragraph, in the order of the
 * calls, and ends with the back button. Two parts are conditional: the Difficulty section depends
 * on PBAMain.demo, and the Control Method and Slide Perspective Correction sections depend on
 * Director reporting a touch screen. The spin text names the device through
 * Instructions.getDeviceDisplayName, so a model string with two or more digits reads as your
 * device.
 */
package com.welronix.pba2_demobuynow.menu.instructions;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.menu.TextDisplayMenu;
import com.welronix.ui.Director;
import com.welronix.ui.control.MenuView;

public class SettingsInstructions extends TextDisplayMenu
{
	public SettingsInstructions( MenuView parent )
	{
		super(parent, "Settings");
		// The Difficulty section, on the single game, appears only when PBAMain.demo is false.
		if (!PBAMain.demo) {
			addHeading("Difficulty");
			addBody("The difficulty level of the single game. The harder difficulties have smarter opponents and it is tougher to hit the pins.");
		}
		addHeading("Tutorial Messages");
		addBody("Turn the display of bowling tutorials on or off.");
		addHeading("Choose Ball Screen");
		addBody("Sets whether the choose ball screen appears before each ball or not.");
		addHeading("Ball Bounce Animation");
		addBody("Turn the bouncing animation while aiming on or off.");
		// Both sliding-related sections appear only on touch screens, matching the touch-only
		// throw methods in the Controls page.
		if (Director.isTouchScreen()) {
			addHeading("Control Method");
			addBody("Sets whether or not you can throw the ball by sliding your finger across the screen or flicking the device. See the Controls section of help for more information.");
			addHeading("Slide Perspective Correction");
			addBody("When set to \"Slide straight,\" sliding your finger straight up throws the ball straight, regardless of where you position the ball to the left or right. When set to \"Slide to Pins,\" sliding it along the lane (from the ball's position on the screen to the pins') throws the ball straight. \"In Between\" has some adjustment for perspective, but provides finer control than \"Slide to Pins.\"");
		}
		addHeading("Ball Throw Style");
		addBody("Sets how fast you can throw the ball. Choose the balance between speed and control that suits you best.");
		addHeading("Spin Sensitivity");
		// Read once into a local and spliced into the sentence below.
		String deviceName = Instructions.getDeviceDisplayName();
		addBody("Sets how far you need to tilt your " + deviceName + " to add spin. Setting this to a higher sensitivity setting will also allow you to add more spin overall");
		addHeading("Sound");
		addBody("Turn game sounds on or off and change the sound volume. Setting sound to off disables all sounds including music.");
		addHeading("Music");
		addBody("Turn game music on or off and change the music volume.");
		addHeading("Crowd Noises");
		addBody("Turns on or off cheering when you get strikes and spares.");
		addHeading("Sound Prompt");
		addBody("Sets whether or not you are propmted on application launch to enable sound.");
		addHeading("Vibration");
		addBody("Turn vibration of the handset during the game on or off.");
		addHeading("Lighting");
		addBody("Turning lighting off can greatly improve performance, but the ball and pins will look flatter.");
		addHeading("Reflections");
		addBody("Turning reflections off can improve performance, but the floor won't look as shiny.");
		addStandardBackButton();
	}
}
