/*
 * Stand-in for the app's missing backend server (see StubServer): contacts, organisation chart
 * and members (EnumData.RequestType 301, 320, 356, 357, 366-369, 380, 382-385, 395, 398, 524,
 * 525, 801-803, 830-833).
 *
 * Contacts are the store's memberships with status "1". What the chart adds to a membership
 * (group, modifyTime, removal) is kept here, as are the groups, the handled join requests, the
 * weibo masks and the QR keys. Every change to a contact or a group moves its modifyTime forward,
 * so SYNC_CONTACT / SYNC_DEPARTDATA hand it out; a removed contact stays here and syncs with
 * status 2.
 */
package com.fennenor.ss.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;

/**
 * register binds each request type to one method, and every method reads or changes the shared
 * Store together with the maps here. cardsOf first brings the cards in line with the store's
 * memberships: it makes cards for new members and revives those who joined again. The directory
 * and sync replies are then built from those cards. tick() hands out strictly increasing times, so
 * a client that sends back the largest modifyTime it has seen gets every later change and none
 * twice.
 */
public class ContactHandler {

	public static final int GET_USER_INFO = 301;
	public static final int GET_MEMBER_INFO = 320;
	public static final int FIND_ALL_CO_INFO = 356;
	public static final int SYNC_CONTACT = 357;
	public static final int ADD_DEPARTMENT = 366;
	public static final int MODIFY_DEPARTMENT = 367;
	public static final int ADD_DEPARTMENT_MEM = 368;
	public static final int REMOVE_DEPARTMENT_MEM = 369;
	public static final int DELETE_DEPAERT = 380;
	public static final int REMOVE_CONTACT = 382;
	public static final int CONTACT_SET_ADMIN = 383;
	public static final int CONTACT_REMOVE_ADMIN = 384;
	public static final int GET_ENTERPRISE_MORE_INFO = 385;
	public static final int QR_URL = 395;
	public static final int MOVE_DEPARTMENT_ORDER = 398;
	public static final int WEBO_MASK = 524;
	public static final int WEBO_MASK_INFO = 525;
	public static final int GET_ENTERPRISE_CONTACT = 801;
	public static final int GET_ENTERPRISE_NEW_CONTACT = 802;
	public static final int HANDLE_ENTERPRISE_CONTACT_ACCEPT = 803;
	public static final int CO_CONTACT_DEPARTMENT = 830;
	public static final int ALBUMAND_ATTENTION = 831;
	public static final int SYNC_DEPARTDATA = 832;
	public static final int GET_SS_ASSISTANT_INFO = 833;

	public static final int ERR_PARAM = -301;
	public static final int ERR_NO_RIGHT = -302;
	public static final int ERR_NO_CONTACT = -303;
	public static final int ERR_NO_DEP = -304;
	/** The join request was already accepted / refused / cancelled. */
	public static final int ERR_HANDLED_JOINED = -923;
	public static final int ERR_HANDLED_REFUSED = -924;
	public static final int ERR_HANDLED_CANCELED = -925;

	/** The system assistant every organisation's directory carries. */
	public static final String ASSISTANT_MID = "ss_assistant";

	/** What the chart adds to one membership (coId|mid). */
	public static class Card {
		public String mid;
		public String coId;
		public String departmentId;
		public long modifyTime;
		public int orderNum;
		/** Removed from the organisation: syncs with status 2. */
		public boolean removed;
		public String position;
		public String jobnumber;
		public String telephone;
		public String email;
		public String birthday;
		public String remark;
	}

	public static class Dep {
		public String departmentId;
		public String departmentName;
		public String parentId;
		public String code;
		public int orderNum;
		/** 1 live, 2 deleted. */
		public int status = 1;
		public String coId;
		public long modifyTime;
	}

	/** A join request as the app's ContactReason: 2 pending, 3 joined, 4 refused, 5 cancelled. */
	public static class JoinReq {
		public String id;
		public String mid;
		public String coId;
		public int status = 2;
		public String joinReason;
		public String refuseReason;
	}

