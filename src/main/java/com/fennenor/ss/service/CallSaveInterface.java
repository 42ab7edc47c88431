/*
 * Declares one callback that receives a list of BaseData entities, a float value, a count and a
 * flag.
 */
package com.fennenor.ss.service;

import com.fennenor.ss.data.BaseData;

import java.util.List;

/**
 * 当返回到实体类应该保存什么类型的实体类型的时候回调
 *
 */
public interface CallSaveInterface {

	public void callSaveData(List<? extends BaseData> datas, float val, int allCount, boolean bShow);

}
