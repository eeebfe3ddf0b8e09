/*
 * Drives the newsletter sign-up branch of a menu. setupMenu must run first, because it creates the
 * prompt and the Yes/No buttons that buttonClicked later hides. Choosing Yes opens an email prompt
 * prefilled from a saved preference. A valid address is saved and sent with
 * Newsletter.joinNewsletter while a cancelable "submitting" dialog is shown. The request reports
 * back through httpFinished, which picks a result alert and either loops back to the email prompt
 * or pops the menu. An invalid entry, a failed request or Cancel each lead back to the email
 * prompt or out of the menu.
 */
package com.welronix.ui.scene.feedbackandmore;

import static com.welronix.ui.scene.feedbackandmore.FeedbackAndMoreStrings.*;

import java.net.HttpURLConnection;

import com.welronix.net.HttpRunner;
import com.welronix.net.HttpRunnerListener;
import com.welronix.net.Newsletter;
import com.welronix.net.Validation;
import com.welronix.system.FlurryInterface;
import com.welronix.system.Preferences;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.DialogView.DialogDisplayer;
import com.welronix.ui.control.DialogView.DialogListener;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Label;

class NewsletterHandler implements Button.Listener, HttpRunnerListener {
	/**
	 * Holds the most recent text typed into the email prompt. It is fed back in as that prompt's
	 * default, so a retry shows what the user last entered.
	 */
	private String email;
	private String savedEmailPref;
	private Label text;
	private Button yes;
	private Button no;
	private MenuView menuView;
	private FeedbackAndMoreStrings res;
	private DialogDisplayer dialogDisplayer;

	public NewsletterHandler(MenuView menuView, String savedEmailPref, DialogDisplayer dialogDisplayer, FeedbackAndMoreStrings res) {
		this.menuView = menuView;
		this.savedEmailPref = savedEmailPref;
		this.dialogDisplayer = dialogDisplayer;
		this.res = res;
		// A missing preference gives null. That is replaced with an empty string so the first
		// email prompt always has a non-null default.
		email = Preferences.getSharedPreferences().getString(savedEmailPref);
		if (email == null)
			email = "";
	}

	private void alertDialog(DialogListener listener, String string) {
		// A single OK button. The listener runs when that alert is dismissed, and that is how
		// callers chain the next step.
		DialogView.ask(listener, dialogDisplayer, string, new String[] {res.getString(OK_FAM_STR) });
	}

	private void askForEmail() {
		DialogView.inputTextFullWidth(new DialogListener() {
			public void dialogComplete(DialogView dialog) {
				handleEmail(dialog);
			}
		}, dialogDisplayer, res.getString(GIVE_EMAIL_FAM_STR), new String[] {res.getString(OK_FAM_STR), res.getString(CANCEL_FAM_STR) }, email, 35);
	}

	private void handleEmail(DialogView dialog) {
		// Index 0 is the first button, OK. Any other index means Cancel and leaves the menu.
		if (dialog.getResponseIndex() == 0) {
			email = dialog.getResponseString();
			// Works as a flag: it becomes 1 only when the text is non-empty and passes the email
			// check. Otherwise errMessage says which of the two checks failed.
			int responseValue = 0;
			String errMessage = null;

			if (Validation.checkString(email)) {
				if (Validation.checkEmail(email)) {
					responseValue = 1;
					// The preference is written only after both checks pass, so a rejected entry
					// never replaces the stored address. The in-memory field still keeps the
					// rejected text for the retry prompt.
					Preferences.getSharedPreferences().set(savedEmailPref, email);
				} else {
					errMessage = res.getString(CHECK_EMAIL_VALID_FAM_STR);
				}
			} else {
				errMessage = res.getString(NEED_EMAIL_FAM_STR);
			}

			if (responseValue != 0) {
				submitEmail();
			} else {
				// After the error alert is dismissed, the prompt opens again with the rejected
				// text as its default.
				alertDialog(new DialogListener() {

					public void dialogComplete(DialogView dialog) {
						askForEmail();
					}
				}, errMessage);
			}
		} else {
			// they hit cancel
			menuView.popMenu(true);
		}
	}

	private void removeTextAndButtons() {
		text.setVisible(false);
		yes.setVisible(false);
		no.setVisible(false);
	}

	private void submitEmail() {
		// The runner is final so the cancel listener can reach it. Pressing Cancel on the
		// submitting dialog stops the request and pops the menu.
		final HttpRunner runner = Newsletter.joinNewsletter(email, this);
		DialogListener cancelListener = new DialogListener() {

			public void dialogComplete(DialogView dialog) {
				runner.cancel();
				menuView.popMenu(true);
			}
		};
		String cancelButtonName = res.getString(CANCEL_FAM_STR);
		DialogView.ask(cancelListener, dialogDisplayer, res.getString(NEWSLETTER_SUBMITTING_STR), new String[]{cancelButtonName});
	}

	/*
	 * Button.Listener methods
	 */

	public void buttonClicked(Button button) {
		// Tags come from setupMenu: 0 is Yes and 1 is No.
		if (button.tag == 0) {
			removeTextAndButtons();
			askForEmail();
		} else {
			menuView.popMenu(true);
		}
	}

	/*
	 * HttpRunnerListener methods
	 */

	public void httpProgress(int amountSent, int bytesToSend) {
	}

	/**
	 * The already-signed-up text is checked before the status code, so it wins even when the
	 * status would count as success. For the status, 201/100 is 2 and 302 matches HTTP_MOVED_TEMP,
	 * so both count as success; 500/100 is 5, which is an error and offers a retry. The method
	 * returns true once an alert is queued, and false if anything throws, after printing the
	 * exception.
	 */
	public boolean httpFinished(HttpRunner http, int error, int responseCode) {
		String responseString;
		try {
			responseString = http.getResponseAsText();
			if (responseString == null)
				responseString = "";
			
			String alertString;
			final boolean shouldTryAgain;

			if (responseString.indexOf("Hi, you've already signed up with this e-mail address") != -1) {
				// Already signed up
				alertString = res.getString(NEWSLETTER_ALREADY_SIGNED_UP_FAM_STR);
				shouldTryAgain = false;
			} else if (responseCode / 100 == 2 || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				// Successfully added to newsletter
				alertString = res.getString(NEWSLETTER_SIGN_UP_SUCESS_FAM_STR);
				shouldTryAgain = false;
			} else {
				alertString = res.getString(NEWSLETTER_ERROR_FAM_STR);
				shouldTryAgain = true;
			}

			alertDialog(new DialogListener() {

				public void dialogComplete(DialogView dialog) {
					// A retry reopens the email prompt. Both non-retry outcomes, already signed up
					// or newly added, are logged as signed up before the menu closes.
					if (shouldTryAgain) {
						askForEmail();
					} else {
						FlurryInterface.logFlurryEvent("F&M: User is now signed up for our newsletter", null);
						menuView.popMenu(true);
					}
				}
			}, alertString);
		} catch (Exception ex) {
			System.out.println("Problem in http finished " + ex);
			return false;
		}
		return true;
	}

	/* setup */

	public void setupMenu(Menu menu) {
		// The returned views are kept in fields so removeTextAndButtons can hide them once Yes is
		// chosen.
		text = menu.addTextArea(res.getString(NEWSLETTER_PROMPT_FAM_STR));
		yes = menu.addButton(res.getString(YES_FAM_STR), this, 0);
		no = menu.addButton(res.getString(NO_FAM_STR), this, 1);
	}
}
