/*
 * Part of the stand-in for the app's missing backend server (see StubServer): the requests of the
 * app's utilities (EnumData.RequestType)
 * - 1552 APP_UPDATE: the latest release of the app ({versionName, url, content}; no object while
 *   no release is published, see publishRelease);
 * - 358 GET_INVITE_URL: the caller's invitation link to his organisation ({inviteUrl}); one link
 *   per organisation, kept (see inviteCodes).
 * 603 read receipts and 370-373 unarrived pushes are TalkHandler's.
 */
package com.fennenor.ss.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;

public class UtilsHandler {

	public static final int APP_UPDATE = 1552;
	public static final int GET_INVITE_URL = 358;

	public static final int ERR_NO_CO = -351;
	public static final int ERR_NOT_MEMBER = -352;

	private final Store store;
	private StubServer server;

	/** The published release: version name, download address and notes; null before any. */
	private String releaseVersion;
	private String releaseUrl;
	private String releaseNotes;

	/** Invitation code of each organisation (coId to code). */
	public final Map<String, String> inviteCodes = new LinkedHashMap<String, String>();

	public UtilsHandler(Store store) {
		this.store = store;
	}

	public void register(StubServer server) {
		this.server = server;
		server.on(APP_UPDATE, new StubServer.Action() {
			@Override
			public String handle(Request req) {
				return appUpdate(req);
			}
		});
		server.on(GET_INVITE_URL, new StubServer.Action() {
			@Override
			public String handle(Request req) {
				return inviteUrl(req);
			}
		});
	}

	/** Publishes a release of the app, offered to every older version from now on. */
	public synchronized void publishRelease(String versionName, String url, String notes) {
		releaseVersion = versionName;
		releaseUrl = url;
		releaseNotes = notes;
	}

	synchronized String appUpdate(Request req) {
		if (releaseVersion == null) {
			return Reply.ok(null);
		}
		JSONObject release = new JSONObject(true);
		release.put("versionName", releaseVersion);
		release.put("url", releaseUrl);
		release.put("content", releaseNotes);
		return Reply.ok(release);
	}

	synchronized String inviteUrl(Request req) {
		String coId = req.coId();
		if (coId == null || coId.isEmpty()) {
			return Reply.error(ERR_NO_CO, "没有企业信息");
		}
		synchronized (store) {
			if (!store.orgs.containsKey(coId)) {
				return Reply.error(ERR_NO_CO, "组织不存在");
			}
			if (store.joined(coId, req.mid()) == null) {
				return Reply.error(ERR_NOT_MEMBER, "您不是该组织成员");
			}
		}
		String code = inviteCodes.get(coId);
		if (code == null) {
			code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			inviteCodes.put(coId, code);
		}
		JSONObject data = new JSONObject(true);
		data.put("inviteUrl", "http://" + server.getHost() + "/invite/" + code);
		return Reply.ok(data);
	}
}
