/*
 * Runs several actions side by side as one action whose duration is that of its longest child.
 * Each update advances the shared elapsed time, finishes each child whose own duration has passed,
 * and updates the rest with the same delta. The composite is done only after a call in which no
 * child was updated. stop, cancel and rewind go to every child, and finish does too while the
 * composite is not yet done.
 */
package com.welronix.ui.action;

import java.util.Vector;

public class CompositeAction extends Action {
	private float elapsed;
	private float duration;
	public Vector<Action> actions;

	public CompositeAction(Action a1, Action a2) {
		actions = new Vector<Action>();
		actions.addElement(a1);
		actions.addElement(a2);
		duration = Math.max(a1.getDuration(), a2.getDuration());
	}

	public CompositeAction( Action a1, Action a2, Action a3 ) {
		actions = new Vector<Action>();
		actions.addElement(a1);
		actions.addElement(a2);
		actions.addElement(a3);
		duration = Math.max( a1.getDuration(), Math.max( a2.getDuration(), a3.getDuration() ) );
	}
	
	public CompositeAction(Vector<Action> actions) {
		// The given vector is stored as is, not copied. An empty vector yields duration 0, and the
		// composite becomes done on its first update.
		this.actions = actions;
		duration = 0;

		for (int i = 0; i< actions.size(); i++) {
			Action action = actions.elementAt(i);
			if (duration < action.getDuration()) {
				duration = action.getDuration();
			}
		}
	}
	
	@Override
	public void cancel() {
		for (int i = 0; i< actions.size(); i++) {
			actions.elementAt(i).cancel();
		}
		isDone = true;
	}

	@Override
	public Action deepCopy() {
		Vector<Action> copy = new Vector<Action>();
		int size = actions.size();
		for (int i=0; i<size; i++) {
			copy.addElement( actions.elementAt(i).deepCopy() );
		}
		return new CompositeAction( copy );
	}
	
	@Override
	public void finish() {
		if( !isDone ) {
			for (int i = 0; i< actions.size(); i++) {
				actions.elementAt(i).finish();
			}
			isDone = true;
		}
	}

	@Override
	public float getDuration() {
		return duration;
	}

	@Override
	public float getElapsed() {
		return elapsed;
	}

	@Override
	public void rewind() {
		for (int i = 0; i< actions.size(); i++) {
			actions.elementAt(i).rewind();
		}
		elapsed = 0;
		isDone = false;
	}
	
	@Override 
	public void stop() {
		super.stop();
		for (int i = 0; i< actions.size(); i++) {
			actions.elementAt(i).stop();
		}
	}
	
	@Override
	public void update(float delta) {
		// Don't update if the action is finished.
		if (!isDone) {

			elapsed += delta;
			// tentative isDone setting.
			isDone = true;

			// update the delta for all Actions in this composite.
			for (int i = 0; i< actions.size(); i++) {
				Action action = actions.elementAt(i);

				// if the time this action can take is up, then finish it.
				if (elapsed > action.getDuration()) {
					action.finish();
					// else update its delta
				} else {
					action.update(delta);
					isDone = false;
				}
			}
		}
	}
}
