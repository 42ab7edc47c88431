/*
 * Copies BaseInit.ctx once, when this class is first initialized; later changes to BaseInit.ctx
 * are not seen here.
 */
package com.sytevio.utils.data;

import android.content.Context;

import com.sytevio.BaseInit;

public class UtilApplication {

	/**
	 * The application context; the same object as BaseInit.ctx, set by BaseInit.init.
	 */
	public static Context ctx;

	static {
		ctx = BaseInit.ctx;
	}
}
