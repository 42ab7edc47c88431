/*
 * Stand-in for the app's missing backend server (see StubServer): the home feeds (banner 2200,
 * headlines 2201, community activities 2202/2203 with their sign-up and sign-in pages 2220/2224),
 * the chamber dynamics (2350 list, 2352 delete; 2351 is WorkHandler's, both work on
 * WorkStore.acts) and the business circle (posts 502-507, cover photo 515/516/519, likes 522/523;
 * masks 524/525 are ContactHandler's and are read here through 525).
 * The detail pages are plain HTML served by the stub at /page/<kind>/<id> (see StubServer.page).
 */
package com.fennenor.ss.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Serves the home feeds, chamber dynamics and business-circle posts from the shared IndexStore and
 * WorkStore. register must run before any handler, because pageUrl, page rendering and dispatch
 * all go through the server it saves. Actions are registered with store, and each page locks store
 * itself while it renders. Headlines, banners, activities, posts, comments and likes all take
 * their ids from one counter, so the first id is 7001. Mask checks send a synthetic 525 request
 * back through the server, and comments and likes hand a push to PushBox for each person
 * concerned.
 */
public class IndexHandler {

	public static final int WEBO_ADD = 502;
	public static final int GET_WEBO_LIST = 503;
	public static final int WEBO_DETAILS = 504;
	public static final int WEBO_REPLY = 505;
	public static final int WEBO_DELETE = 506;
	public static final int WEBO_COMMENT_DELETE = 507;
	public static final int WEBO_PHOTO_GET = 515;
	public static final int WEBO_PHOTO_SET = 516;
	public static final int WEBO_UPLOAD_PHOTO = 519;
	public static final int WEBO_ZAN = 522;
	public static final int WEBO_ZAN_DEL = 523;
	public static final int WEBO_MASK_INFO = 525;
	public static final int SUGGEST_LIST = 2200;
	public static final int TOP_LIST = 2201;
	public static final int ACTIVITY_LIST = 2202;
	public static final int MY_ACTIVITY_LIST = 2203;
	public static final int SEE_ACT_SIGN_URL = 2220;
	public static final int SEE_ACT_SIGN_AUTH = 2224;
	public static final int CHAMBER_ACT_LIST = 2350;
	public static final int CHAMBER_ACT_DELETE = 2352;

	public static final int ERR_PARAM = -301;
	public static final int ERR_NO_RIGHT = -302;
	/** A post that does not exist (any more): WeBoActivity then shows PageErrorActivity. */
	public static final int ERR_WEBO_GONE = -351;

	/** Rows per page of the home lists and of a person's post space. */
	static final int PAGE = 15;

	/** The store of this area, one per Store (tests and the demo reach it through of()). */
	public static class IndexStore {

		public static class Toutiao {
			public String msgId;
			public String title;
			public String site;
			public String content;
			public long gmtCreate;
			public Integer isAvoidLogin;
			public String picUrl;
		}

		public static class Recommend {
			public int id;
			public String title;
			public String content;
			public Integer isAvoidLogin;
			public String picUrl;
		}

		public static class Activity {
			public String msgId;
			/** The organisation that holds it; its admins see the sign-ins. */
			public String coId;
			/** The member who created it; also sees the sign-ins. */
			public String mid;
			public String title;
			public String content;
			/** 1 free, 2 paid. */
			public int activityType = 1;
			public long beginDate;
			public long endDate;
			public long deadlineDate;
			/** Most people who may sign up; 0: no limit. */
			public int peopleCnt;
			public String addr;
			public String adName;
			public Double px;
			public Double py;
			public String picUrl;
			public long gmtCreate;
			/** Who signed up (mid), in order. */
			public final Set<String> signups = new LinkedHashSet<String>();
			/** Who signed in at the activity (mid -> time). */
			public final Map<String, Long> signins = new LinkedHashMap<String, Long>();
		}

		public static class Comment {
			public String replyId;
			public String mid;
			public String upMid;
			public String content;
		}

		public static class Post {
			public int msgId;
			public String mid;
			public String coId;
			public String content;
			public String link;
			public List<String> fileIds = new ArrayList<String>();
			public long gmtCreate;
			public String isPublic;
			public String clId;
			public Double px;
			public Double py;
			public String addr;
			public String adName;
			public final List<Comment> replies = new ArrayList<Comment>();
			/** Who liked it (mid), in order. */
			public final Set<String> zans = new LinkedHashSet<String>();
		}

		/** The one of the store. */
		public static IndexStore of(Store store) {
			return store.indexStore;
		}

