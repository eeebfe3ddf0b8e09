/*
 * Animates the red, green and blue channels of a renderable node along a Bezier curve computed by
 * BezierAction, and also its opacity when a fourth row of control points is given. Each update
 * writes the interpolated values straight onto the node. When resetFirstPoint is set, the curve's
 * first point is taken from the node's colour at the first update.
 */
package com.welronix.ui.action;

import com.welronix.ui.AbstractRenderableNode;
import com.welronix.util.RGBAColor;

/**
 * Changes the color of a {@link AbstractRenderableNode}.
 *
 */
public class ColorAction extends BezierAction {

	private AbstractRenderableNode node;
	private boolean resetFirstPoint;
	
	public ColorAction(AbstractRenderableNode node, float duration, float[][] controlPoints, boolean resetFirstPoint) {
		super(duration, controlPoints);
		this.node = node;
		this.resetFirstPoint = resetFirstPoint;
	}
	
	public ColorAction(AbstractRenderableNode node, float duration, RGBAColor endColor) {
		// Passing true makes prepareForFirstUpdate overwrite the leading zeros with the node's
		// current colour, so the fade begins from whatever colour the node has.
		this(node, duration, new float[][] { { 0, endColor.getRed() }, { 0, endColor.getGreen() }, { 0, endColor.getBlue() } }, true);
	}
	
	public ColorAction(AbstractRenderableNode node, float duration, RGBAColor startColor, RGBAColor endColor) {
		// With fixed start and end colours the fade is linear: a red of 0 going to 1 reads 0.5
		// halfway through the duration.
		this(node, duration, new float[][] { { startColor.getRed(), endColor.getRed() }, { startColor.getGreen(), endColor.getGreen() }, { startColor.getBlue(), endColor.getBlue() } }, false);
	}
	
	public ColorAction(ColorAction other) {
		super(other);
		this.resetFirstPoint = other.resetFirstPoint;
		this.node = other.node;
	}
	
	@Override
	public Action deepCopy() {
		return new ColorAction(this);
	}

	@Override
	protected void prepareForFirstUpdate() {
		if( resetFirstPoint ) {
			controlPoints[0][0] = node.getRed();
			controlPoints[1][0] = node.getGreen();
			controlPoints[2][0] = node.getBlue();
			if( controlPoints.length > 3 ) {
				controlPoints[3][0] = node.getOpacity();
			}
		}
	}

	@Override
	protected void update(float[] position) {
		node.setRed(position[0]);
		node.setGreen(position[1]);
		node.setBlue(position[2]);
		if( position.length > 3 ) {
			node.setOpacity( position[3] );
		}
	}

}
