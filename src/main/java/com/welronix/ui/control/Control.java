package com.welronix.ui.control;

import android.graphics.Bitmap;

import com.welronix.system.ImageManager;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.util.ImageRect;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;

/**
 * The low two bits hold normal (0), focused (1), clicked (2) or disabled (3), and STATE_SELECTED
 * (4) may be ORed on, giving 0 to 7. STATE_COUNT is 3 + 4 + 1 = 8, one slot per combination.
 */
public abstract class Control extends View {

	// IMPORTANT: STATE_NORMAL must be zero
	/**
	 * This should appear when the control is enabled and does not have focus.
	 */
	public static final int STATE_NORMAL = 0;
	/**
	 * This should appear when the control has focus (for example, when stepping between options on a control via trackball)
	 */
	public static final int STATE_FOCUSED = 1;
	/**
	 * This should appear when the user presses the control
	 */
	public static final int STATE_CLICKED = 2;
	/**
	 * This should appear when the control isn't enabled. If alterImageOnDisabled is true, this won't appear; instead, the
	 * superstate (normal) image will have 50% opacity applied. If alterImageOnDisabled is false (the default), then the
	 * layout needs to supply the image.
	 */
	public static final int STATE_DISABLED = 3;
	/**
	 * OR-able with the other states to indicate whether this control is selected. For example, if a button is a toggle
	 * button and it is currently off, then it might be in STATE_SELECTED, whereas if it's on, it might be in
	 * STATE_NORMAL or STATE_DISABLED. Whether or not the enabled vs disabled state affects selection images depends on
	 * how the subclass sets up its layout; see subclasses for details.
	 */
	public static final int STATE_SELECTED = 4;
	/**
	 * This isn't a publicly valid state. It is simply 1 greater than the largest valid state; it is exposed here to
	 * make it easier for external users to allocate an array the right size for storing per-state data, for example.
	 */
	public static final int STATE_COUNT = STATE_DISABLED + STATE_SELECTED + 1;
	
	/**
	 * Parallel to STANDARD_STATES: the name at position i is the layout key for the state at
	 * position i, so entries must move together.
	 */
	private static final String[] STANDARD_STATE_NAMES = {
		"normal",				// STATE_NORMAL
		"selected",				// STATE_SELECTED
		"focused",				// STATE_FOCUSED
		"focusedSelected",		// STATE_FOCUSED | STATE_SELECTED
		"clicked",				// STATE_CLICKED
		"clickedSelected",		// STATE_CLICKED | STATE_SELECTED
		"disabled",				// STATE_DISABLED
		"disabledSelected"		// STATE_DISABLED | STATE_SELECTED
	};
	
	private static final int[] STANDARD_STATES = {
		STATE_NORMAL,			// STATE_NORMAL
		STATE_NORMAL  | STATE_SELECTED,	// STATE_SELECTED
		STATE_FOCUSED,			// STATE_FOCUSED
		STATE_FOCUSED | STATE_SELECTED, // STATE_FOCUSED | STATE_SELECTED
		STATE_CLICKED,			// STATE_CLICKED
		STATE_CLICKED | STATE_SELECTED, // STATE_CLICKED | STATE_SELECTED
		STATE_DISABLED,			// STATE_DISABLED
		STATE_DISABLED | STATE_SELECTED	// STATE_DISABLED | STATE_SELECTED
	};
	
	/** Images per state, indexed by state and then by image index. */
	private ImageRect[][] stateImages;
	private boolean selected = false;
	
	private boolean alterImageOnDisabled = false;
	/**
	 * The opacity last requested by callers, before any halving for the disabled look. getOpacity
	 * returns this, not the displayed value.
	 */
	private float requestedOpacity = 1.0f;
	
	/**
	 * This is a helper method to support the {@link #click()} mechanism. It is called when the user taps inside the
	 * bounds of a control or uses the trackball to click the control. It changes to STATE_NORMAL (keeping
	 * STATE_SELECTED if the control is selected), then returns the
	 * value of calling click(). All the subclass needs to do is implement click(), which should do nothing if the return value should be false and otherwise
	 * perform the click action and return true.
	 */
	private boolean clickInternal() {
		// The reset happens before click(), so any state that click() sets is the one left
		// showing. The pressed look is cleared even when click() returns false, and the focused
		// bit is dropped until the next refreshState.
		stateChanged(selected ? (STATE_SELECTED | STATE_NORMAL) : STATE_NORMAL);
		
		return click();
	}
	
