/*
 * Two-button DialogMenu asking whether to abandon the game in progress: choice 0 runs the supplied
 * onAbandon callback, and any other choice pops this menu.
 */
package com.welronix.pba2_demobuynow.menu;

import com.welronix.ui.control.MenuView;

public class ConfirmAbandonGame extends DialogMenu {
	public ConfirmAbandonGame(MenuView view, final Runnable onAbandon) {
		super(view, "There is already a game in progress. Abandon the current game and start a new one?", new String[] { "Start New Game", "Cancel" }, null);

		this.onSelectListener = new Listener() {
			public void selected(int which) {
				if (which == 0) {
					onAbandon.run();
				} else {
					parent.popMenu(true);
				}
			}
		};
		addStandardBackButton();

	}
}
