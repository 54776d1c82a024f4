// Stand-in for xUtils 2's HttpRequest (not served by a registry): only the method the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
