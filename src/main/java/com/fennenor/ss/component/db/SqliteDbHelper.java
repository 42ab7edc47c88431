/*
 * Opens the app's SQLite database, with write-ahead logging on API 11 and later, and handles
 * version upgrades. If a DbUpdateListener was given, onUpgrade hands the whole upgrade to it.
 * Otherwise it walks every table named in sqlite_master and runs one migration step per table,
 * chosen by the old version. The steps range from dropping nearly all tables to adding columns.
 */
package com.fennenor.ss.component.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.modules.wq.hb.RedPacketRefundMsg;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.datastorage.db.DbUpdateListener;
import com.sytevio.utils.datastorage.db.table.TableInfo;

class SqliteDbHelper extends SQLiteOpenHelper {
	
	private DbUpdateListener mDbUpdateListener;
	
	/**
	 * Old versions at or above this threshold take the column-adding path in vhbDo.
	 */
	public static final int dbVersion_nhb = 253;
	
	@SuppressLint("NewApi")
	public SqliteDbHelper( Context context, String name, int version, DbUpdateListener dbUpdateListener )
	{
		super(context, name, null, version);
		this.mDbUpdateListener = dbUpdateListener;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// getWritableDatabase opens the file now, so onUpgrade can run inside this
			// constructor; mDbUpdateListener is assigned first, or the listener would be skipped.
			getWritableDatabase().enableWriteAheadLogging();
		}
	}
	
	/**
	 * Creates nothing, so a newly made database gets no tables from this helper.
	 */
	@Override
	public void onCreate( SQLiteDatabase db )
	{
		
	}
	
	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
		if (this.mDbUpdateListener != null)
		{
			this.mDbUpdateListener.onUpgrade(db, oldVersion, newVersion);
		}
		else
		{
			L.e("清空所有的数据信息...");
			XUtil.removeDownContact();

			Cursor cursor = db.rawQuery(
					"SELECT name FROM sqlite_master WHERE type ='table' ",
					null);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					try {
						// Checks run from the highest threshold down: old version 50 drops tables,
						// 120 goes to v39Tov40, 200 to v40Do, and 253 or more to vhbDo.
						if (oldVersion < 111) {
							if (!"sqlite_sequence".equals(cursor.getString(0))) {// sqlite_sequence表不删除
								db.execSQL("DROP TABLE " + cursor.getString(0));
							}
						} else {
							if (oldVersion >= dbVersion_nhb) {
								vhbDo(db, cursor);
							} else if (oldVersion >= 144) {
								v40Do(db, cursor);
							} else if (oldVersion >= 111) {
								v39Tov40(db, cursor);
							}
						}
					} catch (SQLiteException e) {
						// Only SQLiteException is caught here, so one failing table does not stop
						// the loop; other exceptions leave onUpgrade.
						e.printStackTrace();
					}
				}// end while

				if (cursor != null) {
					cursor.close();
				}

			}// end if
		}
	}
	
	
	/**
	 * Adds columns to a fixed set of tables matched by name and leaves any other table as it is.
	 * Columns are added with no declared type.
	 */
	private void vhbDo( SQLiteDatabase db, Cursor cursor )
	{
		if (L.D) {
			L.e("红包、约局字段、钱包增加");
		}
		String tableNmae = cursor.getString(0);
		try {
			if ("discuss_progress".equals(tableNmae)) {

				// execSQL只执行一条语句，需分开执行
				String sql = "alter table discuss_progress add column meetMsg;";
				String sql1 = "alter table discuss_progress add column universal;";

				// Each ALTER is tried on its own, so a failed first one does not skip the second.
				try { db.execSQL(sql); } catch (Exception e1) { e1.printStackTrace(); }
				// Unlike the first ALTER, a failure here goes to the outer catch, which logs it
				// and returns.
				db.execSQL(sql1);

			}else if("toutiao_data".equals(tableNmae)){

				String sql = "alter table toutiao_data add column isAvoidLogin;";

				db.execSQL(sql);

			}else if("recommend_data".equals(tableNmae)){

				String sql = "alter table recommend_data add column isAvoidLogin;";

				db.execSQL(sql);

			}else if (TableInfo.get(RedPacketRefundMsg.class).getTableName().equals(tableNmae)) {

				String tableName = TableInfo.get(RedPacketRefundMsg.class).getTableName();
				String sql = "alter table "+tableName+" add column detail;";
				String sql1 = "alter table "+tableName+" add column iscustUid;";

				try { db.execSQL(sql); } catch (Exception e1) { e1.printStackTrace(); }
				db.execSQL(sql1);

			}else if("urgent_data".equals(tableNmae)) {

				String sql = "alter table urgent_data add column rCnt;";

				db.execSQL(sql);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops every table except sqlite_sequence and the seven other named tables, whose data is
	 * kept.
	 */
	private void v40Do( SQLiteDatabase db, Cursor cursor )
	{
		L.e("大于4.0啦-------");
		if (!"sqlite_sequence".equals(cursor.getString(0)) && !"talk_list".equals(cursor.getString(0)) && !"discuss_progress".equals(cursor.getString(0)) && !"tb_talk".equals(cursor.getString(0)) && !"msg_center".equals(cursor.getString(0)) && !"city_data".equals(cursor.getString(0)) && !"province_data".equals(cursor.getString(0)) && !"itype_business".equals(cursor.getString(0)))
		{
			db.execSQL("DROP TABLE " + cursor.getString(0));
		}
	}
	
	private void v39Tov40( SQLiteDatabase db, Cursor cursor )
	{
		L.e("3.9啦-------");
		// itype和业务类型对应表
		String itypeBuss = StrUtil.getFromRaw(SytevioApplication.ctx, R.raw.itype_business);
		// Runs the raw itype_business script once for each table row, because this method is
		// called once per cursor row.
		db.execSQL(itypeBuss);
		if ("msg_center".equals(cursor.getString(0)))
		{
			// Copies gCoId into the new coId column and fills business_type by looking up itype in
			// itype_business.
			String coIdAlert = "alter table msg_center add coId;" + " alter table msg_center add business_type;" + " update msg_center set coId = gCoId;" + " UPDATE msg_center SET business_type = (SELECT itype_business.business_type FROM itype_business WHERE itype_business.itype = msg_center.itype)";
			db.execSQL(coIdAlert);
		}
		if ("talk_list".equals(cursor.getString(0)))
		{
			// Works like the msg_center step but matches on type, and adds a level column
			// defaulting to 1. Rows of type 1 to 4 are deleted, and business types 1 to 3 get
			// level 2.
			String coIdAlert = "alter table talk_list add coId;" + " alter table talk_list add business_type;" + " alter table talk_list add level default 1;" + " update talk_list set coId = gCoId;" + " UPDATE talk_list SET business_type = (SELECT itype_business.business_type FROM itype_business WHERE itype_business.itype = talk_list.type);" + " DELETE FROM talk_list WHERE type in (1,2,3,4);" + " UPDATE talk_list set level = 2 WHERE business_type in (1,2,3)";
			db.execSQL(coIdAlert);
		}
		// 非城市、省份其他的表全部删除
		if (!"sqlite_sequence".equals(cursor.getString(0)) && !"city_data".equals(cursor.getString(0)) && !"province_data".equals(cursor.getString(0)))
		{
			db.execSQL("DROP TABLE " + cursor.getString(0));
		}
	}
}
