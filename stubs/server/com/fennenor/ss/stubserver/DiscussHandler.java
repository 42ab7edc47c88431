/*
 * Stand-in for the app's missing backend server (see StubServer): group chats, their messages,
 * notices ("通告"), files and meets ("约局") (EnumData.RequestType 901-904, 906, 907, 909-918,
 * 925-936, 940, 943-947, 1553).
 *
 * A group has members, a principal (admin), status (2 normal, 3 completed), a per-member remind
 * (1 sound, 2 silent) and addMan (1 members may add people, 2 only the admin). A message sent to
 * a group (906, and the meet message of 947) is held for every other member in PushBox as push
 * type 906 with the DiscussProgress JSON, which their apps pull with GET_MSG_UNARRIVED (370,
 * TalkHandler); a recall (940) is held as push type 932, a join request (927) for the admin as
 * push type 919 with the DiscussJoinData JSON.
 */
package com.fennenor.ss.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Handlers find groups, messages, join requests, notices and meets in the maps here by the numeric
 * ids that the last* counters hand out. Most first check that the group exists and holds the
 * caller (else -651), then compare the caller with prinId for admin steps. Every message goes
 * through addProgress, which stores it and writes a push for each member except the sender. The
 * seed methods take the same path. addFileMessage needs register to have run first, since it
 * builds the file url through server.
 */
public class DiscussHandler {

	public static final int DISCUSS_OFLIST = 901;
	public static final int DISCUSS_OFDETAILS = 902;
	public static final int DISCUSS_REPLYOFLIST = 903;
	public static final int PUBLISH_DISCUSS = 904;
	public static final int REPLY_DISCUSS = 906;
	public static final int DEL_DISCUSS = 907;
	public static final int FINISH_DISCUSS = 909;
	public static final int RESTART_DISCUSS = 910;
	public static final int DISCUSS_UP_FILE = 911;
	public static final int DISCUSS_UP_VOICE = 912;
	public static final int DISCUSS_UP_VIDEO = 913;
	public static final int DISCUSS_UPLOAD_FILE = 914;
	public static final int DISCUSS_MODIFY_SINGLE = 915;
	public static final int DISCUSS_ADD_MEM = 916;
	public static final int DISCUSS_DELETE_MEM = 917;
	public static final int DISCUSS_NOTICE = 918;
	public static final int DISCUSS_EXIT = 925;
	public static final int SEARCH_DISCUSS = 926;
	public static final int JOIN_DISCUSS = 927;
	public static final int JOIN_LIST_DISCUSS = 928;
	public static final int DISPOSE_DISCUSS = 929;
	public static final int MINI_DETAILS_DISCUSS = 930;
	public static final int DISCUSS_TRANS_ADMIN = 931;
	public static final int DISCUSS_READ_ADD = 932;
	public static final int DISCUSS_READ_DETAILS = 933;
	public static final int DISCUSS_READED_MEMBERS = 934;
	public static final int DISCUSS_READED_HISTORY = 935;
	public static final int DISCUSS_FILES_LIST = 936;
	public static final int DISCUSS_BACK = 940;
	public static final int DISCUSS_MEET_DETAIL = 943;
	public static final int DISCUSS_MEET_LIST = 944;
	public static final int DISCUSS_MEET_ATTEND = 945;
	public static final int DISCUSS_MEET_ATTEND_MAN_LIST = 946;
	public static final int DISCUSS_MEET_ADD = 947;
	public static final int DATA_TYPE_LIST = 1553;

	/** Push types (EnumData.PushType) of a group message, of a recall and of a join request. */
	public static final int PUSH_REPLY_DISCUSS = 906;
	public static final int PUSH_DISCUSS_BACK = 932;
	public static final int PUSH_DISCUSS_APPLY_FOR = 919;

	public static final int ERR_PARAM = -301;
	public static final int ERR_NO_RIGHT = -302;
	/** The group is gone or the caller is not in it (the app closes the chat). */
	public static final int ERR_NO_DISCUSS = -651;
	/** The recall window (2 minutes) is over. */
	public static final int ERR_BACK_TIMEOUT = -941;
	/** The notice is gone. */
	public static final int ERR_NO_READ = -1252;

	public static final long BACK_WINDOW_MS = 2 * 60 * 1000L;

	public static class Group {
		public int dId;
		public String title;
		public String content;
		public String cId;
		public String prinId;
		public String gCoId;
		public int status = 2;
		public int addMan = 1;
		public long cDate;
		public final List<String> members = new ArrayList<String>();
		/** mid → 1 sound, 2 silent. */
		public final Map<String, Integer> reminds = new LinkedHashMap<String, Integer>();
	}

	public static class Progress {
		public int rpId;
		public int dId;
		public String mid;
		public long cDate;
		public String content;
		public String link;
		public String universal;
		public String locusContent;
		public Integer msgType;
		public Integer playTime;
		public String meetMsg;
		/** JSON array text of AttachmentData, or null. */
		public String files;
		public boolean recalled;
	}

	public static class Join {
		public int jId;
		public String mid;
		public int dId;
		public int status = 2;
		public String jReason;
		public String rReason;
	}

	public static class Notice {
		public int readId;
		public int dId;
		public String mid;
		public String readTitle;
		public String readContent;
		public long gmtCreate;
		/** mid → time read. */
		public final Map<String, Long> readers = new LinkedHashMap<String, Long>();
	}

	public static class Meet {
		public int meetId;
		public String mid;
		public String dId;
		public String dIds;
		public String meetType;
		public String typeId;
		public long startTime;
		public int peopleCnt;
		public String content;
		public String addr, adName, prov, city, dist, street, stNum;
		public Double pointx, pointy;
		public String fileId;
		public Integer playTime;
		public long cDate;
		public final List<String> attendees = new ArrayList<String>();
	}

