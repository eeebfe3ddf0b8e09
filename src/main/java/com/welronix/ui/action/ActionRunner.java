package com.welronix.ui.action;

import com.welronix.ui.Scene;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.scene.SceneDelegateAdapter;
import com.welronix.util.IterableVector;

/**
 * Runs actions, such as scrolling, fading, and animations, on a scene.
 *
 */
public class ActionRunner extends SceneDelegateAdapter {
	private IterableVector<Action> actions = new IterableVector<Action>();
	
	/**
	 * Specifies whether or not the user can stop an Action from running.
	 * Use for actions like scrolling or other ones that may be annoying
	 * if they start and then you cannot stop them.
	 */
	public boolean cancelable;
	
	/**
	 * Whether an Action has been canceled.
	 */
	public boolean canceled;
	
	/**
	 * Finishes all running actions if they are cancelable and have not been canceled yet.
	 * @return true if the actions were canceled.
	 * 
	 */
	private boolean cancel() {
	    // This local shadows the field. It reports only whether this call finished anything.
	    boolean canceled = false;
	    // Runs at most once, because this class never clears the canceled field. Later touches
	    // then return false and leave new actions running.
	    if (cancelable && !this.canceled) {
	        for (int i = 0; i < actions.size(); i++) {
	        	// Calls finish(), not cancel(), so actions jump to their end state. They stay in
	        	// the list until the next update() sees isDone() and removes them.
	        	actions.elementAt(i).finish();	        	
	        }
        	this.canceled = true;
	        canceled = true;
	    }
	    return canceled;
	}
	
	/**
	 * Adds an {@link Action} to the list to be executed.
	 *
	 * @param action the {@link Action} to be executed.
	 */
	public void addAction(Action action) {
		actions.addElement(action);
	}
	
	/**
	 * Removes the given action so that it is no longer run.
	 * @param action - the action to be removed.
	 */
	public void removeAction(Action action) {
		actions.removeElement(action);
	}
	
	public void removeAllActions() {
		actions.removeAllElements();
	}
	
	/**
	 * Returning true means the touch was used to finish the actions.
	 */
	public boolean touchDown(Scene scene, TouchEvent.Touch[] touch, TouchEvent event) {
		// Any touch knocks out a cancelable action
		return cancel();
	}

	public boolean trackballClick(Scene scene, TrackballEvent event) {
		// Any trackball click knocks out a cancelable action
		return cancel();
	}

	public void update(Scene scene, float delta) {
	   Action action;
	   int size = actions.size();
	   actions.beginIteration();
	   if (size > 0) {
		   // The size is taken before iterating, so only the actions present at the start are updated
		   for (int i = 0; i< size; i++) {
			   action = actions.elementAt(i);
			   action.update(delta);
			   if (action.isDone()) {
				   // An action is dropped in the same update in which it reports done. It never
				   // gets another update call from this runner.
				   actions.removeElement(action);				   
			   }
		   }
	   }
	   actions.finishIteration();
	}

}
