/*
 * Persists plain objects as SQLite rows. TableInfo supplies each class's table name, columns and
 * key, and Property moves each field between the object and ContentValues or a Cursor. Every
 * operation first goes through checkTableExist, which runs CREATE TABLE IF NOT EXISTS once per
 * class per instance. Only key-based calls bind their value as an argument; SET and ORDER BY
 * strings are placed in the SQL text the same way where strings are.
 */
package com.sytevio.utils.datastorage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.sytevio.data.UtilsConstants;
import com.sytevio.utils.L;
import com.sytevio.utils.datastorage.db.sqlite.DbModel;
import com.sytevio.utils.datastorage.db.table.Property;
import com.sytevio.utils.datastorage.db.table.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 基于 SQLite 的实体存取。实体是普通 Java 对象，表在第一次用到时按实体类建立（见 {@link TableInfo}）。
 * where 条件由调用方拼好，传入时不带 "WHERE"；查询出错时记日志并返回 null。
 */
public class DbUtil {

	private final SQLiteDatabase db;
	/**
	 * Class names whose table this instance has created. contains and add are separate steps, so
	 * two threads may both run the CREATE statement, which IF NOT EXISTS makes harmless.
	 */
	private final Set<String> checkedTables = Collections.synchronizedSet(new HashSet<String>());

