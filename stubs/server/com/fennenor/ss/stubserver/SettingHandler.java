/*
 * Stand-in for the app's missing backend server (see StubServer): the settings screens and the
 * "me" tab (EnumData.RequestType 208, 302-305, 307-310, 313, 319, 330, 332, 333, 335, 344,
 * 350-352, 354, 355, 360, 365, 386). GET_USER_INFO (301) is ContactHandler's; it adds the
 * profile fields through profileJson below. APP_UPDATE (1552, the About screen's update check) is
 * UtilsHandler's.
 *
 * The profile and organisation fields live on Store.User / Store.Org. City ids are those of the
 * app's own table (src/main/res/raw/util_data.sql, read once), so a city id comes back as the
 * name the app's picker shows ("省 市"). The trade list is kept here.
 */
package com.fennenor.ss.stubserver;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONObject;

public class SettingHandler {

	public static final int EMAIL_SEND_CODE_BIND = 208;
	public static final int MODIFY_USER_INFO = 302;
	public static final int MODIFY_SYTEVIO_NAME = 303;
	public static final int MODIFY_USER_SIGNATURE = 304;
	public static final int MODIFY_USER_NAME = 305;
	public static final int MODIFY_USER_CITY = 307;
	public static final int MODIFY_USER_SEX = 308;
	public static final int MODIFY_PW = 309;
	public static final int UPLOAD_USER_PIC = 310;
	public static final int CLEAN_GETUI_CLIENTID = 313;
	public static final int EMAIL_CHECK_CODE_BIND = 319;
	public static final int INDUSTRY_LIST = 330;
	public static final int OPEN_EMAIL = 332;
	public static final int OPEN_PHONE = 333;
	public static final int MODIFY_EMAIL = 335;
	public static final int DISBAND_COMPANY = 344;
	public static final int GET_ENTERPRISE_INFO = 350;
	public static final int MODIFY_ENTERPRISE_SYTEVIO_NAME = 351;
	public static final int MODIFY_ENTERPRISE_NAME = 352;
	public static final int MODIFY_ENTERPRISE_CITY = 354;
	public static final int MODIFY_ENTERPRISE_INFO = 355;
	public static final int UPLOAD_ENTERPRISE_PIC = 360;
	public static final int EXIT_CUR_CO = 365;
	public static final int TRANS_SUPER_ADMIN = 386;

	public static final int ERR_NO_USER = -351;
	public static final int ERR_PARAM = -352;
	public static final int ERR_NO_RIGHT = -353;
	public static final int ERR_NO_CO = -354;
	public static final int ERR_OLD_PWD = -355;
	public static final int ERR_NO_USED = -356;
	public static final int ERR_NO_ONCE = -357;
	public static final int ERR_NO_FILE = -358;
	public static final int ERR_CODE = -359;
	public static final int ERR_SUPER_ADMIN = -360;

	/** The city table of the app: src/main/res/raw/util_data.sql (system property stub.cityTable). */
	public static final String CITY_TABLE = System.getProperty("stub.cityTable", "src/main/res/raw/util_data.sql");

	private static Map<String, String> provinces;
	private static Map<String, String[]> cities;

	private final Store store;
	private StubServer server;
	private int nextFileId = 0;

	/** The trade list (INDUSTRY_LIST): dictId -> dictValue. */
	public static final Map<String, String> INDUSTRIES = new LinkedHashMap<String, String>();

	static {
		String[] names = { "互联网/IT", "金融", "制造业", "贸易", "房地产/建筑", "教育", "医疗健康", "文化传媒", "服务业", "其他" };
		for (int i = 0; i < names.length; i++) {
			INDUSTRIES.put(String.valueOf(i + 1), names[i]);
		}
	}


	public SettingHandler(Store store) {
		this.store = store;
	}

