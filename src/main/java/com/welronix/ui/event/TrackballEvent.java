package com.welronix.ui.event;

import com.welronix.ui.View;

/**
 * A trackball click, release or move. Moves are not queued one by one: the GL view appends
 * them with appendMove(), and the Director takes the sum once per frame through
 * dispatchAppendedMove(). A distance of 1 is about one step of the directional pad.
 */
public class TrackballEvent extends Event {

	public static final int CLICK = 1;

	public static final int UNCLICK = 2;

	public static final int MOVE = 3;

	/**
	 * Movement appended since the last dispatchAppendedMove(); whole steps are handed out and
	 * the fractions kept for the next frame.
	 */
	private static float pendingX;
	private static float pendingY;
	private static long pendingTimestamp;
	private static int pendingFlags;

	private int type;
	private int flags;
	private float x;
	private float y;

	public TrackballEvent(int type, long timestamp, int flags, float x, float y) {
		super(timestamp);
		this.type = type;
		this.flags = flags;
		this.x = x;
		this.y = y;
	}

	/**
	 * Adds a trackball move to the one the next frame dispatches.
	 */
	public static synchronized void appendMove(long timestamp, int flags, float x, float y) {
		pendingX += x;
		pendingY += y;
		pendingTimestamp = timestamp;
		pendingFlags = flags;
	}

	/**
	 * Returns one MOVE event for the whole steps appended since the last call, or null when
	 * they add up to less than a step in both directions.
	 */
	public static synchronized TrackballEvent dispatchAppendedMove() {
		int dx = (int) pendingX;
		int dy = (int) pendingY;
		if (dx == 0 && dy == 0) {
			return null;
		}
		pendingX -= dx;
		pendingY -= dy;
		return new TrackballEvent(MOVE, pendingTimestamp, pendingFlags, dx, dy);
	}

	@Override
	public boolean dispatch(View view) {
		return view.trackballEvent(this);
	}

	/**
	 * 1 click, 2 unclick, 3 move.
	 */
	public int getType() {
		return type;
	}

	/**
	 * The horizontal move in whole steps; positive is to the right.
	 */
	public int getDX() {
		return (int) x;
	}

	/**
	 * The vertical move in whole steps; positive is down.
	 */
	public int getDY() {
		return (int) y;
	}
}
