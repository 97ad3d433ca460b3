/*
 * Runs one HTTP request on a background thread with HttpURLConnection and posts the outcome to the
 * main looper. run encodes the params as a UTF-8 form. For GET it appends the form to the URL, and
 * for POST it writes the form as the body. It then reads the reply into a string and passes the
 * status and body to deliver. cancel may be called from another thread: it sets a volatile flag
 * and disconnects the shared connection. deliver checks that flag before posting and again inside
 * the posted task, so a cancelled request reaches no callback.
 */
package com.zentero.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends one form request on its own thread and hands the reply to the callback on the main
 * thread, unless cancelled first.
 */
public class HttpLoadThread extends Thread {
	private static final String TAG = "HttpLoadThread";
	private final HttpRequestMode mode;
	private final String url;
	private final Map params;
	private final Map headers;
	private final HttpLoaderCallback callback;
	private final Handler handler;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	HttpLoadThread(Context context, HttpRequestMode mode, String url, Map params, Map headers, HttpLoaderCallback callback) {
		this.mode = mode;
		this.url = url;
		this.params = params;
		this.headers = headers;
		this.callback = callback;
		this.handler = new Handler(context.getMainLooper());
	}

	public void cancel() {
		cancelled = true;
		HttpURLConnection activeConnection = connection;
		if (activeConnection != null) {
			activeConnection.disconnect();
		}
		interrupt();
	}

	@Override
	public void run() {
		// Stays -1 when no response code was read, for example when connecting fails.
		int status = -1;
		String body = null;
		try {
			String form = encode(params);
			boolean post = mode == HttpRequestMode.POST;
			HttpURLConnection activeConnection = (HttpURLConnection) new URL(post || form.length() == 0 ? url
					: url + (url.contains("?") ? "&" : "?") + form).openConnection();
			// Published before connecting, so cancel can disconnect a request that is still in
			// progress.
			connection = activeConnection;
			activeConnection.setConnectTimeout(15000);
			activeConnection.setReadTimeout(15000);
			if (headers != null) {
				for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					activeConnection.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
				}
			}
			if (post) {
				activeConnection.setDoOutput(true);
				activeConnection.setRequestMethod("POST");
				// Set after the caller's headers, so it replaces any Content-Type the caller
				// passed.
				activeConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = activeConnection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			status = activeConnection.getResponseCode();
			// Replies with status 400 or above are read from the error stream, which may be null,
			// hence the null check in the loop.
			InputStream in = status < 400 ? activeConnection.getInputStream() : activeConnection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			body = bytes.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.e(TAG, "request failed: " + url, e);
			// On any exception the callback gets the exception text. The status stays -1 unless
			// the response code was already read.
			body = e.toString();
		} finally {
			HttpURLConnection activeConnection = connection;
			if (activeConnection != null) {
				activeConnection.disconnect();
			}
		}
		deliver(status, body);
	}

	private void deliver(final int status, final String body) {
		if (cancelled || callback == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked again because cancel may run between posting and this task running.
				if (cancelled) {
					return;
				}
				// Only exactly 200 counts as success; any other status, including -1, goes to
				// onFail.
				if (status == 200) {
					callback.onSuccess(body);
				} else {
					callback.onFail(status, body);
				}
			}
		});
	}

	private static String encode(Map params) throws Exception {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				// Entries with null values are left out entirely.
				if (entry.getValue() == null) {
					continue;
				}
				if (form.length() > 0) {
					form.append('&');
				}
				// Example: {a:"x y", b:null, c:"1"} encodes as "a=x+y&c=1".
				form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return form.toString();
	}
}
