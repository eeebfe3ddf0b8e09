package com.welronix.system;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.WeakHashtable;

public class ImageManager {
	private static LayoutDictionary bitmapNames;
	private static LayoutDictionary bitmapMetadata;
	private static String defType;
	private static BitmapFactory.Options bitmapOptions;
	private static WeakHashtable<String, Bitmap> bitmaps;
	private static Paint paint;

	/**
	 * Scratch objects shared by every draw call. Drawing must stay on one thread at a time, and a
	 * nested call must not expect them to keep their values.
	 */
	private static Rect.Int tempRect = new Rect.Int(0, 0, 0, 0);
	private static Point.Int tempPoint = new Point.Int(0, 0);
	private static android.graphics.Rect globalRect = new android.graphics.Rect(0, 0, 0, 0);
	private static android.graphics.Rect localRect = new android.graphics.Rect(0, 0, 0, 0);

	private ImageManager() {
		// Don't let anyone instantiate this class.
	}

	/**
	 * Draw an entire image to a location on <code>c</code> within the given
	 * clip.
	 * 
	 * @param c
	 *            Where to draw
	 * @param x
	 *            The X coord of the image
	 * @param y
	 *            The Y coord of the image
	 * @param image
	 *            The image
	 * @param clip
	 *            The clip within <code>c</code>
	 */
	public static void drawImage(Canvas c, int x, int y, Bitmap image, Rect clip) {
		// tempRect takes x, y, width and height, while the android Rects take left, top, right and
		// bottom. Example: a 50x40 image at (10,20) clipped to x 10..30 gives source (0,0,20,40)
		// and destination (10,20,30,60).
		tempRect.set(x, y, image.getWidth(), image.getHeight());
		if (tempRect.doesIntersect(clip)) {
			tempRect.intersect(clip);
			localRect.set(tempRect.x - x, tempRect.y - y, tempRect.x - x + tempRect.w, tempRect.y - y + tempRect.h);
			globalRect.set(tempRect.x, tempRect.y, tempRect.x + tempRect.w, tempRect.y + tempRect.h);
			c.drawBitmap(image, localRect, globalRect, paint);
		}
	}

	/**
	 * Draw part of an image to a point on <code>c</code>
	 * 
	 * @param c
	 *            Where to draw
	 * @param location
	 *            The location of the image
	 * @param pos
	 *            The rect within the image to draw
	 * @param image
	 *            The image
	 */
	public static void drawImagePart(Canvas c, Point location, Rect pos, Bitmap image) {
		localRect.set(pos.getX(), pos.getY(), pos.getX() + pos.getWidth(), pos.getY() + pos.getHeight());
		globalRect.set(location.getX(), location.getY(), location.getX() + pos.getWidth(), location.getY() + pos.getHeight());
		c.drawBitmap(image, localRect, globalRect, paint);
	}

	/**
	 * Draw a part of an image to a location on <code>c</code>, aligned as
	 * indicated
	 * 
	 * @param c
	 *            Where to draw
	 * @param location
	 *            The upper left-hand corner of the image, before alignment
	 * @param pos
	 *            The part of the image to draw
	 * @param image
	 *            The image
	 * @param alignment
	 *            How to align
	 */
	public static void drawImagePart(Canvas c, Point location, Rect pos, Bitmap image, int alignment) {
		// A copy, so the caller's location is left unchanged.
		Point whereToDraw = Point.clone(location);
		whereToDraw.setX(AnchorAlignment.alignX(whereToDraw.getX(), pos.getWidth(), alignment));
		whereToDraw.setY(AnchorAlignment.alignY(whereToDraw.getY(), pos.getHeight(), alignment));
		drawImagePart(c, whereToDraw, pos, image);
	}

	/**
	 * Draw part of an image to a point on <code>c</code>, aligned as indicated.
	 * 
	 * @param c
	 *            Where to draw
	 * @param location
	 *            The location of the image, before alignment
	 * @param pos
	 *            The rect within the image to draw
	 * @param image
	 *            The image
	 * @param alignment
	 *            How to align
	 * @param clip
	 *            The clip within <code>c</code>
	 */
	public static void drawImagePart(Canvas c, Point location, Rect pos, Bitmap image, int alignment, Rect clip) {
		// Reuses tempPoint instead of cloning. The clipped overload it calls reads only tempRect,
		// so the two do not conflict.
		tempPoint.set(AnchorAlignment.alignX(location.getX(), pos.getWidth(), alignment), AnchorAlignment.alignY(location.getY(), pos.getHeight(), alignment));
		drawImagePart(c, tempPoint, pos, image, clip);
	}

