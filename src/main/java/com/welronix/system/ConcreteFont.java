package com.welronix.system;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * A typeface at a size, for measuring text and drawing it into bitmaps. A face is the TrueType
 * file of that name among the application's raw resources ("optima" is res/raw/optima.ttf), or
 * else the system font family of that name ("sans-serif", "serif", "monospace").
 */
public class ConcreteFont {
	/**
	 * The size of a font named without one.
	 */
	private static final int DEFAULT_SIZE = 16;

	private static Hashtable<String, ConcreteFont> fonts = new Hashtable<String, ConcreteFont>();
	private static Hashtable<String, Typeface> typefaces = new Hashtable<String, Typeface>();

	private final Paint paint;
	private final float ascent;
	private final int height;

	private ConcreteFont(Typeface typeface, int size) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTypeface(typeface);
		paint.setTextSize(size);
		ascent = paint.getFontMetrics().ascent;
		height = (int) Math.ceil(paint.getFontSpacing());
	}

	/**
	 * Forgets the fonts loaded so far.
	 */
	public static synchronized void initStatics() {
		fonts = new Hashtable<String, ConcreteFont>();
		typefaces = new Hashtable<String, Typeface>();
	}

	/**
	 * The face at the default size.
	 */
	public static ConcreteFont getFont(String name) {
		return getFont(name, DEFAULT_SIZE);
	}

	/**
	 * @param face
	 *            a raw TrueType resource's name or a system font family; null for the default
	 * @param size
	 *            in pixels; 0 or less gives the default size
	 */
	public static synchronized ConcreteFont getFont(String face, int size) {
		if (size <= 0) {
			size = DEFAULT_SIZE;
		}
		String key = face + "/" + size;
		ConcreteFont font = fonts.get(key);
		if (font == null) {
			font = new ConcreteFont(getTypeface(face), size);
			fonts.put(key, font);
		}
		return font;
	}

	private static Typeface getTypeface(String face) {
		if (face == null) {
			return Typeface.DEFAULT;
		}
		Typeface typeface = typefaces.get(face);
		if (typeface == null) {
			typeface = loadTypeface(face);
			typefaces.put(face, typeface);
		}
		return typeface;
	}

	/**
	 * A raw resource is copied to a file first: a typeface is made from a file or an asset.
	 */
	private static Typeface loadTypeface(String face) {
		ConcreteApplication app = ConcreteApplication.getConcreteApplication();
		Resources res = app.getResources();
		int id = res.getIdentifier(face, "raw", app.getPackage());
		if (id == 0) {
			return Typeface.create(face, Typeface.NORMAL);
		}
		File file = new File(app.getCacheDir(), "font_" + face + ".ttf");
		try {
			InputStream in = res.openRawResource(id);
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return Typeface.createFromFile(file);
		} catch (IOException e) {
			System.err.println("Can't load font " + face + ": " + e);
			return Typeface.DEFAULT;
		}
	}

	/**
	 * The width of the text in pixels.
	 */
	public synchronized int stringWidth(String text) {
		return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
	}

	/**
	 * The distance in pixels from one line of text to the next.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Draws one line of text in white, its top at y.
	 */
	public synchronized void drawString(Canvas canvas, String text, float x, float y) {
		canvas.drawText(text, x, y - ascent, paint);
	}
}
