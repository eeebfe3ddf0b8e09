package com.welronix.ui.control;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Size;

/**
 * A value from 0 to 1 shown as a bar filled from the left, such as a volume. Dragging along it or
 * moving the trackball left and right while it has focus changes the value.
 * <p>
 * Layout "ui.Gauge": size, trackColor, barColor, focusedBarColor.
 */
public class Gauge extends Control {
	/**
	 * The change of value per trackball step.
	 */
	private static final double TRACKBALL_STEP = 0.1;

	private double value;
	private View bar;
	private RGBAColor barColor;
	private RGBAColor focusedBarColor;

	public Gauge(Point position, double initialValue) {
		LayoutDictionary layout = Layout.getDefaultProperties().getChildDictionary("ui.Gauge", true);
		Size size = layout.getSize("size", 100, 12);
		barColor = layout.getColor("barColor", new RGBAColor(1, 1, 1, 1));
		focusedBarColor = layout.getColor("focusedBarColor", new RGBAColor(1, 0.8f, 0.2f, 1));

		setPosition(position);
		setSize(size.getWidthf(), size.getHeightf());
		setBackgroundColor(layout.getColor("trackColor", new RGBAColor(0.2f, 0.2f, 0.2f, 1)));
		setFocusable(true);

		bar = new View(Point.POINT_ZERO);
		bar.setInteractionEnabled(false);
		bar.setBackgroundColor(barColor);
		addChild(bar);
		setValue(initialValue);
	}

	public double getValue() {
		return value;
	}

	/**
	 * Values outside 0 to 1 are taken as 0 or 1.
	 */
	public void setValue(double value) {
		this.value = Math.max(0, Math.min(1, value));
		bar.setSize((float) (getWidth() * this.value), getHeight());
	}

	@Override
	protected void stateChanged(int state) {
		super.stateChanged(state);
		if (bar != null) {
			bar.setBackgroundColor((state & STATE_DISABLED) == STATE_FOCUSED ? focusedBarColor : barColor);
		}
	}

	/**
	 * Sets the value from where the touch is along the bar.
	 */
	private void setValueFromTouch(TouchEvent.Touch touch) {
		setValue(touch.getLocationInView(this).getXf() / getWidth());
	}

	@Override
	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
		setValueFromTouch(touch);
		return true;
	}

	@Override
	public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
		setValueFromTouch(touch);
		return true;
	}

	@Override
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
		setValueFromTouch(touch);
		return true;
	}

	/**
	 * Left and right change the value. A move it can't follow (up, down, or beyond either end)
	 * is left for focus to move on.
	 */
	@Override
	public boolean trackballMove(TrackballEvent event) {
		int dx = event.getDX();
		if (Math.abs(dx) <= Math.abs(event.getDY())) {
			return false;
		}
		double old = value;
		setValue(value + dx * TRACKBALL_STEP);
		return value != old;
	}
}
