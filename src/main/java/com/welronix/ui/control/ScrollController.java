package com.welronix.ui.control;

import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;

/**
 * Turns drags and trackball moves into a scroll location for a {@link Scrollable}. The location is
 * counted in pages (page 0 to page count - 1 on each axis), fractional while scrolling; a page is
 * pageWidth by pageHeight pixels. A drag only becomes a scroll once the touch has moved a few
 * pixels along an axis that may scroll, so taps still reach the views under the touch.
 * <p>
 * On release the scroll coasts on in the direction of the drag and comes to rest; with paging
 * enabled it comes to rest on a whole page, at most one page away from where the drag began.
 */
public class ScrollController {

	/**
	 * What a ScrollController moves.
	 */
	public interface Scrollable {
		/**
		 * The scroll location in pages, from 0 to page count - 1 on each axis.
		 */
		void setScrollLocation(float x, float y);
	}

	/**
	 * Pixels a touch must move before a drag becomes a scroll.
	 */
	private static final int DRAG_THRESHOLD = 10;
	/**
	 * The threshold while scrolling is delayed, so a slightly moving tap still reaches its view.
	 */
	private static final int DELAYED_DRAG_THRESHOLD = 25;
	/**
	 * Milliseconds a finger may rest before it is lifted and still fling the scroll on.
	 */
	private static final int HOLD_TIME = 100;
	/**
	 * Seconds of the release speed a scroll coasts on for.
	 */
	private static final float COAST_TIME = 0.3f;
	/**
	 * How fast the location closes in on its target: the fraction left after one second is
	 * e^-SETTLE_RATE.
	 */
	private static final float SETTLE_RATE = 10f;
	/**
	 * A trackball step scrolls at least this many pixels (and at least one page).
	 */
	private static final int TRACKBALL_STEP_PIXELS = 40;

	private Scrollable target;

	private int pageCountX = 1;
	private int pageCountY = 1;
	private int pageWidth = 1;
	private int pageHeight = 1;
	private boolean allowsHorizontalScrolling = true;
	private boolean allowsVerticalScrolling = true;
	private boolean pagingEnabled = true;
	private boolean delaysScrolling;

	/** The current location, in pages. */
	private float locationX;
	private float locationY;
	/** Where the location is heading, in pages; it moves there in update() unless dragged. */
	private float restX;
	private float restY;

	/** The touch being followed, from its down until its up or cancel. */
	private TouchEvent.Touch touch;
	private boolean scrolling;
	private boolean reportStartedScrolling;
	private int startX;
	private int startY;
	private int lastX;
	private int lastY;
	private float startPageX;
	private float startPageY;
	/** Drag speed in pages per second. */
	private float velocityX;
	private float velocityY;
	private long lastTimestamp;

	/** The last event handled and its answer: the same event may be handed in twice. */
	private TouchEvent lastEvent;
	private boolean lastResult;

	public ScrollController(Scrollable target) {
		this.target = target;
	}

