/*
 * Maps one row of the coconfig_data table, keyed by coId, and adds no fields of its own beyond
 * that key.
 */
package com.fennenor.ss.data.base;

import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

@Table(name = "coconfig_data")
public class CoConfigData extends BaseData {

	private static final long serialVersionUID = 1L;
	@Id
	private String coId;

	public String getCoId() {
		return coId;
	}

	public void setCoId(String coId) {
		this.coId = coId;
	}

}
