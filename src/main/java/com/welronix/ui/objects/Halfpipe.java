/*
 * Builds an open vertical arc of a cylinder with radius 0.5 and height 1, centred on the origin,
 * as one triangle strip, and draws it with optional texture and lighting normals. The constructor
 * walks segments + 1 angles from 0 up to maxDegrees, and addPoint writes a top and a bottom vertex
 * for each. The arrays are then copied into direct native-order buffers and dropped, so doRender
 * only hands those buffers to the fixed-function pointers.
 */
package com.welronix.ui.objects;

import com.welronix.ui.Object3D;
import com.welronix.ui.OpenGLState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Halfpipe extends Object3D {

	/**
	 * Next free vertex slot for addPoint; it advances by one per call and ends at VERTEX_COUNT.
	 */
	private int vertexIndex;

	private final int VERTEX_COUNT;

	private float vertices[], normals[], textureCoords[];

	private int patternReps;
	private float maxPercent;

	private final FloatBuffer VERTEX_BUFFER;
	private final FloatBuffer NORMAL_BUFFER;
	private final FloatBuffer TEXTURE_BUFFER;

	public Halfpipe(int segments, float maxDegrees, int patternReps) {
		// Two vertices per angle over segments + 1 angles; for segments = 4 that is 10 vertices.
		VERTEX_COUNT = (segments * 2) + 2;
		vertices = new float[VERTEX_COUNT * 3];
		normals = new float[VERTEX_COUNT * 3];
		textureCoords = new float[VERTEX_COUNT * 2];

		this.patternReps = patternReps;
		this.maxPercent = maxDegrees / 360.0f;

		for (int i = 0; i < segments + 1; i++) {
			// Example: segments = 4 and maxDegrees = 180 give maxPercent = 0.5; at i = 2, percent
			// = 0.25 and rotation = π/2, so the pair sits at (0, ±0.5, 0.5).
			float percent = (maxPercent * i) / segments;
			double rotation = 2 * percent * Math.PI;
			float cos = (float) Math.cos(rotation);
			float sin = (float) Math.sin(rotation);
			// Putting the top vertex before the bottom one in every pair keeps the strip
			// alternating between the two edges.
			addPoint(1, percent, cos, sin);
			addPoint(0, percent, cos, sin);
		}
		ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
		vertexByteBuffer.order(ByteOrder.nativeOrder());
		VERTEX_BUFFER = vertexByteBuffer.asFloatBuffer();
		VERTEX_BUFFER.put(vertices);
		VERTEX_BUFFER.rewind();
		ByteBuffer normalByteBuffer = ByteBuffer.allocateDirect(normals.length * 4);
		normalByteBuffer.order(ByteOrder.nativeOrder());
		NORMAL_BUFFER = normalByteBuffer.asFloatBuffer();
		NORMAL_BUFFER.put(normals);
		NORMAL_BUFFER.rewind();

		ByteBuffer textureByteBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4);
		textureByteBuffer.order(ByteOrder.nativeOrder());
		TEXTURE_BUFFER = textureByteBuffer.asFloatBuffer();
		TEXTURE_BUFFER.put(textureCoords);
		TEXTURE_BUFFER.rewind();

		textureCoords = null;
		normals = null;
		vertices = null;
	}

	private void addPoint(float top, float percent, float cos, float sin) {
		vertices[vertexIndex * 3] = cos * 0.5f;
		vertices[(vertexIndex * 3) + 1] = top - 0.5f;
		vertices[(vertexIndex * 3) + 2] = sin * 0.5f;

		// Normals point toward the axis, opposite the vertex direction, so lighting falls on the
		// inner face.
		normals[vertexIndex * 3] = -cos;
		normals[(vertexIndex * 3) + 1] = 0;
		normals[(vertexIndex * 3) + 2] = -sin;

		// u runs from 0 to 1 across the arc whatever maxDegrees is; v is patternReps on the top
		// edge and 0 on the bottom, so the texture repeats patternReps times vertically.
		textureCoords[vertexIndex * 2] = percent / maxPercent;
		textureCoords[(vertexIndex * 2) + 1] = patternReps * top;

		vertexIndex++;
	}

	/**
	 * The texture coordinate array is expected to be enabled on entry, and it is re-enabled after
	 * an untextured draw. With lighting on, the normal array is enabled for the draw only. When
	 * lastUID equals uid no pointers are set; only the draw runs.
	 */
	protected void doRender(GL10 gl) {
		if (lastUID == uid) {
			if (texture == null) {
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			if (OpenGLState.LightingChanger.enabled) {
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			}
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
			if (texture == null) {
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			if (OpenGLState.LightingChanger.enabled) {
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			}
		} else {
			if (texture != null) {
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TEXTURE_BUFFER);
			} else {
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			if (OpenGLState.LightingChanger.enabled) {
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
				gl.glNormalPointer(GL10.GL_FLOAT, 0, NORMAL_BUFFER);
			}
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, VERTEX_BUFFER);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
			if (texture == null) {
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			if (OpenGLState.LightingChanger.enabled) {
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			}
		}
	}
}
