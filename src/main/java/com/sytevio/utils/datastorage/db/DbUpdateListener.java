/*
 * Receives the open database and the old and new version numbers during an upgrade.
 */
package com.sytevio.utils.datastorage.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库版本升级时的回调；设置后代替默认的升级处理。
 */
public interface DbUpdateListener {
	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
