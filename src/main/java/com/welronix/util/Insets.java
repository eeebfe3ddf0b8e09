package com.welronix.util;

/**
 * Distances from the left, right, top and bottom edges of a rectangle. Insets.Int holds integers
 * and Insets.Float holds floats. A Float inset read as int is truncated toward zero.
 */
public abstract class Insets {
	public abstract int getTop();

	public abstract int getBottom();

	// Float views of the four sides, so Rect.inset and toInt work with either form.
	abstract float getLeftf();

	abstract float getRightf();

	abstract float getTopf();

	abstract float getBottomf();

	/**
	 * Returns the insets as Insets.Int: null for null, the same object when it already is one,
	 * otherwise a new Insets.Int with the sides truncated.
	 */
	public static Insets.Int toInt(Insets insets) {
		if (insets == null) {
			return null;
		}
		if (insets instanceof Insets.Int) {
			return (Insets.Int) insets;
		}
		return new Insets.Int((int) insets.getLeftf(), (int) insets.getRightf(), (int) insets.getTopf(), (int) insets.getBottomf());
	}

	/**
	 * Insets in whole units, with public mutable fields.
	 */
	public static class Int extends Insets {
		public int left;
		public int right;
		public int top;
		public int bottom;

		/**
		 * Creates zero insets.
		 */
		public Int() {
		}

		public Int(int left, int right, int top, int bottom) {
			set(left, right, top, bottom);
		}

		/**
		 * Sets all four sides, in the same order as the constructor.
		 */
		public void set(int left, int right, int top, int bottom) {
			this.left = left;
			this.right = right;
			this.top = top;
			this.bottom = bottom;
		}

		@Override
		public int getTop() {
			return top;
		}

		@Override
		public int getBottom() {
			return bottom;
		}

		@Override
		float getLeftf() {
			return left;
		}

		@Override
		float getRightf() {
			return right;
		}

		@Override
		float getTopf() {
			return top;
		}

		@Override
		float getBottomf() {
			return bottom;
		}
	}

	/**
	 * Insets in float units.
	 */
	public static class Float extends Insets {
		private float left;
		private float right;
		private float top;
		private float bottom;

		public Float(float left, float right, float top, float bottom) {
			this.left = left;
			this.right = right;
			this.top = top;
			this.bottom = bottom;
		}

		@Override
		public int getTop() {
			return (int) top;
		}

		@Override
		public int getBottom() {
			return (int) bottom;
		}

		@Override
		float getLeftf() {
			return left;
		}

		@Override
		float getRightf() {
			return right;
		}

		@Override
		float getTopf() {
			return top;
		}

		@Override
		float getBottomf() {
			return bottom;
		}
	}
}