	private final Store store;
	private final PushBox box;
	private StubServer server;

	public final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	public final Map<Integer, Progress> progresses = new LinkedHashMap<Integer, Progress>();
	public final Map<Integer, Join> joins = new LinkedHashMap<Integer, Join>();
	public final Map<Integer, Notice> notices = new LinkedHashMap<Integer, Notice>();
	public final Map<Integer, Meet> meets = new LinkedHashMap<Integer, Meet>();
	/** Meet categories (DATA_TYPE_LIST type 2): dictId → dictName. */
	public final Map<String, String> meetTypes = new LinkedHashMap<String, String>();

	private int lastDId = 100;
	private int lastRpId = 1000;
	private int lastJId = 0;
	private int lastReadId = 0;
	private int lastMeetId = 0;
	/** Ids of seeded files, apart from those of uploads (numeric: the app writes them into SQL unquoted). */
	private int lastSeedFileId = 900000;

	public DiscussHandler(Store store) {
		this.store = store;
		this.box = PushBox.of(store);
		meetTypes.put("1", "聚餐");
		meetTypes.put("2", "运动");
		meetTypes.put("3", "商务");
		meetTypes.put("4", "出游");
	}

	public void register(StubServer server) {
		this.server = server;
		server.on(DISCUSS_OFLIST, this, new StubServer.Action() { public String handle(Request r) { return list(r); } });
		server.on(DISCUSS_OFDETAILS, this, new StubServer.Action() { public String handle(Request r) { return details(r); } });
		server.on(MINI_DETAILS_DISCUSS, this, new StubServer.Action() { public String handle(Request r) { return details(r); } });
		server.on(DISCUSS_REPLYOFLIST, this, new StubServer.Action() { public String handle(Request r) { return progressList(r); } });
		server.on(PUBLISH_DISCUSS, this, new StubServer.Action() { public String handle(Request r) { return publish(r); } });
		server.on(REPLY_DISCUSS, this, new StubServer.Action() { public String handle(Request r) { return reply(r); } });
		server.on(DEL_DISCUSS, this, new StubServer.Action() { public String handle(Request r) { return delete(r); } });
		server.on(FINISH_DISCUSS, this, new StubServer.Action() { public String handle(Request r) { return setStatus(r, 3); } });
		server.on(RESTART_DISCUSS, this, new StubServer.Action() { public String handle(Request r) { return setStatus(r, 2); } });
		server.onUpload(DISCUSS_UP_FILE, DISCUSS_UP_VOICE, DISCUSS_UP_VIDEO, DISCUSS_UPLOAD_FILE);
		server.on(DISCUSS_MODIFY_SINGLE, this, new StubServer.Action() { public String handle(Request r) { return modifySingle(r); } });
		server.on(DISCUSS_ADD_MEM, this, new StubServer.Action() { public String handle(Request r) { return addMembers(r); } });
		server.on(DISCUSS_DELETE_MEM, this, new StubServer.Action() { public String handle(Request r) { return deleteMembers(r); } });
		server.on(DISCUSS_NOTICE, this, new StubServer.Action() { public String handle(Request r) { return remind(r); } });
		server.on(DISCUSS_EXIT, this, new StubServer.Action() { public String handle(Request r) { return exit(r); } });
		server.on(SEARCH_DISCUSS, this, new StubServer.Action() { public String handle(Request r) { return search(r); } });
		server.on(JOIN_DISCUSS, this, new StubServer.Action() { public String handle(Request r) { return join(r); } });
		server.on(JOIN_LIST_DISCUSS, this, new StubServer.Action() { public String handle(Request r) { return joinList(r); } });
		server.on(DISPOSE_DISCUSS, this, new StubServer.Action() { public String handle(Request r) { return dispose(r); } });
		server.on(DISCUSS_TRANS_ADMIN, this, new StubServer.Action() { public String handle(Request r) { return transAdmin(r); } });
		server.on(DISCUSS_READ_ADD, this, new StubServer.Action() { public String handle(Request r) { return readAdd(r); } });
		server.on(DISCUSS_READ_DETAILS, this, new StubServer.Action() { public String handle(Request r) { return readDetails(r); } });
		server.on(DISCUSS_READED_MEMBERS, this, new StubServer.Action() { public String handle(Request r) { return readMembers(r); } });
		server.on(DISCUSS_READED_HISTORY, this, new StubServer.Action() { public String handle(Request r) { return readHistory(r); } });
		server.on(DISCUSS_FILES_LIST, this, new StubServer.Action() { public String handle(Request r) { return filesList(r); } });
		server.on(DISCUSS_BACK, this, new StubServer.Action() { public String handle(Request r) { return back(r); } });
		server.on(DISCUSS_MEET_ADD, this, new StubServer.Action() { public String handle(Request r) { return meetAdd(r); } });
		server.on(DISCUSS_MEET_LIST, this, new StubServer.Action() { public String handle(Request r) { return meetList(r); } });
		server.on(DISCUSS_MEET_DETAIL, this, new StubServer.Action() { public String handle(Request r) { return meetDetail(r); } });
		server.on(DISCUSS_MEET_ATTEND, this, new StubServer.Action() { public String handle(Request r) { return meetAttend(r); } });
		server.on(DISCUSS_MEET_ATTEND_MAN_LIST, this, new StubServer.Action() { public String handle(Request r) { return meetAttendees(r); } });
		server.on(DATA_TYPE_LIST, this, new StubServer.Action() { public String handle(Request r) { return typeList(r); } });
	}

