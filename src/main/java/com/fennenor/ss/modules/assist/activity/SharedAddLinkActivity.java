package com.fennenor.ss.modules.assist.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.html.HtmlFetchInterface;
import com.fennenor.ss.component.utils.html.HtmlFetchUtil;
import com.fennenor.ss.data.html.LinksData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

public class SharedAddLinkActivity extends SharedDetailTitleActivity {

	private EditText etContent;
	private Dialog dialog;
	private SharedAddLinkActivity ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.view_addlink_text);
		ctx = this;
		sharedTitleView.initTopBanner("链接",
				 "发送");
		etContent = (EditText) findViewById(R.id.etContent);

		etContent.setHint("请粘帖链接地址");
		XUtil.autoKeyBoardShow(etContent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.topbanner_button_string_right) {
			String content = etContent.getText().toString();
			if (StrUtil.isEmptyOrNull(content)) {
				L.toastShort("请输入链接~");
			} else {
				final String linkUrl = BaseUtils.getFirstUrl(content);
				dialog = DialogUtil.commonLoadingDialog(ctx, "");
				dialog.setCancelable(false);
				dialog.show();
				if (StrUtil.notEmptyOrNull(linkUrl)
						&& StrUtil.isEmptyOrNull(content.replace(linkUrl, ""))) {
					HtmlFetchUtil.getHtmlLinkData(ctx, linkUrl,
							new HtmlFetchInterface() {

								@Override
								public void fetchComplete(LinksData linksData) {
									if (linksData != null) {
										Intent intent = new Intent();
										intent.putExtra("linksData", linksData);
										ctx.setResult(Activity.RESULT_OK, intent);
										dismissDlg();
										finish();
									} else {
										linkError();
									}
								}

								@Override
								public void fetchError() {
									L.toastShort("获取网页内容出错");
									dismissDlg();
								}
							});

				} else {
					linkError();
				}
			}
		}
	}

	private void linkError() {
		dismissDlg();
		L.toastShort("请输入链接~");
	}

	private void dismissDlg() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
