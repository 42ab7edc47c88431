/*
 * Stand-in for the app's missing backend server (see StubServer): registration, password
 * recovery, QQ sign-in, binding a phone, and finding, joining and creating organisations
 * (EnumData.RequestType 101-109, 201, 203, 204, 314, 315, 318, 392) plus file uploads (501).
 * Verification codes go through Store.newCode (logged: the SMS gateway's part).
 */
package com.fennenor.ss.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

public class LoginRegHandler {

	public static final int GET_VERIFICATION_CODE = 101;
	public static final int CHECK_VERIFICATION_CODE = 102;
	public static final int FIND_BY_CONAME = 103;
	public static final int FIND_ADMIN_INFO = 106;
	public static final int GET_VERIFICATION_CODE_FOR_FIND_PWD = 107;
	public static final int REG_BY_PHONE_NO_NEW = 108;
	public static final int SET_NEW_PWD = 109;
	public static final int NEW_OR_CHOOSE_CO_IN = 201;
	public static final int QQ_LOGIN = 203;
	public static final int CANCEL_APPLY = 204;
	public static final int GET_VERIFICATION_CODE_BINDPHONE = 314;
	public static final int CHECK_VERIFICATION_CODE_BINDPHONE = 315;
	public static final int MODIFY_PW_CONSTRAINT = 318;
	public static final int CO_NEW = 392;
	public static final int WEBO_UP_FILE = 501;

	/** EnumData.ErrorCodeType.AUTH_MOBILE_SEND_LIMIT: a code was sent to the number a moment ago. */
	public static final int ERR_SEND_LIMIT = -251;
	public static final int ERR_PHONE = -101;
	public static final int ERR_PHONE_USED = -102;
	public static final int ERR_NO_PHONE_USER = -103;
	public static final int ERR_CODE = -104;
	public static final int ERR_NOT_CHECKED = -105;
	public static final int ERR_NO_USER = -106;
	public static final int ERR_NO_CO = -107;
	public static final int ERR_JOINED = -108;
	public static final int ERR_APPLIED = -109;
	public static final int ERR_NO_APPLY = -110;
	public static final int ERR_CO_NAME = -111;
	public static final int ERR_NO_FILE = -112;
	public static final int ERR_PARAM = -113;

	/** Time between two codes to one number. */
	public static final long SEND_INTERVAL_MS = 60 * 1000;
	/** Organisations per page of FIND_BY_CONAME. */
	public static final int PAGE_SIZE = 15;

	private final Store store;
	private final LoginReg loginReg;
	private StubServer server;

	/** When the last code went to each number. */
	private final Map<String, Long> codeSentAt = new HashMap<String, Long>();
	/** Numbers whose code was checked (CHECK_VERIFICATION_CODE), waiting for registration or reset. */
	private final Map<String, Boolean> checkedPhones = new HashMap<String, Boolean>();
	/** QQ open id -> mid of the user it signed in. */
	private final Map<String, String> qqUsers = new HashMap<String, String>();
	private int nextFileId = 0;
	private int nextCoNo = 200000;

	public LoginRegHandler(Store store) {
		this.store = store;
		this.loginReg = new LoginReg(store);
	}

	public void register(StubServer server) {
		this.server = server;
		server.on(GET_VERIFICATION_CODE, store, new StubServer.Action() { public String handle(Request r) { return sendRegCode(r); } });
		server.on(GET_VERIFICATION_CODE_FOR_FIND_PWD, store, new StubServer.Action() { public String handle(Request r) { return sendFindPwdCode(r); } });
		server.on(CHECK_VERIFICATION_CODE, store, new StubServer.Action() { public String handle(Request r) { return checkCode(r); } });
		server.on(REG_BY_PHONE_NO_NEW, store, new StubServer.Action() { public String handle(Request r) { return regByPhone(r); } });
		server.on(SET_NEW_PWD, store, new StubServer.Action() { public String handle(Request r) { return setNewPwd(r); } });
		server.on(QQ_LOGIN, store, new StubServer.Action() { public String handle(Request r) { return qqLogin(r); } });
		server.on(GET_VERIFICATION_CODE_BINDPHONE, store, new StubServer.Action() { public String handle(Request r) { return sendBindCode(r); } });
		server.on(CHECK_VERIFICATION_CODE_BINDPHONE, store, new StubServer.Action() { public String handle(Request r) { return checkBindCode(r); } });
		server.on(MODIFY_PW_CONSTRAINT, store, new StubServer.Action() { public String handle(Request r) { return modifyPwConstraint(r); } });
		server.on(FIND_BY_CONAME, store, new StubServer.Action() { public String handle(Request r) { return findCos(r); } });
		server.on(FIND_ADMIN_INFO, store, new StubServer.Action() { public String handle(Request r) { return findAdminInfo(r); } });
		server.on(NEW_OR_CHOOSE_CO_IN, store, new StubServer.Action() { public String handle(Request r) { return applyJoin(r); } });
		server.on(CANCEL_APPLY, store, new StubServer.Action() { public String handle(Request r) { return cancelApply(r); } });
		server.on(CO_NEW, store, new StubServer.Action() { public String handle(Request r) { return coNew(r); } });
		server.on(WEBO_UP_FILE, store, new StubServer.Action() { public String handle(Request r) { return upFile(r); } });
	}