	/**
	 * Resolves an image with fallbacks, so a layout only needs to supply the normal image. For
	 * example, clicked|selected (6) tries slots 6, 5, 4, 1 and 0 in that order. The unselected
	 * clicked slot 2 is tried only after all of those are empty. Each recursive call targets a
	 * lower state, so the recursion ends, and the result is null only when the whole chain is
	 * empty.
	 */
	protected ImageRect imageForState(int state, int index) {
		state = normalizeState(state);
		// stateImages must be allocated, and index must be below the per-state count given to
		// initializeStateImages, or this throws.
		ImageRect img = stateImages[state][index];
		if (img == null) {
			// we need to figure out a good default -- first, check just clearing out the SELECTED bit
			if ((state & STATE_SELECTED) != 0) {
				ImageRect selectedImg = null;
				// we want to try for the base selected state for this state if it exists
				switch (state & ~STATE_SELECTED) {
					case STATE_CLICKED:
						selectedImg = imageForState(STATE_FOCUSED | STATE_SELECTED, index);
						break;
					case STATE_FOCUSED:
					case STATE_DISABLED:
						selectedImg = stateImages[STATE_SELECTED][index];
						break;
					case STATE_NORMAL:
					default:
						break;
				}
				if (selectedImg == null) {
					img = imageForState(state & ~STATE_SELECTED, index);
				} else {
					img = selectedImg;
				}
			} else {
				if (state == STATE_CLICKED) {
					img = imageForState(STATE_FOCUSED, index);
				} else {
					img = stateImages[STATE_NORMAL][index];
				}
			}
		}
		return img;
	}

	/**
	 * Call this to make a control look enabled or disabled, based on the value of isInteractionEnabled(). If that
	 * returns true, then the control will be in STATE_NORMAL or STATE_FOCUSED; otherwise, it will be STATE_DISABLED -- or, if
	 * alterImageOnDisabled is true, the opacity will be lower and the STATE_NORMAL image will be used.
	 */
	protected void refreshState() {
		// Starting at 0 and ORing STATE_NORMAL only works because STATE_NORMAL is zero. Clicked is
		// never produced here, so this also replaces any pressed look.
		int state = 0;
		if (isInteractionEnabled()) {
			state |= isFocused() ? STATE_FOCUSED : STATE_NORMAL;
		} else {
			state |= STATE_DISABLED;
		}
		if (selected) {
			state |= STATE_SELECTED;
		}
		
		stateChanged(state);
	}
	
	@Override
	public void setInteractionEnabled(boolean interactionEnabled) {
		super.setInteractionEnabled(interactionEnabled);
		
		if (alterImageOnDisabled) {
			// super.setOpacity keeps the caller's value stored in requestedOpacity intact. For example,
			// a requested 0.8 shows as 0.4 while disabled and returns to 0.8 when re-enabled.
			super.setOpacity(requestedOpacity*(interactionEnabled ? 1.0f : 0.5f));
		}
		
		refreshState();
	}

	/**
	 * One of the STATE_* constants.
	 */
	protected int normalizeState(int state) {
		// Anything outside 0 to 7 maps to STATE_NORMAL.
		if (state < STATE_NORMAL || state > STATE_DISABLED+STATE_SELECTED) {
			state = STATE_NORMAL;
		}
		
		return state;
	}

	/**
	 * A convenience method that will set up your image cache based on a set of named states, using the standard state IDs.
	 */
	protected void setupStateFromLayout(LayoutDictionary layout) {
		setupStateFromLayout(layout, STANDARD_STATE_NAMES, STANDARD_STATES);
	}
	
