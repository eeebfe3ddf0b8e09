package com.welronix.ui.event;

import com.welronix.ui.View;

/**
 * An input event queued by the GL view and dispatched once per frame by the Director, to the
 * dialog if one is shown, else to the current scene.
 */
public abstract class Event {

	private long timestamp;

	protected Event(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The time the event happened, in milliseconds, as given to the constructor.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Hands the event to the matching handler of the view.
	 * @return true if the view handled the event
	 */
	public abstract boolean dispatch(View view);
}
