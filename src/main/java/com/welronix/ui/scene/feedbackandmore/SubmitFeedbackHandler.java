/*
 * Runs the feedback form as a chain of dialogs. It starts with a reassurance alert, then asks for
 * an email, then a name, then a multi-line message, and finally submits all three in the
 * background. Each step's listener decides the next one: OK with valid input moves forward,
 * invalid input shows an alert and repeats the step, and Back on the name or message prompt
 * returns to the previous step. The email and name are prefilled from saved preferences and
 * written back once they pass validation. The message exists only in memory, and every field
 * survives moving back and forth between steps.
 */
package com.welronix.ui.scene.feedbackandmore;

import static com.welronix.ui.scene.feedbackandmore.FeedbackAndMoreStrings.*;

import com.welronix.net.Feedback;
import com.welronix.net.Validation;
import com.welronix.system.FlurryInterface;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.DialogView.DialogDisplayer;
import com.welronix.ui.control.DialogView.DialogListener;
import com.welronix.ui.scene.feedbackandmore.CancelableAction.CancelableRunnable;

class SubmitFeedbackHandler {
	private String email;
	private String name;
	/**
	 * Starts empty on each new handler. It is kept between steps, so going back to the name prompt
	 * and returning does not lose the text.
	 */
	private String message;
	private String savedEmailPref;
	private String savedNamePref;

	private String appTitle;
	private String versionName;

	private FeedbackAndMoreStrings res;
	private DialogDisplayer dialogDisplayer;

	public SubmitFeedbackHandler(String savedEmailPref, String savedNamePref, DialogDisplayer dialogDisplayer, String appTitle, String versionName, FeedbackAndMoreStrings res) {
		this.dialogDisplayer = dialogDisplayer;
		this.appTitle = appTitle;
		this.versionName = versionName;

		this.savedEmailPref = savedEmailPref;
		this.savedNamePref = savedNamePref;

		this.res = res;

		// Either preference may be missing and come back as null. The checks below turn that into
		// an empty default for the prompt.
		email = Preferences.getSharedPreferences().getString(savedEmailPref);
		name = Preferences.getSharedPreferences().getString(savedNamePref);
		message = "";
		if (email == null)
			email = "";

		if (name == null)
			name = "";
	}

	private void alertDialog(DialogListener listener, String string) {
		DialogView.ask(listener, dialogDisplayer, string, new String[] {res.getString(OK_FAM_STR) });
	}

	private void askForEmail() {
		DialogView.inputTextFullWidth(new DialogListener() {
			public void dialogComplete(DialogView dialog) {
				handleEmail(dialog);
			}
		}, dialogDisplayer, res.getString(GIVE_EMAIL_FAM_STR), new String[] {res.getString(OK_FAM_STR), res.getString(CANCEL_FAM_STR) }, email, 35);
	}

	private void askForMessage() {
		// Unlike the email and name steps, this prompt allows multiple lines. Its second button is
		// Back rather than Cancel.
		DialogView.multilineInputTextFullWidth(new DialogListener() {
			public void dialogComplete(DialogView dialog) {
				handleMessage(dialog);
			}
		}, dialogDisplayer, res.getString(GIVE_FEEDBACK_FAM_STR), new String[] {res.getString(OK_FAM_STR), res.getString(BACK_FAM_STR) }, message, 500);
	}

	private void askForName() {
		DialogView.inputTextFullWidth(new DialogListener() {
			public void dialogComplete(DialogView dialog) {
				handleName(dialog);
			}
		}, dialogDisplayer, res.getString(GIVE_NAME_FAM_STR), new String[] {res.getString(OK_FAM_STR), res.getString(BACK_FAM_STR) }, name, 35);
	}

	private void assureThemAboutEmail() {
		alertDialog(new DialogListener() {

			public void dialogComplete(DialogView dialog) {
				// The alert has only an OK button, so dismissing it normally gives index 0 and
				// moves on to the email prompt.
				if (dialog.getResponseIndex() == 0) {
					askForEmail();
				}
			}
		}, res.getString(EMAIL_IS_SECURE_FAM_STR));
	}

	private void handleEmail(DialogView dialog) {
		// A non-zero index means Cancel. The flow then ends, with no further dialog shown.
		if (dialog.getResponseIndex() == 0) {
			email = dialog.getResponseString();

			int responseValue = 0;
			String errMessage = null;

			if (Validation.checkString(email)) {
				if (Validation.checkEmail(email)) {
					responseValue = 1;
					Preferences.getSharedPreferences().set(savedEmailPref, email);
				} else {
					errMessage = res.getString(CHECK_EMAIL_VALID_FAM_STR);
				}
			} else {
				errMessage = res.getString(NEED_EMAIL_FAM_STR);
			}

			if (responseValue != 0) {
				askForName();
			} else {
				alertDialog(new DialogListener() {

					public void dialogComplete(DialogView dialog) {
						askForEmail();
					}
				}, errMessage);
			}
		}
	}

	private void handleMessage(DialogView dialog) {
		// The text is read before the button is checked, so pressing Back still keeps the typed
		// message for when the user returns.
		message = dialog.getResponseString();
		if (dialog.getResponseIndex() == 0) {

			if (Validation.checkString(message)) {
				// The submit call runs inside the cancelable action's run method. Its result is
				// used only if canceled is still false, and the follow-up dialog is posted through
				// Director.runOnMainThread. The second Runnable passed in reopens the message
				// prompt.
				CancelableAction.runCancelable(dialogDisplayer, new CancelableRunnable() {

					public void run() {
						final int response = Feedback.submitFeedback(email, name, message, appTitle, versionName);

						if (!canceled) {
							Director.runOnMainThread(new Runnable() {
								public void run() {
									// Any 2xx status counts as success; for example 200/100 is 2.
									// A 404 gives 4, so an error alert is shown and the whole form
									// restarts from the email step.
									if (response / 100 == 2) {
										FlurryInterface.logFlurryEvent("F&M: User has given us feedback", null);
										// OK
										alertDialog(new DialogListener() {
											// The empty listener means dismissing the success
											// alert ends the flow.
											public void dialogComplete(DialogView dialog) {
											}
										}, res.getString(FEEDBACK_OK_FAM_STR));
									} else {
										alertDialog(new DialogListener() {

											public void dialogComplete(DialogView dialog) {
												askForEmail();
											}
										}, res.getString(FEEDBACK_ERROR_FAM_STR));
									}
								}
							});
						}
					}
				}, new Runnable() {

					public void run() {
						askForMessage();
					}
				});
			} else {
				// The message is not valid
				alertDialog(new DialogListener() {

					public void dialogComplete(DialogView dialog) {
						askForMessage();
					}
				}, res.getString(NEED_FEEDBACK_FAM_STR));
			}
		} else {
			// Back
			askForName();
		}
	}

	private void handleName(DialogView dialog) {
		// As with the message, the name is stored before the button check, so Back keeps what was
		// typed.
		name = dialog.getResponseString();
		if (dialog.getResponseIndex() == 0) {

			if (Validation.checkString(name)) {
				// The name is saved only once it passes the non-empty check.
				Preferences.getSharedPreferences().set(savedNamePref, name);

				askForMessage();
			} else {
				alertDialog(new DialogListener() {

					public void dialogComplete(DialogView dialog) {
						askForName();
					}
				}, res.getString(NEED_NAME_FAM_STR));
			}
		} else {
			// Back
			askForEmail();
		}
	}

	// Functions to handle procedure

	public void beginSubmitFeedback() {
		// The reassurance alert comes first, and the email prompt opens only after it is
		// dismissed.
		assureThemAboutEmail();
	}
}