	/**
	 * The standard implementation of this method works just like {@link #setupStateImagesFromLayout(LayoutDictionary, String, String[], int[], int)},
	 * except it ignores the images and changes the task from setting up all the state images
	 * to setting up alterImageOnDisabled. You can override this if you need to do something different with the state information
	 * -- especially if you want to look at states other than the disabled one.
	 */
	protected void setupStateFromLayout(LayoutDictionary layout, String[] stateNames, int[] states) {
		// Mismatched arrays leave alterImageOnDisabled unchanged.
		if (stateNames.length != states.length) {
			System.out.println("State names and states must be the same length");
			return;
		}
		
		boolean foundDisabledState = false;
		if (layout != null) {
			for (int i = 0; i < states.length; i++) {
				LayoutDictionary stateLayout = layout.getDictionary(stateNames[i]);
				boolean processedState = stateLayout != null && loadStateDictionary(layout, stateLayout, normalizeState(states[i]));
				if (states[i] == STATE_DISABLED) {
					foundDisabledState = processedState;
				}
			}
		}
		// The dimmed-opacity fallback is turned off only when the entry exactly equal to
		// STATE_DISABLED (not disabledSelected) had a dictionary that loadStateDictionary reported
		// as handled. With the default hook returning false, or with a null layout, it always ends
		// up on.
		alterImageOnDisabled = !foundDisabledState;
	}
	
	/**
	 * This allows you to call {@link #setImageForState(ImageRect, int, int)} on your control using a layout structure.
	 * The states and state names should be parallel arrays, with each state exactly one bit in length (e.g. STATE_NORMAL,
	 * STATE_FOCUSED, STATE_CLICKED, STATE_DISABLED, STATE_SELECTED). When the given layout has a corresponding element 
	 * using the state name as the key, then the associated image gets loaded from the layout into the control, using the given
	 * index as the offset. 
	 * <p>
	 * Note that the "imageKey" field is kept around for compatibility with existing code, but is deprecated. That field used to
	 * represent the name of the image to use, and if it was non-null, and you'd supplied a StateName with a "rect" element for the
	 * appropriate rect, it'd just use that (on whatever the imageKey indicated).
	 */
	protected void setupStateImagesFromLayout(LayoutDictionary layout, String imageKey, String[] stateNames, int[] states, int index) {
		if (stateNames.length != states.length) {
			System.out.println("State names and states must be the same length");
			return;
		}
		
		// Lazily allocates one image per state, so only index 0 is usable unless
		// initializeStateImages was called first with a larger count.
		if (stateImages == null) {
			initializeStateImages(1);
		}
		
		String imageName = null;
		if (imageKey != null) {
			imageName = layout.getString(imageKey);
		}
		
		boolean foundDisabledState = false;
		int i;
		// layout is dereferenced for every state, so, unlike in setupStateFromLayout, it must be
		// non-null here.
		for (i = 0; i < states.length; i++) {
			// Typically this will return true, but if it doesn't, that will preserve the old behavior.
			boolean loadedStateSuccessfully = loadStateDictionary(layout, stateNames[i], imageName, imageKey, states[i], index);
			if (states[i] == STATE_DISABLED) {
				foundDisabledState = loadedStateSuccessfully;
			}
		}
		alterImageOnDisabled = !foundDisabledState;
	}

	private boolean loadStateDictionary(LayoutDictionary layout, String stateName, String imageName, String imageKey, int state, int index) {
		LayoutDictionary stateLayout = layout.getDictionary(stateName);
		// The subclass hook gets the state dictionary first; image lookup runs only when the hook
		// returns false.
		return loadStateDictionary(layout, stateLayout, state) ? true : setImageRectFromLayout(layout, stateName, imageName, imageKey, state, index);
	}
	
	protected boolean loadStateDictionary(LayoutDictionary stateLayout, int state) {
		return false;
	}

	protected boolean loadStateDictionary(LayoutDictionary layout, LayoutDictionary stateLayout, int state) {
		return loadStateDictionary(stateLayout, state);
	}
	
	/**
	 * Lookup order inside the state dictionary is: a rect under imageKey paired with the shared
	 * image name (only when that name exists), then an ImageRect under imageKey, then an image
	 * name under imageKey used at full bitmap size. If none resolves, the older format keyed by
	 * stateName in the parent layout is tried.
	 */
	private boolean setImageRectFromLayout(LayoutDictionary layout, String stateName, String imageName, String imageKey, int state, int index) {
		LayoutDictionary stateLayout = layout.getDictionary(stateName);
		if (stateLayout == null) {
			return tryOldSetImageRectFromLayout(layout, stateName, imageName, state, index);
		}
		
		Rect rect = null;
		if (imageName != null) {
			rect = stateLayout.getRect(imageKey);
		}
		
		if (rect != null) {
			setImageForState(new ImageRect(rect, imageName), state, index);
		} else {
			ImageRect imgRect = stateLayout.getImageRect(imageKey);
			if (imgRect != null) {
				setImageForState(imgRect, state, index);
			} else {
				String imgName = stateLayout.getString(imageKey);
				if (imgName == null) {
					return tryOldSetImageRectFromLayout(layout, stateName, imageName, state, index);
				}
				Bitmap image = ImageManager.getImage(imgName);
				if (image == null) {
					return tryOldSetImageRectFromLayout(layout, stateName, imageName, state, index);
				}
				// The rect covers the whole bitmap; a 64×32 image gives (0, 0, 64, 32).
				setImageForState(new ImageRect(0, 0, image.getWidth(), image.getHeight(), imgName), state, index);
			}
		}
		return true;
	}
	
