package com.welronix.highscores;

import com.welronix.net.HttpRunner;
import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;
import com.welronix.system.saving.Store;

import java.net.HttpURLConnection;
import java.util.UUID;
import java.util.Vector;

/**
 * The game's shared score tables: 0, 1 and 2 hold the tournament scores (Easy, Medium, Hard), 3
 * the career winnings. Each table has a personal list, kept on the device, and daily, weekly and
 * all-time lists from the game's server, where scores are also checked and posted. The personal
 * lists and this device's player id are saved through Store after every change.
 * <p>
 * The server is asked with plain HTTP (see HttpRunner) and answers in lines of tab-separated
 * fields. The first line starts with a status, 0 or one of the server errors of
 * ScoreResultListener; a place follows it as a list name and a place, and score rows come as
 * further lines of list name, score, POSIX time and name.
 */
public class HighScores implements Savable {
	/**
	 * Told the name the server knows this player by.
	 */
	public static interface NameResultListener {
		/**
		 * Always called, on another thread.
		 * 
		 * @param serverNickname the name, or null if the server has none or could not be asked.
		 * @param error 0, or an error as for ScoreResultListener.
		 */
		public void nameReturned(String serverNickname, int error);
	}

	/**
	 * No answer came from the server; the game words it as for a timeout.
	 */
	public static final int CONNECTION_ERROR = -1;
	/**
	 * The server's answer could not be understood.
	 */
	public static final int RESPONSE_ERROR = -2;

	private static final int TABLE_COUNT = 4;
	private static final String STORE_NAME = "HighScores";
	/**
	 * The server's lists, least important first: importance is the index plus one.
	 */
	private static final String[] REMOTE_LISTS = { ScoreTables.SCORE_LIST_DAILY, ScoreTables.SCORE_LIST_WEEKLY,
			ScoreTables.SCORE_LIST_ALL_TIME };

	private static HighScores sharedHighScores;

	private Tables[] tables;
	private String playerID;

	/**
	 * Loads the saved personal lists and player id, or starts empty with a new id.
	 */
	HighScores() {
		makeTables();
		byte[] data = Store.readData(STORE_NAME);
		if (data != null) {
			try {
				StateSaver.decodeObjectWithData(data, this);
			} catch (Exception e) {
				System.out.println("Error loading high scores: " + e);
				makeTables();
				playerID = null;
			}
		}
		if (playerID == null) {
			playerID = UUID.randomUUID().toString();
			save();
		}
	}

	public static synchronized HighScores getSharedHighScores() {
		if (sharedHighScores == null)
			sharedHighScores = new HighScores();
		return sharedHighScores;
	}

	/**
	 * @param category 0-2 for the tournament scores by difficulty, 3 for the career winnings.
	 * @return the table, the same object every time.
	 */
	public ScoreTables get(int category) {
		return tables[category];
	}

	/**
	 * Asks the server for the name this player last posted under.
	 */
	public void fetchNameFromServer(final NameResultListener listener) {
		new Thread(new Runnable() {
			public void run() {
				String name = null;
				int error = 0;
				try {
					String[] answer = request("scores/name?" + HttpRunner.formEncode("player", playerID), null).elementAt(0);
					if (answer.length > 1 && answer[1].length() > 0)
						name = answer[1];
				} catch (ServerError e) {
					error = e.code;
				}
				listener.nameReturned(name, error);
			}
		}, "High score name lookup").start();
	}

	public void loadState(StateSaver d) {
		playerID = d.getString("player");
		for (int i = 0; i < TABLE_COUNT; i++)
			d.getObject("table" + i, tables[i]);
	}

	public void saveState(StateSaver d) {
		d.set("player", playerID);
		for (int i = 0; i < TABLE_COUNT; i++)
			d.set("table" + i, tables[i]);
	}

	private void makeTables() {
		tables = new Tables[TABLE_COUNT];
		for (int i = 0; i < TABLE_COUNT; i++)
			tables[i] = new Tables(i);
	}

	private synchronized void save() {
		Store.writeData(STORE_NAME, StateSaver.encodeDataWithRootObject(this).toByteArray());
	}

