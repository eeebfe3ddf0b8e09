package com.welronix.pba2_demobuynow.controllers;

import com.welronix.system.AnchorAlignment;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.RGBAColor;

import java.util.Vector;

/**
 * Shows a game's messages one after another in a box near the top of the screen. A message comes
 * in with its in-animation, stays for its time on screen (or until it is tapped, if it has no
 * time), and leaves with its out-animation; then its cleared listeners are told and the next one
 * comes. Touches land on the box only while a message that can be tapped away is shown; all
 * others go on to the game.
 */
public class MessageQueue extends View {
	private static final float BOX_WIDTH_SHARE = 0.7f;
	private static final float TOP_SHARE = 0.08f;
	private static final int PADDING = 10;
	private static final float IN_TIME = 0.35f;

	private static final int HIDDEN = 0, COMING_IN = 1, SHOWN = 2, GOING_OUT = 3;

	/**
	 * One message: its text, how long it stays, whether a tap clears it, an optional picture and
	 * how it comes and goes.
	 */
	public static class Message {
		/** Appears and disappears at once. */
		public static final int ANIMATION_NONE = 0;
		/** Fades in and out. */
		public static final int ANIMATION_FADE = 1;
		/** Slides down from above the screen and back up. */
		public static final int ANIMATION_SLIDE = 2;
		/** Grows from nothing and shrinks away, fading. */
		public static final int ANIMATION_POP = 3;

		public String message;
		/** Seconds on screen once in; 0 keeps it until it is tapped. */
		public float timeOnScreen;
		public boolean clearableByClicking;
		public int inAnimation = ANIMATION_FADE;
		public int outAnimation = ANIMATION_FADE;
		public float outAnimationTime = 0.25f;
		/** A picture shown above the text, by file name; null for none. */
		public String imageName;
		private Vector clearedListeners = new Vector();

		/**
		 * A message that stays until it is tapped; set its text in message.
		 */
		public Message() {
			clearableByClicking = true;
		}

		/**
		 * A message that stays until it is tapped.
		 */
		public Message(String text) {
			this();
			message = text;
		}

		/**
		 * A message that leaves by itself after timeOnScreen seconds.
		 */
		public Message(String text, float timeOnScreen) {
			message = text;
			this.timeOnScreen = timeOnScreen;
		}

		public void addClearedListener(MessageClearedListener listener) {
			clearedListeners.addElement(listener);
		}

		private void notifyCleared() {
			for (int i = 0; i < clearedListeners.size(); i++)
				((MessageClearedListener)clearedListeners.elementAt(i)).messageCleared(this);
		}

		/**
		 * Told when a message has left the screen, or was taken out of the queue.
		 */
		public interface MessageClearedListener {
			void messageCleared(Message m);
		}
	}

	private Vector queue = new Vector();
	private Message current;
	private View box;
	private int state = HIDDEN;
	private float time;
	private int boxX, boxY;

	public MessageQueue() {
		setRect(0, 0, Director.screenSize.width, Director.screenSize.height);
	}

	public void queueMessage(Message m) {
		queue.addElement(m);
		if (current == null)
			showNext();
	}

	/**
	 * Takes a message out: from the queue if it is waiting, off the screen if it is shown.
	 */
	public void removeMessage(Message m) {
		if (m == current) {
			clearCurrent();
		} else if (queue.removeElement(m)) {
			m.notifyCleared();
		}
	}

	/**
	 * Takes every message away at once.
	 */
	public void removeAllMessages() {
		Vector waiting = queue;
		queue = new Vector();
		if (current != null) {
			Message shown = current;
			finishCurrent(false);
			shown.notifyCleared();
		}
		for (int i = 0; i < waiting.size(); i++)
			((Message)waiting.elementAt(i)).notifyCleared();
	}

	private void showNext() {
		if (queue.isEmpty())
			return;
		current = (Message)queue.elementAt(0);
		queue.removeElementAt(0);
		buildBox(current);
		state = COMING_IN;
		time = 0;
		applyAnimation(current.inAnimation, 0);
	}

