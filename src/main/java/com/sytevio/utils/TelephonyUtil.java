package com.sytevio.utils;

import android.content.Context;
import android.os.SystemClock;

public class TelephonyUtil {

	/** Clicks closer together than this count as one. */
	private static final long DOUBLE_CLICK_MS = 800;

	private static long lastClickTime;

	/**
	 * True when the previous call came less than 800 ms ago; each call records its time.
	 */
	public static boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		long interval = now - lastClickTime;
		lastClickTime = now;
		return interval >= 0 && interval < DOUBLE_CLICK_MS;
	}

	/**
	 * Same as DeviceUtil.getIMEI(), for the given context.
	 */
	public static String getIMEI(Context ctx) {
		return DeviceUtil.getIMEI(ctx);
	}
}