		public final Map<String, Toutiao> toutiaos = new LinkedHashMap<String, Toutiao>();
		public final Map<Integer, Recommend> recommends = new LinkedHashMap<Integer, Recommend>();
		public final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();
		public final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
		/** Times each chamber dynamic's page was opened (WorkStore.ChamberAct id -> count). */
		public final Map<String, Integer> actReads = new LinkedHashMap<String, Integer>();
		/** Cover photo of each member's post space (mid -> file url). */
		public final Map<String, String> photos = new LinkedHashMap<String, String>();

		private int lastId = 7000;

		public synchronized int nextId() {
			return ++lastId;
		}

		/** A headline as the editors publish it. */
		public synchronized Toutiao addToutiao(String title, String site, String content, String picUrl) {
			Toutiao t = new Toutiao();
			t.msgId = String.valueOf(nextId());
			t.title = title;
			t.site = site;
			t.content = content;
			t.picUrl = picUrl;
			t.gmtCreate = System.currentTimeMillis();
			toutiaos.put(t.msgId, t);
			return t;
		}

		/** A page of the home banner. */
		public synchronized Recommend addRecommend(String title, String content, String picUrl) {
			Recommend r = new Recommend();
			r.id = nextId();
			r.title = title;
			r.content = content;
			r.picUrl = picUrl;
			recommends.put(r.id, r);
			return r;
		}

		/** A community activity of the organisation, created by mid; sign-up open until deadline. */
		public synchronized Activity addActivity(String coId, String mid, String title, String content,
				long beginDate, long endDate, long deadlineDate, int peopleCnt) {
			Activity a = new Activity();
			a.msgId = String.valueOf(nextId());
			a.coId = coId;
			a.mid = mid;
			a.title = title;
			a.content = content;
			a.beginDate = beginDate;
			a.endDate = endDate;
			a.deadlineDate = deadlineDate;
			a.peopleCnt = peopleCnt;
			a.gmtCreate = System.currentTimeMillis();
			activities.put(a.msgId, a);
			return a;
		}
	}

	/** What the editors of the demo store published: a headline, a banner page and an activity of org. */
	public static void demo(Store store, Store.Org org, Store.User organiser) {
		IndexStore index = IndexStore.of(store);
		index.addToutiao("商会年度工作会议召开", "示例商会", "会议总结了今年的工作，部署了明年的重点任务。", null);
		index.addRecommend("欢迎使用商商", "在这里看商会动态、参加社群活动、和同事交流。", null);
		long day = 24L * 60 * 60 * 1000;
		long now = System.currentTimeMillis();
		IndexStore.Activity activity = index.addActivity(org.coId, organiser.mid, "会员交流沙龙",
				"欢迎各位会员参加本月的交流沙龙。", now + 7 * day, now + 7 * day + 3 * 60 * 60 * 1000, now + 6 * day, 30);
		activity.adName = "商会会议室";
		activity.addr = "示例路 1 号";
	}

	private final Store store;
	private final IndexStore index;
	private final WorkStore work;
	private StubServer server;

	public IndexHandler(Store store) {
		this.store = store;
		this.index = IndexStore.of(store);
		this.work = WorkStore.of(store);
	}

	public void register(StubServer server) {
		this.server = server;
		server.on(SUGGEST_LIST, store, new StubServer.Action() { public String handle(Request r) { return suggestList(r); } });
		server.on(TOP_LIST, store, new StubServer.Action() { public String handle(Request r) { return topList(r); } });
		server.on(ACTIVITY_LIST, store, new StubServer.Action() { public String handle(Request r) { return activityList(r, false); } });
		server.on(MY_ACTIVITY_LIST, store, new StubServer.Action() { public String handle(Request r) { return activityList(r, true); } });
		server.on(SEE_ACT_SIGN_AUTH, store, new StubServer.Action() { public String handle(Request r) { return seeSignAuth(r); } });
		server.on(SEE_ACT_SIGN_URL, store, new StubServer.Action() { public String handle(Request r) { return seeSignUrl(r); } });
		server.on(CHAMBER_ACT_LIST, store, new StubServer.Action() { public String handle(Request r) { return chamberActList(r); } });
		server.on(CHAMBER_ACT_DELETE, store, new StubServer.Action() { public String handle(Request r) { return chamberActDelete(r); } });
		server.on(WEBO_ADD, store, new StubServer.Action() { public String handle(Request r) { return weboAdd(r); } });
		server.on(GET_WEBO_LIST, store, new StubServer.Action() { public String handle(Request r) { return weboList(r); } });
		server.on(WEBO_DETAILS, store, new StubServer.Action() { public String handle(Request r) { return weboDetails(r); } });
		server.on(WEBO_REPLY, store, new StubServer.Action() { public String handle(Request r) { return weboReply(r); } });
		server.on(WEBO_DELETE, store, new StubServer.Action() { public String handle(Request r) { return weboDelete(r); } });
		server.on(WEBO_COMMENT_DELETE, store, new StubServer.Action() { public String handle(Request r) { return weboCommentDelete(r); } });
		server.on(WEBO_ZAN, store, new StubServer.Action() { public String handle(Request r) { return weboZan(r, true); } });
		server.on(WEBO_ZAN_DEL, store, new StubServer.Action() { public String handle(Request r) { return weboZan(r, false); } });
		server.on(WEBO_PHOTO_GET, store, new StubServer.Action() { public String handle(Request r) { return photoGet(r); } });
		server.on(WEBO_PHOTO_SET, store, new StubServer.Action() { public String handle(Request r) { return photoSet(r); } });
		// The cover picture is an upload like any post picture (LoginRegHandler's 501).
		server.onUpload(WEBO_UPLOAD_PHOTO);

		server.page("toutiao", new StubServer.Page() {
			public String render(String path, Map<String, String> q) { synchronized (store) { return toutiaoPage(path); } }
		});
		server.page("recommend", new StubServer.Page() {
			public String render(String path, Map<String, String> q) { synchronized (store) { return recommendPage(path); } }
		});
		server.page("act", new StubServer.Page() {
			public String render(String path, Map<String, String> q) { synchronized (store) { return activityPage(path, q); } }
		});
		server.page("actsign", new StubServer.Page() {
			public String render(String path, Map<String, String> q) { synchronized (store) { return signPage(path, q); } }
		});
		server.page("chamber", new StubServer.Page() {
			public String render(String path, Map<String, String> q) { synchronized (store) { return chamberPage(path); } }
		});
	}