	private final Store store;
	private StubServer server;
	public final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	public final Map<String, Dep> deps = new LinkedHashMap<String, Dep>();
	public final Map<String, JoinReq> joinReqs = new LinkedHashMap<String, JoinReq>();
	/** mid|sMid -> 1 shown, 2 masked. */
	public final Map<String, Integer> masks = new HashMap<String, Integer>();
	/** coId -> key carried by the organisation's QR code. */
	public final Map<String, String> qrKeys = new HashMap<String, String>();

	private long lastTime = 0;
	private int nextDepId = 1;

	public ContactHandler(Store store) {
		this.store = store;
	}

	public void register(StubServer server) {
		this.server = server;
		server.on(GET_USER_INFO, store, new StubServer.Action() { public String handle(Request r) { return userInfo(r); } });
		server.on(GET_MEMBER_INFO, store, new StubServer.Action() { public String handle(Request r) { return memberInfo(r); } });
		server.on(FIND_ALL_CO_INFO, store, new StubServer.Action() { public String handle(Request r) { return allCoInfo(r); } });
		server.on(GET_ENTERPRISE_CONTACT, store, new StubServer.Action() { public String handle(Request r) { return contacts(r); } });
		server.on(SYNC_CONTACT, store, new StubServer.Action() { public String handle(Request r) { return syncContacts(r); } });
		server.on(CO_CONTACT_DEPARTMENT, store, new StubServer.Action() { public String handle(Request r) { return departments(r); } });
		server.on(SYNC_DEPARTDATA, store, new StubServer.Action() { public String handle(Request r) { return syncDepartments(r); } });
		server.on(GET_SS_ASSISTANT_INFO, store, new StubServer.Action() { public String handle(Request r) { return assistant(r); } });
		server.on(GET_ENTERPRISE_NEW_CONTACT, store, new StubServer.Action() { public String handle(Request r) { return joinRequests(r); } });
		server.on(HANDLE_ENTERPRISE_CONTACT_ACCEPT, store, new StubServer.Action() { public String handle(Request r) { return handleJoin(r); } });
		server.on(ALBUMAND_ATTENTION, store, new StubServer.Action() { public String handle(Request r) { return contactDetail(r); } });
		server.on(GET_ENTERPRISE_MORE_INFO, store, new StubServer.Action() { public String handle(Request r) { return moreInfo(r); } });
		server.on(CONTACT_SET_ADMIN, store, new StubServer.Action() { public String handle(Request r) { return setAdmin(r, !"5".equals(r.get("status"))); } });
		server.on(CONTACT_REMOVE_ADMIN, store, new StubServer.Action() { public String handle(Request r) { return setAdmin(r, false); } });
		server.on(REMOVE_CONTACT, store, new StubServer.Action() { public String handle(Request r) { return removeContacts(r); } });
		server.on(WEBO_MASK, store, new StubServer.Action() { public String handle(Request r) { return setMask(r); } });
		server.on(WEBO_MASK_INFO, store, new StubServer.Action() { public String handle(Request r) { return maskInfo(r); } });
		server.on(ADD_DEPARTMENT, store, new StubServer.Action() { public String handle(Request r) { return addDepartment(r); } });
		server.on(MODIFY_DEPARTMENT, store, new StubServer.Action() { public String handle(Request r) { return renameDepartment(r); } });
		server.on(ADD_DEPARTMENT_MEM, store, new StubServer.Action() { public String handle(Request r) { return addDepartmentMembers(r); } });
		server.on(REMOVE_DEPARTMENT_MEM, store, new StubServer.Action() { public String handle(Request r) { return removeDepartmentMembers(r); } });
		server.on(DELETE_DEPAERT, store, new StubServer.Action() { public String handle(Request r) { return deleteDepartment(r); } });
		server.on(MOVE_DEPARTMENT_ORDER, store, new StubServer.Action() { public String handle(Request r) { return moveDepartment(r); } });
		server.on(QR_URL, store, new StubServer.Action() { public String handle(Request r) { return qrUrl(r); } });
	}

