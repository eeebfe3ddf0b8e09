/*
 * Renders 3D objects through a GL10 proxy that records, for each draw call, whether normals were
 * both enabled and pointed to and the product of texture-matrix scales, and that keeps every
 * matrix passed to glMultMatrixf. Each object is rendered twice in a row, so any state an object
 * leaves behind shows in the second draw. A Robolectric shadow of Resources serves a model file
 * built in the test when the raw resource looked up has id 0. The billboard test checks the axis
 * lengths and right angles of the recorded matrices.
 */
package com.welronix.ui.objects;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.util.TypedValue;

import com.welronix.system.HostActivity;
import com.welronix.ui.Director;
import com.welronix.ui.Object3D;
import com.welronix.ui.OpenGLState;
import com.welronix.ui.VertexBufferObject;
import com.welronix.ui.View3D;
import com.welronix.util.Size;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;

@RunWith(RobolectricTestRunner.class)
public class ObjectsRenderTest {
	/**
	 * Raw resources where a name that is not found (id 0) reads the bytes of file.
	 */
	@Implements(Resources.class)
	public static class FileResources extends ShadowResources {
		/**
		 * This field is static so the test can set it before the shadow instance exists; it holds
		 * whatever the last test stored.
		 */
		static byte[] file;
		@RealObject
		private Resources real;

		@Implementation
		protected InputStream openRawResource(int id) {
			return id == 0 ? new ByteArrayInputStream(file) : real.openRawResource(id, new TypedValue());
		}
	}

	/**
	 * The list is kept across calls, so two drawsOf calls in one test add to the same list.
	 */
	private final List<float[]> matrices = new ArrayList<float[]>();

	/**
	 * Renders the object twice in a row and gives, for each draw, whether normals are given and the
	 * scale of the texture matrix. The matrices multiplied in are kept in matrices.
	 */
	private List<String> drawsOf(Object3D object) {
		final List<String> draws = new ArrayList<String>();
		final boolean[] normals = new boolean[2];
		final int[] matrixMode = { GL10.GL_MODELVIEW };
		final float[] textureScale = { 1 };
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("glMultMatrixf")) {
						matrices.add(((float[]) args[0]).clone());
					} else if (name.equals("glMatrixMode")) {
						matrixMode[0] = (Integer) args[0];
					} else if (name.equals("glScalef") && matrixMode[0] == GL10.GL_TEXTURE) {
						// textureScale only multiplies and nothing resets it, so a second render
						// that scaled the texture matrix again would read 0.25 where the first
						// read 0.5.
						textureScale[0] *= (Float) args[0];
					} else if (name.endsWith("ClientState") && args[0].equals(GL10.GL_NORMAL_ARRAY)) {
						normals[0] = name.equals("glEnableClientState");
					} else if (name.equals("glNormalPointer")) {
						// normals[1] is never set back to false, so a pointer given once counts
						// for every later draw.
						normals[1] = true;
					} else if (name.startsWith("glDraw")) {
						draws.add("normals " + (normals[0] && normals[1]) + ", texture scale " + textureScale[0]);
					}
					return null;
				});
		VertexBufferObject.setGL(gl);
		object.render(gl);
		object.render(gl);
		return draws;
	}

	@Test
	public void aLitHalfpipeIsDrawnWithItsNormals() {
		// Lighting is switched on globally first; the halfpipe is expected to give normals on both
		// draws.
		OpenGLState.LightingChanger.enabled = true;
		assertEquals(Arrays.asList("normals true, texture scale 1.0", "normals true, texture scale 1.0"),
				drawsOf(new Halfpipe(8, 180, 10)));
	}

	@Test
	@Config(shadows = FileResources.class)
	public void aModelDrawnTwiceInARowKeepsItsTextureScaleAndNormals() {
		Robolectric.buildActivity(HostActivity.class).create();
		// a version 1 model of one triangle: positions, normals and texture coordinates
		ByteBuffer file = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
		file.put("CMdliP".getBytes()).putShort((short) 1).putShort((short) Model.VERTEX_TYPE_POSITION_NORMAL_TEXTURE);
		file.putFloat(1).putFloat(0.5f).putShort((short) 3).putInt(3);
		file.put(new byte[3 * 16]).put(new byte[] { 0, 1, 2 });
		// Trims the 100-byte buffer to what was written: 6 + 2 + 2 + 4 + 4 + 2 + 4 + 48 + 3 = 75
		// bytes.
		FileResources.file = Arrays.copyOf(file.array(), file.position());
		assertEquals(Arrays.asList("normals true, texture scale 0.5", "normals true, texture scale 0.5"),
				drawsOf(Model.getModelNamed("triangle")));
	}

	@Test
	public void aScaledBillboardKeepsItsAxesSquareAndScaled() {
		if (Director.screenSize == null) {
			Director.screenSize = new Size.Int(480, 320);
		}
		View3D view = new View3D();
		view.setCameraLocation(3, 4, 4);
		Billboard upright = new Billboard(1, 1, false);
		upright.scale(2, 1, 1);
		view.addChild(upright);
		Billboard tilted = new Billboard(1, 1, true);
		tilted.scaleBy(2);
		view.addChild(tilted);
		drawsOf(upright);
		drawsOf(tilted);
		float[][] expected = { { 2, 1, 1 }, { 2, 2, 1 } };
		for (int i = 0; i < 2; i++) {
			// The index i * 2 assumes one glMultMatrixf per render, which makes entries 0 and 2
			// the first render of each billboard.
			float[] t = matrices.get(i * 2);
			for (int column = 0; column < 3; column++) {
				assertEquals(expected[i][column], Math.sqrt(dot(t, column, column)), 1e-5);
				assertEquals(0, dot(t, column, (column + 1) % 3), 1e-5);
			}
		}
	}

	/** The dot product of the first three rows of two columns of a GL matrix. */
	private static float dot(float[] t, int a, int b) {
		return t[a * 4] * t[b * 4] + t[a * 4 + 1] * t[b * 4 + 1] + t[a * 4 + 2] * t[b * 4 + 2];
	}
}
