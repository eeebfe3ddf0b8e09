/*
 * A Button subclass that plays a click sound before the base click handling and reports every
 * touch event as handled. Its constructors pass straight to Button. Casting null to String picks
 * the overloads that take text.
 */
package com.welronix.pba2_demobuynow.controls;

import com.welronix.pba2_demobuynow.util.Sound;
import com.welronix.ui.control.Button;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Point;

public class PBAButton extends Button {
	/**
	 * Each instance loads its sound when constructed. setClickSound(null) silences it.
	 */
	private Sound clickSound = Sound.getSoundNamed("click_quiet.ogg");

	public PBAButton() {
		super();
	}
	
	public PBAButton(Point position) {
		super(position);
	}

	public PBAButton(Point position, Listener listener, String layoutClass) {
		super(position, (String) null, listener, layoutClass);
	}
	
	public PBAButton(Point position, Listener listener) {
		super(position, listener);
	}
	
	public PBAButton(Point position, String layoutClass) {
		super(position, (String) null, layoutClass);
	}
	
	public PBAButton(Point position, String layoutClass, int minWidth,
			int minHeight) {
		super(position, (String) null, layoutClass, minWidth, minHeight);
	}
	
	public PBAButton(Point position, String text, Listener listener,
			String layoutClass, int minWidth, int minHeight) {
		// Builds through the five-argument constructor, then adds the listener separately.
		this(position, text, layoutClass, minWidth, minHeight);

		addListener(listener);
	}
	
	public PBAButton(Point position, String text, Listener listener,
			String layoutClass) {
		super(position, text, listener, layoutClass);
	}
	
	public PBAButton(Point position, String text, Listener listener) {
		super(position, text, listener);
	}
	
	public PBAButton(Point position, String text, String layoutClass,
			int minWidth, int minHeight) {
		super(position, text, layoutClass, minWidth, minHeight);
	}
	
	public PBAButton(Point position, String text, String layoutClass) {
		super(position, text, layoutClass);
	}
	
	public boolean click() {
		if (clickSound != null) {
			// The sound plays even when the base click returns false.
			clickSound.play();
		}
		return super.click();
	}
	
	public void setClickSound(Sound s) {
		clickSound = s;
	}
	
	public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event) {
		super.touchEvent(touches, event);
		
		// Always returns true, whatever the base handler returned.
		return true;
	}

}
