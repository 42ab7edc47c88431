/*
 * One place to report exceptions that callers catch and then continue from; the stack trace is
 * logged only while L.D is set.
 */
package com.sytevio.utils.exception;

import android.util.Log;

import com.sytevio.utils.L;

/**
 * Handles an exception that the code caught and goes on from: it is logged (in debug builds).
 */
public class CheckedExceptionHandler {

	public static void handleException(Throwable e) {
		if (L.D)
			Log.e("sytevio", "caught exception", e);
	}
}
