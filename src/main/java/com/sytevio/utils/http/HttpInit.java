/*
 * Lazily created singleton whose init stores the Application in the public static ctx for other
 * code to read.
 */
package com.sytevio.utils.http;

import android.app.Application;

public class HttpInit {

	private static HttpInit instance;
	public static Application ctx;
	
	public static HttpInit getInstance() {
		if (instance == null)
			instance = new HttpInit();
		return instance;
	}

	public void init(final Application ctx) {
		HttpInit.ctx = ctx;
	}

}