	/**
	 * Sends a request to the server and splits its answer into lines of tab-separated fields.
	 * 
	 * @return the lines; the first one's status is 0.
	 * @throws ServerError with the server's status, CONNECTION_ERROR or RESPONSE_ERROR.
	 */
	private static Vector<String[]> request(String path, String form) throws ServerError {
		HttpRunner http = new HttpRunner(path, form, null);
		http.run();
		if (http.getError() != 0)
			throw new ServerError(CONNECTION_ERROR);
		if (http.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new ServerError(RESPONSE_ERROR);
		Vector<String[]> lines = new Vector<String[]>();
		String[] text = http.getResponseAsText().split("\r?\n");
		for (int n = 0; n < text.length; n++) {
			if (text[n].length() > 0)
				lines.addElement(text[n].split("\t", 4));
		}
		if (lines.isEmpty())
			throw new ServerError(RESPONSE_ERROR);
		int status = parseInt(lines.elementAt(0)[0]);
		if (status != 0)
			throw new ServerError(status);
		return lines;
	}

	/**
	 * @return the index of a server list's name in REMOTE_LISTS.
	 */
	private static int indexOfList(String listName) throws ServerError {
		for (int i = 0; i < REMOTE_LISTS.length; i++) {
			if (REMOTE_LISTS[i].equals(listName))
				return i;
		}
		throw new ServerError(RESPONSE_ERROR);
	}

	private static int parseInt(String s) throws ServerError {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new ServerError(RESPONSE_ERROR);
		}
	}

