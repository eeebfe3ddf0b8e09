package com.welronix.util;

/**
 * A width and height. Size.Int holds integers and Size.Float holds floats; both can be read
 * either way. A Float size read as int is truncated toward zero.
 */
public abstract class Size {
	public abstract int getWidth();

	public abstract int getHeight();

	public abstract float getWidthf();

	public abstract float getHeightf();

	/**
	 * A size in whole units, with public mutable fields.
	 */
	public static class Int extends Size {
		public int width;
		public int height;

		public Int(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public float getWidthf() {
			return width;
		}

		@Override
		public float getHeightf() {
			return height;
		}
	}

	/**
	 * A size in float units.
	 */
	public static class Float extends Size {
		private float width;
		private float height;

		public Float(float width, float height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public int getWidth() {
			return (int) width;
		}

		@Override
		public int getHeight() {
			return (int) height;
		}

		@Override
		public float getWidthf() {
			return width;
		}

		@Override
		public float getHeightf() {
			return height;
		}
	}
}
