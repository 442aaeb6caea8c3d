package com.raltafen.tenacioussales;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends a request to the server and returns its reply. GET sends the parameters in the query
 * string, POST as an application/x-www-form-urlencoded body. Must not run on the main thread.
 */
public class JSONParser {

	private static final int TIMEOUT = 30000;

	public JSONParser() {
	}

	/**
	 * The whole reply parsed as one JSON object, or null when the request or the parse fails.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		String body = makeHttpRequestString(url, method, params);
		if (body == null) {
			return null;
		}
		try {
			return new JSONObject(body.trim());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The raw reply body, or null when the request fails.
	 */
	public String makeHttpRequestString(String url, String method, List<NameValuePair> params) {
		HttpURLConnection con = null;
		try {
			String query = encode(params);
			boolean post = "POST".equalsIgnoreCase(method);
			if (!post && query.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + query;
			}
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			if (post) {
				byte[] data = query.getBytes("UTF-8");
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				con.setFixedLengthStreamingMode(data.length);
				OutputStream os = con.getOutputStream();
				os.write(data);
				os.close();
			} else {
				con.setRequestMethod("GET");
			}
			InputStream is = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
			if (is == null) {
				return "";
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			is.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * name=value pairs joined with '&', both URL-encoded; a null value is sent as "".
	 */
	private static String encode(List<NameValuePair> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = pair.getValue() == null ? "" : pair.getValue();
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}
}
