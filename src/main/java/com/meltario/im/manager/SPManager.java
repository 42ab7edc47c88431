/*
 * Eagerly created singleton that wraps the private preferences file jrmf_sp with string and
 * boolean getters and setters. It holds no Context, so every call takes one, and every put commits
 * synchronously before returning. RequireInfoUtil reads userId through it.
 */
package com.meltario.im.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 红包/钱包库的本地设置（SharedPreferences "jrmf_sp"）。
 */
public class SPManager {
    private static final String SP_NAME = "jrmf_sp";
    private static SPManager instance = new SPManager();

    private SPManager() {
    }

    public static SPManager getInstance() {
        return instance;
    }

    /**
     * Looked up on every call; because the file name is fixed, any Context of the same app reaches
     * the same store.
     */
    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }
}
