/*
 * Blocking form-encoded POST that returns the raw response bytes. Any exception is printed and
 * whatever was read so far is returned, so an empty array means nothing arrived.
 */
package com.telrelix.PaymentSdkV2.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/** Posts data (form-encoded) to url; the answer's body, empty when the post failed. */
	public static byte[] sendPost(String url, String data) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[4096];
			// Reads chunks of up to 4096 bytes into body, which is still returned if reading fails
			// partway.
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body.toByteArray();
	}
}
