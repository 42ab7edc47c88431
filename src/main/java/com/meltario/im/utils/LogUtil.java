/*
 * Thin wrapper over android.util.Log. i takes a caller tag, d and e use the fixed tag, and only d
 * is filtered by JRMFConfig.isDebug.
 */
package com.meltario.im.utils;

import android.util.Log;

import com.meltario.im.config.JRMFConfig;

/**
 * 红包库日志，tag 默认 "jrmf"。
 */
public class LogUtil {
    private static final String TAG = "jrmf";

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into the text null instead of passing null to Log.
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(Object msg) {
        if (JRMFConfig.isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