	/**
	 * Draw part of an image to a point on <code>c</code>, clipped if necessary.
	 * 
	 * @param c
	 *            Where to draw
	 * @param location
	 *            The location of the image
	 * @param pos
	 *            The rect within the image to draw
	 * @param image
	 *            The image
	 * @param clip
	 *            The clip within <code>c</code>
	 */
	public static void drawImagePart(Canvas c, Point location, Rect pos, Bitmap image, Rect clip) {
		tempRect.set(location.getX(), location.getY(), pos.getWidth(), pos.getHeight());
		if (tempRect.doesIntersect(clip)) {
			tempRect.intersect(clip);
			// Shifts the source rect by however much the clip cut off the top-left of the
			// destination, so only the visible part of pos is copied.
			localRect.set(pos.getX() + tempRect.x - location.getX(), pos.getY() + tempRect.y - location.getY(), pos.getX() + tempRect.x - location.getX() + tempRect.w, pos.getY()
					+ tempRect.y - location.getY() + tempRect.h);
			globalRect.set(tempRect.x, tempRect.y, tempRect.x + tempRect.w, tempRect.y + tempRect.h);
			c.drawBitmap(image, localRect, globalRect, paint);
		}
	}

	/**
	 * Like {@link #drawImagePart(Canvas c, Point location, Rect pos, Bitmap image)},
	 * but uses an array that gives the position as the first four entries
	 * instead. For legacy code.
	 * 
	 * @param c
	 * @param location
	 * @param pos
	 *            The position within the source image
	 * @param image
	 */
	public static void drawImagePart(Canvas c, Point location, int[] pos, Bitmap image) {
		drawImagePart(c, location, new Rect.Int(pos[0], pos[1], pos[2], pos[3]), image);
	}

	/**
	 * Like {@link #drawImagePart(Canvas c, Point location, Rect pos, Bitmap image, Rect clip)},
	 * but uses an array that gives the position as the first four entries
	 * instead. For legacy code.
	 * 
	 * @param c
	 * @param location
	 * @param pos
	 *            The position within the source image
	 * @param image
	 * @param clip
	 */
	public static void drawImagePart(Canvas c, Point location, int[] pos, Bitmap image, Rect clip) {
		drawImagePart(c, location, new Rect.Int(pos[0], pos[1], pos[2], pos[3]), image, clip);
	}

	/**
	 * Like {@link #drawImagePart(Canvas c, Point location, int[] pos, Bitmap image)},
	 * but takes the name of an image instead.
	 * 
	 * @param c
	 * @param location
	 * @param pos
	 *            The position within the source image
	 * @param imageName
	 */
	public static void drawImagePart(Canvas c, Point location, int[] pos, String imageName) {
		drawImagePart(c, location, pos, getImage(imageName));
	}

	/**
	 * Like {@link #drawImagePart(Canvas c, Point location, int[] pos, Bitmap image, Rect clip)},
	 * but takes the name of an image instead.
	 * 
	 * @param c
	 * @param location
	 * @param pos
	 *            The position within the source image
	 * @param imageName
	 * @param clip
	 */
	public static void drawImagePart(Canvas c, Point location, int[] pos, String imageName, Rect clip) {
		drawImagePart(c, location, pos, getImage(imageName), clip);
	}

	/**
	 * Returns the actual bitmap that was loaded as the image backing the given
	 * name. Don't modify the returned bitmap unless you want problems later.
	 * Just pass it to {@link #drawImagePart(Canvas, Point, Rect, Bitmap)}
	 * 
	 * @param name
	 */
	public static Bitmap getImage(String name) {
		String uniqueName = getUniqueName(name);
		// Cached by unique name in a WeakHashtable, so a bitmap can be dropped and decoded again
		// later. A failed load is logged, returns null and is not cached, so the next call tries
		// again.
		Bitmap image = bitmaps.get(uniqueName);
		if (image == null) {
			try {
				image = getBitmap(uniqueName);
				bitmaps.put(uniqueName, image);
			} catch (Exception e) {
				System.err.println("Error getting image " + name + " : " + e);
			}
		}

		return image;
	}