	// ------------------------------------------------------------ codes

	/** 101: a code to register a new number (phoneNo); codeType "2" asks for a voice call. */
	String sendRegCode(Request req) {
		String phone = req.get("phoneNo");
		if (!isPhone(phone)) {
			return Reply.error(ERR_PHONE, "手机号码格式不正确");
		}
		if (store.findUser(phone) != null) {
			return Reply.error(ERR_PHONE_USED, "该手机号码已注册");
		}
		return sendCode(phone, req.get("codeType"));
	}

	/** 107: a code to reset the password of the user with that number. */
	String sendFindPwdCode(Request req) {
		String phone = req.get("phoneNo");
		if (!isPhone(phone)) {
			return Reply.error(ERR_PHONE, "手机号码格式不正确");
		}
		if (findByMobile(phone) == null) {
			return Reply.error(ERR_NO_PHONE_USER, "该手机号码未注册");
		}
		return sendCode(phone, req.get("codeType"));
	}

	/** 314: a code to bind a number to the logged-in user (mid). */
	String sendBindCode(Request req) {
		Store.User user = store.users.get(req.mid());
		if (user == null) {
			return Reply.error(ERR_NO_USER, "用户不存在");
		}
		String phone = req.get("phoneNo");
		if (!isPhone(phone)) {
			return Reply.error(ERR_PHONE, "手机号码格式不正确");
		}
		Store.User owner = findByMobile(phone);
		if (owner != null && owner != user) {
			return Reply.error(ERR_PHONE_USED, "该手机号码已被其他账号绑定");
		}
		return sendCode(phone, req.get("codeType"));
	}

	private String sendCode(String phone, String codeType) {
		Long last = codeSentAt.get(phone);
		long now = System.currentTimeMillis();
		if (last != null && now - last < SEND_INTERVAL_MS) {
			return Reply.error(ERR_SEND_LIMIT, "请稍后再申请验证码");
		}
		String code = store.newCode(phone);
		if ("2".equals(codeType)) {
			StubServer.log("voice call to " + phone + ": 验证码 " + code);
		}
		codeSentAt.put(phone, now);
		return Reply.ok(null);
	}

	/** True when checkCode is the code last sent to phone; the code is then used up. */
	private boolean useCode(String phone, String checkCode) {
		String code = phone == null ? null : store.codes.get(phone);
		if (code == null || !code.equals(checkCode)) {
			return false;
		}
		store.codes.remove(phone);
		codeSentAt.remove(phone);
		return true;
	}

	/** 102: checks phoneNo/checkCode before registration (108) or a reset (109). */
	String checkCode(Request req) {
		String phone = req.get("phoneNo");
		if (!useCode(phone, req.get("checkCode"))) {
			return Reply.error(ERR_CODE, "验证码错误");
		}
		checkedPhones.put(phone, true);
		return Reply.ok(null);
	}

	/** 315: checks the code and binds the number to the logged-in user. */
	String checkBindCode(Request req) {
		Store.User user = store.users.get(req.mid());
		if (user == null) {
			return Reply.error(ERR_NO_USER, "用户不存在");
		}
		String phone = req.get("phoneNo");
		if (!useCode(phone, req.get("checkCode"))) {
			return Reply.error(ERR_CODE, "验证码错误");
		}
		Store.User owner = findByMobile(phone);
		if (owner != null && owner != user) {
			return Reply.error(ERR_PHONE_USED, "该手机号码已被其他账号绑定");
		}
		user.mobile = phone;
		return Reply.ok(loginReg.loginUser(user));
	}

	// ------------------------------------------------------------ accounts

	/** 108: registers mName with the checked phoneNo and pwd (md5 of the plain password). */
	String regByPhone(Request req) {
		String phone = req.get("phoneNo");
		String name = req.get("mName");
		String pwd = req.get("pwd");
		if (empty(name) || empty(pwd)) {
			return Reply.error(ERR_PARAM, "姓名和密码不能为空");
		}
		if (!Boolean.TRUE.equals(checkedPhones.get(phone))) {
			return Reply.error(ERR_NOT_CHECKED, "请先验证手机号码");
		}
		if (store.findUser(phone) != null) {
			return Reply.error(ERR_PHONE_USED, "该手机号码已注册");
		}
		checkedPhones.remove(phone);
		Store.User user = store.addUser(phone, name, pwd);
		return Reply.ok(loginReg.loginUser(user));
	}

