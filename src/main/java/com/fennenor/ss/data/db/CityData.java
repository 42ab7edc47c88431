/*
 * Row of the city_data table using underscore names; province_i links each city to its province,
 * so listing a province's cities means matching that id.
 */
package com.fennenor.ss.data.db;

import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 城市，来自内置的 city_data 表；province_i 是所属省份的 id。
 */
@Table(name = "city_data")
public class CityData extends BaseData {

	private static final long serialVersionUID = 1L;

	@Id
	private Integer city_id;
	private String city_name;
	private Integer province_i;

	public Integer getCity_id() {
		return city_id;
	}

	public void setCity_id(Integer city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public Integer getProvince_i() {
		return province_i;
	}

	public void setProvince_i(Integer province_i) {
		this.province_i = province_i;
	}
}
