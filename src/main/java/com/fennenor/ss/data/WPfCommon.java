/*
 * Device-wide preference store in the fixed file wpf_common; getInstance reopens it only when the
 * application context has changed.
 */
package com.fennenor.ss.data;

/**
 * 本机共用的设置（登录帐号、服务器地址、行业列表等），与登录的用户无关。
 */
public class WPfCommon extends SytevioPf {

	private static WPfCommon instance;

	private static final String NAME = "wpf_common";

	private WPfCommon() {
		super(NAME);
	}

	public static WPfCommon getInstance() {
		if (instance == null || !instance.isFile(NAME)) {
			instance = new WPfCommon();
		}
		return instance;
	}
}
