/*
 * Part of the stand-in server (see StubServer): the tables of the work area (WorkHandler):
 * notices with their readers, the demand/supply board, chamber activities, and the document
 * library (folders and files). One per Store, like PushBox.
 */
package com.fennenor.ss.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkStore {

	/** A notice of an organisation (PUBLISH_NOTICE). */
	public static class Notice {
		public String id;
		public String coId;
		/** The publisher. */
		public String cId;
		public String title;
		public String content;
		public long gmtCreate;
		/** Uploaded file ids, in order. */
		public List<String> fileIds = new ArrayList<String>();
		/** The members it was sent to (the organisation's members at publishing, without the publisher). */
		public List<String> recipients = new ArrayList<String>();
		/** Readers and when they read it. */
		public Map<String, Long> readers = new LinkedHashMap<String, Long>();
	}

	/** A demand ("1") or supply ("2") item of the board (URGENT_PUBLISH). */
	public static class Urgent {
		public String nId;
		public String coId;
		public String cId;
		public String type;
		public String title;
		public String content;
		public String mobile;
		/** Uploaded file ids, in order. */
		public List<String> fileIds = new ArrayList<String>();
		/** 2 open, 1 done (WorkEnum.UrgentFinshEnum). */
		public int finish = 2;
		public long cDate;
		public long eDate;
		public int rCnt;
	}

	/** A chamber activity (CHAMBER_ACT_NEW). */
	public static class ChamberAct {
		public String id;
		public String coId;
		public String mid;
		public String title;
		public String content;
		/** "1" internal, "2" external, "3" both. */
		public String scope;
		public String coverId;
		public String fileId;
		public long gmtCreate;
	}

	/** A folder (docType 2) or a file (docType 1) of the document library. */
	public static class Doc {
		public String docId;
		public int docType;
		public String name;
		/** The folder it lies in; null at the root. */
		public String parentId;
		/** "1" personal (of ownerMid), "2" the organisation's. */
		public String classifyType;
		public String coId;
		/** The creator, and for personal entries the owner. */
		public String mid;
		public long cdate;
		/** Files: the uploaded file (Store.files). */
		public String fileId;
	}

	/** The one of the store. */
	public static WorkStore of(Store store) {
		return store.workStore;
	}

	public final Map<String, Notice> notices = new LinkedHashMap<String, Notice>();
	public final Map<String, Urgent> urgents = new LinkedHashMap<String, Urgent>();
	public final Map<String, ChamberAct> acts = new LinkedHashMap<String, ChamberAct>();
	public final Map<String, Doc> docs = new LinkedHashMap<String, Doc>();
	/** The SMS reminders sent for unread notices (NOTICE_UNREADED_SEND_SMS): "mobile: text". */
	public final List<String> smsSent = new ArrayList<String>();

	private int lastId = 5000;

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}
}
