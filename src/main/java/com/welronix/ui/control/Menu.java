package com.welronix.ui.control;

import com.welronix.system.AnchorAlignment;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.node.Label;
import com.welronix.util.Insets;
import com.welronix.util.Point;

import java.util.Vector;

/**
 * A page of a {@link MenuView}: an ordered list of item views, each with an action generator for
 * its enter and leave animations and flags that say whether it scrolls and, if fixed, whether it
 * sits in front of or behind the rest. Items added "auto-placed" go directly below the item added
 * before them, whatever its kind.
 * <p>
 * Each item's resting state (position, opacity, ...) is saved through its generator the first
 * time the menu appears, and restored before every later appearance, because the leave animation
 * moves items away. Wrap later changes to item positions in beginEditing()/endEditing().
 */
public class Menu {

	/**
	 * Makes the animations that bring a menu's item on screen and take it away, and saves and
	 * restores the item's resting state.
	 */
	public interface ActionGenerator {
		/**
		 * @param popping true when the menu comes back because the one in front of it was popped
		 * @param exitTime the time the outgoing menu takes to leave
		 * @return the action to run on the item, or null for none
		 */
		Action getInAction(MenuView menuView, View item, int itemIndex, Menu menu, boolean popping, float exitTime);

		/**
		 * @param popping true when this menu is being popped
		 * @return the action to run on the item, or null for none
		 */
		Action getOutAction(MenuView menuView, View item, int itemIndex, Menu menu, boolean popping);

		void loadState(View item, Object state);

		Object saveState(View item);
	}

	/**
	 * An ActionGenerator that animates nothing and saves no state; subclasses override what they
	 * need.
	 */
	public static class ActionGeneratorAdapter implements ActionGenerator {
		public Action getInAction(MenuView menuView, View item, int itemIndex, Menu menu, boolean popping, float exitTime) {
			return null;
		}

		public Action getOutAction(MenuView menuView, View item, int itemIndex, Menu menu, boolean popping) {
			return null;
		}

		public void loadState(View item, Object state) {
		}

		public Object saveState(View item) {
			return null;
		}
	}

	private static class Item {
		View view;
		ActionGenerator generator;
		boolean scrolls;
		boolean inFront;
		/** The resting state from the generator; null until the menu first appears. */
		Object state;
		boolean stateSaved;
	}

	protected MenuView parent;

	private String title;
	private Vector<Item> items = new Vector<Item>();
	private ActionGenerator defaultActionGenerator = new ActionGeneratorAdapter();
	private Insets scrollableInsets;

	public Menu(MenuView parent) {
		this.parent = parent;
	}

	/**
	 * @param drawTitle whether a title node is added, through addTitleNode(title, true)
	 */
	public Menu(MenuView parent, String title, boolean drawTitle) {
		this.parent = parent;
		this.title = title;
		if (drawTitle) {
			addTitleNode(title, true);
		}
	}

	public String getTitleText() {
		return title;
	}

	public int getItemCount() {
		return items.size();
	}

	public View getItem(int index) {
		return items.elementAt(index).view;
	}

	/**
	 * True if the item goes into the menu view's scrolling area, false if it stays fixed.
	 */
	public boolean scrolls(int index) {
		return items.elementAt(index).scrolls;
	}

	/**
	 * For a fixed item: true if it is in front of everything else, false if behind.
	 */
	public boolean isInFront(int index) {
		return items.elementAt(index).inFront;
	}

	/**
	 * The insets of the scrolling area from the menu view's edges; null to fill the menu view.
	 */
	public Insets getScrollableInsets() {
		return scrollableInsets;
	}

	public void setScrollableInsets(Insets insets) {
		scrollableInsets = insets;
	}

	/**
	 * The generator given to items added without one (or with null) from now on.
	 */
	public void setDefaultActionGenerator(ActionGenerator generator) {
		defaultActionGenerator = generator;
	}

	/**
	 * Adds a scrolling item directly below the previous one, at the left.
	 */
	public void addMenuItem(View item) {
		addMenuItem(item, null, true, true, false, 0);
	}

