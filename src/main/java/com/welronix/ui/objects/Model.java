/*
 * Loads a mesh from an Android raw resource in a binary format with a six-byte signature, version,
 * vertex format, scale factors and counts, then uploads the vertex and index bytes into
 * VertexBufferObjects. getModelNamed maps the requested name through an optional dictionary and
 * caches one loaded Model per file; later requests get copies that share its buffers but have
 * their own transform. Positions and texture coordinates stay short integers, so scaleFactor sits
 * on the transform diagonal and textureScaleFactor is applied to the texture matrix in doRender. A
 * static switch can convert positions to floats and normals to bytes at load time.
 */
package com.welronix.ui.objects;

import android.content.res.Resources;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Object3D;
import com.welronix.ui.VertexBufferObject;
import com.welronix.util.LittleEndianDataInputStream;
import com.welronix.util.WeakHashtable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Model extends Object3D {
	/**
	 * Bit flags combined with | to describe which attributes each vertex holds; only the two
	 * combinations that include texture are loaded and drawn.
	 */
	public static final int VERTEX_TYPE_POSITION = 1;
	public static final int VERTEX_TYPE_NORMAL = 2;
	public static final int VERTEX_TYPE_POSITION_NORMAL = VERTEX_TYPE_POSITION | VERTEX_TYPE_NORMAL;
	public static final int VERTEX_TYPE_TEXTURE = 4;
	public static final int VERTEX_TYPE_POSITION_TEXTURE = VERTEX_TYPE_POSITION | VERTEX_TYPE_TEXTURE;
	public static final int VERTEX_TYPE_POSITION_NORMAL_TEXTURE = VERTEX_TYPE_POSITION | VERTEX_TYPE_NORMAL
			| VERTEX_TYPE_TEXTURE;

	/**
	 * Read both when a model loads and each time one renders; flipping it after models are loaded
	 * makes the render strides disagree with the stored 16- or 20-byte layout.
	 */
	public static boolean USE_FLOAT_VERTICES_AND_BYTE_NORMALS = false;

	/**
	 * Maps requested model names to file names; it may be null, in which case names are used as
	 * given.
	 */
	private static LayoutDictionary nameMap = Layout.getDefaultResources().getChildDictionary("models.filemap", false);

	/**
	 * Holds the first Model loaded for each mapped name; getModelNamed copies later requests from
	 * it.
	 */
	private static WeakHashtable<String, Model> cache = new WeakHashtable<String, Model>();

	private static Class resourceLoader = Model.class;

	private static final boolean IS_LITTLE_ENDIAN;

	static {
		// bytes {0, 1} read as a native short give 1 only on big endian hardware
		ByteBuffer test = ByteBuffer.allocateDirect(2);
		test.order(ByteOrder.nativeOrder());
		test.put((byte) 0);
		test.put((byte) 1);
		test.rewind();
		ShortBuffer test2 = test.asShortBuffer();
		IS_LITTLE_ENDIAN = test2.get() != 1;
	}

	private int type;
	private VertexBufferObject vertexBuffer;
	private VertexBufferObject indexBuffer;
	private int indexCount;
	/**
	 * Multiplier for the short vertex positions, placed on the transform diagonal; it becomes 1
	 * when positions are pre-converted to floats.
	 */
	private float scaleFactor;
	/**
	 * Factor for the short texture coordinates: 1/4096 for version 0 files, so a stored 2048 maps
	 * to 0.5.
	 */
	private float textureScaleFactor;
	/**
	 * GL_UNSIGNED_BYTE or GL_UNSIGNED_SHORT, matching how many bytes each stored index takes.
	 */
	private int indexType;
	private Model originalModel;
	private String name;

	/**
	 * Shares the buffers and scale values of modelToCopy without rereading the file, then resets
	 * this copy's transform to the scaleFactor diagonal.
	 */
	public Model(Model modelToCopy) {
		type = modelToCopy.type;
		vertexBuffer = modelToCopy.vertexBuffer;
		indexBuffer = modelToCopy.indexBuffer;
		indexCount = modelToCopy.indexCount;
		scaleFactor = modelToCopy.scaleFactor;
		textureScaleFactor = modelToCopy.textureScaleFactor;
		indexType = modelToCopy.indexType;

		originalModel = modelToCopy;
		name = modelToCopy.name;
		resetTransformations();
	}

	/**
	 * On a missing file, a bad signature, an unsupported version or format, or a short read, it
	 * prints a message and returns early, so the buffers not yet created stay unset.
	 */
	private Model(String name) {
		this.name = name;
		String fileName;
		// Drops the extension after the last dot: "ship.cmdl" becomes "ship", while a name whose
		// only dot comes first is kept whole.
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			fileName = name.substring(0, dot);
		} else {
			fileName = name;
		}
		ConcreteApplication app = ConcreteApplication.getConcreteApplication();
		Resources res = app.getApplicationContext().getResources();
		int id = res.getIdentifier(fileName, "raw", app.getPackage());
		InputStream is = res.openRawResource(id);
		if (is == null) {
			System.out.println("couldn't find file " + fileName);
			return;
		}

		LittleEndianDataInputStream in = new LittleEndianDataInputStream(is);
		try (is) {
			byte data[];
			if (in.readByte() == 'C' && in.readByte() == 'M' && in.readByte() == 'd' && in.readByte() == 'l'
					&& in.readByte() == 'i' && in.readByte() == 'P') {
				short version = in.readShort();
				if (version > 1) {
					System.out.println(fileName + ": Unsupported model version " + version);
					return;
				}
				type = in.readShort();
				scaleFactor = in.readFloat();
				if (version > 0) {
					textureScaleFactor = in.readFloat();
				} else {
					textureScaleFactor = 1.0f / 4096.0f;
				}
				final short vertexCount = in.readShort();
				indexCount = in.readInt();

				int expectedVertexBytes;
				// Position and texture are 3 + 2 shorts = 10 bytes per vertex; adding a normal
				// makes 3 + 3 + 2 shorts = 16 bytes.
				switch (type) {
				case VERTEX_TYPE_POSITION_TEXTURE:
					expectedVertexBytes = vertexCount * 10;
					break;
				case VERTEX_TYPE_POSITION_NORMAL_TEXTURE:
					expectedVertexBytes = vertexCount * 16;
					break;
				default:
					System.out.println(fileName + ": Unsupported vertex format: " + type);
					return;
				}
				// Up to 256 vertices need only indices 0 to 255, which fit in one byte; more
				// vertices use two-byte indices.
				indexType = vertexCount > 256 ? GL10.GL_UNSIGNED_SHORT : GL10.GL_UNSIGNED_BYTE;
				final int indexSize = vertexCount > 256 ? 2 : 1;
				int expectedIndexBytes = indexCount * indexSize;
				data = new byte[expectedVertexBytes];
				// This single read must fill the whole array, or loading stops.
				int bytesRead = in.read(data);
				if (bytesRead != expectedVertexBytes) {
					System.out.println(fileName + ": Unable to read all vertices");
					return;
				}
				if (USE_FLOAT_VERTICES_AND_BYTE_NORMALS && type == VERTEX_TYPE_POSITION_NORMAL_TEXTURE) {
					// 16-byte short vertices become 20-byte vertices: float position, byte normal, short texture
					byte tmpData[] = new byte[vertexCount * 20];
					if (!IS_LITTLE_ENDIAN) {
						throw new UnsupportedOperationException(
								"Big endian not supported on old devices that force me to rescale vertices since all the current known ones are little endian!");
					}
					// Source vertex: position shorts at bytes 0-5, normal shorts at 6-11, texture
					// shorts at 12-15. Destination: float position at 0-11, byte normal at 12-14,
					// byte 15 left zero, texture at 16-19.
					for (int i = 0; i < vertexCount; i++) {
						final int srcOffset = i * 16;
						final int dstOffset = i * 20;
						// The low byte is masked but the high byte keeps its sign, rebuilding a
						// signed little-endian short: bytes 0x00, 0xFF give -256, and with
						// scaleFactor 0.5 that is stored as -128.0f in four little-endian bytes.
						int x = (data[srcOffset] & 0xFF) | (data[srcOffset + 1] << 8);
						int xfloat = Float.floatToIntBits(x * scaleFactor);
						tmpData[dstOffset] = (byte) xfloat;
						tmpData[dstOffset + 1] = (byte) (xfloat >>> 8);
						tmpData[dstOffset + 2] = (byte) (xfloat >>> 16);
						tmpData[dstOffset + 3] = (byte) (xfloat >>> 24);
						int y = (data[srcOffset + 2] & 0xFF) | (data[srcOffset + 3] << 8);
						int yfloat = Float.floatToIntBits(y * scaleFactor);
						tmpData[dstOffset + 4] = (byte) yfloat;
						tmpData[dstOffset + 5] = (byte) (yfloat >>> 8);
						tmpData[dstOffset + 6] = (byte) (yfloat >>> 16);
						tmpData[dstOffset + 7] = (byte) (yfloat >>> 24);
						int z = (data[srcOffset + 4] & 0xFF) | (data[srcOffset + 5] << 8);
						int zfloat = Float.floatToIntBits(z * scaleFactor);
						tmpData[dstOffset + 8] = (byte) zfloat;
						tmpData[dstOffset + 9] = (byte) (zfloat >>> 8);
						tmpData[dstOffset + 10] = (byte) (zfloat >>> 16);
						tmpData[dstOffset + 11] = (byte) (zfloat >>> 24);
						// Normals keep only the high byte of each signed short
						tmpData[dstOffset + 12] = data[srcOffset + 1 + 6];
						tmpData[dstOffset + 13] = data[srcOffset + 3 + 6];
						tmpData[dstOffset + 14] = data[srcOffset + 5 + 6];
						tmpData[dstOffset + 16] = data[srcOffset + 6 + 6];
						tmpData[dstOffset + 17] = data[srcOffset + 7 + 6];
						tmpData[dstOffset + 18] = data[srcOffset + 8 + 6];
						tmpData[dstOffset + 19] = data[srcOffset + 9 + 6];
					}

					data = tmpData;
					// The positions now carry the scale themselves, so the transform diagonal must
					// not apply it again.
					scaleFactor = 1.0f;
				} else if (!IS_LITTLE_ENDIAN) {
					// The file format was basically just short arrays!
					for (int i = 0; i < expectedVertexBytes; i += 2) {
						byte temp = data[i];
						data[i] = data[i + 1];
						data[i + 1] = temp;
					}
				}

				vertexBuffer = VertexBufferObject.createBuffer(new VertexBufferObject.BufferDataProvider(data, GL11.GL_STATIC_DRAW), GL11.GL_ARRAY_BUFFER,
						"Model(" + this.name + "):v");

				data = new byte[expectedIndexBytes];
				bytesRead = in.read(data);
				if (bytesRead != expectedIndexBytes) {
					System.out.println(fileName + ": Unable to read all indices");
					return;
				}
				// One-byte indices have no byte order, so only two-byte indices are swapped.
				if (!IS_LITTLE_ENDIAN && indexSize == 2) {
					for (int i = 0; i < expectedIndexBytes; i += 2) {
						byte temp = data[i];
						data[i] = data[i + 1];
						data[i + 1] = temp;
					}
				}
				indexBuffer = VertexBufferObject.createBuffer(new VertexBufferObject.BufferDataProvider(data, GL11.GL_STATIC_DRAW), GL11.GL_ELEMENT_ARRAY_BUFFER,
						"Model(" + this.name + "):i");
				// Runs only after both buffers exist and scaleFactor is final, so the diagonal
				// uses the value of 1 set after a float conversion.
				resetTransformations();
			} else {
				System.out.println(fileName + " is not a model file.");
			}
		} catch (IOException e) {
			System.err.println("Error reading file: " + e);
		}
	}

	/**
	 * Synchronized on the class so two threads cannot both load and cache the same file. The first
	 * request returns the cached instance itself; each later request for the same mapped name gets
	 * a new copy that shares its buffers.
	 */
	public static Model getModelNamed(String name) {
		synchronized (Model.class) {
			String mappedName = null;
			if (nameMap != null) {
				mappedName = nameMap.getString(name);
			}
			if (mappedName == null) {
				mappedName = name;
			}
			Model model = cache.get(mappedName);
			if (model == null) {
				model = new Model(mappedName);
				cache.put(mappedName, model);
			} else {
				model = new Model(model);
			}
			return model;
		}
	}

	public static void setResourceLoader(Class resourceLoader) {
		if (resourceLoader == null) {
			throw new NullPointerException("Resource Loader Cannot be Null");
		}
		Model.resourceLoader = resourceLoader;
	}

	@Override
	protected void doRender(GL10 gl) {
		// Full setup path: the texture matrix is scaled so short texture coordinates land in
		// texture space (4096 × 1/4096 = 1.0), the vertex buffer is bound and pointers are set
		// with strides and offsets matching the stored layout, the indexed draw runs, then each
		// change is undone and the matrix mode is left at GL_MODELVIEW.
		if (uid != lastUID) {
			switch (type) {
			case VERTEX_TYPE_POSITION_NORMAL_TEXTURE:
				gl.glMatrixMode(GL10.GL_TEXTURE);
				gl.glScalef(textureScaleFactor, textureScaleFactor, textureScaleFactor);
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
				vertexBuffer.bind();
				if (USE_FLOAT_VERTICES_AND_BYTE_NORMALS) {
					vertexBuffer.glTexCoordPointer(2, GL10.GL_SHORT, 20, 16);
					vertexBuffer.glNormalPointer(GL10.GL_BYTE, 20, 12);
					vertexBuffer.glVertexPointer(3, GL10.GL_FLOAT, 20, 0);
				} else {
					vertexBuffer.glTexCoordPointer(2, GL10.GL_SHORT, 16, 12);
					vertexBuffer.glNormalPointer(GL10.GL_SHORT, 16, 6);
					vertexBuffer.glVertexPointer(3, GL10.GL_SHORT, 16, 0);
				}
				indexBuffer.glDrawElements(GL10.GL_TRIANGLES, indexCount, indexType, 0);
				vertexBuffer.unbind();
				gl.glScalef(1.0f / textureScaleFactor, 1.0f / textureScaleFactor, 1.0f / textureScaleFactor);
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				break;
			case VERTEX_TYPE_POSITION_TEXTURE:
				gl.glMatrixMode(GL10.GL_TEXTURE);
				gl.glScalef(textureScaleFactor, textureScaleFactor, textureScaleFactor);
				vertexBuffer.bind();
				vertexBuffer.glTexCoordPointer(2, GL10.GL_SHORT, 10, 6);
				vertexBuffer.glVertexPointer(3, GL10.GL_SHORT, 10, 0);
				indexBuffer.glDrawElements(GL10.GL_TRIANGLES, indexCount, indexType, 0);
				vertexBuffer.unbind();
				gl.glScalef(1.0f / textureScaleFactor, 1.0f / textureScaleFactor, 1.0f / textureScaleFactor);
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				break;
			default:
				System.out.println("-[CSModel doRender]: Unsupported format");
				return;
			}
		} else {
			// When uid equals lastUID the pointers of the last draw are reused. The texture scale
			// and the normal array that draw undid are set again around the indexed draw.
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glScalef(textureScaleFactor, textureScaleFactor, textureScaleFactor);
			if (type == VERTEX_TYPE_POSITION_NORMAL_TEXTURE) {
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			}
			indexBuffer.glDrawElements(GL10.GL_TRIANGLES, indexCount, indexType, 0);
			gl.glScalef(1.0f / textureScaleFactor, 1.0f / textureScaleFactor, 1.0f / textureScaleFactor);
			if (type == VERTEX_TYPE_POSITION_NORMAL_TEXTURE) {
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			}
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}
	}

	public VertexBufferObject getIndexBuffer() {
		return indexBuffer;
	}

	public float getTextureScale() {
		return textureScaleFactor;
	}

	public int getType() {
		return type;
	}

	public VertexBufferObject getVertexBuffer() {
		return vertexBuffer;
	}

	/**
	 * Keeps the translation in t[12..14] and t[15], replacing only the 3x3 part with the
	 * scaleFactor diagonal.
	 */
	@Override
	public void resetRotationAndScaling() {
		for (int i = 0; i < 12; i++) {
			t[i] = 0;
		}
		t[0] = scaleFactor;
		t[5] = scaleFactor;
		t[10] = scaleFactor;
	}

	@Override
	public void resetTransformations() {
		for (int i = 1; i < 15; i++) {
			t[i] = 0;
		}
		t[0] = scaleFactor;
		t[5] = scaleFactor;
		t[10] = scaleFactor;
		t[15] = 1;
	}

	@Override
	public void setTransformArbitrarily(float a, float b, float c, float d, float e, float f, float g, float h, float i) {
		t[0] = scaleFactor * a;
		t[1] = scaleFactor * d;
		t[2] = scaleFactor * g;
		t[4] = scaleFactor * b;
		t[5] = scaleFactor * e;
		t[6] = scaleFactor * h;
		t[8] = scaleFactor * c;
		t[9] = scaleFactor * f;
		t[10] = scaleFactor * i;
	}
}
