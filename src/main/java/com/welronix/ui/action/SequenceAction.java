package com.welronix.ui.action;

import java.util.Vector;

/**
 * Runs its child actions one after another. The duration is the sum of the children's durations,
 * computed once here and not recomputed later.
 */
public class SequenceAction extends Action {
    private Vector<Action> actions;
    private int currentActionIndex;
    private float duration;
    private float elapsed;

    /**
     * Create a sequence action that causes the view to run through multiple
     * actions.
     */
    public SequenceAction(Action action1, Action action2) {
        actions = new Vector<Action>();
        actions.addElement(action1);
        actions.addElement(action2);
        duration = action1.getDuration() + action2.getDuration();
    }

    /**
     * Create a sequence action that causes the view to run through multiple
     * actions.
     */
    public SequenceAction(Action action1, Action action2, Action action3) {
        actions = new Vector<Action>();
        actions.addElement(action1);
        actions.addElement(action2);
        actions.addElement(action3);
        duration = action1.getDuration() + action2.getDuration() + action3.getDuration();
    }

    /**
     * Create a sequence action that causes the view to run through multiple
     * actions.
     */
    public SequenceAction(Action action1, Action action2, Action action3, Action action4) {
        actions = new Vector<Action>();
        actions.addElement(action1);
        actions.addElement(action2);
        actions.addElement(action3);
        actions.addElement(action4);
        duration = action1.getDuration() + action2.getDuration() + action3.getDuration()
                + action4.getDuration();
    }

    /**
     * Create a sequence action that causes the view to run through multiple
     * actions.
     */
    public SequenceAction(Action action1, Action action2, Action action3, Action action4,
            Action action5) {
        actions = new Vector<Action>();
        actions.addElement(action1);
        actions.addElement(action2);
        actions.addElement(action3);
        actions.addElement(action4);
        actions.addElement(action5);
        duration = action1.getDuration() + action2.getDuration() + action3.getDuration()
                + action4.getDuration() + action5.getDuration();
    }

    /**
     * Create a sequence action that causes the view to run through multiple
     * actions.
     * 
     * @param actions
     *            a list of Action objects
     */
    public SequenceAction(Vector<Action> actions) {
        // The given vector is kept, not copied. Elements added or removed by the caller later
        // change what runs, but not the stored duration.
        this.actions = actions;
        int numActions = actions.size();
        for (int i = 0; i < numActions; i++) {
            Action action = actions.elementAt(i);
            duration += action.getDuration();
        }
    }

    /**
     * Create a sequence action that causes the view to run through multiple
     * actions.
     * 
     * @param actions
     *            an array of Action objects
     */
    public SequenceAction(Action[] actions) {
        this.actions = new Vector<Action>(actions.length);
        for (int i = 0; i < actions.length; i++) {
            Action action = actions[i];
            this.actions.addElement(action);
            duration += action.getDuration();
        }
    }

    public void cancel() {
        // Every child is cancelled in reverse order, including ones already finished and ones not
        // yet started.
        for (int i = actions.size() - 1; i >= 0; i--) {
            actions.elementAt(i).cancel();
        }
        isDone = true;
    }

    public Action deepCopy() {
        Vector<Action> actionsCopy = new Vector<Action>();
        int numActions = actions.size();
        for (int i = 0; i < numActions; i++) {
            actionsCopy.addElement(actions.elementAt(i).deepCopy());
        }
        return new SequenceAction(actionsCopy);
    }

    public void finish() {
        if (!isDone) {
            int numActions = actions.size();
            // Only the current and later children are finished, since earlier ones are already
            // done.
            for (int i = currentActionIndex; i < numActions; i++) {
                actions.elementAt(i).finish();
            }
            isDone = true;
        }
    }

    public float getDuration() {
        return duration;
    }

    public float getElapsed() {
        return elapsed;
    }

    public void rewind() {
        currentActionIndex = 0;
        elapsed = 0f;
        int numActions = actions.size();
        for (int i = 0; i < numActions; i++) {
            Action action = actions.elementAt(i);
            action.rewind();
        }
        isDone = false;
    }

    public void stop() {
        super.stop();
        // Once every child is done, currentActionIndex equals the size, so there is no current
        // child to stop.
        if (currentActionIndex < actions.size()) {
            actions.elementAt(currentActionIndex).stop();
        }
    }

    public void update(float delta) {
        if (isDone) {
            return;
        }
        elapsed += delta;

        int numActions = actions.size();
        while (currentActionIndex < numActions) {
            Action action = actions.elementAt(currentActionIndex);
            float thisActionDuration = action.getDuration();
            // When no time is left, stop before any child that needs time. Zero-duration children
            // still run with zero or negative delta, so they fire in the same frame as the child
            // before them.
            if (delta <= 0f && thisActionDuration > 0f) {
                break;
            }
            // Read before the update so the time this child actually consumed is known. For
            // example, a 1.0 s child at 0.8 s elapsed given delta 0.5 uses 0.2, leaving 0.3 for
            // the next child.
            float actionElapsed = action.getElapsed();
            action.update(delta);
            if (action.isDone()) {
                currentActionIndex++;
                // Delta can go negative if a child reports done before reaching its full duration.
                delta -= (thisActionDuration - actionElapsed);
            } else {
                break;
            }
        }
        if (currentActionIndex >= numActions) {
            isDone = true;
            // Actions may have updated more than delta because delta can go
            // negative when an action is done - set elapsed to duration so this
            // doesn't screw up later things.
            elapsed = duration;
        }
    }
}
