package com.welronix.ui.action;

/**
 * The class that represents an animation.  Abstract class; use subclasses to represent specific actions.
 *
 */
public abstract class Action {
	/**
	 * True if the {@link Action} is complete.
	 */
	protected boolean isDone;

	/**
	 * Returns the total duration, in seconds, of the {@link Action}.
	 * @return the total duration of the {@link Action}, in seconds.
	 */
	public abstract float getDuration();

    /**
     * Gets the elapsed time of the {@link Action}, in seconds.
     *
     * @return the elapsed time, in seconds
     */
    public abstract float getElapsed();
    
    /**
     * Create a copy of this Action which can be modified (for example to
     * change when it starts) without affecting the original.
     * @return a duplicate of this Action that is not affected by changes to the original
     */
    public abstract Action deepCopy();

    /**
     * Rewinds the {@link Action}.  Sets the elapsed time to zero.
     */
    public abstract void rewind();

    /**
     * Updates the {@link Action} by applying a specified time delta.
     *
     * @param delta the time delta to apply to the action, in seconds
     */
    public abstract void update(float delta);
    
    /**
     * Stops the {@link Action} in its tracks.  Does not reset the elapsed time.
     *
     */
    public void stop() {
    	// Only marks the action done; elapsed is left where it was. update() in BezierAction and
    	// CompositeAction does nothing once isDone is true, so a stopped action stays frozen until
    	// rewind().
    	isDone = true;
    }
    
    /**
     * Cancels the {@link Action}.  While the finish() method should cause a
     * normal Action to immediately perform its action resulting in its final
     * state, a canceled {@link Action} will perform some specified operation
     * defined by the subclass.
     */
    public abstract void cancel();
    
    /**
     * Causes the Action to finish immediately.  The final result will be the same
     * as if the Action had finished normally.
     */
    public void finish() {
    	// Passes the whole duration as one delta. For a BezierAction this pushes elapsed past the
    	// end, clamps it to duration and applies the final values. An action that is already done
    	// ignores the call.
    	update( getDuration() );
    }
    
    /**
     * Returns true if the {@link Action} is finished executing.
     *
     * @return true if the Action is finished executing.
     */
    public boolean isDone() {
    	return isDone;
    }	
}