	/**
	 * Follows the first touch. Returns true once the gesture has become a scroll, until the touch
	 * ends; the views under the touch should then not have it any more.
	 */
	public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event) {
		if (event == lastEvent) {
			return lastResult;
		}
		lastEvent = event;
		lastResult = false;
		if (touches.length == 0) {
			return false;
		}
		TouchEvent.Touch t = touches[0];
		int x = t.getLocation().getX();
		int y = t.getLocation().getY();
		switch (t.getState()) {
		case TouchEvent.DOWN:
			touch = t;
			scrolling = false;
			startX = lastX = x;
			startY = lastY = y;
			startPageX = locationX;
			startPageY = locationY;
			velocityX = velocityY = 0;
			lastTimestamp = event.getTimestamp();
			// A touch stops a coasting scroll where it is.
			restX = locationX;
			restY = locationY;
			break;
		case TouchEvent.MOVE:
			if (t != touch) {
				break;
			}
			if (!scrolling) {
				int threshold = delaysScrolling ? DELAYED_DRAG_THRESHOLD : DRAG_THRESHOLD;
				if ((canScrollX() && Math.abs(x - startX) >= threshold) || (canScrollY() && Math.abs(y - startY) >= threshold)) {
					scrolling = true;
					reportStartedScrolling = true;
					// The scroll starts from here, so the content doesn't jump by the threshold.
					lastX = x;
					lastY = y;
				}
			}
			if (scrolling) {
				drag(x, y, event.getTimestamp());
				lastResult = true;
			}
			break;
		case TouchEvent.UP:
		case TouchEvent.CANCEL:
			if (t != touch) {
				break;
			}
			if (scrolling) {
				if (x != lastX || y != lastY) {
					drag(x, y, event.getTimestamp());
				} else if (event.getTimestamp() - lastTimestamp > HOLD_TIME) {
					// The finger stood still before it was lifted.
					velocityX = velocityY = 0;
				}
				release();
				lastResult = true;
			}
			touch = null;
			scrolling = false;
			break;
		}
		return lastResult;
	}

	private boolean canScrollX() {
		return allowsHorizontalScrolling && pageCountX > 1;
	}

	private boolean canScrollY() {
		return allowsVerticalScrolling && pageCountY > 1;
	}

	/**
	 * Moves the content with the touch: dragging up or left moves to later pages.
	 */
	private void drag(int x, int y, long timestamp) {
		float dx = canScrollX() ? (float) (lastX - x) / pageWidth : 0;
		float dy = canScrollY() ? (float) (lastY - y) / pageHeight : 0;
		long dt = timestamp - lastTimestamp;
		if (dt > 0) {
			velocityX = dx * 1000f / dt;
			velocityY = dy * 1000f / dt;
		}
		lastTimestamp = timestamp;
		lastX = x;
		lastY = y;
		setLocation(clamp(locationX + dx, pageCountX), clamp(locationY + dy, pageCountY));
		restX = locationX;
		restY = locationY;
	}

	/**
	 * Picks where the scroll comes to rest after the touch is let go.
	 */
	private void release() {
		restX = clamp(locationX + velocityX * COAST_TIME, pageCountX);
		restY = clamp(locationY + velocityY * COAST_TIME, pageCountY);
		if (pagingEnabled) {
			restX = pageNear(restX, startPageX, pageCountX);
			restY = pageNear(restY, startPageY, pageCountY);
		}
	}

	/**
	 * The whole page nearest to location, but no more than one page from where the drag began.
	 */
	private static float pageNear(float location, float start, int pageCount) {
		float page = Math.round(location);
		float from = Math.round(start);
		page = Math.max(from - 1, Math.min(from + 1, page));
		return clamp(page, pageCount);
	}

	private static float clamp(float location, int pageCount) {
		return Math.max(0, Math.min(pageCount - 1, location));
	}

	private void setLocation(float x, float y) {
		if (x != locationX || y != locationY) {
			locationX = x;
			locationY = y;
			target.setScrollLocation(x, y);
		}
	}

	/**
	 * Scrolls one step per trackball step along the dominant axis.
	 * @return true if that scrolled; false if there is nothing more to scroll that way
	 */
	public boolean trackballEvent(TrackballEvent event) {
		int dx = event.getDX();
		int dy = event.getDY();
		if (Math.abs(dx) > Math.abs(dy)) {
			int step = Math.max(1, TRACKBALL_STEP_PIXELS / pageWidth);
			int page = getTargetPageX();
			int newPage = (int) clamp(page + dx * step, pageCountX);
			if (!canScrollX() || newPage == page) {
				return false;
			}
			setTargetPageX(newPage, true);
		} else {
			int step = Math.max(1, TRACKBALL_STEP_PIXELS / pageHeight);
			int page = getTargetPageY();
			int newPage = (int) clamp(page + dy * step, pageCountY);
			if (!canScrollY() || newPage == page) {
				return false;
			}
			setTargetPageY(newPage, true);
		}
		return true;
	}

	/**
	 * Moves the location towards where it comes to rest.
	 */
	public void update(float dt) {
		if (scrolling) {
			return;
		}
		float x = settle(locationX, restX, pageWidth, dt);
		float y = settle(locationY, restY, pageHeight, dt);
		setLocation(x, y);
	}

	private static float settle(float location, float rest, int pageSize, float dt) {
		float next = rest + (location - rest) * (float) Math.exp(-SETTLE_RATE * dt);
		// Within half a pixel it is there.
		if (Math.abs(next - rest) * pageSize < 0.5f) {
			next = rest;
		}
		return next;
	}

	/**
	 * True once, for the first call after a drag has become a scroll.
	 */
	public boolean startedScrolling() {
		boolean started = reportStartedScrolling;
		reportStartedScrolling = false;
		return started;
	}

	public boolean getDelaysScrolling() {
		return delaysScrolling;
	}

	/**
	 * When set, a touch has to move further before it becomes a scroll.
	 */
	public void setDelaysScrolling(boolean delaysScrolling) {
		this.delaysScrolling = delaysScrolling;
	}

	/**
	 * With paging, a scroll comes to rest on a whole page; without, anywhere.
	 */
	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	public boolean getSnapToPageX() {
		return pagingEnabled;
	}

	public boolean getSnapToPageY() {
		return pagingEnabled;
	}

	/**
	 * The page the scroll is on, or heading for once it comes to rest.
	 */
	public int getTargetPageX() {
		return Math.round(restX);
	}

	public int getTargetPageY() {
		return Math.round(restY);
	}

	/**
	 * Scrolls to a page, at once or (animated) moving there over the next updates.
	 */
	public void setTargetPageX(int page, boolean animated) {
		restX = clamp(page, pageCountX);
		if (!animated) {
			setLocation(restX, locationY);
		}
	}

	public void setTargetPageY(int page, boolean animated) {
		restY = clamp(page, pageCountY);
		if (!animated) {
			setLocation(locationX, restY);
		}
	}

	public int getPageCountX() {
		return pageCountX;
	}

	public int getPageCountY() {
		return pageCountY;
	}

	/**
	 * A location beyond the new last page moves back onto it.
	 */
	public void setPageCountX(int count) {
		pageCountX = Math.max(1, count);
		restX = clamp(restX, pageCountX);
		setLocation(clamp(locationX, pageCountX), locationY);
	}

	public void setPageCountY(int count) {
		pageCountY = Math.max(1, count);
		restY = clamp(restY, pageCountY);
		setLocation(locationX, clamp(locationY, pageCountY));
	}

	public void setPageWidth(int width) {
		pageWidth = Math.max(1, width);
	}

	public void setPageHeight(int height) {
		pageHeight = Math.max(1, height);
	}

	public void setAllowsHorizontalScrolling(boolean allows) {
		allowsHorizontalScrolling = allows;
	}

	public void setAllowsVerticalScrolling(boolean allows) {
		allowsVerticalScrolling = allows;
	}
}
