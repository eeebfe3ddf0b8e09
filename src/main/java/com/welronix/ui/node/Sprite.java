package com.welronix.ui.node;

import com.welronix.ui.Texture2D;
import com.welronix.ui.View;
import com.welronix.util.ImageRect;
import com.welronix.util.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A view showing an image: the whole of its texture, or a rect of it in pixels, stretched over the
 * view's bounds. It takes no touches unless interaction is enabled.
 */
public class Sprite extends View {
	/** the part of the image shown, null for all of it */
	private Rect.Int imageRect;
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureCoordinateBuffer;

	public Sprite() {
		super((Rect) null);
		setInteractionEnabled(false);
	}

	/**
	 * A sprite the size of the texture.
	 */
	public Sprite(Texture2D texture) {
		this();
		setImage(texture);
	}

	/**
	 * A sprite the size of the named image.
	 */
	public Sprite(String imageName) {
		this();
		setImageName(imageName);
		sizeToFit();
	}

	/**
	 * Shows the whole texture and takes its size.
	 */
	public void setImage(Texture2D image) {
		texture = image;
		imageRect = null;
		sizeToFit();
	}

	/**
	 * Shows the whole of the named image; the size stays as it is.
	 */
	public void setImageName(String imageName) {
		texture = Texture2D.createTextureFromFile(imageName);
		imageRect = null;
	}

	/**
	 * Shows a rect of an image and takes the rect's size. The values are copied. A null image
	 * rect shows nothing; one without an image name keeps the current image.
	 */
	public void setImageRect(ImageRect image) {
		if (image == null) {
			texture = null;
			imageRect = null;
			setSize(0, 0);
			return;
		}
		if (image.imageName != null) {
			texture = Texture2D.createTextureFromFile(image.imageName);
		}
		setImageRect(image.rect);
	}

	/**
	 * Shows a rect, in pixels, of the current image and takes its size. The values are copied.
	 */
	public void setImageRect(Rect rect) {
		imageRect = new Rect.Int(rect);
		sizeToFit();
	}

	/**
	 * Takes the size of the rect shown, or of the whole image.
	 */
	@Override
	public void sizeToFit() {
		if (imageRect != null) {
			setSize(imageRect.w, imageRect.h);
		} else if (texture != null) {
			setSize(texture.getWidth(), texture.getHeight());
		} else {
			setSize(0, 0);
		}
	}

	@Override
	protected void doRender(GL10 gl) {
		if (imageRect == null || texture == null) {
			super.doRender(gl);
			return;
		}
		if (vertexBuffer == null) {
			vertexBuffer = newFloatBuffer(8);
			textureCoordinateBuffer = newFloatBuffer(8);
		}
		float w = getWidth();
		float h = getHeight();
		vertexBuffer.put(new float[] { 0, 0, 0, h, w, 0, w, h }).rewind();
		// in units of the image; t = 0 is its top row
		float s0 = (float) imageRect.x / texture.getWidth();
		float s1 = (float) (imageRect.x + imageRect.w) / texture.getWidth();
		float t0 = (float) imageRect.y / texture.getHeight();
		float t1 = (float) (imageRect.y + imageRect.h) / texture.getHeight();
		textureCoordinateBuffer.put(new float[] { s0, t0, s0, t1, s1, t0, s1, t1 }).rewind();
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoordinateBuffer);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	private static FloatBuffer newFloatBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
