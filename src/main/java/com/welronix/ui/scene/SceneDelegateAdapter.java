package com.welronix.ui.scene;

import com.welronix.ui.Scene;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;

public class SceneDelegateAdapter implements SceneDelegate {

	@Override
	public boolean keyEvent(Scene scene, KeyEvent event) {
		boolean handled;
		switch (event.getCharacter()) {
		case '\u0004': // escape
			handled = escapePressed(scene, event);
			break;
		case '\n': // enter
			handled = enterPressed(scene, event);
			break;
		case '\u0095': // menu
			handled = menuPressed(scene, event);
			break;
		default:
			handled = false;
		}

		return handled;
	}

	@Override
	public boolean touchEvent(Scene scene, TouchEvent.Touch[] touches, TouchEvent event) {
		boolean handled;
		switch (event.getType()) {
		case TouchEvent.DOWN:
			handled = touchDown(scene, touches, event);
			break;
		case TouchEvent.MOVE:
			handled = touchMove(scene, touches, event);
			break;
		case TouchEvent.UP:
			handled = touchUp(scene, touches, event);
			break;
		default:
			handled = false;
		}
		return handled;
	}

	@Override
	public boolean trackballEvent(Scene scene, TrackballEvent event) {
		boolean handled;
		switch (event.getType()) {
		case TrackballEvent.CLICK:
			handled = trackballClick(scene, event);
			break;
		case TrackballEvent.MOVE:
			handled = trackballMove(scene, event);
			break;
		case TrackballEvent.UNCLICK:
			handled = trackballUnclick(scene, event);
			break;
		default:
			handled = false;
		}
		return handled;
	}

	public boolean escapePressed(Scene scene, KeyEvent event) {
		return false;
	}

	public boolean enterPressed(Scene scene, KeyEvent event) {
		return false;
	}

	public boolean menuPressed(Scene scene, KeyEvent event) {
		return false;
	}

	public boolean touchDown(Scene scene, TouchEvent.Touch[] touches, TouchEvent event) {
		return false;
	}

	public boolean touchMove(Scene scene, TouchEvent.Touch[] touches, TouchEvent event) {
		return false;
	}

	public boolean touchUp(Scene scene, TouchEvent.Touch[] touches, TouchEvent event) {
		return false;
	}

	public boolean trackballClick(Scene scene, TrackballEvent event) {
		return false;
	}

	public boolean trackballMove(Scene scene, TrackballEvent event) {
		return false;
	}

	public boolean trackballUnclick(Scene scene, TrackballEvent event) {
		return false;
	}

	public boolean unhandledEscapePressed(Scene scene, KeyEvent event) {
		return false;
	}

	public boolean unhandledEnterPressed(Scene scene, KeyEvent event) {
		return false;
	}

	public boolean unhandledMenuPressed(Scene scene, KeyEvent event) {
		return false;
	}

	@Override
	public boolean unhandledKeyEvent(Scene scene, KeyEvent event) {
		boolean handled;
		switch (event.getCharacter()) {
		case '\u0004': // escape
			handled = unhandledEscapePressed(scene, event);
			break;
		case '\n': // enter
			handled = unhandledEnterPressed(scene, event);
			break;
		case '\u0095': // menu
			handled = unhandledMenuPressed(scene, event);
			break;
		default:
			handled = false;
		}

		return handled;
	}

	@Override
	public boolean unhandledTouchEvent(Scene scene, TouchEvent.Touch[] touches, TouchEvent event) {
		boolean handled;
		switch (event.getType()) {
		case TouchEvent.DOWN:
			handled = unhandledTouchDown(scene, touches, event);
			break;
		case TouchEvent.MOVE:
			handled = unhandledTouchMove(scene, touches, event);
			break;
		case TouchEvent.UP:
			handled = unhandledTouchUp(scene, touches, event);
			break;
		default:
			handled = false;
		}
		return handled;
	}

	@Override
	public boolean unhandledTrackballEvent(Scene scene, TrackballEvent event) {
		boolean handled;
		switch (event.getType()) {
		case TrackballEvent.CLICK:
			handled = unhandledTrackballClick(scene, event);
			break;
		case TrackballEvent.MOVE:
			handled = unhandledTrackballMove(scene, event);
			break;
		case TrackballEvent.UNCLICK:
			handled = unhandledTrackballUnclick(scene, event);
			break;
		default:
			handled = false;
		}
		return handled;
	}

	public boolean unhandledTouchDown(Scene scene, TouchEvent.Touch[] touches, TouchEvent event) {
		return false;
	}

	public boolean unhandledTouchMove(Scene scene, TouchEvent.Touch[] touches, TouchEvent event) {
		return false;
	}

	public boolean unhandledTouchUp(Scene scene, TouchEvent.Touch[] touches, TouchEvent event) {
		return false;
	}

	public boolean unhandledTrackballClick(Scene scene, TrackballEvent event) {
		return false;
	}

	public boolean unhandledTrackballMove(Scene scene, TrackballEvent event) {
		return false;
	}

	public boolean unhandledTrackballUnclick(Scene scene, TrackballEvent event) {
		return false;
	}

	@Override
	public void update(Scene scene, float time) {

	}

}