	public synchronized static Bitmap getImageFromFile(String name) {
		// A leading '/' is stripped. The name is used as given, without lookup in the layout map
		// or removal of the extension, and it is cached under that key.
		if (name.charAt(0) == '/') name = name.substring(1);

		Bitmap image = bitmaps.get(name);
		if (image == null) {
			try {
				image = getBitmap(name);
				bitmaps.put(name, image);
			} catch (Exception e) {
				System.err.println("Error getting image " + name + " : " + e);
			}
		}

		return image;
	}

	private static Bitmap getBitmap(String name) {
		// Needs the ConcreteApplication instance. Looks the name up as a resource of type defType
		// in the application's package.
		Resources res = ConcreteApplication.getConcreteApplication().getApplicationContext().getResources();
		return BitmapFactory.decodeResource(res, res.getIdentifier(name, defType, ConcreteApplication.getConcreteApplication().getPackage()), bitmapOptions);
	}

	/**
	 * Loads the image backing the given name without using or filling the
	 * cache.
	 * 
	 * @param name
	 */
	public static Bitmap getBitmapNoCache(String name) {
		return getBitmap(getUniqueName(name));
	}

	public static Bitmap getImageIfLoaded(String name) {
		name = getUniqueName(name);
		// Never loads; returns null when the image is not cached.
		return bitmaps.get(name);
	}

	/**
	 * Returns the metadata dictionary for an image. You can call this on an
	 * image that hasn't been loaded, too. Don't modify the dictionary that is
	 * returned.
	 * 
	 * @param name
	 */
	public static LayoutDictionary getImageMetadata(String name) {
		// Takes the name as given, not its unique name, and does not load the image.
		return bitmapMetadata.getDictionary(name);
	}

	/**
	 * Return the unique image name for a file name.
	 * 
	 * @param filename
	 *            The file name, with extension
	 * @return The unique name, without extension
	 */
	private static String getUniqueName(String filename) {
		String uniqueName = (String) bitmapNames.get(filename);
		// Unmapped names fall back to the file name itself, so loading can still succeed when a
		// resource of that name exists.
		if (uniqueName == null) {
			System.err.println("Unknown image name: " + filename + ". Not defined in layout. Probably won't be found when we try to load it, either.");
			uniqueName = filename;
		}
		// Remove the file extension, if there is one
		int dotIndex = uniqueName.lastIndexOf('.');
		return dotIndex < 0 ? uniqueName : uniqueName.substring(0, dotIndex);
	}

	public static void initStatics() {
		bitmapOptions = new BitmapFactory.Options();
		// Decodes at the stored pixel size, without density scaling, so source rects in pixels
		// match the bitmap.
		bitmapOptions.inScaled = false;
		bitmapNames = null;
		// Clears the cache and scratch objects so a new application run starts fresh. Each call
		// registers another layout listener.
		bitmaps = new WeakHashtable<String, Bitmap>();
		paint = new Paint();
		tempRect = new Rect.Int(0, 0, 0, 0);
		tempPoint = new Point.Int(0, 0);
		globalRect = new android.graphics.Rect(0, 0, 0, 0);
		localRect = new android.graphics.Rect(0, 0, 0, 0);

		relayout();

		Layout.getDefaultLayout().addLayoutListener(new Layout.LayoutListener() {
			@Override
			public void layoutChanged(LayoutDictionary oldLayout) {
				relayout();
			}
		});
		
		// Set after relayout, so defType is already "drawable" before any image is loaded.
		// setDefType changes it for later loads only.
		defType = "drawable";
	}

	private static synchronized void relayout() {
		bitmapNames = Layout.getUniversalFileMap();
		bitmapMetadata = Layout.getUniversalMetadataMap();
	}
	
	public static void setDefType(String type) {
		defType = type;
	}
}
