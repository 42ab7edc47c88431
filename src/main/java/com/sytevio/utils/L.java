package com.sytevio.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.sytevio.BaseInit;

/**
 * Logging (only while D is true) and toasts over the application context.
 */
public class L {

	private static final String TAG = "sytevio";

	/**
	 * Debug flag, set by BaseInit.init.
	 */
	public static boolean D = false;

	public static void e(String msg) {
		if (D)
			Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		if (D)
			Log.i(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		if (D)
			Log.d(TAG, String.valueOf(msg));
	}

	public static void w(String msg, Throwable tr) {
		if (D)
			Log.w(TAG, String.valueOf(msg), tr);
	}

	public static void toastShort(String msg) {
		toast(msg, Toast.LENGTH_SHORT);
	}

	public static void toastShort(int resId) {
		toast(BaseInit.ctx.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void toastLong(String msg) {
		toast(msg, Toast.LENGTH_LONG);
	}

	public static void toastLong(int resId) {
		toast(BaseInit.ctx.getString(resId), Toast.LENGTH_LONG);
	}

	/**
	 * Shown on the main thread; a call from another thread is posted there.
	 */
	private static void toast(final String msg, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(BaseInit.ctx, msg, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BaseInit.ctx, msg, duration).show();
				}
			});
		}
	}
}
