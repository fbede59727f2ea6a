/*
 * Blocking HTTP helpers that return a response body as a UTF-8 string. getString and sendPost both
 * get their connection from open, which sets 10-second connect and read timeouts. read then drains
 * the response into memory and disconnects.
 */
package com.games.gp.sdks.account;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClientUtil {

	/** GETs url and returns the answer's body. */
	public static String getString(String url) throws Exception {
		return read(open(url));
	}

	/** POSTs body (UTF-8 JSON) to url and returns the answer's body. */
	public static String sendPost(String url, String body) throws Exception {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		// The JSON body must be fully written and the stream closed before read calls
		// getInputStream, which fetches the response.
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		// HttpURLConnection's getInputStream throws an IOException for error statuses of 400 and
		// up, so those reach the caller as exceptions rather than as bodies.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Copies in chunks of up to 4096 bytes until read returns -1 at end of stream.
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		in.close();
		conn.disconnect();
		return buf.toString("UTF-8");
	}
}
