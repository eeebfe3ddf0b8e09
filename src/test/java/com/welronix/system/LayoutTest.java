/*
 * Checks the layout dictionaries read from the host package's resources and the typed getters on
 * them. It covers the build information, rects, points, sizes, insets and colours, and the
 * defaults given when a key is absent. It also checks image rects and HSV colours built from
 * dictionaries put together in code. The expected numbers come from the host package's layout and
 * image resources, so each test first makes sure the host has started.
 */
package com.welronix.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.util.ImageRect;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.RGBAColor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutTest {
	@Before
	public void setUp() {
		// startOnce builds the host only when no application exists yet, since two may not live in
		// one test JVM.
		HostActivity.startOnce();
	}

	@Test
	public void layoutGettersGiveStoredValuesAndDefaults() {
		LayoutDictionary properties = Layout.getDefaultProperties();
		// The build dictionary holds the version string; null is only the fallback if the key were
		// missing.
		assertEquals("(Dev Build)", Layout.getBuild().getString("buildversion", null));

		Rect skip = properties.getChildDictionary("demo", true).getRect("skipButtonRect");
		assertEquals(40, skip.getX());
		assertEquals(250, skip.getY());
		assertEquals(160, skip.getWidth());
		assertEquals(44, skip.getHeight());

		LayoutDictionary title = properties.getChildDictionary("menu.PBATitle", true);
		assertEquals(6, title.getPoint("position").getX());
		assertEquals(128, title.getSize("size").getWidth());
		assertEquals(64, title.getSize("size").getHeight());

		LayoutDictionary normal = properties.getChildDictionary("demo.button", true).getChildDictionary("states.normal", true);
		Insets insets = normal.getInsets("expandableInsets", 0, 0, 0, 0);
		assertEquals(4, insets.getTop());
		// getInsets hands back an Insets.Int here, and its public left field agrees with the
		// stored value just as top does through its getter.
		assertEquals(4, ((Insets.Int) insets).left);

		// Colours given in 0-255 are scaled to 0-1.
		RGBAColor color = properties.getChildDictionary("ui.Button", true).getChildDictionary("states.disabled", true).getColor("fontColor");
		// A stored red of 150 comes out as 150/255, about 0.588, so the test compares with a small
		// tolerance.
		assertEquals(150 / 255f, color.getRed(), 1e-6);
		assertEquals(1f, color.getAlpha(), 1e-6);

		// Absent keys give the defaults.
		Point fallback = new Point.Int(3, 4);
		// The default object itself comes back, not an equal copy, so assertSame holds.
		assertSame(fallback, title.getPoint("missing", fallback));
		// getRect builds its default from x, y, width, height in that order, so the width is the
		// third number, 7.
		assertEquals(7, title.getRect("missing", 1, 2, 7, 8).getWidth());
		// The fourth number given to getInsets is the one read back as the bottom inset.
		assertEquals(4, title.getInsets("missing", 1, 2, 3, 4).getBottom());
		// The first of the two numbers is the width.
		assertEquals(9, title.getSize("missing", 9, 10).getWidth());
		assertSame(RGBAColor.getWhiteColor(), title.getColor("missing", RGBAColor.getWhiteColor()));
	}

	@Test
	public void imagesAndColorsFromDictionaries() {
		// A name with no extension and not in the layout is looked up as it is.
		assertEquals(256, ImageManager.getImage("menuheader_black").getWidth());
		assertNull(ImageManager.getImage("no_such_image"));

		// A rect with neither image nor size takes the default image and that image's size.
		LayoutDictionary dictionary = new LayoutDictionary();
		LayoutDictionary rect = new LayoutDictionary();
		rect.put("x", 2);
		rect.put("y", 3);
		dictionary.put("background", rect);
		// The rect holds only x and y, so the image name falls back to the default and the size is
		// taken from that image, 256 by 32.
		ImageRect background = dictionary.getImageRect("background", "menuheader_black.png");
		assertEquals("menuheader_black.png", background.imageName);
		assertEquals(256, background.rect.getWidth());
		assertEquals(32, background.rect.getHeight());

		// An HSV colour with an alpha of 0.5; only the alpha is checked, and it comes out as the
		// 0.5 it was given.
		LayoutDictionary hsv = new LayoutDictionary();
		hsv.put("h", 0);
		hsv.put("s", 1);
		hsv.put("v", 1);
		hsv.put("a", 0.5);
		dictionary.put("color", hsv);
		assertEquals(0.5f, dictionary.getColor("color").getAlpha(), 1e-6);
	}
}
