/*
 * Runs an HTTP request synchronously on a shared client and context, turns the response entity
 * into a result through StringEntityHandler, and retries failures for as long as the client's
 * retry handler allows.
 */
package com.sytevio.utils.http.core;

import com.sytevio.utils.L;
import com.sytevio.utils.http.core.entityhandler.StringEntityHandler;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public class SyncRequestHandler {

	private final AbstractHttpClient client;
	private final HttpContext context;
	private final StringEntityHandler entityHandler;
	private int executionCount;

	public SyncRequestHandler(AbstractHttpClient client, HttpContext context) {
		this.entityHandler = new StringEntityHandler();
		this.executionCount = 0;
		this.client = client;
		this.context = context;
	}

	/**
	 * IOException and NullPointerException each count one execution and retry while the handler
	 * agrees, returning null when it refuses. UnknownHostException, caught first, and
	 * IllegalStateException stop at once with null. executionCount is a field, so attempts keep
	 * counting across calls on one instance.
	 */
	private Object makeRequestWithRetries(HttpUriRequest request)
			throws ConnectException {
		boolean retry = true;
		IOException cause = null;
		HttpRequestRetryHandler retryHandler = client
				.getHttpRequestRetryHandler();
		Object response = null;
		while (retry) {
			try {
				HttpResponse resp = client.execute(request, context);// 发送请求
				response = entityHandler.handleEntity(resp.getEntity(), null);
			} catch (UnknownHostException e) {
			} catch (IOException ex) {
				cause = ex;
				retry = retryHandler.retryRequest(cause, ++executionCount,
						context);
				continue;
			} catch (NullPointerException e) {
				cause = new IOException("NullPointerException: " + e.getMessage());
				retry = retryHandler.retryRequest(cause, ++executionCount,
						context);
				continue;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			break;
		}
		return response;
	}

	/**
	 * Only the first request is sent, so at least one is required; a ConnectException is logged
	 * and yields null.
	 */
	public Object sendRequest(HttpUriRequest... params) {
		Object response;
		try {
			response = makeRequestWithRetries(params[0]);
		} catch (ConnectException e) {
			L.w("--", e);
			response = null;
		}
		return response;
	}
}
