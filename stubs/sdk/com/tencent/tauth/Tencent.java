/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent): QQ sign-in. No QQ client or
 * Tencent server is reachable, so login answers its listener itself, on the main thread, as the
 * SDK would after its sign-in page: with the openid/access_token/expires_in answer a test (or
 * whoever drives the app) has set through setLoginAnswer, or, with none set, a cancel.
 * The answer is handed over as a com.alibaba.fastjson.JSONObject, the type the app's listener reads.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.tencent.connect.auth.QQToken;

public class Tencent {

	/** requestCode of the SDK's sign-in page (the app forwards it to onActivityResultData). */
	public static final int REQUEST_LOGIN = 11101;

	private static JSONObject loginAnswer;
	private static UiError loginError;

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context ctx) {
		return new Tencent(appId);
	}

	/**
	 * What the next sign-ins answer: a JSON with openid, access_token and expires_in, or null for
	 * a cancel.
	 */
	public static void setLoginAnswer(JSONObject answer) {
		loginAnswer = answer;
		loginError = null;
	}

	/** The next sign-ins fail with this error. */
	public static void setLoginError(UiError error) {
		loginError = error;
		loginAnswer = null;
	}

	/** Starts a sign-in with the given scope; the listener hears the answer afterwards. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject answer = loginAnswer;
		final UiError error = loginError;
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (error != null) {
					listener.onError(error);
				} else if (answer != null) {
					listener.onComplete(new JSONObject(answer));
				} else {
					listener.onCancel();
				}
			}
		});
		return 0;
	}

	public void logout(Context ctx) {
		QQToken.clear(token);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	/**
	 * The result of the SDK's sign-in page. The stand-in has no such page (login answers
	 * directly), so nothing arrives here.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
