package com.welronix.ui.scene;

import com.welronix.ui.Scene;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;

/**
 * Receives a scene's events before its views do, and its updates. The methods return true when
 * they consumed the event, which stops it from going further.
 */
public interface SceneDelegate {

	boolean keyEvent(Scene scene, KeyEvent event);

	boolean unhandledKeyEvent(Scene scene, KeyEvent event);

	boolean touchEvent(Scene scene, TouchEvent.Touch[] touches, TouchEvent event);

	boolean unhandledTouchEvent(Scene scene, TouchEvent.Touch[] touches, TouchEvent event);

	boolean trackballEvent(Scene scene, TrackballEvent event);

	boolean unhandledTrackballEvent(Scene scene, TrackballEvent event);

	/**
	 * Called every frame before the scene's children and actions are updated.
	 */
	void update(Scene scene, float time);
}
