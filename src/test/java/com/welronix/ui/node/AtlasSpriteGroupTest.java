/*
 * Fills an AtlasSpriteGroup that has no atlas with 1-by-1 sprites that differ only in x, renders
 * it through a GL10 proxy, and reads back which sprites were drawn and in what order. Between
 * renders the tests remove, reorder and add sprites, then compare the x values drawn with the
 * sprites left.
 */
package com.welronix.ui.node;

import static org.junit.Assert.assertEquals;

import com.welronix.ui.Director;
import com.welronix.ui.TextureAtlas;
import com.welronix.util.Size;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtlasSpriteGroupTest {
	private AtlasSpriteGroup group;

	@Before
	public void setUp() {
		// screenSize is static, so it is set only when no earlier test has set it.
		if (Director.screenSize == null) {
			Director.screenSize = new Size.Int(480, 320);
		}
		group = new AtlasSpriteGroup((TextureAtlas) null);
	}

	private AtlasSprite add(float x) {
		AtlasSprite sprite = new AtlasSprite();
		group.addChild(sprite);
		sprite.setRect(x, 0, 1, 1);
		return sprite;
	}

	/** Renders the group and gives the x of each quad drawn, in drawing order. */
	private List<Float> drawn() {
		// The slots hold the last vertex buffer, index count and index buffer passed; a later call
		// overwrites an earlier one.
		final Object[] last = new Object[3];
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glVertexPointer")) {
						last[0] = args[3];
					} else if (method.getName().equals("glDrawElements")) {
						last[1] = args[1];
						last[2] = args[3];
					}
					return null;
				});
		group.doRender(gl);
		FloatBuffer vertices = (FloatBuffer) last[0];
		ShortBuffer indices = (ShortBuffer) last[2];
		List<Float> xs = new ArrayList<Float>();
		for (int i = 0; i < (Integer) last[1]; i += 6) {
			// Six indices make one quad; the first vertex's x sits at twice its index, taking
			// positions as x, y pairs. Sprites 1 and 3 give 12 indices and two entries.
			xs.add(vertices.get(indices.get(i) * 2));
		}
		return xs;
	}

	@Test
	public void aRemovedSpriteLeavesTheOthersDrawnOnceEach() {
		add(1);
		AtlasSprite second = add(2);
		add(3);
		// Renders once so that the removal acts on buffers already filled.
		drawn();
		group.removeChild(second);
		assertEquals(Arrays.asList(1f, 3f), drawn());
	}

	@Test
	public void aRemovalBeforeAReorderOrNewBuffersRedrawsEverySprite() {
		AtlasSprite first = add(1);
		add(2);
		AtlasSprite third = add(3);
		drawn();
		group.removeChild(third);
		group.bringChildToFront(first);
		assertEquals(Arrays.asList(2f, 1f), drawn());

		// more sprites than the buffers hold: they are made anew and filled from the start
		group.removeChild(first);
		for (int x = 4; x <= 6; x++) {
			add(x);
		}
		assertEquals(Arrays.asList(2f, 4f, 5f, 6f), drawn());
	}

	@Test
	public void aSpriteAddedAfterARemovalIsDrawn() {
		for (int x = 1; x <= 4; x++) {
			add(x);
		}
		drawn();
		group.removeAllChildren();
		AtlasSprite first = add(5);
		add(6);
		assertEquals(Arrays.asList(5f, 6f), drawn());
		group.removeChild(first);
		assertEquals(Arrays.asList(6f), drawn());
		add(7);
		assertEquals(Arrays.asList(6f, 7f), drawn());
	}
}
