/*
 * Scales a renderable node's 3×3 transform relative to the transform read at the first update.
 * Each update multiplies that stored copy by the interpolated factors, so scaling does not
 * compound from frame to frame. Which factors apply depends on the number of control-point rows.
 */
package com.welronix.ui.action;

import com.welronix.ui.AbstractRenderableNode;

public class Scale3DAction extends BezierAction {

    private AbstractRenderableNode object;
    private float[] transform;
    
	public Scale3DAction(AbstractRenderableNode node, float duration, float[][] controlPoints) {
		super(duration, controlPoints);
		this.object = node;
		this.transform = new float[9];
	}
	
	public Scale3DAction(AbstractRenderableNode node, float duration, float scaleX, float scaleY) {
		// These constructors build a single row, so their arguments are successive control points
		// of one uniform factor. With {1, 2} the factor is 1.5 halfway through, and three or four
		// values give a curved path.
		this( node, duration, new float[][] { { scaleX, scaleY } } );
	}

	public Scale3DAction(AbstractRenderableNode node, float duration, float scaleX, float scaleY, float scaleZ) {
		this( node, duration, new float[][] { { scaleX, scaleY, scaleZ } });
	}

	public Scale3DAction(AbstractRenderableNode node, float duration, float scaleX, float scaleY, float scaleZ, float scaleW) {
        this( node, duration, new float[][] { { scaleX, scaleY, scaleZ, scaleW } });
    }

	public Scale3DAction(Scale3DAction other) {
		super(other);
		this.object = other.object;
		this.transform = new float[9];
		System.arraycopy( other.transform, 0, this.transform, 0, 9 );
	}
	
	@Override
	public Action deepCopy() {
		return new Scale3DAction( this );
	}
	
	@Override
	protected void prepareForFirstUpdate() {
		object.getTransformRowMajor( transform );
	}

	@Override
	protected void update(float[] position) {
		if( position.length == 1 ) {
			float scale = position[0];
			// Every entry is multiplied by the same factor, so from the identity a factor of 2
			// gives a diagonal of 2, 2, 2.
			object.setTransformArbitrarily(
					transform[0] * scale,
					transform[1] * scale,
					transform[2] * scale,
					transform[3] * scale,
					transform[4] * scale,
					transform[5] * scale,
					transform[6] * scale,
					transform[7] * scale,
					transform[8] * scale );
		} else if( position.length == 3 ) {
			// This branch is reached only with three rows. Each factor multiplies one column of
			// the row-major matrix, so from the identity it gives the diagonal (scaleX, scaleY,
			// scaleZ).
			float scaleX = position[0];
			float scaleY = position[1];
			float scaleZ = position[2];
			object.setTransformArbitrarily(
					transform[0] * scaleX,
					transform[1] * scaleY,
					transform[2] * scaleZ,
					transform[3] * scaleX,
					transform[4] * scaleY,
					transform[5] * scaleZ,
					transform[6] * scaleX,
					transform[7] * scaleY,
					transform[8] * scaleZ );
		}
	}

}