	// ------------------------------------------------------------ helpers

	/** A time later than every one handed out before. */
	private long tick() {
		// Example: with lastTime 1000 and the clock still at 1000, two calls give 1001 and 1002;
		// if the clock later reads 5000, the next call gives 5000.
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	/** The card of a membership, made on first sight (then it counts as changed now). */
	private Card card(String coId, String mid) {
		String key = coId + "|" + mid;
		Card card = cards.get(key);
		if (card == null) {
			card = new Card();
			card.mid = mid;
			card.coId = coId;
			card.modifyTime = tick();
			// The count covers cards of all organisations, so orderNum follows first sight but can
			// have gaps within one organisation, for example 0, 3, 4.
			card.orderNum = cards.size();
			cards.put(key, card);
		}
		return card;
	}

	/** Cards of the organisation's contacts, present and removed, in join order. */
	private List<Card> cardsOf(String coId) {
		for (Store.Member member : new ArrayList<Store.Member>(store.members)) {
			if (member.coId.equals(coId) && "1".equals(member.status)) {
				Card card = card(coId, member.mid);
				// A removed card whose membership has status "1" again belongs to someone who
				// rejoined: it comes back ungrouped and ticked, so the next sync shows it as
				// present.
				if (card.removed) { // joined again
					card.removed = false;
					card.departmentId = null;
					card.modifyTime = tick();
				}
			}
		}
		List<Card> list = new ArrayList<Card>();
		for (Card card : cards.values()) {
			if (card.coId.equals(coId)) {
				list.add(card);
			}
		}
		return list;
	}

	/** The user's own fields (name, logo, sex, shown phone/email) changed: his cards sync again. */
	void touch(String mid) {
		for (Card card : cards.values()) {
			if (card.mid.equals(mid)) {
				card.modifyTime = tick();
			}
		}
	}

	private static List<String> split(String mids) {
		List<String> list = new ArrayList<String>();
		if (mids != null) {
			for (String mid : mids.split(",")) {
				if (!mid.trim().isEmpty()) {
					list.add(mid.trim());
				}
			}
		}
		return list;
	}

	private static long longOf(String text) {
		try {
			return Long.parseLong(text);
		} catch (Exception e) {
			return 0;
		}
	}

	private static int intOf(String text, int dflt) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return dflt;
		}
	}

	/** A contact as the app's EnterpriseContact reads it. */
	private JSONObject contactJson(Card card) {
		Store.User user = store.users.get(card.mid);
		Store.Member member = store.joined(card.coId, card.mid);
		JSONObject json = new JSONObject(true);
		json.put("mid", card.mid);
		json.put("coId", card.coId);
		json.put("gCoId", card.coId);
		if (user != null) {
			json.put("mName", user.mName);
			json.put("pinyin", user.pinyin != null ? user.pinyin : user.mName);
			json.put("mLogo", user.mLogo);
			json.put("mNo", user.mNo);
			json.put("mobile", user.mobile);
			json.put("sex", user.sex);
			json.put("isShowMobile", user.isShowMobile);
			json.put("isShowEmail", user.isShowEmail);
		}
		json.put("email", card.email);
		Dep dep = liveDep(card.departmentId);
		if (dep != null) {
			json.put("departmentId", dep.departmentId);
			json.put("departmentName", dep.departmentName);
			json.put("departmentCode", dep.code);
		} else {
			json.put("departmentId", "0");
		}
		json.put("role_id", member != null ? intOf(member.roleId, 1) : 1);
		// Status is 2 when the membership is gone as well as when the card is marked removed;
		// role_id falls back to 1 when the membership is gone or its roleId is not a number.
		json.put("status", member != null && !card.removed ? 1 : 2);
		json.put("modifyTime", card.modifyTime);
		json.put("orderNum", card.orderNum);
		return json;
	}

	private JSONObject depJson(Dep dep) {
		JSONObject json = new JSONObject(true);
		json.put("departmentId", dep.departmentId);
		json.put("departmentName", dep.departmentName);
		json.put("parentId", dep.parentId);
		json.put("code", dep.code);
		json.put("orderNum", dep.orderNum);
		json.put("status", dep.status);
		json.put("coId", dep.coId);
		json.put("gCoId", dep.coId);
		json.put("modifyTime", dep.modifyTime);
		return json;
	}

	private JSONObject personJson(Store.User user) {
		JSONObject json = new JSONObject(true);
		json.put("mid", user.mid);
		json.put("mName", user.mName);
		json.put("mLogo", user.mLogo);
		json.put("mNo", user.mNo);
		json.put("mobile", user.mobile);
		return json;
	}

	private static <T> String page(List<T> all, Request req) {
		// With no size, everything is one page. Example: with 25 items and size 10, page 3 gives
		// items 20-24 and page 4 an empty list; the total is 25 every time.
		int size = intOf(req.get("size"), all.size());
		int page = intOf(req.get("page"), 1);
		if (size <= 0) {
			size = Math.max(1, all.size());
		}
		int from = Math.min(all.size(), (page - 1) * size);
		int to = Math.min(all.size(), from + size);
		return Reply.list(new ArrayList<T>(all.subList(from, to)), all.size());
	}

	// ------------------------------------------------------------ people and organisations

	/** 301: the sender's own profile (UserInfoData, see SettingHandler.profileJson). */
	String userInfo(Request req) {
		Store.User user = store.users.get(req.mid());
		if (user == null) {
			return Reply.error(ERR_NO_CONTACT, "用户不存在");
		}
		// with the profile fields the settings screens show (UserInfoData)
		return Reply.ok(SettingHandler.profileJson(user, personJson(user)));
	}

	/** 320: mids (comma list) -> the persons known (MemberData). */
	String memberInfo(Request req) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String mid : split(req.get("mids"))) {
			Store.User user = store.users.get(mid);
			if (user != null) {
				list.add(personJson(user));
			}
		}
		return Reply.list(list, list.size());
	}

	/** 356: the sender's organisations (CompanyInfoData); status "1" joined, "2" applying. */
	String allCoInfo(Request req) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Store.Member member : store.members) {
			if (member.mid.equals(req.mid()) && ("1".equals(member.status) || "2".equals(member.status))) {
				Store.Org org = store.orgs.get(member.coId);
				if (org == null) {
					continue;
				}
				JSONObject json = new JSONObject(true);
				json.put("coId", org.coId);
				json.put("coNo", org.coNo);
				json.put("coName", org.coName);
				json.put("coLogo", org.coLogo);
				json.put("orgSummary", org.orgSummary);
				json.put("status", member.status);
				json.put("roleId", member.roleId);
				list.add(json);
			}
		}
		return Reply.list(list, list.size());
	}

	// ------------------------------------------------------------ directory

	/** 801: page / size of the organisation's present contacts. */
	String contacts(Request req) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Card card : cardsOf(req.coId())) {
			if (!card.removed && store.joined(card.coId, card.mid) != null) {
				list.add(contactJson(card));
			}
		}
		return page(list, req);
	}

	/** 357: contacts changed after modifyTime ("0": all), removed ones with status 2. */
	String syncContacts(Request req) {
		// A missing or unreadable modifyTime parses as 0 and so returns every card, since each
		// card time comes from the clock and is above 0.
		long since = longOf(req.get("modifyTime"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Card card : cardsOf(req.coId())) {
			if (card.modifyTime > since) {
				list.add(contactJson(card));
			}
		}
		return Reply.list(list, list.size());
	}

	/** 830: the organisation's live groups (one page holds them all). */
	String departments(Request req) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Dep dep : deps.values()) {
			if (dep.coId.equals(req.coId()) && dep.status == 1) {
				list.add(depJson(dep));
			}
		}
		return Reply.list(list, list.size());
	}

	/** 832: groups changed after modifyTime (none given: all), deleted ones with status 2. */
	String syncDepartments(Request req) {
		long since = longOf(req.get("modifyTime"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Dep dep : deps.values()) {
			if (dep.coId.equals(req.coId()) && dep.modifyTime > since) {
				list.add(depJson(dep));
			}
		}
		return Reply.list(list, list.size());
	}

	/** 833: the system assistant as a contact of the organisation. */
	String assistant(Request req) {
		JSONObject json = new JSONObject(true);
		json.put("mid", ASSISTANT_MID);
		json.put("mName", "商会小助手");
		json.put("coId", req.coId());
		json.put("role_id", 1);
		json.put("status", 3);
		return Reply.ok(json);
	}

	/** 831: memberId's full contact in the organisation, with fileList (no photos kept here). */
	String contactDetail(Request req) {
		String mid = req.get("memberId");
		if (store.joined(req.coId(), mid) == null && !cards.containsKey(req.coId() + "|" + mid)) {
			return Reply.error(ERR_NO_CONTACT, "该成员不在本组织");
		}
		JSONObject json = contactJson(card(req.coId(), mid));
		json.put("fileList", "[]");
		return Reply.ok(json);
	}

	/** 385: emid's card in the organisation (EnterpriseInfo). */
	String moreInfo(Request req) {
		String mid = req.get("emid");
		if (store.joined(req.coId(), mid) == null) {
			return Reply.error(ERR_NO_CONTACT, "该成员不在本组织");
		}
		Card card = card(req.coId(), mid);
		Store.User user = store.users.get(mid);
		Dep dep = liveDep(card.departmentId);
		JSONObject json = new JSONObject(true);
		json.put("name", user != null ? user.mName : null);
		json.put("jobnumber", card.jobnumber);
		json.put("position", card.position);
		json.put("department_name", dep != null ? dep.departmentName : null);
		json.put("mobile", user != null ? user.mobile : null);
		json.put("telephone", card.telephone);
		json.put("email", card.email);
		json.put("birthday", card.birthday);
		json.put("remark", card.remark);
		return Reply.ok(json);
	}

	// ------------------------------------------------------------ join requests

	/** 802: the organisation's join requests, pending ones first known here as they come. */
	String joinRequests(Request req) {
		String coId = req.coId();
		for (Store.Member member : store.members) {
			if (member.coId.equals(coId) && "2".equals(member.status)) {
				String id = coId + "_" + member.mid;
				JoinReq jr = joinReqs.get(id);
				// A request that was already handled is replaced by a fresh pending one under the
				// same coId_mid id, so someone who applies again after a refusal shows as pending.
				// The map keeps the old entry's place, because put on an existing key does not
				// move it.
				if (jr == null || jr.status != 2) {
					jr = new JoinReq();
					jr.id = id;
					jr.mid = member.mid;
					jr.coId = coId;
					joinReqs.put(id, jr);
				}
				jr.joinReason = member.joinReason;
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JoinReq jr : joinReqs.values()) {
			if (!jr.coId.equals(coId)) {
				continue;
			}
			settle(jr);
			Store.User user = store.users.get(jr.mid);
			JSONObject json = new JSONObject(true);
			json.put("id", jr.id);
			json.put("mid", jr.mid);
			json.put("coId", jr.coId);
			json.put("status", jr.status);
			json.put("joinReason", jr.joinReason);
			json.put("refuseReason", jr.refuseReason);
			if (user != null) {
				json.put("mName", user.mName);
				json.put("mLogo", user.mLogo);
				json.put("mNo", user.mNo);
				json.put("mobile", user.mobile);
			}
			list.add(0, json); // newest first
		}
		return Reply.list(list, list.size());
	}

	/**
	 * A pending request whose applicant is no longer applying was handled elsewhere (joined, 3) or
	 * withdrawn (5). Returns the applicant's membership, or null.
	 */
	private Store.Member settle(JoinReq jr) {
		Store.Member member = store.member(jr.coId, jr.mid);
		if (jr.status == 2 && (member == null || !"2".equals(member.status))) {
			// A pending request whose membership is now "1" becomes 3; one whose membership is
			// gone or has another status becomes 5. Only handleJoin sets 4.
			jr.status = member != null && "1".equals(member.status) ? 3 : 5;
		}
		return member;
	}

	/** 803: id, optype 1 accept / 2 refuse (refuseReason); admins only. */
	String handleJoin(Request req) {
		JoinReq jr = joinReqs.get(req.get("id"));
		if (jr == null) {
			return Reply.error(ERR_PARAM, "申请不存在");
		}
		if (!store.isAdmin(jr.coId, req.mid())) {
			return Reply.error(ERR_NO_RIGHT, "只有管理员才能处理申请");
		}
		Store.Member member = settle(jr);
		if (jr.status == 3) {
			return Reply.error(ERR_HANDLED_JOINED, "该申请已同意");
		} else if (jr.status == 4) {
			return Reply.error(ERR_HANDLED_REFUSED, "该申请已拒绝");
		} else if (jr.status == 5) {
			return Reply.error(ERR_HANDLED_CANCELED, "该申请已取消");
		}
		// member is not null here: settle turns a pending request without a membership into 5,
		// which has already returned above.
		if ("1".equals(req.get("optype"))) {
			member.status = "1";
			member.roleId = "1";
			jr.status = 3;
			Card card = card(jr.coId, jr.mid);
			card.removed = false;
			card.departmentId = null;
			card.modifyTime = tick();
		} else if ("2".equals(req.get("optype"))) {
			store.members.remove(member);
			jr.status = 4;
			jr.refuseReason = req.get("refuseReason");
		} else {
			return Reply.error(ERR_PARAM, "参数错误");
		}
		return Reply.ok(null);
	}

	// ------------------------------------------------------------ roles and removal

	/** 383 (status 6 set / 5 cancel) and 384: mids become organisation admins or members. */
	String setAdmin(Request req, boolean admin) {
		String coId = req.coId();
		if (!store.isAdmin(coId, req.mid())) {
			return Reply.error(ERR_NO_RIGHT, "只有管理员才能设置管理员");
		}
		for (String mid : split(req.get("mids"))) {
			Store.Member member = store.joined(coId, mid);
			if (member == null) {
				return Reply.error(ERR_NO_CONTACT, "该成员不在本组织");
			}
			if ("3".equals(member.roleId)) {
				return Reply.error(ERR_NO_RIGHT, "不能更改超级管理员");
			}
			member.roleId = admin ? "4" : "1";
			card(coId, mid).modifyTime = tick();
		}
		return Reply.ok(null);
	}

	/** 382: mids leave the organisation; they sync with status 2. */
	String removeContacts(Request req) {
		String coId = req.coId();
		if (!store.isAdmin(coId, req.mid())) {
			return Reply.error(ERR_NO_RIGHT, "只有管理员才能移出成员");
		}
		for (String mid : split(req.get("mids"))) {
			Store.Member member = store.joined(coId, mid);
			if (member == null) {
				continue;
			}
			if ("3".equals(member.roleId)) {
				return Reply.error(ERR_NO_RIGHT, "不能移出超级管理员");
			}
			Card card = card(coId, mid);
			store.members.remove(member);
			card.removed = true;
			card.departmentId = null;
			card.modifyTime = tick();
		}
		return Reply.ok(null);
	}

	/** 524: mid masks (2) or shows (1) sMid's weibo. */
	String setMask(Request req) {
		String mid = req.get("mid");
		String sMid = req.get("sMid");
		int mask = intOf(req.get("mask"), 0);
		if (mid == null || sMid == null || (mask != 1 && mask != 2)) {
			return Reply.error(ERR_PARAM, "参数错误");
		}
		masks.put(mid + "|" + sMid, mask);
		return Reply.ok(null);
	}

	/** 525: {"mask": 1 shown | 2 masked} of mid for sMid. */
	String maskInfo(Request req) {
		Integer mask = masks.get(req.get("mid") + "|" + req.get("sMid"));
		JSONObject json = new JSONObject(true);
		json.put("mask", mask != null ? mask : 1);
		return Reply.ok(json);
	}

	// ------------------------------------------------------------ groups

	private String checkGroupAdmin(Request req, String coId) {
		if (!store.isAdmin(coId, req.mid())) {
			return Reply.error(ERR_NO_RIGHT, "只有管理员才能管理分组");
		}
		return null;
	}

	/** The group departmentId when it is live (not deleted), or null. */
	private Dep liveDep(String departmentId) {
		Dep dep = departmentId != null ? deps.get(departmentId) : null;
		return dep != null && dep.status == 1 ? dep : null;
	}

	/** The refusal when dep (the live group the request names) is missing or the sender no admin of it; else null. */
	private String checkDepAdmin(Request req, Dep dep) {
		if (dep == null) {
			return Reply.error(ERR_NO_DEP, "分组不存在");
		}
		return checkGroupAdmin(req, dep.coId);
	}

	private void moveInto(String coId, List<String> mids, String departmentId) {
		for (String mid : mids) {
			if (store.joined(coId, mid) != null) {
				Card card = card(coId, mid);
				card.departmentId = departmentId;
				card.modifyTime = tick();
			}
		}
	}

	/** 366: departmentName, parentId?, mids?: a new group at the end of its siblings. */
	String addDepartment(Request req) {
		String coId = req.coId();
		String err = checkGroupAdmin(req, coId);
		if (err != null) {
			return err;
		}
		String name = req.get("departmentName");
		if (name == null || name.trim().isEmpty()) {
			return Reply.error(ERR_PARAM, "请输入分组名称");
		}
		String parentId = req.get("parentId");
		Dep parent = null;
		if (parentId != null && !parentId.isEmpty() && !"0".equals(parentId)) {
			parent = deps.get(parentId);
			if (parent == null || parent.status != 1 || !parent.coId.equals(coId)) {
				return Reply.error(ERR_NO_DEP, "上级分组不存在");
			}
		}
		Dep dep = new Dep();
		dep.departmentId = "d" + (nextDepId++);
		dep.departmentName = name.trim();
		dep.parentId = parent != null ? parent.departmentId : "0";
		// code is the path of ids, each ended by "|": d1 at the top gives "d1|" and its child d3
		// gives "d1|d3|". The closing "|" keeps "d1|" from matching "d10|" in deleteDepartment's
		// startsWith.
		dep.code = (parent != null ? parent.code : "") + dep.departmentId + "|";
		dep.coId = coId;
		int order = 0;
		// Deleted siblings count too, so with siblings at 0, 1 and a deleted 3, the new group gets
		// 4.
		for (Dep other : deps.values()) {
			if (other.coId.equals(coId) && other.parentId.equals(dep.parentId)) {
				order = Math.max(order, other.orderNum + 1);
			}
		}
		dep.orderNum = order;
		dep.modifyTime = tick();
		deps.put(dep.departmentId, dep);
		moveInto(coId, split(req.get("mids")), dep.departmentId);
		return Reply.ok(depJson(dep));
	}

	/** 367: departmentId gets departmentName; its members change with it. */
	String renameDepartment(Request req) {
		Dep dep = liveDep(req.get("departmentId"));
		String err = checkDepAdmin(req, dep);
		if (err != null) {
			return err;
		}
		String name = req.get("departmentName");
		if (name == null || name.trim().isEmpty()) {
			return Reply.error(ERR_PARAM, "请输入分组名称");
		}
		dep.departmentName = name.trim();
		dep.modifyTime = tick();
		// Members' cards are ticked as well, because their contact JSON carries the group name.
		for (Card card : cards.values()) {
			if (dep.departmentId.equals(card.departmentId)) {
				card.modifyTime = tick();
			}
		}
		return Reply.ok(depJson(dep));
	}

	/** 368: mids move into departmentId. */
	String addDepartmentMembers(Request req) {
		Dep dep = liveDep(req.get("departmentId"));
		String err = checkDepAdmin(req, dep);
		if (err != null) {
			return err;
		}
		moveInto(dep.coId, split(req.get("mids")), dep.departmentId);
		return Reply.ok(null);
	}

	/** 369: mids leave their group (no departmentId is sent). */
	String removeDepartmentMembers(Request req) {
		String coId = req.coId();
		String err = checkGroupAdmin(req, coId);
		if (err != null) {
			return err;
		}
		moveInto(coId, split(req.get("mids")), null);
		return Reply.ok(null);
	}

	/** 380: departmentId and its sub-groups are deleted; their members become ungrouped. */
	String deleteDepartment(Request req) {
		Dep dep = liveDep(req.get("departmentId"));
		String err = checkDepAdmin(req, dep);
		if (err != null) {
			return err;
		}
		for (Dep other : deps.values()) {
			if (other.status == 1 && other.coId.equals(dep.coId) && other.code.startsWith(dep.code)) {
				other.status = 2;
				other.modifyTime = tick();
				for (Card card : cards.values()) {
					if (other.departmentId.equals(card.departmentId)) {
						card.departmentId = null;
						card.modifyTime = tick();
					}
				}
			}
		}
		return Reply.ok(null);
	}

	/** 398: departmentId swaps places with its previous (move 1) or next (move 2) sibling. */
	String moveDepartment(Request req) {
		Dep dep = liveDep(req.get("departmentId"));
		String err = checkDepAdmin(req, dep);
		if (err != null) {
			return err;
		}
		boolean up = "1".equals(req.get("move"));
		Dep neighbour = null;
		for (Dep other : deps.values()) {
			if (other == dep || other.status != 1 || !other.coId.equals(dep.coId) || !other.parentId.equals(dep.parentId)) {
				continue;
			}
			// up takes the sibling with the largest orderNum below this one, down the smallest
			// above it. Example: this group at 2 with siblings 0, 1, 4 swaps with 1 going up;
			// going down it swaps with 4 and ends at 4.
			if (up && other.orderNum < dep.orderNum && (neighbour == null || other.orderNum > neighbour.orderNum)) {
				neighbour = other;
			} else if (!up && other.orderNum > dep.orderNum && (neighbour == null || other.orderNum < neighbour.orderNum)) {
				neighbour = other;
			}
		}
		if (neighbour == null) {
			return Reply.error(ERR_PARAM, up ? "已经是第一个了" : "已经是最后一个了");
		}
		int order = dep.orderNum;
		dep.orderNum = neighbour.orderNum;
		neighbour.orderNum = order;
		dep.modifyTime = tick();
		neighbour.modifyTime = tick();
		return Reply.ok(null);
	}

	/** 395: mCoid (sic) -> the join url its QR code carries (a key kept per organisation). */
	String qrUrl(Request req) {
		String coId = req.get("mCoid") != null ? req.get("mCoid") : req.coId();
		if (coId == null || !store.orgs.containsKey(coId)) {
			return Reply.error(ERR_PARAM, "组织不存在");
		}
		String key = qrKeys.get(coId);
		if (key == null) {
			// The key is made on the first request and then reused, so an organisation's url stays
			// the same for as long as this handler lives.
			key = UUID.randomUUID().toString().replace("-", "");
			qrKeys.put(coId, key);
		}
		return Reply.ok("http://" + server.getHost() + "/qr/join?key=" + key);
	}
}
