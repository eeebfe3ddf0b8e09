package com.welronix.util;

/**
 * A region of a named image: the rect gives the part of the image (x, y, width, height in
 * pixels) and imageName names the image.
 */
public class ImageRect {
	public Rect rect;
	public String imageName;

	public ImageRect(Rect rect, String imageName) {
		this.rect = rect;
		this.imageName = imageName;
	}

	/**
	 * Creates a region at (0,0) with size 0; callers then set the rect's size to the image's.
	 */
	public ImageRect(String imageName) {
		this(new Rect.Int(0, 0, 0, 0), imageName);
	}

	public ImageRect(int x, int y, int width, int height, String imageName) {
		this(new Rect.Int(x, y, width, height), imageName);
	}
}
