/*
 * Joins a place name and an address into one display line; for example, "Park" and "1 Main St"
 * give "Park (1 Main St)".
 */
package com.fennenor.ss.component.utils;

import com.sytevio.utils.StrUtil;

/**
 * Texts of a sent location.
 */
public class SendMediaView {

	/**
	 * The place name and the address, "名称 (地址)"; only one of them when the other is empty or
	 * both are the same.
	 */
	public static String getAddressInfo(String adName, String addr) {
		if (StrUtil.isEmptyOrNull(adName)) {
			return StrUtil.isEmptyOrNull(addr) ? "" : addr;
		}
		if (StrUtil.isEmptyOrNull(addr) || addr.equals(adName)) {
			return adName;
		}
		return adName + " (" + addr + ")";
	}
}
