/*
 * Drives a Movable's x and y from two rows of control points, one row per axis, and sets the
 * rounded result as its position on each update. Two flags decide how the start is set on the
 * first update. ignoreFirstUpdateSetup keeps the points as given. Otherwise, offsetAtStart shifts
 * every point by the node's position, and without it only the first point becomes the node's
 * position.
 */
package com.welronix.ui.action;

import com.welronix.ui.interfaces.Movable;
import com.welronix.util.MathUtilities;
import com.welronix.util.Point;

/**
 * Moves an object from point to point using Bezier curves.  You can 1) specify
 * control points relative to the object's current position, or you can
 * 2) specify actual coordinates; with two points the Bezier curve will be
 * straight.  Using MoveAction with multiple control points you can generate
 * diagonal arches or other shapes.
 *
 */

public class MoveAction extends BezierAction {
	private boolean offsetAtStart;
	private Movable node;
	private boolean ignoreFirstUpdateSetup;
	
	public MoveAction(float duration, Movable node, Point newStart, Point newEnd ) {
		// Explicit start and end points are used as given, so nothing is changed on the first
		// update.
		this( duration, node, new float[][] { { newStart.getXf(), newEnd.getXf() }, { newStart.getYf(), newEnd.getYf() } }, false, true );
	}
    
    public MoveAction(float duration, Movable node, Point start, Point control, Point end) {
    	this( duration, node, new float[][] { { start.getXf(), control.getXf(), end.getXf() }, { start.getYf(), control.getYf(), end.getYf() } }, false, true );
    }
    public MoveAction(float duration, Movable node, Point end) {
        this(duration, node, end, false);
    }
    public MoveAction(float duration, Movable node, Point end, boolean relative) {
        // With relative false, the start becomes the current position and end is absolute. With
        // relative true, both points shift by the current position, so from (5, 5) an end of (10,
        // 0) lands at (15, 5).
        this(duration, node, new float[][] { new float[] { 0, end.getXf() }, new float[] { 0, end.getYf() } }, relative, false);
    }
    public MoveAction(float duration, Movable node, Point control, Point end, boolean relative) {
    	this(duration, node, new float[][] { new float[] { 0, control.getXf(), end.getXf() }, new float[] { 0, control.getYf(), end.getYf() } }, relative, false);
    }
    public MoveAction(float duration, Movable node, float[][] controlPoints, boolean offsetAtStart, boolean ignoreFirstUpdateSetup) {
        super(duration, controlPoints);
        this.offsetAtStart = offsetAtStart;
        this.ignoreFirstUpdateSetup = ignoreFirstUpdateSetup;
        this.node = node;
    }
    public Action deepCopy() {
    	MoveAction copy = new MoveAction( getDuration(), node, controlPoints, offsetAtStart, ignoreFirstUpdateSetup );
    	copy.rewind();
    	return copy;
    }
    @Override
    protected void prepareForFirstUpdate() {
    	if (!ignoreFirstUpdateSetup) {
	        float x = node.getX();
	        float y = node.getY();
	        if (offsetAtStart) {
	            int len = controlPoints[0].length;
	            for (int i=0;  i<len; i++) {
	                controlPoints[0][i] += x;
	                controlPoints[1][i] += y;
	            }
	        } else {
	            controlPoints[0][0] = x;
	            controlPoints[1][0] = y;
	        }
    	}
    }
    @Override
    public void rewind() {
	   super.rewind();
	   // Subtracting the first point undoes the shift made by prepareForFirstUpdate, so the next
	   // first update applies it again from the node's new position. For example, x points 0 and
	   // 10 with the node at 5 become 5 and 15, then return to 0 and 10 here.
	   if (offsetAtStart) {
		   int len = controlPoints[0].length;
		   float x = controlPoints[0][0];
		   float y = controlPoints[1][0];
		   for (int i=0;  i<len; i++) {
			   controlPoints[0][i] -= x;
			   controlPoints[1][i] -= y;
		   }
	   }
    }
    protected void update(float[] position) {
       node.setPosition(MathUtilities.round(position[0]), MathUtilities.round(position[1]));
    }

	
}
