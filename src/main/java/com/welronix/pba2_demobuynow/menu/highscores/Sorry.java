/*
 * Tells the player that no high score was earned, with one OK button that pops this menu off the
 * parent's menu stack.
 */
package com.welronix.pba2_demobuynow.menu.highscores;

import com.welronix.pba2_demobuynow.menu.TextDisplayMenu;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;

public class Sorry extends TextDisplayMenu {
	public Sorry(MenuView parent) {
		super(parent, null);
		addBody("Sorry! You did not get a high score this time.");
		addHeading(" ");
		
		addButton("OK", new Button.Listener() {
			public void buttonClicked(Button button) {
				Sorry.this.parent.popMenu(true);
			}
		});

	}
	
	
}
