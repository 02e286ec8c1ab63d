/*
 * Makes one blocking HTTP GET per call with a fresh client and turns the response into T through
 * the handler; an I/O failure is logged and the caller's fallback value returned.
 */
package com.raldabex.base.helper;

import android.util.Log;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

/**
 * Runs an HTTP GET and hands the response to the handler given at construction.
 */
public class HttpRequestHelper<T> {

	private static final String TAG = HttpRequestHelper.class.getSimpleName();

	private final ResponseHandler<T> handler;

	public HttpRequestHelper(final ResponseHandler<T> handler) {
		this.handler = handler;
	}

	/**
	 * @return the handler's result, or failureResult when the request could not be made or read
	 */
	public T performGetRequest(final String url, final T failureResult) {
		final HttpClient client = new DefaultHttpClient();
		try {
			return client.execute(new HttpGet(url), handler);
		} catch (IOException e) {
			Log.e(TAG, "error while performing GET request: " + url, e);
		} finally {
			// Also runs after the return above, closing the connections of this call's own client.
			client.getConnectionManager().shutdown();
		}
		return failureResult;
	}
}
