/*
 * Collects a username and then a password through dialogs, and sends a follow request with
 * Twitter.followOnTwitter on a cancelable background action. The returned code is handed back to
 * the main thread and mapped to a message by checkNetworkResponse. Failures that allow a retry
 * send the user back to the username prompt. Back on the password prompt returns to the username
 * step, and Cancel on the username prompt ends the flow.
 */
package com.welronix.ui.scene.feedbackandmore;

import static com.welronix.ui.scene.feedbackandmore.FeedbackAndMoreStrings.*;

import com.welronix.net.Twitter;
import com.welronix.net.Validation;
import com.welronix.system.FlurryInterface;
import com.welronix.ui.Director;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.DialogView.DialogDisplayer;
import com.welronix.ui.control.DialogView.DialogListener;
import com.welronix.ui.scene.feedbackandmore.CancelableAction.CancelableRunnable;

class TwitterHandler {
	/**
	 * Both start empty and hold the last typed values. They serve as the prompt defaults when a
	 * step is repeated or revisited.
	 */
	private String username;
	private String password;

	private DialogDisplayer dialogDisplayer;
	private FeedbackAndMoreStrings res;
	
	public TwitterHandler(DialogDisplayer dialogDisplayer, FeedbackAndMoreStrings res) {
		this.dialogDisplayer = dialogDisplayer;
		this.res = res;
		username = "";
		password = "";
	}

	private void alertDialog(DialogListener listener, String string) {
		DialogView.ask(listener, dialogDisplayer, string, new String[] { res.getString(OK_FAM_STR) });
	}
	private void askForPassword() {
		DialogView.passwordInputTextFullWidth(new DialogListener() {
			public void dialogComplete(DialogView dialog) {
				handlePassword(dialog);
			}
		}, dialogDisplayer, res.getString(GIVE_PASSWORD_FAM_STR), new String[] { res.getString(OK_FAM_STR), res.getString(BACK_FAM_STR)  }, password, 35);
	}

	private void askForUsername() {
		DialogView.inputTextFullWidth(new DialogListener() {
			public void dialogComplete(DialogView dialog) {
				handleUsername(dialog);
			}
		}, dialogDisplayer, res.getString(GIVE_USERNAME_FAM_STR), new String[] { res.getString(OK_FAM_STR), res.getString(CANCEL_FAM_STR) }, username, 35);
	}
	
	/**
	 * The code selects the message. -1 means the request was not attempted, and the service's
	 * response text is prefixed to the message. Any 2xx is success. Anything else starts from the
	 * generic error and is then narrowed: 401 gives the password error, 403 gives
	 * already-following when the response contains the list text and rate-limited otherwise, 502
	 * gives service down and 503 gives overloaded. For example, a 403 with that text means no
	 * retry, while 404 keeps the generic message and allows a retry.
	 */
	private void checkNetworkResponse(int errorCode) {
		boolean shouldTryAgain = true;
		String alertString;
		// -1 means the request was never attempted
		if (errorCode == -1) {
			alertString = Twitter.getResponseString() + res.getString(TWITTER_ERROR_DID_NOT_ATTEMPT_FAM_STR);
		} else if (errorCode / 100 == 2) {
			alertString = res.getString(TWITTER_OK_FAM_STR);
			shouldTryAgain = false;
		} else {

			alertString = res.getString(TWITTER_ERROR_GENERIC_FAM_STR);
			if (errorCode == 401)
				alertString = res.getString(TWITTER_ERROR_PASSWORD_FAM_STR);

			if (errorCode == 403) {
				// find out if they were already following...
				if (Twitter.getResponseString().indexOf("is already on your list") != -1) {
					alertString = res.getString(TWITTER_ERROR_ALREADY_FOLLOWING_FAM_STR);
					shouldTryAgain = false;
				} else {
					alertString = res.getString(TWITTER_ERROR_RATE_LIMITED_FAM_STR);
				}
			}

			if (errorCode == 502)
				alertString = res.getString(TWITTER_ERROR_TWITTER_DOWN_FAM_STR);

			if (errorCode == 503) {
				alertString = res.getString(TWITTER_ERROR_TWITTER_OVERLOADED_FAM_STR);
			}
		}
		
		// The flag is copied into a final local because the anonymous listener below can only read
		// final locals.
		final boolean shouldTryAgainFinal = shouldTryAgain;

		alertDialog(new DialogListener() {
			public void dialogComplete(DialogView dialog) {
				if (shouldTryAgainFinal) {
					askForUsername();
				} else {
					// The follow succeeded or the user was already following, so log the flurry event
					FlurryInterface.logFlurryEvent("F&M: User is now following us on Twitter", null);
				}
			}
		}, alertString);
	}
	
	private void handlePassword(DialogView dialog) {

		// Only OK starts the request. On Back the typed password is still stored, so it reappears
		// when the user returns to that prompt.
		if (dialog.getResponseIndex() == 0) {
			password = dialog.getResponseString();

			if (Validation.checkString(password)) {
				
			CancelableAction.runCancelable(dialogDisplayer, new CancelableRunnable() {

				public void run() {
					// Runs inside the cancelable action. The code is acted on only if canceled is
					// still false, and it is checked on the main thread via
					// Director.runOnMainThread. The second Runnable reopens the password prompt.
					final int response = Twitter.followOnTwitter(username, password);

					if (!canceled) {
						Director.runOnMainThread(new Runnable() {
							public void run() {
								checkNetworkResponse(response);
							}
						});
					}
				}
			}, new Runnable() {

				public void run() {
					askForPassword();
				}
			});
			} else {
				// invalid password
				alertDialog(new DialogListener() {
					public void dialogComplete(DialogView dialog) {
						askForPassword();
					}
				}, res.getString(NEED_PASSWORD_FAM_STR));
			}
		} else {
			// Go back
			password = dialog.getResponseString();
			askForUsername();
			
		}
	}

	private void handleUsername(DialogView dialog) {
		// A non-zero index is Cancel and ends the flow without any further dialog. In that case
		// the username field keeps its previous value.
		if (dialog.getResponseIndex() == 0) {
			username = dialog.getResponseString();
			
			if (Validation.checkString(username)) {
				askForPassword();
			} else {
				// invalid username
				alertDialog(new DialogListener() {
					public void dialogComplete(DialogView dialog) {
						askForUsername();
					}
				}, res.getString(NEED_USERNAME_FAM_STR));
			}
		}
	}

	public void beginTwitter() {
		// Each run begins at the username prompt, using whatever username and password were last
		// entered in this handler.
		askForUsername();
	}

}
