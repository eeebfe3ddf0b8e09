/*
 * Checks that a texture made from an image file reports the image's pixel size, that loading the
 * same name twice returns the same object, and that a missing image throws
 * IllegalArgumentException.
 */
package com.welronix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.welronix.system.HostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Texture2DTest {
	@Before
	public void setUp() {
		HostActivity.startOnce();
	}

	@Test
	public void givesTheImagesSizeByName() {
		Texture2D header = Texture2D.createTextureFromFile("menuheader_black.png");
		assertEquals(256, header.getWidth());
		assertEquals(32, header.getHeight());
		assertSame(header, Texture2D.createTextureFromFile("menuheader_black.png"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aMissingImageIsAnError() {
		Texture2D.createTextureFromFile("no_such_image.png");
	}
}
