/*
 * A two-item Off/On selector with a volume slider laid over it. The On item is index 1, so sound
 * is enabled exactly when index 1 is selected. There are no preview pictures. The slider's
 * position comes from layout properties read once when the class loads. A rightward trackball move
 * while the selector targets the On page hands focus to the slider.
 */
package com.welronix.pba2_demobuynow.controls;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Texture2D;
import com.welronix.ui.control.Gauge;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.util.Point;

import java.util.Vector;

public class VolumeSelectorWidget extends SelectorWidget {
	private Gauge volumeSlider;
	/**
	 * Static, so every widget shares the same two Item objects, created on first use.
	 */
	private static Item onItem;
	private static Item offItem;
	
	private static final int SLIDER_LEFT;
	private static final int SLIDER_TOP;
	
	static {
		LayoutDictionary layoutProperties = Layout.getDefaultProperties().getChildDictionary("controls.VolumeSelectorWidget", true);
		SLIDER_LEFT = layoutProperties.getInt("sliderLeft");
		SLIDER_TOP = layoutProperties.getInt("sliderTop");
	}
	
	public VolumeSelectorWidget(String title) {
		super(title, makeOnOffList(), "controls.VolumeSelectorWidget");
	}
	
	public void setValue(float value) {
		volumeSlider.setValue(value);
	}
	
	public float getValue() {
		return (float)volumeSlider.getValue();
	}
	
	public boolean isSoundEnabled() {
		return getSelectedItemIndex() == 1;
	}

	public void setSoundEnabled(boolean enabled) {
		setSelectedItemIndex(enabled? 1 : 0);
	}
	
	public void setSoundEnabled(boolean enabled, boolean animate) {
		setSelectedItemIndex(enabled? 1 : 0, animate);
	}
	
	private static Vector makeOnOffList() {
		Vector itemList = new Vector();
		// Both items are created together, so checking onItem alone covers offItem too.
		if (onItem == null) {
			offItem = new Item("Off", "orb_red.png");
			onItem = new Item("On", "orb_green.png");
		}
		itemList.addElement(offItem);
		itemList.addElement(onItem);
		return itemList;
	}
	
	protected void initPictures() {
		// Don't do anything here
	}
	
	protected void initForeground() {
		super.initForeground();
		overlay.texture = Texture2D.createTextureFromFile("bar_overlay_volume.png");
		volumeSlider = new Gauge(Point.POINT_ZERO, 0.5);
		addChild(volumeSlider);
		volumeSlider.setPosition(SLIDER_LEFT, SLIDER_TOP);
		
		// Pads the slider's click area with the widget space left around the slider, so touches
		// near it inside the widget still reach the slider.
		volumeSlider.setClickAreaPadding(0, (int)(getWidth() - SLIDER_LEFT - volumeSlider.getWidth()), (int)(getHeight() - SLIDER_TOP), (int)(getHeight() - SLIDER_TOP - volumeSlider.getHeight()));
		// Focus moving in direction (-1, 0) from the slider goes back to this selector.
		volumeSlider.setNextFocusOverride(-1, 0, this);
	}
	
	public boolean trackballMove(TrackballEvent e) {
		// This is all tricky, because if the user is scrolling to the right, we want to be able to put focus on the volume slider before the selector actually stops scrolling.
		if (Math.abs(e.getDX()) > Math.abs(e.getDY()) && e.getDX() > 0 && scroller.getTargetPageX() == 1) {
			// We were scrolling right, so give focus to the volume slider:
			getScene().setFocusedView(volumeSlider);
			return true;
		} else {
			return super.trackballMove(e);
		}
	}
}
