/*
 * A scene that uses a screenshot taken by updateBackground as its texture and releases that
 * texture when the scene disappears.
 */
package com.welronix.pba2_demobuynow.scenes;

import com.welronix.ui.Director;
import com.welronix.ui.Scene;

public class GameFinalScoreCardScene extends Scene
{
	public void updateBackground()
	{
		texture = Director.createTextureFromScreenshot();
	}

	@Override
	public void sceneDidDisappear(boolean animated)
	{
		texture = null;
	}
}
