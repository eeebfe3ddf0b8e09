package com.welronix.pba2_demobuynow.controls;

import com.welronix.system.AnchorAlignment;
import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Texture2D;
import com.welronix.ui.View;
import com.welronix.ui.control.Control;
import com.welronix.ui.control.ScrollController;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Vector;

/**
 * A paged chooser: a title, the name of the chosen item and its picture. Swiping sideways pages
 * through the items (left for the next); a tap moves to the next one (on the left third, to the
 * previous one), wrapping round at either end; the trackball or d-pad pages left and right.
 * <p>
 * Items are plain data and may be shared by several widgets; each widget makes its own views of
 * them.
 */
public class SelectorWidget extends Control {
	/**
	 * One choice: a name and the picture shown for it (may be null).
	 */
	public static class Item {
		public String name;
		public String imageName;

		public Item(String name, String imageName) {
			this.name = name;
			this.imageName = imageName;
		}
	}

	/**
	 * Told whenever the chosen item changes, by the user or by setSelectedItemIndex.
	 */
	public interface ValueChangeListener {
		void valueChanged();
	}

	private static final String DEFAULT_STYLE = "controls.SelectorWidget";

	/** The x at which menus place their selectors. */
	public static int SELECTOR_X = Layout.getDefaultProperties().getChildDictionary(DEFAULT_STYLE, true).getInt("selectorX", 20);

	/** Drawn over everything else: the widget's frame. */
	protected Sprite overlay;
	/** Turns swipes into the item position; one page per item. */
	protected ScrollController scroller;

	private Vector items;
	private int selectedIndex;
	private Vector<ValueChangeListener> listeners = new Vector<ValueChangeListener>();

	private Label titleLabel;
	private View nameClip;
	private View nameStrip;
	private Rect nameRect;
	private Rect pictureRect;
	private Sprite picture;
	private Sprite neighbourPicture;

	public SelectorWidget(String title, Vector items) {
		this(title, items, null);
	}

	/**
	 * @param style a layout dictionary merged over "controls.SelectorWidget"
	 */
	public SelectorWidget(String title, Vector items, String style) {
		this.items = items;
		setFocusable(true);

		LayoutDictionary layout = Layout.getDefaultProperties().getChildDictionary(DEFAULT_STYLE, true);
		if (style != null)
			layout = layout.getMergedDictionary(Layout.getDefaultProperties().getChildDictionary(style, false));
		Size size = layout.getSize("size", 370, 86);
		setSize(size.getWidth(), size.getHeight());
		nameRect = layout.getRect("nameRect", 14, 30, 280, 44);
		pictureRect = layout.getRect("pictureRect", 303, 21, 61, 61);

		scroller = new ScrollController(new ScrollController.Scrollable() {
			public void setScrollLocation(float x, float y) {
				SelectorWidget.this.setScrollLocation(x);
				pageChanged();
			}
		});
		scroller.setAllowsVerticalScrolling(false);
		scroller.setPageWidth((int) nameRect.getWidth());
		scroller.setPageCountX(items.size());

		Rect titleRect = layout.getRect("titleRect", 14, 4, 280, 22);
		titleLabel = new Label(title);
		ConcreteFont titleFont = layout.getFont("titleFont", null);
		if (titleFont != null)
			titleLabel.setFont(titleFont);
		titleLabel.setColor(layout.getColor("titleColor", new RGBAColor(0.8f, 0.8f, 0.8f, 1)));
		titleLabel.setRect(titleRect);
		titleLabel.setInteractionEnabled(false);
		addChild(titleLabel);

		// The names sit side by side in a strip that slides inside a clipped window.
		nameClip = new View(nameRect);
		nameClip.setClippingEnabled(true);
		nameClip.setInteractionEnabled(false);
		addChild(nameClip);
		nameStrip = new View();
		nameStrip.setSize(nameRect.getWidth() * Math.max(1, items.size()), nameRect.getHeight());
		nameStrip.setInteractionEnabled(false);
		nameClip.addChild(nameStrip);
		ConcreteFont nameFont = layout.getFont("nameFont", null);
		for (int i = 0; i < items.size(); i++) {
			Label name = new Label(((Item) items.elementAt(i)).name);
			if (nameFont != null)
				name.setFont(nameFont);
			name.setRect(i * nameRect.getWidth(), 0, nameRect.getWidth(), nameRect.getHeight());
			name.setAlignment(layout.getInt("nameAlignment", AnchorAlignment.LEFT | AnchorAlignment.VCENTER));
			name.setInteractionEnabled(false);
			nameStrip.addChild(name);
		}

		initPictures();

		overlay = new Sprite(Texture2D.createTextureFromFile(layout.getString("overlayImage", "bar_overlay.png")));
		overlay.setSize(getWidth(), getHeight());
		overlay.setInteractionEnabled(false);
		initForeground();

		setScrollLocation(0);
	}

