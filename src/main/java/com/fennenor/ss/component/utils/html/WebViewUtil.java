package com.fennenor.ss.component.utils.html;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The web view a screen shows (the first WebView in its layout), one helper per screen.
 */
public class WebViewUtil {

	private static final Map<Context, WebViewUtil> INSTANCES = new WeakHashMap<Context, WebViewUtil>();

	private final Context ctx;
	private WebView webView;

	private WebViewUtil(Context ctx) {
		this.ctx = ctx;
	}

	public static synchronized WebViewUtil getInstanse(Context ctx) {
		WebViewUtil util = INSTANCES.get(ctx);
		if (util == null) {
			util = new WebViewUtil(ctx);
			INSTANCES.put(ctx, util);
		}
		return util;
	}

	/** The screen's web view; a new one when the screen shows none. */
	public WebView getWebView() {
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