	/** 109: sets a new password (md5) for the user of the checked phoneNo. */
	String setNewPwd(Request req) {
		String phone = req.get("phoneNo");
		String pwd = req.get("pwd");
		if (empty(pwd)) {
			return Reply.error(ERR_PARAM, "密码不能为空");
		}
		if (!Boolean.TRUE.equals(checkedPhones.get(phone))) {
			return Reply.error(ERR_NOT_CHECKED, "请先验证手机号码");
		}
		Store.User user = findByMobile(phone);
		if (user == null) {
			return Reply.error(ERR_NO_PHONE_USER, "该手机号码未注册");
		}
		checkedPhones.remove(phone);
		user.pwd = pwd;
		user.isModifypwd = 1;
		return Reply.ok(null);
	}

	/** 318: the logged-in user replaces the initial password (pwd, md5) without the old one. */
	String modifyPwConstraint(Request req) {
		Store.User user = store.users.get(req.mid());
		if (user == null) {
			return Reply.error(ERR_NO_USER, "用户不存在");
		}
		String pwd = req.get("pwd");
		if (empty(pwd)) {
			return Reply.error(ERR_PARAM, "密码不能为空");
		}
		user.pwd = pwd;
		user.isModifypwd = 1;
		return Reply.ok(null);
	}

	/**
	 * 203: signs in with a QQ open id (loginNo); the first sign-in registers a user named mName
	 * (or "qquser"). The reply is the LoginUserData; joinStatus "3" while the user belongs to no
	 * organisation.
	 */
	String qqLogin(Request req) {
		String openId = req.get("loginNo");
		if (empty(openId)) {
			return Reply.error(ERR_PARAM, "QQ登录失败");
		}
		Store.User user = store.users.get(qqUsers.get(openId));
		if (user == null) {
			String name = req.get("mName");
			user = store.addUser(null, empty(name) ? "qquser" : name, null);
			qqUsers.put(openId, user.mid);
		}
		user.mobileId = req.get("mobileId");
		user.loginDate = System.currentTimeMillis();
		return Reply.ok(loginReg.loginUser(user));
	}

	// ------------------------------------------------------------ organisations

