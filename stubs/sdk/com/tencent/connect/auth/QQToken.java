/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.connect.auth.QQToken): the open id and
 * access token of a QQ sign-in, as the app sets them from the sign-in answer.
 */
package com.tencent.connect.auth;

public class QQToken {

	private final String appId;
	private String openId;
	private String accessToken;
	private long expireTime;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** expiresIn: seconds from now, as the sign-in answer gives it. */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		this.expireTime = System.currentTimeMillis() + seconds * 1000;
	}

	/** A token is set and has not expired. */
	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expireTime;
	}

	void clear() {
		openId = null;
		accessToken = null;
		expireTime = 0;
	}

	/** Drops the token (Tencent.logout). */
	public static void clear(QQToken token) {
		token.clear();
	}
}
