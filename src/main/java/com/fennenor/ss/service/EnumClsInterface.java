package com.fennenor.ss.service;

import com.fennenor.ss.data.BaseData;

/**
 * 数据枚举接口, 当有实体类和请求有特定关系的时候造成枚举类型枚举接口
 *
 */
public interface EnumClsInterface {

	/**
	 * 就算是对应的接口类型
	 */
	public int type();

	/**
	 * 返回接口次序类型
	 */
	public int order();

	/**
	 * 对应类型
	 */
	public Class<? extends BaseData> cls();

}
