/*
 * Both public calls share post, which sends one body over a fresh HttpURLConnection and reads the
 * full answer; exchangJSON wraps it with Gson on both ends, uploadPic with a trim. Every exception
 * and every non-200 status turns into null, so callers test only for null.
 */
package com.dream.sharedream.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.google.gson.Gson;

/**
 * Talks to the server: a request goes out as JSON and the JSON answer comes back as an entity,
 * and a picture goes out as JPEG bytes and its stored URL comes back. Any failure gives null.
 */
public class HttpUtil {

	/**
	 * One Gson for all calls; Gson instances are thread-safe, so callers on any thread can share
	 * it.
	 */
	private static final Gson gson = new Gson();

	public static <T> T exchangJSON(String url, Object request, Class<T> clazz) {
		try {
			String answer = post(url, gson.toJson(request).getBytes("UTF-8"),
					"application/json; charset=UTF-8");
			return answer == null ? null : gson.fromJson(answer, clazz);
		} catch (Exception e) {
			return null;
		}
	}

	public static String uploadPic(String url, byte[] data) {
		try {
			String answer = post(url, data, "image/jpeg");
			// Trimmed so a trailing newline or space does not become part of the URL.
			return answer == null ? null : answer.trim();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * POSTs data and returns the whole answer read as UTF-8, or null when the code is not 200.
	 */
	private static String post(String url, byte[] data, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			// Without output enabled, getOutputStream would refuse to give a stream for the body.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
