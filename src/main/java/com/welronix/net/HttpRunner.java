package com.welronix.net;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * One HTTP request to the game's server: a GET, or a POST of a form. start() runs it on its own
 * thread and tells the listener when it is over; run() does it on the calling thread. The
 * response body is kept as text.
 */
public class HttpRunner implements Runnable {
	/**
	 * The key of the build property list that holds the server's address, for example
	 * "http://127.0.0.1:8642/". Every request path is relative to it.
	 */
	public static final String SERVER_ADDRESS_KEY = "serveraddress";

	/**
	 * The error passed to httpFinished when no response came (no server address, no connection,
	 * a timeout or a broken transfer).
	 */
	public static final int CONNECTION_ERROR = 1;

	private static final int CONNECT_TIMEOUT_MILLIS = 10000;
	private static final int READ_TIMEOUT_MILLIS = 20000;
	private static final int BLOCK_SIZE = 1024;

	private String path;
	private byte[] form;
	private HttpRunnerListener listener;
	private Hashtable<String, String> requestProperties = new Hashtable<String, String>();

	private HttpURLConnection connection;
	private volatile boolean canceled;
	private int error;
	private int responseCode = -1;
	private String responseText;

	/**
	 * @param path the request's path and query, relative to the server address.
	 * @param form the form to POST, as made by formEncode, or null for a GET.
	 * @param listener told of progress and of the end; may be null.
	 */
	public HttpRunner(String path, String form, HttpRunnerListener listener) {
		this.path = path;
		this.listener = listener;
		if (form != null) {
			try {
				this.form = form.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Encodes names and values, given in turn, as an x-www-form-urlencoded form (also good as a
	 * query string). For example ("email", "a b@c.de") gives "email=a+b%40c.de".
	 */
	public static String formEncode(String... namesAndValues) {
		StringBuffer sb = new StringBuffer();
		try {
			for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
				if (i > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(namesAndValues[i], "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/**
	 * @return the server address from the build property list, or null if it has none.
	 */
	public static String getServerAddress() {
		LayoutDictionary build = Layout.getBuild();
		return build == null ? null : build.getString(SERVER_ADDRESS_KEY, null);
	}

	/**
	 * Stops the request. The listener is not told of its end after this.
	 */
	public void cancel() {
		canceled = true;
		HttpURLConnection c;
		synchronized (this) {
			c = connection;
		}
		if (c != null)
			c.disconnect();
	}

	/**
	 * @return 0, or CONNECTION_ERROR when no response came.
	 */
	public int getError() {
		return error;
	}

	/**
	 * @return the HTTP status, or -1 when no response came.
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * @return the response body as text (of any status), or null when no response came.
	 */
	public String getResponseAsText() {
		return responseText;
	}

	/**
	 * Adds a header to the request; call before it starts.
	 */
	public void setRequestProperty(String name, String value) {
		requestProperties.put(name, value);
	}

	/**
	 * Runs the request on a new thread. The listener's httpFinished is run on the game's main
	 * thread when the game is running, after the frame that started the request.
	 */
	public void start() {
		new Thread(this, "HttpRunner " + path).start();
	}

	/**
	 * Does the request on this thread, then tells the listener, if any.
	 */
	public void run() {
		try {
			doRequest();
		} catch (IOException e) {
			error = CONNECTION_ERROR;
			responseCode = -1;
			responseText = null;
		} finally {
			synchronized (this) {
				if (connection != null)
					connection.disconnect();
				connection = null;
			}
		}
		if (listener != null && !canceled) {
			Runnable finished = new Runnable() {
				public void run() {
					if (!canceled)
						listener.httpFinished(HttpRunner.this, error, responseCode);
				}
			};
			if (Director.getDirector() != null && !Director.isMainThread())
				Director.runOnMainThread(finished);
			else
				finished.run();
		}
	}

	private void doRequest() throws IOException {
		String address = getServerAddress();
		if (address == null)
			throw new IOException("No server address");
		if (!address.endsWith("/"))
			address += "/";
		HttpURLConnection c = (HttpURLConnection) new URL(address + path).openConnection();
		synchronized (this) {
			connection = c;
		}
		if (canceled)
			throw new IOException("Canceled");
		c.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
		c.setReadTimeout(READ_TIMEOUT_MILLIS);
		// A redirect is an answer in itself: a form post that redirects has worked.
		c.setInstanceFollowRedirects(false);
		c.setUseCaches(false);
		for (String name : requestProperties.keySet())
			c.setRequestProperty(name, requestProperties.get(name));
		if (form != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			c.setFixedLengthStreamingMode(form.length);
			OutputStream out = c.getOutputStream();
			try {
				for (int sent = 0; sent < form.length;) {
					int n = Math.min(BLOCK_SIZE, form.length - sent);
					out.write(form, sent, n);
					sent += n;
					if (listener != null)
						listener.httpProgress(sent, form.length);
				}
			} finally {
				out.close();
			}
		}
		int code = c.getResponseCode();
		InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
		String text = "";
		if (in != null) {
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[BLOCK_SIZE];
				int n;
				while ((n = in.read(buffer)) != -1)
					body.write(buffer, 0, n);
				text = body.toString(getCharset(c.getContentType()));
			} finally {
				in.close();
			}
		}
		responseText = text;
		responseCode = code;
		error = 0;
	}

	/**
	 * The charset parameter of a Content-Type such as "text/plain; charset=ISO-8859-1"; UTF-8
	 * when there is none.
	 */
	private static String getCharset(String contentType) {
		if (contentType != null) {
			int i = contentType.toLowerCase().indexOf("charset=");
			if (i != -1) {
				String charset = contentType.substring(i + 8).trim();
				int end = charset.indexOf(';');
				if (end != -1)
					charset = charset.substring(0, end).trim();
				if (charset.startsWith("\"") && charset.endsWith("\"") && charset.length() > 1)
					charset = charset.substring(1, charset.length() - 1);
				if (charset.length() > 0)
					return charset;
			}
		}
		return "UTF-8";
	}
}
