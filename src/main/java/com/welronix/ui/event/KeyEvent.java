/*
 * Holds one key press (a character, an alternate character and a numeric key code) with its
 * timestamp, and hands itself to a View's keyEvent handler when dispatched.
 */
package com.welronix.ui.event;

import com.welronix.ui.View;

public class KeyEvent extends Event {

	public static final int KEY_DOWN = 20;

	public static final int KEY_ENTER = 10;

	public static final int KEY_ESCAPE = 4;

	public static final int KEY_FIRE = 23;

	public static final int KEY_LEFT = 21;

	public static final int KEY_RIGHT = 22;

	public static final int KEY_UP = 19;

	public static final int KEY_VOLUME_DOWN = 25;

    public static final int KEY_VOLUME_UP = 24;
	public static final int KEY_CLEAR = 127;
    public static final int KEY_MENU = 149;
    public static final int KEY_BUTTON_L1 = 102;
    public static final int KEY_BUTTON_R1 = 103;
    public static final int KEY_BUTTON_SELECT = 109;
    public static final int KEY_BUTTON_START = 108;
	
	private char character;

	private char altedChar;

	private int keyCode;

	/**
	 * The timestamp goes to the Event superclass, and the three key values are stored as given,
	 * without checking.
	 */
	public KeyEvent(char character, char altedCharacter, int keyCode, long timestamp) {
		super(timestamp);
		this.character = character;
        this.altedChar = altedCharacter;
		this.keyCode = keyCode;
	}

	/**
	 * Returns the view's own result, so the caller learns whether the view took the key.
	 */
	public boolean dispatch(View view) {
		return view.keyEvent(this);
	}

	public char getAltedChar() {
		 return altedChar;
	}
	
	public char getCharacter() {
		return character;
	}

	public int getKeyCode() {
		return keyCode;
	}
}
