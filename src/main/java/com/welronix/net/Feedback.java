package com.welronix.net;

/**
 * Sends the user's feedback to the game's server.
 */
public class Feedback {
	/**
	 * Posts the feedback and waits for the answer; call it off the main thread.
	 * 
	 * @return the HTTP status (2xx when the message was taken), or -1 when no answer came.
	 */
	public static int submitFeedback(String email, String name, String message, String appTitle, String versionName) {
		HttpRunner http = new HttpRunner("feedback", HttpRunner.formEncode("email", email, "name", name,
				"message", message, "title", appTitle, "version", versionName), null);
		http.run();
		return http.getResponseCode();
	}
}
