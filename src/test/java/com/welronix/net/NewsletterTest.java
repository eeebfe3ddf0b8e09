/*
 * Signs up for the newsletter twice with the same address against the local game server. signUp
 * turns each HTTP callback into a "responseCode flag" string, where the flag says whether the
 * reply text contains the already-signed-up message.
 */
package com.welronix.net;

import static org.junit.Assert.assertEquals;

import com.welronix.stubs.server.GameServer;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.HostActivity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsletterTest {
	/**
	 * Matched as a substring of the response text, not as the whole reply.
	 */
	private static final String ALREADY_SIGNED_UP = "Hi, you've already signed up with this e-mail address";

	private GameServer server;

	@Before
	public void startServer() throws Exception {
		if (ConcreteApplication.getConcreteApplication() == null)
			Robolectric.buildActivity(HostActivity.class).create();
		server = GameServer.startForGame();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static String signUp(String email) throws Exception {
		final CompletableFuture<String> answer = new CompletableFuture<String>();
		Newsletter.joinNewsletter(email, new HttpRunnerListener() {
			public void httpProgress(int amountSent, int bytesToSend) {
			}

			public boolean httpFinished(HttpRunner http, int error, int responseCode) {
				answer.complete(responseCode + " " + http.getResponseAsText().contains(ALREADY_SIGNED_UP));
				return true;
			}
		});
		// Fails through a timeout if httpFinished is not called within 10 seconds.
		return answer.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void secondSignUpIsToldAlreadySignedUp() throws Exception {
		assertEquals("200 false", signUp("jo@example.com"));
		// The repeat sign-up still gets HTTP 200; only the reply text tells it apart from the
		// first.
		assertEquals("200 true", signUp("jo@example.com"));
	}
}
