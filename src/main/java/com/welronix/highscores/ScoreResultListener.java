package com.welronix.highscores;

/**
 * Told where a score placed, or would place. Calls may come on any thread.
 */
public interface ScoreResultListener {
	/**
	 * @param listName the most important list the score entered ("personal", "daily", "weekly"
	 *        or "overall"), or null if none.
	 * @param place the 0-based place in that list; -1 when there is no list.
	 * @param error 0, or a server error (1 name taken, 2 malformed request, 3 bad security key,
	 *        4 score too old) or a client one (-1 no connection or timeout, -2 answer not
	 *        understood).
	 */
	public void resultsReturned(String listName, int place, int error);
}