	protected DbUtil(SQLiteDatabase db) {
		this.db = db;
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	// ------------------------------------------------------------ 保存

	/**
	 * 保存实体；主键已存在时整行替换。
	 */
	public void save(Object entity) {
		save(entity, true);
	}

	/**
	 * @param check 为 true 时主键已存在的行被整行替换；为 false 时直接插入
	 */
	public void save(Object entity, boolean check) {
		if (entity == null) {
			return;
		}
		insert(TableInfo.get(entity.getClass()), entity, check);
	}

	/**
	 * 按指定实体类的表保存。
	 */
	public void save(Object entity, Class<?> clazz) {
		if (entity == null) {
			return;
		}
		// The entity's values are read through clazz's fields, so it must be an instance of clazz.
		insert(TableInfo.get(clazz), entity, true);
	}

	public void saveAll(List<?> entities) {
		saveAll(entities, true);
	}

	/**
	 * 在一个事务里保存全部实体。
	 */
	public void saveAll(List<?> entities, boolean check) {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		// If any save throws, setTransactionSuccessful is never reached and endTransaction rolls
		// back every row of the list. Null items are skipped by save.
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				save(entity, check);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void insert(TableInfo table, Object entity, boolean check) {
		checkTableExist(table);
		ContentValues values = new ContentValues();
		Property id = table.getId();
		for (Property property : table.getPropertyList()) {
			// The Number cast below holds because isAutoIncrement is true only for Integer, int,
			// Long and long keys. E.g. a new LocalNetPath with id null omits the id column, SQLite
			// picks the next value, and setRowId then stores it in the entity.
			Object value = property.getValue(entity);
			// 自增主键未赋值（null 或 0）时由数据库生成
			if (property == id && table.isAutoIncrement()
					&& (value == null || ((Number) value).longValue() == 0)) {
				continue;
			}
			property.putValue(entity, values);
		}
		debugSql("INSERT INTO " + table.getTableName() + " " + values);
		// With check, CONFLICT_REPLACE deletes the row with the same key and inserts this one, so
		// all its columns come from this entity. Plain insert returns -1 on failure, and then no
		// id is written back.
		long rowId = check
				? db.insertWithOnConflict(table.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE)
				: db.insert(table.getTableName(), null, values);
		if (rowId != -1 && table.isAutoIncrement()) {
			id.setRowId(entity, rowId);
		}
	}

	// ------------------------------------------------------------ 更新

	/**
	 * 按主键更新实体中不为空的字段。
	 */
	public void update(Object entity) {
		if (entity == null) {
			return;
		}
		TableInfo table = TableInfo.get(entity.getClass());
		Property id = table.getId();
		// A class without a key, or a null key value, cannot be matched to a row.
		Object idValue = id == null ? null : id.getValue(entity);
		if (idValue == null) {
			L.e("update: " + table.getTableName() + " 主键为空");
			return;
		}
		// The key is bound as text; SQLite applies the INTEGER column's affinity to it, so "5"
		// still matches 5.
		update(table, entity, "\"" + id.getColumn() + "\" = ?", new String[] { String.valueOf(idValue) });
	}

	/**
	 * 按条件更新实体中不为空的字段。
	 */
	public void update(Object entity, String strWhere) {
		if (entity == null) {
			return;
		}
		update(TableInfo.get(entity.getClass()), entity, isEmpty(strWhere) ? null : strWhere, null);
	}

	private void update(TableInfo table, Object entity, String where, String[] args) {
		checkTableExist(table);
		ContentValues values = new ContentValues();
		for (Property property : table.getPropertyList()) {
			// Null fields are skipped, so this update never sets a column to NULL. Primitive
			// fields are never null and are always written: an entity built fresh with one field
			// set still writes 0 into every int column.
			if (property == table.getId() || property.getValue(entity) == null) {
				continue;
			}
			property.putValue(entity, values);
		}
		// Android's update rejects empty ContentValues, so an entity whose non-key fields are all
		// null changes nothing.
		if (values.size() == 0) {
			return;
		}
		debugSql("UPDATE " + table.getTableName() + " SET " + values + " WHERE " + where);
		db.update(table.getTableName(), values, where, args);
	}

	/**
	 * UPDATE 表 SET strSet WHERE strWhere。
	 */
	public void updateWhere(Class<?> clazz, String strSet, String strWhere) {
		// E.g. (DiscussShowData.class, "status = 1", "dId = '7'") runs UPDATE discuss_show_data
		// SET status = 1 WHERE dId = '7'.
		updateBySql(clazz, strSet + (isEmpty(strWhere) ? "" : " WHERE " + strWhere));
	}

	/**
	 * UPDATE 表 SET sql；sql 是 SET 之后的部分，可带 WHERE。
	 */
	public void updateBySql(Class<?> clazz, String sql) {
		TableInfo table = checkTableExist(clazz);
		execSql("UPDATE " + table.getTableName() + " SET " + sql);
	}

	// ------------------------------------------------------------ 删除

	public void delete(Object entity) {
		if (entity == null) {
			return;
		}
		TableInfo table = TableInfo.get(entity.getClass());
		if (table.getId() == null) {
			return;
		}
		// The key is read through the same getter-aware Property as on insert, so a derived key
		// matches the stored one.
		deleteById(entity.getClass(), table.getId().getValue(entity));
	}

	public void deleteById(Class<?> clazz, Object id) {
		TableInfo table = checkTableExist(clazz);
		if (id == null || table.getId() == null) {
			return;
		}
		debugSql("DELETE FROM " + table.getTableName() + " WHERE " + table.getId().getColumn() + " = " + id);
		db.delete(table.getTableName(), "\"" + table.getId().getColumn() + "\" = ?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * 条件为空时删除全部行。
	 */
	public void deleteByWhere(Class<?> clazz, String strWhere) {
		TableInfo table = checkTableExist(clazz);
		execSql("DELETE FROM " + table.getTableName() + (isEmpty(strWhere) ? "" : " WHERE " + strWhere));
	}

	/**
	 * 清空表。
	 */
	public void clear(Class<?> clazz) {
		deleteByWhere(clazz, null);
	}

	// ------------------------------------------------------------ 查询

	public <T> T findById(Object id, Class<T> clazz) {
		TableInfo table = checkTableExist(clazz);
		if (id == null || table.getId() == null) {
			return null;
		}
		List<T> list = query(clazz, "SELECT * FROM " + table.getTableName() + " WHERE \""
				+ table.getId().getColumn() + "\" = ?", new String[] { String.valueOf(id) });
		return first(list);
	}

	/**
	 * 符合条件的第一行。
	 */
	public <T> T findByWhere(Class<T> clazz, String strWhere) {
		// tail begins with a space because buildSelect appends it with none of its own.
		return first(findAllBySql(clazz, buildSelect(clazz, strWhere, null, " LIMIT 1")));
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllBySql(clazz, buildSelect(clazz, null, null, null));
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllBySql(clazz, buildSelect(clazz, strWhere, null, null));
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		return findAllBySql(clazz, buildSelect(clazz, strWhere, orderBy, null));
	}

	/**
	 * 按整条 SELECT 语句查出实体。
	 */
	protected <T> List<T> findAllBySql(Class<T> clazz, String sql) {
		// Creating the table first makes a query on a class that was never saved return an empty
		// list instead of failing with no such table.
		checkTableExist(clazz);
		return query(clazz, sql, null);
	}

	public DbModel findDbModelBySQL(String sql) {
		return first(findDbModelListBySQL(sql));
	}

	/**
	 * Runs any SQL without creating a table; each cell keeps the type it is stored with in that
	 * row.
	 */
	public List<DbModel> findDbModelListBySQL(String sql) {
		debugSql(sql);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			List<DbModel> list = new ArrayList<DbModel>();
			while (cursor.moveToNext()) {
				DbModel model = new DbModel();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					Object value;
					// Integer cells become Long and real cells Double; any other type is read
					// through getString.
					switch (cursor.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER:
						value = cursor.getLong(i);
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						value = cursor.getDouble(i);
						break;
					case Cursor.FIELD_TYPE_NULL:
						value = null;
						break;
					default:
						value = cursor.getString(i);
					}
					model.set(cursor.getColumnName(i), value);
				}
				list.add(model);
			}
			return list;
		} catch (SQLException e) {
			L.e("findDbModelListBySQL: " + e.getMessage());
			// null, not an empty list, signals the failure, and findDbModelBySQL passes it on as
			// null.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// ------------------------------------------------------------ 内部

	/**
	 * SELECT * FROM 表 [WHERE strWhere] [ORDER BY orderBy] [tail]。
	 */
	protected String buildSelect(Class<?> clazz, String strWhere, String orderBy, String tail) {
		StringBuilder sb = new StringBuilder("SELECT * FROM ").append(TableInfo.get(clazz).getTableName());
		if (!isEmpty(strWhere)) {
			sb.append(" WHERE ").append(strWhere);
		}
		if (!isEmpty(orderBy)) {
			sb.append(" ORDER BY ").append(orderBy);
		}
		// tail is added verbatim, without the blank check used for the other parts.
		if (tail != null) {
			sb.append(tail);
		}
		return sb.toString();
	}

	protected <T> List<T> query(Class<T> clazz, String sql, String[] args) {
		TableInfo table = TableInfo.get(clazz);
		debugSql(sql);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			List<T> list = new ArrayList<T>();
			List<Property> properties = table.getPropertyList();
			// Column positions are looked up once per query. -1 marks a field missing from the
			// result, e.g. when the SELECT names only some columns, and that field keeps its
			// constructor value.
			int[] indexes = new int[properties.size()];
			for (int i = 0; i < indexes.length; i++) {
				indexes[i] = cursor.getColumnIndex(properties.get(i).getColumn());
			}
			while (cursor.moveToNext()) {
				// Needs an accessible no-arg constructor; a failure here throws instead of
				// returning null.
				T entity = clazz.newInstance();
				for (int i = 0; i < indexes.length; i++) {
					if (indexes[i] >= 0) {
						properties.get(i).readValue(entity, cursor, indexes[i]);
					}
				}
				list.add(entity);
			}
			return list;
		} catch (SQLException e) {
			L.e("query " + table.getTableName() + ": " + e.getMessage());
			return null;
		} catch (InstantiationException e) {
			throw new IllegalStateException(clazz.getName() + " 需要无参构造方法", e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(clazz.getName() + " 需要无参构造方法", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	protected void execSql(String sql) {
		debugSql(sql);
		db.execSQL(sql);
	}

	protected void execSql(String sql, Object[] args) {
		debugSql(sql);
		db.execSQL(sql, args);
	}

	/**
	 * 实体的表不存在时建表。
	 */
	protected TableInfo checkTableExist(Class<?> clazz) {
		return checkTableExist(TableInfo.get(clazz));
	}

	private TableInfo checkTableExist(TableInfo table) {
		if (!checkedTables.contains(table.getClassName())) {
			execSql(table.getCreateTableSql());
			// Recorded only after CREATE succeeds, so a failed CREATE is tried again on the next
			// call. A table dropped later is not recreated by this instance.
			checkedTables.add(table.getClassName());
		}
		return table;
	}

	protected static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static <T> T first(List<T> list) {
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	private static void debugSql(String sql) {
		if (UtilsConstants.DEBUG_DB) {
			L.d(sql);
		}
	}
}
