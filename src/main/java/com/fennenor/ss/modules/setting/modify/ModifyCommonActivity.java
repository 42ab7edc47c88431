/*
 * Runs the single-field organisation editor. It reads desc and name from the intent, picks a
 * keyboard type from desc and pre-fills the current value. On save it hands the text back through
 * finishWithText with desc attached.
 */
package com.fennenor.ss.modules.setting.modify;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.fennenor.ss.R;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.StrUtil;

/**
 * Edits one organisation field. Extras: "desc" (what the value is, e.g. 组织介绍 or 组织邮箱; also
 * the title) and "name" (the current value). "保存" returns the text as "name" together with the
 * same "desc", so the caller knows which field it is, with RESULT_OK.
 */
public class ModifyCommonActivity extends SharedModifySettingActivity {

	private EditText etContent;
	private String desc;
	private String orgName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		desc = getIntent().getStringExtra("desc");
		orgName = getIntent().getStringExtra("name");
		// Falls back to desc for the banner title. This must happen before setContentView, because
		// the base class builds the banner from key there.
		if (StrUtil.isEmptyOrNull(key)) {
			key = desc;
		}
		setContentView(R.layout.activity_modify_common);
		etContent = (EditText) findViewById(R.id.etContent);
		etContent.setInputType(inputTypeOf(desc));
		if (StrUtil.notEmptyOrNull(desc)) {
			etContent.setHint("请输入" + desc);
		}
		showOrgText(etContent, orgName);
	}

	private static int inputTypeOf(String desc) {
		// Matches whole strings only: 组织介绍 gives multi-line text, 组织邮箱 an email keyboard, 办公电话 a
		// phone pad and 官方网址 a URI keyboard; any other or null desc gets plain text.
		if ("组织介绍".equals(desc)) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		} else if ("组织邮箱".equals(desc)) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		} else if ("办公电话".equals(desc)) {
			return InputType.TYPE_CLASS_PHONE;
		} else if ("官方网址".equals(desc)) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		}
		return InputType.TYPE_CLASS_TEXT;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == sharedTitleView.getButtonStringRight()) {
			Intent intent = new Intent();
			// desc goes into the intent first, but finishWithText returns it only when the text
			// changed; if it is unchanged, the caller gets no data.
			intent.putExtra("desc", desc);
			finishWithText(etContent, orgName, "name", intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
