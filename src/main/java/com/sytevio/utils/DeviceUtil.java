package com.sytevio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sytevio.BaseInit;

public class DeviceUtil {

	/**
	 * The device id (IMEI) of the phone; where the phone gives none (no telephony, or the id is
	 * withheld) the Android id stands in for it.
	 */
	public static String getIMEI() {
		return getIMEI(BaseInit.ctx);
	}

	static String getIMEI(Context ctx) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
				id = tm.getDeviceId();
		} catch (SecurityException e) {
			L.e("getDeviceId " + e.getMessage());
		}
		if (StrUtil.isEmptyOrNull(id)) {
			id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	public static String getVersionName(Context ctx) {
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			L.e("getVersionName " + e.getMessage());
			return "";
		}
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static float getDeviceDensity() {
		return BaseInit.ctx.getResources().getDisplayMetrics().density;
	}

	public static int getDeviceWidth() {
		return BaseInit.ctx.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Opens the dialer with the number filled in.
	 */
	public static void goCallUI(Activity ctx, String tel) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		ctx.startActivity(intent);
	}

	/**
	 * Opens the SMS editor addressed to the number.
	 */
	public static void sms(Activity ctx, String tel) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tel));
		ctx.startActivity(intent);
	}
}
