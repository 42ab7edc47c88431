/*
 * Abstract listener for one HTTP request. Subclasses must supply onSuccess and onFailure, while
 * overriding onLoading is optional; it receives byte counts as the body is read.
 */
package com.sytevio.utils.http.core;

/**
 * Receives the outcome of an HTTP request: progress while the body moves, then either the result
 * or the failure.
 */
public abstract class RequestCallBack<T> {

	/**
	 * Progress of the transfer: current of total bytes (total is -1 when unknown). Does nothing
	 * unless overridden.
	 */
	public void onLoading(long total, long current) {
	}

	public abstract void onSuccess(T t);

	/**
	 * @param t the cause
	 * @param strMsg a message describing the failure
	 */
	public abstract void onFailure(Throwable t, String strMsg);
}
