package com.welronix.system;

import com.welronix.util.Point;
import com.welronix.util.Size;

/**
 * Provides alignment constants and methods for aligning one size within another.
 * 
 */
public final class AnchorAlignment {
	/** The left side */
    public static final int LEFT = 0x00;

    /** The top of the object */
    public static final int TOP = 0x00;

    /** Horizontal center */
    public static final int HCENTER = 0x02;

    /** Vertical center */
	public static final int VCENTER = 0x20;

	/** The RIGHT side*/
	public static final int RIGHT = 0x01;

	/** The BOTTOM of an object.*/
	public static final int BOTTOM = 0x10;

	/** A mask that indicates the horizontal part of the alignment. */
	public static final int HORIZONTAL_MASK = 0x03;

	/** A mask that indicates the vertical part of the alignment. */
	public static final int VERTICAL_MASK = 0x30;

	/**
	 * Holds only constants and static helpers.
	 */
	private AnchorAlignment() {
	}

	/**
	 * Computes the offset of an object within the available area according to
	 * the alignment and stores it in <code>returnPoint</code>.
	 * 
	 * @param objectWidth
	 * @param objectHeight
	 * @param availableWidth
	 * @param availableHeight
	 * @param alignment
	 * @param returnPoint
	 * @return <code>returnPoint</code>
     * 
     */
	public static Point align(int objectWidth, int objectHeight, int availableWidth, int availableHeight, int alignment, Point returnPoint) {
		// Only the masked bits count, so both axes can be packed into one value, e.g. BOTTOM |
		// RIGHT = 0x11. Masked values 0x30 and 0x03 match no case and leave that coordinate as
		// returnPoint already held it.
		int va = alignment & VERTICAL_MASK;
		switch(va) {
		case TOP:
			returnPoint.setY(0);
			break;
		case VCENTER:
			// Integer division truncates toward zero: available 10, object 5 gives 2. An object
			// larger than the area gives a negative offset: 4 and 9 give -2.
			returnPoint.setY((availableHeight - objectHeight) / 2);
			break;
		case BOTTOM:
			returnPoint.setY(availableHeight - objectHeight);
			break;
		}
		int ha = alignment & HORIZONTAL_MASK;
		switch(ha) {
		case LEFT:
			returnPoint.setX(0);
			break;
		case HCENTER:
			returnPoint.setX((availableWidth - objectWidth) / 2);
			break;
		case RIGHT:
			returnPoint.setX(availableWidth - objectWidth);
			break;
		}
		return returnPoint;
	}

	/**
	 * Computes the offset of an object of size <code>objectSize</code> within
	 * <code>availableSize</code> according to the alignment.
	 * 
	 * @param objectSize
	 * @param availableSize
	 * @param alignment
	 * @return a new point holding the offset
     * 
     */
	public static Point align(Size objectSize, Size availableSize, int alignment) {
		// A fresh point each call, so callers may keep the result.
		Point returnPoint = new Point.Int(0, 0);
		
		return align(objectSize.getWidth(), objectSize.getHeight(), availableSize.getWidth(), availableSize.getHeight(), alignment, returnPoint);
	}
	
	/**
	 * Converts an anchor x into a left edge. With HCENTER, x 100 and width 31 give 85. LEFT leaves
	 * x unchanged.
	 */
	public static int alignX(int x, int objectWidth, int alignment)
	{
		switch (alignment & HORIZONTAL_MASK)
		{
			case HCENTER:
				x -= (objectWidth / 2);
				break;
			case RIGHT:
				x -= objectWidth;
				break;
		}
		return x;
	}

	/**
	 * Converts an anchor y into a top edge, the same way alignX does for x.
	 */
	public static int alignY(int y, int objectHeight, int alignment)
	{
		switch (alignment & VERTICAL_MASK)
		{
			case VCENTER:
				y -= (objectHeight / 2);
				break;
			case BOTTOM:
				y -= objectHeight;
				break;
		}
		return y;
	}
}