	// ------------------------------------------------------------ home feeds

	/** 2200 {page}: the banner pages, RecommendData{id, title, url, isAvoidLogin, file}. */
	String suggestList(Request req) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (IndexStore.Recommend r : index.recommends.values()) {
			JSONObject json = new JSONObject(true);
			json.put("id", r.id);
			json.put("title", r.title);
			json.put("url", server.pageUrl("recommend", String.valueOf(r.id)));
			if (r.isAvoidLogin != null) {
				json.put("isAvoidLogin", r.isAvoidLogin);
			}
			putFile(json, r.picUrl);
			list.add(json);
		}
		return Reply.list(list, list.size());
	}

	/** 2201 {page}: headlines newest first, 15 a page, ToutiaoData. */
	String topList(Request req) {
		List<IndexStore.Toutiao> all = new ArrayList<IndexStore.Toutiao>(index.toutiaos.values());
		Collections.reverse(all);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (IndexStore.Toutiao t : page(all, req)) {
			JSONObject json = new JSONObject(true);
			json.put("msgId", t.msgId);
			json.put("title", t.title);
			json.put("site", t.site);
			json.put("gmtCreate", t.gmtCreate);
			json.put("shareUrl", server.pageUrl("toutiao", t.msgId));
			if (t.isAvoidLogin != null) {
				json.put("isAvoidLogin", t.isAvoidLogin);
			}
			putFile(json, t.picUrl);
			list.add(json);
		}
		return Reply.list(list, all.size());
	}

	/** 2202 / 2203 {page}: all activities, or (mine) those the caller signed up for; newest first. */
	String activityList(Request req, boolean mine) {
		List<IndexStore.Activity> all = new ArrayList<IndexStore.Activity>();
		for (IndexStore.Activity a : index.activities.values()) {
			if (!mine || a.signups.contains(req.mid())) {
				all.add(a);
			}
		}
		Collections.reverse(all);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (IndexStore.Activity a : page(all, req)) {
			list.add(activityJson(a, req.mid()));
		}
		return Reply.list(list, all.size());
	}

	private JSONObject activityJson(IndexStore.Activity a, String mid) {
		JSONObject json = new JSONObject(true);
		json.put("msgId", a.msgId);
		json.put("title", a.title);
		json.put("mCount", String.valueOf(a.signups.size()));
		if (a.peopleCnt > 0) {
			json.put("peopleCnt", String.valueOf(a.peopleCnt));
		}
		json.put("activityType", a.activityType);
		json.put("beginDate", a.beginDate);
		json.put("endDate", a.endDate);
		json.put("deadlineDate", a.deadlineDate);
		json.put("activityCode", signupOpen(a) ? 1 : 2);
		json.put("addr", a.addr);
		json.put("adName", a.adName);
		json.put("px", a.px);
		json.put("py", a.py);
		// The page signs the viewer up, so it carries who views it.
		json.put("shareUrl", server.pageUrl("act", a.msgId) + (empty(mid) ? "" : "?mid=" + mid));
		putFile(json, a.picUrl);
		return json;
	}

	private static boolean signupOpen(IndexStore.Activity a) {
		return System.currentTimeMillis() <= a.deadlineDate && (a.peopleCnt <= 0 || a.signups.size() < a.peopleCnt);
	}

	/** Who may see an activity's sign-ins: its creator and the admins of its organisation. */
	private boolean canSeeSign(IndexStore.Activity a, String mid) {
		return a != null && !empty(mid) && (mid.equals(a.mid) || store.isAdmin(a.coId, mid));
	}

	/** 2224 {msgId, mid}: object "1" when mid may see the sign-ins, else "0". */
	String seeSignAuth(Request req) {
		IndexStore.Activity a = index.activities.get(req.get("msgId"));
		if (a == null) {
			return Reply.error(ERR_PARAM, "活动不存在");
		}
		return Reply.ok(canSeeSign(a, req.get("mid")) ? "1" : "0");
	}

	/** 2220 {msgId, mid}: object = the address of the sign-in page, for those who may see it. */
	String seeSignUrl(Request req) {
		IndexStore.Activity a = index.activities.get(req.get("msgId"));
		if (a == null) {
			return Reply.error(ERR_PARAM, "活动不存在");
		}
		if (!canSeeSign(a, req.get("mid"))) {
			return Reply.error(ERR_NO_RIGHT, "没有权限查看签到");
		}
		return Reply.ok(server.pageUrl("actsign", a.msgId) + "?mid=" + req.get("mid"));
	}

	// ------------------------------------------------------------ chamber dynamics

	/**
	 * 2350 {page, size, cityId, mid, mCoId, type}: type 1 the dynamics of mCoId meant for its own
	 * members (scope 1 or 3), type 2 those of every organisation meant for outsiders (scope 2 or
	 * 3), of organisations in cityId unless it is 0. Newest first.
	 */
	String chamberActList(Request req) {
		String type = req.get("type");
		String cityId = req.get("cityId");
		List<WorkStore.ChamberAct> all = new ArrayList<WorkStore.ChamberAct>();
		for (WorkStore.ChamberAct act : work.acts.values()) {
			String scope = empty(act.scope) ? "1" : act.scope;
			Store.Org org = store.orgs.get(act.coId);
			if ("1".equals(type)) {
				if (act.coId != null && act.coId.equals(req.coId()) && !"2".equals(scope)) {
					all.add(act);
				}
			} else if (!"1".equals(scope)) {
				if (empty(cityId) || "0".equals(cityId) || (org != null && cityId.equals(org.cityId))) {
					all.add(act);
				}
			}
		}
		Collections.sort(all, new Comparator<WorkStore.ChamberAct>() {
			@Override
			public int compare(WorkStore.ChamberAct a, WorkStore.ChamberAct b) {
				return a.gmtCreate == b.gmtCreate ? 0 : a.gmtCreate > b.gmtCreate ? -1 : 1;
			}
		});
		int size = intOf(req.get("size"), PAGE);
		int pageNo = Math.max(1, intOf(req.get("page"), 1));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = (pageNo - 1) * size; i < all.size() && i < pageNo * size; i++) {
			list.add(chamberActJson(all.get(i)));
		}
		return Reply.list(list, all.size());
	}

	private JSONObject chamberActJson(WorkStore.ChamberAct act) {
		Store.Org org = store.orgs.get(act.coId);
		JSONObject json = new JSONObject(true);
		json.put("dynamicId", act.id);
		json.put("cId", act.coId);
		json.put("mId", act.mid);
		if (org != null) {
			json.put("coName", org.coName);
			json.put("coLogo", org.coLogo);
			json.put("cityId", org.cityId);
		}
		json.put("dTitle", act.title);
		json.put("dContent", act.content);
		json.put("gmtCreate", act.gmtCreate);
		json.put("shareUrl", server.pageUrl("chamber", act.id));
		Integer reads = index.actReads.get(act.id);
		json.put("readCnt", String.valueOf(reads != null ? reads : 0));
		json.put("isPublish", 1);
		Store.UpFile cover = act.coverId != null ? store.files.get(act.coverId) : null;
		if (cover != null) {
			putFile(json, cover.url);
		}
		return json;
	}

	/** 2352 {mCoId, dynamicId}: an admin of mCoId deletes a dynamic of mCoId. */
	String chamberActDelete(Request req) {
		WorkStore.ChamberAct act = work.acts.get(req.get("dynamicId"));
		if (act == null) {
			return Reply.error(ERR_PARAM, "动态不存在");
		}
		if (act.coId == null || !act.coId.equals(req.coId()) || !store.isAdmin(act.coId, req.mid())) {
			return Reply.error(ERR_NO_RIGHT, "没有权限删除");
		}
		work.acts.remove(act.id);
		index.actReads.remove(act.id);
		return Reply.ok(null);
	}

	// ------------------------------------------------------------ business circle

	/**
	 * 502 {content, link?, isPub, clId?, addr, adName, pointx, pointy, fiIds?, mCoId}: a post of
	 * the caller in mCoId; answers ObjIdData {id}.
	 */
	String weboAdd(Request req) {
		if (empty(req.mid())) {
			return Reply.error(ERR_PARAM, "参数错误");
		}
		List<String> fileIds = ids(req.get("fiIds"));
		if (empty(req.get("content")) && empty(req.get("link")) && fileIds.isEmpty()) {
			return Reply.error(ERR_PARAM, "请输入要分享的内容~");
		}
		IndexStore.Post post = new IndexStore.Post();
		post.msgId = index.nextId();
		post.mid = req.mid();
		post.coId = req.coId();
		post.content = req.get("content");
		post.link = req.get("link");
		post.fileIds = fileIds;
		post.gmtCreate = System.currentTimeMillis();
		post.isPublic = empty(req.get("isPub")) ? "1" : req.get("isPub");
		post.clId = req.get("clId");
		post.px = doubleOf(req.get("pointx"));
		post.py = doubleOf(req.get("pointy"));
		post.addr = req.get("addr");
		post.adName = req.get("adName");
		index.posts.put(post.msgId, post);
		JSONObject json = new JSONObject(true);
		json.put("id", String.valueOf(post.msgId));
		return Reply.ok(json);
	}

	/**
	 * 503: with oid, the posts of oid in mCoId (15 a page); otherwise the circle of mCoId
	 * without the people the caller masked, only clId's when given, size a page. prevId: newer
	 * than it; nextId: older than it. Newest first. Posts with isPublic 2 only their author sees.
	 */
	String weboList(Request req) {
		String viewer = req.mid();
		String oid = req.get("oid");
		String clId = req.get("clId");
		Integer prevId = intOrNull(req.get("prevId"));
		Integer nextId = intOrNull(req.get("nextId"));
		List<IndexStore.Post> all = new ArrayList<IndexStore.Post>(index.posts.values());
		Collections.reverse(all);
		List<IndexStore.Post> hits = new ArrayList<IndexStore.Post>();
		for (IndexStore.Post post : all) {
			if (req.coId() != null && !req.coId().equals(post.coId)) {
				continue;
			}
			if (!empty(oid) ? !oid.equals(post.mid) : masked(viewer, post.mid)) {
				continue;
			}
			if (!empty(clId) && !clId.equals(post.clId)) {
				continue;
			}
			if ("2".equals(post.isPublic) && !post.mid.equals(viewer)) {
				continue;
			}
			if ((prevId != null && post.msgId <= prevId) || (nextId != null && post.msgId >= nextId)) {
				continue;
			}
			hits.add(post);
		}
		int size = !empty(oid) ? PAGE : intOf(req.get("size"), PAGE);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < hits.size() && i < size; i++) {
			list.add(postJson(hits.get(i)));
		}
		return Reply.list(list, hits.size());
	}

	/** Whether viewer masked author's posts (ContactHandler keeps the masks, 525 tells them). */
	private boolean masked(String viewer, String author) {
		if (empty(viewer) || viewer.equals(author)) {
			return false;
		}
		Request ask = new Request();
		ask.fields.put("itype", String.valueOf(WEBO_MASK_INFO));
		ask.fields.put("mid", viewer);
		ask.fields.put("sMid", author);
		JSONObject reply = JSON.parseObject(server.dispatch(ask));
		JSONObject object = reply.getString("object") != null && reply.getString("object").startsWith("{")
				? JSON.parseObject(reply.getString("object")) : null;
		return object != null && object.getIntValue("mask") == 2;
	}

	/** 504 {msId}: object WeBoData; a deleted post answers -351. */
	String weboDetails(Request req) {
		IndexStore.Post post = index.posts.get(intOrNull(req.get("msId")));
		if (post == null) {
			return Reply.error(ERR_WEBO_GONE, "该动态已被删除");
		}
		return Reply.ok(postJson(post));
	}

	/** 505 {msId, content, status, upId?}: a comment of the caller; object CenterReplysData. */
	String weboReply(Request req) {
		IndexStore.Post post = index.posts.get(intOrNull(req.get("msId")));
		if (post == null) {
			return Reply.error(ERR_WEBO_GONE, "该动态已被删除");
		}
		if (empty(req.get("content")) || empty(req.mid())) {
			return Reply.error(ERR_PARAM, "请输入评论内容");
		}
		IndexStore.Comment reply = new IndexStore.Comment();
		reply.replyId = String.valueOf(index.nextId());
		reply.mid = req.mid();
		reply.content = req.get("content");
		String upId = req.get("upId");
		if (!empty(upId)) {
			for (IndexStore.Comment up : post.replies) {
				if (up.replyId.equals(upId)) {
					reply.upMid = up.mid;
				}
			}
		}
		post.replies.add(reply);
		// the post's author and the one answered learn of it in their message centre
		tell(post.mid, WEBO_REPLY, post, reply.replyId, reply.mid, reply.content, "评论了你");
		if (reply.upMid != null && !reply.upMid.equals(post.mid)) {
			tell(reply.upMid, WEBO_REPLY, post, reply.replyId, reply.mid, reply.content, "回复了你");
		}
		return Reply.ok(replyJson(reply));
	}

	/** 506 {msId, mCoId}: the author or an admin of the post's organisation deletes it. */
	String weboDelete(Request req) {
		IndexStore.Post post = index.posts.get(intOrNull(req.get("msId")));
		if (post == null) {
			return Reply.error(ERR_WEBO_GONE, "该动态已被删除");
		}
		if (!post.mid.equals(req.mid()) && !store.isAdmin(post.coId, req.mid())) {
			return Reply.error(ERR_NO_RIGHT, "没有权限删除");
		}
		index.posts.remove(post.msgId);
		return Reply.ok(null);
	}

	/** 507 {reId}: the comment's author, the post's author or an admin deletes a comment. */
	String weboCommentDelete(Request req) {
		String reId = req.get("reId");
		for (IndexStore.Post post : index.posts.values()) {
			for (IndexStore.Comment reply : post.replies) {
				if (reply.replyId.equals(reId)) {
					String mid = req.mid();
					if (!reply.mid.equals(mid) && !post.mid.equals(mid) && !store.isAdmin(post.coId, mid)) {
						return Reply.error(ERR_NO_RIGHT, "没有权限删除");
					}
					post.replies.remove(reply);
					return Reply.ok(null);
				}
			}
		}
		return Reply.error(ERR_PARAM, "评论不存在");
	}

	/** 522 / 523 {msId}: the caller likes the post / takes the like back. */
	String weboZan(Request req, boolean zan) {
		IndexStore.Post post = index.posts.get(intOrNull(req.get("msId")));
		if (post == null) {
			return Reply.error(ERR_WEBO_GONE, "该动态已被删除");
		}
		if (empty(req.mid())) {
			return Reply.error(ERR_PARAM, "参数错误");
		}
		if (zan) {
			if (post.zans.add(req.mid())) {
				tell(post.mid, WEBO_ZAN, post, String.valueOf(index.nextId()), req.mid(), null, "赞了你");
			}
		} else {
			post.zans.remove(req.mid());
		}
		return Reply.ok(null);
	}

	/**
	 * Holds for mid the push (WeBoReplysData) of a comment or like that from made on post, with
	 * the notification "<from's name><warn>"; nobody is told of their own.
	 */
	private void tell(String mid, int type, IndexStore.Post post, String replyId, String from, String content,
			String warn) {
		if (mid == null || mid.equals(from)) {
			return;
		}
		JSONObject json = new JSONObject(true);
		json.put("replyId", replyId);
		json.put("msgId", String.valueOf(post.msgId));
		json.put("mid", from);
		json.put("content", content);
		json.put("gmtCreate", String.valueOf(System.currentTimeMillis()));
		Store.User user = store.users.get(from);
		PushBox.of(store).push(mid, type, json.toJSONString(), post.coId, (user == null ? from : user.mName) + warn,
				false);
	}

	/** 515 {memberId}: object WeBoSetData {photo} of the member's post space. */
	String photoGet(Request req) {
		JSONObject json = new JSONObject(true);
		json.put("photo", index.photos.get(req.get("memberId")));
		return Reply.ok(json);
	}

	/** 516 {fileId}: the uploaded picture becomes the caller's cover photo. */
	String photoSet(Request req) {
		Store.UpFile file = store.files.get(req.get("fileId"));
		if (file == null || empty(req.mid())) {
			return Reply.error(ERR_PARAM, "图片不存在");
		}
		index.photos.put(req.mid(), file.url);
		return Reply.ok(null);
	}

	/** A post as WeBoData: files, replyList and zan_list as JSON text. */
	private JSONObject postJson(IndexStore.Post post) {
		JSONObject json = new JSONObject(true);
		json.put("msgId", String.valueOf(post.msgId));
		json.put("mid", post.mid);
		json.put("gCoId", post.coId);
		json.put("content", post.content);
		JSONArray files = new JSONArray();
		for (String fileId : post.fileIds) {
			Store.UpFile file = store.files.get(fileId);
			if (file != null) {
				JSONObject f = new JSONObject(true);
				f.put("id", file.id);
				f.put("url", file.url);
				f.put("name", file.name);
				f.put("type", intOf(file.fileType, 0));
				f.put("fileSize", String.valueOf((file.data.length + 1023) / 1024));
				files.add(f);
			}
		}
		if (!files.isEmpty()) {
			json.put("files", files.toJSONString());
		}
		json.put("link", post.link);
		json.put("gmtCreate", String.valueOf(post.gmtCreate));
		json.put("replyCnt", String.valueOf(post.replies.size()));
		if (!post.replies.isEmpty()) {
			JSONArray replies = new JSONArray();
			for (IndexStore.Comment reply : post.replies) {
				replies.add(replyJson(reply));
			}
			json.put("replyList", replies.toJSONString());
		}
		if (!post.zans.isEmpty()) {
			JSONArray zans = new JSONArray();
			for (String mid : post.zans) {
				JSONObject z = new JSONObject(true);
				z.put("mid", mid);
				// the same person as a member row (fmid), which the like button compares with
				z.put("fmid", mid);
				z.put("mName", nameOf(mid));
				zans.add(z);
			}
			json.put("zan_list", zans.toJSONString());
		}
		json.put("isPublic", post.isPublic);
		json.put("clId", post.clId);
		json.put("px", post.px);
		json.put("py", post.py);
		json.put("addr", post.addr);
		json.put("adName", post.adName);
		json.put("sendStatus", 1);
		return json;
	}

	private static JSONObject replyJson(IndexStore.Comment reply) {
		JSONObject json = new JSONObject(true);
		json.put("replyId", reply.replyId);
		json.put("mid", reply.mid);
		json.put("up_mid", reply.upMid);
		json.put("content", reply.content);
		return json;
	}

	// ------------------------------------------------------------ pages

	static String idOf(String path, int at) {
		String[] parts = path.split("/");
		return parts.length > at ? parts[at] : null;
	}

	String toutiaoPage(String path) {
		IndexStore.Toutiao t = index.toutiaos.get(idOf(path, 3));
		if (t == null) {
			return null;
		}
		return html(t.title, "<p class=\"info\">" + esc(t.site) + " " + new java.util.Date(t.gmtCreate) + "</p>"
				+ img(t.picUrl) + "<div>" + esc(t.content) + "</div>");
	}

	String recommendPage(String path) {
		IndexStore.Recommend r = index.recommends.get(intOrNull(idOf(path, 3)));
		if (r == null) {
			return null;
		}
		return html(r.title, img(r.picUrl) + "<div>" + esc(r.content) + "</div>");
	}

	/** /page/act/<id>[/signup]?mid=: the activity; /signup signs mid up while it is open; mid's orders of it to pay. */
	String activityPage(String path, Map<String, String> q) {
		IndexStore.Activity a = index.activities.get(idOf(path, 3));
		if (a == null) {
			return null;
		}
		String mid = q.get("mid");
		String note = "";
		if ("signup".equals(idOf(path, 4)) && !empty(mid) && store.users.containsKey(mid)) {
			if (a.signups.contains(mid)) {
				note = "<p class=\"note\">您已报名</p>";
			} else if (!signupOpen(a)) {
				note = "<p class=\"note\">报名已结束</p>";
			} else {
				a.signups.add(mid);
				note = "<p class=\"note\">报名成功</p>";
			}
		}
		StringBuilder body = new StringBuilder(note);
		body.append(img(a.picUrl));
		body.append("<p class=\"info\">时间：").append(new java.util.Date(a.beginDate)).append(" - ")
				.append(new java.util.Date(a.endDate)).append("</p>");
		if (!empty(a.adName) || !empty(a.addr)) {
			body.append("<p class=\"info\">地点：").append(esc(a.adName == null ? "" : a.adName)).append(" ")
					.append(esc(a.addr == null ? "" : a.addr)).append("</p>");
		}
		body.append("<p class=\"info\">").append(a.activityType == 1 ? "免费" : "收费").append("　已报名：")
				.append(a.signups.size()).append(a.peopleCnt > 0 ? "/" + a.peopleCnt : "").append("</p>");
		body.append("<div>").append(esc(a.content)).append("</div>");
		if (!empty(mid) && a.signups.contains(mid)) {
			body.append("<p id=\"state\">已报名</p>");
		} else if (!empty(mid) && signupOpen(a)) {
			body.append("<p><a id=\"signup\" href=\"/page/act/").append(a.msgId).append("/signup?mid=").append(esc(mid))
					.append("\">我要报名</a></p>");
		} else if (!signupOpen(a)) {
			body.append("<p id=\"state\">报名结束</p>");
		}
		synchronized (server.hb) {
			// mid's waiting orders of this activity, paid in the app (WebViewActivity's js2java_android.payOrder)
			for (HbHandler.Order o : server.hb.orders.values()) {
				if (a.msgId.equals(o.actId) && o.mid.equals(mid) && HbHandler.ORDER_WAITING.equals(o.status)) {
					body.append("<p><a class=\"pay\" href=\"#\" data-order=\"").append(esc(HbHandler.payReqData(o).toJSONString()))
							.append("\" onclick=\"js2java_android.payOrder(this.dataset.order);return false\">支付")
							.append(esc(o.goodsName)).append("</a></p>");
				}
			}
		}
		return html(a.title, body.toString());
	}

	/**
	 * /page/actsign/<id>[/check]?mid=&who=: who signed up and who signed in; /check signs who in
	 * (mid must be allowed to see the sign-ins).
	 */
	String signPage(String path, Map<String, String> q) {
		IndexStore.Activity a = index.activities.get(idOf(path, 3));
		String mid = q.get("mid");
		if (a == null || !canSeeSign(a, mid)) {
			return null;
		}
		String who = q.get("who");
		if ("check".equals(idOf(path, 4)) && who != null && a.signups.contains(who) && !a.signins.containsKey(who)) {
			a.signins.put(who, System.currentTimeMillis());
		}
		StringBuilder body = new StringBuilder();
		body.append("<p class=\"info\">已报名 ").append(a.signups.size()).append(" 人，已签到 ").append(a.signins.size())
				.append(" 人</p><ul>");
		for (String m : a.signups) {
			body.append("<li>").append(esc(nameOf(m)));
			if (a.signins.containsKey(m)) {
				body.append("　已签到 ").append(new java.util.Date(a.signins.get(m)));
			} else {
				body.append("　<a href=\"/page/actsign/").append(a.msgId).append("/check?mid=").append(esc(mid))
						.append("&amp;who=").append(esc(m)).append("\">签到</a>");
			}
			body.append("</li>");
		}
		body.append("</ul>");
		return html(a.title + " 签到", body.toString());
	}

	/** /page/chamber/<id>: a chamber dynamic; each opening counts as a read. */
	String chamberPage(String path) {
		WorkStore.ChamberAct act = work.acts.get(idOf(path, 3));
		if (act == null) {
			return null;
		}
		Integer reads = index.actReads.get(act.id);
		index.actReads.put(act.id, reads == null ? 1 : reads + 1);
		Store.Org org = store.orgs.get(act.coId);
		Store.UpFile cover = act.coverId != null ? store.files.get(act.coverId) : null;
		Store.UpFile file = act.fileId != null ? store.files.get(act.fileId) : null;
		StringBuilder body = new StringBuilder();
		body.append("<p class=\"info\">").append(esc(org != null ? org.coName : "")).append(" ")
				.append(new java.util.Date(act.gmtCreate)).append("　阅读 ").append(index.actReads.get(act.id)).append("</p>");
		body.append(img(cover != null ? cover.url : null));
		body.append("<div>").append(esc(act.content)).append("</div>");
		if (file != null) {
			body.append("<p><a href=\"").append(esc(file.url)).append("\">").append(esc(file.name)).append("</a></p>");
		}
		return html(act.title, body.toString());
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;padding:12px}"
				+ ".info{color:#888;font-size:13px}.note{color:#339ee2}img{max-width:100%}</style></head><body><h2>"
				+ esc(title) + "</h2>" + body + "</body></html>";
	}

	private static String img(String url) {
		return empty(url) ? "" : "<p><img src=\"" + esc(url) + "\"></p>";
	}

	static String esc(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\n", "<br>");
	}

	// ------------------------------------------------------------ helpers

	/** The 15-row page "page" (1-based) of the list. */
	private static <T> List<T> page(List<T> all, Request req) {
		int pageNo = Math.max(1, intOf(req.get("page"), 1));
		List<T> list = new ArrayList<T>();
		for (int i = (pageNo - 1) * PAGE; i < all.size() && i < pageNo * PAGE; i++) {
			list.add(all.get(i));
		}
		return list;
	}

	/** A picture as the app's IndexFileData {url, type 1}; left out when there is none. */
	private static void putFile(JSONObject json, String url) {
		if (!empty(url)) {
			JSONObject file = new JSONObject(true);
			file.put("url", url);
			file.put("type", 1);
			json.put("file", file);
		}
	}

	private String nameOf(String mid) {
		Store.User user = store.users.get(mid);
		return user != null ? user.mName : mid;
	}

	private static List<String> ids(String text) {
		List<String> list = new ArrayList<String>();
		if (!empty(text)) {
			for (String id : text.split(",")) {
				if (!id.trim().isEmpty()) {
					list.add(id.trim());
				}
			}
		}
		return list;
	}

	private static boolean empty(String text) {
		return text == null || text.isEmpty();
	}

	private static int intOf(String text, int dflt) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return dflt;
		}
	}

	private static Integer intOrNull(String text) {
		try {
			return Integer.valueOf(text);
		} catch (Exception e) {
			return null;
		}
	}

	private static Double doubleOf(String text) {
		try {
			return Double.valueOf(text);
		} catch (Exception e) {
			return null;
		}
	}
}
