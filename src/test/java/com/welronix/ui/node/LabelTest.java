/*
 * Measures a Label in an optima 18 font under Robolectric's native graphics, so text widths come
 * from real measurement: one line for short and for long text, then a fixed width with wrapping
 * on.
 */
package com.welronix.ui.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welronix.system.ConcreteFont;
import com.welronix.system.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelTest {
	@Test
	public void sizedFromItsFontItGrowsWithItsTextAndWrapsAtASetWidth() {
		Robolectric.buildActivity(HostActivity.class).create();
		Label label = new Label("Strike");
		label.setFont(ConcreteFont.getFont("optima", 18));
		label.sizeToFit();
		float shortWidth = label.getWidth();
		float lineHeight = label.getHeight();
		assertTrue(shortWidth > 0 && lineHeight > 0);

		label.setText("Strike! Strike! Strike!");
		label.sizeToFit();
		assertTrue(label.getWidth() > shortWidth * 2);
		assertEquals(lineHeight, label.getHeight(), 0);

		// a width set from outside is kept, and the words wrap to it
		label.setWidth(shortWidth * 2);
		label.setWraps(true);
		label.sizeToFit();
		assertEquals(shortWidth * 2, label.getWidth(), 0);
		// Each "Strike!" is wider than "Strike", so two of them with a space never fit in twice
		// that width, and the three words take a line each.
		assertEquals(3 * lineHeight, label.getHeight(), 0);
	}
}
