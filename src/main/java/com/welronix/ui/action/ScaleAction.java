/*
 * Scales a View by interpolating one or two factors along Bezier curves and passing them to
 * setScale on each update.
 */
package com.welronix.ui.action;

import com.welronix.ui.View;

public class ScaleAction extends BezierAction {

    private View object;
    private float[] transform;
    
	public ScaleAction(View node, float duration, float[][] controlPoints) {
		super(duration, controlPoints);
		this.object = node;
		this.transform = new float[9];
	}
	
	public ScaleAction(View node, float duration, float scaleX, float scaleY) {
		// A single row means the two arguments are control points of one uniform factor, so update
		// takes the one-value branch. With {1, 2}, halfway through it calls setScale(1.5).
		this( node, duration, new float[][] { { scaleX, scaleY } } );
	}

	public ScaleAction(View node, float duration, float scaleX, float scaleY, float scaleZ) {
		this( node, duration, new float[][] { { scaleX, scaleY, scaleZ } });
	}

	public ScaleAction(View node, float duration, float scaleX, float scaleY, float scaleZ, float scaleW) {
        this( node, duration, new float[][] { { scaleX, scaleY, scaleZ, scaleW } });
    }

	public ScaleAction(ScaleAction other) {
		super(other);
		this.object = other.object;
		this.transform = new float[9];
		System.arraycopy( other.transform, 0, this.transform, 0, 9 );
	}
	
	@Override
	public Action deepCopy() {
		return new ScaleAction( this );
	}
	
	@Override
	protected void prepareForFirstUpdate() {
		object.getTransformRowMajor( transform );
	}

	@Override
	protected void update(float[] position) {
		if( position.length == 1 ) {
			float scale = position[0];
			object.setScale(scale);
		} else if( position.length == 2 ) {
			// Separate x and y factors need two rows, which only the first constructor can supply.
			float scaleX = position[0];
			float scaleY = position[1];
			object.setScale(scaleX, scaleY);
		}
	}

}
