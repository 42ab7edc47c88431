/*
 * Holds one industry dictionary entry as a pair of strings: dictId identifies it and dictValue is
 * the text shown.
 */
package com.fennenor.ss.modules.setting.data;

import com.fennenor.ss.data.BaseData;

/**
 * 行业（字典项）。
 */
public class IndustryData extends BaseData {

	private static final long serialVersionUID = 1L;

	private String dictId;
	private String dictValue;

	public String getDictId() {
		return dictId;
	}

	public void setDictId(String dictId) {
		this.dictId = dictId;
	}

	public String getDictValue() {
		return dictValue;
	}

	public void setDictValue(String dictValue) {
		this.dictValue = dictValue;
	}
}
