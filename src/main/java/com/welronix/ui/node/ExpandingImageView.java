package com.welronix.ui.node;

import com.welronix.ui.Texture2D;
import com.welronix.ui.View;
import com.welronix.util.ImageRect;
import com.welronix.util.Insets;
import com.welronix.util.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A rect of an image stretched to the view's size, except for its edges: the static edge insets
 * give the bands along each side (in pixels of the image) that keep their size, so corners stay
 * sharp while the middle stretches. Without insets the whole rect stretches. If the view is
 * smaller than two opposite bands, those bands shrink alike.
 */
public class ExpandingImageView extends View {

	/**
	 * What the view shows and the triangles computed for it. getState hands this out, so that
	 * an owner can switch between several looks without computing them again; a state handed out
	 * is copied before it is changed.
	 */
	private static class State implements Cloneable {
		String imageName;
		Rect.Int rect;
		Insets.Int insets;
		/** the triangles below are for this look at this size */
		boolean valid;
		float width;
		float height;
		/** two triangles for each of up to nine patches, x and y per corner */
		float[] vertices = new float[9 * 6 * 2];
		float[] textureCoordinates = new float[9 * 6 * 2];
		int vertexCount;

		State copy() {
			try {
				State s = (State) clone();
				s.vertices = vertices.clone();
				s.textureCoordinates = textureCoordinates.clone();
				return s;
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private State state = new State();
	private boolean stateHandedOut;
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureCoordinateBuffer;

	public ExpandingImageView() {
		super((Rect) null);
		setInteractionEnabled(false);
	}

	private State writableState() {
		if (stateHandedOut) {
			state = state.copy();
			stateHandedOut = false;
		}
		return state;
	}

	/**
	 * Shows a rect of an image; the values are copied. The size stays as it is.
	 */
	public void setImageRect(ImageRect image) {
		if (image == null) {
			if (state.rect != null) {
				State s = writableState();
				s.imageName = null;
				s.rect = null;
				s.valid = false;
			}
			texture = null;
			return;
		}
		if (image.imageName != null && !image.imageName.equals(state.imageName)) {
			State s = writableState();
			s.imageName = image.imageName;
			s.valid = false;
			texture = Texture2D.createTextureFromFile(image.imageName);
		}
		Rect r = image.rect;
		Rect.Int old = state.rect;
		if (old == null || old.x != r.getX() || old.y != r.getY() || old.w != r.getWidth() || old.h != r.getHeight()) {
			State s = writableState();
			s.rect = new Rect.Int(r);
			s.valid = false;
		}
	}

	/**
	 * The bands along the edges that keep their size; null to stretch everything.
	 */
	public void setStaticEdgeInsets(Insets insets) {
		Insets.Int i = Insets.toInt(insets);
		Insets.Int old = state.insets;
		if (i == null ? old != null : old == null || old.left != i.left || old.right != i.right
				|| old.top != i.top || old.bottom != i.bottom) {
			State s = writableState();
			s.insets = i == null ? null : new Insets.Int(i.left, i.right, i.top, i.bottom);
			s.valid = false;
		}
	}

	/**
	 * The current look, to hand back to restoreFromState later.
	 */
	public Object getState() {
		updateGeometry();
		stateHandedOut = true;
		return state;
	}

	/**
	 * Shows a look saved by getState again. The size is the view's own, as before.
	 */
	public void restoreFromState(Object saved) {
		state = (State) saved;
		stateHandedOut = true;
		texture = state.imageName != null ? Texture2D.createTextureFromFile(state.imageName) : null;
	}

	private void updateGeometry() {
		if (!state.valid || state.width != getWidth() || state.height != getHeight()) {
			computeGeometry(writableState());
		}
	}

	/**
	 * Cuts the rect into up to three columns and three rows and places them.
	 */
	private void computeGeometry(State s) {
		s.valid = true;
		s.width = getWidth();
		s.height = getHeight();
		s.vertexCount = 0;
		if (s.rect == null || texture == null) {
			return;
		}
		Insets.Int in = s.insets != null ? s.insets : new Insets.Int();
		float[] xs = split(s.width, s.rect.x, s.rect.w, in.left, in.right, texture.getWidth());
		float[] ys = split(s.height, s.rect.y, s.rect.h, in.top, in.bottom, texture.getHeight());
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				addPatch(s, xs[column], xs[column + 1], ys[row], ys[row + 1], xs[column + 4], xs[column + 5],
						ys[row + 4], ys[row + 5]);
			}
		}
	}

	/**
	 * Edges of the three bands along one axis: four positions in the view, then four texture
	 * coordinates.
	 */
	private static float[] split(float size, int start, int length, int before, int after, int imageSize) {
		float scale = 1;
		if (before + after > size && before + after > 0) {
			scale = size / (before + after);
		}
		return new float[] { 0, before * scale, size - after * scale, size,
				(float) start / imageSize, (float) (start + before) / imageSize,
				(float) (start + length - after) / imageSize, (float) (start + length) / imageSize };
	}

	private static void addPatch(State s, float x0, float x1, float y0, float y1, float s0, float s1, float t0,
			float t1) {
		if (x1 <= x0 || y1 <= y0) {
			return;
		}
		float[] v = { x0, y0, x0, y1, x1, y0, x1, y0, x0, y1, x1, y1 };
		float[] t = { s0, t0, s0, t1, s1, t0, s1, t0, s0, t1, s1, t1 };
		System.arraycopy(v, 0, s.vertices, s.vertexCount * 2, v.length);
		System.arraycopy(t, 0, s.textureCoordinates, s.vertexCount * 2, t.length);
		s.vertexCount += 6;
	}

	@Override
	protected void doRender(GL10 gl) {
		if (texture == null) {
			return;
		}
		updateGeometry();
		if (state.vertexCount == 0) {
			return;
		}
		if (vertexBuffer == null) {
			vertexBuffer = newFloatBuffer(state.vertices.length);
			textureCoordinateBuffer = newFloatBuffer(state.textureCoordinates.length);
		}
		vertexBuffer.put(state.vertices, 0, state.vertexCount * 2).rewind();
		textureCoordinateBuffer.put(state.textureCoordinates, 0, state.vertexCount * 2).rewind();
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoordinateBuffer);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, state.vertexCount);
	}

	private static FloatBuffer newFloatBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
