/*
 * Holds the English text for each FeedbackAndMoreStrings id in one array that is filled once when
 * the class loads. getString then looks a text up by id. Any id that falls outside the array gives
 * null, and so does any slot inside it that was never assigned.
 */
package com.welronix.pba2_demobuynow;

import com.welronix.ui.scene.feedbackandmore.FeedbackAndMoreStrings;

/**
 * The texts of the Feedback & More screens, by their FeedbackAndMoreStrings id.
 */
public class Strings implements FeedbackAndMoreStrings {
	/**
	 * Every id constant assigned below must be less than 48. A larger one throws
	 * ArrayIndexOutOfBoundsException during class initialisation, which makes the class unusable.
	 * If two constants share a value, the later assignment overwrites the earlier one.
	 */
	private static final String[] TEXTS = new String[48];
	static {
		// This block runs once, at class initialisation, so the array is complete before any
		// getString call can read it.
		TEXTS[ABOUT_US_FAM_STR] = "About Us";
		// The three parts are joined into one text. Any line breaks in the display come from the
		// screen showing it, not from this string.
		TEXTS[ABOUT_US_TEXT_FAM_STR] = "We are a small studio that makes games for phones and tablets. "
				+ "Thank you for playing! We read every message you send us, and many of our updates "
				+ "started as a player's suggestion.";
		TEXTS[TWITTER_FAM_STR] = "Twitter";
		TEXTS[GIVE_USERNAME_FAM_STR] = "Enter your Twitter username:";
		TEXTS[OK_FAM_STR] = "OK";
		TEXTS[CANCEL_FAM_STR] = "Cancel";
		TEXTS[GIVE_PASSWORD_FAM_STR] = "Enter your Twitter password:";
		TEXTS[BACK_FAM_STR] = "Back";
		TEXTS[NEED_USERNAME_FAM_STR] = "Please enter your Twitter username.";
		TEXTS[NEED_PASSWORD_FAM_STR] = "Please enter your Twitter password.";
		// Follows the text of the server's answer.
		TEXTS[TWITTER_ERROR_DID_NOT_ATTEMPT_FAM_STR] = " We could not reach Twitter. Please check your connection and try again.";
		// The messages from here to the Twitter errors are independent slots. The order of
		// assignment matters only if two ids collide.
		TEXTS[TWITTER_OK_FAM_STR] = "Thanks! You are now following us on Twitter.";
		TEXTS[TWITTER_ERROR_GENERIC_FAM_STR] = "Something went wrong while talking to Twitter. Please try again.";
		TEXTS[TWITTER_ERROR_PASSWORD_FAM_STR] = "Twitter did not accept that username and password. Please try again.";
		TEXTS[TWITTER_ERROR_ALREADY_FOLLOWING_FAM_STR] = "You are already following us on Twitter. Thanks!";
		TEXTS[TWITTER_ERROR_RATE_LIMITED_FAM_STR] = "Twitter is limiting requests from your account right now. Please try again later.";
		TEXTS[TWITTER_ERROR_TWITTER_DOWN_FAM_STR] = "Twitter is down at the moment. Please try again later.";
		TEXTS[TWITTER_ERROR_TWITTER_OVERLOADED_FAM_STR] = "Twitter is overloaded at the moment. Please try again later.";
		TEXTS[FEEDBACK_FAM_STR] = "Feedback";
		TEXTS[EMAIL_IS_SECURE_FAM_STR] = "Your e-mail address is safe with us: we only use it to answer your message.";
		TEXTS[GIVE_EMAIL_FAM_STR] = "Enter your e-mail address:";
		TEXTS[GIVE_NAME_FAM_STR] = "Enter your name:";
		TEXTS[GIVE_FEEDBACK_FAM_STR] = "Type your message:";
		TEXTS[CHECK_EMAIL_VALID_FAM_STR] = "That doesn't look like an e-mail address. Please check it and try again.";
		TEXTS[NEED_EMAIL_FAM_STR] = "Please enter your e-mail address.";
		TEXTS[NEED_NAME_FAM_STR] = "Please enter your name.";
		TEXTS[FEEDBACK_OK_FAM_STR] = "Thank you! Your feedback has been sent.";
		TEXTS[FEEDBACK_ERROR_FAM_STR] = "Your feedback could not be sent. Please check your connection and try again.";
		TEXTS[NEED_FEEDBACK_FAM_STR] = "Please type a message before sending.";
		TEXTS[NEWSLETTER_FAM_STR] = "Newsletter";
		TEXTS[NEWSLETTER_PROMPT_FAM_STR] = "Would you like to sign up for our newsletter, with news of our games and updates?";
		TEXTS[YES_FAM_STR] = "Yes";
		TEXTS[NO_FAM_STR] = "No";
		TEXTS[NEWSLETTER_ALREADY_SIGNED_UP_FAM_STR] = "This e-mail address is already signed up for the newsletter.";
		TEXTS[NEWSLETTER_SIGN_UP_SUCESS_FAM_STR] = "Thanks! You are signed up for the newsletter.";
		TEXTS[NEWSLETTER_ERROR_FAM_STR] = "We could not sign you up right now. Please check your connection and try again.";
		TEXTS[REVIEW_FAM_STR] = "Write a Review";
		TEXTS[REVIEW_PROMPT_FAM_STR] = "Enjoying the game? Would you like to write a review? This will open your browser.";
		TEXTS[FORUM_FAM_STR] = "Forum";
		TEXTS[FORUM_PROMPT_FAM_STR] = "Would you like to visit our forum to talk with other players? This will open your browser.";
		TEXTS[FACEBOOK_FAM_STR] = "Facebook";
		TEXTS[FACEBOOK_PROMPT_FAM_STR] = "Would you like to visit our Facebook page? This will open your browser.";
		TEXTS[FEEDBACK_AND_MORE_FAM_STR] = "Feedback & More";
		TEXTS[ABOUT_GAME_FAM_STR] = "About the Game";
		TEXTS[CONTACT_FAM_STR] = "Contact";
		TEXTS[CONTACT_TEXT_FAM_STR] = "Questions, problems or ideas? Write to us and we will get back to you.";
		TEXTS[EMAIL_ADDRESS_FAM_STR] = "support@studio.example";
		TEXTS[NEWSLETTER_SUBMITTING_STR] = "Signing you up...";
	}

	/**
	 * The text for an id from 0 to 47; null for any other.
	 */
	public String getString(byte stringID) {
		// The byte id can range from -128 to 127, so both bounds are checked before indexing. For
		// example, id 48 fails because 48 >= 48 and returns null. Id -1 fails the first test and
		// also returns null, so the array index can never go out of range.
		if (stringID < 0 || stringID >= TEXTS.length)
			return null;
		// An in-range id that no line above assigned returns null here, just as an out-of-range id
		// does. Callers must handle null either way.
		return TEXTS[stringID];
	}
}
