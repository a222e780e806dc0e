package com.fenvotor.android.internet;

import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one POST off the UI thread. The handler then gets DID_SUCCEED with the whole response body
 * as an InputStream in obj, or DID_ERROR with the Exception in obj.
 */
public class HttpConnection implements Runnable {

	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;

	Handler handler;
	String url;
	String body;

	public HttpConnection(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Sends the pairs as a form, e.g. {{"user","ann"},{"pass","x"}} as user=ann&pass=x. Values go
	 * as the caller gives them: a caller encodes its own where needed, as TopScores does.
	 */
	public void post(String url, String[][] pairs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs.length; i++) {
			if (i > 0)
				sb.append('&');
			sb.append(pairs[i][0]).append('=').append(pairs[i][1]);
		}
		post(url, sb.toString());
	}

	/**
	 * Sends body as given.
	 */
	public void post(String url, String body) {
		this.url = url;
		this.body = body;
		new Thread(this).start();
	}

	public void run() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = c.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();

			InputStream is = c.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = is.read(b)) > 0)
				baos.write(b, 0, n);
			is.close();
			handler.sendMessage(handler.obtainMessage(DID_SUCCEED, new ByteArrayInputStream(baos.toByteArray())));
		} catch (Exception e) {
			handler.sendMessage(handler.obtainMessage(DID_ERROR, e));
		}
	}
}
