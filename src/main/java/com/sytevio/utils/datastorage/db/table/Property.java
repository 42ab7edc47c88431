/*
 * Reads and writes one entity field by reflection, converting between Java values, ContentValues
 * and Cursor cells. TableInfo creates one per column and calls useGetter on the key only; DbUtil
 * then calls getValue and putValue on writes and readValue on reads. Booleans are stored as 1 or 0
 * and Dates as epoch milliseconds.
 */
package com.sytevio.utils.datastorage.db.table;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * 实体的一个持久化字段：列名即字段名。
 */
public class Property {

	private final Field field;
	private final Class<?> type;
	/** Set for the key: its getter may derive it (EnterpriseContact.getContact_id gives mid|coId). */
	private Method getter;

	Property(Field field) {
		this.field = field;
		this.type = field.getType();
		// Lets private fields be read and set directly.
		field.setAccessible(true);
	}

	public String getColumn() {
		return field.getName();
	}

	public Class<?> getType() {
		return type;
	}

	/**
	 * 能存进 SQLite 的类型才是持久化字段。
	 */
	static boolean isSupported(Class<?> type) {
		// Fields of other types, such as byte, char, enums or arrays, get no column at all.
		return type == String.class || type == Integer.class || type == int.class || type == Long.class
				|| type == long.class || type == Double.class || type == double.class || type == Float.class
				|| type == float.class || type == Boolean.class || type == boolean.class || type == Short.class
				|| type == short.class || type == Date.class;
	}

	String getSqlType() {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == Double.class || type == double.class || type == Float.class || type == float.class) {
			return "REAL";
		}
		// Integer, long, short, boolean and Date fields all end up here.
		return "INTEGER";
	}

	public boolean isIntegerType() {
		// Short is left out, so a short key is not auto-incremented.
		return type == Integer.class || type == int.class || type == Long.class || type == long.class;
	}

	/** Reads the value through the public getter get<Name>() of the entity class, when there is one. */
	void useGetter(Class<?> clazz) {
		String name = field.getName();
		try {
			// E.g. field imgKey looks up the public getImgKey(), inherited ones included.
			getter = clazz.getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
		} catch (NoSuchMethodException e) {
			getter = null;
		}
	}

	public Object getValue(Object entity) {
		try {
			if (getter != null) {
				return getter.invoke(entity);
			}
			return field.get(entity);
		} catch (java.lang.reflect.InvocationTargetException e) {
			// The exception thrown by the getter itself is unwrapped into the
			// IllegalStateException.
			throw new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setValue(Object entity, Object value) {
		try {
			// A null cannot go into a primitive field, so the field keeps its current value, e.g.
			// 0 for a fresh int.
			if (value == null && type.isPrimitive()) {
				return;
			}
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 写回自增主键。
	 */
	public void setRowId(Object entity, long rowId) {
		if (type == Long.class || type == long.class) {
			setValue(entity, rowId);
		} else {
			// Integer keys take the low 32 bits, e.g. 2147483648 becomes -2147483648.
			setValue(entity, (int) rowId);
		}
	}

	/**
	 * 字段值放入 ContentValues；返回 false 表示值为空。
	 */
	public boolean putValue(Object entity, ContentValues values) {
		Object value = getValue(entity);
		String column = getColumn();
		if (value == null) {
			// Written as an explicit NULL so that an insert or replace clears the column.
			values.putNull(column);
			return false;
		}
		if (value instanceof String) {
			values.put(column, (String) value);
		} else if (value instanceof Boolean) {
			values.put(column, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Date) {
			values.put(column, ((Date) value).getTime());
		} else if (value instanceof Double || value instanceof Float) {
			values.put(column, ((Number) value).doubleValue());
		} else {
			// Integer, Long and Short values all go in as long.
			values.put(column, ((Number) value).longValue());
		}
		return true;
	}

	/**
	 * 从游标当前行读出本字段的值。
	 */
	public void readValue(Object entity, Cursor cursor, int index) {
		if (cursor.isNull(index)) {
			// Through setValue, a null cell leaves a primitive field at its current value.
			setValue(entity, null);
			return;
		}
		Object value;
		if (type == String.class) {
			value = cursor.getString(index);
		} else if (type == Integer.class || type == int.class) {
			value = cursor.getInt(index);
		} else if (type == Long.class || type == long.class) {
			value = cursor.getLong(index);
		} else if (type == Double.class || type == double.class) {
			value = cursor.getDouble(index);
		} else if (type == Float.class || type == float.class) {
			value = cursor.getFloat(index);
		} else if (type == Short.class || type == short.class) {
			value = cursor.getShort(index);
		} else if (type == Boolean.class || type == boolean.class) {
			String s = cursor.getString(index);
			// An integer 1 reads back as "1"; "true" in any case also counts, and anything else is
			// false.
			value = "1".equals(s) || "true".equalsIgnoreCase(s);
		} else {
			// Only Date is left here, read from epoch milliseconds.
			value = new Date(cursor.getLong(index));
		}
		setValue(entity, value);
	}
}
