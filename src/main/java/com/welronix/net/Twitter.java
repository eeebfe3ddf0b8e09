package com.welronix.net;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Follows the studio's account on Twitter for the user, through the friendships/create call with
 * the user's name and password (HTTP Basic), sent to the game's server.
 */
public class Twitter {
	private static final String ACCOUNT_TO_FOLLOW = "welronix";

	private static String responseString = "";

	/**
	 * Follows the account and waits for the answer; call it off the main thread.
	 * 
	 * @return the HTTP status: 2xx followed, 401 bad name or password, 403 already following
	 *         (the response says "is already on your list") or too many follows; -1 when the
	 *         request could not be made, with the reason in getResponseString.
	 */
	public static int followOnTwitter(String username, String password) {
		HttpRunner http = new HttpRunner("twitter/friendships/create", HttpRunner.formEncode("screen_name", ACCOUNT_TO_FOLLOW), null);
		try {
			String credentials = Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
			http.setRequestProperty("Authorization", "Basic " + credentials);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		http.run();
		if (http.getError() != 0) {
			responseString = "Connection failed.";
			return -1;
		}
		responseString = http.getResponseAsText();
		return http.getResponseCode();
	}

	/**
	 * @return the text of the last answer, or why the last request could not be made; never
	 *         null.
	 */
	public static String getResponseString() {
		return responseString;
	}
}
