/*
 * Does nothing but count time, and reports done once the summed deltas reach the duration.
 */
package com.welronix.ui.action;

public class WaitAction extends Action {
    private float duration;
    private float elapsed;

    public WaitAction(float duration) {
        this.duration = duration;
    }

    public void cancel() {
        isDone = true;
    }

    public Action deepCopy() {
        return new WaitAction(duration);
    }

    public void finish() {
        isDone = true;
    }

    public float getDuration() {
        return duration;
    }

    public float getElapsed() {
        return elapsed;
    }

    public void rewind() {
        isDone = false;
        elapsed = 0f;
    }

    public void update(float delta) {
        elapsed += delta;
        // Uses >=, so a zero duration finishes on the first update, even with a delta of 0.
        if (elapsed >= duration) {
            isDone = true;
        }
    }
}
