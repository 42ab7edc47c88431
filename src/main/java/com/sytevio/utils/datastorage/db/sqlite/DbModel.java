/*
 * Holds one result row as a map from column name to value, filled by DbUtil.findDbModelListBySQL.
 * Names are matched exactly, and a repeated name keeps the value of the last such column.
 */
package com.sytevio.utils.datastorage.db.sqlite;

import java.util.HashMap;

/**
 * 一行查询结果，按列名（或别名）取值。
 */
public class DbModel {

	private HashMap<String, Object> dataMap = new HashMap<String, Object>();

	public Object get(String column) {
		return dataMap.get(column);
	}

	public String getString(String column) {
		Object value = dataMap.get(column);
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * 空值或非数字时为 0。
	 */
	public int getInt(String column) {
		// Values beyond the int range wrap, e.g. 4294967297 gives 1.
		return (int) getLong(column);
	}

	public long getLong(String column) {
		Object value = dataMap.get(column);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value != null) {
			try {
				// Text is parsed as a double and truncated, e.g. "12.7" gives 12.
				return (long) Double.parseDouble(value.toString());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public void set(String column, Object value) {
		dataMap.put(column, value);
	}
}
