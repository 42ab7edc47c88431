/*
 * Stand-in for the app's missing backend server (see StubServer): login and registration
 * requests (EnumData.RequestType 1xx/2xx).
 */
package com.fennenor.ss.stubserver;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

public class LoginReg {

	/** EnumData.RequestType.LOGIN */
	public static final int LOGIN = 202;

	public static final int ERR_NO_USER = -201;
	public static final int ERR_PWD = -202;

	private final Store store;

	public LoginReg(Store store) {
		this.store = store;
	}

	public void register(StubServer server) {
		server.on(LOGIN, store, new StubServer.Action() { public String handle(Request r) { return login(r); } });
	}

	/**
	 * loginNo (mobile or account number) and pwd = md5(md5(plain)). The reply is the
	 * LoginUserData with the current organisation: the first one the user has joined.
	 */
	String login(Request req) {
		Store.User user = store.findUser(req.get("loginNo"));
		if (user == null) {
			return Reply.error(ERR_NO_USER, "该账号不存在");
		}
		String pwd = req.get("pwd");
		if (pwd == null || !pwd.equalsIgnoreCase(Store.md5(user.pwd))) {
			return Reply.error(ERR_PWD, "密码错误");
		}
		user.mobileId = req.get("mobileId");
		user.loginDate = System.currentTimeMillis();
		return Reply.ok(loginUser(user));
	}

	/** The user as the app's LoginUserData reads it. */
	JSONObject loginUser(Store.User user) {
		JSONObject json = new JSONObject(true);
		json.put("mid", user.mid);
		json.put("mName", user.mName);
		json.put("mNo", user.mNo);
		json.put("mobile", user.mobile);
		json.put("mLogo", user.mLogo);
		json.put("isModifypwd", user.isModifypwd);
		json.put("pwdStatus", user.pwd != null ? "1" : "0");
		json.put("loginDate", user.loginDate);
		json.put("mobileId", user.mobileId);
		String joinStatus = "3";
		List<Store.Member> members = store.membersOf(user);
		for (Store.Member member : members) {
			if ("1".equals(member.status)) {
				Store.Org org = store.orgs.get(member.coId);
				json.put("coId", org.coId);
				json.put("coName", org.coName);
				json.put("coLogo", org.coLogo);
				json.put("roleId", member.roleId);
				joinStatus = "1";
				break;
			}
			if ("2".equals(member.status)) {
				joinStatus = "2";
			}
		}
		json.put("joinStatus", joinStatus);
		return json;
	}
}
