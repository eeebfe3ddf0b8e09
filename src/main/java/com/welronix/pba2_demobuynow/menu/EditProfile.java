/*
 * Builds a profile menu from shared preferences: a heading with the stored "p1name", a Change Name
 * button whose text dialog writes a new name back and refreshes the heading, and a hand selector.
 * The selector starts at the stored "p1hand" index and is written back only when the menu is about
 * to disappear.
 */
package com.welronix.pba2_demobuynow.menu;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controls.SelectorWidget;
import com.welronix.system.Preferences;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Label;

import java.util.Vector;

public class EditProfile extends TextDisplayMenu
{
	private Label header;
	private SelectorWidget handedness;
	
	public EditProfile(MenuView parent)
	{
		super(parent, "Edit Profile");
		final Preferences prefs = Preferences.getSharedPreferences();
		header = addHeading(prefs.getString("p1name") + "'s profile");
		// Stretches the heading from its own x to the parent's right edge.
		header.setWidth(parent.getWidth() - header.getX());
		
		addButton("Change Name", new Button.Listener() {
			public void buttonClicked(Button button)
			{
				DialogView.inputText(new DialogView.DialogListener() {
					public void dialogComplete(DialogView dialog) {
						// Index 0 is "OK", the first entry of the button array, so Cancel changes
						// nothing.
						if (dialog.getResponseIndex() == 0)
						{
							prefs.set("p1name", dialog.getResponseString());
							prefs.set("hasConfiguredName", true);
							resetHeader();
						}
						}
				}, PBAMain.instance, "Enter your name:", new String[] {"OK", "Cancel"}, prefs.getString("p1name"), 1000);
			}
		});
		
		handedness = new SelectorWidget("Bowls with", makeHandItems());
		addMenuItem(handedness);
		handedness.setX(SelectorWidget.SELECTOR_X);
		handedness.setSelectedItemIndex(prefs.getInt("p1hand"));
		
		addStandardBackButton();
	}
    
    private Vector makeHandItems()
    {
            Vector items = new Vector();
            // The position in this list is the value persisted as "p1hand": 0 both, 1 left, 2
            // right.
            items.addElement(new SelectorWidget.Item("Both Hands", "orb_ambidextrous.png"));
            items.addElement(new SelectorWidget.Item("Left Hand", "orb_lefthand.png"));
            items.addElement(new SelectorWidget.Item("Right Hand", "orb_righthand.png"));
            return items;
    }
    
    private void resetHeader()
    {
    	header.setText(Preferences.getSharedPreferences().getString("p1name") + "'s profile");
    }
    
    public void menuWillDisappear(boolean animated)
    {
    	super.menuWillDisappear(animated);
    	// Only here is the selector saved; changes made while the menu is open are not stored
    	// until it disappears.
    	Preferences.getSharedPreferences().set("p1hand", handedness.getSelectedItemIndex());
    }

}
