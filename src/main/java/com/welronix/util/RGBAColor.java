package com.welronix.util;

/**
 * A color with red, green, blue and alpha components, each a float from 0 to 1 (alpha 1 is
 * opaque).
 */
public class RGBAColor {
	private static final RGBAColor BLACK = new RGBAColor(0, 0, 0, 1);
	private static final RGBAColor WHITE = new RGBAColor(1, 1, 1, 1);

	private final float red;
	private final float green;
	private final float blue;
	private final float alpha;

	public RGBAColor(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	/**
	 * Creates a color from one packed int in Android's ARGB layout, 0xAARRGGBB, one byte per
	 * component. For example 0xFF0000FF is opaque blue; a value without the alpha byte, such as
	 * 0x0000FF, is fully transparent.
	 */
	public RGBAColor(int argb) {
		this(((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f, (argb & 0xFF) / 255f, ((argb >>> 24) & 0xFF) / 255f);
	}

	/**
	 * Creates a color from hue, saturation and value. Hue is a fraction of the color circle from 0
	 * to 1 (0 red, 1/3 green, 2/3 blue); a hue above 1 is taken as degrees (0 to 360).
	 * Saturation and value run from 0 to 1. Alpha runs from 0 to 1; an alpha above 1 is taken as
	 * 0 to 255, which is what a layout file with an integer alpha gives.
	 */
	public static RGBAColor createRGBAColorFromHSV(float hue, float saturation, float value, float alpha) {
		if (hue > 1) {
			hue /= 360;
		}
		if (alpha > 1) {
			alpha /= 255;
		}
		// Wrap the hue into [0,1), so 1 and -1/3 give red and blue.
		hue -= (float) Math.floor(hue);
		float sector = hue * 6;
		int i = (int) sector;
		if (i > 5) {
			i = 5;
		}
		float f = sector - i;
		float p = value * (1 - saturation);
		float q = value * (1 - saturation * f);
		float t = value * (1 - saturation * (1 - f));
		switch (i) {
		case 0:
			return new RGBAColor(value, t, p, alpha);
		case 1:
			return new RGBAColor(q, value, p, alpha);
		case 2:
			return new RGBAColor(p, value, t, alpha);
		case 3:
			return new RGBAColor(p, q, value, alpha);
		case 4:
			return new RGBAColor(t, p, value, alpha);
		default:
			return new RGBAColor(value, p, q, alpha);
		}
	}

	/**
	 * Returns opaque black. The object is shared; RGBAColor has no setters, so it cannot change.
	 */
	public static RGBAColor getBlackColor() {
		return BLACK;
	}

	/**
	 * Returns opaque white. The object is shared; RGBAColor has no setters, so it cannot change.
	 */
	public static RGBAColor getWhiteColor() {
		return WHITE;
	}

	public float getRed() {
		return red;
	}

	public float getGreen() {
		return green;
	}

	public float getBlue() {
		return blue;
	}

	public float getAlpha() {
		return alpha;
	}
}
