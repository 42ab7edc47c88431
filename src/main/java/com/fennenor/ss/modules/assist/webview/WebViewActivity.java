/*
 * Shows a web page described by a WebViewData extra in a WebView with JavaScript on. It exposes
 * this activity to the page as js2java_android, so the page's payOrder call reaches PaymentUtil,
 * and the payment screen's reply comes back through onActivityResult. Links to another host go to
 * an outside viewer, and same-host links load in place. The right (share/more) button is hidden on
 * a load error and shown again after a clean load, using bLoadError and bShareHidden. Back steps
 * through page history before it closes the screen. Subclasses hook in through initView,
 * btRightDo/btRight2Do, resumeDo, onPageFinished and shouldOverrideUrlLoading.
 */
package com.fennenor.ss.modules.assist.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.html.WebViewUtil;
import com.fennenor.ss.component.utils.payment.PaymentUtil;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.base.WebViewData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

/**
 * 网页详情：显示 WebViewData（extra "WebViewData"）的标题和地址。右键是“更多”菜单（extra "bHideMore" 为 true 时不显示），
 * 标题默认跟随网页标题（extra "key_is_change_title_by_page" 为 false 时保留 WebViewData 的标题）。
 * 子类在 initView 里配置标题栏，按钮点击走 btRightDo / btRight2Do。
 */
public class WebViewActivity extends SharedDetailTitleActivity {

	public static final String KEY_WEBVIEW_DATA = "WebViewData";
	public static final String KEY_HIDE_MORE = "bHideMore";
	public static final String KEY_CHANGE_TITLE_BY_PAGE = "key_is_change_title_by_page";

