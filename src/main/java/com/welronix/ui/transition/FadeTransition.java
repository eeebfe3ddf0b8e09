/*
 * Transition subclass whose constructor always passes 0 to the Transition constructor.
 */
package com.welronix.ui.transition;

public class FadeTransition extends Transition{

	public FadeTransition(float durationSeconds, boolean fadeIn) {
		super(0);
	}

}
