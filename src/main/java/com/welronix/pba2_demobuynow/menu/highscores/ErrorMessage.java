/*
 * Shows an error text with one button per response string and reports the chosen button's index to
 * a Listener. Escape reports -1 and pops the menu; its handler is added in menuDidAppear and
 * removed in menuWillDisappear, so it works only after the menu has appeared.
 */
package com.welronix.pba2_demobuynow.menu.highscores;

import com.welronix.pba2_demobuynow.menu.TextDisplayMenu;
import com.welronix.ui.Scene;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.scene.SceneDelegateAdapter;

public class ErrorMessage extends TextDisplayMenu {

	protected Listener onSelectListener;
	private SceneDelegateAdapter escapeCatcher = new SceneDelegateAdapter() {
		@Override
		public boolean escapePressed(Scene scene, KeyEvent event) {
			// -1 lies outside the 0 to length-1 range the buttons report, so the listener can tell
			// Escape apart.
			onSelectListener.selected(-1);
			parent.popMenu(true);
			return true;
		}
	};
	
	public ErrorMessage(MenuView parent, String errorMessage, String[] responses, Listener onSelect) {
		super(parent, "Error");
		
		addBody(errorMessage);
		addHeading(" ");

		// onSelect must be non-null, since every button and Escape call it.
		this.onSelectListener = onSelect;
		
		// For responses {"Retry", "Cancel"}, Retry reports 0 and Cancel 1; an empty array leaves
		// Escape as the only way out.
		for(int i = 0; i < responses.length; i++){
			// A final copy lets each anonymous listener capture its own index.
			final int index = i;
			addButton(responses[i], new Button.Listener() {
				@Override
				public void buttonClicked(Button button) {
					onSelectListener.selected(index);
				}
			});
		}
		
	}
	
	public interface Listener{
		public void selected(int index);
	}

	@Override
	public void menuDidAppear(boolean wasActuallyAnimated) {
		super.menuDidAppear(wasActuallyAnimated);
		parent.getScene().addDelegate(escapeCatcher);
	}
	
	@Override
	public void menuWillDisappear(boolean wasActuallyAnimated) {
		super.menuWillDisappear(wasActuallyAnimated);
		parent.getScene().removeDelegate(escapeCatcher);
	}

}
