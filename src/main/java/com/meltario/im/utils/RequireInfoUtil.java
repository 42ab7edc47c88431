/*
 * Static readers of device and user facts: IMEI, the model, OS release and SDK level from Build,
 * the last known location, the partner id from JRMFConfig, and the stored userId from SPManager.
 * The IMEI and location readers catch any exception, including a missing permission, and fall back
 * to an empty string.
 */
package com.meltario.im.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.meltario.im.config.JRMFConfig;
import com.meltario.im.manager.SPManager;

/**
 * 发红包时可附带的设备与用户信息；拿不到（无权限等）时返回空串。
 */
public class RequireInfoUtil {

    public static String getMobileIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    /**
     * The context parameter is unused here and in getSdkVersion; both values come from Build
     * alone.
     */
    public static String getMobileSystemVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 最近一次已知位置，"纬度,经度"。
     */
    public static String getLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return "";
            }
            // Only enabled providers are asked, in the order returned, and the first one with a
            // cached fix wins; no new fix is requested.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    // Joined as latitude, then longitude, with a comma, in Double's default text
                    // form.
                    return location.getLatitude() + "," + location.getLongitude();
                }
            }
        } catch (Exception e) {
            LogUtil.e("getLocation failed: " + e);
        }
        return "";
    }

    public static String getPartnerId() {
        return JRMFConfig.getPartnerid();
    }

    public static String getUserId(Context context) {
        // Empty string when no userId has been stored.
        return SPManager.getInstance().getString(context, "userId", "");
    }
}