	private static long parseLong(String s) throws ServerError {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			throw new ServerError(RESPONSE_ERROR);
		}
	}

	/**
	 * The server's answer to a check or a post: the most important list the score enters, or
	 * none.
	 */
	private static class Place {
		String listName;
		int place = -1;

		Place(Vector<String[]> answer) throws ServerError {
			String[] fields = answer.elementAt(0);
			if (fields.length > 1) {
				listName = REMOTE_LISTS[indexOfList(fields[1])];
				place = parseInt(fields.length > 2 ? fields[2] : "");
			}
		}
	}

	private static class ServerError extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		ServerError(int code) {
			super("High score server error " + code);
			this.code = code;
		}
	}

	/**
	 * One category's lists. The personal one is ScoreTables's; the others hold what the server
	 * last sent.
	 */
	private class Tables extends ScoreTables {
		private final int category;
		private boolean refreshing;

		Tables(int category) {
			this.category = category;
		}

		/**
		 * Runs before this object's fields are set (from the ScoreTables constructor), so it uses
		 * none.
		 */
		protected ScoreList createScoreList(String listName) {
			for (int i = 0; i < REMOTE_LISTS.length; i++) {
				if (REMOTE_LISTS[i].equals(listName))
					return new RemoteScoreList(listName, i + 1);
			}
			return super.createScoreList(listName);
		}

		/**
		 * Asks the server, on a new thread, for the most important list the score would enter.
		 */
		protected void doRemoteCheckForScore(final Score score, double timeout, final ScoreResultListener listener) {
			new Thread(new Runnable() {
				public void run() {
					Place place;
					try {
						place = new Place(request("scores/check", HttpRunner.formEncode("table", String.valueOf(category),
								"score", String.valueOf(score.getScore()), "time", String.valueOf(getTime(score)))));
					} catch (ServerError e) {
						listener.resultsReturned(null, -1, e.code);
						return;
					}
					listener.resultsReturned(place.listName, place.place, 0);
				}
			}, "High score check").start();
		}

		/**
		 * Posts the score on a new thread. The server stores it and answers with the most
		 * important list it entered; it then goes into the lists here too.
		 */
		protected void doRemotePutScore(final Score score, final ScoreResultListener listener) {
			new Thread(new Runnable() {
				public void run() {
					Place place;
					try {
						String name = score.getName() == null ? "" : score.getName();
						place = new Place(request("scores/post", HttpRunner.formEncode("table", String.valueOf(category),
								"player", playerID, "name", name, "score", String.valueOf(score.getScore()),
								"time", String.valueOf(getTime(score)))));
					} catch (ServerError e) {
						if (listener != null)
							putScoreFailed(score, listener, e.code);
						return;
					}
					putScoreCompleted(score, place.listName, place.place, listener);
					save();
				}
			}, "High score post").start();
		}

		public void putScoreOffline(Score score, ScoreResultListener listener) {
			super.putScoreOffline(score, listener);
			save();
		}

		/**
		 * Fetches the server's lists for this category on a new thread, unless a fetch is already
		 * under way, then tells the lists' listeners.
		 */
		public void refresh() {
			synchronized (this) {
				if (refreshing)
					return;
				refreshing = true;
			}
			new Thread(new Runnable() {
				public void run() {
					fetchLists();
				}
			}, "High score refresh").start();
		}

		private void fetchLists() {
			Vector<Vector<Score>> rows = new Vector<Vector<Score>>();
			for (int i = 0; i < REMOTE_LISTS.length; i++)
				rows.addElement(new Vector<Score>());
			boolean refreshed;
			try {
				Vector<String[]> lines = request("scores/list?" + HttpRunner.formEncode("table", String.valueOf(category)), null);
				for (int n = 1; n < lines.size(); n++) {
					String[] row = lines.elementAt(n);
					if (row.length != 4 || row[3].length() == 0)
						throw new ServerError(RESPONSE_ERROR);
					rows.elementAt(indexOfList(row[0])).addElement(new Score(row[3], parseLong(row[1]), parseLong(row[2])));
				}
				refreshed = true;
			} catch (ServerError e) {
				refreshed = false;
			}

			RemoteScoreList[] lists = new RemoteScoreList[REMOTE_LISTS.length];
			for (int i = 0; i < REMOTE_LISTS.length; i++) {
				lists[i] = (RemoteScoreList) getScoreListWithoutRefreshing(REMOTE_LISTS[i]);
				if (refreshed)
					lists[i].setScores(rows.elementAt(i));
			}
			synchronized (this) {
				refreshing = false;
			}
			for (int i = 0; i < lists.length; i++) {
				if (refreshed)
					lists[i].fireDataRefreshed();
				else
					lists[i].fireRefreshFailed();
			}
		}
	}

	private static long getTime(Score score) {
		return score.getDate().getTime() / 1000;
	}

	/**
	 * A list as the server last sent it, with the scores posted from here since. It is stale
	 * until fetched and again a while after.
	 */
	private static class RemoteScoreList extends ScoreList {
		private static final long FRESH_MILLIS = 5 * 60 * 1000;

		/**
		 * Replaced whole on every change, so a reader never sees it half changed.
		 */
		private volatile Vector<Score> scores = new Vector<Score>();
		private volatile long refreshTime;

		RemoteScoreList(String listName, int importance) {
			super(listName, importance);
		}

		public Score getScoreAt(int index) {
			return scores.elementAt(index);
		}

		public int getScoreCount() {
			return scores.size();
		}

		public boolean isStale() {
			return refreshTime == 0 || System.currentTimeMillis() - refreshTime > FRESH_MILLIS;
		}

		/**
		 * Inserts the score as the server ranks it. A list never fetched takes nothing, since its
		 * place would mean nothing.
		 */
		protected synchronized int putScore(Score score) {
			if (refreshTime == 0)
				return -1;
			int place = getPlaceForScore(score);
			if (place >= 0) {
				Vector<Score> newScores = new Vector<Score>(scores);
				if (place >= newScores.size() || !newScores.elementAt(place).equals(score))
					newScores.insertElementAt(score, place);
				if (newScores.size() > getMaxScoreCount())
					newScores.setSize(getMaxScoreCount());
				scores = newScores;
			}
			return place;
		}

		synchronized void setScores(Vector<Score> newScores) {
			if (newScores.size() > getMaxScoreCount())
				newScores.setSize(getMaxScoreCount());
			scores = newScores;
			refreshTime = System.currentTimeMillis();
		}
	}
}
