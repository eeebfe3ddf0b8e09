package com.welronix.ui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A paging controller, as the selector widgets use it: three pages of 100 pixels side by side.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollControllerTest {
	private float shownX;
	private final ScrollController controller = new ScrollController(new ScrollController.Scrollable() {
		public void setScrollLocation(float x, float y) {
			shownX = x;
		}
	});
	/** Hands each event to the controller twice, as ScrollView does. */
	private final View view = new View((Rect) null) {
		@Override
		public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event) {
			controller.touchEvent(touches, event);
			return controller.touchEvent(touches, event);
		}
	};

	private boolean touch(int action, float x, long time) {
		return new TouchEvent(MotionEvent.obtain(0, time, action, x, 50, 0)).dispatch(view);
	}

	@Test
	public void aFlingMovesOnePageAndSettlesOnIt() {
		controller.setPageCountX(3);
		controller.setPageWidth(100);
		controller.setAllowsVerticalScrolling(false);

		assertFalse(touch(MotionEvent.ACTION_DOWN, 250, 0));
		assertFalse("a small move is not yet a scroll", touch(MotionEvent.ACTION_MOVE, 245, 20));
		assertTrue(touch(MotionEvent.ACTION_MOVE, 230, 40));
		assertTrue(touch(MotionEvent.ACTION_MOVE, 130, 60));
		assertEquals("the content follows the finger once, not twice", 1.0f, shownX, 0.001f);
		assertTrue(touch(MotionEvent.ACTION_UP, 60, 80));

		// fast enough to coast two pages on, but it stops one page from where it began
		assertEquals(1, controller.getTargetPageX());
		for (int i = 0; i < 60; i++) {
			controller.update(1 / 30f);
		}
		assertEquals(1.0f, shownX, 0);
	}
}
