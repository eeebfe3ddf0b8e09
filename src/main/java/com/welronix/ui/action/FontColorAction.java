/*
 * Fades a Label's font colour in the same way ColorAction fades a node. BezierAction interpolates
 * each channel, and update writes red, green and blue, plus alpha when a fourth row exists,
 * through the label's font setters. When resetFirstPoint is set, the first control point of each
 * channel is read from the label's current font colour at the first update.
 */
package com.welronix.ui.action;

import com.welronix.ui.node.Label;
import com.welronix.util.RGBAColor;

/**
 * Fades system font on a {@link Label} using Bezier calculations.
 *
 */
public class FontColorAction extends BezierAction {
	private Label label;
	private boolean resetFirstPoint;
	
	public FontColorAction(FontColorAction other) {
		super( other );
		this.label = other.label;
		this.resetFirstPoint = other.resetFirstPoint;
	}
	
	/**
	 * Only this constructor can supply a fourth row for alpha, since both public colour
	 * constructors build exactly three rows.
	 */
	protected FontColorAction( Label label, float duration, float[][] controlPoints, boolean resetFirstPoint ) {
		super(duration, controlPoints);
		this.label = label;
		this.resetFirstPoint = resetFirstPoint;
	}
	
	public FontColorAction( Label label, float duration, RGBAColor endColor ) {
		this( label, duration, new float[][] { { 0, endColor.getRed() }, { 0, endColor.getGreen() }, { 0, endColor.getBlue() } }, true );
	}
	
	public FontColorAction( Label label, float duration, RGBAColor startColor, RGBAColor endColor ) {
		this( label, duration, new float[][] { { startColor.getRed(), endColor.getRed() }, { startColor.getGreen(), endColor.getGreen() }, { startColor.getBlue(), endColor.getBlue() } }, false );
	}
	
	@Override
	public Action deepCopy() {
		return new FontColorAction( this );
	}
	
	@Override
	protected void prepareForFirstUpdate() {
		if( resetFirstPoint ) {
			RGBAColor color = label.getFontColor();
			controlPoints[0][0] = color.getRed();
			controlPoints[1][0] = color.getGreen();
			controlPoints[2][0] = color.getBlue();
			if( controlPoints.length > 3 ) {
				controlPoints[3][0] = color.getAlpha();
			}
		}
	}

	@Override
	protected void update(float[] position) {
		label.setFontRed( position[0] );
		label.setFontGreen( position[1] );
		label.setFontBlue( position[2] );
		if( position.length > 3 ) {
			label.setFontAlpha(position[3]);
		}
	}
}
