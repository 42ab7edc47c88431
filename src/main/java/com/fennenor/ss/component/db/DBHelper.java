package com.fennenor.ss.component.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennenor.ss.data.base.CoConfigData;
import com.fennenor.ss.data.base.TalkBgData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.assist.fileupload.UpAttachData;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.data.net.assist.send.WaitUpFileData;
import com.fennenor.ss.data.net.contact.CoJoinData;
import com.fennenor.ss.data.net.contact.ContactReason;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.member.MemberData;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.data.net.work.discuss.DiscussMeetData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.work.discuss.DiscussRead;
import com.fennenor.ss.data.net.wq.co.CompanyPlugData;
import com.fennenor.ss.data.net.wq.msgcenter.MsgCenterData;
import com.fennenor.ss.data.net.wq.notice.NoticeData;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.data.net.wq.webo.WeBoData;
import com.fennenor.ss.data.net.wq.webo.WeBoReplysData;
import com.fennenor.ss.modules.index.data.ActivityData;
import com.fennenor.ss.modules.index.data.ChamberActData;
import com.fennenor.ss.modules.index.data.ReadData;
import com.fennenor.ss.modules.work.urgent.assist.UrgentData;
import com.fennenor.ss.modules.wq.hb.RedPacketRefundMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 建表与清表，作用于应用当前的数据库（SytevioApplication 的 dbUtil）。
 */
public class DBHelper {

	/**
	 * 清库时保留数据的表：聊天、群聊、消息中心和省市等基础数据（与升级时保留的表相同）。
	 */
	private static final List<String> KEEP_TABLES = Arrays.asList("sqlite_sequence", "android_metadata",
			"talk_list", "discuss_progress", "tb_talk", "msg_center", "city_data", "province_data", "itype_business");

	/**
	 * 登录后建立各实体的表，已存在的表不动。
	 */
	public static void createAllTable() {
		// With no database open yet (dbUtil null) there is nothing to create.
		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		if (dbUtil == null) {
			return;
		}
		// createTables checks each class in turn, so existing tables and their rows are left
		// untouched.
		dbUtil.createTables(MsgData.class, TalkListData.class, MsgCenterData.class, DiscussData.class,
				DiscussProgress.class, DiscussMeetData.class, DiscussRead.class, EnterpriseContact.class,
				DepartmentData.class, MemberData.class, CoJoinData.class, ContactReason.class, NoticeData.class,
				WeBoData.class, WeBoReplysData.class, WaitSendData.class, WaitUpFileData.class,
				UpAttachData.class, AttachmentData.class, CompanyPlugData.class, CoConfigData.class,
				TalkBgData.class, UrgentData.class, RedPacketRefundMsg.class, ActivityData.class,
				ChamberActData.class, ReadData.class);
	}

	/**
	 * 清空缓存的数据（保留 KEEP_TABLES 中的表）。
	 */
	public static void clearAllTable() {
		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		if (dbUtil == null) {
			return;
		}
		SQLiteDatabase db = dbUtil.getDb();
		for (String table : getTables(db)) {
			// db.delete with no where clause removes every row but keeps the table, so nothing has
			// to be recreated afterwards.
			if (!KEEP_TABLES.contains(table)) {
				db.delete(table, null, null);
			}
		}
	}

	/**
	 * 删除某个组织的数据：表有 coId 列时删 coId 为该组织的行，否则有 gCoId 列时删 gCoId 为该组织的行。
	 */
	public static void clearCoTable(String coId) {
		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		// A null coId returns early instead of building a delete with a null argument.
		if (dbUtil == null || coId == null) {
			return;
		}
		SQLiteDatabase db = dbUtil.getDb();
		for (String table : getTables(db)) {
			List<String> columns = getColumns(db, table);
			// getColumns lowercases the names, so a column declared as coId, COID or coid matches;
			// SQLite compares column names without regard to case, so the where clause still
			// applies. A table with both columns is cleared by coId only. Example: a table with
			// columns id, coId and title loses the rows whose coId equals the given id.
			if (columns.contains("coid")) {
				db.delete(table, "coId = ?", new String[] { coId });
			} else if (columns.contains("gcoid")) {
				db.delete(table, "gCoId = ?", new String[] { coId });
			}
		}
	}

	private static List<String> getTables(SQLiteDatabase db) {
		List<String> tables = new ArrayList<String>();
		// Only entries of type table are listed, not indexes, views or triggers.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" });
		try {
			while (cursor.moveToNext()) {
				tables.add(cursor.getString(0));
			}
		} finally {
			// The cursor is closed in finally, also when reading throws.
			cursor.close();
		}
		return tables;
	}

	/**
	 * 表的列名（小写）。
	 */
	private static List<String> getColumns(SQLiteDatabase db, String table) {
		List<String> columns = new ArrayList<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
		try {
			int index = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				columns.add(cursor.getString(index).toLowerCase(java.util.Locale.US));
			}
		} finally {
			cursor.close();
		}
		return columns;
	}
}
