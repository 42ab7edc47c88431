/*
 * Part of the stand-in server (see StubServer): the work area (EnumData.RequestType)
 * - notices: 401 list, 402 detail, 403 upload, 404 publish, 405 delete, 407 read, 408 counts,
 *   409 readers, 410 non-readers, 411 SMS reminder to the non-readers;
 * - demand/supply board: 2300 detail, 2301 publish, 2302 edit, 2303 list, 2304 delete, 2305 my list,
 *   2306 complete, 2307 the sender's latest supply; each item's page at /page/urgent/<nId>;
 * - chamber activities: 2351 new;
 * - document library: 1101 new folder, 1102 rename folder, 1104 delete folder, 1110 upload, 1111 add
 *   files to a folder, 1112 rename file, 1113 delete file, 1115 folders and files of a folder.
 * Uploads (403, 1110) are stored like the other uploads (501, Store.files) and served at /files/.
 * Tables in WorkStore. 356 and 204 are answered by ContactHandler and LoginRegHandler.
 */
package com.fennenor.ss.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class WorkHandler {

	public static final int GET_NOTICE_LIST = 401;
	public static final int GET_NOTICE_DETAIL = 402;
	public static final int NOTICE_UP_FILE = 403;
	public static final int PUBLISH_NOTICE = 404;
	public static final int DEL_NOTICE = 405;
	public static final int READ_NOTICE = 407;
	public static final int NOTICE_AYA = 408;
	public static final int NOTICE_READED = 409;
	public static final int NOTICE_UNREADED = 410;
	public static final int NOTICE_UNREADED_SEND_SMS = 411;

	public static final int URGENT_DETAIL = 2300;
	public static final int URGENT_PUBLISH = 2301;
	public static final int URGENT_EDIT = 2302;
	public static final int URGENT_LIST = 2303;
	public static final int URGENT_DELETE = 2304;
	public static final int URGENT_LIST_MY = 2305;
	public static final int URGENT_COMPLETE = 2306;
	public static final int URGENT_SUPPLY_LASTEST_ONE = 2307;

	public static final int CHAMBER_ACT_NEW = 2351;

	public static final int FOLD_ADD = 1101;
	public static final int FOLD_NAME_UPDATE = 1102;
	public static final int FOLD_DELETE = 1104;
	public static final int FILE_UPLOAD = 1110;
	public static final int FILE_ADD = 1111;
	public static final int FILE_NAME_UPADTE = 1112;
	public static final int FILE_DELETE = 1113;
	public static final int FOLD_FILE_QUERY = 1115;

	/** The notice was deleted (NoticeDetailsActivity opens the error page). */
	public static final int ERR_NOTICE_DELETED = -303;
	public static final int ERR_NOT_FOUND = -404;
	public static final int ERR_PARAM = -400;

	private static final int PAGE_SIZE = 15;
	private static final long DAY = 24L * 3600 * 1000;

	private final Store store;
	private final WorkStore work;
	private StubServer server;

	public WorkHandler(Store store) {
		this.store = store;
		this.work = WorkStore.of(store);
	}

	public void register(StubServer server) {
		this.server = server;
		// Uploads: stored as the other uploads are (501), answered as AttachmentData.
		server.onUpload(NOTICE_UP_FILE, FILE_UPLOAD);

		server.on(GET_NOTICE_LIST, store, new StubServer.Action() { public String handle(Request r) { return noticeList(r); } });
		server.on(GET_NOTICE_DETAIL, store, new StubServer.Action() { public String handle(Request r) { return noticeDetail(r); } });
		server.on(PUBLISH_NOTICE, store, new StubServer.Action() { public String handle(Request r) { return publishNotice(r); } });
		server.on(DEL_NOTICE, store, new StubServer.Action() { public String handle(Request r) { return deleteNotice(r); } });
		server.on(READ_NOTICE, store, new StubServer.Action() { public String handle(Request r) { return readNotice(r); } });
		server.on(NOTICE_AYA, store, new StubServer.Action() { public String handle(Request r) { return noticeCounts(r); } });
		server.on(NOTICE_READED, store, new StubServer.Action() { public String handle(Request r) { return noticeReaders(r, true); } });
		server.on(NOTICE_UNREADED, store, new StubServer.Action() { public String handle(Request r) { return noticeReaders(r, false); } });
		server.on(NOTICE_UNREADED_SEND_SMS, store, new StubServer.Action() { public String handle(Request r) { return noticeSms(r); } });

		server.on(URGENT_DETAIL, store, new StubServer.Action() { public String handle(Request r) { return urgentDetail(r); } });
		server.on(URGENT_PUBLISH, store, new StubServer.Action() { public String handle(Request r) { return urgentPublish(r); } });
		server.on(URGENT_EDIT, store, new StubServer.Action() { public String handle(Request r) { return urgentEdit(r); } });
		server.on(URGENT_LIST, store, new StubServer.Action() { public String handle(Request r) { return urgentList(r, false); } });
		server.on(URGENT_LIST_MY, store, new StubServer.Action() { public String handle(Request r) { return urgentList(r, true); } });
		server.on(URGENT_DELETE, store, new StubServer.Action() { public String handle(Request r) { return urgentDelete(r); } });
		server.on(URGENT_COMPLETE, store, new StubServer.Action() { public String handle(Request r) { return urgentComplete(r); } });
		server.on(URGENT_SUPPLY_LASTEST_ONE, store, new StubServer.Action() { public String handle(Request r) { return urgentLatestSupply(r); } });
		server.page("urgent", new StubServer.Page() {
			public String render(String path, Map<String, String> q) { synchronized (store) { return urgentPage(path); } }
		});

		server.on(CHAMBER_ACT_NEW, store, new StubServer.Action() { public String handle(Request r) { return chamberActNew(r); } });

		server.on(FOLD_ADD, store, new StubServer.Action() { public String handle(Request r) { return foldAdd(r); } });
		server.on(FOLD_NAME_UPDATE, store, new StubServer.Action() { public String handle(Request r) { return rename(r, "classifyId", "classifyName", 2); } });
		server.on(FOLD_DELETE, store, new StubServer.Action() { public String handle(Request r) { return delete(r, "classifyId", 2); } });
		server.on(FILE_ADD, store, new StubServer.Action() { public String handle(Request r) { return fileAdd(r); } });
		server.on(FILE_NAME_UPADTE, store, new StubServer.Action() { public String handle(Request r) { return rename(r, "documentId", "documentName", 1); } });
		server.on(FILE_DELETE, store, new StubServer.Action() { public String handle(Request r) { return delete(r, "documentId", 1); } });
		server.on(FOLD_FILE_QUERY, store, new StubServer.Action() { public String handle(Request r) { return foldFileQuery(r); } });
	}

	// ------------------------------------------------------------ notices

	/** 401 {page, size}: the notices of mCoId that the sender published or received, newest first. */
	String noticeList(Request req) {
		String mid = req.mid();
		List<WorkStore.Notice> all = new ArrayList<WorkStore.Notice>();
		for (WorkStore.Notice n : work.notices.values()) {
			if (same(n.coId, req.coId()) && (same(n.cId, mid) || n.recipients.contains(mid))) {
				all.add(n);
			}
		}
		Collections.sort(all, new Comparator<WorkStore.Notice>() {
			@Override
			public int compare(WorkStore.Notice a, WorkStore.Notice b) {
				return Long.compare(b.gmtCreate, a.gmtCreate);
			}
		});
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (WorkStore.Notice n : page(all, req)) {
			page.add(noticeJson(n));
		}
		return Reply.list(page, all.size());
	}

	/** 402 {noId}: NoticeDetailData; isRead "1" while the sender has not read it. */
	String noticeDetail(Request req) {
		WorkStore.Notice n = work.notices.get(req.get("noId"));
		if (n == null) {
			return Reply.error(ERR_NOTICE_DELETED, "通知已经被删除");
		}
		JSONObject json = new JSONObject(true);
		json.put("id", n.id);
		json.put("title", n.title);
		json.put("content", n.content);
		json.put("gmtCreate", String.valueOf(n.gmtCreate));
		json.put("cId", n.cId);
		json.put("gCoId", n.coId);
		json.put("imgUrl", firstPicture(n.fileIds));
		json.put("isRead", n.recipients.contains(req.mid()) && !n.readers.containsKey(req.mid()) ? "1" : "2");
		json.put("readed", readCount(n));
		json.put("unread", n.recipients.size() - readCount(n));
		json.put("scDps", "");
		json.put("scMans", "");
		json.put("attach", files(n.fileIds, false).toJSONString());
		json.put("pics", files(n.fileIds, true).toJSONString());
		return Reply.ok(json);
	}

	/**
	 * 404 {title, content, fiId, mCoId}: a notice to every other member of the organisation, pushed
	 * to each (PushType PUBLISH_NOTICE, a NoticeData). The reply object is the NoticeData.
	 */
	String publishNotice(Request req) {
		String coId = req.coId();
		if (empty(req.get("title")) || empty(coId)) {
			return Reply.error(ERR_PARAM, "参数错误");
		}
		WorkStore.Notice n = new WorkStore.Notice();
		n.id = work.nextId();
		n.coId = coId;
		n.cId = req.mid();
		n.title = req.get("title");
		n.content = req.get("content");
		n.gmtCreate = System.currentTimeMillis();
		n.fileIds = ids(req.get("fiId"));
		for (Store.Member m : store.members) {
			if (same(m.coId, coId) && "1".equals(m.status) && !same(m.mid, n.cId)) {
				n.recipients.add(m.mid);
			}
		}
		work.notices.put(n.id, n);
		String message = noticeJson(n).toJSONString();
		for (String to : n.recipients) {
			PushBox.of(store).push(to, PUBLISH_NOTICE, message, coId, "通知: " + n.title, false);
		}
		return Reply.ok(noticeJson(n));
	}

	/** 405 {noId}: deletes the notice; its receivers get a DELETE_NOTICE push. */
	String deleteNotice(Request req) {
		WorkStore.Notice n = work.notices.remove(req.get("noId"));
		if (n == null) {
			return Reply.error(ERR_NOTICE_DELETED, "通知已经被删除");
		}
		JSONObject id = new JSONObject(true);
		id.put("id", n.id);
		for (String to : n.recipients) {
			PushBox.of(store).push(to, DEL_NOTICE, id.toJSONString(), n.coId, null, true);
		}
		return Reply.ok(null);
	}

	/** 407 {noIds}: the sender has read these notices (comma separated). */
	String readNotice(Request req) {
		for (String id : ids(req.get("noIds"))) {
			WorkStore.Notice n = work.notices.get(id);
			if (n != null && n.recipients.contains(req.mid()) && !n.readers.containsKey(req.mid())) {
				n.readers.put(req.mid(), System.currentTimeMillis());
			}
		}
		return Reply.ok(null);
	}

	/** 408 {noId}: the read and unread counts. */
	String noticeCounts(Request req) {
		WorkStore.Notice n = work.notices.get(req.get("noId"));
		if (n == null) {
			return Reply.error(ERR_NOTICE_DELETED, "通知已经被删除");
		}
		JSONObject json = new JSONObject(true);
		json.put("id", n.id);
		json.put("readed", readCount(n));
		json.put("unread", n.recipients.size() - readCount(n));
		return Reply.ok(json);
	}

	/** 409 / 410 {noId, page, size}: the receivers who have (not) read it, as contacts. */
	String noticeReaders(Request req, boolean readed) {
		WorkStore.Notice n = work.notices.get(req.get("noId"));
		if (n == null) {
			return Reply.error(ERR_NOTICE_DELETED, "通知已经被删除");
		}
		List<String> mids = new ArrayList<String>();
		for (String mid : n.recipients) {
			if (n.readers.containsKey(mid) == readed) {
				mids.add(mid);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String mid : page(mids, req)) {
			Store.User user = store.users.get(mid);
			JSONObject json = new JSONObject(true);
			json.put("mid", mid);
			json.put("mName", user != null ? user.mName : null);
			json.put("mLogo", user != null ? user.mLogo : null);
			Long at = n.readers.get(mid);
			if (at != null) {
				json.put("gmtCreate", String.valueOf(at));
			}
			list.add(json);
		}
		return Reply.list(list, mids.size());
	}

	/** 411 {noId}: texts each receiver who has not read it (the SMS gateway's part is the log). */
	String noticeSms(Request req) {
		WorkStore.Notice n = work.notices.get(req.get("noId"));
		if (n == null) {
			return Reply.error(ERR_NOTICE_DELETED, "通知已经被删除");
		}
		for (String mid : n.recipients) {
			Store.User user = store.users.get(mid);
			if (!n.readers.containsKey(mid) && user != null && !empty(user.mobile)) {
				String sms = user.mobile + ": 您有一条未读通知《" + n.title + "》";
				work.smsSent.add(sms);
				StubServer.log("SMS to " + sms);
			}
		}
		return Reply.ok(null);
	}

	private JSONObject noticeJson(WorkStore.Notice n) {
		JSONObject json = new JSONObject(true);
		json.put("id", n.id);
		json.put("title", n.title);
		String content = n.content == null ? "" : n.content;
		json.put("summary", content.length() > 30 ? content.substring(0, 30) : content);
		json.put("imgUrl", firstPicture(n.fileIds));
		json.put("gmtCreate", String.valueOf(n.gmtCreate));
		return json;
	}

	private static int readCount(WorkStore.Notice n) {
		return n.readers.size();
	}

	// ------------------------------------------------------------ demand / supply board

	/** 2300 {nId}: the item (UrgentData), counted as read once more. */
	String urgentDetail(Request req) {
		WorkStore.Urgent u = work.urgents.get(req.get("nId"));
		if (u == null) {
			return Reply.error(ERR_NOT_FOUND, "该信息已被删除");
		}
		u.rCnt++;
		return Reply.ok(urgentJson(u));
	}

	/** 2301 {type, nTitle, nContent, nValid (days), nMobile, nFiles (file ids), mCoId}. */
	String urgentPublish(Request req) {
		if (empty(req.get("nTitle")) || empty(req.coId())) {
			return Reply.error(ERR_PARAM, "参数错误");
		}
		WorkStore.Urgent u = new WorkStore.Urgent();
		u.nId = work.nextId();
		u.coId = req.coId();
		u.cId = req.mid();
		u.type = empty(req.get("type")) ? "1" : req.get("type");
		u.title = req.get("nTitle");
		u.content = req.get("nContent");
		u.mobile = req.get("nMobile");
		u.fileIds = ids(req.get("nFiles"));
		u.cDate = System.currentTimeMillis();
		u.eDate = u.cDate + days(req.get("nValid")) * DAY;
		work.urgents.put(u.nId, u);
		return Reply.ok(urgentJson(u));
	}

	/** 2302 {nId, and the changed fields}: fEdit 1 replaces the files with nFiles (or fiIds, "" clears). */
	String urgentEdit(Request req) {
		WorkStore.Urgent u = work.urgents.get(req.get("nId"));
		if (u == null) {
			return Reply.error(ERR_NOT_FOUND, "该信息已被删除");
		}
		if (!empty(req.get("nTitle"))) {
			u.title = req.get("nTitle");
		}
		if (!empty(req.get("nContent"))) {
			u.content = req.get("nContent");
		}
		if (!empty(req.get("nMobile"))) {
			u.mobile = req.get("nMobile");
		}
		if (!empty(req.get("nValid"))) {
			u.eDate = System.currentTimeMillis() + days(req.get("nValid")) * DAY;
		}
		if ("1".equals(req.get("fEdit"))) {
			String files = !empty(req.get("nFiles")) ? req.get("nFiles") : req.get("fiIds");
			u.fileIds = ids(files);
		}
		return Reply.ok(urgentJson(u));
	}

	/**
	 * 2303 {page, size, type "1" demand / "2" supply / "3" both, keyword}: the items of mCoId;
	 * 2305: the sender's own items. Newest first.
	 */
	String urgentList(Request req, boolean mine) {
		String type = req.get("type");
		String keyword = req.get("keyword");
		List<WorkStore.Urgent> all = new ArrayList<WorkStore.Urgent>();
		for (WorkStore.Urgent u : work.urgents.values()) {
			if (mine ? !same(u.cId, req.mid()) : !same(u.coId, req.coId())) {
				continue;
			}
			if (!empty(type) && !"3".equals(type) && !type.equals(u.type)) {
				continue;
			}
			if (!empty(keyword) && !contains(u.title, keyword) && !contains(u.content, keyword)) {
				continue;
			}
			all.add(u);
		}
		Collections.sort(all, new Comparator<WorkStore.Urgent>() {
			@Override
			public int compare(WorkStore.Urgent a, WorkStore.Urgent b) {
				return Long.compare(b.cDate, a.cDate);
			}
		});
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (WorkStore.Urgent u : page(all, req)) {
			page.add(urgentJson(u));
		}
		return Reply.list(page, all.size());
	}

	/** 2304 {nId}. */
	String urgentDelete(Request req) {
		if (work.urgents.remove(req.get("nId")) == null) {
			return Reply.error(ERR_NOT_FOUND, "该信息已被删除");
		}
		return Reply.ok(null);
	}

	/** 2306 {nId, mid}: done. */
	String urgentComplete(Request req) {
		WorkStore.Urgent u = work.urgents.get(req.get("nId"));
		if (u == null) {
			return Reply.error(ERR_NOT_FOUND, "该信息已被删除");
		}
		u.finish = 1;
		return Reply.ok(urgentJson(u));
	}

	/** 2307 {mid, type, coId}: the sender's newest item of that type in coId, as a list of 0 or 1. */
	String urgentLatestSupply(Request req) {
		String coId = !empty(req.get("coId")) ? req.get("coId") : req.coId();
		String type = empty(req.get("type")) ? "2" : req.get("type");
		WorkStore.Urgent latest = null;
		for (WorkStore.Urgent u : work.urgents.values()) {
			if (same(u.cId, req.mid()) && same(u.coId, coId) && type.equals(u.type)
					&& (latest == null || u.cDate >= latest.cDate)) {
				latest = u;
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (latest != null) {
			list.add(urgentJson(latest));
		}
		return Reply.list(list, list.size());
	}

	private JSONObject urgentJson(WorkStore.Urgent u) {
		JSONObject json = new JSONObject(true);
		json.put("nId", u.nId);
		json.put("nTitle", u.title);
		json.put("nContent", u.content);
		json.put("nFiles", files(u.fileIds, null).toJSONString());
		json.put("finish", u.finish);
		json.put("eDate", u.eDate);
		json.put("cId", u.cId);
		json.put("nMobile", u.mobile);
		json.put("cDate", u.cDate);
		json.put("type", u.type);
		json.put("rCnt", u.rCnt);
		json.put("gCoId", u.coId);
		json.put("url", server.pageUrl("urgent", u.nId));
		return json;
	}

	/** /page/urgent/<nId>: the item's title and content (as IndexHandler's detail pages). */
	String urgentPage(String path) {
		WorkStore.Urgent u = work.urgents.get(IndexHandler.idOf(path, 3));
		if (u == null) {
			return null;
		}
		return IndexHandler.html(u.title, "<div>" + IndexHandler.esc(u.content) + "</div>");
	}

	// ------------------------------------------------------------ chamber activities

	/** 2351 {title, content, mid, mCoId, scope, coverId?, fileId?}. */
	String chamberActNew(Request req) {
		if (empty(req.get("title")) || empty(req.get("content"))) {
			return Reply.error(ERR_PARAM, "参数错误");
		}
		WorkStore.ChamberAct act = new WorkStore.ChamberAct();
		act.id = work.nextId();
		act.coId = req.coId();
		act.mid = req.mid();
		act.title = req.get("title");
		act.content = req.get("content");
		act.scope = req.get("scope");
		act.coverId = req.get("coverId");
		act.fileId = req.get("fileId");
		act.gmtCreate = System.currentTimeMillis();
		work.acts.put(act.id, act);
		JSONObject json = new JSONObject(true);
		json.put("dynamicId", act.id);
		return Reply.ok(json);
	}

	// ------------------------------------------------------------ document library

	/** 1101 {classifyPid, classifyName, classifyType, mCoId}. */
	String foldAdd(Request req) {
		if (empty(req.get("classifyName"))) {
			return Reply.error(ERR_PARAM, "请输入目录名称");
		}
		WorkStore.Doc doc = newDoc(req, 2, req.get("classifyName"), req.get("classifyPid"), req.get("classifyType"));
		JSONObject json = new JSONObject(true);
		json.put("docId", doc.docId);
		return Reply.ok(json);
	}

	/**
	 * 1111 {documentType, classifyId, fiIds, mCoId}: a file entry in the folder (null: the root)
	 * for each uploaded file.
	 */
	String fileAdd(Request req) {
		List<String> fileIds = ids(req.get("fiIds"));
		if (fileIds.isEmpty()) {
			return Reply.error(ERR_PARAM, "没有上传文件");
		}
		for (String fileId : fileIds) {
			Store.UpFile file = store.files.get(fileId);
			if (file == null) {
				return Reply.error(ERR_NOT_FOUND, "文件不存在");
			}
		}
		for (String fileId : fileIds) {
			WorkStore.Doc doc = newDoc(req, 1, store.files.get(fileId).name, req.get("classifyId"), req.get("documentType"));
			doc.fileId = fileId;
		}
		return Reply.ok(null);
	}

	private WorkStore.Doc newDoc(Request req, int docType, String name, String parentId, String classifyType) {
		WorkStore.Doc doc = new WorkStore.Doc();
		doc.docId = work.nextId();
		doc.docType = docType;
		doc.name = name;
		doc.parentId = empty(parentId) ? null : parentId;
		doc.classifyType = empty(classifyType) ? "2" : classifyType;
		doc.coId = req.coId();
		doc.mid = req.mid();
		doc.cdate = System.currentTimeMillis();
		work.docs.put(doc.docId, doc);
		return doc;
	}

	/** 1102 / 1112: renames a folder (docType 2) or a file (docType 1). */
	String rename(Request req, String idKey, String nameKey, int docType) {
		WorkStore.Doc doc = work.docs.get(req.get(idKey));
		if (doc == null || doc.docType != docType) {
			return Reply.error(ERR_NOT_FOUND, "文件不存在");
		}
		if (empty(req.get(nameKey))) {
			return Reply.error(ERR_PARAM, "请输入新的名称");
		}
		doc.name = req.get(nameKey);
		return Reply.ok(null);
	}

	/** 1104 / 1113: deletes a file, or a folder with everything inside it. */
	String delete(Request req, String idKey, int docType) {
		WorkStore.Doc doc = work.docs.get(req.get(idKey));
		if (doc == null || doc.docType != docType) {
			return Reply.error(ERR_NOT_FOUND, "文件不存在");
		}
		deleteTree(doc.docId);
		return Reply.ok(null);
	}

	private void deleteTree(String docId) {
		work.docs.remove(docId);
		for (WorkStore.Doc child : new ArrayList<WorkStore.Doc>(work.docs.values())) {
			if (docId.equals(child.parentId)) {
				deleteTree(child.docId);
			}
		}
	}

	/**
	 * 1115 {docParentId, classifyType (or ownType) "1" personal / "2" organisation, keyword, page}:
	 * the folders, then the files, of that folder (null: the root), 15 a page. A keyword searches
	 * the names below the folder instead, at any depth.
	 */
	String foldFileQuery(Request req) {
		String type = !empty(req.get("classifyType")) ? req.get("classifyType") : req.get("ownType");
		if (empty(type)) {
			type = "2";
		}
		String parentId = empty(req.get("docParentId")) ? null : req.get("docParentId");
		String keyword = req.get("keyword");
		List<WorkStore.Doc> all = new ArrayList<WorkStore.Doc>();
		for (WorkStore.Doc doc : work.docs.values()) {
			if (!same(doc.coId, req.coId()) || !type.equals(doc.classifyType)) {
				continue;
			}
			if ("1".equals(type) && !same(doc.mid, req.mid())) {
				continue;
			}
			if (empty(keyword) ? same(doc.parentId, parentId) : (contains(doc.name, keyword) && below(doc, parentId))) {
				all.add(doc);
			}
		}
		Collections.sort(all, new Comparator<WorkStore.Doc>() {
			@Override
			public int compare(WorkStore.Doc a, WorkStore.Doc b) {
				if (a.docType != b.docType) {
					return b.docType - a.docType; // folders (2) first
				}
				return Long.compare(b.cdate, a.cdate);
			}
		});
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (WorkStore.Doc doc : page(all, req)) {
			page.add(docJson(doc));
		}
		return Reply.list(page, all.size());
	}

	private boolean below(WorkStore.Doc doc, String folderId) {
		if (folderId == null) {
			return true;
		}
		String p = doc.parentId;
		while (p != null) {
			if (p.equals(folderId)) {
				return true;
			}
			WorkStore.Doc parent = work.docs.get(p);
			p = parent != null ? parent.parentId : null;
		}
		return false;
	}

	private JSONObject docJson(WorkStore.Doc doc) {
		JSONObject json = new JSONObject(true);
		json.put("docId", doc.docId);
		json.put("docType", doc.docType);
		json.put("docName", doc.name);
		json.put("mid", doc.mid);
		json.put("cdate", doc.cdate);
		if (doc.docType == 1) {
			Store.UpFile file = store.files.get(doc.fileId);
			json.put("id", doc.fileId);
			if (file != null) {
				json.put("type", fileType(file));
				json.put("url", file.url);
				json.put("fileSize", String.valueOf((file.data.length + 1023) / 1024));
			}
		}
		return json;
	}

	// ------------------------------------------------------------ helpers

	/**
	 * The uploaded files as the app's AttachmentData / IndexFileData: id, name, type, url, fileSize.
	 * pictures true: only pictures; false: all but pictures; null: all.
	 */
	private JSONArray files(List<String> fileIds, Boolean pictures) {
		JSONArray array = new JSONArray();
		for (String id : fileIds) {
			Store.UpFile file = store.files.get(id);
			if (file == null) {
				continue;
			}
			boolean picture = fileType(file) == 1;
			if (pictures != null && picture != pictures.booleanValue()) {
				continue;
			}
			JSONObject json = new JSONObject(true);
			json.put("id", file.id);
			json.put("name", file.name);
			json.put("type", fileType(file));
			json.put("url", file.url);
			json.put("fileSize", String.valueOf((file.data.length + 1023) / 1024));
			array.add(json);
		}
		return array;
	}

	private String firstPicture(List<String> fileIds) {
		for (String id : fileIds) {
			Store.UpFile file = store.files.get(id);
			if (file != null && fileType(file) == 1) {
				return file.url;
			}
		}
		return null;
	}

	/** EnumData.AttachType: 1 picture, 2 voice, 3 video, 4 file. */
	private static int fileType(Store.UpFile file) {
		try {
			return Integer.parseInt(file.fileType);
		} catch (Exception e) {
			return 4;
		}
	}

	/** One page by "page" (from 1) and "size" (15 when missing). */
	private static <T> List<T> page(List<T> all, Request req) {
		int page = number(req.get("page"), 1);
		int size = number(req.get("size"), PAGE_SIZE);
		int from = Math.max(0, (page - 1) * size);
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static int number(String s, int dflt) {
		try {
			int n = Integer.parseInt(s);
			return n > 0 ? n : dflt;
		} catch (Exception e) {
			return dflt;
		}
	}

	private static long days(String nValid) {
		return number(nValid, 30);
	}

	/** Comma-separated ids, empty parts dropped. */
	private static List<String> ids(String s) {
		List<String> ids = new ArrayList<String>();
		if (!empty(s)) {
			for (String id : s.split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}

	private static boolean contains(String text, String keyword) {
		return text != null && text.contains(keyword);
	}

	/** Equal, counting null, "" and "null" (a null put value) as the same empty value. */
	private static boolean same(String a, String b) {
		if (empty(a) || empty(b)) {
			return empty(a) && empty(b);
		}
		return a.equals(b);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty() || "null".equals(s);
	}
}
