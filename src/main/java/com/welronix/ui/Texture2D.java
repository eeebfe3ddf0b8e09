package com.welronix.ui;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.ImageManager;
import com.welronix.util.WeakHashtable;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * An OpenGL texture made from an image, and the cache of them.
 * <p>
 * A texture is created at once on any thread (the image is decoded then, so its size is known) and
 * uploaded on the render thread before the next frame is drawn. Textures are cached by image name
 * and format while something holds them. The GL copy of a texture nobody holds any more stays
 * loaded, so asking for it again is cheap, until the loaded textures pass the auto-delete byte
 * limit; then the largest unused ones are deleted first.
 * <p>
 * Images are stored premultiplied by alpha, in a power-of-two texture with the image in the
 * top-left corner; bind() scales the texture matrix so that 0..1 covers the image.
 */
public class Texture2D {
	/** Chosen from the image: 32-bit RGBA if it has alpha, otherwise 16-bit RGB 565. */
	private static final int FORMAT_AUTOMATIC = 0;
	/** 16-bit RGBA, 4 bits a channel. */
	private static final int FORMAT_RGBA4444 = 2;
	/** 16-bit RGB without alpha. */
	private static final int FORMAT_RGB565 = 4;
	/** 32-bit RGBA. */
	private static final int FORMAT_RGBA8888 = 9;

	/**
	 * A cache key paired with the GL texture loaded for it. It outlives the Texture2D objects
	 * that use it, so an unused texture can stay loaded until the byte limit needs the room.
	 */
	static class Pair {
		final String key;
		final String module;
		final String imageName;
		int width;
		int height;
		int textureWidth;
		int textureHeight;
		int glFormat;
		int glType;
		int bytesPerPixel;
		/** GL texture name, 0 while not uploaded */
		int name;
		boolean repeat = true;
		boolean wrapChanged;
		/** the decoded image waiting for its upload */
		Bitmap bitmap;
		/** the pixels of a throwaway texture, kept for uploading again after a lost context */
		byte[] data;
		/** the one texture object using this, if it still exists */
		WeakReference<Texture2D> user;

		Pair(String key, String module, String imageName) {
			this.key = key;
			this.module = module;
			this.imageName = imageName;
		}

		public int getWidth() {
			return textureWidth;
		}

		public int getHeight() {
			return textureHeight;
		}

		int getByteCount() {
			return textureWidth * textureHeight * bytesPerPixel;
		}

		boolean isUsed() {
			return user != null && user.get() != null;
		}
	}

	private static GL10 gl;
	private static int filter = GL10.GL_LINEAR;
	private static int autoDeleteUnusedTexturesByteLimit = Integer.MAX_VALUE;
	private static int autoGCAndDeleteUnusedTexturesByteLimit = Integer.MAX_VALUE;

	private static final WeakHashtable<String, Texture2D> textures = new WeakHashtable<String, Texture2D>();
	/** every texture loaded or waiting to be, by cache key */
	private static final Hashtable<String, Pair> loaded = new Hashtable<String, Pair>();
	private static final Vector<Pair> throwaways = new Vector<Pair>();
	private static final Vector<Pair> pendingUploads = new Vector<Pair>();
	private static int loadedBytes;
	private static int loadedBytesAtLastGC;
	private static boolean deleteAllUnused;

	/** the GL name bound last, so an upload can restore it */
	private static int boundName;
	private static float textureMatrixScaleX = 1;
	private static float textureMatrixScaleY = 1;

	private final Pair pair;

	private Texture2D(Pair pair) {
		this.pair = pair;
		pair.user = new WeakReference<Texture2D>(this);
	}

	public static Texture2D createTextureFromFile(String name) {
		return createTextureFromFile(null, name, FORMAT_AUTOMATIC);
	}

	public static Texture2D createTextureFromFile(String name, int format) {
		return createTextureFromFile(null, name, format);
	}

	/**
	 * Gets the texture for an image, from the cache if it is there.
	 * 
	 * @param module
	 *            the package whose drawables hold the image, or null for the application's own
	 * @param name
	 *            the image's file name, with extension ("pin.png")
	 * @param format
	 *            4 for 16-bit RGB 565, 9 for 32-bit RGBA, 0 to choose from the image
	 * @throws IllegalArgumentException
	 *             if there is no such image
	 */
	public static Texture2D createTextureFromFile(String module, String name, int format) {
		String key = (module != null ? module + ":" : "") + name + "#" + format;
		Texture2D texture = getCachedTexture(key);
		if (texture != null) {
			return texture;
		}
		// Decoded outside the lock, so a slow image does not hold up other threads.
		Bitmap bitmap = loadBitmap(module, name);
		synchronized (Texture2D.class) {
			texture = getCachedTexture(key);
			if (texture == null) {
				Pair pair = new Pair(key, module, name);
				pair.width = bitmap.getWidth();
				pair.height = bitmap.getHeight();
				pair.textureWidth = nextPowerOfTwo(pair.width);
				pair.textureHeight = nextPowerOfTwo(pair.height);
				if (format == FORMAT_AUTOMATIC) {
					format = bitmap.hasAlpha() ? FORMAT_RGBA8888 : FORMAT_RGB565;
				}
				setGLFormat(pair, format);
				pair.bitmap = bitmap;
				loaded.put(key, pair);
				pendingUploads.addElement(pair);
				texture = new Texture2D(pair);
				textures.put(key, texture);
			}
			return texture;
		}
	}

