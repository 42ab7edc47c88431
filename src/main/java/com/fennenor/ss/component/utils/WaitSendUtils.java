/*
 * Resends queued outbox entries, choosing a path by itype. Read receipts go straight to the server
 * through UserService. Other requests are rebuilt from their JSON by parseParams: paramsClass
 * picks the class and fields are set through setters found by reflection. AttachService then
 * receives them, uploading the queued files first when there are any. getFileIds and getFileUrls
 * read the same file rows in id order, and every failure path releases the entry with
 * AttachService.removeSendingIds.
 */
package com.fennenor.ss.component.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.assist.fileupload.UpAttachParams;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.data.net.assist.send.WaitUpFileData;
import com.fennenor.ss.data.net.work.discuss.params.DiscussDataParams;
import com.fennenor.ss.data.net.work.discuss.params.DiscussMeetParams;
import com.fennenor.ss.data.net.work.discuss.params.DiscussProgressParams;
import com.fennenor.ss.data.net.wq.notice.params.NoticeParams;
import com.fennenor.ss.data.net.wq.talk.MsgStatus;
import com.fennenor.ss.data.net.wq.talk.params.TalkParams;
import com.fennenor.ss.data.net.wq.webo.params.WeboParams;
import com.fennenor.ss.modules.work.urgent.assist.UrgentParam;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.exception.CheckedExceptionHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The outbox (WaitSendData with its WaitUpFileData files): a queued request is rebuilt from its
 * saved params JSON and sent again, its files first.
 */
public class WaitSendUtils {

	private static SytevioDbUtil db() {
		return SytevioApplication.getInstance().getDbUtil();
	}

	private static List<WaitUpFileData> getFiles(Integer sendId) {
		// A null id or missing database gives an empty list, never null.
		if (sendId == null || db() == null) {
			return new ArrayList<WaitUpFileData>();
		}
		// Ordering by id keeps the files in the order they were queued.
		List<WaitUpFileData> files = db().findAllByWhereOrderByAsc(WaitUpFileData.class, "sendId = " + sendId,
				"id");
		return files == null ? new ArrayList<WaitUpFileData>() : files;
	}

	/** Server ids of the uploaded files of the queued request, comma-joined in queue order. */
	public static String getFileIds(Integer sendId) {
		StringBuilder ids = new StringBuilder();
		for (WaitUpFileData file : getFiles(sendId)) {
			// Files without a server id are skipped: ids a, none and c give "a,c"; no ids give "".
			if (StrUtil.notEmptyOrNull(file.getFileId())) {
				if (ids.length() > 0) {
					ids.append(",");
				}
				ids.append(file.getFileId());
			}
		}
		return ids.toString();
	}

	/**
	 * The uploaded files of the queued request as a JSON array of the server's replies
	 * (attachments: id, url, type, ...), in queue order.
	 */
	public static String getFileUrls(Integer gId) {
		List<Object> files = new ArrayList<Object>();
		for (WaitUpFileData file : getFiles(gId)) {
			if (StrUtil.notEmptyOrNull(file.getUpfile())) {
				// Each reply is parsed back, so the result is an array of objects rather than
				// strings: two files give "[{...},{...}]", none give "[]".
				files.add(JSON.parse(file.getUpfile()));
			}
		}
		return JSON.toJSONString(files);
	}

	/**
	 * Sends the queued request: a read receipt directly; otherwise its files go up first (files
	 * uploaded before are recognised and not sent again) and then the request itself, through
	 * AttachService.
	 */
	public static void doSend(WaitSendData sendData) {
		if (sendData == null) {
			return;
		}
		// A null itype never counts as a read receipt.
		if (sendData.getItype() != null
				&& sendData.getItype().intValue() == EnumData.RequestType.REQUEST_MSG_SEND_TYPE.order()) {
			sendReadReceipt(sendData);
			return;
		}
		ServiceParams params = parseParams(sendData.getItype(), sendData.getParams());
		// Unparseable params are logged and released from the sending ids, but the entry is not
		// deleted here.
		if (params == null) {
			L.e("待发数据无法解析: " + sendData.getParams());
			AttachService.removeSendingIds(sendData);
			return;
		}
		List<WaitUpFileData> files = getFiles(sendData.getgId());
		// With queued files, upLoadPicture is given the entry's gId, params and the entry itself;
		// otherwise the request is sent at once.
		if (StrUtil.listNotNull(files)) {
			AttachService.upLoadPicture(files, sendData.getgId(), params, sendData);
		} else {
			AttachService.startSend(params, sendData);
		}
	}

