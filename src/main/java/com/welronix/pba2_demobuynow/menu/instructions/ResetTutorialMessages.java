package com.welronix.pba2_demobuynow.menu.instructions;

import com.welronix.pba2_demobuynow.menu.TextDisplayMenu;
import com.welronix.system.Preferences;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;

/**
 * A page that provides positive "it was reset" feedback to all tutorial messages being displayed again.
 */
public class ResetTutorialMessages extends TextDisplayMenu
{

	/**
	 * The null title leaves this page without a heading.
	 */
	public ResetTutorialMessages( MenuView view )
	{
		super(view, null);
		
		// reset the pref
		Preferences.getSharedPreferences().set("resetTutorial", true);
		
		addBody("Tutorial messages have been reset and will be displayed for your next game.");
		// The blank body line adds space before the OK button.
		addBody(" ");
		addButton("OK", new Button.Listener() {
			public void buttonClicked( Button button ) {
				// Instructions put this page in place of the dialog, so popping it returns to
				// Help.
				parent.popMenu(true);
			}
		});
		addStandardBackButton();
	}
}