	private static synchronized Texture2D getCachedTexture(String key) {
		Texture2D texture = textures.get(key);
		if (texture == null) {
			Pair pair = loaded.get(key);
			if (pair != null) {
				texture = new Texture2D(pair);
				textures.put(key, texture);
			}
		}
		return texture;
	}

	private static void setGLFormat(Pair pair, int format) {
		switch (format) {
		case FORMAT_RGB565:
			pair.glFormat = GL10.GL_RGB;
			pair.glType = GL10.GL_UNSIGNED_SHORT_5_6_5;
			pair.bytesPerPixel = 2;
			break;
		case FORMAT_RGBA4444:
			pair.glFormat = GL10.GL_RGBA;
			pair.glType = GL10.GL_UNSIGNED_SHORT_4_4_4_4;
			pair.bytesPerPixel = 2;
			break;
		default:
			pair.glFormat = GL10.GL_RGBA;
			pair.glType = GL10.GL_UNSIGNED_BYTE;
			pair.bytesPerPixel = 4;
		}
	}

	private static Bitmap loadBitmap(String module, String name) {
		Bitmap bitmap;
		if (module == null) {
			bitmap = ImageManager.getBitmapNoCache(name);
		} else {
			bitmap = null;
			try {
				Resources res = ConcreteApplication.getConcreteApplication().getPackageManager()
						.getResourcesForApplication(module);
				int dot = name.lastIndexOf('.');
				int id = res.getIdentifier(dot > 0 ? name.substring(0, dot) : name, "drawable", module);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = false;
				bitmap = BitmapFactory.decodeResource(res, id, options);
			} catch (PackageManager.NameNotFoundException e) {
				System.err.println("No module " + module + " for image " + name);
			}
		}
		if (bitmap == null) {
			throw new IllegalArgumentException("Image not found: " + name);
		}
		return bitmap;
	}

	/**
	 * Maps an atlas's "format" metadata ("RGBA8888", "RGB565", "RGBA4444") to a format for
	 * createTextureFromFile; null or anything else chooses from the image.
	 */
	public static int getFormatFromString(String format) {
		if (format == null) {
			return FORMAT_AUTOMATIC;
		}
		format = format.toUpperCase();
		if (format.equals("RGBA8888") || format.equals("8888")) {
			return FORMAT_RGBA8888;
		} else if (format.equals("RGB565") || format.equals("565")) {
			return FORMAT_RGB565;
		} else if (format.equals("RGBA4444") || format.equals("4444")) {
			return FORMAT_RGBA4444;
		}
		System.err.println("Unknown texture format " + format + ", choosing from the image.");
		return FORMAT_AUTOMATIC;
	}

	/**
	 * A texture from pixels that are not cached nor loaded by name, such as a screenshot. Its GL
	 * copy is deleted once the texture is no longer used.
	 * 
	 * @param data
	 *            textureHeight rows of textureWidth pixels, the top row first
	 * @param width
	 *            width of the picture in the top-left corner of the data
	 * @param glFormat
	 *            GL_RGBA or GL_RGB
	 * @param glType
	 *            GL_UNSIGNED_BYTE or a packed 16-bit type
	 */
	public static Texture2D createThrowawayTextureFromData(byte[] data, int width, int height, int textureWidth,
			int textureHeight, int glFormat, int glType) {
		Pair pair = new Pair(null, null, null);
		pair.data = data;
		pair.width = width;
		pair.height = height;
		pair.textureWidth = textureWidth;
		pair.textureHeight = textureHeight;
		pair.glFormat = glFormat;
		pair.glType = glType;
		if (glType != GL10.GL_UNSIGNED_BYTE) {
			pair.bytesPerPixel = 2;
		} else {
			pair.bytesPerPixel = glFormat == GL10.GL_RGB ? 3 : 4;
		}
		synchronized (Texture2D.class) {
			throwaways.addElement(pair);
			pendingUploads.addElement(pair);
			return new Texture2D(pair);
		}
	}

