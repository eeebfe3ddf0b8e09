package com.welronix.ui.control;

import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.util.Rect;

/**
 * A modal dialog: a prompt, a row of buttons and, for the input forms, a text field. The dialog
 * is put on screen by the {@link DialogDisplayer} the caller passes (the activity, which shows it
 * as an Android dialog); when a button is pressed the {@link DialogListener} is told, with the
 * index of the button and the text typed.
 * <p>
 * Only one dialog is up at a time: a new dialog takes the place of the one showing, whose
 * listener is then never called. While a dialog is up it is the Director's dialog, so the scene
 * behind it gets no input; the scene keeps running.
 */
public class DialogView extends View {

	/**
	 * Told when the dialog is answered.
	 */
	public interface DialogListener {
		/**
		 * Called once, when a button is pressed; getResponseIndex() and getResponseString() hold
		 * the answer.
		 */
		void dialogComplete(DialogView dialog);
	}

	/**
	 * Puts dialogs on screen.
	 */
	public interface DialogDisplayer {
		/**
		 * Shows the dialog: getPrompt(), one button per getButtons() entry, and a text field when
		 * getInputType() is not INPUT_NONE, starting with getInitialText() and holding at most
		 * getMaxLength() characters. The dialog can only be left through its buttons. When one is
		 * pressed, the displayer calls {@link DialogView#complete(int, String)}, on the thread the
		 * listener should run on.
		 */
		void showDialog(DialogView dialog);

		/**
		 * Takes the dialog off screen without an answer, because another one takes its place.
		 */
		void dismissDialog(DialogView dialog);
	}

	/** A message and buttons, no text field. */
	public static final int INPUT_NONE = 0;
	/** A one-line text field. */
	public static final int INPUT_TEXT = 1;
	/** A text field of several lines. */
	public static final int INPUT_MULTILINE = 2;
	/** A one-line text field that hides what is typed. */
	public static final int INPUT_PASSWORD = 3;

	private static DialogView current;

	private DialogListener listener;
	private DialogDisplayer displayer;
	private String prompt;
	private String[] buttons;
	private int inputType;
	private boolean fullWidth;
	private String initialText;
	private int maxLength;

	private boolean answered;
	private int responseIndex = -1;
	private String responseString;

	private DialogView(DialogListener listener, DialogDisplayer displayer, String prompt, String[] buttons, int inputType,
			boolean fullWidth, String initialText, int maxLength) {
		super((Rect) null);
		this.listener = listener;
		this.displayer = displayer;
		this.prompt = prompt;
		this.buttons = buttons;
		this.inputType = inputType;
		this.fullWidth = fullWidth;
		this.initialText = initialText;
		this.maxLength = maxLength;
	}

	/**
	 * Shows a message with buttons.
	 */
	public static void ask(DialogListener listener, DialogDisplayer displayer, String prompt, String[] buttons) {
		show(new DialogView(listener, displayer, prompt, buttons, INPUT_NONE, false, null, 0));
	}

	/**
	 * Asks for a line of text, starting with initialText, of at most maxLength characters.
	 */
	public static void inputText(DialogListener listener, DialogDisplayer displayer, String prompt, String[] buttons,
			String initialText, int maxLength) {
		show(new DialogView(listener, displayer, prompt, buttons, INPUT_TEXT, false, initialText, maxLength));
	}

	/**
	 * As inputText, with the field as wide as the screen allows.
	 */
	public static void inputTextFullWidth(DialogListener listener, DialogDisplayer displayer, String prompt, String[] buttons,
			String initialText, int maxLength) {
		show(new DialogView(listener, displayer, prompt, buttons, INPUT_TEXT, true, initialText, maxLength));
	}

	/**
	 * As inputTextFullWidth, with a field of several lines.
	 */
	public static void multilineInputTextFullWidth(DialogListener listener, DialogDisplayer displayer, String prompt,
			String[] buttons, String initialText, int maxLength) {
		show(new DialogView(listener, displayer, prompt, buttons, INPUT_MULTILINE, true, initialText, maxLength));
	}

	/**
	 * As inputTextFullWidth, hiding what is typed.
	 */
	public static void passwordInputTextFullWidth(DialogListener listener, DialogDisplayer displayer, String prompt,
			String[] buttons, String initialText, int maxLength) {
		show(new DialogView(listener, displayer, prompt, buttons, INPUT_PASSWORD, true, initialText, maxLength));
	}

	private static void show(DialogView dialog) {
		DialogView replaced;
		synchronized (DialogView.class) {
			replaced = current;
			if (replaced != null) {
				// Marked answered, so a button pressed on it from now on is ignored.
				replaced.answered = true;
			}
			current = dialog;
		}
		if (replaced != null) {
			replaced.displayer.dismissDialog(replaced);
		}
		Director.setDialog(dialog);
		dialog.displayer.showDialog(dialog);
	}

	/**
	 * Answers the dialog: called by the displayer when a button is pressed. The text is cut to the
	 * maximum length. The listener is called on this thread; later calls are ignored, as are
	 * calls on a dialog another one has replaced.
	 * @param buttonIndex the index in getButtons() of the button pressed
	 * @param text the text in the field, or null when there is none
	 */
	public void complete(int buttonIndex, String text) {
		synchronized (DialogView.class) {
			if (answered) {
				return;
			}
			answered = true;
			if (current == this) {
				current = null;
			}
		}
		responseIndex = buttonIndex;
		if (text != null && inputType != INPUT_NONE && text.length() > maxLength) {
			text = text.substring(0, maxLength);
		}
		responseString = text;
		if (Director.getDialog() == this) {
			Director.hideDialog();
		}
		listener.dialogComplete(this);
	}

	/**
	 * The dialog doesn't stop the scene behind it.
	 */
	public boolean isModal() {
		return false;
	}

	public String getPrompt() {
		return prompt;
	}

	public String[] getButtons() {
		return buttons;
	}

	/**
	 * One of the INPUT_ constants.
	 */
	public int getInputType() {
		return inputType;
	}

	/**
	 * True if the text field should be as wide as the screen allows.
	 */
	public boolean isFullWidth() {
		return fullWidth;
	}

	public String getInitialText() {
		return initialText;
	}

	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * The index in the buttons of the one pressed; -1 until then.
	 */
	public int getResponseIndex() {
		return responseIndex;
	}

	/**
	 * The text in the field when the button was pressed, whichever button it was; null for a
	 * dialog without one.
	 */
	public String getResponseString() {
		return responseString;
	}
}
