/*
 * Shows a DialogView with the platform's AlertDialog. The dialog has a message, an optional text
 * field shaped by the dialog's input type and maximum length, and up to three buttons. Each button
 * reports its index and the field's text back through DialogView.complete. The last dialog shown
 * is kept so that dismissDialog can close it.
 */
package com.welronix.ui.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

/**
 * Shows a DialogView as a real Android AlertDialog, as the game's activity does: buttons 0, 1 and
 * 2 become the positive, negative and neutral buttons.
 */
public class AlertDialogDisplayer implements DialogView.DialogDisplayer {
	private final Activity activity;
	private AlertDialog shown;

	public AlertDialogDisplayer(Activity activity) {
		this.activity = activity;
	}

	public void showDialog(final DialogView dialog) {
		// Not cancelable, so a back press or a touch outside does not close it; only a button or
		// dismissDialog does.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(dialog.getPrompt()).setCancelable(false);
		final EditText field;
		if (dialog.getInputType() != DialogView.INPUT_NONE) {
			field = new EditText(activity);
			field.setText(dialog.getInitialText());
			field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(dialog.getMaxLength()) });
			if (dialog.getInputType() == DialogView.INPUT_PASSWORD) {
				field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else if (dialog.getInputType() == DialogView.INPUT_MULTILINE) {
				field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}
			builder.setView(field);
		} else {
			field = null;
		}
		String[] buttons = dialog.getButtons();
		int[] which = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
		// Buttons past the third are left out, since there are only three slots to fill.
		for (int i = 0; i < buttons.length && i < which.length; i++) {
			final int index = i;
			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int w) {
					// field is null when the dialog takes no input, so complete gets null text
					// then.
					dialog.complete(index, field != null ? field.getText().toString() : null);
				}
			};
			if (i == 0) {
				builder.setPositiveButton(buttons[i], click);
			} else if (i == 1) {
				builder.setNegativeButton(buttons[i], click);
			} else {
				builder.setNeutralButton(buttons[i], click);
			}
		}
		// Only the latest dialog is kept, so a second showDialog replaces the reference and only
		// that one can be dismissed.
		shown = builder.show();
	}

	public void dismissDialog(DialogView dialog) {
		// The dialog argument is not used; a second call does nothing because shown has been
		// cleared.
		if (shown != null) {
			shown.dismiss();
			shown = null;
		}
	}
}
