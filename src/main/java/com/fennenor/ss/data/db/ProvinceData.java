/*
 * Maps one province_data row through the sqlite annotations, with province_i as the primary key
 * and province_n as the name, both reached only through plain accessors.
 */
package com.fennenor.ss.data.db;

import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 省份，来自内置的 province_data 表（0 为海外）。
 */
@Table(name = "province_data")
public class ProvinceData extends BaseData {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so an unset key is null, not 0, which stands for overseas.
	 */
	@Id
	private Integer province_i;
	private String province_n;

	public Integer getProvince_i() {
		return province_i;
	}

	public void setProvince_i(Integer province_i) {
		this.province_i = province_i;
	}

	public String getProvince_n() {
		return province_n;
	}

	public void setProvince_n(String province_n) {
		this.province_n = province_n;
	}
}