	private void buildBox(Message m) {
		int screenWidth = Director.screenSize.width;
		int width = (int)(screenWidth * BOX_WIDTH_SHARE);
		box = new View();
		box.setBackgroundColor(new RGBAColor(0, 0, 0, 0.7f));
		box.setInteractionEnabled(false);
		int y = PADDING;
		if (m.imageName != null) {
			Sprite image = new Sprite(m.imageName);
			image.setPosition((int)(width - image.getWidth()) / 2, y);
			box.addChild(image);
			y += (int)image.getHeight() + PADDING / 2;
		}
		Label text = new Label(m.message != null ? m.message : "");
		text.setWraps(true);
		text.setFontColor(RGBAColor.getWhiteColor());
		text.setHorizontalAlignment(AnchorAlignment.HCENTER);
		text.setWidth(width - 2 * PADDING);
		text.sizeToFit();
		text.setPosition(PADDING, y);
		box.addChild(text);
		y += (int)text.getHeight() + PADDING;
		box.setRect((screenWidth - width) / 2, (int)(Director.screenSize.height * TOP_SHARE), width, y);
		boxX = box.getX();
		boxY = box.getY();
		addChild(box);
	}

	/**
	 * Places the box for an animation at progress 0 (off) to 1 (fully in).
	 */
	private void applyAnimation(int animation, float progress) {
		float shown = Math.max(0, Math.min(1, progress));
		switch (animation) {
		case Message.ANIMATION_FADE:
			box.setOpacity(shown);
			break;
		case Message.ANIMATION_SLIDE:
			box.setOpacity(1);
			box.setY(boxY - (1 - shown) * (boxY + box.getHeight()));
			break;
		case Message.ANIMATION_POP:
			// Grows about its centre
			float scale = 0.3f + 0.7f * shown;
			box.setOpacity(shown);
			box.setScale(scale);
			box.setPosition(boxX + (1 - scale) * box.getWidth() * 0.5f, boxY + (1 - scale) * box.getHeight() * 0.5f);
			break;
		default:
			box.setOpacity(1);
			break;
		}
	}

	private void clearCurrent() {
		if (current == null || state == GOING_OUT)
			return;
		if (current.outAnimation == Message.ANIMATION_NONE || current.outAnimationTime <= 0) {
			Message gone = current;
			finishCurrent(true);
			gone.notifyCleared();
		} else {
			state = GOING_OUT;
			time = 0;
		}
	}

	private void finishCurrent(boolean next) {
		removeChild(box);
		box = null;
		current = null;
		state = HIDDEN;
		if (next)
			showNext();
	}

	@Override
	protected boolean needsUpdates() {
		return true;
	}

	@Override
	protected void update(float dt) {
		super.update(dt);
		if (current == null)
			return;
		time += dt;
		switch (state) {
		case COMING_IN:
			if (current.inAnimation == Message.ANIMATION_NONE || time >= IN_TIME) {
				applyAnimation(current.inAnimation, 1);
				state = SHOWN;
				time = 0;
			} else {
				applyAnimation(current.inAnimation, time / IN_TIME);
			}
			break;
		case SHOWN:
			if (current.timeOnScreen > 0 && time >= current.timeOnScreen)
				clearCurrent();
			break;
		case GOING_OUT:
			if (time >= current.outAnimationTime) {
				Message gone = current;
				finishCurrent(true);
				gone.notifyCleared();
			} else {
				applyAnimation(current.outAnimation, 1 - time / current.outAnimationTime);
			}
			break;
		}
	}

	/**
	 * Only the box of a message that a tap clears takes touches.
	 */
	@Override
	public View hitTest(float x, float y) {
		if (box == null || !isTappable(current) || !isInteractionEnabled() || !visible)
			return null;
		float localX = x - getXf(), localY = y - getYf();
		if (localX >= box.getXf() && localX < box.getXf() + box.getWidth() && localY >= boxY && localY < boxY + box.getHeight())
			return this;
		return null;
	}

	private static boolean isTappable(Message m) {
		return m != null && (m.clearableByClicking || m.timeOnScreen <= 0);
	}

	@Override
	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
		return true;
	}

	@Override
	public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
		return true;
	}

	@Override
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
		if (isTappable(current))
			clearCurrent();
		return true;
	}
}
