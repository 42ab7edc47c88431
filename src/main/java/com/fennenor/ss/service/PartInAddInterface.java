package com.fennenor.ss.service;

/**
 * Part_in 创建, 该类型创建来自选择流程界面
 *
 */
public interface PartInAddInterface {

	/**
	 * 选择流程回调
	 * @param istId
	 */
	public void partInAddClick(String istId);
}
