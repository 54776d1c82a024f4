// Stand-in for xUtils 2's HttpException (not served by a registry): a failed request (no
// connection, timeout or a non-2xx status).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