	/**
	 * Above this many bytes of loaded textures, textures nothing uses are deleted, largest first.
	 */
	public static void setAutoDeleteUnusedTexturesByteLimit(int limit) {
		autoDeleteUnusedTexturesByteLimit = limit;
	}

	/**
	 * Above this many bytes of loaded textures, the garbage collector runs first, so that textures
	 * no longer referenced count as unused.
	 */
	public static void setAutoGCAndDeleteUnusedTexturesByteLimit(int limit) {
		autoGCAndDeleteUnusedTexturesByteLimit = limit;
	}

	/**
	 * GL_LINEAR or GL_NEAREST, for textures uploaded from now on.
	 */
	public static void setFilter(int glFilter) {
		filter = glFilter;
	}

	/**
	 * Called on the render thread when the GL (and so the context) changes.
	 */
	public static synchronized void initializeWithGL(GL10 newGL) {
		gl = newGL;
		boundName = 0;
		textureMatrixScaleX = 1;
		textureMatrixScaleY = 1;
	}

	/**
	 * Called on the render thread before each frame: uploads the new textures and deletes the
	 * ones that are no longer wanted.
	 */
	public static synchronized void realizeDeferredLoadTextures() {
		if (gl == null) {
			return;
		}
		for (int i = 0; i < pendingUploads.size(); i++) {
			Pair pair = pendingUploads.elementAt(i);
			if (pair.isUsed()) {
				upload(pair);
			} else if (pair.key != null && loaded.get(pair.key) == pair) {
				// dropped before it was ever drawn
				pair.bitmap = null;
				loaded.remove(pair.key);
			}
		}
		pendingUploads.removeAllElements();
		for (int i = throwaways.size() - 1; i >= 0; i--) {
			Pair pair = throwaways.elementAt(i);
			if (!pair.isUsed()) {
				delete(pair);
				throwaways.removeElementAt(i);
			}
		}
		if (loadedBytes > autoGCAndDeleteUnusedTexturesByteLimit && loadedBytes > loadedBytesAtLastGC) {
			// only when more has been loaded since the last time, so that this does not run every
			// frame while everything loaded is in use
			loadedBytesAtLastGC = loadedBytes;
			System.gc();
		}
		if (deleteAllUnused) {
			deleteAllUnused = false;
			deleteUnused(0);
		} else if (loadedBytes > autoDeleteUnusedTexturesByteLimit) {
			deleteUnused(autoDeleteUnusedTexturesByteLimit);
		}
	}

	/**
	 * Deletes unused textures, largest first, until no more than byteLimit bytes are loaded.
	 */
	private static void deleteUnused(int byteLimit) {
		Vector<Pair> unused = new Vector<Pair>();
		Enumeration<Pair> e = loaded.elements();
		while (e.hasMoreElements()) {
			Pair pair = e.nextElement();
			if (!pair.isUsed()) {
				unused.addElement(pair);
			}
		}
		Collections.sort(unused, new PairAreaComparator());
		for (int i = 0; i < unused.size() && loadedBytes > byteLimit; i++) {
			Pair pair = unused.elementAt(i);
			delete(pair);
			loaded.remove(pair.key);
		}
	}

	private static void delete(Pair pair) {
		if (pair.name != 0) {
			gl.glDeleteTextures(1, new int[] { pair.name }, 0);
			if (boundName == pair.name) {
				boundName = 0;
			}
			pair.name = 0;
			loadedBytes -= pair.getByteCount();
		}
		pair.bitmap = null;
	}

	/**
	 * Called on the render thread when the context was lost: every texture still used is
	 * uploaded again, images reloaded by name.
	 */
	public static synchronized void contextLost() {
		pendingUploads.removeAllElements();
		Vector<Pair> all = new Vector<Pair>(loaded.values());
		for (int i = 0; i < all.size(); i++) {
			Pair pair = all.elementAt(i);
			pair.name = 0;
			if (pair.isUsed()) {
				pendingUploads.addElement(pair);
			} else {
				pair.bitmap = null;
				loaded.remove(pair.key);
			}
		}
		for (int i = 0; i < throwaways.size(); i++) {
			Pair pair = throwaways.elementAt(i);
			pair.name = 0;
			pendingUploads.addElement(pair);
		}
		loadedBytes = 0;
		loadedBytesAtLastGC = 0;
		boundName = 0;
		textureMatrixScaleX = 1;
		textureMatrixScaleY = 1;
	}

