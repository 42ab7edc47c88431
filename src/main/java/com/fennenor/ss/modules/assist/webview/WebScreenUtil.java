package com.fennenor.ss.modules.assist.webview;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennenor.ss.component.utils.ShareUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.html.WebViewUtil;
import com.fennenor.ss.component.view.title_pop.TitleItem;
import com.fennenor.ss.component.view.title_pop.TitlePopup;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.TransData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.modules.setting.workcenter.WcAddActivity;
import com.fennenor.ss.modules.wq.OpenFileActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

/**
 * 网页详情页（WebViewActivity）的网页操作：加载、刷新和“更多”菜单。网页控件本身由 WebViewUtil 按页面找出，
 * 所以别处用 WebViewUtil.getInstanse(页面) 刷新的是同一个网页。
 */
public class WebScreenUtil {

	private final WebViewActivity ctx;

	WebScreenUtil(WebViewActivity ctx) {
		this.ctx = ctx;
	}

	public WebView getWebView() {
		return WebViewUtil.getInstanse(ctx).getWebView();
	}

	/** 在本页打开 url（免登录的页面带上当前用户）。 */
	public void loadContent(String url) {
		if (StrUtil.isEmptyOrNull(url)) {
			return;
		}
		getWebView().loadUrl(ctx.pageUrl(url));
	}

	public void reload() {
		WebViewUtil.getInstanse(ctx).reload();
	}

	/**
	 * 当前页面的菜单：0 在应用中打开（转发给联系人），1 发到商圈，2 分享，3 用浏览器打开，4 复制链接。
	 */
	public void showMenu(View anchor) {
		final String url = getWebView().getUrl();
		if (StrUtil.isEmptyOrNull(url)) {
			L.toastShort("页面还没有打开~");
			return;
		}
		final String title = StrUtil.notEmptyOrNull(ctx.pageTitle()) ? ctx.pageTitle() : url;
		final LinksData linksData = new LinksData(null, title, null, url);
		TitlePopup titlePopup = new TitlePopup(ctx, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		XUtil.initWebViewPopData(ctx, titlePopup, new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(TitleItem item, int position) {
				switch (position) {
				case 0:
					TransData transData = new TransData();
					transData.setOuter(false);
					transData.setTransText(url);
					transData.setInsideData(linksData);
					transData.setContentType(EnumData.MsgTypeEnum.LINK.value());
					SytevioApplication.transData = transData;
					ctx.startToActivity(OpenFileActivity.class);
					break;
				case 1:
					Intent addIntent = new Intent(ctx, WcAddActivity.class);
					addIntent.putExtra("LinksData", linksData.toString());
					ctx.startActivity(addIntent);
					break;
				case 2:
					ShareUtil.getInstance(ctx).share(ctx, title, title, url);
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
}
