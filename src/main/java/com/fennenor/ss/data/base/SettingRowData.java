/*
 * Wraps any object as a list row; the data is fixed at construction and typed Object, so readers
 * cast it.
 */
package com.fennenor.ss.data.base;

import com.fennenor.ss.data.BaseData;

/**
 * 列表中的一行，包着这一行要显示的数据。
 */
public class SettingRowData extends BaseData {

	private static final long serialVersionUID = 1L;

	private Object data;

	public SettingRowData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
