/*
 * Draws a flat quad in the XY plane, centred on the origin, as a four-vertex triangle strip, with
 * width and height baked into its vertex and texture coordinate buffers at construction. doRender
 * sets the pointers only when uid differs from lastUID, and otherwise just redraws with those
 * already set.
 */
package com.welronix.ui.objects;

import com.welronix.ui.Object3D;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Rectangle extends Object3D {

	private static final int VERTEX_COUNT = 4;

	private static final float UNIT_VERTICES[] = { -0.5f, -0.5f, 0, 0.5f, -0.5f, 0, -0.5f, 0.5f, 0, 0.5f, 0.5f, 0 };
	/**
	 * The flipped arrays list the corners in mirrored order but pair each corner with the same
	 * texture coordinate as the plain arrays, so the image is unchanged and only the strip's
	 * winding is reversed.
	 */
	private static final float UNIT_VERTICES_FLIPPED[] = { 0.5f, -0.5f, 0, -0.5f, -0.5f, 0, 0.5f, 0.5f, 0, -0.5f, 0.5f, 0 };

	private static final float UNIT_TEXTURE_COORDINATES[] = { 0, 0, 1, 0, 0, 1, 1, 1 };
	private static final float UNIT_TEXTURE_COORDINATES_FLIPPED[] = { 1, 0, 0, 0, 1, 1, 0, 1 };

	private final FloatBuffer VERTEX_BUFFER;
	private final FloatBuffer TEXTURE_BUFFER;

	public Rectangle(float width, float height) {
		this(width, height, false);
	}

	public Rectangle(float width, float height, boolean textureUsesScreenCoordinates) {
		float vertices[] = new float[UNIT_VERTICES.length];
		float texCoords[] = new float[UNIT_TEXTURE_COORDINATES.length];

		if (textureUsesScreenCoordinates) {
			System.arraycopy(UNIT_VERTICES_FLIPPED, 0, vertices, 0, UNIT_VERTICES_FLIPPED.length);
			System.arraycopy(UNIT_TEXTURE_COORDINATES_FLIPPED, 0, texCoords, 0, UNIT_TEXTURE_COORDINATES_FLIPPED.length);
		} else {
			System.arraycopy(UNIT_VERTICES, 0, vertices, 0, UNIT_VERTICES.length);
			System.arraycopy(UNIT_TEXTURE_COORDINATES, 0, texCoords, 0, UNIT_TEXTURE_COORDINATES.length);
		}

		for (int i = 0; i < VERTEX_COUNT; i++) {
			vertices[i * 3] *= width;
			vertices[i * 3 + 1] *= height;
			// Texture coordinates are scaled like the vertices, so the texture repeats once per
			// unit: width 2 and height 1 give x from -1 to 1 and u from 0 to 2.
			texCoords[i * 2] *= width;
			texCoords[i * 2 + 1] *= height;
		}

		// 48 bytes hold 4 vertices × 3 floats × 4 bytes; the 32 below hold 4 × 2 floats × 4 bytes.
		ByteBuffer vByteBuffer = ByteBuffer.allocateDirect(48);
		vByteBuffer.order(ByteOrder.nativeOrder());
		VERTEX_BUFFER = vByteBuffer.asFloatBuffer();
		VERTEX_BUFFER.put(vertices);
		VERTEX_BUFFER.rewind();

		vByteBuffer = ByteBuffer.allocateDirect(32);
		vByteBuffer.order(ByteOrder.nativeOrder());
		TEXTURE_BUFFER = vByteBuffer.asFloatBuffer();
		TEXTURE_BUFFER.put(texCoords);
		TEXTURE_BUFFER.rewind();
	}

	protected void doRender(GL10 gl) {
		if (uid == lastUID) {
			// The texture coordinate array is expected to be enabled on entry; an untextured draw
			// turns it off only for its own draw.
			if (texture == null) {
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
			if (texture == null) {
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
		} else {
			if (texture != null) {
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TEXTURE_BUFFER);
			} else {
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, VERTEX_BUFFER);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
			if (texture == null) {
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
		}
	}

}