	/**
	 * Adds a scrolling item directly below the previous one, aligned as given (AnchorAlignment's
	 * horizontal values).
	 */
	public void addMenuItem(View item, int alignment) {
		addMenuItem(item, null, true, true, false, alignment);
	}

	/**
	 * Adds a scrolling item. When autoPlace is false the item keeps the position the caller gives
	 * it, for example on the row of the item before.
	 */
	public void addMenuItem(View item, ActionGenerator generator, boolean autoPlace) {
		addMenuItem(item, generator, autoPlace, true, false, 0);
	}

	/**
	 * Adds a scrolling item placed below the previous one when scrolls is true, else a fixed item
	 * that keeps the position the caller gives it, in front of everything or behind it.
	 */
	public void addMenuItem(View item, ActionGenerator generator, boolean scrolls, boolean inFront, int alignment) {
		addMenuItem(item, generator, scrolls, scrolls, inFront, alignment);
	}

	private void addMenuItem(View view, ActionGenerator generator, boolean autoPlace, boolean scrolls, boolean inFront, int alignment) {
		if (autoPlace) {
			place(view, scrolls, alignment);
		}
		Item item = new Item();
		item.view = view;
		item.generator = generator != null ? generator : defaultActionGenerator;
		item.scrolls = scrolls;
		item.inFront = inFront;
		items.addElement(item);
	}

	/**
	 * Puts the view below the last item and aligns it in the width it will live in. Scrolling
	 * items live in the scrolling area, which the scrollable insets move in from the menu view's
	 * edges, so their coordinates are taken relative to it.
	 */
	private void place(View view, boolean scrolls, int alignment) {
		int insetTop = scrollableInsets != null ? Insets.toInt(scrollableInsets).top : 0;
		float y = 0;
		if (!items.isEmpty()) {
			Item last = items.lastElement();
			// The bottom of the last item, in menu view coordinates.
			y = last.view.getYf() + last.view.getHeight() + (last.scrolls ? insetTop : 0);
		}
		if (scrolls) {
			y -= insetTop;
		}

		float areaWidth = scrolls ? getScrollableWidth() : parent.getWidth();
		float x;
		switch (alignment & AnchorAlignment.HORIZONTAL_MASK) {
		case AnchorAlignment.RIGHT:
			x = areaWidth - view.getWidth();
			break;
		case AnchorAlignment.HCENTER:
			x = (areaWidth - view.getWidth()) / 2;
			break;
		default:
			x = 0;
		}
		view.setPosition(x, y);
	}

	/**
	 * The width of the scrolling area: the menu view's, less the scrollable insets.
	 */
	private float getScrollableWidth() {
		float width = parent.getWidth();
		if (scrollableInsets != null) {
			Insets.Int insets = Insets.toInt(scrollableInsets);
			width -= insets.left + insets.right;
		}
		return width;
	}

	/**
	 * Adds a button to the menu and returns its item index.
	 */
	public int addButton(String title, Button.Listener listener) {
		addButton(title, listener, 0);
		return items.size() - 1;
	}

	/**
	 * The tag is stored in the button's tag field, for listeners shared by several buttons.
	 */
	public Button addButton(String title, Button.Listener listener, int tag) {
		return addButton(title, listener, tag, 0);
	}

	public Button addButton(String title, Button.Listener listener, int tag, int alignment) {
		return addButton(title, listener, tag, alignment, null);
	}

	public Button addButton(String title, Button.Listener listener, int tag, String style) {
		return addButton(title, listener, tag, 0, style);
	}

	/**
	 * All the other addButton forms end here, so a subclass that makes its own buttons needs to
	 * override only this one.
	 * @param style the layout style of the button; null for the default
	 */
	public Button addButton(String title, Button.Listener listener, int tag, int alignment, String style) {
		Button button = new Button(Point.POINT_ZERO, title, listener, style);
		button.tag = tag;
		addMenuItem(button, alignment);
		return button;
	}

	/**
	 * Adds a paragraph, wrapped to the width of the scrolling area.
	 */
	public Label addTextArea(String text) {
		return addTextArea(text, 0);
	}

