package com.welronix.net;

/**
 * Told how an HttpRunner's request goes.
 */
public interface HttpRunnerListener {
	/**
	 * Called on the request's own thread while the request body is being sent.
	 * 
	 * @param amountSent the bytes of the body sent so far.
	 * @param bytesToSend the size of the whole body.
	 */
	public void httpProgress(int amountSent, int bytesToSend);

	/**
	 * Called once when the request is over, unless it was canceled; on the game's main thread
	 * when the game is running.
	 * 
	 * @param http the finished request; its response text is ready.
	 * @param error 0 when a response came, HttpRunner.CONNECTION_ERROR when none did.
	 * @param responseCode the HTTP status, or -1 when no response came.
	 * @return true if the result was handled.
	 */
	public boolean httpFinished(HttpRunner http, int error, int responseCode);
}
