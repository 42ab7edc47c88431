/*
 * Gives each screen one helper that finds the first WebView in the screen's view tree and caches
 * it. The helper uses it to load pages, reload, and open a share menu for the shown page.
 * getInstanse returns the helper for a Context and creates one when none is alive. Every other
 * method goes through getWebView, so the tree is searched on first use. showMenu turns the page
 * into a LinksData and dispatches the chosen menu position.
 */
package com.fennenor.ss.component.utils.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennenor.ss.component.utils.ShareUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.view.title_pop.TitleItem;
import com.fennenor.ss.component.view.title_pop.TitlePopup;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.TransData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.modules.assist.webview.WebViewActivity;
import com.fennenor.ss.modules.setting.workcenter.WcAddActivity;
import com.fennenor.ss.modules.wq.OpenFileActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The web view a screen shows (the first WebView in its layout), one helper per screen: loading,
 * reloading and the "more" menu of a web detail page (WebViewActivity).
 */
public class WebViewUtil {

	/**
	 * Weak keys let a finished screen be collected, and weak values let a helper nobody else holds
	 * be collected too. getInstanse then makes a new one, which finds the same WebView again.
	 */
	private static final Map<Context, WeakReference<WebViewUtil>> INSTANCES = new WeakHashMap<Context, WeakReference<WebViewUtil>>();

	private final Context ctx;
	private WebView webView;

	private WebViewUtil(Context ctx) {
		this.ctx = ctx;
	}

	public static synchronized WebViewUtil getInstanse(Context ctx) {
		WeakReference<WebViewUtil> ref = INSTANCES.get(ctx);
		WebViewUtil util = ref == null ? null : ref.get();
		if (util == null) {
			util = new WebViewUtil(ctx);
			INSTANCES.put(ctx, new WeakReference<WebViewUtil>(util));
		}
		return util;
	}

	/** The screen's web view; a new one when the screen shows none. */
	public WebView getWebView() {
		// Only an Activity's tree is searched. Other contexts get a new WebView that is in no
		// layout, and it is kept for later calls.
		if (webView == null && ctx instanceof Activity) {
			webView = find(((Activity) ctx).getWindow().getDecorView());
		}
		if (webView == null) {
			webView = new WebView(ctx);
		}
		return webView;
	}

	/** Loads the shown page again. */
	public void reload() {
		getWebView().reload();
	}

	/** 在本页打开 url（免登录的页面带上当前用户）。 */
	public void loadContent(String url) {
		if (StrUtil.isEmptyOrNull(url)) {
			return;
		}
		// On a WebViewActivity the address goes through its pageUrl before loading; other screens
		// load it as given.
		getWebView().loadUrl(ctx instanceof WebViewActivity ? ((WebViewActivity) ctx).pageUrl(url) : url);
	}

	/**
	 * 当前页面的菜单：0 在应用中打开（转发给联系人），1 发到商圈，2 分享，3 用浏览器打开，4 复制链接。
	 */
	public void showMenu(View anchor) {
		// Uses the page the web view shows now, not the last one passed to loadContent. Before
		// anything has loaded, the menu is not shown.
		final String url = getWebView().getUrl();
		if (StrUtil.isEmptyOrNull(url)) {
			L.toastShort("页面还没有打开~");
			return;
		}
		String pageTitle = ctx instanceof WebViewActivity ? ((WebViewActivity) ctx).pageTitle() : getWebView().getTitle();
		final String title = StrUtil.notEmptyOrNull(pageTitle) ? pageTitle : url;
		final LinksData linksData = new LinksData(null, title, null, url);
		// The popup needs an Activity, so showMenu assumes the helper was made for one.
		final Activity act = (Activity) ctx;
		TitlePopup titlePopup = new TitlePopup(act, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		XUtil.initWebViewPopData(act, titlePopup, new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(TitleItem item, int position) {
				switch (position) {
				case 0:
					TransData transData = new TransData();
					transData.setOuter(false);
					transData.setTransText(url);
					transData.setInsideData(linksData);
					transData.setContentType(EnumData.MsgTypeEnum.LINK.value());
					// The data to forward travels in the application's static transData, not in
					// the intent, so it is set before OpenFileActivity starts.
					SytevioApplication.transData = transData;
					ctx.startActivity(new Intent(ctx, OpenFileActivity.class));
					break;
				case 1:
					Intent addIntent = new Intent(ctx, WcAddActivity.class);
					// The card goes as the text of LinksData.toString under the LinksData extra.
					addIntent.putExtra("LinksData", linksData.toString());
					ctx.startActivity(addIntent);
					break;
				case 2:
					ShareUtil.getInstance(act).share(act, title, title, url);
					break;
				case 3:
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					ctx.startActivity(intent);
					break;
				case 4:
					StrUtil.copyText(url);
					L.toastShort("已复制");
					break;
				default:
					break;
				}
			}
		});
		titlePopup.show(anchor);
	}

	/**
	 * Searches depth-first in child order, so with several WebViews the first one in layout order
	 * is returned.
	 */
	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = find(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