	public Label addTextArea(String text, int alignment) {
		Label label = new Label(text);
		label.setWraps(true);
		label.setWidth(getScrollableWidth());
		label.setHorizontalAlignment(alignment);
		label.sizeToFit();
		addMenuItem(label, alignment);
		return label;
	}

	/**
	 * Adds a line of text.
	 */
	public Label addLabel(String text) {
		return addLabel(text, 0);
	}

	public Label addLabel(String text, int alignment) {
		Label label = new Label(text);
		label.sizeToFit();
		addMenuItem(label, alignment);
		return label;
	}

	/**
	 * Called by the titled constructor. When draw is true this adds the title as a fixed label
	 * centred at the top, so the items added after it go below it. Subclasses that draw their own
	 * title override this.
	 * @return the title label, or null when none was added
	 */
	public Label addTitleNode(String title, boolean draw) {
		if (!draw) {
			return null;
		}
		Label label = new Label(title != null ? title : "");
		label.sizeToFit();
		label.setPosition((parent.getWidth() - label.getWidth()) / 2, 0);
		addMenuItem(label, null, false, false, true, 0);
		return label;
	}

	/**
	 * Brackets changes to the positions (or other saved state) of items already added: the items
	 * are put back at rest first, and their new state is saved by endEditing().
	 */
	public void beginEditing() {
		for (int i = 0; i < items.size(); i++) {
			Item item = items.elementAt(i);
			if (item.stateSaved) {
				item.generator.loadState(item.view, item.state);
			}
		}
	}

	public void endEditing() {
		for (int i = 0; i < items.size(); i++) {
			Item item = items.elementAt(i);
			item.state = item.generator.saveState(item.view);
			item.stateSaved = true;
		}
	}

	/**
	 * Puts every item in its resting state, saving it if this is the first appearance. Actions
	 * left on the items (such as an unfinished leave) are finished first.
	 */
	private void restoreItemState(Item item) {
		item.view.finishAllActions();
		if (item.stateSaved) {
			item.generator.loadState(item.view, item.state);
		} else {
			item.state = item.generator.saveState(item.view);
			item.stateSaved = true;
		}
	}

	/**
	 * Shows the items at rest, without animation.
	 */
	public void loadItemStates() {
		for (int i = 0; i < items.size(); i++) {
			restoreItemState(items.elementAt(i));
		}
	}

	/**
	 * Starts the enter animations of the items.
	 * @param popping true when the menu comes back because the one in front was popped
	 * @param exitTime the time the outgoing menu takes to leave
	 * @return the time until the last enter animation ends
	 */
	public float animateIn(boolean popping, float exitTime) {
		float time = 0;
		for (int i = 0; i < items.size(); i++) {
			Item item = items.elementAt(i);
			restoreItemState(item);
			Action action = item.generator.getInAction(parent, item.view, i, this, popping, exitTime);
			if (action != null) {
				item.view.addAction(action);
				time = Math.max(time, action.getDuration());
			}
		}
		return time;
	}

	/**
	 * Starts the leave animations of the items.
	 * @param popping true when this menu is being popped
	 * @return the time until the last leave animation ends
	 */
	public float animateOut(boolean popping) {
		float time = 0;
		for (int i = 0; i < items.size(); i++) {
			Item item = items.elementAt(i);
			Action action = item.generator.getOutAction(parent, item.view, i, this, popping);
			if (action != null) {
				item.view.addAction(action);
				time = Math.max(time, action.getDuration());
			}
		}
		return time;
	}

	/**
	 * Called before the menu's items are put into the menu view.
	 */
	public void menuWillAppear(boolean animated) {
	}

	/**
	 * Called once the menu has finished coming on screen.
	 */
	public void menuDidAppear(boolean animated) {
	}

	/**
	 * Called before the menu starts leaving.
	 */
	public void menuWillDisappear(boolean animated) {
	}

	/**
	 * Called once the menu's items have been taken out of the menu view.
	 */
	public void menuDidDisappear(boolean animated) {
	}
}