	// ------------------------------------------------------------ groups

	/** Creates a group of creator plus the given members (used by 904 and to seed a store). */
	public synchronized Group createGroup(String creator, String coId, String title, List<String> mids) {
		Group g = new Group();
		// Ids rise by one with each group, starting at 101, so a higher dId is always a newer
		// group.
		g.dId = ++lastDId;
		g.title = title;
		g.cId = creator;
		g.prinId = creator;
		g.gCoId = coId;
		g.cDate = System.currentTimeMillis();
		g.members.add(creator);
		for (String m : mids) {
			// The creator comes first, and blanks and repeats are dropped; the order matters
			// because exit hands the group to members.get(0).
			if (!empty(m) && !g.members.contains(m)) {
				g.members.add(m);
			}
		}
		groups.put(g.dId, g);
		return g;
	}

	/** 901 {dstatus, mCoId, isAllList, prevId/nextId, size}: the caller's groups, newest first. */
	String list(Request req) {
		String mid = req.mid();
		Integer status = intOrNull(req.get("dstatus"));
		boolean all = "1".equals(req.get("isAllList"));
		String coId = req.coId();
		Integer prevId = intOrNull(req.get("prevId"));
		Integer nextId = intOrNull(req.get("nextId"));
		int size = intOf(req.get("size"), 15);
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<Group> sorted = new ArrayList<Group>(groups.values());
		// Newest first. prevId keeps only groups above it and nextId only those below; total
		// counts every match, even past size. Example: groups 101-105 with nextId 104 and size 2
		// give 103 and 102, total 3.
		Collections.reverse(sorted);
		int total = 0;
		for (Group g : sorted) {
			if (!g.members.contains(mid)) continue;
			if (status != null && g.status != status) continue;
			if (!all && !empty(coId) && !coId.equals(g.gCoId)) continue;
			if (prevId != null && g.dId <= prevId) continue;
			if (nextId != null && g.dId >= nextId) continue;
			total++;
			if (out.size() < size) out.add(json(g, mid));
		}
		return Reply.list(out, total);
	}

	/** 902 / 930 {dId}: the group as DiscussData; -651 when gone or the caller is not a member. */
	String details(Request req) {
		Group g = groups.get(intOf(req.get("dId"), -1));
		if (g == null || !g.members.contains(req.mid())) {
			return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		}
		return Reply.ok(json(g, req.mid()));
	}

