/*
 * Extends the shared DbUtil with the app's own queries. create keeps one instance per database
 * file and fills the province tables from a raw script the first time. The unsuffixed list queries
 * go through coFind, which narrows them to the current organisation, while the N and NoCo forms
 * build plain selects. Counts, read marking and two save methods that drop duplicate chat messages
 * complete it; coFind and count call checkTableExist before running SQL, so the table exists
 * first.
 */
package com.fennenor.ss.component.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fennenor.ss.R;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.datastorage.db.DaoConfig;
import com.sytevio.utils.datastorage.db.DbUtil;
import com.sytevio.utils.datastorage.db.table.TableInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用的数据库工具。不带后缀的列表查询只查当前组织（表有 coId 列时加 coId = 当前组织），
 * 带 N / NoCo 后缀的不加这个条件。读标记 readed：1 未读，0 已读。
 */
public class SytevioDbUtil extends DbUtil {

	/**
	 * Keyed by the database file's absolute path, so different DaoConfig objects that name the
	 * same file share one instance.
	 */
	private static final Map<String, SytevioDbUtil> daoMap = new HashMap<String, SytevioDbUtil>();

	/** 组织列 */
	private static final String CO_COLUMN = "coId";

	/** where 中 GROUP BY / ORDER BY / LIMIT 开始的位置，组织条件只包住它前面的部分 */
	private static final Pattern WHERE_TAIL = Pattern.compile("(?i)\\b(group\\s+by|order\\s+by|limit)\\b");

	private SytevioDbUtil(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * 同一个库文件共用一个实例；打开失败时返回 null。库里还没有省市表时由 raw/util_data 建表。
	 */
	public static synchronized SytevioDbUtil create(DaoConfig config) {
		// synchronized so that two threads cannot both miss the map and open the same file twice.
		String path = config.getContext().getDatabasePath(config.getDbName()).getPath();
		SytevioDbUtil dao = daoMap.get(path);
		if (dao == null) {
			try {
				SqliteDbHelper helper = new SqliteDbHelper(config.getContext().getApplicationContext(),
						config.getDbName(), config.getDbVersion(), config.getDbUpdateListener());
				dao = new SytevioDbUtil(helper.getWritableDatabase());
				dao.initCityTables(config);
			} catch (SQLException e) {
				// After a failure nothing is stored in daoMap, so the next create call tries
				// again.
				L.e("数据库打开失败: " + e.getMessage());
				return null;
			}
			daoMap.put(path, dao);
		}
		return dao;
	}

	private void initCityTables(DaoConfig config) {
		Cursor cursor = getDb().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { "province_data" });
		boolean exists;
		try {
			// moveToFirst is true only when sqlite_master holds a table named province_data.
			exists = cursor.moveToFirst();
		} finally {
			cursor.close();
		}
		if (!exists) {
			// Run without orReplace, so the script's inserts go in as plain INSERT INTO on a
			// database that had no province_data table.
			execScript(StrUtil.getFromRaw(config.getContext(), R.raw.util_data), false);
		}
	}

