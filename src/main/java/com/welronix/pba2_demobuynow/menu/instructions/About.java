/*
 * Builds the about screen: a product heading chosen by the demo flag, the version name with a
 * build string, a logo followed by a text line, legal text and a back button. The logo is a sprite
 * that counts taps. On the tenth tap it opens the cheats menu, going through a confirmation dialog
 * first if cheat codes have not been used, and then resets the count.
 */
package com.welronix.pba2_demobuynow.menu.instructions;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controllers.CheatCodeMonitor;
import com.welronix.pba2_demobuynow.menu.DialogMenu;
import com.welronix.pba2_demobuynow.menu.TextDisplayMenu;
import com.welronix.system.layout.Layout;
import com.welronix.ui.Texture2D;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;

import java.util.Stack;

public class About extends TextDisplayMenu {
	private String url = "www.gamestudio.example";
	
	private ClickableImageView concreteLogo;
	
	public About(MenuView parent) {
		super(parent, "About");
		
		if (PBAMain.demo) {
			addHeading("PBA Bowling Spare Challenge");
		} else {
			addHeading("PBA Bowling 2");
		}
		
    	// Falls back to the dev-build text when the build properties have no build version.
    	String buildVersion = Layout.getBuild().getString("buildversion","(Dev Build)");
    	addBody("Version "+PBAMain.instance.getVersionName()+" "+buildVersion);
		addHeading(" ");
		
		addHeading("Created by:");
		concreteLogo = new ClickableImageView(Texture2D.createTextureFromFile("concretelogo.png"));
		addMenuItem(concreteLogo, animationGenerator, true);
		Label urlLabel = addBody(url);
		// Lines the logo up with the left edge of the text line added right after it.
		concreteLogo.setX(urlLabel.getX());
		addHeading(" ");
		
		addBody("PBA is a trademark of Professional Bowlers Association, LLC\nCopyright (c) 2009\nby Example Games, Inc.\nSpringfield, XX 00000 USA\nAll Rights Reserved");
		addStandardBackButton();
	}
	
	/**
	 * Sprite with touch input turned on so it receives touchDown and can count taps.
	 */
	private class ClickableImageView extends Sprite {
		public int clickCount;
		
		public ClickableImageView(Texture2D image) {
			super(image);
			setInteractionEnabled(true);
		}
		
		// Ten taps on the logo open the cheat menu, with a warning the first time.
		public boolean touchDown(TouchEvent.Touch touch, TouchEvent message) {
			clickCount++;
			if (clickCount == 10) {
				if (!CheatCodeMonitor.cheatCodesHaveBeenUsed) {
					DialogMenu dialog = new DialogMenu(parent, "Are you sure you want to go to the super-secret cheat menu? Turning on any of the cheats (even for a little bit!) disables high score submission until you reset your statistics.", new String[] {"Yes, I'm a cheater!","I'd better not..."}, 
							new DialogMenu.Listener() {
								
								@Override
								public void selected(int optionIndex) {
									if (optionIndex == 0){										
										// The dialog is on top of the stack at this point, so a
										// copy of the stack has it swapped for the cheats menu;
										// leaving the cheats menu then returns to this screen.
										Stack menus = (Stack) parent.getMenuStack().clone();
										menus.pop();
										menus.push(new CheatsMenu(parent));
										parent.setMenuStack(menus, true);
									} else {
										// Declining only closes the dialog.
										parent.popMenu(true);
									}
									
								}
							});
					parent.pushMenu(dialog, true);					
				} else {
					// Once cheat codes have been used, the warning is skipped and the cheats menu
					// opens directly.
					parent.pushMenu(new CheatsMenu(parent), true);
				}
				// Resetting the count means another ten taps are needed to open the menu again.
				clickCount = 0;
			}
			// Every touch is consumed, whether or not it reaches the tenth tap.
			return true;
		}
	}

}
