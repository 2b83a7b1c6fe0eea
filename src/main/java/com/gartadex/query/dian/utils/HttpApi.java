package com.gartadex.query.dian.utils;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.InterruptedIOException;

import cz.msebera.android.httpclient.Header;

/**
 * Asynchronous requests whose replies reach the caller's handler: what 3391 with arg1 = the
 * request's code and obj = the body; what 3393 on a timeout; obj null on any other failure.
 */
public class HttpApi {
	public static final int MSG_RESULT = 3391;
	public static final int MSG_TIMEOUT = 3393;

	private final AsyncHttpClient client = new AsyncHttpClient();

	public void setCookieStr(String cookieStr) {
		client.addHeader("Cookie", cookieStr);
	}

	/** Requests go through the JVM's HTTP proxy setting, when it holds one. */
	private AsyncHttpClient client() {
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null && !proxyHost.isEmpty()) {
			client.setProxy(proxyHost, Integer.getInteger("http.proxyPort", 80));
		}
		return client;
	}

	public void sendGet(Handler handler, String url, int code) {
		client().get(url, new Reply(handler, code));
	}

	public void sendPost(Handler handler, RequestParams params, String url, int code) {
		client().post(url, params, new Reply(handler, code));
	}

	private static class Reply extends TextHttpResponseHandler {
		private final Handler handler;
		private final int code;

		Reply(Handler handler, int code) {
			this.handler = handler;
			this.code = code;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			handler.sendMessage(handler.obtainMessage(MSG_RESULT, code, 0, responseString));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			if (throwable instanceof InterruptedIOException) {
				handler.sendMessage(handler.obtainMessage(MSG_TIMEOUT, code, 0, throwable.toString()));
			} else {
				handler.sendMessage(handler.obtainMessage(MSG_RESULT, code, 0, null));
			}
		}
	}
}
