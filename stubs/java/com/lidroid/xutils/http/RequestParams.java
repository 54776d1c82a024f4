// Stand-in for xUtils 2's RequestParams (not served by a registry): collects the POST form fields
// as a form-url-encoded UTF-8 body.
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RequestParams {

	private final StringBuilder body = new StringBuilder();

	/** A null value is sent as an empty field. */
	public void addBodyParameter(String name, String value) {
		if (body.length() > 0) {
			body.append('&');
		}
		body.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
	}

	/** The encoded body, read by HttpUtils. */
	public String getBody() {
		return body.toString();
	}
}
