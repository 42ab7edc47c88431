/*
 * Part of the stand-in server (see StubServer): one-to-one chat and the pulling of held pushes.
 * Request codes (EnumData.RequestType): 601 TALK, 602/605/606/607 chat uploads, 603 read/arrival
 * status, 608/609 chat reminder, 611 clear history, 612 recall, 370/371 GET_MSG_UNARRIVED,
 * 372/210 arrival reports, 373 read report, 364 COMPANY_PLUG_URL_PARAMS, 312 push client id.
 * A message to another user is held for them in PushBox as the push payload
 * "601|<toMid>|<msgId>||<MsgData JSON>||<MsgWarnData JSON>" until their app pulls it (370) and
 * reports it arrived (210).
 */
package com.fennenor.ss.stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class TalkHandler {

	static final int TALK = 601;
	static final int TALK_UP_FILE = 602;
	static final int REQUEST_MSG_SEND_TYPE = 603;
	/** Push type of a recalled message (EnumData.PushType.TALK_BACK). */
	static final int PUSH_TALK_BACK = 604;
	static final int TALK_UP_VOICE = 605;
	static final int TALK_UP_VIDEO = 606;
	static final int TALK_UPLOAD_FILE = 607;
	static final int TALK_GET_REMIND = 608;
	static final int TALK_SET_REMIND = 609;
	static final int TALK_HISTORY_DEL = 611;
	static final int TALK_BACK = 612;
	static final int GET_MSG_UNARRIVED = 370;
	static final int GET_MSG_UNARRIVED_NEW = 371;
	static final int REPORT_MSG_ARRIVED = 372;
	static final int REPORT_MSG_READ = 373;
	static final int REPORTE_MSG_ARRIVED = 210;
	static final int COMPANY_PLUG_URL_PARAMS = 364;
	static final int REPORT_GETUI_CLIENTID = 312;

	/** EnumData.MsgSendStatusEnum */
	static final int STATUS_RECEIVED = 2;
	static final int STATUS_READ = 3;
	/** EnumData.MsgTypeEnum.SYSINFO */
	static final int TYPE_SYSINFO = -1;
	/** A message can be recalled within 2 minutes of sending. */
	static final long BACK_LIMIT = 2 * 60 * 1000L;

	static final int ERR_PARAM = -2;
	static final int ERR_NO_MSG = -401;
	static final int ERR_BACK_TIMEOUT = -402;

	/** One chat message as stored. */
	public static class Msg {
		public long id;
		public String from;
		public String to;
		public JSONObject data;
		public long sendTime;
		public boolean recalled;
	}

	private final Store store;
	private final PushBox box;
	private StubServer server;
	/** Message id → message. */
	public final Map<Long, Msg> messages = new LinkedHashMap<Long, Msg>();
	/** "<mid>|<fromMid>" → 1 notify, 2 silent. */
	public final Map<String, Integer> reminds = new LinkedHashMap<String, Integer>();
	/** mid → push client id. */
	public final Map<String, String> clientIds = new LinkedHashMap<String, String>();

	public TalkHandler(Store store) {
		this.store = store;
		this.box = PushBox.of(store);
	}

	public void register(StubServer server) {
		this.server = server;
		server.on(TALK, new StubServer.Action() {
			@Override
			public String handle(Request req) {
				return talk(req);
			}
		});
		server.onUpload(TALK_UP_FILE, TALK_UP_VOICE, TALK_UP_VIDEO, TALK_UPLOAD_FILE);
		server.on(REQUEST_MSG_SEND_TYPE, new StubServer.Action() {
			@Override
			public String handle(Request req) {
				return status(req);
			}
		});
		server.on(TALK_GET_REMIND, new StubServer.Action() {
			@Override
			public String handle(Request req) {
				return getRemind(req);
			}
		});
		server.on(TALK_SET_REMIND, new StubServer.Action() {
			@Override
			public String handle(Request req) {
				return setRemind(req);
			}
		});
		server.on(TALK_HISTORY_DEL, new StubServer.Action() {
			@Override
			public String handle(Request req) {
				return clearHistory(req);
			}
		});
		server.on(TALK_BACK, new StubServer.Action() {
			@Override
			public String handle(Request req) {
				return back(req);
			}
		});
		StubServer.Action pull = new StubServer.Action() {
			@Override
			public String handle(Request req) {
				return unarrived(req);
			}
		};
		server.on(GET_MSG_UNARRIVED, pull);
		server.on(GET_MSG_UNARRIVED_NEW, pull);
		StubServer.Action arrived = new StubServer.Action() {
			@Override
			public String handle(Request req) {
				return arrived(req);
			}
		};
		server.on(REPORTE_MSG_ARRIVED, arrived);
		server.on(REPORT_MSG_ARRIVED, arrived);
		server.on(REPORT_MSG_READ, new StubServer.Action() {
			@Override
			public String handle(Request req) {
				return read(req);
			}
		});
		server.on(COMPANY_PLUG_URL_PARAMS, new StubServer.Action() {
			@Override
			public String handle(Request req) {
				return plugUrlParams(req);
			}
		});
		server.on(REPORT_GETUI_CLIENTID, new StubServer.Action() {
			@Override
			public String handle(Request req) {
				return reportClientId(req);
			}
		});
	}

	private String userName(String mid) {
		Store.User user = store.users.get(mid);
		return user == null || user.mName == null ? mid : user.mName;
	}

	private boolean silent(String mid, String fromMid) {
		Integer remind = reminds.get(mid + "|" + fromMid);
		return remind != null && remind.intValue() == 2;
	}

	/** The text of a message as a notification shows it. */
	private static String warnText(String fromName, JSONObject data) {
		Integer type = data.getInteger("type");
		String text;
		if (type == null || type.intValue() == 0) {
			text = data.getString("content");
		} else if (type.intValue() == 1) {
			text = "[图片]";
		} else if (type.intValue() == 2) {
			text = "[语音]";
		} else if (type.intValue() == 3) {
			text = "[视频]";
		} else if (type.intValue() == 4) {
			text = "[位置]";
		} else if (type.intValue() == 5) {
			text = "[文件]";
		} else if (type.intValue() == 6) {
			text = "[链接]";
		} else if (type.intValue() == 8) {
			text = "[商商红包]";
		} else {
			text = data.getString("content");
		}
		return fromName + ":" + (text == null ? "" : text);
	}

	/**
	 * 601 {toMan, content = MsgData JSON, fileIType, playTime}: stores the message and holds it for
	 * toMan. The held MsgData has me_id = toMan and friend_id = the sender, as the app reads a
	 * message from a friend. Answers MsgData {sendNo, sendTime}.
	 */
	synchronized String talk(Request req) {
		String from = req.mid();
		String to = req.get("toMan");
		JSONObject data;
		try {
			data = JSON.parseObject(req.get("content"));
		} catch (Exception e) {
			data = null;
		}
		if (from == null || from.isEmpty() || to == null || to.isEmpty() || data == null) {
			return Reply.error(ERR_PARAM, "参数错误");
		}
		Msg msg = new Msg();
		msg.id = box.nextId();
		msg.from = from;
		msg.to = to;
		msg.sendTime = System.currentTimeMillis();
		data.put("me_id", to);
		data.put("friend_id", from);
		data.put("globalMsgId", String.valueOf(msg.id));
		data.put("sendNo", String.valueOf(msg.id));
		data.put("sendTime", msg.sendTime);
		data.put("who", 1);
		data.remove("id");
		data.remove("filePath");
		msg.data = data;
		messages.put(msg.id, msg);
		box.push(msg.id, to, TALK, data.toJSONString(), req.coId(), warnText(userName(from), data), silent(to, from));

		JSONObject reply = new JSONObject(true);
		reply.put("sendNo", String.valueOf(msg.id));
		reply.put("sendTime", msg.sendTime);
		return Reply.ok(reply);
	}

	/**
	 * 603 {globalMsgId (or sendNo), sendType, friendId}: the caller received (2) or read (3) a
	 * message; its sender gets the status push "globalMsgId|sendType".
	 */
	synchronized String status(Request req) {
		String gid = req.get("globalMsgId") != null ? req.get("globalMsgId") : req.get("sendNo");
		String sendType = req.get("sendType") != null ? req.get("sendType") : String.valueOf(STATUS_READ);
		Msg msg = findMsg(gid);
		if (msg == null || !msg.to.equals(req.mid())) {
			return Reply.error(ERR_NO_MSG, "消息不存在");
		}
		box.push(msg.from, REQUEST_MSG_SEND_TYPE, msg.id + "|" + sendType, req.coId(), null, true);
		return Reply.ok(null);
	}

	private Msg findMsg(String gid) {
		try {
			return gid == null ? null : messages.get(Long.parseLong(gid.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 608 {fromMid}: object TalkRemindData {remind}: 1 notify, 2 silent. */
	synchronized String getRemind(Request req) {
		Integer remind = reminds.get(req.mid() + "|" + req.get("fromMid"));
		JSONObject json = new JSONObject(true);
		json.put("remind", remind == null ? 1 : remind);
		return Reply.ok(json);
	}

	/** 609 {remind, fromMid}. */
	synchronized String setRemind(Request req) {
		String remind = req.get("remind");
		if (req.get("fromMid") == null || !("1".equals(remind) || "2".equals(remind))) {
			return Reply.error(ERR_PARAM, "参数错误");
		}
		reminds.put(req.mid() + "|" + req.get("fromMid"), Integer.valueOf(remind));
		return Reply.ok(null);
	}

	/** 611 {fromMid}: forgets the caller's held chat pushes from fromMid. */
	synchronized String clearHistory(Request req) {
		String friend = req.get("fromMid") != null ? req.get("fromMid") : req.get("toMan");
		for (Msg msg : messages.values()) {
			if (msg.to.equals(req.mid()) && msg.from.equals(friend)) {
				box.arrived(msg.to, msg.id);
			}
		}
		return Reply.ok(null);
	}

	/**
	 * 612 {sendNo, toMan}: the sender recalls a message within 2 minutes; the receiver gets the
	 * TALK_BACK push MsgData {sendNo, content, type = SYSINFO} and no longer the message itself.
	 */
	synchronized String back(Request req) {
		Msg msg = findMsg(req.get("sendNo"));
		if (msg == null || !msg.from.equals(req.mid())) {
			return Reply.error(ERR_NO_MSG, "消息不存在");
		}
		if (System.currentTimeMillis() - msg.sendTime > BACK_LIMIT) {
			return Reply.error(ERR_BACK_TIMEOUT, "发送时间超过2分钟的消息，不能被撤回");
		}
		msg.recalled = true;
		box.arrived(msg.to, msg.id);
		JSONObject data = new JSONObject(true);
		data.put("sendNo", String.valueOf(msg.id));
		data.put("content", userName(msg.from) + "撤回了一条消息");
		data.put("type", TYPE_SYSINFO);
		box.push(msg.to, PUSH_TALK_BACK, data.toJSONString(), req.coId(), null, true);
		return Reply.ok(null);
	}

	/**
	 * 370/371 {msgType?}: list of the payload strings held for the caller, only those of push type
	 * msgType when given ("itype" is the request code itself, so the filter cannot go under it).
	 */
	synchronized String unarrived(Request req) {
		Integer itype = null;
		if (req.get("msgType") != null) {
			try {
				itype = Integer.valueOf(req.get("msgType"));
			} catch (NumberFormatException e) {
				return Reply.error(ERR_PARAM, "参数错误");
			}
		}
		List<String> list = box.held(req.mid(), itype);
		return Reply.list(list, list.size());
	}

	/**
	 * 210/372 {sendNo}: the caller's app has the push; it is no longer held. A chat message's
	 * sender gets the status push RECEIVED.
	 */
	synchronized String arrived(Request req) {
		String sendNo = req.get("sendNo");
		if (sendNo == null) {
			return Reply.error(ERR_PARAM, "参数错误");
		}
		for (String one : sendNo.split(",")) {
			long id;
			try {
				id = Long.parseLong(one.trim());
			} catch (NumberFormatException e) {
				continue;
			}
			if (box.arrived(req.mid(), id)) {
				Msg msg = messages.get(id);
				if (msg != null && msg.to.equals(req.mid()) && !msg.recalled) {
					box.push(msg.from, REQUEST_MSG_SEND_TYPE, msg.id + "|" + STATUS_RECEIVED, req.coId(), null, true);
				}
			}
		}
		return Reply.ok(null);
	}

	/** 373 {sendNo: "id,id,.."}: the caller has read these pushes; they are no longer held. */
	synchronized String read(Request req) {
		String sendNo = req.get("sendNo");
		if (sendNo != null) {
			for (String one : sendNo.split(",")) {
				try {
					box.arrived(req.mid(), Long.parseLong(one.trim()));
				} catch (NumberFormatException e) {
					// not a push id
				}
			}
		}
		return Reply.ok(null);
	}

	/** 364: the query parameters an outside link of the message centre gets: the caller's identity. */
	String plugUrlParams(Request req) {
		StringBuilder sb = new StringBuilder("mid=").append(req.mid() == null ? "" : req.mid());
		if (req.coId() != null) {
			sb.append("&coId=").append(req.coId());
		}
		return Reply.ok(sb.toString());
	}

	/** 312 {mFlag (the push client id or token), pushType}: remembers the caller's push client id. */
	synchronized String reportClientId(Request req) {
		String clientId = req.get("mFlag");
		if (req.mid() == null || clientId == null) {
			return Reply.error(ERR_PARAM, "参数错误");
		}
		clientIds.put(req.mid(), clientId);
		return Reply.ok(null);
	}
}
