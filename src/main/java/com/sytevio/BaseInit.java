/*
 * Holds the process-wide Application reference and sets up debug logging and storage paths. init
 * must run before either getPreferences call, since both use the static ctx that init assigns.
 */
package com.sytevio;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.sytevio.data.UtilsConstants;
import com.sytevio.utils.L;
import com.sytevio.utils.datastorage.file.PathUtil;

public class BaseInit {

	public static Application ctx;

	private static BaseInit instance;

	public static BaseInit getInstance() {
		if (instance == null) {
			instance = new BaseInit();
		}
		return instance;
	}

	private BaseInit() {
	}

	public void init(Application ctx, String appCode, boolean isDebug) {
		BaseInit.ctx = ctx;
		L.D = isDebug;
		PathUtil.initUtil(appCode);
	}

	public void showSql() {
		UtilsConstants.DEBUG_DB = true;
	}

	/**
	 * Opens the named preferences file in private mode, so only this app can read it.
	 */
	public static SharedPreferences getPreferences(String fileString) {
		return ctx.getSharedPreferences(fileString, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getPreferences(String fileString, int mod) {
		return ctx.getSharedPreferences(fileString, mod);
	}
}
