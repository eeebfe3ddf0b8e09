/*
 * Shows a wait message with a Cancel button while the high-score controller works, and calls
 * controller.cancel() on Cancel or Escape. The Escape handler is added to the parent's scene in
 * menuWillAppear and removed in menuWillDisappear, so it catches Escape only while this menu is
 * shown.
 */
package com.welronix.pba2_demobuynow.menu.highscores;

import com.welronix.pba2_demobuynow.menu.TextDisplayMenu;
import com.welronix.ui.Scene;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.scene.SceneDelegateAdapter;

/**
 * Simple menu that displays a please wait message, and calls a 
 * cancel function on its controller if the user clicks "cancel" 
 * or hits escape.
 *
 */
public class ConnectingPleaseWait extends TextDisplayMenu {

	private SceneDelegateAdapter escapeCatcher = new SceneDelegateAdapter() {
		@Override
		public boolean escapePressed(Scene scene, KeyEvent event) {
			// Unlike the Cancel button, Escape also pops this menu itself.
			controller.cancel();
			parent.popMenu(true);
			// Returning true reports the escape as handled by this delegate.
			return true;
		}
	};

	private HighScoresEntryController controller;
	
	public ConnectingPleaseWait(MenuView parent, HighScoresEntryController controller, String whyPleaseWait) {
		super(parent, "Please Wait");
		
		this.controller = controller;
		
		addBody(whyPleaseWait);
		addHeading(" ");
		addButton("Cancel", new Button.Listener() {
			@Override
			public void buttonClicked(Button button) {
				ConnectingPleaseWait.this.controller.cancel();
			}

		});
		
	}

	@Override
	public void menuWillAppear(boolean willEnter) {
		super.menuWillAppear(willEnter);
		parent.getScene().addDelegate(escapeCatcher);
	}
	
	@Override
	public void menuWillDisappear(boolean willEnter) {
		super.menuWillDisappear(willEnter);
		// Without this removal a menu that is no longer shown would keep cancelling the controller
		// on Escape.
		parent.getScene().removeDelegate(escapeCatcher);
		
	}
}
