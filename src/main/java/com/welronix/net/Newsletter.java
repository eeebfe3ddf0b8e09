package com.welronix.net;

/**
 * Signs the user up for the newsletter.
 */
public class Newsletter {
	/**
	 * Starts the sign-up of an e-mail address. The listener hears the answer: success, or a page
	 * saying the address had already signed up.
	 * 
	 * @return the running request, so it can be canceled.
	 */
	public static HttpRunner joinNewsletter(String email, HttpRunnerListener listener) {
		HttpRunner http = new HttpRunner("newsletter", HttpRunner.formEncode("email", email), listener);
		http.start();
		return http;
	}
}
