/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.connect.UserInfo): fetches the QQ profile of
 * the signed-in user. No Tencent server is reachable: getUserInfo answers, on the main thread,
 * with the profile set through setProfile (a JSON with "nickname"), or, with none set or without a
 * valid token, a cancel.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	private static JSONObject profile;

	private final QQToken token;

	public UserInfo(Context ctx, QQToken token) {
		this.token = token;
	}

	/** The profile the next fetches answer, or null for a cancel. */
	public static void setProfile(JSONObject json) {
		profile = json;
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject answer = profile;
		final boolean valid = token != null && token.isSessionValid();
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (token == null || token.getOpenId() == null) {
					listener.onError(new UiError(-1, "no open id", null));
				} else if (!valid || answer == null) {
					listener.onCancel();
				} else {
					// The listener gets a fastjson copy of the set profile, where the real SDK
					// gives onComplete an org.json.JSONObject.
					listener.onComplete(new JSONObject(answer));
				}
			}
		});
	}
}