	/**
	 * Uses the same order as setImageRectFromLayout, but reads stateImageKey from the parent
	 * layout. The warning prints only when an image was actually set.
	 */
	private boolean tryOldSetImageRectFromLayout(LayoutDictionary layout, String stateImageKey, String imageName, int state, int index) {
		Rect rect = null;
		if (imageName != null) {
			rect = layout.getRect(stateImageKey);
		}
		
		if (rect != null) {
			setImageForState(new ImageRect(rect, imageName), state, index);
		} else {
			ImageRect imgRect = layout.getImageRect(stateImageKey);
			if (imgRect != null) {
				setImageForState(imgRect, state, index);
			} else {
				String imgName = layout.getString(stateImageKey);
				if (imgName == null) {
					return false;
				}
				Bitmap image = ImageManager.getImage(imgName);
				if (image == null) {
					return false;
				}
				setImageForState(new ImageRect(0, 0, image.getWidth(), image.getHeight(), imgName), state, index);
			}
		}
		System.out.println("Warning: using deprecated layout method by specifying the image directly in the state dictionary itself.");
		System.out.println("Warning: support for this will be removed in a future version. Check the documentation for the class you are trying to lay out to see how the layout dictionary should be structured.");
		return true;
	}
	
	/**
	 * Allocates stateImages with one entry per state (STATE_COUNT) and the given number of images per state.
	 */
	protected void initializeStateImages(int imagesPerState) {
		// For example, 2 allocates an 8×2 array with every entry null.
		stateImages = new ImageRect[STATE_COUNT][imagesPerState];
	}

	/**
	 * This is used to encode the concept that when a button (for instance)
	 * is in STATE_DISABLED, it should inherit images etc. from STATE_NORMAL
	 * by default.
	 * 
	 * @param state
	 *            a valid state (see above)
	 * @return the state that, if it has a valid image, is like this one but
	 *         not quite so much so; if a control isn't finding an image for
	 *         STATE_FOCUSED, it will default to STATE_NORMAL. STATE_NORMAL can
	 *         hypothetically default to itself, but this isn't recommended for
	 *         obvious reasons.
	 */
	protected int getSuperState(int state) {
		state = normalizeState(state);
		
		// the lowest two bits hold the base state
		int baseState = state & STATE_DISABLED;
		// For example, 6 becomes 5, 5 becomes 4, disabled|selected (7) becomes 4, 4 becomes 0, and
		// 0 stays 0.
		if (baseState == STATE_CLICKED) {
			state &= ~STATE_CLICKED;
			state |= STATE_FOCUSED;
		} else if (baseState == STATE_FOCUSED) {
			state &= ~STATE_FOCUSED;
		} else if (baseState == STATE_DISABLED) {
			state &= ~STATE_DISABLED;
		} else if ((state & STATE_SELECTED) != 0) {
			state &= ~STATE_SELECTED;
		} else {
			state = STATE_NORMAL;
		}
		return state;
	}

	protected void stateChanged(int state) {
		stateChanged(state, imageSetForState(state));
	}

	/**
	 * This is the place to change the appearance of the control based on its
	 * state. Subclasses need not call the superclass. The default
	 * implementation does nothing. The set of ImageRects passed in is just the
	 * set of return values from imageForState() for every valid index (0 to
	 * the largest index it was initialized with if setImageForState() was used
	 * -- and since this is internal, you know it is).
	 */
	protected void stateChanged(int state, ImageRect[] imageSet) {
	}

	@Override
	protected void focusChanged(boolean focused) {
		super.focusChanged(focused);
		
		refreshState();
	}

