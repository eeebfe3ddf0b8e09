package com.welronix.ui.transition;

import javax.microedition.khronos.opengles.GL10;

import com.welronix.ui.Scene;

/**
 * Takes the Director from one scene to the next over a given time, drawn instead of the scenes
 * while it runs. This base class cuts from the outgoing scene to the incoming one halfway
 * through; subclasses draw something smoother. With a duration of 0 it is done on its first
 * update.
 */
public class Transition {
	protected float duration;
	protected float elapsed;
	protected Scene inScene;
	protected Scene outScene;

	public Transition(float duration) {
		this.duration = duration;
	}

	public Scene getInScene() {
		return inScene;
	}

	public Scene getOutScene() {
		return outScene;
	}

	public void setInScene(Scene inScene) {
		this.inScene = inScene;
	}

	public void setOutScene(Scene outScene) {
		this.outScene = outScene;
	}

	public boolean isDone() {
		return elapsed >= duration;
	}

	/**
	 * The scene being shown is kept moving while the transition runs.
	 */
	public boolean shouldUpdateInScene() {
		return inScene != null;
	}

	public boolean shouldUpdateOutScene() {
		return outScene != null;
	}

	public void update(float dt) {
		elapsed += dt;
	}

	public void render(GL10 gl) {
		Scene shown = elapsed * 2 < duration && outScene != null ? outScene : inScene;
		if (shown != null) {
			shown.render(gl);
		}
	}
}
