/*
 * Base dialog that shows a prompt and one button per label, reporting the clicked button's index
 * to onSelectListener. The field is read at click time, so subclasses may assign it after the
 * constructor.
 */
package com.welronix.pba2_demobuynow.menu;

import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;

public class DialogMenu extends PBAMenu {
	protected Listener onSelectListener;

	public interface Listener {
		public void selected(int which);
	}

	public DialogMenu(MenuView view, String promptText, String[] buttons, Listener listener) {
		super(view);
		this.onSelectListener = listener;
		addTextArea(promptText);
		for (int i = 0; i < buttons.length; i++) {
			// Per-iteration copy so each button's callback reports its own index.
			final int index = i;
			addButton(buttons[i], new Button.Listener() {
				public void buttonClicked(Button button) {
					onSelectListener.selected(index);
				}});
		}
		addStandardBackButton();
	}
	
}
