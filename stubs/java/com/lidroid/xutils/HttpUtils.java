// Stand-in for xUtils 2's HttpUtils (not served by a registry): real HTTP(S) through
// HttpURLConnection on a background thread, the POST body form-url-encoded in UTF-8, every
// callback posted to the main looper; the result is the response body as a String (download: the
// written File).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});

	private int timeout = 15000;

	public HttpUtils() {
	}

	public HttpUtils(int timeoutMs) {
		timeout = timeoutMs;
	}

	public HttpUtils configTimeout(int timeoutMs) {
		timeout = timeoutMs;
		return this;
	}

	/** The app only posts, so the method is always POST. */
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		// The method argument is ignored, unlike xUtils, which sends the method it is given; here
		// a request carries a POST body only when params is non-null, and without params
		// HttpURLConnection sends a GET.
		request(url, params, null, callBack);
	}

	public void download(String url, String target, RequestCallBack<File> callBack) {
		request(url, null, new File(target), callBack);
	}

	@SuppressWarnings("unchecked")
	private <T> void request(String url, RequestParams params, File target, RequestCallBack<T> callBack) {
		Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		EXECUTOR.execute(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				if (params != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(params.getBody().getBytes(StandardCharsets.UTF_8));
					}
				}
				int code = conn.getResponseCode();
				if (code < 200 || code > 299) {
					throw new IOException(code + " " + conn.getResponseMessage());
				}
				Object result;
				try (InputStream in = conn.getInputStream()) {
					if (target == null) {
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						in.transferTo(body);
						result = body.toString(StandardCharsets.UTF_8);
					} else {
						target.getParentFile().mkdirs();
						long written;
						try (OutputStream out = new FileOutputStream(target)) {
							written = in.transferTo(out);
						}
						long total = conn.getContentLengthLong();
						// xUtils calls onLoading repeatedly while a download runs; this stub calls
						// it once, after the whole file is written, and total is -1 when the
						// server gives no length.
						main.post(() -> callBack.onLoading(total, written, false));
						result = target;
					}
				}
				main.post(() -> callBack.onSuccess(new ResponseInfo<T>((T) result)));
			} catch (IOException e) {
				String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
				main.post(() -> callBack.onFailure(new HttpException(msg, e), msg));
			}
		});
	}
}
