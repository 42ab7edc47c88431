/*
 * Preference store for one user in one organisation, opened lazily by getInstance and shared until
 * the file name changes.
 */
package com.fennenor.ss.data;

import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.loginreg.LoginUserData;

/**
 * 当前用户在当前组织里的设置（聊天背景、字体、红点等），每个用户加组织一个文件。
 * 登录的用户或当前组织变了，getInstance() 换到对应的文件；setInstance(null) 丢掉当前实例和它的缓存。
 */
public class WPf extends SytevioPf {

	private static WPf instance;

	private WPf(String name) {
		super(name);
	}

	public static WPf getInstance() {
		// Example: mid "u1" in organisation "c9" uses file "wpf_u1_c9", and logged out with no
		// organisation it uses "wpf__". The name is rebuilt on every call, so a login or
		// organisation change takes effect on the next call.
		String name = "wpf_" + loginMid() + "_" + nullToEmpty(SytevioApplication.getgMCoId());
		if (instance == null || !instance.isFile(name)) {
			instance = new WPf(name);
		}
		return instance;
	}

	public static void setInstance(WPf wpf) {
		instance = wpf;
	}

	/**
	 * 当前登录用户的 mid，未登录时为 ""。
	 */
	static String loginMid() {
		SytevioApplication app = SytevioApplication.getInstance();
		LoginUserData user = app == null ? null : app.getLoginUser();
		// Returns "" when there is no application instance, no login user, or a user whose mid is
		// null.
		return user == null ? "" : nullToEmpty(user.getMid());
	}

	private static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}
}
