/*
 * Animates the camera target of a View3D by giving BezierAction a duration and control points.
 * Each set of three values it receives becomes a setCameraTarget call that carries the relative
 * flag.
 */
package com.welronix.ui.action;

import com.welronix.ui.View3D;

public class TargetCameraAction extends BezierAction {
    private View3D viewToAnimate;
    private boolean relative;

    public TargetCameraAction(View3D viewToAnimate, float x, float y, float z, boolean relative) {
        // Uses a zero duration and one control point per axis, given as rows for x, y and z.
        this(viewToAnimate, 0f, relative, new float[][] { { x }, { y }, { z } });
    }

    public TargetCameraAction(View3D viewToAnimate, float duration, boolean relative,
            float[][] controlPoints) {
        super(duration, controlPoints);
        this.viewToAnimate = viewToAnimate;
        this.relative = relative;
    }

    public TargetCameraAction(TargetCameraAction action) {
        super(action);
        // The copy drives the same view.
        viewToAnimate = action.viewToAnimate;
        relative = action.relative;
    }

    public Action deepCopy() {
        return new TargetCameraAction(this);
    }

    protected void prepareForFirstUpdate() {
    }

    protected void update(float[] t) {
        viewToAnimate.setCameraTarget(t[0], t[1], t[2], relative);
    }
}