	/**
	 * Sends a queued read receipt (params: the MsgStatus JSON) as REQUEST_MSG_SEND_TYPE with the
	 * fields globalMsgId, sendType and friendId; the queue entry goes once the server took it.
	 */
	static void sendReadReceipt(final WaitSendData sendData) {
		MsgStatus status = BaseData.fromString(MsgStatus.class, sendData.getParams());
		// A receipt whose JSON can't be parsed is deleted from the queue, unlike doSend's parse
		// failure.
		if (status == null) {
			db().deleteById(WaitSendData.class, sendData.getgId());
			AttachService.removeSendingIds(sendData);
			return;
		}
		ServiceParams params = new ServiceParams(EnumData.RequestType.REQUEST_MSG_SEND_TYPE.order());
		params.setHasCoId(false);
		params.put("globalMsgId", status.getGlobalMsgId());
		// sendType is sent as a string.
		params.put("sendType", String.valueOf(status.getSendType()));
		if (status.getFriendId() != null) {
			params.put("friendId", status.getFriendId());
		}
		UserService.getDataFromServer(false, params, new ServiceRequester() {

			@Override
			public void onResult(ResultEx result) {
				// Only success removes the entry through doDel; a refusal or error just releases
				// it, so it stays queued.
				if (result.isSuccess()) {
					AttachService.doDel(sendData);
				} else {
					AttachService.removeSendingIds(sendData);
				}
			}

			@Override
			public void onError(Integer errCode) {
				AttachService.removeSendingIds(sendData);
			}
		});
	}

	/** The params class a queued request of this type was saved from. */
	private static Class<? extends ServiceParams> paramsClass(Integer itype) {
		if (itype == null) {
			return ServiceParams.class;
		}
		int type = itype.intValue();
		if (type == EnumData.RequestType.TALK.order()) {
			return TalkParams.class;
		} else if (type == EnumData.RequestType.REPLY_DISCUSS.order()) {
			return DiscussProgressParams.class;
		} else if (type == EnumData.RequestType.PUBLISH_DISCUSS.order()) {
			return DiscussDataParams.class;
		} else if (type == EnumData.RequestType.DISCUSS_MEET_ADD.order()) {
			return DiscussMeetParams.class;
		} else if (type == EnumData.RequestType.WEBO_ADD.order()) {
			return WeboParams.class;
		} else if (type == EnumData.RequestType.PUBLISH_NOTICE.order()) {
			return NoticeParams.class;
		} else if (type == EnumData.RequestType.FILE_ADD.order()) {
			return UpAttachParams.class;
		} else if (type == EnumData.RequestType.URGENT_PUBLISH.order()
				|| type == EnumData.RequestType.URGENT_EDIT.order()) {
			return UrgentParam.class;
		}
		// Unknown types, like a null itype, rebuild into plain ServiceParams.
		return ServiceParams.class;
	}

	/**
	 * Rebuilds the params object from its JSON. Classes without a no-argument constructor are made
	 * with their (Integer itype) constructor and filled through their setters.
	 */
	static ServiceParams parseParams(Integer itype, String json) {
		if (StrUtil.isEmptyOrNull(json)) {
			return null;
		}
		Class<? extends ServiceParams> cls = paramsClass(itype);
		try {
			JSONObject obj = JSON.parseObject(json);
			if (obj == null) {
				return null;
			}
			Constructor<? extends ServiceParams> ctor;
			ServiceParams params;
			try {
				// The no-argument constructor is tried first; any other failure ends in the catch
				// below and gives null.
				ctor = cls.getConstructor();
				params = ctor.newInstance();
			} catch (NoSuchMethodException e) {
				ctor = cls.getConstructor(Integer.class);
				// The itype inside the JSON wins over the queued one: JSON {"itype":7} builds with
				// 7.
				params = ctor.newInstance(obj.getInteger("itype") != null ? obj.getInteger("itype") : itype);
			}
			Map<String, Method> setters = setters(cls);
			for (Map.Entry<String, Object> entry : obj.entrySet()) {
				Method setter = setters.get(entry.getKey());
				// Keys without a setter and null values are skipped, so those fields keep their
				// constructor defaults.
				if (setter == null || entry.getValue() == null) {
					continue;
				}
				// TypeUtils.cast converts the parsed value to the setter's full generic type, so a
				// JSON array can fill a List<String>.
				Object value = TypeUtils.cast(entry.getValue(), setter.getGenericParameterTypes()[0],
						ParserConfig.getGlobalInstance());
				setter.invoke(params, value);
			}
			return params;
		} catch (Exception e) {
			// Any failure is handed to the handler and gives null, which doSend treats as
			// unparseable.
			CheckedExceptionHandler.handleException(e);
			return null;
		}
	}

	/** Public one-argument setters by JSON property name (setmCoId: mCoId, setContent: content). */
	private static Map<String, Method> setters(Class<?> cls) {
		Map<String, Method> map = new HashMap<String, Method>();
		// getMethods includes public inherited setters, so the fields ServiceParams itself
		// declares are filled as well. When one name has several one-argument setters, the last
		// one listed is kept.
		for (Method method : cls.getMethods()) {
			String name = method.getName();
			if (name.length() > 3 && name.startsWith("set") && method.getParameterTypes().length == 1
					&& !Modifier.isStatic(method.getModifiers())) {
				String prop = name.substring(3);
				// Only a single leading capital is lowered: setContent gives content, setX gives
				// x, setURL stays URL, and setmCoId stays mCoId.
				if (Character.isUpperCase(prop.charAt(0))
						&& (prop.length() == 1 || !Character.isUpperCase(prop.charAt(1)))) {
					prop = Character.toLowerCase(prop.charAt(0)) + prop.substring(1);
				}
				map.put(prop, method);
			}
		}
		return map;
	}
}
