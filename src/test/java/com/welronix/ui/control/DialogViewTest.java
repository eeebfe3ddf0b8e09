/*
 * Shows text-input and plain dialogs through an AlertDialogDisplayer built on a fresh Robolectric
 * activity before each test. Each test finds the AlertDialog it put up with ShadowAlertDialog,
 * clicks a button, runs the main looper, and reads answers, where each completed DialogView is
 * appended, so a size of one means the listener ran once.
 */
package com.welronix.ui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogViewTest {
	private AlertDialogDisplayer displayer;
	private final List<DialogView> answers = new ArrayList<DialogView>();
	private final DialogView.DialogListener listener = new DialogView.DialogListener() {
		public void dialogComplete(DialogView dialog) {
			answers.add(dialog);
		}
	};

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		displayer = new AlertDialogDisplayer(activity);
	}

	/**
	 * The shadow gives the view set on the dialog; the cast holds only while inputText's dialog
	 * view is the text field itself.
	 */
	private static EditText findEditText(AlertDialog dialog) {
		return (EditText) shadowOf(dialog).getView();
	}

	@Test
	public void okHandsTheTypedTextToTheListener() {
		DialogView.inputText(listener, displayer, "Enter your name:", new String[] { "OK", "Cancel" }, "Bob", 15);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		EditText field = findEditText(shown);
		assertEquals("Bob", field.getText().toString());
		field.setText("Alice");
		// Answers are read only after idling the main looper, which runs any work the click left
		// queued.
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, answers.size());
		// OK is the first label, so it sits on the positive button and answers with index 0.
		assertEquals(0, answers.get(0).getResponseIndex());
		assertEquals("Alice", answers.get(0).getResponseString());
		assertFalse(shown.isShowing());
	}

	@Test
	public void cancelAnswersWithTheCancelButtonsIndex() {
		DialogView.inputText(listener, displayer, "Enter your name:", new String[] { "OK", "Cancel" }, "Bob", 15);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		findEditText(shown).setText("Zed");
		// Cancel, the second label, sits on the negative button and answers with index 1 whatever
		// text was typed.
		shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, answers.size());
		assertEquals(1, answers.get(0).getResponseIndex());
	}

	@Test
	public void aNewDialogReplacesTheOneShowingWithoutAnsweringIt() {
		DialogView.ask(listener, displayer, "Please wait...", new String[] { "Cancel" });
		AlertDialog waiting = ShadowAlertDialog.getLatestAlertDialog();
		DialogView.ask(listener, displayer, "Done", new String[] { "OK" });
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();

		// Showing the second dialog closed the first without calling the listener.
		assertFalse(waiting.isShowing());
		assertTrue(answers.isEmpty());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, answers.size());
		assertEquals(0, answers.get(0).getResponseIndex());
		// A dialog from ask has no text field, so its response string is null.
		assertNull(answers.get(0).getResponseString());
	}
}