	/** 103: organisations whose number is coNo or whose name contains it, page by page (page from 1). */
	String findCos(Request req) {
		String text = req.get("coNo");
		if (empty(text)) {
			text = req.get("coName");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (!empty(text)) {
			String key = text.trim();
			for (Store.Org org : store.orgs.values()) {
				if (key.equals(org.coNo) || (org.coName != null && org.coName.contains(key))) {
					found.add(coJson(org));
				}
			}
		}
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(req.get("page")));
		} catch (Exception e) {
			page = 1;
		}
		int from = Math.min(found.size(), (page - 1) * PAGE_SIZE);
		int to = Math.min(found.size(), from + PAGE_SIZE);
		return Reply.list(new ArrayList<JSONObject>(found.subList(from, to)), found.size());
	}

	/** 106: the super administrator of coId. */
	String findAdminInfo(Request req) {
		Store.Org org = store.orgs.get(req.get("coId"));
		if (org == null) {
			return Reply.error(ERR_NO_CO, "组织不存在");
		}
		JSONObject json = new JSONObject(true);
		json.put("coId", org.coId);
		Store.User admin = store.users.get(store.superAdminOf(org.coId));
		if (admin != null) {
			json.put("mid", admin.mid);
			json.put("mName", admin.mName);
			json.put("mobile", admin.mobile);
		}
		return Reply.ok(json);
	}

	/**
	 * 201: the sender (mid) applies to join coId, with joinReason, vName and vMobile. The reply is
	 * the organisation.
	 */
	String applyJoin(Request req) {
		Store.User user = store.users.get(req.mid());
		if (user == null) {
			return Reply.error(ERR_NO_USER, "用户不存在");
		}
		Store.Org org = store.orgs.get(req.get("coId"));
		if (org == null) {
			return Reply.error(ERR_NO_CO, "组织不存在");
		}
		Store.Member member = store.member(org.coId, user.mid);
		if (member != null) {
			if ("2".equals(member.status)) {
				return Reply.error(ERR_APPLIED, "已申请加入该组织，请等待审核");
			}
			return Reply.error(ERR_JOINED, "您已加入该组织");
		}
		member = store.addMember(org, user, "2", "1");
		member.joinReason = req.get("joinReason");
		member.vName = req.get("vName");
		member.vMobile = req.get("vMobile");
		return Reply.ok(coJson(org));
	}

	/** The file name as a URL path part (percent-encoded, as HttpURLConnection sends only ASCII). */
	private static String urlPart(String name) {
		try {
			return java.net.URLEncoder.encode(name == null ? "" : name, "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 204: the sender withdraws the application to mCoId. */
	String cancelApply(Request req) {
		Store.Member member = store.member(req.coId(), req.mid());
		if (member == null || !"2".equals(member.status)) {
			return Reply.error(ERR_NO_APPLY, "没有待审核的申请");
		}
		store.members.remove(member);
		return Reply.ok(null);
	}

	/**
	 * 392: the sender creates an organisation (the bean fields of the app's CoNewParam) and
	 * becomes its super administrator. The reply is the new organisation.
	 */
	String coNew(Request req) {
		Store.User user = store.users.get(req.mid());
		if (user == null) {
			return Reply.error(ERR_NO_USER, "用户不存在");
		}
		String coName = req.get("coName");
		if (empty(coName)) {
			return Reply.error(ERR_PARAM, "组织名称必填!");
		}
		for (Store.Org org : store.orgs.values()) {
			if (coName.equals(org.coName)) {
				return Reply.error(ERR_CO_NAME, "该组织名称已存在");
			}
		}
		String coNo;
		do {
			coNo = String.valueOf(++nextCoNo);
		} while (findByCoNo(coNo) != null);
		Store.Org org = store.addOrg(coNo, coName);
		org.orgSummary = req.get("orgSummary");
		org.orgEmail = req.get("orgEmail");
		org.orgWeb = req.get("orgWeb");
		org.orgTele = req.get("orgTele");
		org.orgOfficeLocation = req.get("orgOfficeLocation");
		org.cityId = req.get("cityId");
		org.contactName = req.get("contactName");
		org.contactMobile = req.get("contactMobile");
		org.fiIds = req.get("fiIds");
		org.idCard = req.get("idCard");
		store.addMember(org, user, "1", "3");
		JSONObject json = coJson(org);
		json.put("status", "1");
		json.put("roleId", "3");
		return Reply.ok(json);
	}

	/** The organisation as the app's CompanyInfoData reads it; count is the joined members. */
	JSONObject coJson(Store.Org org) {
		JSONObject json = new JSONObject(true);
		json.put("coId", org.coId);
		json.put("coNo", org.coNo);
		json.put("coName", org.coName);
		json.put("coLogo", org.coLogo);
		json.put("orgSummary", org.orgSummary);
		json.put("orgOfficeLocation", org.orgOfficeLocation);
		json.put("orgTele", org.orgTele);
		json.put("orgEmail", org.orgEmail);
		json.put("orgWeb", org.orgWeb);
		int count = 0;
		for (Store.Member member : store.members) {
			if (member.coId.equals(org.coId) && !"2".equals(member.status)) {
				count++;
			}
		}
		json.put("count", String.valueOf(count));
		return json;
	}

	// ------------------------------------------------------------ files

	/**
	 * 501: stores the file part "uploadFile" (fileType, playTime as sent) and answers it as the
	 * app's AttachmentData: id, url (served by the stub at /files/id/name), name, type, fileSize.
	 */
	String upFile(Request req) {
		Request.UpFile part = req.files.get("uploadFile");
		if (part == null) {
			return Reply.error(ERR_NO_FILE, "没有上传文件");
		}
		Store.UpFile file = new Store.UpFile();
		// numeric: the app writes file ids into its SQL unquoted (AttachService.upFileSuccessDo)
		file.id = String.valueOf(++nextFileId);
		file.name = part.fileName;
		file.contentType = part.contentType;
		file.data = part.data;
		file.mid = req.mid();
		file.fileType = req.get("fileType");
		file.url = server.fileUrl(file.id, urlPart(file.name));
		store.files.put(file.id, file);

		JSONObject json = new JSONObject(true);
		json.put("id", file.id);
		json.put("url", file.url);
		json.put("name", file.name);
		try {
			json.put("type", Integer.parseInt(file.fileType));
		} catch (Exception e) {
			json.put("type", 0);
		}
		json.put("fileSize", String.valueOf((file.data.length + 1023) / 1024));
		String playTime = req.get("playTime");
		if (!empty(playTime)) {
			json.put("playTime", Integer.valueOf(playTime));
		}
		return Reply.ok(json);
	}

	// ------------------------------------------------------------ helpers

	private Store.User findByMobile(String phone) {
		if (phone == null) {
			return null;
		}
		for (Store.User user : store.users.values()) {
			if (phone.equals(user.mobile)) {
				return user;
			}
		}
		return null;
	}

	private Store.Org findByCoNo(String coNo) {
		for (Store.Org org : store.orgs.values()) {
			if (coNo.equals(org.coNo)) {
				return org;
			}
		}
		return null;
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("\\d{11,}");
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
