/*
 * Preference store per user, named "wpf_mid_" plus the login mid, so when logged out it uses
 * "wpf_mid_".
 */
package com.fennenor.ss.data;

/**
 * 当前登录用户自己的设置（不分组织，如钱包开关），每个用户一个文件；登录的用户变了，getInstance() 换到对应的文件。
 */
public class WPfMid extends SytevioPf {

	private static WPfMid instance;

	private WPfMid(String name) {
		super(name);
	}

	public static WPfMid getInstance() {
		String name = "wpf_mid_" + WPf.loginMid();
		if (instance == null || !instance.isFile(name)) {
			instance = new WPfMid(name);
		}
		return instance;
	}
}