	public boolean getAlterImageOnDisabled() {
		return alterImageOnDisabled;
	}

	public boolean alterImageOnDisabled() {
		return alterImageOnDisabled;
	}

	/**
	 * Returns the raw slot with no fallback, unlike imageForState, so it is null when nothing was
	 * set for that state.
	 */
	protected ImageRect getImageForState(int state, int index) {
		state = normalizeState(state);
		return stateImages[state][index];
	}

	/**
	 * state indexes stateImages without normalizing, so it must already be 0 to 7. When nothing
	 * was allocated this returns null, and stateChanged receives null.
	 */
	private ImageRect[] imageSetForState(int state) {
		ImageRect[] imageSet = null;
		if (stateImages != null) {
			int max = stateImages[state].length;
			imageSet = new ImageRect[max];
			for (int i = 0; i < max; i++) {
				imageSet[i] = imageForState(state, i);
			}
		}
		return imageSet;
	}

	/**
	 * If this and alterImageOnDisabled are true, then the control's opacity will be multiplied by 1/2 when going into
	 * STATE_DISABLED. If you call setOpacity() on a control with this set to true, it will take precedence over that
	 * and automatically divide the opacity by 2.
	 */
	public void setAlterImageOnDisabled(boolean alterImageOnDisabled) {
		this.alterImageOnDisabled = alterImageOnDisabled;
		if (!isInteractionEnabled()) {
			// Reapplying the stored value shows it halved with the flag on, undimmed with it off.
			setOpacity(requestedOpacity);
		}
	}

	/**
	 * Because of normalizeState, an out-of-range state such as 9 overwrites the normal image
	 * instead of throwing.
	 */
	protected void setImageForState(ImageRect image, int state, int index) {
		state = normalizeState(state);
		stateImages[state][index] = image;
	}
	
	@Override
	public float getOpacity() {
		return requestedOpacity;
	}
	
	@Override
	public void setOpacity(float opacity) {
		this.requestedOpacity = opacity;
		// With alterImageOnDisabled on and interaction disabled, setOpacity(0.6f) stores 0.6 but
		// displays 0.3.
		super.setOpacity(alterImageOnDisabled && !isInteractionEnabled() ? opacity/2 : opacity);
	}
	
	/**
	 * This is called when the control is clicked. The default implementation does nothing and returns false. If the
	 * click should not be handled (for instance, if it's a toggle button and the user has tapped outside of the toggle
	 * area), you should not do anything and return false. Otherwise, you perform the handling and return true. This
	 * is the recommended way for handling control clicks, because there is only one code path regardless of whether the
	 * user uses touch or trackball input.
	 */
	public boolean click() {
		return false;
	}
	
	/**
	 * Called when a touch is released. If it lies within the control's bounds, extended by getClickAreaPadding() when
	 * that is non-null, the control is clicked.
	 */
	@Override
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
		Point point = touch.getLocationInView(this);
		
		Insets.Int clickAreaPadding = getClickAreaPadding();
		// Padding extends the hit area outward, edges inclusive. For width 100 with left and right
		// padding of 10, x from -10 to 110 counts as a click.
		if (clickAreaPadding != null &&
				point.getX() >= -clickAreaPadding.left &&
				point.getY() >= -clickAreaPadding.top &&
				point.getX() <= getWidth() + clickAreaPadding.right &&
				point.getY() <= clickAreaPadding.bottom + getHeight()) {
			return clickInternal();
		}
		
		// Without padding, the plain bounds apply, also inclusive of the far edges.
		if (point.getX() >= 0 && point.getY() >= 0 && point.getX() <= getWidth() && point.getY() <= getHeight()) {
			return clickInternal();
		}
		return false;
	}
	
	@Override
	public boolean touchCancel(TouchEvent.Touch[] touches, TouchEvent event) {
		// the touch was cancelled for some reason, so the state needs to get reset
		refreshState();
		return true;
	}

	@Override
	public boolean trackballClick(TrackballEvent trackballEvent) {
		return clickInternal();
	}
	
	@Override
	public boolean trackballUnclick(TrackballEvent trackballEvent) {
		// refreshState never yields STATE_CLICKED, so the pressed look from the trackball is
		// replaced.
		refreshState();
		return true;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		refreshState();
	}

}
