/*
 * Builds a bare Control subclass with opacity 0.8, disables it with dimming on, and checks that
 * getOpacity stays 0.8 while the inherited field a reads 0.4, then 0.8 once enabled.
 */
package com.welronix.ui.control;

import static org.junit.Assert.assertEquals;

import com.welronix.ui.Director;
import com.welronix.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A control that shows itself disabled by dimming instead of with an image of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {
	/**
	 * Exposes the inherited field a so the test can compare it with getOpacity.
	 */
	private static class Plain extends Control {
		float shownOpacity() {
			return a;
		}
	}

	@Test
	public void dimmingADisabledControlHalvesItOnlyUntilItIsEnabled() {
		Director.screenSize = new Size.Int(480, 320);
		Plain control = new Plain();
		control.setOpacity(0.8f);
		control.setInteractionEnabled(false);
		control.setAlterImageOnDisabled(true);
		assertEquals(0.8f, control.getOpacity(), 0);
		assertEquals(0.4f, control.shownOpacity(), 0.0001f);

		control.setInteractionEnabled(true);
		assertEquals(0.8f, control.shownOpacity(), 0.0001f);
	}
}
