package com.welronix.util;

/**
 * A mutable 2D point. Point.Int holds integer coordinates and Point.Float holds float ones; both
 * can be read either way. A Float point read as int is truncated toward zero, as View does.
 */
public abstract class Point implements Cloneable {
	/**
	 * The origin (0,0). Shared, so it must not be changed.
	 */
	public static final Point POINT_ZERO = new Point.Int(0, 0);

	public abstract int getX();

	public abstract int getY();

	public abstract float getXf();

	public abstract float getYf();

	public abstract void setX(int x);

	public abstract void setY(int y);

	/**
	 * Sets both coordinates. A Point.Int truncates them.
	 */
	public abstract void set(float x, float y);

	/**
	 * Copies the coordinates of another point into this one.
	 */
	public void set(Point point) {
		set(point.getXf(), point.getYf());
	}

	/**
	 * Moves this point in place by (dx, dy).
	 */
	public abstract void offset(int dx, int dy);

	/**
	 * Moves this point in place by the coordinates of another point.
	 */
	public abstract void offset(Point point);

	/**
	 * Returns the Euclidean distance between this point and another.
	 */
	public float distance(Point point) {
		float dx = getXf() - point.getXf();
		float dy = getYf() - point.getYf();
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Returns an independent copy of the same kind (Int or Float).
	 */
	@Override
	public Point clone() {
		try {
			return (Point) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen: Point is Cloneable.
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Returns a copy of the point, or null for null.
	 */
	public static Point clone(Point point) {
		return point == null ? null : point.clone();
	}

	/**
	 * A point with integer coordinates.
	 */
	public static class Int extends Point {
		public int x;
		public int y;

		public Int(int x, int y) {
			this.x = x;
			this.y = y;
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
		public float getXf() {
			return x;
		}

		@Override
		public float getYf() {
			return y;
		}

		@Override
		public void setX(int x) {
			this.x = x;
		}

		@Override
		public void setY(int y) {
			this.y = y;
		}

		@Override
		public void set(float x, float y) {
			this.x = (int) x;
			this.y = (int) y;
		}

		@Override
		public void offset(int dx, int dy) {
			x += dx;
			y += dy;
		}

		@Override
		public void offset(Point point) {
			x += point.getX();
			y += point.getY();
		}
	}

	/**
	 * A point with float coordinates.
	 */
	public static class Float extends Point {
		private float x;
		private float y;

		/**
		 * Creates the point (0,0).
		 */
		public Float() {
		}

		public Float(float x, float y) {
			this.x = x;
			this.y = y;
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
		public float getXf() {
			return x;
		}

		@Override
		public float getYf() {
			return y;
		}

		@Override
		public void setX(int x) {
			this.x = x;
		}

		@Override
		public void setY(int y) {
			this.y = y;
		}

		@Override
		public void set(float x, float y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public void offset(int dx, int dy) {
			x += dx;
			y += dy;
		}

		@Override
		public void offset(Point point) {
			x += point.getXf();
			y += point.getYf();
		}
	}
}
