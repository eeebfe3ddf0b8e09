/*
 * Tracks up to two tap gestures at once. Each touch in an event goes to the candidate that owns
 * it, else to a candidate it can continue as a repeat tap, else to the least recently updated
 * candidate. A tap counts when a touch lifts within 500 ms and 15 density-scaled pixels of where
 * it began. Listeners receive the running count, so a double tap reports 1 and then 2.
 */
package com.welronix.pba2_demobuynow.util;

import android.util.DisplayMetrics;

import com.welronix.system.ConcreteApplication;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Point;

import java.util.Vector;

/**
 * Detects taps and repeated taps from touch events and reports them
 * to the registered listeners.
 *
 */
public class TouchAnalyzer {
	private static final int MAX_TAP_DURATION = 500;
	private static final int MAX_INTERTAP_DURATION = 500;
	private static final int TAP_HOP_RADIUS, TAP_WIGGLE_RADIUS;
	static {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		ConcreteApplication.getConcreteApplication().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The radii scale with screen density, so a density of 2.0 gives 30 px.
		TAP_HOP_RADIUS = (int)(15 * displayMetrics.density);
		TAP_WIGGLE_RADIUS = (int)(15 * displayMetrics.density);
	}
	public static interface GestureListener {
		public void tap(TouchEvent.Touch tappingTouch, TouchEvent event, int tapCount);
	}
	/**
	 * Once invalid through a move, a long hold or a cancel, a candidate stays invalid until
	 * resetFrom.
	 */
	private class TapCandidate {
		public TouchEvent.Touch currentTouch;
		public long originalTimestamp, lastTimestamp;
		public int originalX, originalY;
		public boolean valid;
		public int tapCount;
		
		/**
		 * Update based on a touch and its associated event
		 */
		public void update(TouchEvent.Touch touch, TouchEvent event) {
			int eventType = event.getType();
			Point location = touch.getLocation();
			int x = location.getX(), y = location.getY();
			lastTimestamp = event.getTimestamp();
			
			// This check also runs on UP, so a release 600 ms after the press invalidates the
			// candidate before the UP case can count it.
			if (Math.abs(x - originalX) > TAP_WIGGLE_RADIUS || Math.abs(y - originalY) > TAP_WIGGLE_RADIUS || lastTimestamp - originalTimestamp > MAX_TAP_DURATION)
				valid = false;
			
			switch (eventType) {
			case TouchEvent.DOWN:
				// A touch already owned by a candidate must not arrive again as a DOWN.
				throw new IllegalStateException("This should never happen - touch down passed in twice?");
			case TouchEvent.UP:
				if (valid) {
					tapCount++;
					// After a counted tap, the origin moves to the release point and time, and
					// acquire measures the next press from there.
					originalX = x;
					originalY = y;
					originalTimestamp = lastTimestamp;
					
					notifyListenersOfTap(touch, event, tapCount);
				}
				break;
			case TouchEvent.CANCEL:
				valid = false;
				break;
			}
			
		}
		
		/**
		 * Continues a valid candidate when a new touch starts within 500 ms and within the hop
		 * radius of the origin. For example, after a release at (100,100) at t=1000, a touch at
		 * (110,95) at t=1300 is acquired. tapCount is kept, so its UP reports 2.
		 */
		public boolean acquire(TouchEvent.Touch touch, TouchEvent event) {
			if (!valid)
				return false;
			
			long timestamp = event.getTimestamp();
			Point location = touch.getLocation();
			int x = location.getX(), y = location.getY();

			if (timestamp - lastTimestamp <= MAX_INTERTAP_DURATION) {
				if (Math.abs(x - originalX) <= TAP_HOP_RADIUS && Math.abs(y - originalY) <= TAP_HOP_RADIUS) {
					currentTouch = touch;
					this.lastTimestamp = timestamp;
					originalTimestamp = timestamp;
					this.originalX = x;
					this.originalY = y;
					return true;
				}
			}
			return false;
		}
		
		public void resetFrom(TouchEvent.Touch touch, TouchEvent event) {
			currentTouch = touch;
			lastTimestamp = event.getTimestamp();
			originalTimestamp = lastTimestamp;
			Point location = touch.getLocation();
			originalX = location.getX();
			originalY = location.getY();
			// A fresh candidate starts counting from zero.
			tapCount = 0;
			
			valid = true;
		}
	}
	private TapCandidate[] candidates;
	private Vector listeners;
	
	public TouchAnalyzer() {
		listeners = new Vector();
		candidates = new TapCandidate[2];
		for (int i = 0; i < candidates.length; i++)
			candidates[i] = new TapCandidate();
	}
	
	/**
	 * Takes in a set of current touches and the event that produced them.
	 */
	public void touchEvent(TouchEvent.Touch[] touches, TouchEvent event) {
		// Ownership is tested by reference, so the same Touch object must arrive in later events.
		for (int i = 0; i < touches.length; i++) {
			// try to continue with existing gesture
			boolean handled = false;
			int j;
			for (j = 0; j < candidates.length; j++) {
				if (candidates[j].currentTouch == touches[i]) {
					candidates[j].update(touches[i], event);
					handled = true;
					break;
				}
			}
			if (!handled) {
				// target this one if we're starting a touch or continuing a gesture
				for (j = 0; j < candidates.length; j++) {
					if (candidates[j].acquire(touches[i], event)) {
						handled = true;
						break;
					}
				}
				if (!handled) {
					// start a new candidate using the oldest gesture
					candidates[getOldestCandidateIndex()].resetFrom(touches[i], event);
				}
			}
		}
	}
	
	/**
	 * Untouched candidates have lastTimestamp 0 and are picked first, and ties go to the lower
	 * index.
	 */
	private int getOldestCandidateIndex() {
		long oldestTime = Long.MAX_VALUE;
		int index = 0;
		for (int i = 0; i < candidates.length; i++) {
			if (candidates[i].lastTimestamp < oldestTime) {
				oldestTime = candidates[i].lastTimestamp;
				index = i;
			}
		}
		return index;
	}
	
	public void addListener(GestureListener listener) {
		listeners.addElement(listener);
	}
	public void removeListener(GestureListener listener) {
		listeners.removeElement(listener);
	}
	/**
	 * The listener count is read once, before the loop starts.
	 */
	public void notifyListenersOfTap(TouchEvent.Touch touch, TouchEvent event, int tapCount) {
		for (int i = 0, count = listeners.size(); i < count; i++)
			((GestureListener)listeners.elementAt(i)).tap(touch, event, tapCount);
	}
}
