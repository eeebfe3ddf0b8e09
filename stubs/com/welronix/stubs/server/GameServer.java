/*
 * Stand-in for the game's server: not rebuilt here. A small HTTP server on loopback (the JDK's
 * com.sun.net.httpserver) that answers the game's network clients (com.welronix.net and
 * com.welronix.highscores.HighScores) from what they send, keeping everything in memory:
 *
 *   POST feedback                    email, name, message, title, version: records the message.
 *   POST newsletter                  email: signs it up once; a second time the answer says
 *                                    "Hi, you've already signed up with this e-mail address."
 *   POST twitter/friendships/create  screen_name, HTTP Basic user and password: 200 followed,
 *                                    401 wrong password, 403 "... is already on your list."
 *                                    An account's password is the first one it is used with.
 *   GET  scores/list?table=N         status line "0", then rows "list TAB score TAB time TAB name"
 *                                    for the daily, weekly and overall top ten of table N (0-3).
 *   POST scores/check                table, score, time: "0 TAB list TAB place", or "0" if the
 *                                    score would enter no list.
 *   POST scores/post                 table, player, name, score, time: stores the score and
 *                                    answers as for check; "1" if another player uses the name,
 *                                    "2" for a malformed post, "4" for a time too far off.
 *   GET  scores/name?player=ID       "0 TAB name" (the name the player last posted), or "0".
 *
 * Lists rank by score, ties below the earlier score; daily and weekly are the current calendar day
 * and ISO week of the machine's time zone; the most important list is overall, then weekly, then
 * daily. Times are POSIX seconds.
 *
 * Run it with main (port as the argument, 8642 by default, the port of serveraddress in
 * src/main/plist/build.plist); tests use startForGame, which starts it on a free port and points
 * the game's server address setting at it. The device stand-in starts it on a free port with
 * start and points the setting at it once the game's activity exists.
 */
