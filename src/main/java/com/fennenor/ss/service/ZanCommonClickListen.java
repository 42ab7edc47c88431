/*
 * Declares a single click callback carrying two type strings, the clicked BaseData and its list
 * position.
 */
package com.fennenor.ss.service;

import com.fennenor.ss.data.BaseData;

public interface ZanCommonClickListen {

	/**
	 * 参与人创建, 实体类创建, 实体属性创建
	 *
	 */
	public void onCommonClick(String createtype, String type, BaseData baseData, int position);

}
