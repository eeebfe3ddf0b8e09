package com.welronix.ui.action;

import com.welronix.util.MathUtilities;

/**
 * An implementation of Bezier curves, which let you specify different kinds
 * of motion with control points.  A BezierAction uses Bezier calculations
 * to generate values for each coordinate, then passes them to the abstract
 * update(float[]) method.  Extend this class to resize, rotate, or otherwise
 * change an element.
 *
 */
public abstract class BezierAction extends Action {
	private float	duration;
	private float	elapsed;
	protected float[][] controlPoints;
	protected float[] outputValues;
	private boolean firstUpdate = true;
	
	/**
	 * Creates a BezierAction with specified parameters.
	 * 
	 * @param duration  total duration, in seconds, of the animation corresponding to this BezierAction 
	 * @param controlPoints  The control points that define the movement of the animation,
	 * indexed as float[coordinateIndex][controlPointIndex].
	 * <ul>
	 * <li>For a straight line you would specify two control points per coordinate.</li>
	 * <li>For a Bezier curve (arch) you would specify three or more control points.</li>
	 * </ul>
	 * 
	 */
	public BezierAction(float duration, float[][] controlPoints) {
		this.duration = duration;
		this.controlPoints = controlPoints;
		// One output value per coordinate row. updateValues picks the curve type from the length
		// of row 0, so every row must hold the same number of control points.
		outputValues = new float[controlPoints.length];
	}
	
	/**
	 * For use by the deepCopy() method.
	 * 
	 * @param other The other BezierAction 
	 */
	public BezierAction(BezierAction other) {
		this.duration = other.duration;
		this.elapsed = other.elapsed;
		// Rows are copied because prepareForFirstUpdate in subclasses writes into controlPoints.
		// Without the copy, that would change the original.
		this.controlPoints = new float[other.controlPoints.length][];
		for( int i=0; i<other.controlPoints.length; i++ ) {
			this.controlPoints[i] = new float[other.controlPoints[i].length];
			System.arraycopy( other.controlPoints[i], 0, this.controlPoints[i], 0, other.controlPoints[i].length );
		}
		// A new output array rather than a copy, since it is fully rewritten on every update.
		this.outputValues = new float[other.outputValues.length];
		this.firstUpdate = other.firstUpdate;
	}
	
	@Override
	public void cancel() {
		// Only applies the starting state, and only if update() never ran. isDone and firstUpdate
		// are left unchanged, so a later update() runs prepareForFirstUpdate again.
		if( firstUpdate ) {
			// calculate the initial settings for the object being acted upon.
			prepareForFirstUpdate();
		}
	}

	/**
	 * Copies the state of this action into another BezierAction, duplicating the control points.
	 * @param copy an existing BezierAction in this case
	 */
	public void copyInto(BezierAction copy) {
		copy.duration = this.duration;
		copy.elapsed = this.elapsed;
		copy.controlPoints = new float[controlPoints.length][];
		for( int i=0; i< controlPoints.length; i++ ) {
			copy.controlPoints[i] = new float[controlPoints[i].length];
			System.arraycopy( controlPoints[i], 0, copy.controlPoints[i], 0, controlPoints[i].length );
		}
		copy.outputValues = new float[outputValues.length];
		copy.firstUpdate = firstUpdate;
	}
	
	@Override
	public float getDuration() {
		return duration;
	}

    @Override
    public float getElapsed() {
        return elapsed;
    }

    /**
     * Overridden in subclasses to perform actions which occur only on the first run of update().
     * For example, a class which manipulates an object might replace the control points in a
     * particular coordinate based on the coordinate of the object being moved.
     */
    protected void prepareForFirstUpdate() {
    }
    
	@Override
	public void rewind() {
		elapsed = 0;
		// Clearing firstUpdate makes the next update re-read the target's current state through
		// prepareForFirstUpdate.
		firstUpdate = true;
		isDone = false;
	}

	@Override
	public void update(float delta) {
		if (!isDone) {
			
			// calculate the initial settings for the object being acted upon.
			if( firstUpdate ) {
				// Cleared before the call, so the preparation runs once per run even if it calls
				// back into this action.
				firstUpdate = false;
				prepareForFirstUpdate();
			}
			
			elapsed += delta;
			// set the updated time
			// and alert if the time is up.
			if (elapsed >= duration) {
				// Clamped so the curve is never evaluated past t = 1. For example, duration 1.0,
				// elapsed 0.9 and delta 0.25 give 1.15, which becomes 1.0.
				elapsed = duration;
				isDone = true;
			}
					
			// calculate percentage completed for this action
			float percent;
			if( duration != 0 ) {
				percent = elapsed / duration;
			} else {
				// A zero-duration action jumps to its final values on its first update.
				percent = 1;
			}
			
			// compute the output values for the current position, which is between 0 and 1.
			updateValues(percent, controlPoints, outputValues);
			
			// update the object
			update(outputValues);
		}
	}
	
	/**
	 * Receives the same outputValues array on every call, and it is overwritten on the next one.
	 */
	protected abstract void update(float[] position);
	
	protected void updateValues(float t, float[][] controlPoints, float[] res) {
		// 1 point holds a constant, 2 points interpolate linearly, 3 points form a quadratic curve
		// and more points use the general form. With t = 0.25 and points 10, 30, the result is 15.
		// With t = 0.5 and points 0, 10, 0, the result is 5.
		switch (controlPoints[0].length) {
		   case 1:
	        for ( int i=0; i<controlPoints.length; i++) {
	            res[i] = controlPoints[i][0];
	        }
	        break;
		   case 2:
	        for ( int i=0; i<controlPoints.length; i++) {
		            res[i] = (controlPoints[i][1] - controlPoints[i][0]) * t + controlPoints[i][0];
	        }
	        break;
		   case 3:
	        float t2 = 1-t;
	        float t2sq = t2*t2;
	        for ( int i=0; i<controlPoints.length; i++) {
	            res[i] = controlPoints[i][0] * t2sq + 2 * t2 * t * controlPoints[i][1] + t * t * controlPoints[i][2];                
	        }
	        break;
        default:
        	int degree = controlPoints[0].length-1;
            for ( int i=0; i<controlPoints.length; i++) {
                // Reset because the loop below adds to res.
                res[i] = 0f;
            }
            float t1 = 1 - t;
            float weight;
            for (int i=0; i<=degree; i++) {
                // weight is C(degree,i)·(1−t)^(degree−i)·t^i. For degree 3, i = 1 and t = 0.5 it is
                // 3·0.25·0.5 = 0.375.
                weight = (float)Math.pow(t1, degree - i) * (float)Math.pow(t, i) * MathUtilities.binomial(degree, i);
                for ( int j=0; j<controlPoints.length; j++) {
                    res[j] += controlPoints[j][i] * weight;                
                }
            }    
	        break;
		}
	}

}
