/*
 * Builds a read-only screen from two intent strings: one goes to the title banner, the other to a
 * single text view.
 */
package com.fennenor.ss.modules.contact;

import android.os.Bundle;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.sytevio.utils.StrUtil;

/**
 * 只读显示一段文字（组织介绍、备注）：extra "title" 为标题，"remark" 为内容。
 */
public class SimpleInfoActivity extends SharedDetailTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_simpeinfo);

		String title = getIntent().getStringExtra("title");
		String remark = getIntent().getStringExtra("remark");

		sharedTitleView.initTopBanner(title);

		TextView tvText = (TextView) findViewById(R.id.simpleText);
		// A missing remark shows as empty text.
		tvText.setText(StrUtil.notEmptyOrNull(remark) ? remark : "");
	}
}