	/**
	 * Prints the loaded textures, largest first, and has every unused one deleted before the next
	 * frame. Called when memory ran out.
	 */
	public static synchronized void dumpCacheContents() {
		Vector<Pair> all = new Vector<Pair>(loaded.values());
		all.addAll(throwaways);
		Collections.sort(all, new PairAreaComparator());
		System.err.println("Texture cache: " + all.size() + " textures, " + loadedBytes + " bytes loaded");
		for (int i = 0; i < all.size(); i++) {
			Pair pair = all.elementAt(i);
			System.err.println("  " + (pair.key != null ? pair.key : "(throwaway)") + " " + pair.width + "x"
					+ pair.height + " in " + pair.textureWidth + "x" + pair.textureHeight + ", "
					+ (pair.name != 0 ? pair.getByteCount() + " bytes" : "not loaded")
					+ (pair.isUsed() ? "" : ", unused"));
		}
		deleteAllUnused = true;
	}

	/**
	 * Uploads on the render thread; the texture bound before is bound again.
	 */
	private static void upload(Pair pair) {
		if (pair.name == 0) {
			int[] names = new int[1];
			gl.glGenTextures(1, names, 0);
			pair.name = names[0];
			loadedBytes += pair.getByteCount();
		}
		ByteBuffer pixels;
		if (pair.data != null) {
			pixels = ByteBuffer.wrap(pair.data);
		} else {
			Bitmap bitmap = pair.bitmap != null ? pair.bitmap : loadBitmap(pair.module, pair.imageName);
			pixels = convertPixels(bitmap, pair);
			pair.bitmap = null;
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, pair.name);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
		setWrap(pair);
		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, pair.glFormat, pair.textureWidth, pair.textureHeight, 0,
				pair.glFormat, pair.glType, pixels);
		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 4);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, boundName);
	}

	private static void setWrap(Pair pair) {
		int wrap = pair.repeat ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE;
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap);
		pair.wrapChanged = false;
	}

	/**
	 * The bitmap's pixels, premultiplied, in the pair's GL format, the top row first, padded to
	 * the texture size.
	 */
	private static ByteBuffer convertPixels(Bitmap bitmap, Pair pair) {
		int width = pair.width;
		ByteBuffer buffer = ByteBuffer.allocateDirect(pair.getByteCount()).order(ByteOrder.nativeOrder());
		int[] row = new int[width];
		int rowBytes = pair.textureWidth * pair.bytesPerPixel;
		for (int y = 0; y < pair.height; y++) {
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			buffer.position(y * rowBytes);
			for (int x = 0; x < width; x++) {
				int color = row[x];
				int a = color >>> 24;
				int r = ((color >> 16 & 0xff) * a + 127) / 255;
				int g = ((color >> 8 & 0xff) * a + 127) / 255;
				int b = ((color & 0xff) * a + 127) / 255;
				if (pair.glType == GL10.GL_UNSIGNED_SHORT_5_6_5) {
					buffer.putShort((short) ((r >> 3) << 11 | (g >> 2) << 5 | b >> 3));
				} else if (pair.glType == GL10.GL_UNSIGNED_SHORT_4_4_4_4) {
					buffer.putShort((short) ((r >> 4) << 12 | (g >> 4) << 8 | (b >> 4) << 4 | a >> 4));
				} else {
					buffer.put((byte) r).put((byte) g).put((byte) b).put((byte) a);
				}
			}
		}
		buffer.position(0);
		return buffer;
	}

	private static int nextPowerOfTwo(int size) {
		int p = 1;
		while (p < size) {
			p <<= 1;
		}
		return p;
	}

	/**
	 * Binds the texture on the render thread, uploading it first if it is not yet, and scales the
	 * texture matrix so that 0..1 covers the image.
	 */
	public void bind() {
		synchronized (Texture2D.class) {
			if (pair.name == 0) {
				pendingUploads.removeElement(pair);
				if (pair.key != null && !loaded.containsKey(pair.key)) {
					// deleted while unused, and now in use again
					loaded.put(pair.key, pair);
				}
				upload(pair);
			}
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, pair.name);
		boundName = pair.name;
		if (pair.wrapChanged) {
			setWrap(pair);
		}
		float scaleX = (float) pair.width / pair.textureWidth;
		float scaleY = (float) pair.height / pair.textureHeight;
		if (scaleX != textureMatrixScaleX || scaleY != textureMatrixScaleY) {
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glScalef(scaleX, scaleY, 1);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			textureMatrixScaleX = scaleX;
			textureMatrixScaleY = scaleY;
		}
	}

	/**
	 * Ends a draw with this texture. The binding and texture matrix are kept: a node drawn again
	 * right after itself does not bind again.
	 */
	public void unbind() {
	}

	/**
	 * Repeat (the default) or clamp at the edges.
	 */
	public void setTextureWrap(boolean repeat) {
		if (pair.repeat != repeat) {
			pair.repeat = repeat;
			pair.wrapChanged = true;
		}
	}

	/**
	 * The image's width in pixels.
	 */
	public int getWidth() {
		return pair.width;
	}

	/**
	 * The image's height in pixels.
	 */
	public int getHeight() {
		return pair.height;
	}
}
