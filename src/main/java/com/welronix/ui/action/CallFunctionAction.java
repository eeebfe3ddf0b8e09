package com.welronix.ui.action;

/**
 * Runs a Runnable once and is then done. It takes no time, so in a SequenceAction it runs in the
 * same frame as the action before it finishes.
 */
public class CallFunctionAction extends Action {
	private Runnable function;

	public CallFunctionAction(Runnable function) {
		this.function = function;
	}

	/**
	 * Marks the action done without running the function.
	 */
	@Override
	public void cancel() {
		isDone = true;
	}

	@Override
	public Action deepCopy() {
		return new CallFunctionAction(function);
	}

	@Override
	public float getDuration() {
		return 0;
	}

	@Override
	public float getElapsed() {
		return 0;
	}

	@Override
	public void rewind() {
		isDone = false;
	}

	@Override
	public void update(float delta) {
		if (!isDone) {
			// Done before the call, so a function that finishes this action's node does not run
			// it a second time.
			isDone = true;
			function.run();
		}
	}
}
