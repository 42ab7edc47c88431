/*
 * Declares one no-argument callback method, dismiss(), that implementers supply.
 */
package com.fennenor.ss.service;

/**
 * 当弹窗关闭的时候需要刷新界面的时候使用
 *
 */
public interface OnDismiss {

	public void dismiss();

}
