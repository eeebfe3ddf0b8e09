package com.welronix.util;

/**
 * A mutable rectangle given by its top-left corner (x, y), width and height. Rect.Int holds
 * integers and Rect.Float holds floats; both can be read either way. A Rect.Int truncates toward
 * zero every value it is given or computes, and a Float rect read as int is truncated too.
 */
public abstract class Rect implements Cloneable {
	public abstract int getX();

	public abstract int getY();

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract float getXf();

	public abstract float getYf();

	public abstract float getWidthf();

	public abstract float getHeightf();

	/**
	 * Returns a new Size holding this rect's width and height (Size.Int for Rect.Int, Size.Float
	 * for Rect.Float).
	 */
	public abstract Size getSize();

	// Stores all four values; every mutator below goes through it.
	abstract void setf(float x, float y, float width, float height);

	/**
	 * Returns x + width.
	 */
	public int rightEdge() {
		return (int) (getXf() + getWidthf());
	}

	/**
	 * Returns y + height.
	 */
	public int bottomEdge() {
		return (int) (getYf() + getHeightf());
	}

	public void set(int x, int y, int width, int height) {
		setf(x, y, width, height);
	}

	/**
	 * Copies the position and size of another rect into this one.
	 */
	public void set(Rect rect) {
		setf(rect.getXf(), rect.getYf(), rect.getWidthf(), rect.getHeightf());
	}

	public void setX(int x) {
		setf(x, getYf(), getWidthf(), getHeightf());
	}

	public void setPosition(int x, int y) {
		setf(x, y, getWidthf(), getHeightf());
	}

	public void setPosition(Point position) {
		setf(position.getXf(), position.getYf(), getWidthf(), getHeightf());
	}

	public void setSize(int width, int height) {
		setf(getXf(), getYf(), width, height);
	}

	public void setWidth(float width) {
		setf(getXf(), getYf(), width, getHeightf());
	}

	public void setHeight(float height) {
		setf(getXf(), getYf(), getWidthf(), height);
	}

	/**
	 * Moves this rect in place by the coordinates of the point.
	 */
	public void offset(Point delta) {
		setf(getXf() + delta.getXf(), getYf() + delta.getYf(), getWidthf(), getHeightf());
	}

	/**
	 * Shrinks this rect in place: each edge moves inward by the matching inset.
	 */
	public void inset(Insets insets) {
		float left = insets.getLeftf();
		float top = insets.getTopf();
		setf(getXf() + left, getYf() + top, getWidthf() - left - insets.getRightf(), getHeightf() - top - insets.getBottomf());
	}

	/**
	 * Grows this rect in place to the smallest rect holding both it and the other rect. An empty
	 * rect still counts with its position, so a (0,0,0,0) rect keeps the origin in the result.
	 */
	public void union(Rect rect) {
		float left = Math.min(getXf(), rect.getXf());
		float top = Math.min(getYf(), rect.getYf());
		float right = Math.max(getXf() + getWidthf(), rect.getXf() + rect.getWidthf());
		float bottom = Math.max(getYf() + getHeightf(), rect.getYf() + rect.getHeightf());
		setf(left, top, right - left, bottom - top);
	}

	/**
	 * Shrinks this rect in place to its overlap with the other rect. Without an overlap the width
	 * and/or height become 0.
	 */
	public void intersect(Rect rect) {
		float left = Math.max(getXf(), rect.getXf());
		float top = Math.max(getYf(), rect.getYf());
		float right = Math.min(getXf() + getWidthf(), rect.getXf() + rect.getWidthf());
		float bottom = Math.min(getYf() + getHeightf(), rect.getYf() + rect.getHeightf());
		setf(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
	}

	/**
	 * Returns true if the two rects overlap by a non-zero area; rects that only touch do not.
	 */
	public boolean doesIntersect(Rect rect) {
		return doesIntersect(rect.getXf(), rect.getYf(), rect.getWidthf(), rect.getHeightf());
	}

	/**
	 * Returns true if this rect and the rect (x, y, width, height) overlap by a non-zero area.
	 */
	public boolean doesIntersect(float x, float y, float width, float height) {
		return x < getXf() + getWidthf() && getXf() < x + width
				&& y < getYf() + getHeightf() && getYf() < y + height;
	}

	/**
	 * Returns true if the other rect lies entirely inside this one (edges may coincide).
	 */
	public boolean contains(Rect rect) {
		return rect.getXf() >= getXf() && rect.getYf() >= getYf()
				&& rect.getXf() + rect.getWidthf() <= getXf() + getWidthf()
				&& rect.getYf() + rect.getHeightf() <= getYf() + getHeightf();
	}

	/**
	 * Returns true if the point lies inside this rect. The left and top edges are inside, the
	 * right and bottom edges are not.
	 */
	public boolean contains(float x, float y) {
		return x >= getXf() && x < getXf() + getWidthf()
				&& y >= getYf() && y < getYf() + getHeightf();
	}

	/**
	 * Returns an independent copy of the same kind (Int or Float).
	 */
	@Override
	public Rect clone() {
		try {
			return (Rect) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen: Rect is Cloneable.
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Returns a copy of the rect, or null for null.
	 */
	public static Rect clone(Rect rect) {
		return rect == null ? null : rect.clone();
	}

	/**
	 * A rect in whole units, with public mutable fields.
	 */
	public static class Int extends Rect {
		public int x;
		public int y;
		public int w;
		public int h;

		/**
		 * Creates the rect (0,0,0,0).
		 */
		public Int() {
		}

		public Int(int x, int y, int w, int h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}

		/**
		 * Copies another rect, truncating a Float one.
		 */
		public Int(Rect rect) {
			this(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		}

		@Override
		public int getX() {
			return x;
		}

		@Override
		public int getY() {
			return y;
		}

		@Override
		public int getWidth() {
			return w;
		}

		@Override
		public int getHeight() {
			return h;
		}

		@Override
		public float getXf() {
			return x;
		}

		@Override
		public float getYf() {
			return y;
		}

		@Override
		public float getWidthf() {
			return w;
		}

		@Override
		public float getHeightf() {
			return h;
		}

		@Override
		public Size getSize() {
			return new Size.Int(w, h);
		}

		@Override
		void setf(float x, float y, float width, float height) {
			this.x = (int) x;
			this.y = (int) y;
			this.w = (int) width;
			this.h = (int) height;
		}

		@Override
		public int rightEdge() {
			return x + w;
		}

		@Override
		public int bottomEdge() {
			return y + h;
		}

		@Override
		public void set(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.w = width;
			this.h = height;
		}
	}

	/**
	 * A rect in float units.
	 */
	public static class Float extends Rect {
		private float x;
		private float y;
		private float w;
		private float h;

		/**
		 * Creates the rect (0,0,0,0).
		 */
		public Float() {
		}

		public Float(float x, float y, float w, float h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}

		@Override
		public int getX() {
			return (int) x;
		}

		@Override
		public int getY() {
			return (int) y;
		}

		@Override
		public int getWidth() {
			return (int) w;
		}

		@Override
		public int getHeight() {
			return (int) h;
		}

		@Override
		public float getXf() {
			return x;
		}

		@Override
		public float getYf() {
			return y;
		}

		@Override
		public float getWidthf() {
			return w;
		}

		@Override
		public float getHeightf() {
			return h;
		}

		@Override
		public Size getSize() {
			return new Size.Float(w, h);
		}

		@Override
		void setf(float x, float y, float width, float height) {
			this.x = x;
			this.y = y;
			this.w = width;
			this.h = height;
		}
	}
}
