package com.welronix.ui.action;

import com.welronix.ui.interfaces.Fadable;

/**
 * Fades a {@link Fadable} from the opacity it has when the action begins to a target opacity.
 */
public class FadeToAction extends BezierAction {
	private Fadable node;

	public FadeToAction(float duration, Fadable node, float opacity) {
		// The 0 is a placeholder, replaced by the node's opacity at the first update.
		super(duration, new float[][] { { 0, opacity } });
		this.node = node;
	}

	public FadeToAction(FadeToAction other) {
		super(other);
		this.node = other.node;
	}

	@Override
	public Action deepCopy() {
		return new FadeToAction(this);
	}

	@Override
	protected void prepareForFirstUpdate() {
		controlPoints[0][0] = node.getOpacity();
	}

	@Override
	protected void update(float[] position) {
		node.setOpacity(position[0]);
	}
}
