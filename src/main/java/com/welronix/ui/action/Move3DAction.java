/*
 * Moves a 3D object's x, y and z along Bezier curves, with one control-point row per axis. Each
 * interpolated position is written with setX, setY and setZ.
 */
package com.welronix.ui.action;

import com.welronix.ui.Object3D;

public class Move3DAction extends BezierAction {

    private Object3D object;
    private boolean resetFirstPoint;
    
    public Move3DAction(Object3D object, float duration, float[][] controlPoints) {
        super( duration, controlPoints );
        this.object = object;
    }

    public Move3DAction(Object3D object, float duration, float moveX, float moveY, float moveZ ) {
        // Because resetFirstPoint is true, the leading zeros are replaced by the object's position
        // at the first update. So moveX, moveY and moveZ act as end coordinates: from x 4 with
        // moveX 10, x runs from 4 to 10.
        super( duration, new float[][] { { 0, moveX }, { 0, moveY }, { 0, moveZ } } );
        this.object = object;
        this.resetFirstPoint = true;
    }

    public Move3DAction(Object3D object, float duration, float startX, float startY, float startZ, float endX, float endY, float endZ ) {
        super( duration, new float[][] { { startX, endX }, { startY, endY }, { startZ, endZ } } );
        this.object = object;
    }

    public Move3DAction(Move3DAction other) {
        super(other);
        this.object = other.object;
        this.resetFirstPoint = other.resetFirstPoint;
    }
    
	@Override
	public Action deepCopy() {
		return new Move3DAction( this );
	}

    @Override
	protected void prepareForFirstUpdate() {
		if( resetFirstPoint ) {
			controlPoints[0][0] = object.getX();
			controlPoints[1][0] = object.getY();
			controlPoints[2][0] = object.getZ();
		}
	}

	@Override
    protected void update(float[] position) {
    	object.setX(position[0]);
    	object.setY(position[1]);
    	object.setZ(position[2]);
	}
    
}