	/** 903 {dId, prevId/nextId, size}: messages of a group the caller is in, newest first. */
	String progressList(Request req) {
		Group g = groups.get(intOf(req.get("dId"), -1));
		if (g == null || !g.members.contains(req.mid())) {
			return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		}
		Integer prevId = intOrNull(req.get("prevId"));
		Integer nextId = intOrNull(req.get("nextId"));
		int size = intOf(req.get("size"), 15);
		List<Progress> all = new ArrayList<Progress>();
		for (Progress p : progresses.values()) {
			if (p.dId != g.dId) continue;
			if (prevId != null && p.rpId <= prevId) continue;
			if (nextId != null && p.rpId >= nextId) continue;
			all.add(p);
		}
		Collections.reverse(all);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < all.size() && i < size; i++) out.add(json(all.get(i)));
		return Reply.list(out, all.size());
	}

	/** 904 {tmans, title?, content?, mCoId}: a new group of the caller and tmans. */
	String publish(Request req) {
		List<String> mids = split(req.get("tmans"));
		if (mids.isEmpty()) {
			return Reply.error(ERR_PARAM, "请选择群聊成员");
		}
		Group g = createGroup(req.mid(), req.coId(), req.get("title"), mids);
		g.content = req.get("content");
		return Reply.ok(json(g, req.mid()));
	}

	/** 907 {dId}: the admin deletes the group, with its messages. */
	String delete(Request req) {
		Group g = groups.get(intOf(req.get("dId"), -1));
		if (g == null) return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		if (!req.mid().equals(g.prinId)) return Reply.error(ERR_NO_RIGHT, "只有群管理员可以删除群聊");
		groups.remove(g.dId);
		List<Integer> gone = new ArrayList<Integer>();
		// The ids are gathered first because removing from the map while iterating its values()
		// would throw ConcurrentModificationException.
		for (Progress p : progresses.values()) if (p.dId == g.dId) gone.add(p.rpId);
		for (Integer id : gone) progresses.remove(id);
		return Reply.ok(json(g, req.mid()));
	}

	/** 909 / 910 {dId}: the admin completes or restarts the group. */
	String setStatus(Request req, int status) {
		Group g = groups.get(intOf(req.get("dId"), -1));
		if (g == null) return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		if (!req.mid().equals(g.prinId)) return Reply.error(ERR_NO_RIGHT, "只有群管理员可以操作");
		g.status = status;
		return Reply.ok(json(g, req.mid()));
	}

	/** 915 {dId, edName title|content|addMan, and that value}. title, content and addMan are the admin's. */
	String modifySingle(Request req) {
		Group g = groups.get(intOf(req.get("dId"), -1));
		if (g == null || !g.members.contains(req.mid())) return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		if (!req.mid().equals(g.prinId)) return Reply.error(ERR_NO_RIGHT, "只有群管理员可以修改");
		String ed = req.get("edName");
		if ("title".equals(ed)) {
			g.title = req.get("title");
		} else if ("content".equals(ed)) {
			g.content = req.get("content");
		} else if ("addMan".equals(ed)) {
			Integer v = intOrNull(req.get("addMan"));
			if (v == null || (v != 1 && v != 2)) return Reply.error(ERR_PARAM, "参数错误");
			g.addMan = v;
		} else {
			return Reply.error(ERR_PARAM, "参数错误");
		}
		return Reply.ok(json(g, req.mid()));
	}

	/** 916 {dId, tmans}: adds members (the admin, or any member while addMan is 1). */
	String addMembers(Request req) {
		Group g = groups.get(intOf(req.get("dId"), -1));
		if (g == null || !g.members.contains(req.mid())) return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		if (!req.mid().equals(g.prinId) && g.addMan != 1) return Reply.error(ERR_NO_RIGHT, "只有群管理员可以添加成员");
		for (String m : split(req.get("tmans"))) {
			if (!g.members.contains(m)) g.members.add(m);
		}
		return Reply.ok(json(g, req.mid()));
	}

	/** 917 {dId, tmans}: the admin removes members (not himself). */
	String deleteMembers(Request req) {
		Group g = groups.get(intOf(req.get("dId"), -1));
		if (g == null || !g.members.contains(req.mid())) return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		if (!req.mid().equals(g.prinId)) return Reply.error(ERR_NO_RIGHT, "只有群管理员可以移除成员");
		for (String m : split(req.get("tmans"))) {
			if (!m.equals(g.prinId)) {
				g.members.remove(m);
				g.reminds.remove(m);
			}
		}
		return Reply.ok(json(g, req.mid()));
	}

	/** 918 {dId, remind 1|2}: the caller's notification setting for the group. */
	String remind(Request req) {
		Group g = groups.get(intOf(req.get("dId"), -1));
		if (g == null || !g.members.contains(req.mid())) return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		Integer v = intOrNull(req.get("remind"));
		if (v == null || (v != 1 && v != 2)) return Reply.error(ERR_PARAM, "参数错误");
		g.reminds.put(req.mid(), v);
		return Reply.ok(json(g, req.mid()));
	}

	/** 925 {dId}: the caller leaves; an admin who leaves hands the group to the next member. */
	String exit(Request req) {
		Group g = groups.get(intOf(req.get("dId"), -1));
		if (g == null || !g.members.contains(req.mid())) return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		g.members.remove(req.mid());
		g.reminds.remove(req.mid());
		// The last member leaving deletes the group. If the admin leaves while others remain, the
		// earliest remaining member becomes admin: members a, b, c with admin a leaving gives b.
		if (g.members.isEmpty()) {
			groups.remove(g.dId);
		} else if (req.mid().equals(g.prinId)) {
			g.prinId = g.members.get(0);
		}
		return Reply.ok(null);
	}

	/** 931 {dId, prin}: the admin hands the group to another member. */
	String transAdmin(Request req) {
		Group g = groups.get(intOf(req.get("dId"), -1));
		if (g == null || !g.members.contains(req.mid())) return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		if (!req.mid().equals(g.prinId)) return Reply.error(ERR_NO_RIGHT, "只有群管理员可以转让");
		String prin = req.get("prin");
		if (!g.members.contains(prin)) return Reply.error(ERR_PARAM, "新管理员不是群成员");
		g.prinId = prin;
		return Reply.ok(json(g, req.mid()));
	}

	/** 926 {keyword, prevId/nextId}: groups whose title holds the keyword, with the caller's joinStatus. */
	String search(Request req) {
		String kw = req.get("keyword");
		if (empty(kw)) return Reply.list(new ArrayList<Object>(), 0);
		Integer nextId = intOrNull(req.get("nextId"));
		int size = intOf(req.get("size"), 15);
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<Group> sorted = new ArrayList<Group>(groups.values());
		Collections.reverse(sorted);
		for (Group g : sorted) {
			if (g.title == null || !g.title.contains(kw)) continue;
			if (nextId != null && g.dId >= nextId) continue;
			if (out.size() >= size) break;
			JSONObject o = json(g, req.mid());
			// joinStatus is 1 for a member, 2 with a pending request and 3 otherwise; the total
			// sent is only the number returned.
			int joinStatus = g.members.contains(req.mid()) ? 1 : pendingJoin(g.dId, req.mid()) != null ? 2 : 3;
			o.put("joinStatus", joinStatus);
			out.add(o);
		}
		return Reply.list(out, out.size());
	}

	private Join pendingJoin(int dId, String mid) {
		for (Join j : joins.values()) {
			if (j.dId == dId && j.mid.equals(mid) && j.status == 2) return j;
		}
		return null;
	}

	/** 927 {dId, joinReason}: asks the group's admin to let the caller in; held for the admin as push 919. */
	String join(Request req) {
		Group g = groups.get(intOf(req.get("dId"), -1));
		if (g == null) return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		if (g.members.contains(req.mid())) return Reply.error(ERR_PARAM, "你已在群聊中");
		// Asking again while a request is pending reuses that request with the new reason, but
		// writes another push for the admin.
		Join j = pendingJoin(g.dId, req.mid());
		if (j == null) {
			j = new Join();
			j.jId = ++lastJId;
			j.mid = req.mid();
			j.dId = g.dId;
			joins.put(j.jId, j);
		}
		j.jReason = req.get("joinReason");
		box.push(g.prinId, PUSH_DISCUSS_APPLY_FOR, json(j, g).toJSONString(), g.gCoId,
				name(j.mid) + "申请加入群聊“" + g.title + "”", false);
		return Reply.ok(null);
	}

	/** 928 {mCoId}: the requests to join the groups the caller manages (in that organisation). */
	String joinList(Request req) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<Join> sorted = new ArrayList<Join>(joins.values());
		Collections.reverse(sorted);
		for (Join j : sorted) {
			Group g = groups.get(j.dId);
			if (g == null || !req.mid().equals(g.prinId)) continue;
			if (!empty(req.coId()) && g.gCoId != null && !req.coId().equals(g.gCoId)) continue;
			out.add(json(j, g));
		}
		return Reply.list(out, out.size());
	}

	/** 929 {jId, optype 1 accept / 2 refuse, rReason}: the admin answers a join request. */
	String dispose(Request req) {
		Join j = joins.get(intOf(req.get("jId"), -1));
		if (j == null) return Reply.error(ERR_PARAM, "申请不存在");
		Group g = groups.get(j.dId);
		if (g == null) return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		if (!req.mid().equals(g.prinId)) return Reply.error(ERR_NO_RIGHT, "只有群管理员可以处理申请");
		if (j.status != 2) return Reply.error(ERR_PARAM, "申请已处理");
		if ("1".equals(req.get("optype"))) {
			j.status = 3;
			if (!g.members.contains(j.mid)) g.members.add(j.mid);
		} else if ("2".equals(req.get("optype"))) {
			j.status = 4;
			j.rReason = req.get("rReason");
		} else {
			return Reply.error(ERR_PARAM, "参数错误");
		}
		return Reply.ok(null);
	}

	// ------------------------------------------------------------ messages

	/**
	 * 906 {dId, content, link, locusContent, universal, msgType, playTime, fiIds, fiUrls}: a new
	 * message, held for the other members as push 906; answered as the DiscussProgress.
	 */
	String reply(Request req) {
		Group g = groups.get(intOf(req.get("dId"), -1));
		if (g == null || !g.members.contains(req.mid())) return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		Progress p = new Progress();
		p.dId = g.dId;
		p.mid = req.mid();
		p.content = req.get("content");
		p.link = req.get("link");
		p.locusContent = req.get("locusContent");
		p.universal = req.get("universal");
		p.msgType = intOrNull(req.get("msgType"));
		p.playTime = intOrNull(req.get("playTime"));
		p.files = files(req.get("fiIds"), req.get("fiUrls"), p.playTime);
		addProgress(g, p);
		JSONObject o = json(p);
		// The app matches its local echo by globalId.
		JSONObject local = parseObject(req.get("progress"));
		if (local != null && local.get("globalId") != null) o.put("globalId", local.get("globalId"));
		return Reply.ok(o);
	}

	/** Seeds a text message of mid in a group (as 906 would store it), held for the other members. */
	public synchronized Progress addMessage(Group g, String mid, String content) {
		Progress p = new Progress();
		p.dId = g.dId;
		p.mid = mid;
		p.content = content;
		addProgress(g, p);
		return p;
	}

	/** Seeds a message of mid carrying a file uploaded as name (as 914 then 906 would store it). */
	public synchronized Progress addFileMessage(Group g, String mid, String name, byte[] data) {
		Store.UpFile f = new Store.UpFile();
		synchronized (store) {
			f.id = String.valueOf(++lastSeedFileId);
			f.name = name;
			f.contentType = "application/octet-stream";
			f.data = data;
			f.mid = mid;
			f.url = server.fileUrl(f.id, name);
			store.files.put(f.id, f);
		}
		Progress p = new Progress();
		p.dId = g.dId;
		p.mid = mid;
		p.content = name;
		p.files = files(f.id, null, null);
		addProgress(g, p);
		return p;
	}

	private void addProgress(Group g, Progress p) {
		p.rpId = ++lastRpId;
		p.cDate = System.currentTimeMillis();
		progresses.put(p.rpId, p);
		String text = JSON.toJSONString(json(p));
		String fromName = name(p.mid);
		for (String m : g.members) {
			if (m.equals(p.mid)) continue;
			Integer remind = g.reminds.get(m);
			// Only members who set remind 2 get the push marked silent; the notification text is
			// the sender's name, ":" and the content.
			box.push(m, PUSH_REPLY_DISCUSS, text, g.gCoId, fromName + ":" + (p.content == null ? "" : p.content),
					remind != null && remind == 2);
		}
	}

	/** The AttachmentData JSON (fileSize in KB, as the app shows it) of uploaded files (fiIds) and of already remote ones (fiUrls). */
	private String files(String fiIds, String fiUrls, Integer playTime) {
		JSONArray arr = new JSONArray();
		synchronized (store) {
			for (String id : split(fiIds)) {
				Store.UpFile f = store.files.get(id);
				if (f == null) continue;
				JSONObject o = new JSONObject(true);
				o.put("id", f.id);
				o.put("url", f.url);
				o.put("name", f.name);
				o.put("type", intOrNull(f.fileType));
				// Rounded up: 1 byte or 1024 bytes give 1, 1025 bytes give 2, and an empty file
				// gives 0.
				o.put("fileSize", String.valueOf((f.data.length + 1023) / 1024));
				if (playTime != null) o.put("playTime", playTime);
				arr.add(o);
			}
		}
		if (!empty(fiUrls)) {
			Object remote = JSON.parse(fiUrls);
			// fiUrls is JSON: each element of an array is added, and a single object is added as
			// it is.
			if (remote instanceof JSONArray) arr.addAll((JSONArray) remote);
			else if (remote instanceof JSONObject) arr.add(remote);
		}
		return arr.isEmpty() ? null : arr.toJSONString();
	}

	/** 940 {rpId, dId}: the sender recalls a message within 2 minutes; held for the others as push 932. */
	String back(Request req) {
		Progress p = progresses.get(intOf(req.get("rpId"), -1));
		if (p == null || p.dId != intOf(req.get("dId"), -1)) return Reply.error(ERR_PARAM, "消息不存在");
		if (!req.mid().equals(p.mid)) return Reply.error(ERR_NO_RIGHT, "只能撤回自己的消息");
		// Example: for a message sent at t, a recall at t+120000 ms is accepted and one at
		// t+120001 is refused.
		if (System.currentTimeMillis() - p.cDate > BACK_WINDOW_MS) return Reply.error(ERR_BACK_TIMEOUT, "超过2分钟的消息不能撤回");
		p.recalled = true;
		Group g = groups.get(p.dId);
		String text = JSON.toJSONString(json(p));
		if (g != null) {
			for (String m : g.members) {
				// Recall pushes carry no notification text and are always marked silent.
				if (!m.equals(p.mid)) box.push(m, PUSH_DISCUSS_BACK, text, g.gCoId, null, true);
			}
		}
		return Reply.ok(json(p));
	}

	/** 936 {dId, page, size}: the files sent in a group, newest first. */
	String filesList(Request req) {
		Group g = groups.get(intOf(req.get("dId"), -1));
		if (g == null || !g.members.contains(req.mid())) return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		List<Object> all = new ArrayList<Object>();
		List<Progress> sorted = new ArrayList<Progress>(progresses.values());
		Collections.reverse(sorted);
		for (Progress p : sorted) {
			if (p.dId != g.dId || p.recalled || p.files == null) continue;
			all.addAll(JSON.parseArray(p.files));
		}
		return Reply.list(page(all, req), all.size());
	}

	// ------------------------------------------------------------ notices

	/** Adds a notice to a group (932; also to seed a store). */
	public synchronized Notice addNotice(Group g, String mid, String title, String content) {
		Notice n = new Notice();
		n.readId = ++lastReadId;
		n.dId = g.dId;
		n.mid = mid;
		n.readTitle = title;
		n.readContent = content;
		n.gmtCreate = System.currentTimeMillis();
		notices.put(n.readId, n);
		return n;
	}

	/** 932 {dId, readTitle, readContent}: the admin posts a notice. */
	String readAdd(Request req) {
		Group g = groups.get(intOf(req.get("dId"), -1));
		if (g == null || !g.members.contains(req.mid())) return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		if (!req.mid().equals(g.prinId)) return Reply.error(ERR_NO_RIGHT, "只有群管理员可以发通告");
		if (empty(req.get("readTitle"))) return Reply.error(ERR_PARAM, "请输入通告标题");
		return Reply.ok(json(addNotice(g, req.mid(), req.get("readTitle"), req.get("readContent")), false));
	}

	/** 933 {readId}: the notice with read and unread counts; the caller counts as having read it. */
	String readDetails(Request req) {
		Notice n = notices.get(intOf(req.get("readId"), -1));
		Group g = n == null ? null : groups.get(n.dId);
		if (n == null || g == null) return Reply.error(ERR_NO_READ, "通告已经被删除");
		if (!g.members.contains(req.mid())) return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		// Only the first view is recorded, so the time 934 lists for a reader is when they first
		// read it.
		if (!n.readers.containsKey(req.mid())) n.readers.put(req.mid(), System.currentTimeMillis());
		return Reply.ok(json(n, true));
	}

	/** 934 {readId, type 1 read / 2 unread}: the members who have (not) read the notice. */
	String readMembers(Request req) {
		Notice n = notices.get(intOf(req.get("readId"), -1));
		Group g = n == null ? null : groups.get(n.dId);
		if (n == null || g == null) return Reply.error(ERR_NO_READ, "通告已经被删除");
		boolean read = !"2".equals(req.get("type"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (String m : g.members) {
			// type 2 lists those who have not read it and any other value those who have; only
			// current members are listed.
			if (n.readers.containsKey(m) != read) continue;
			JSONObject o = person(m);
			if (read) o.put("gmtCreate", n.readers.get(m));
			out.add(o);
		}
		return Reply.list(page(out, req), out.size());
	}

	/** 935 {dId, nextId}: the notices of a group, newest first, 15 a page below readId nextId. */
	String readHistory(Request req) {
		Group g = groups.get(intOf(req.get("dId"), -1));
		if (g == null || !g.members.contains(req.mid())) return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		Integer nextId = intOrNull(req.get("nextId"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<Notice> sorted = new ArrayList<Notice>(notices.values());
		Collections.reverse(sorted);
		for (Notice n : sorted) {
			if (n.dId != g.dId || (nextId != null && n.readId >= nextId)) continue;
			if (out.size() >= 15) break;
			out.add(json(n, false));
		}
		return Reply.list(out, out.size());
	}

	// ------------------------------------------------------------ meets

	/**
	 * 947: a new meet; for each linked group (dIds) the meet message (msgType 5, "[约局]") is
	 * posted and held for the other members.
	 */
	String meetAdd(Request req) {
		List<String> dIds = split(req.get("dIds"));
		if (dIds.isEmpty()) return Reply.error(ERR_PARAM, "还未选择关联群组");
		// Every linked group is checked before anything is made, so one bad id leaves no meet and
		// posts no message.
		for (String d : dIds) {
			Group g = groups.get(intOf(d, -1));
			if (g == null || !g.members.contains(req.mid())) return Reply.error(ERR_NO_DISCUSS, "群聊已不存在");
		}
		Meet m = new Meet();
		m.meetId = ++lastMeetId;
		m.mid = req.mid();
		m.dId = empty(req.get("dId")) ? dIds.get(0) : req.get("dId");
		m.dIds = req.get("dIds");
		m.meetType = req.get("meetType");
		m.typeId = req.get("typeId");
		m.startTime = longOf(req.get("startDate"));
		m.peopleCnt = intOf(req.get("peopleCnt"), 0);
		m.content = req.get("content");
		m.addr = req.get("addr");
		m.adName = req.get("adName");
		m.prov = req.get("prov");
		m.city = req.get("city");
		m.dist = req.get("dist");
		m.street = req.get("street");
		m.stNum = req.get("stNum");
		m.pointx = doubleOrNull(req.get("pointx"));
		m.pointy = doubleOrNull(req.get("pointy"));
		m.fileId = req.get("fileId");
		m.playTime = intOrNull(req.get("playTime"));
		m.cDate = System.currentTimeMillis();
		meets.put(m.meetId, m);
		String meetJson = JSON.toJSONString(json(m, req.mid()));
		for (String d : dIds) {
			Group g = groups.get(intOf(d, -1));
			Progress p = new Progress();
			p.dId = g.dId;
			p.mid = req.mid();
			p.content = "[约局]";
			p.msgType = 5;
			p.meetMsg = meetJson;
			addProgress(g, p);
		}
		return Reply.ok(json(m, req.mid()));
	}

	/** 944 {type 1 group (dId) / 2 attended by mid / 3 created by mid, page, size}: newest first. */
	String meetList(Request req) {
		String mid = empty(req.get("mid")) ? req.mid() : req.get("mid");
		String type = req.get("type");
		List<JSONObject> all = new ArrayList<JSONObject>();
		List<Meet> sorted = new ArrayList<Meet>(meets.values());
		Collections.reverse(sorted);
		for (Meet m : sorted) {
			boolean in;
			// With no dId, String.valueOf gives "null", which never equals m.dId, because empty()
			// replaces a "null" dId with the first of dIds.
			if ("1".equals(type)) {
				in = split(m.dIds).contains(req.get("dId")) || String.valueOf(req.get("dId")).equals(m.dId);
			} else if ("2".equals(type)) {
				in = m.attendees.contains(mid);
			} else if ("3".equals(type)) {
				in = mid.equals(m.mid);
			} else {
				return Reply.error(ERR_PARAM, "参数错误");
			}
			if (in) all.add(json(m, mid));
		}
		return Reply.list(page(all, req), all.size());
	}

	/** 943 {mid, meetId}: the meet with its voice note and whether mid attends. */
	String meetDetail(Request req) {
		Meet m = meets.get(intOf(req.get("meetId"), -1));
		if (m == null) return Reply.error(ERR_PARAM, "约局不存在");
		return Reply.ok(json(m, empty(req.get("mid")) ? req.mid() : req.get("mid")));
	}

	/** 945 {mid, meetId, dId}: mid attends (not the owner, not twice, not over peopleCnt). */
	String meetAttend(Request req) {
		Meet m = meets.get(intOf(req.get("meetId"), -1));
		if (m == null) return Reply.error(ERR_PARAM, "约局不存在");
		String mid = empty(req.get("mid")) ? req.mid() : req.get("mid");
		if (mid.equals(m.mid)) return Reply.error(ERR_PARAM, "不能应自己发起的局");
		if (m.attendees.contains(mid)) return Reply.error(ERR_PARAM, "已经应局");
		// A peopleCnt of 0 or less means no limit; with peopleCnt 3, the fourth attendee is
		// refused.
		if (m.peopleCnt > 0 && m.attendees.size() >= m.peopleCnt) return Reply.error(ERR_PARAM, "人数已满");
		m.attendees.add(mid);
		return Reply.ok(null);
	}

	/** 946 {meetId, page, size}: the attendees as EnterpriseContact, with the total. */
	String meetAttendees(Request req) {
		Meet m = meets.get(intOf(req.get("meetId"), -1));
		if (m == null) return Reply.error(ERR_PARAM, "约局不存在");
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (String a : m.attendees) all.add(person(a));
		return Reply.list(page(all, req), all.size());
	}

	/** 1553 {type 2}: the meet categories. */
	String typeList(Request req) {
		if (!"2".equals(req.get("type"))) return Reply.list(new ArrayList<Object>(), 0);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Map.Entry<String, String> e : meetTypes.entrySet()) {
			JSONObject o = new JSONObject(true);
			o.put("dictId", e.getKey());
			o.put("dictName", e.getValue());
			out.add(o);
		}
		return Reply.list(out, out.size());
	}

	// ------------------------------------------------------------ JSON

	private JSONObject json(Group g, String forMid) {
		JSONObject o = new JSONObject(true);
		o.put("dId", String.valueOf(g.dId));
		o.put("title", g.title);
		o.put("content", g.content);
		o.put("cId", g.cId);
		o.put("prinId", g.prinId);
		o.put("gCoId", g.gCoId);
		o.put("coName", coName(g.gCoId));
		o.put("manIds", join(g.members));
		JSONArray mans = new JSONArray();
		List<String> names = new ArrayList<String>();
		for (String m : g.members) {
			JSONObject man = new JSONObject(true);
			man.put("mid", m);
			mans.add(man);
			names.add(name(m));
		}
		o.put("tMans", mans.toJSONString());
		o.put("tManNames", join(names));
		o.put("status", g.status);
		Integer remind = g.reminds.get(forMid);
		o.put("remind", remind == null ? 1 : remind);
		o.put("addMan", g.addMan);
		o.put("cDate", g.cDate);
		return o;
	}

	/** A join request as the app's DiscussJoinData. */
	private JSONObject json(Join j, Group g) {
		JSONObject o = new JSONObject(true);
		o.put("jId", String.valueOf(j.jId));
		o.put("mid", j.mid);
		o.put("manIds", join(g.members));
		o.put("dId", String.valueOf(g.dId));
		o.put("status", j.status);
		o.put("jReason", j.jReason);
		o.put("rReason", j.rReason);
		o.put("title", g.title);
		return o;
	}

	private JSONObject json(Progress p) {
		JSONObject o = new JSONObject(true);
		o.put("rpId", String.valueOf(p.rpId));
		o.put("dId", String.valueOf(p.dId));
		o.put("mid", p.mid);
		o.put("cDate", p.cDate);
		Group g = groups.get(p.dId);
		if (g != null) o.put("gCoId", g.gCoId);
		// A recalled message keeps its ids, sender, date and msgType, but its content becomes the
		// sender's name plus a fixed notice, and files and meetMsg are left out.
		if (p.recalled) {
			o.put("content", name(p.mid) + "撤回了一条消息");
			o.put("msgType", p.msgType);
			return o;
		}
		o.put("content", p.content);
		o.put("link", p.link);
		o.put("universal", p.universal);
		o.put("locusContent", p.locusContent);
		o.put("msgType", p.msgType);
		o.put("playTime", p.playTime);
		o.put("meetMsg", p.meetMsg);
		o.put("files", p.files);
		return o;
	}

	private JSONObject json(Notice n, boolean full) {
		JSONObject o = new JSONObject(true);
		o.put("readId", n.readId);
		o.put("dId", String.valueOf(n.dId));
		o.put("mid", n.mid);
		o.put("mName", name(n.mid));
		o.put("mLogo", logo(n.mid));
		o.put("readTitle", n.readTitle);
		o.put("gmtCreate", n.gmtCreate);
		if (full) {
			Group g = groups.get(n.dId);
			int read = 0;
			// Only current members are counted, so readers who have left the group drop out of
			// both counts.
			for (String m : g.members) if (n.readers.containsKey(m)) read++;
			o.put("readContent", n.readContent);
			o.put("readCount", read);
			o.put("unReadCount", g.members.size() - read);
		}
		return o;
	}

	private JSONObject json(Meet m, String forMid) {
		JSONObject o = new JSONObject(true);
		o.put("meetId", String.valueOf(m.meetId));
		o.put("mid", m.mid);
		o.put("dId", m.dId);
		o.put("dIds", m.dIds);
		o.put("meetType", m.meetType);
		o.put("typeId", m.typeId);
		o.put("typeValue", meetTypes.get(m.typeId));
		o.put("startTime", m.startTime);
		o.put("peopleCnt", m.peopleCnt);
		o.put("content", m.content);
		o.put("addr", m.addr);
		o.put("adName", m.adName);
		o.put("prov", m.prov);
		o.put("city", m.city);
		o.put("dist", m.dist);
		o.put("street", m.street);
		o.put("stNum", m.stNum);
		if (m.pointx != null) o.put("pointx", m.pointx);
		if (m.pointy != null) o.put("pointy", m.pointy);
		o.put("fileId", m.fileId);
		o.put("cDate", m.cDate);
		o.put("isMeet", m.attendees.contains(forMid) ? 1 : 0);
		JSONArray files = new JSONArray();
		if (!empty(m.fileId)) {
			synchronized (store) {
				Store.UpFile f = store.files.get(m.fileId);
				if (f != null) {
					JSONObject file = new JSONObject(true);
					file.put("id", f.id);
					file.put("url", f.url);
					file.put("playTime", m.playTime);
					files.add(file);
				}
			}
		}
		o.put("files", files);
		return o;
	}

	/** {mid, mName, mLogo} of a user. */
	private JSONObject person(String mid) {
		JSONObject o = new JSONObject(true);
		o.put("mid", mid);
		o.put("mName", name(mid));
		o.put("mLogo", logo(mid));
		return o;
	}

	// ------------------------------------------------------------ helpers

	private String name(String mid) {
		synchronized (store) {
			Store.User u = store.users.get(mid);
			return u == null || u.mName == null ? "" : u.mName;
		}
	}

	private String logo(String mid) {
		synchronized (store) {
			Store.User u = store.users.get(mid);
			return u == null ? null : u.mLogo;
		}
	}

	private String coName(String coId) {
		if (coId == null) return null;
		synchronized (store) {
			Store.Org o = store.orgs.get(coId);
			return o == null ? null : o.coName;
		}
	}

	private static <T> List<T> page(List<T> all, Request req) {
		int size = intOf(req.get("size"), 15);
		int page = intOf(req.get("page"), 1);
		int from = (page - 1) * size;
		// Pages count from 1, with 15 items by default; page 0, a negative page or one past the
		// end gives an empty list. Example: with 20 items, page 2 gives items 15-19.
		if (from < 0 || from >= all.size()) return new ArrayList<T>();
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static List<String> split(String s) {
		// The set drops repeats and keeps first order: "a, b,a,," gives [a, b].
		Set<String> set = new LinkedHashSet<String>();
		if (s != null) {
			for (String p : s.split(",")) {
				if (!p.trim().isEmpty()) set.add(p.trim());
			}
		}
		return new ArrayList<String>(set);
	}

	private static String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) sb.append(',');
			sb.append(s);
		}
		return sb.toString();
	}

	private static JSONObject parseObject(String s) {
		try {
			return empty(s) ? null : JSON.parseObject(s);
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean empty(String s) {
		// The text "null" also counts as missing, so intOrNull("null") gives null and intOf falls
		// back to its default.
		return s == null || s.trim().isEmpty() || "null".equals(s);
	}

	private static Integer intOrNull(String s) {
		try {
			return empty(s) ? null : Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int intOf(String s, int def) {
		Integer v = intOrNull(s);
		return v == null ? def : v;
	}

	private static long longOf(String s) {
		try {
			return empty(s) ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Double doubleOrNull(String s) {
		try {
			return empty(s) ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
