package com.welronix.ui.action;

/**
 * Runs an action over and over: each time it is done, it is rewound and run again with the time
 * left over. It never ends by itself; remove it from its node, or finish() it, which finishes
 * the current run and stops.
 */
public class RepeatForeverAction extends Action {
	private Action action;
	private float elapsed;

	public RepeatForeverAction(Action action) {
		this.action = action;
	}

	@Override
	public void cancel() {
		action.cancel();
		isDone = true;
	}

	@Override
	public Action deepCopy() {
		return new RepeatForeverAction(action.deepCopy());
	}

	@Override
	public void finish() {
		if (!isDone) {
			action.finish();
			isDone = true;
		}
	}

	/**
	 * Endless.
	 */
	@Override
	public float getDuration() {
		return Float.POSITIVE_INFINITY;
	}

	@Override
	public float getElapsed() {
		return elapsed;
	}

	@Override
	public void rewind() {
		action.rewind();
		elapsed = 0;
		isDone = false;
	}

	@Override
	public void stop() {
		super.stop();
		action.stop();
	}

	@Override
	public void update(float delta) {
		if (isDone) {
			return;
		}
		elapsed += delta;
		float duration = action.getDuration();
		float left = action.getElapsed() + delta;
		action.update(delta);
		while (action.isDone()) {
			action.rewind();
			left -= duration;
			// A run that takes no time would loop here forever, so it is run once per update.
			if (duration <= 0 || left <= 0) {
				break;
			}
			action.update(left);
		}
	}
}