	public void register(StubServer server) {
		this.server = server;
		StubServer.Action modify = new StubServer.Action() { public String handle(Request r) { return modifyUser(r); } };
		server.on(MODIFY_USER_INFO, store, modify);
		server.on(MODIFY_SYTEVIO_NAME, store, modify);
		server.on(MODIFY_USER_SIGNATURE, store, modify);
		server.on(MODIFY_USER_NAME, store, modify);
		server.on(MODIFY_USER_CITY, store, modify);
		server.on(MODIFY_USER_SEX, store, modify);
		server.on(MODIFY_PW, store, new StubServer.Action() { public String handle(Request r) { return modifyPwd(r); } });
		server.on(UPLOAD_USER_PIC, store, new StubServer.Action() { public String handle(Request r) { return upload(r); } });
		server.on(UPLOAD_ENTERPRISE_PIC, store, new StubServer.Action() { public String handle(Request r) { return upload(r); } });
		server.on(CLEAN_GETUI_CLIENTID, store, new StubServer.Action() { public String handle(Request r) { return cleanClientId(r); } });
		server.on(EMAIL_SEND_CODE_BIND, store, new StubServer.Action() { public String handle(Request r) { return sendEmailCode(r); } });
		server.on(EMAIL_CHECK_CODE_BIND, store, new StubServer.Action() { public String handle(Request r) { return checkEmailCode(r); } });
		server.on(INDUSTRY_LIST, store, new StubServer.Action() { public String handle(Request r) { return industryList(); } });
		server.on(OPEN_EMAIL, store, new StubServer.Action() { public String handle(Request r) { return openFlag(r, "isShowEmail"); } });
		server.on(OPEN_PHONE, store, new StubServer.Action() { public String handle(Request r) { return openFlag(r, "isShowMobile"); } });
		server.on(MODIFY_EMAIL, store, new StubServer.Action() { public String handle(Request r) { return modifyEmail(r); } });
		server.on(GET_ENTERPRISE_INFO, store, new StubServer.Action() { public String handle(Request r) { return coInfo(r); } });
		server.on(MODIFY_ENTERPRISE_SYTEVIO_NAME, store, new StubServer.Action() { public String handle(Request r) { return modifyCoNo(r); } });
		server.on(MODIFY_ENTERPRISE_NAME, store, new StubServer.Action() { public String handle(Request r) { return modifyCo(r); } });
		server.on(MODIFY_ENTERPRISE_CITY, store, new StubServer.Action() { public String handle(Request r) { return modifyCo(r); } });
		server.on(MODIFY_ENTERPRISE_INFO, store, new StubServer.Action() { public String handle(Request r) { return modifyCo(r); } });
		server.on(DISBAND_COMPANY, store, new StubServer.Action() { public String handle(Request r) { return disband(r); } });
		server.on(EXIT_CUR_CO, store, new StubServer.Action() { public String handle(Request r) { return exitCo(r); } });
		server.on(TRANS_SUPER_ADMIN, store, new StubServer.Action() { public String handle(Request r) { return transSuperAdmin(r); } });
	}

	// ------------------------------------------------------------ helpers

