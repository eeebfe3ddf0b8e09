package com.welronix.highscores;

/**
 * Told when a ScoreList's refresh from the server succeeds or fails. Calls come on the refreshing
 * thread, with the list's listeners locked.
 */
public interface ScoreListListener {
	public void dataRefreshed(ScoreList list);

	public void refreshFailed(ScoreList list);
}
