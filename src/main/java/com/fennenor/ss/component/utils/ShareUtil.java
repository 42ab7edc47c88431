/*
 * Wraps the social share SDK for company invitations and general sharing. initShare registers the
 * platform keys before any sharing; callers then use the one shared instance. The invite methods
 * first ask the server for an invite URL. If the callback reports success with a non-empty URL,
 * they send a text naming the logged-in user and the company to WeChat or QQ. Every share overload
 * goes through shareDo, which fills in defaults and opens the SDK's platform picker.
 */
package com.fennenor.ss.component.utils;

import android.app.Activity;
import android.content.res.Resources;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.base.InviteUrlData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

public class ShareUtil {

	/**
	 * Registers the keys for the three platforms from string resources, then turns off the SDK's
	 * URL loading, logging and toast tips. SytevioApplication.ctx must be set before this is called.
	 */
	public static void initShare() {
		Resources rs = SytevioApplication.ctx.getResources();
		PlatformConfig.setWeixin(rs.getString(R.string.weixin_key), rs.getString(R.string.weixin_key_secret));
		PlatformConfig.setQQZone(rs.getString(R.string.qq_id), rs.getString(R.string.qq_key));
		PlatformConfig.setSinaWeibo(rs.getString(R.string.sina_key), rs.getString(R.string.sina_key_secret));
		Config.isloadUrl = false;
		Log.LOG = false;
		Config.IsToastTip = false;
	}

	/**
	 * Neither the constructor nor getInstance keeps the Activity argument, so one instance serves
	 * every screen.
	 */
	private static ShareUtil instance;
	
	private ShareUtil(Activity ctx) {
		
	}
	
	public static final ShareUtil getInstance(Activity ctx) {
		
		if(ShareUtil.instance == null)
			ShareUtil.instance = new ShareUtil(ctx);
		
		return ShareUtil.instance;
		
	}
	
	
	/**
	 * A null company shows a short toast and sends no request.
	 */
	public void inviteByWexin(final Activity ctx, final CompanyInfoData coInfo) {
		if(coInfo == null)
			L.toastShort("没有企业信息");
		else
			getInviteUrlWX(ctx, coInfo);
	}
	
	/**
	 * The share runs inside the asynchronous callback, so ctx and coInfo are captured for later
	 * use. A failed request or a missing URL ends with nothing shown to the user. For user A and
	 * company B, the text is A, the invite phrase, B in quotes, the URL, then the app name in
	 * brackets.
	 */
	public void getInviteUrlWX(final Activity ctx, final CompanyInfoData coInfo) {
		ServiceParams serviceParams = new ServiceParams(
				Integer.valueOf(EnumData.RequestType.GET_INVITE_URL.order()));
		UserService.getDataFromServer(serviceParams,
				new ServiceRequester() {
					@Override
					public void onResult(ResultEx result) {
						if (result.isSuccess()) {
							InviteUrlData data = result.getDataObject(InviteUrlData.class);
							if(data != null && StrUtil.notEmptyOrNull(data.getInviteUrl())) {
								String shareContent = 
										SytevioApplication.getInstance().getLoginUser().getmName() + "邀请你加入“" + coInfo.getCoName() + "”，点击加入 " 
												+ data.getInviteUrl() + " 【" + ctx.getString(R.string.app_name) + "】";
								new ShareAction(ctx).setPlatform(SHARE_MEDIA.WEIXIN).withText(shareContent).withTargetUrl("http://www.shareapp.example")				
				                .share();
							}
						}
					}
				});	
	}
	
	/**
	 * Makes the same request as getInviteUrlWX, but hands the URL to shareTencent, which also uses
	 * it as the target link.
	 */
	public void getInviteUrlQQ(final Activity ctx, final CompanyInfoData coInfo) {
		ServiceParams serviceParams = new ServiceParams(
				Integer.valueOf(EnumData.RequestType.GET_INVITE_URL.order()));
		UserService.getDataFromServer(serviceParams,
				new ServiceRequester() {
					@Override
					public void onResult(ResultEx result) {
						if (result.isSuccess()) {
							InviteUrlData data = result.getDataObject(InviteUrlData.class);
							if(data != null && StrUtil.notEmptyOrNull(data.getInviteUrl())) {
								String sendStr = data.getInviteUrl();
								shareTencent(ctx, coInfo, sendStr);	
							}
						}
					}
				});
	}
	
	/**
	 * Unlike the WeChat path, this QQ share carries a title, the app icon as its image and the
	 * invite URL as its target link.
	 */
	private void shareTencent(final Activity ctx, final CompanyInfoData coInfo, final String shareUrl) {
		String summary = SytevioApplication.getInstance().getLoginUser().getmName() + "邀请你加入“" + coInfo.getCoName() + "”，点击加入 " 
				+ shareUrl + " 【" + ctx.getString(R.string.app_name) + "】";
        new ShareAction(ctx).setPlatform(SHARE_MEDIA.QQ)
                .withTitle(ctx.getString(R.string.app_name) + "邀请")
                .withText(summary)
                .withMedia(new UMImage(ctx, R.drawable.icon))
                .withTargetUrl(shareUrl)
				.share();
	}
	
	/**
	 * Handles a null company the same way as inviteByWexin.
	 */
	public void inviteByQQ(final Activity ctx, final CompanyInfoData coInfo) {
		if(coInfo == null)
			L.toastShort("没有企业信息");
		else
			getInviteUrlQQ(ctx, coInfo);
	}
	
	/**
	 * All share overloads pass through here. It opens the picker instead of posting directly, so
	 * the user chooses the platform.
	 */
	private void shareDo(final Activity ctx, String content, String title, String url, UMImage image ,UMShareListener... listeners) {
		
		// 一般分享
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
				SHARE_MEDIA.SMS };

		// Null content becomes empty text. A null title becomes the app name. A null or empty URL
		// falls back to the fixed site link. The image is passed through as given and may be null.
		if(content == null) 
			content = "";
		if(title == null)
			title = ctx.getString(R.string.app_name);
		if(StrUtil.isEmptyOrNull(url))
			url = "http://www.shareapp.example";
		
		ShareAction shareAction = new ShareAction(ctx);
		// Only the first listener is used. Any extra ones are ignored, and with none the SDK
		// callback is left unset.
		if(listeners != null && listeners.length > 0)
			shareAction.setCallback(listeners[0]);
		shareAction.setDisplayList(displaylist)
                .withText(content)
				.withTitle(title)
				.withTargetUrl(url)
                .withMedia(image)
                .open();
	}

	public void share(Activity ctx, String content) {
		shareDo(ctx, content, null, null, null);
	}
	
	public void share(Activity ctx, String content, UMImage image) {
		shareDo(ctx, content, null, null, image);
	}
	
	/**
	 * Here the third string is the link. The four-argument String overload below takes the title
	 * first and the content second.
	 */
	public void share(Activity ctx, String content, String relStr) {
		shareDo(ctx, content, null, relStr, null);
	}
	
	public void share(Activity ctx, String content, UMImage image, String relStr) {
		shareDo(ctx, content, null, relStr, image);
	}
	
	public void share(Activity ctx, String title, String content, String relStr) {
		shareDo(ctx, content, title, relStr, null);
	}
	
	/**
	 * This is the only overload that accepts share callbacks, and it passes the varargs array
	 * straight to shareDo.
	 */
	public void share(Activity ctx, String title, String content, UMImage image,
			String relStr, UMShareListener... listeners) {
		
		shareDo(ctx, content, title, relStr, image, listeners);
		
	}
	
	
}