	/**
	 * Same object as this, kept for subclasses and anonymous classes.
	 */
	protected WebViewActivity ctx;
	protected WebViewData webViewData;
	private WebView webView;
	private boolean bHideMore = false;
	/**
	 * With the default true, page titles replace the banner title as they arrive.
	 */
	private boolean bChangeTitleByPage = true;
	/** 当前这次加载出错（onPageFinished 时据此决定分享按钮）。 */
	private boolean bLoadError = false;
	/** 分享按钮因加载出错被藏起来了，成功加载后再显示。 */
	private boolean bShareHidden = false;
	/** 网页里的付款（payOrder）。 */
	private PaymentUtil paymentUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.activity_webview);
		// Created before the first page loads, so a payOrder call from the page always finds it.
		paymentUtil = new PaymentUtil(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing extra leaves webViewData null: a blank title and no page load.
			webViewData = (WebViewData) bundle.getSerializable(KEY_WEBVIEW_DATA);
			bHideMore = bundle.getBoolean(KEY_HIDE_MORE, false);
			bChangeTitleByPage = bundle.getBoolean(KEY_CHANGE_TITLE_BY_PAGE, true);
		}
		// initView must run before loading so the WebView, its clients and the bridge exist.
		initView();
		if (webViewData != null && StrUtil.notEmptyOrNull(webViewData.getUrl())) {
			getWebViewUtil().loadContent(webViewData.getUrl());
		}
	}

	/**
	 * 标题栏和网页控件；子类先调 super.initView()，再改按钮。
	 */
	protected void initView() {
		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		// JavaScript and DOM storage are needed for page scripts, including calls to
		// js2java_android.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Wide viewport plus overview mode zooms the page out to fit the screen width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Only methods marked @JavascriptInterface (here payOrder) are reachable from the page
		// under this name.
		webView.addJavascriptInterface(this, "js2java_android");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The subclass hook is told of every link, including those later handed to another
				// app.
				WebViewActivity.this.shouldOverrideUrlLoading(url);
				// 别的站点的链接交给浏览器：它的脚本用不到本页的付款接口
				if (view.getUrl() != null && !TextUtils.equals(Uri.parse(view.getUrl()).getHost(), Uri.parse(url).getHost())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// 同一站点的链接仍在本页打开
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Reset on every page start, so only an error during this load keeps the share
				// button hidden.
				bLoadError = false;
				sharedTitleView.getPbTitle().setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				bLoadError = true;
				// Hides at once; onPageFinished will not restore it while bLoadError is set.
				showHideShareBtn(false);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				sharedTitleView.getPbTitle().setVisibility(View.GONE);
				// The hook's base version restores the share button when the load had no error.
				WebViewActivity.this.onPageFinished(url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Titles beginning with "http" are ignored, which keeps the previous banner title
				// when a page reports its address as its title.
				if (bChangeTitleByPage && StrUtil.notEmptyOrNull(title) && !title.startsWith("http")) {
					sharedTitleView.initTopBanner(title);
				}
			}
		});

		String title = webViewData != null ? webViewData.getTitle() : null;
		// An empty string, never null, goes to the banner when WebViewData has no title.
		sharedTitleView.initTopBanner(StrUtil.notEmptyOrNull(title) ? title : "");
		if (bHideMore) {
			ViewUtils.hideView(sharedTitleView.getButtonRight());
		} else {
			ViewUtils.showView(sharedTitleView.getButtonRight());
			sharedTitleView.getButtonRight().setImageResource(R.drawable.icon_fx);
		}
		// Subclasses that use the second right button must show it after calling super.initView().
		ViewUtils.hideView(sharedTitleView.getButtonRight2());
	}

	/**
	 * 本页的网页工具（加载、刷新、更多菜单）。
	 */
	public WebViewUtil getWebViewUtil() {
		return WebViewUtil.getInstanse(this);
	}

	/**
	 * 要加载的地址：WebViewData 标明免登录（isAvoidLogin 为 1）的页面带上当前用户和组织，网页据此识别用户。
	 */
	public String pageUrl(String url) {
		// The URL is returned unchanged unless isAvoidLogin is exactly 1; then "page?x=1" becomes
		// "page?x=1&mid=M&mCoId=C", and mCoId is left out when no organisation is set.
		if (StrUtil.isEmptyOrNull(url) || webViewData == null || webViewData.getIsAvoidLogin() == null
				|| webViewData.getIsAvoidLogin().intValue() != 1) {
			return url;
		}
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("mid", getMid());
		String coId = SytevioApplication.getgMCoId();
		if (StrUtil.notEmptyOrNull(coId)) {
			builder.appendQueryParameter("mCoId", coId);
		}
		return builder.build().toString();
	}

	/** 页面标题（菜单分享、转发时用）。 */
	public String pageTitle() {
		// Prefers the loaded page's own title and falls back to WebViewData; the result may be
		// null.
		String title = webView != null ? webView.getTitle() : null;
		if (StrUtil.isEmptyOrNull(title) && webViewData != null) {
			title = webViewData.getTitle();
		}
		return title;
	}

	@Override
	protected void onClickDo(View v) {
		if (v == sharedTitleView.getButtonLeft()) {
			// 网页能后退时先后退
			if (webView != null && webView.canGoBack()) {
				// The left banner button follows the same history rule as the system back key
				// below.
				webView.goBack();
			} else {
				finish();
			}
		} else if (v == sharedTitleView.getButtonRight()) {
			btRightDo(v);
		} else if (v == sharedTitleView.getButtonRight2()) {
			btRight2Do(v);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/** 右键：更多菜单。 */
	protected void btRightDo(View v) {
		getWebViewUtil().showMenu(v);
	}

	/** 第二个右键，默认不显示。 */
	protected void btRight2Do(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
		resumeDo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	/** 每次回到本页时调用。 */
	protected void resumeDo() {
	}

	/**
	 * 分享按钮（右键）跟着页面走：加载出错时藏起来，之后成功加载再显示；本来就不显示的不管。
	 */
	public void showHideShareBtn(boolean show) {
		// The share button is the right banner button, the same view initView shows or hides by
		// bHideMore.
		View share = sharedTitleView.getButtonRight();
		if (!show) {
			// Only a visible button is hidden and remembered, so one hidden by bHideMore is never
			// shown here.
			if (share.getVisibility() == View.VISIBLE) {
				bShareHidden = true;
				share.setVisibility(View.GONE);
			}
		} else if (bShareHidden) {
			// Shows the button again only when this method hid it.
			bShareHidden = false;
			share.setVisibility(View.VISIBLE);
		}
	}

	/** 一个页面加载完成。 */
	public void onPageFinished(String url) {
		if (!bLoadError) {
			showHideShareBtn(true);
		}
	}

	/** 网页付款：页面调用 js2java_android.payOrder(订单 JSON，即 PaymentUtil.PayReqData)。 */
	@JavascriptInterface
	public void payOrder(String orderJson) {
		// The page passes the order as JSON, which is parsed into PayReqData before PaymentUtil
		// starts the payment.
		paymentUtil.loadPayment(BaseData.fromString(PaymentUtil.PayReqData.class, orderJson));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful reply to the payment request is passed on, with its order state code
		// and order number extras.
		if (requestCode == PaymentUtil.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
			paymentUtil.onPaymentResult(data.getStringExtra("order_state_code"), data.getStringExtra("order_num"));
		}
	}

	/** 页面里点了一个链接（随后在本页打开）。 */
	public void shouldOverrideUrlLoading(String url) {
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Loading is stopped and the WebView destroyed before the activity tears down; webView
			// is null only if initView never ran.
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}
}
