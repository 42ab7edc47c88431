/*
 * Holds database settings with defaults: no context, file name "sytevio.db", version 1 and no
 * upgrade listener. The setters only store values; nothing here opens or checks the database.
 */
package com.sytevio.utils.datastorage.db;

import android.content.Context;

/**
 * 数据库配置：上下文、库名、版本和升级回调。
 */
public class DaoConfig {

	/**
	 * Null until setContext is called.
	 */
	private Context mContext = null;
	private String mDbName = "sytevio.db";
	private int dbVersion = 1;
	private DbUpdateListener dbUpdateListener;

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public String getDbName() {
		return mDbName;
	}

	public void setDbName(String dbName) {
		this.mDbName = dbName;
	}

	public int getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}

	public DbUpdateListener getDbUpdateListener() {
		return dbUpdateListener;
	}

	public void setDbUpdateListener(DbUpdateListener dbUpdateListener) {
		this.dbUpdateListener = dbUpdateListener;
	}
}
