package com.welronix.ui.action;

/**
 * Runs another action on a distorted clock: the total time is the same, but the action moves
 * through it faster at one end than at the other.
 */
public class DistortTimeAction extends Action {
	private Action action;
	private float elapsed;

	private DistortTimeAction(Action action) {
		this.action = action;
	}

	/**
	 * Wraps an action so that it starts fast and slows down to its end (at twice the normal
	 * speed at the start and standing still at the end).
	 */
	public static DistortTimeAction easeOut(Action action) {
		return new DistortTimeAction(action);
	}

	/**
	 * The ease-out curve: maps the fraction of time passed to the fraction the action should
	 * have reached.
	 */
	private static float distort(float t) {
		return 1 - (1 - t) * (1 - t);
	}

	@Override
	public void cancel() {
		action.cancel();
		isDone = true;
	}

	@Override
	public Action deepCopy() {
		DistortTimeAction copy = new DistortTimeAction(action.deepCopy());
		copy.elapsed = elapsed;
		return copy;
	}

	@Override
	public void finish() {
		if (!isDone) {
			action.finish();
			isDone = true;
		}
	}

	@Override
	public float getDuration() {
		return action.getDuration();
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
		float duration = action.getDuration();
		if (duration <= 0) {
			action.update(delta);
		} else {
			float before = duration * distort(Math.min(elapsed / duration, 1));
			elapsed += delta;
			float after = duration * distort(Math.min(elapsed / duration, 1));
			if (elapsed >= duration) {
				// Lands exactly on the end, whatever rounding the steps had.
				action.finish();
			} else {
				action.update(after - before);
			}
		}
		if (action.isDone()) {
			isDone = true;
		}
	}
}