	/**
	 * Makes the pictures: the chosen item's and, while scrolling, its neighbour's.
	 */
	protected void initPictures() {
		picture = new Sprite();
		picture.setInteractionEnabled(false);
		addChild(picture);
		neighbourPicture = new Sprite();
		neighbourPicture.setInteractionEnabled(false);
		neighbourPicture.visible = false;
		addChild(neighbourPicture);
	}

	/**
	 * Adds what is drawn over the pictures: the overlay.
	 */
	protected void initForeground() {
		addChild(overlay);
	}

	/**
	 * Shows the items at a scroll position in items, fractional while scrolling: 1.5 is halfway
	 * between the second and the third.
	 */
	protected void setScrollLocation(float page) {
		nameStrip.setX(-page * nameRect.getWidth());
		int centre = (int) (page + 0.5f);
		float fraction = page - centre;
		if (picture != null) {
			showPicture(picture, centre);
			int neighbour = fraction > 0 ? centre + 1 : centre - 1;
			if (fraction != 0 && neighbour >= 0 && neighbour < items.size()) {
				showPicture(neighbourPicture, neighbour);
			}
		}
		setPictureOpacity(Math.abs(fraction));
	}

	private void showPicture(Sprite sprite, int index) {
		String imageName = index >= 0 && index < items.size() ? ((Item) items.elementAt(index)).imageName : null;
		if (imageName == null) {
			sprite.texture = null;
			sprite.visible = false;
			return;
		}
		sprite.setImage(Texture2D.createTextureFromFile(imageName));
		sprite.setRect(pictureRect);
		sprite.visible = true;
	}

	/**
	 * Crossfades to the neighbouring item's picture while scrolling; 0 when at rest.
	 */
	protected void setPictureOpacity(float opacity) {
		if (neighbourPicture == null)
			return;
		neighbourPicture.visible = opacity > 0 && neighbourPicture.texture != null;
		neighbourPicture.setOpacity(opacity);
		if (picture.texture != null)
			picture.setOpacity(1 - opacity);
	}

	private void pageChanged() {
		int target = scroller.getTargetPageX();
		if (target != selectedIndex && target >= 0 && target < items.size()) {
			selectedIndex = target;
			fireValueChanged();
		}
	}

	private void fireValueChanged() {
		for (int i = 0; i < listeners.size(); i++)
			listeners.elementAt(i).valueChanged();
	}

	public void addChangeListener(ValueChangeListener listener) {
		listeners.addElement(listener);
	}

	public void setSelectedItemIndex(int index) {
		setSelectedItemIndex(index, false);
	}

	/**
	 * Chooses an item, clamped to the list; animated, the items scroll there.
	 */
	public void setSelectedItemIndex(int index, boolean animate) {
		index = Math.max(0, Math.min(items.size() - 1, index));
		boolean changed = index != selectedIndex;
		selectedIndex = index;
		scroller.setTargetPageX(index, animate);
		if (!animate)
			setScrollLocation(index);
		if (changed)
			fireValueChanged();
	}

	public int getSelectedItemIndex() {
		return selectedIndex;
	}

	public Item getSelectedItem() {
		return getItem(selectedIndex);
	}

	public Item getItem(int index) {
		return (Item) items.elementAt(index);
	}

	public int getItemCount() {
		return items.size();
	}

	public String getTitle() {
		return titleLabel.getText();
	}

	/**
	 * Moves to the next item, or the previous one; past either end it wraps round.
	 */
	private void step(int direction) {
		int count = items.size();
		if (count > 1)
			setSelectedItemIndex((selectedIndex + direction + count) % count, true);
	}

	@Override
	public boolean click() {
		step(1);
		return true;
	}

	@Override
	public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event) {
		if (scroller.touchEvent(touches, event)) {
			if (scroller.startedScrolling())
				refreshState();
			return true;
		}
		if (event.getType() == TouchEvent.UP && touches.length > 0 && isInteractionEnabled()) {
			// A tap on the left third goes back one item.
			Point p = touches[0].getLocationInView(this);
			if (p.getX() >= 0 && p.getX() < getWidth() / 3 && p.getY() >= 0 && p.getY() <= getHeight()) {
				step(-1);
				refreshState();
				return true;
			}
		}
		return super.touchEvent(touches, event) || event.getType() == TouchEvent.DOWN;
	}

	@Override
	public boolean trackballMove(TrackballEvent event) {
		if (Math.abs(event.getDX()) > Math.abs(event.getDY()))
			return scroller.trackballEvent(event);
		return false;
	}

	@Override
	protected boolean needsUpdates() {
		return true;
	}

	@Override
	protected void update(float dt) {
		scroller.update(dt);
		super.update(dt);
	}
}
