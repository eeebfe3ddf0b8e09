package com.welronix.ui;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Vertex or index data for drawing. With VBOs enabled the data is uploaded into a GL buffer
 * object on the render thread before the next frame (it may be created on any thread); without,
 * the same calls draw from the data in memory. The data is kept, so that it can be uploaded again
 * after the context was lost.
 */
public class VertexBufferObject {

	/**
	 * The data of a buffer and its GL usage (GL_STATIC_DRAW ...), stored in native byte order.
	 */
	public static class BufferDataProvider {
		final ByteBuffer data;
		final int usage;

		/**
		 * @param data
		 *            bytes already in the order GL reads them
		 */
		public BufferDataProvider(byte[] data, int usage) {
			this.data = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
			this.data.put(data).position(0);
			this.usage = usage;
		}

		public BufferDataProvider(float[] data, int usage) {
			this.data = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder());
			this.data.asFloatBuffer().put(data);
			this.usage = usage;
		}

		public BufferDataProvider(short[] data, int usage) {
			this.data = ByteBuffer.allocateDirect(data.length * 2).order(ByteOrder.nativeOrder());
			this.data.asShortBuffer().put(data);
			this.usage = usage;
		}

		/**
		 * The data from a byte offset on, for drawing from memory.
		 */
		ByteBuffer at(int offset) {
			ByteBuffer b = data.duplicate().order(ByteOrder.nativeOrder());
			b.position(offset);
			return b;
		}
	}

	/**
	 * Remembers the GL name of a buffer object, so that it can be deleted once the object is gone.
	 */
	private static class NameReference extends WeakReference<VertexBufferObject> {
		int name;

		NameReference(VertexBufferObject vbo) {
			super(vbo, collected);
		}
	}

	private static GL10 gl;
	private static GL11 gl11;
	private static boolean vboEnabled = true;
	private static final ReferenceQueue<VertexBufferObject> collected = new ReferenceQueue<VertexBufferObject>();
	private static final Vector<NameReference> all = new Vector<NameReference>();
	private static final Vector<VertexBufferObject> pending = new Vector<VertexBufferObject>();

	private final BufferDataProvider data;
	private final int target;
	private final String debugName;
	private final NameReference reference;

	private VertexBufferObject(BufferDataProvider data, int target, String debugName) {
		this.data = data;
		this.target = target;
		this.debugName = debugName;
		this.reference = new NameReference(this);
	}

	/**
	 * @param target
	 *            GL_ARRAY_BUFFER or GL_ELEMENT_ARRAY_BUFFER
	 * @param debugName
	 *            named in messages about this buffer
	 */
	public static VertexBufferObject createBuffer(BufferDataProvider data, int target, String debugName) {
		VertexBufferObject vbo = new VertexBufferObject(data, target, debugName);
		synchronized (VertexBufferObject.class) {
			all.addElement(vbo.reference);
			pending.addElement(vbo);
		}
		return vbo;
	}

	/**
	 * Called on the render thread when the GL (and so the context) changes.
	 */
	public static synchronized void setGL(GL10 newGL) {
		gl = newGL;
		gl11 = newGL instanceof GL11 ? (GL11) newGL : null;
	}

	/**
	 * False draws from memory; GL buffer objects need OpenGL ES 1.1.
	 */
	public static void setVBOEnabled(boolean enabled) {
		vboEnabled = enabled;
	}

	private static boolean useVBOs() {
		return vboEnabled && gl11 != null;
	}

	/**
	 * Called on the render thread before each frame: uploads the new buffers and deletes the ones
	 * whose objects are gone.
	 */
	public static synchronized void realizeDeferredLoadVBOs() {
		NameReference gone;
		while ((gone = (NameReference) collected.poll()) != null) {
			all.removeElement(gone);
			if (gone.name != 0 && gl11 != null) {
				gl11.glDeleteBuffers(1, new int[] { gone.name }, 0);
			}
		}
		if (useVBOs()) {
			for (int i = 0; i < pending.size(); i++) {
				pending.elementAt(i).upload();
			}
		}
		pending.removeAllElements();
	}

	/**
	 * Called on the render thread when the context was lost: every buffer is uploaded again.
	 */
	public static synchronized void contextLost() {
		pending.removeAllElements();
		for (int i = 0; i < all.size(); i++) {
			NameReference reference = all.elementAt(i);
			VertexBufferObject vbo = reference.get();
			reference.name = 0;
			if (vbo != null) {
				pending.addElement(vbo);
			}
		}
	}

	private void upload() {
		int[] names = new int[1];
		if (reference.name == 0) {
			gl11.glGenBuffers(1, names, 0);
			reference.name = names[0];
			if (reference.name == 0) {
				System.err.println("No GL buffer for " + debugName);
				return;
			}
		}
		gl11.glBindBuffer(target, reference.name);
		gl11.glBufferData(target, data.data.capacity(), data.data, data.usage);
		gl11.glBindBuffer(target, 0);
	}

	private int getName() {
		if (reference.name == 0) {
			synchronized (VertexBufferObject.class) {
				pending.removeElement(this);
				upload();
			}
		}
		return reference.name;
	}

	public void bind() {
		if (useVBOs()) {
			gl11.glBindBuffer(target, getName());
		}
	}

	public void unbind() {
		if (useVBOs()) {
			gl11.glBindBuffer(target, 0);
		}
	}

	/**
	 * Points the vertex array at this buffer, offset bytes in; bind() first.
	 */
	public void glVertexPointer(int size, int type, int stride, int offset) {
		if (useVBOs()) {
			gl11.glVertexPointer(size, type, stride, offset);
		} else {
			gl.glVertexPointer(size, type, stride, data.at(offset));
		}
	}

	public void glNormalPointer(int type, int stride, int offset) {
		if (useVBOs()) {
			gl11.glNormalPointer(type, stride, offset);
		} else {
			gl.glNormalPointer(type, stride, data.at(offset));
		}
	}

	public void glTexCoordPointer(int size, int type, int stride, int offset) {
		if (useVBOs()) {
			gl11.glTexCoordPointer(size, type, stride, offset);
		} else {
			gl.glTexCoordPointer(size, type, stride, data.at(offset));
		}
	}

	/**
	 * Draws with this buffer's indices, offset bytes in. It binds itself as the element array.
	 */
	public void glDrawElements(int mode, int count, int type, int offset) {
		if (useVBOs()) {
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, getName());
			gl11.glDrawElements(mode, count, type, offset);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		} else {
			gl.glDrawElements(mode, count, type, data.at(offset));
		}
	}
}
