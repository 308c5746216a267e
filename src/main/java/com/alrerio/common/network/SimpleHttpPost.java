/*
 * Sends a form as an HTTP POST and returns the answer's body as text. doPost builds a url-encoded
 * body from the map, writes it to the connection, and reads the reply into memory until the stream
 * ends.
 */
package com.alrerio.common.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP POST 表单提交
 */
public class SimpleHttpPost {

	/**
	 * Posts the params form-encoded in the given encoding and returns the answer's body, or null
	 * when the post fails; it never throws.
	 */
	public static String doPost(String url, Map<String, String> params, String encoding) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				// An ampersand goes only between pairs. For {a: "x y", b: "1"} in UTF-8 the body
				// is "a=x+y&b=1".
				if (form.length() > 0) {
					form.append('&');
				}
				// String.valueOf turns a null value into the text "null". An unsupported encoding
				// name throws here, and the catch below turns that into null.
				form.append(URLEncoder.encode(param.getKey(), encoding)).append('=')
						.append(URLEncoder.encode(String.valueOf(param.getValue()), encoding));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + encoding);
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes(encoding));
			os.close();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int numread;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((numread = is.read(buf)) > 0) {
				body.write(buf, 0, numread);
			}
			is.close();
			return body.toString(encoding);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
