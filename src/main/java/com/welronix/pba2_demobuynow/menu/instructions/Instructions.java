/*
 * Builds the Help menu: each button pushes a separate instruction page onto the parent MenuView's
 * stack, and the Game Types page is left out in the demo. Reset Tutorial opens a two-choice
 * dialog; confirming replaces the dialog with a page that sets the reset preference, and declining
 * pops the dialog. getDeviceDisplayName turns Build.MODEL into text used inside sentences by
 * Controls and SettingsInstructions, falling back to the word device when the model string looks
 * like a part number.
 */
package com.welronix.pba2_demobuynow.menu.instructions;

import android.os.Build;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.menu.DialogMenu;
import com.welronix.pba2_demobuynow.menu.PBAMenu;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;

import java.util.Stack;

public class Instructions extends PBAMenu
{
	public Instructions( MenuView view )
	{
		super(view, "Help");
		
		addButton("Reset Tutorial", new Button.Listener() {
			public void buttonClicked( Button button ) {
				// The dialog goes on top of Help, and its listener receives 0 for the first label
				// and 1 for the second.
				parent.pushMenu(new DialogMenu(parent, "Reset tutorial messages? Tutorial messages will be displayed the next time you start a new game.",
                        new String[] { "Reset messages", "Don't reset" },
                        new DialogMenu.Listener() {
                            public void selected(int index) {
                                if (index == 0) {
					                // Cloned so the live stack is untouched until setMenuStack
					                // installs the edited copy; with the dialog replaced, Help
					                // sits directly beneath the confirmation page, so leaving it
					                // returns to Help.
					                Stack menus = (Stack)parent.getMenuStack().clone();
                            		menus.pop(); // swap the top menu for the confirmation page
                                	menus.push(new ResetTutorialMessages(parent));
                                	parent.setMenuStack(menus, true);
                                }
                                else if (index == 1) {
                                    // Declining only pops the dialog and returns to Help; any
                                    // other index does nothing.
                                    parent.popMenu(true);
                                }
                            }
                        }), true);
			}
		});
		addButton("Overview", new Button.Listener() {
			public void buttonClicked( Button button ) {
				parent.pushMenu(new Overview(parent), true);
			}
		});
		addButton("Rules", new Button.Listener() {
			public void buttonClicked( Button button ) {
				parent.pushMenu(new Rules(parent), true);
			}
		});
		// Game Types is offered only outside the demo.
		if (!PBAMain.demo) {
			addButton("Game Types", new Button.Listener() {
				public void buttonClicked( Button button ) {
					parent.pushMenu(new GameTypes(parent), true);
				}
			});
		}
		addButton("Bowling Balls", new Button.Listener() {
			public void buttonClicked( Button button ) {
				parent.pushMenu(new BowlingBalls(parent), true);
			}
		});
		addButton("Controls", new Button.Listener() {
			public void buttonClicked( Button button ) {
				parent.pushMenu(new Controls(parent), true);
			}
		});
		addButton("Main Menu Options", new Button.Listener() {
			public void buttonClicked( Button button ) {
				parent.pushMenu(new MainMenuOptions(parent), true);
			}
		});
		addButton("Settings", new Button.Listener() {
			public void buttonClicked( Button button ) {
				parent.pushMenu(new SettingsInstructions(parent), true);
			}
		});
		addButton("About", new Button.Listener() {
			public void buttonClicked( Button button ) {
				parent.pushMenu(new About(parent), true);
			}
		});
		
		addStandardBackButton();
	}
	
	/**
	 * A model string with two or more digits anywhere becomes device, while one with one digit or
	 * none is kept. One exact model string is then swapped for a display name carrying a trademark
	 * sign; this check runs on the already filtered name.
	 */
	static public String getDeviceDisplayName() {
		String name = Build.MODEL;
		if (isModelNumber(name)) {
			name = "device";
		}
		if ("NOOKcolor".equals(name)) {
			name = "NOOK Color\u2122";
		}
		return name;
	}
	
	/**
	 * Digits are counted anywhere in the string, not only side by side, so X1Y2 counts two and
	 * returns true; an empty string counts zero and returns false.
	 */
	private static boolean isModelNumber(String name) {
		int len = name.length();
		int numbers = 0;
		for (int i = 0;  i < len;  ++i) {
			char c = name.charAt(i);
			if (c >= '0' && c <= '9') {
				++numbers;
			}
		}
		return numbers >= 2;
	}
}
