package com.welronix.pba2_demobuynow.menu;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.ui.Texture2D;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Label;

public class DemoPleaseBuy extends PBAMenu {
	public DemoPleaseBuy(final MenuView view) {
		super(view);
		Label buyLabel = new Label("Can't get enough bowling action? This demo is limited to one game every 24 hours. Please buy the full version to play unlimited games!");
		buyLabel.setWraps(true);
		// Wraps the text at the width of the large menu bar image so it lines up with the buttons.
		buyLabel.setWidth(Texture2D.createTextureFromFile("menubar_unselected_large.png").getWidth());
		buyLabel.sizeToFit();
		addMenuItem(buyLabel);
		// Without a purchase URL there is nothing to open, so an OK button that only closes the
		// menu is shown instead.
		if (PBAMain.buyNowURL != null) {
			addButton("Buy Now", new Button.Listener() {
				public void buttonClicked(Button button) {
					PBAMain.doBuyNow();
				}
			});
		} else {
			addButton("OK", new Button.Listener() {
				public void buttonClicked(Button button) {
					view.popMenu(true);
				}
			});
		}
		// Item 2 is the button: item 0 is the title spacer and item 1 the label. This aligns the
		// label with the button's left edge.
		buyLabel.setX(getItem(2).getXf());
	}

}
