package com.fennenor.ss.service;

/**
 * 枚举接口, 包含枚举名称和枚举类型获取
 *
 */
public interface EnumInterface {

	/**
	 * 返回接口次序类型
	 */
	public int order();

	/**
	 * 枚举类型对应的名称
	 */
	public String strName();

}
