package com.welronix.ui.action;

import com.welronix.ui.View;
import com.welronix.util.RGBAColor;

/**
 * Changes the background color of a {@link View} from one color to another. As with
 * {@link ColorAction}, alpha is only animated when asked for; otherwise it keeps the start
 * color's alpha.
 */
public class BackgroundColorAction extends BezierAction {
	private View view;

	public BackgroundColorAction(View view, RGBAColor startColor, RGBAColor endColor, float duration, boolean animateAlpha) {
		super(duration, new float[][] { { startColor.getRed(), endColor.getRed() }, { startColor.getGreen(), endColor.getGreen() },
				{ startColor.getBlue(), endColor.getBlue() },
				{ startColor.getAlpha(), animateAlpha ? endColor.getAlpha() : startColor.getAlpha() } });
		this.view = view;
	}

	public BackgroundColorAction(BackgroundColorAction other) {
		super(other);
		this.view = other.view;
	}

	@Override
	public Action deepCopy() {
		return new BackgroundColorAction(this);
	}

	@Override
	protected void update(float[] position) {
		// RGBAColor cannot be changed, so every step sets a new color.
		view.setBackgroundColor(new RGBAColor(position[0], position[1], position[2], position[3]));
	}
}
