package com.sytevio.utils.dialog.date;

/**
 * 滚轮当前项改变时的回调
 */
public interface OnWheelChangedListener {
	/**
	 * @param wheel 发生改变的滚轮
	 * @param oldValue 原来的当前项下标
	 * @param newValue 新的当前项下标
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
