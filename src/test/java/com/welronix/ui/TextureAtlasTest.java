/*
 * Checks that a texture atlas parsed from a raw resource stream that hands out only a few bytes
 * per read gives the same sprite region as one read normally. ShortReadingResources shadows
 * Resources so that openRawResource wraps the stream while shortReads is set. The test loads the
 * atlas once normally and once with the flag on, then compares the regions.
 */
package com.welronix.ui;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.util.TypedValue;

import com.welronix.system.HostActivity;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextureAtlasTest.ShortReadingResources.class)
public class TextureAtlasTest {
	/**
	 * Raw resources whose streams, while shortReads is set, hand out at most 3 bytes a read.
	 */
	@Implements(Resources.class)
	public static class ShortReadingResources extends ShadowResources {
		/**
		 * Static, so the test can switch it while Robolectric makes the shadow instances; the test
		 * clears it in a finally so later loads read normally.
		 */
		static boolean shortReads;
		@RealObject
		private Resources real;

		@Implementation
		protected InputStream openRawResource(int id) {
			InputStream in = real.openRawResource(id, new TypedValue());
			if (!shortReads) {
				return in;
			}
			return new FilterInputStream(in) {
				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					// A request for, say, 100 bytes returns at most 3, so the atlas loader must
					// keep reading until it has all it needs.
					return super.read(b, off, Math.min(len, 3));
				}
			};
		}
	}

	@Test
	public void readsTheSameRegionsFromAStreamGivingFewerBytesThanAsked() {
		HostActivity.startOnce();
		TextureAtlas.SubtextureInfo whole = new TextureAtlas("scorecard.atlas").getInfoForSprite("frame10.png");
		ShortReadingResources.shortReads = true;
		TextureAtlas atlas;
		try {
			atlas = new TextureAtlas("scorecard.atlas");
		} finally {
			ShortReadingResources.shortReads = false;
		}
		TextureAtlas.SubtextureInfo info = atlas.getInfoForSprite("frame10.png");
		assertEquals(whole.x, info.x);
		assertEquals(whole.y, info.y);
		assertEquals(whole.width, info.width);
		assertEquals(whole.height, info.height);
	}
}