	/**
	 * 在一个事务里逐条执行脚本；每条语句以行尾的分号结束，"--" 开头的行是注释。orReplace 时
	 * INSERT INTO 按 INSERT OR REPLACE INTO 执行，已有的行被替换。
	 */
	public void execScript(String script, boolean orReplace) {
		if (script == null) {
			return;
		}
		SQLiteDatabase db = getDb();
		// The whole script runs in one transaction: if any statement throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back every statement run so
		// far.
		db.beginTransaction();
		try {
			StringBuilder statement = new StringBuilder();
			for (String line : script.split("\n")) {
				String trimmed = line.trim();
				if (trimmed.length() == 0 || trimmed.startsWith("--")) {
					continue;
				}
				// Lines are joined with spaces until one ends with a semicolon. Example: the lines
				// INSERT INTO t VALUES (1, and 2); run as the single statement INSERT INTO t
				// VALUES (1, 2);
				statement.append(trimmed).append(' ');
				if (trimmed.endsWith(";")) {
					String sql = statement.toString();
					// The anchored, case-insensitive pattern rewrites INSERT INTO only at the
					// start of a statement, so UPDATE or CREATE statements pass unchanged.
					execSql(orReplace ? sql.replaceFirst("^(?i)INSERT INTO", "INSERT OR REPLACE INTO") : sql);
					statement.setLength(0);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 建立各实体的表（已存在的跳过）。
	 */
	void createTables(Class<?>... classes) {
		for (Class<?> clazz : classes) {
			checkTableExist(clazz);
		}
	}

	// ------------------------------------------------------------ 当前组织

	/**
	 * 表有 coId 列且有当前组织时只查 coId = 当前组织的行；组织条件包住 where 中 GROUP BY /
	 * ORDER BY / LIMIT 之前的部分。
	 */
	private <T> List<T> coFind(Class<T> clazz, String strWhere, String orderBy, String tail) {
		checkTableExist(clazz);
		String coId = SytevioApplication.getInstance().getCoId();
		// With no current organisation, or no coId column on the class, the caller's where clause
		// is used alone, with no bound arguments.
		if (StrUtil.isEmptyOrNull(coId) || !TableInfo.get(clazz).hasColumn(CO_COLUMN)) {
			return query(clazz, buildSelect(clazz, strWhere, orderBy, tail), null);
		}
		String where = CO_COLUMN + " = ?";
		if (!isEmpty(strWhere)) {
			// Example: strWhere readed = 1 ORDER BY time has ORDER BY at index 11, so the where
			// clause becomes coId = ? AND (readed = 1 ) ORDER BY time. The parentheses keep an OR
			// in the caller's condition from escaping the organisation filter.
			Matcher m = WHERE_TAIL.matcher(strWhere);
			int end = m.find() ? m.start() : strWhere.length();
			// head is the part before the tail; an empty head, as when strWhere starts with ORDER
			// BY, leaves only coId = ? before the tail.
			String head = strWhere.substring(0, end);
			where = (isEmpty(head) ? where : where + " AND (" + head + ")") + " " + strWhere.substring(end);
		}
		return query(clazz, buildSelect(clazz, where, orderBy, tail), new String[] { coId });
	}

	private static String limit(int offset, int limit) {
		// SQLite reads LIMIT a,b as offset a and count b. Example: limit(20, 10) gives LIMIT
		// 20,10, which returns rows 21 to 30.
		return " LIMIT " + offset + "," + limit;
	}

	// ------------------------------------------------------------ 当前组织的查询

	@Override
	public <T> List<T> findAll(Class<T> clazz) {
		return coFind(clazz, null, null, null);
	}

	@Override
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere, null);
	}

	@Override
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		return coFind(clazz, strWhere, orderBy, null);
	}

	public <T> List<T> findAllByWhereOrderBy(Class<T> clazz, String strWhere, String orderBy) {
		return findAllByWhere(clazz, strWhere, orderBy);
	}

	/**
	 * 按 column 升序。
	 */
	public <T> List<T> findAllByWhereOrderByAsc(Class<T> clazz, String strWhere, String column) {
		return findAllByWhere(clazz, strWhere, column + " ASC");
	}

	public <T> List<T> findAllOrderBy(Class<T> clazz, String orderBy) {
		return findAllByWhere(clazz, null, orderBy);
	}

	/**
	 * 按入库先后倒序（新的在前）。
	 */
	public <T> List<T> findAllByKeyWhere(Class<T> clazz, String strWhere) {
		return coFind(clazz, strWhere, "rowid DESC", null);
	}

	/**
	 * 按入库先后倒序分页：跳过 offset 行，取 limit 行。
	 */
	public <T> List<T> findAllByKeyWhere(Class<T> clazz, String strWhere, int offset, int limit) {
		return coFind(clazz, strWhere, "rowid DESC", limit(offset, limit));
	}

	/**
	 * coId 为给定组织的行中 keyColumn 最大的一行。
	 */
	public <T> T findTopWithKey(Class<T> clazz, String keyColumn, String coId) {
		TableInfo table = checkTableExist(clazz);
		// Unlike the other unsuffixed queries, this one takes the organisation as an argument
		// instead of using the current one.
		return first(query(clazz, "SELECT * FROM " + table.getTableName() + " WHERE " + CO_COLUMN + " = ? ORDER BY "
				+ keyColumn + " DESC LIMIT 1", new String[] { String.valueOf(coId) }));
	}

	// ------------------------------------------------------------ 不限组织的查询

	/**
	 * where 原样使用，可带 ORDER BY / LIMIT。
	 */
	public <T> List<T> findAllWhere(Class<T> clazz, String strWhere) {
		return findAllBySql(clazz, buildSelect(clazz, strWhere, null, null));
	}

	public <T> List<T> findAllByWhereNoCo(Class<T> clazz, String strWhere) {
		return findAllBySql(clazz, buildSelect(clazz, strWhere, null, null));
	}

	public <T> List<T> findAllByWhereN(Class<T> clazz, String strWhere, String orderBy) {
		return findAllBySql(clazz, buildSelect(clazz, strWhere, orderBy, null));
	}

	public <T> List<T> findAllByWhereOrderByNoCo(Class<T> clazz, String strWhere, String orderBy) {
		return findAllByWhereN(clazz, strWhere, orderBy);
	}

	public <T> List<T> findAllByKeyWhereN(Class<T> clazz, String strWhere, int offset, int limit) {
		return findAllBySql(clazz, buildSelect(clazz, strWhere, "rowid DESC", limit(offset, limit)));
	}

	public <T> List<T> findAllByKeyWhereNoCo(Class<T> clazz, String strWhere, int offset, int limit) {
		return findAllByKeyWhereN(clazz, strWhere, offset, limit);
	}

	/**
	 * 按 column 倒序分页。
	 */
	public <T> List<T> findAllByKeyWhereNoCoOrderBy(Class<T> clazz, String strWhere, int offset, int limit,
			String column) {
		return findAllBySql(clazz, buildSelect(clazz, strWhere, column + " DESC", limit(offset, limit)));
	}

	/**
	 * 按入库先后正序分页。
	 */
	public <T> List<T> findTalkByWhereAsc(Class<T> clazz, String strWhere, int offset, int limit) {
		return findAllBySql(clazz, buildSelect(clazz, strWhere, "rowid ASC", limit(offset, limit)));
	}

	/**
	 * 最后入库的一行。
	 */
	public <T> T findTop(Class<T> clazz) {
		return findTopByWhere(clazz, null);
	}

	public <T> T findTopByWhere(Class<T> clazz, String strWhere) {
		return first(findAllBySql(clazz, buildSelect(clazz, strWhere, "rowid DESC", " LIMIT 1")));
	}

	/**
	 * keyColumn 最大的一行。
	 */
	public <T> T findTopWithKeyNoCoId(Class<T> clazz, String keyColumn) {
		return findTopWhereWithKey(clazz, null, keyColumn);
	}

	public <T> T findTopWhereWithKey(Class<T> clazz, String strWhere, String keyColumn) {
		// Ordering by keyColumn descending with LIMIT 1 gives the row with the largest key, or
		// null from first when no row matches.
		return first(findAllBySql(clazz, buildSelect(clazz, strWhere, keyColumn + " DESC", " LIMIT 1")));
	}

	public int findCountBySql(Class<?> clazz, String strWhere) {
		return count(clazz, strWhere, null);
	}

	/**
	 * 符合条件的未读（readed = 1）行数。
	 */
	public int findNoReadByWhereN(Class<?> clazz, String strWhere) {
		// The caller's condition is wrapped in parentheses after readed = 1. Example: type = 2
		// gives readed = 1 AND (type = 2). No organisation filter is added.
		return findCountBySql(clazz, "readed = 1" + (isEmpty(strWhere) ? "" : " AND (" + strWhere + ")"));
	}

	private int count(Class<?> clazz, String strWhere, String[] args) {
		TableInfo table = checkTableExist(clazz);
		String sql = "SELECT count(*) FROM " + table.getTableName() + (isEmpty(strWhere) ? "" : " WHERE " + strWhere);
		try {
			// A failing query is logged and counted as 0, so saveMsgSafety and saveMsgN then go on
			// to save.
			return (int) DatabaseUtils.longForQuery(getDb(), sql, args);
		} catch (SQLException e) {
			L.e("count: " + e.getMessage());
			return 0;
		}
	}

	// ------------------------------------------------------------ 读标记

	/**
	 * 把符合条件的行（条件为空时全部）标为已读。
	 */
	public void readAll(Class<?> clazz, String strWhere) {
		// Sets readed to 0, the read value, on the matching rows.
		updateWhere(clazz, "readed = 0", strWhere);
	}

	public void readAllByWhere(Class<?> clazz, String strWhere) {
		readAll(clazz, strWhere);
	}

	/**
	 * 把符合条件的语音标为已听。
	 */
	public void readVoiceByWhere(Class<?> clazz, String strWhere) {
		updateWhere(clazz, "voiceRead = 0", strWhere);
	}

	// ------------------------------------------------------------ 聊天消息

	/**
	 * 库里还没有这个 globalMsgId 的消息时才保存，重复推送的消息不再入库。
	 */
	public void saveMsgSafety(MsgData msg, String globalMsgId) {
		if (msg == null) {
			return;
		}
		// An empty or null globalMsgId skips the check, and the message is always saved.
		if (StrUtil.notEmptyOrNull(globalMsgId)
				&& count(MsgData.class, "globalMsgId = ?", new String[] { globalMsgId }) > 0) {
			return;
		}
		save(msg, false);
	}

	/**
	 * 保存本地发出的消息；同一会话里已有同一发送时间的消息时不再入库。
	 */
	public void saveMsgN(MsgData msg, String time) {
		if (msg == null) {
			return;
		}
		// friend_id is read through the table mapping, so the value compared is the one that would
		// be stored for this message.
		Object friendId = TableInfo.get(MsgData.class).getProperty("friend_id").getValue(msg);
		// A message counts as a duplicate only with both the same time and the same conversation;
		// a null or empty time always saves.
		if (StrUtil.notEmptyOrNull(time)
				&& count(MsgData.class, "time = ? AND friend_id = ?", new String[] { time, String.valueOf(friendId) }) > 0) {
			return;
		}
		save(msg, false);
	}

	private static <T> T first(List<T> list) {
		// A null or empty list gives null, so the top-row methods return null when no row matches.
		return list == null || list.isEmpty() ? null : list.get(0);
	}
}
