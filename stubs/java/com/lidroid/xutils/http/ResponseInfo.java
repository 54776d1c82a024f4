// Stand-in for xUtils 2's ResponseInfo (not served by a registry): carries the result of a request
// (the response body as a String, or the downloaded File).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