	private static boolean empty(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static synchronized void loadCities() {
		if (cities != null) {
			return;
		}
		provinces = new LinkedHashMap<String, String>();
		cities = new LinkedHashMap<String, String[]>();
		try {
			String sql = new String(Files.readAllBytes(new File(CITY_TABLE).toPath()), Charset.forName("UTF-8"));
			Pattern row = Pattern.compile("\\((\\d+),\\s*'([^']*)'(?:,\\s*(\\d+))?\\)");
			for (String statement : sql.split(";")) {
				boolean isCity = statement.contains("INSERT INTO city_data");
				boolean isProvince = statement.contains("INSERT INTO province_data");
				Matcher m = row.matcher(statement);
				while (m.find()) {
					if (isProvince) {
						provinces.put(m.group(1), m.group(2));
					} else if (isCity && m.group(3) != null) {
						cities.put(m.group(1), new String[] { m.group(2), m.group(3) });
					}
				}
			}
		} catch (Exception e) {
			StubServer.log("city table " + CITY_TABLE + " not read: " + e);
		}
	}

	/** The city as the app's picker names it: "省 市", or the province alone when both are one. */
	static String cityName(String cityId) {
		if (empty(cityId)) {
			return null;
		}
		loadCities();
		String[] city = cities.get(cityId.trim());
		if (city == null) {
			return null;
		}
		String province = provinces.get(city[1]);
		if (province == null || province.equals(city[0])) {
			return city[0];
		}
		return province + " " + city[0];
	}

	private static boolean knownCity(String cityId) {
		loadCities();
		return cities.containsKey(cityId.trim());
	}

	/**
	 * The user's own profile as the app's UserInfoData reads it (GET_USER_INFO). json holds the
	 * person already (mid, mName, mLogo, mNo, mobile); the settings fields are added.
	 */
	public static JSONObject profileJson(Store.User user, JSONObject json) {
		json.put("email", user.email);
		json.put("sex", user.sex);
		json.put("cityId", user.cityId);
		json.put("cityName", cityName(user.cityId));
		json.put("hometown", user.hometown);
		json.put("hometownName", cityName(user.hometown));
		json.put("mSign", user.mSign);
		json.put("tradeId", user.tradeId);
		json.put("tradeName", user.tradeId == null ? null : INDUSTRIES.get(user.tradeId));
		json.put("company", user.company);
		json.put("mUrl", user.mUrl);
		json.put("bindStatus", empty(user.mobile) ? 0 : 1);
		json.put("isShowMobile", user.isShowMobile);
		json.put("isShowEmail", user.isShowEmail);
		json.put("no_update_count", user.noUpdateCount);
		return json;
	}

	// ------------------------------------------------------------ own profile

	/**
	 * 302 (and the single-field 303-305, 307, 308): any of mName, mNo, mLogo, sex, cityId,
	 * hometown, tradeId, company, mUrl, mSign. mNo must be free and changes only once.
	 */
	String modifyUser(Request req) {
		Store.User user = store.users.get(req.mid());
		if (user == null) {
			return Reply.error(ERR_NO_USER, "用户不存在");
		}
		String mNo = req.get("mNo");
		if (mNo != null && !mNo.equals(user.mNo)) {
			if (empty(mNo)) {
				return Reply.error(ERR_PARAM, "商商号不能为空");
			}
			if (user.noUpdateCount >= 1) {
				return Reply.error(ERR_NO_ONCE, "商商号只能修改一次");
			}
			Store.User other = store.findUser(mNo);
			if (other != null && other != user) {
				return Reply.error(ERR_NO_USED, "该商商号已被使用");
			}
		}
		String mName = req.get("mName");
		if (mName != null && empty(mName)) {
			return Reply.error(ERR_PARAM, "姓名不能为空");
		}
		String sex = req.get("sex");
		if (sex != null && !"1".equals(sex) && !"2".equals(sex) && !"3".equals(sex)) {
			return Reply.error(ERR_PARAM, "性别不正确");
		}
		String cityId = req.get("cityId");
		if (cityId != null && !knownCity(cityId)) {
			return Reply.error(ERR_PARAM, "没有这个城市");
		}
		String hometown = req.get("hometown");
		if (hometown != null && !knownCity(hometown)) {
			return Reply.error(ERR_PARAM, "没有这个城市");
		}
		String tradeId = req.get("tradeId");
		if (tradeId != null && !INDUSTRIES.containsKey(tradeId)) {
			return Reply.error(ERR_PARAM, "没有这个行业");
		}
		if (mNo != null && !mNo.equals(user.mNo)) {
			user.mNo = mNo.trim();
			user.noUpdateCount++;
		}
		if (mName != null) {
			user.mName = mName.trim();
		}
		if (req.get("mLogo") != null) {
			user.mLogo = req.get("mLogo");
		}
		if (sex != null) {
			user.sex = Integer.valueOf(sex);
		}
		if (cityId != null) {
			user.cityId = cityId.trim();
		}
		if (hometown != null) {
			user.hometown = hometown.trim();
		}
		if (tradeId != null) {
			user.tradeId = tradeId;
		}
		if (req.get("company") != null) {
			user.company = req.get("company");
		}
		if (req.get("mUrl") != null) {
			user.mUrl = req.get("mUrl");
		}
		if (req.get("mSign") != null) {
			user.mSign = req.get("mSign");
		}
		server.contact.touch(user.mid);
		return Reply.ok(null);
	}

	/** 309: oldPwd and pwd as md5 of the plain text; oldPwd must match when a password is set. */
	String modifyPwd(Request req) {
		Store.User user = store.users.get(req.mid());
		if (user == null) {
			return Reply.error(ERR_NO_USER, "用户不存在");
		}
		String pwd = req.get("pwd");
		if (empty(pwd) || pwd.equalsIgnoreCase(Store.md5(""))) {
			return Reply.error(ERR_PARAM, "新密码不能为空");
		}
		if (user.pwd != null && !user.pwd.equalsIgnoreCase(req.get("oldPwd"))) {
			return Reply.error(ERR_OLD_PWD, "原密码不正确");
		}
		user.pwd = pwd.toLowerCase();
		user.isModifypwd = 1;
		return Reply.ok(null);
	}

	/** 310 / 360: the picture "uploadFile" is kept and served; object {url}. */
	String upload(Request req) {
		Request.UpFile part = req.files.get("uploadFile");
		if (part == null) {
			return Reply.error(ERR_NO_FILE, "没有上传文件");
		}
		Store.UpFile file = new Store.UpFile();
		file.id = "sp" + (++nextFileId);
		file.name = part.fileName;
		file.contentType = part.contentType;
		file.data = part.data;
		file.mid = req.mid();
		file.fileType = req.get("fileType");
		file.url = server.fileUrl(file.id, file.name);
		store.files.put(file.id, file);
		JSONObject json = new JSONObject(true);
		json.put("id", file.id);
		json.put("url", file.url);
		json.put("type", file.fileType);
		return Reply.ok(json);
	}

	/** 313 (logout): the device no longer gets this user's pushes. */
	String cleanClientId(Request req) {
		Store.User user = store.users.get(req.mid());
		if (user != null) {
			user.mobileId = null;
		}
		return Reply.ok(null);
	}

	/** 208: a code for binding email is "mailed" (logged, kept under the address). */
	String sendEmailCode(Request req) {
		String email = req.get("email");
		if (empty(email) || !email.contains("@")) {
			return Reply.error(ERR_PARAM, "邮箱格式不正确");
		}
		store.newCode(email.trim().toLowerCase());
		return Reply.ok(null);
	}

	/** 319: email and code; the right code binds the email to the user. */
	String checkEmailCode(Request req) {
		Store.User user = store.users.get(req.mid());
		if (user == null) {
			return Reply.error(ERR_NO_USER, "用户不存在");
		}
		String email = req.get("email");
		String code = email == null ? null : store.codes.get(email.trim().toLowerCase());
		if (code == null || !code.equals(req.get("code"))) {
			return Reply.error(ERR_CODE, "验证码不正确");
		}
		store.codes.remove(email.trim().toLowerCase());
		user.email = email.trim();
		return Reply.ok(null);
	}

	/** 330: the trade list, {dictId, dictValue}. */
	String industryList() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map.Entry<String, String> entry : INDUSTRIES.entrySet()) {
			JSONObject json = new JSONObject(true);
			json.put("dictId", entry.getKey());
			json.put("dictValue", entry.getValue());
			list.add(json);
		}
		return Reply.list(list, list.size());
	}

	/** 332 / 333: isShowEmail / isShowMobile 1 shown, 2 hidden. */
	String openFlag(Request req, String key) {
		Store.User user = store.users.get(req.mid());
		if (user == null) {
			return Reply.error(ERR_NO_USER, "用户不存在");
		}
		String flag = req.get(key);
		if (!"1".equals(flag) && !"2".equals(flag)) {
			return Reply.error(ERR_PARAM, "参数错误");
		}
		if ("isShowEmail".equals(key)) {
			user.isShowEmail = Integer.parseInt(flag);
		} else {
			user.isShowMobile = Integer.parseInt(flag);
		}
		server.contact.touch(user.mid);
		return Reply.ok(null);
	}

	/** 335: email (empty removes it) and isShowEmail. */
	String modifyEmail(Request req) {
		Store.User user = store.users.get(req.mid());
		if (user == null) {
			return Reply.error(ERR_NO_USER, "用户不存在");
		}
		String email = req.get("email");
		if (!empty(email) && !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return Reply.error(ERR_PARAM, "邮箱格式不正确");
		}
		String flag = req.get("isShowEmail");
		if (flag != null && !"1".equals(flag) && !"2".equals(flag)) {
			return Reply.error(ERR_PARAM, "参数错误");
		}
		user.email = empty(email) ? null : email.trim();
		if (flag != null) {
			user.isShowEmail = Integer.parseInt(flag);
		}
		return Reply.ok(null);
	}

	// ------------------------------------------------------------ organisation

	/** 350: mCoId's info (CompanyInfoData) for a member or applicant of it. */
	String coInfo(Request req) {
		Store.Org org = store.orgs.get(req.coId());
		if (org == null) {
			return Reply.error(ERR_NO_CO, "组织不存在");
		}
		Store.Member member = store.member(org.coId, req.mid());
		if (member == null) {
			return Reply.error(ERR_NO_RIGHT, "你不在该组织");
		}
		int count = 0;
		for (Store.Member other : store.members) {
			if (other.coId.equals(org.coId) && "1".equals(other.status)) {
				count++;
			}
		}
		JSONObject json = new JSONObject(true);
		json.put("coId", org.coId);
		json.put("coNo", org.coNo);
		json.put("coName", org.coName);
		json.put("fullName", org.fullName);
		json.put("coLogo", org.coLogo);
		json.put("status", member.status);
		json.put("roleId", member.roleId);
		json.put("smid", store.superAdminOf(org.coId));
		json.put("orgSummary", org.orgSummary);
		json.put("orgOfficeLocation", org.orgOfficeLocation);
		json.put("orgTele", org.orgTele);
		json.put("orgEmail", org.orgEmail);
		json.put("orgWeb", org.orgWeb);
		json.put("cityName", cityName(org.cityId));
		json.put("count", String.valueOf(count));
		json.put("mNoCount", String.valueOf(org.mNoCount));
		return Reply.ok(json);
	}

	/** 351: coNo of mCoId; admins only, once, and not taken by another organisation. */
	String modifyCoNo(Request req) {
		Store.Org org = store.orgs.get(req.coId());
		if (org == null) {
			return Reply.error(ERR_NO_CO, "组织不存在");
		}
		if (!store.isAdmin(org.coId, req.mid())) {
			return Reply.error(ERR_NO_RIGHT, "只有管理员才能修改组织号");
		}
		String coNo = req.get("coNo");
		if (empty(coNo)) {
			return Reply.error(ERR_PARAM, "组织号不能为空");
		}
		coNo = coNo.trim();
		if (coNo.equals(org.coNo)) {
			return Reply.ok(null);
		}
		if (org.mNoCount >= 1) {
			return Reply.error(ERR_NO_ONCE, "组织号只能修改一次");
		}
		for (Store.Org other : store.orgs.values()) {
			if (other != org && coNo.equals(other.coNo)) {
				return Reply.error(ERR_NO_USED, "该组织号已被使用");
			}
		}
		org.coNo = coNo;
		org.mNoCount++;
		return Reply.ok(null);
	}

	/**
	 * 355 (and 352 name, 354 city): any of coLogo, coName, fullName, cityId, orgSummary,
	 * orgEmail, orgTele, orgWeb, orgOfficeLocation of mCoId; admins only. Nothing given changes
	 * nothing.
	 */
	String modifyCo(Request req) {
		Store.Org org = store.orgs.get(req.coId());
		if (org == null) {
			return Reply.error(ERR_NO_CO, "组织不存在");
		}
		if (!store.isAdmin(org.coId, req.mid())) {
			return Reply.error(ERR_NO_RIGHT, "只有管理员才能修改组织信息");
		}
		String coName = req.get("coName");
		if (coName != null && empty(coName)) {
			return Reply.error(ERR_PARAM, "组织名称不能为空");
		}
		String cityId = req.get("cityId");
		if (cityId != null && !knownCity(cityId)) {
			return Reply.error(ERR_PARAM, "没有这个城市");
		}
		if (coName != null) {
			org.coName = coName.trim();
		}
		if (cityId != null) {
			org.cityId = cityId.trim();
		}
		if (req.get("coLogo") != null) {
			org.coLogo = req.get("coLogo");
		}
		if (req.get("fullName") != null) {
			org.fullName = req.get("fullName");
		}
		if (req.get("orgSummary") != null) {
			org.orgSummary = req.get("orgSummary");
		}
		if (req.get("orgEmail") != null) {
			org.orgEmail = req.get("orgEmail");
		}
		if (req.get("orgTele") != null) {
			org.orgTele = req.get("orgTele");
		}
		if (req.get("orgWeb") != null) {
			org.orgWeb = req.get("orgWeb");
		}
		if (req.get("orgOfficeLocation") != null) {
			org.orgOfficeLocation = req.get("orgOfficeLocation");
		}
		return Reply.ok(null);
	}

	/** 344: the super admin disbands mCoId; every membership and application goes with it. */
	String disband(Request req) {
		Store.Org org = store.orgs.get(req.coId());
		if (org == null) {
			return Reply.error(ERR_NO_CO, "组织不存在");
		}
		Store.Member me = store.joined(org.coId, req.mid());
		if (me == null || !"3".equals(me.roleId)) {
			return Reply.error(ERR_NO_RIGHT, "只有超级管理员才能解散组织");
		}
		for (Iterator<Store.Member> it = store.members.iterator(); it.hasNext();) {
			if (it.next().coId.equals(org.coId)) {
				it.remove();
			}
		}
		store.orgs.remove(org.coId);
		return Reply.ok(null);
	}

	/** 365: the sender leaves mCoId; the super admin hands the role on first. */
	String exitCo(Request req) {
		Store.Member me = store.joined(req.coId(), req.mid());
		if (me == null) {
			return Reply.error(ERR_NO_CO, "你不在该组织");
		}
		if ("3".equals(me.roleId)) {
			return Reply.error(ERR_SUPER_ADMIN, "超级管理员不能退出组织，请先转交超级管理员");
		}
		store.members.remove(me);
		return Reply.ok(null);
	}

	/** 386: memberId becomes the super admin of mCoId, the sender (the super admin) a member. */
	String transSuperAdmin(Request req) {
		Store.Member me = store.joined(req.coId(), req.mid());
		if (me == null || !"3".equals(me.roleId)) {
			return Reply.error(ERR_NO_RIGHT, "只有超级管理员才能转交");
		}
		String memberId = req.get("memberId");
		Store.Member target = empty(memberId) ? null : store.joined(req.coId(), memberId);
		if (target == null) {
			return Reply.error(ERR_PARAM, "该成员不在本组织");
		}
		if (target == me) {
			return Reply.ok(null);
		}
		target.roleId = "3";
		me.roleId = "1";
		return Reply.ok(null);
	}
}