package com.welronix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welronix.net.HttpRunner;
import com.welronix.system.layout.Layout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class GameServer {
	public static final int DEFAULT_PORT = 8642;

	private static final int TABLE_COUNT = 4;
	private static final int LIST_SIZE = 10;
	private static final int MAX_NAME_LENGTH = 1000;
	/** Most important first. */
	private static final String[] LISTS = { "overall", "weekly", "daily" };
	private static final long MAX_AGE_SECONDS = 24 * 60 * 60;
	private static final long MAX_AHEAD_SECONDS = 60 * 60;

	private static class Row {
		final String name;
		final long score, time, order;

		Row(String name, long score, long time, long order) {
			this.name = name;
			this.score = score;
			this.time = time;
			this.order = order;
		}
	}

	private static class BadRequest extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private final HttpServer server;
	private boolean log;

	private final List<List<Row>> tables = new ArrayList<>();
	private long rowCount;
	/** Lower-case name to the player who first posted it. */
	private final Map<String, String> nameOwners = new HashMap<>();
	private final Map<String, String> lastNames = new HashMap<>();
	private final List<Map<String, String>> feedback = new ArrayList<>();
	private final Set<String> newsletter = new HashSet<>();
	private final Map<String, String> twitterPasswords = new HashMap<>();
	private final Map<String, Set<String>> twitterFollows = new HashMap<>();

	private GameServer(int port) throws IOException {
		for (int i = 0; i < TABLE_COUNT; i++)
			tables.add(new ArrayList<Row>());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	/**
	 * Starts a server on loopback; port 0 picks a free one.
	 */
	public static GameServer start(int port) throws IOException {
		return new GameServer(port);
	}

	/**
	 * Starts a server on a free port and points the game's server address at it.
	 */
	public static GameServer startForGame() throws IOException {
		GameServer server = start(0);
		Layout.getBuild().put(HttpRunner.SERVER_ADDRESS_KEY, server.getAddress());
		return server;
	}

	public static void main(String[] args) throws IOException {
		GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		server.log = true;
		System.out.println("Game server stand-in at " + server.getAddress());
	}

	/**
	 * @return the address to give the game, such as "http://127.0.0.1:8642/".
	 */
	public String getAddress() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	/**
	 * @return the feedback messages received, each as its form fields.
	 */
	public synchronized List<Map<String, String>> getFeedback() {
		return new ArrayList<>(feedback);
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			String path = exchange.getRequestURI().getPath();
			boolean post = exchange.getRequestMethod().equals("POST");
			Map<String, String> params = parseForm(post ? readBody(exchange.getRequestBody()) : exchange.getRequestURI().getRawQuery());
			if (log)
				System.out.println(exchange.getRequestMethod() + " " + path + " " + params);
			synchronized (this) {
				if (post && path.equals("/feedback")) {
					answer = feedback(params);
				} else if (post && path.equals("/newsletter")) {
					answer = newsletter(params);
				} else if (post && path.equals("/twitter/friendships/create")) {
					String[] credentials = basicCredentials(exchange.getRequestHeaders().getFirst("Authorization"));
					String screenName = params.get("screen_name");
					if (screenName == null || screenName.isEmpty())
						throw new BadRequest();
					if (credentials == null || !credentials[1].equals(twitterPasswords.computeIfAbsent(credentials[0], k -> credentials[1]))) {
						status = 401;
						answer = "Could not authenticate you.";
					} else if (!twitterFollows.computeIfAbsent(credentials[0], k -> new HashSet<String>()).add(screenName.toLowerCase(Locale.ROOT))) {
						status = 403;
						answer = "Could not follow user: " + screenName + " is already on your list.";
					} else {
						answer = "You are now following " + screenName + ".";
					}
				} else if (post && path.equals("/scores/check")) {
					answer = scoreAnswer(check(params));
				} else if (post && path.equals("/scores/post")) {
					answer = scoreAnswer(post(params));
				} else if (!post && path.equals("/scores/list")) {
					answer = list(params);
				} else if (!post && path.equals("/scores/name")) {
					String name = lastNames.get(required(params, "player"));
					answer = name == null ? "0" : "0\t" + name;
				} else {
					status = 404;
					answer = "Not found";
				}
			}
		} catch (BadRequest e) {
			boolean scores = exchange.getRequestURI().getPath().startsWith("/scores/");
			status = scores ? 200 : 400;
			answer = scores ? "2" : "Bad request";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String feedback(Map<String, String> params) throws BadRequest {
		for (String field : new String[] { "email", "name", "message" })
			required(params, field);
		if (required(params, "email").indexOf('@') <= 0)
			throw new BadRequest();
		feedback.add(params);
		if (log)
			System.out.println("Feedback from " + params.get("name") + " <" + params.get("email") + ">, "
					+ params.get("title") + " " + params.get("version") + ":\n" + params.get("message"));
		return "Thank you for your feedback.";
	}

	private String newsletter(Map<String, String> params) throws BadRequest {
		String email = required(params, "email").trim().toLowerCase(Locale.ROOT);
		if (email.indexOf('@') <= 0)
			throw new BadRequest();
		if (!newsletter.add(email))
			return "Hi, you've already signed up with this e-mail address.";
		return "Thanks! " + email + " is signed up for the newsletter.";
	}

	/**
	 * @return { list, place } of the most important list a score of this time would enter, or
	 *         null.
	 */
	private String[] check(Map<String, String> params) throws BadRequest {
		List<Row> table = table(params);
		Row row = new Row(null, number(params, "score"), number(params, "time"), Long.MAX_VALUE);
		for (String list : LISTS) {
			if (inList(list, row.time)) {
				int place = 0;
				for (Row other : table) {
					if (inList(list, other.time) && other.score >= row.score)
						place++;
				}
				if (place < LIST_SIZE)
					return new String[] { list, String.valueOf(place) };
			}
		}
		return null;
	}

	/**
	 * Stores a posted score.
	 * 
	 * @return as for check, or { error }.
	 */
	private String[] post(Map<String, String> params) throws BadRequest {
		List<Row> table = table(params);
		String player = required(params, "player");
		String name = required(params, "name");
		if (name.length() > MAX_NAME_LENGTH)
			throw new BadRequest();
		for (int i = 0; i < name.length(); i++) {
			if (Character.isISOControl(name.charAt(i)))
				throw new BadRequest();
		}
		Row row = new Row(name, number(params, "score"), number(params, "time"), rowCount);
		long now = System.currentTimeMillis() / 1000;
		if (row.time < now - MAX_AGE_SECONDS || row.time > now + MAX_AHEAD_SECONDS)
			return new String[] { "4" };
		String owner = nameOwners.putIfAbsent(name.toLowerCase(Locale.ROOT), player);
		if (owner != null && !owner.equals(player))
			return new String[] { "1" };
		lastNames.put(player, name);
		rowCount++;
		table.add(row);
		table.sort(Comparator.comparingLong((Row r) -> -r.score).thenComparingLong(r -> r.order));
		for (String list : LISTS) {
			List<Row> rows = rows(table, list);
			int place = rows.indexOf(row);
			if (place >= 0)
				return new String[] { list, String.valueOf(place) };
		}
		return null;
	}

	private static String scoreAnswer(String[] result) {
		if (result == null)
			return "0";
		if (result.length == 1)
			return result[0];
		return "0\t" + result[0] + "\t" + result[1];
	}

	private String list(Map<String, String> params) throws BadRequest {
		List<Row> table = table(params);
		StringBuilder sb = new StringBuilder("0\n");
		for (String list : LISTS) {
			for (Row row : rows(table, list))
				sb.append(list).append('\t').append(row.score).append('\t').append(row.time).append('\t').append(row.name).append('\n');
		}
		return sb.toString();
	}

	/**
	 * @return the top rows of a list, best first; the table is kept sorted.
	 */
	private static List<Row> rows(List<Row> table, String list) {
		List<Row> rows = new ArrayList<>();
		for (Row row : table) {
			if (rows.size() < LIST_SIZE && inList(list, row.time))
				rows.add(row);
		}
		return rows;
	}

	private static boolean inList(String list, long time) {
		ZoneId zone = ZoneId.systemDefault();
		LocalDate today = LocalDate.now(zone);
		LocalDate date = Instant.ofEpochSecond(time).atZone(zone).toLocalDate();
		if (list.equals("daily"))
			return date.equals(today);
		if (list.equals("weekly"))
			return date.get(IsoFields.WEEK_BASED_YEAR) == today.get(IsoFields.WEEK_BASED_YEAR)
					&& date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) == today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
		return true;
	}

	private List<Row> table(Map<String, String> params) throws BadRequest {
		long table = number(params, "table");
		if (table >= TABLE_COUNT)
			throw new BadRequest();
		return tables.get((int) table);
	}

	private static String required(Map<String, String> params, String name) throws BadRequest {
		String value = params.get(name);
		if (value == null || value.trim().isEmpty())
			throw new BadRequest();
		return value;
	}

	/**
	 * @return a parameter that must be a whole number of at least 0.
	 */
	private static long number(Map<String, String> params, String name) throws BadRequest {
		try {
			long value = Long.parseLong(required(params, name));
			if (value < 0)
				throw new BadRequest();
			return value;
		} catch (NumberFormatException e) {
			throw new BadRequest();
		}
	}

	/**
	 * @return { user, password } from an HTTP Basic Authorization header, or null.
	 */
	private static String[] basicCredentials(String header) {
		if (header == null || !header.startsWith("Basic "))
			return null;
		try {
			String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = decoded.indexOf(':');
			if (colon <= 0)
				return null;
			return new String[] { decoded.substring(0, colon), decoded.substring(colon + 1) };
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) != -1)
			body.write(buffer, 0, n);
		return body.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String form) throws BadRequest {
		Map<String, String> params = new HashMap<>();
		if (form == null || form.isEmpty())
			return params;
		try {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq == -1)
					throw new BadRequest();
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			throw new BadRequest();
		}
		return params;
	}
}
