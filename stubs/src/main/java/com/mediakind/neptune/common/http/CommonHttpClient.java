/* Stand-in for the Neptune common HTTP library, which no registry serves. See README.md. */
package com.mediakind.neptune.common.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends workflow messages to an HTTP destination as a form POST.
 */
public class CommonHttpClient {
	private CommonHttpClient() {
	}

	public static class CommonHttpClientBuilder {
		public CommonHttpClient build() {
			return new CommonHttpClient();
		}
	}

	/**
	 * POSTs uid, key, type and each parameter form-encoded to the URL.
	 *
	 * @throws UncheckedIOException if the request fails or the status is not 2xx.
	 */
	public void sendWPCLRequest(String url, String uid, String key, String type, Map<String, Object> params) {
		StringBuilder form = new StringBuilder();
		append(form, "uid", uid);
		append(form, "key", key);
		append(form, "type", type);
		for (Map.Entry<String, Object> param : params.entrySet()) {
			append(form, param.getKey(), param.getValue());
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			int status = connection.getResponseCode();
			connection.disconnect();
			if (status < 200 || status > 299) {
				throw new IOException("POST to " + url + " answered " + status);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void append(StringBuilder form, String name, Object value) {
		if (form.length() > 0) {
			form.append('&');
		}
		try {
			form.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode((value == null) ? "" : value.toString(), "UTF-8"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
