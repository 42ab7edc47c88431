// Stand-in for the Umeng share SDK (com.umeng.socialize.ShareAction), which no registry serves.
// It keeps only the calls the app makes; no platform is reachable, so a share sends nothing and
// reports a cancel to the callback, if one is set.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private SHARE_MEDIA platform;
	private SHARE_MEDIA[] displayList;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		this.displayList = list;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.callback = listener;
		return this;
	}

	/**
	 * The text, title, url and image are dropped here, while the real ShareAction keeps them as
	 * the content to share.
	 */
	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	/** Shares to the set platform: nothing is sent, the callback hears a cancel. */
	public void share() {
		if (callback != null)
			callback.onCancel(platform);
	}

	/** Opens the platform panel: no platform is available, the callback hears a cancel. */
	public void open() {
		if (callback != null)
			callback.onCancel(displayList != null && displayList.length > 0 ? displayList[0] : platform);
	}
}
