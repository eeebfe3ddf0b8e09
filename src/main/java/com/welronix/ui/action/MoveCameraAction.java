/*
 * Animates a View3D camera along Bezier curves. The first three control-point rows drive the
 * camera location, and rows three to five, when present, drive its target. When
 * updateInitialValues is set, the first update replaces the first point of each animated row with
 * the camera's current location and target, so the motion starts from where the camera is. The
 * relative flag is only passed on to setCameraTarget.
 */
package com.welronix.ui.action;

import com.welronix.ui.View3D;

public class MoveCameraAction extends BezierAction {

    private View3D viewToAnimate;
    private boolean updateInitialValues;
    private boolean relative;
   
    public MoveCameraAction(View3D viewToAnimate, float x, float y, float z) {
        // With duration 0, BezierAction uses a completion of 1 and each row holds a single control
        // point. So the first update places the camera at (x, y, z) at once and the action is
        // done.
        this( viewToAnimate, 0, false, false, new float[][] { new float[] { x }, new float[] { y }, new float[] { z } } );
    }
    
    public MoveCameraAction(View3D view, float duration, float x, float y, float z) {
        this( view, duration, true, false, new float[][] { { 0, x }, { 0, y }, { 0, z } } );
    }

    public MoveCameraAction(View3D view, float duration, float startX, float startY, float startZ, float endX, float endY, float endZ) {
        this( view, duration, true, false, new float[][] { { 0, startX, endX }, { 0, startY, endY }, { 0, startZ, endZ } } );
    }
    
    public MoveCameraAction( View3D viewToAnimate, float duration, boolean updateInitialValues, boolean relative, float[][] controlPoints ) {
        super(duration, controlPoints);
        this.updateInitialValues = updateInitialValues;
        this.relative = relative;
        this.viewToAnimate = viewToAnimate;
    }
    
    public MoveCameraAction(MoveCameraAction other) {
        super( other );
        this.viewToAnimate = other.viewToAnimate;
        this.updateInitialValues = other.updateInitialValues;
        this.relative = other.relative;
    }
    
    @Override
    public Action deepCopy() {
        return new MoveCameraAction(this);
    }
    
    @Override
    protected void prepareForFirstUpdate() {
        if( updateInitialValues ) {
            controlPoints[0][0] = viewToAnimate.getCameraLocationX();
            controlPoints[1][0] = viewToAnimate.getCameraLocationY();
            controlPoints[2][0] = viewToAnimate.getCameraLocationZ();
            // Any row count above three needs all six rows, since rows 3, 4 and 5 are indexed both
            // here and in update.
            if( controlPoints.length > 3 ) {
                controlPoints[3][0] = viewToAnimate.getCameraTargetX();
                controlPoints[4][0] = viewToAnimate.getCameraTargetY();
                controlPoints[5][0] = viewToAnimate.getCameraTargetZ();
            }
        }
    }

    @Override
    protected void update(float[] position) {
        viewToAnimate.setCameraLocation( position[0], position[1], position[2] );
        if( position.length > 3 ) {
            // More than three coordinates means a camera target is animated as well
            viewToAnimate.setCameraTarget(position[3], position[4], position[5], relative);
        }
    }

}
