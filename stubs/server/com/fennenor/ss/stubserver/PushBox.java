/*
 * Part of the stand-in server (see StubServer): the pushes the server holds for each user until
 * the user's app reports them arrived. The real server hands them to a push channel (Getui and
 * others), which only wakes the app; the app then pulls them with GET_MSG_UNARRIVED (370) and
 * reports each with REPORTE_MSG_ARRIVED (210). One box per Store.
 */
package com.fennenor.ss.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

public class PushBox {

	/** One held push. */
	public static class Push {
		public final long id;
		public final int msgType;
		public final String payload;

		Push(long id, int msgType, String payload) {
			this.id = id;
			this.msgType = msgType;
			this.payload = payload;
		}
	}

	/** The one of the store. */
	public static PushBox of(Store store) {
		return store.pushBox;
	}

	/** Push ids, unique over all users and types (the app drops a repeated id). */
	private long lastId = 10000;
	private final Map<String, List<Push>> held = new LinkedHashMap<String, List<Push>>();

	public synchronized long nextId() {
		return ++lastId;
	}

	/**
	 * Holds a push for toMid, under a new id. warn is the notification text (null: no
	 * notification), silent mutes it (MsgWarnData voiceType 2). Returns the id.
	 */
	public synchronized long push(String toMid, int msgType, String message, String coId, String warn, boolean silent) {
		long id = nextId();
		push(id, toMid, msgType, message, coId, warn, silent);
		return id;
	}

	/** As push, under an id taken before with nextId (a chat message keeps its message id). */
	public synchronized void push(long id, String toMid, int msgType, String message, String coId, String warn,
			boolean silent) {
		JSONObject warnData = new JSONObject(true);
		warnData.put("coId", coId == null ? "" : coId);
		warnData.put("warnType", warn == null ? 0 : 1);
		warnData.put("warn", warn == null ? "" : warn);
		warnData.put("voiceType", silent ? 2 : 1);
		String payload = msgType + "|" + toMid + "|" + id + "||" + bar(message) + "||" + bar(warnData.toJSONString());
		List<Push> list = held.get(toMid);
		if (list == null) {
			list = new ArrayList<Push>();
			held.put(toMid, list);
		}
		list.add(new Push(id, msgType, payload));
		StubServer.log("push to " + toMid + ": " + payload);
	}

	/**
	 * The app splits a payload at "||" and its head at "|", so a bar inside the JSON parts (only
	 * possible inside strings) goes as the JSON escape \u007c, which the app's parser reads back.
	 * A message that is not JSON (status "gid|sendType") is sent as it is.
	 */
	private static String bar(String json) {
		if (json == null) {
			return "";
		}
		String t = json.trim();
		return t.startsWith("{") || t.startsWith("[") ? json.replace("|", "\\u007c") : json;
	}

	/** The payloads held for mid, oldest first; msgType null for all types. */
	public synchronized List<String> held(String mid, Integer msgType) {
		List<String> list = new ArrayList<String>();
		List<Push> pushes = held.get(mid);
		if (pushes != null) {
			for (Push push : pushes) {
				if (msgType == null || push.msgType == msgType.intValue()) {
					list.add(push.payload);
				}
			}
		}
		return list;
	}

	/** Forgets a push that mid's app has received; false when it held none with that id. */
	public synchronized boolean arrived(String mid, long id) {
		List<Push> pushes = held.get(mid);
		if (pushes != null) {
			for (int i = 0; i < pushes.size(); i++) {
				if (pushes.get(i).id == id) {
					pushes.remove(i);
					return true;
				}
			}
		}
		return false;
	}
}
