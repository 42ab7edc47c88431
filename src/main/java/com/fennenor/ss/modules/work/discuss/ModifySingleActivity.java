/*
 * Runs a one-value text editor that builds its own save banner from key and pre-fills the name
 * extra. On save it refuses empty text and otherwise returns it.
 */
package com.fennenor.ss.modules.work.discuss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

/**
 * Edits one text value. Extras: "title" (the banner, also the name of the value), "name" (the
 * current value) and, for a department name, "depart". "保存" returns the trimmed text in the
 * "name" extra with RESULT_OK; an empty text is not returned.
 */
public class ModifySingleActivity extends SharedDetailTitleActivity {

	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_common);
		sharedTitleView.initTopBanner(key, "保存");
		etContent = (EditText) findViewById(R.id.etContent);
		String name = getIntent().getStringExtra("name");
		if (StrUtil.notEmptyOrNull(name)) {
			etContent.setText(name);
			etContent.setSelection(name.length());
		}
		if (StrUtil.notEmptyOrNull(key)) {
			etContent.setHint("请输入" + key);
		}
	}

	@Override
	protected void onClickDo(View v) {
		if (v == sharedTitleView.getButtonStringRight()) {
			String name = etContent.getText().toString().trim();
			if (StrUtil.isEmptyOrNull(name)) {
				// Any non-null depart extra, whatever its value, switches to the department-name
				// message; otherwise the message uses key or falls back to 内容.
				if (getIntent().getStringExtra("depart") != null) {
					L.toastShort("部门名称不能为空");
				} else {
					L.toastShort((StrUtil.notEmptyOrNull(key) ? key : "内容") + "不能为空");
				}
				return;
			}
			// Unlike SharedModifySettingActivity.finishWithText, this returns an unchanged value
			// with RESULT_OK too.
			Intent intent = new Intent();
			intent.putExtra("name", name);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			// All other clicks are left to the base class.
			super.onClickDo(v);
		}
	}
}
