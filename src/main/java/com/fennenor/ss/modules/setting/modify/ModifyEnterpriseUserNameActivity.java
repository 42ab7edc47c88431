/*
 * Edits an organisation's short and full names, received as the name and fullname extras, and
 * returns them in the same extras with RESULT_OK. Saving uses the right title button; the short
 * name is required and the full name may be empty.
 */
package com.fennenor.ss.modules.setting.modify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.DialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.view.EditTextWithClear;

public class ModifyEnterpriseUserNameActivity extends SharedModifySettingActivity {

	private String orgName;
	private String orgFullName;

	private EditTextWithClear editTextName;
	private EditTextWithClear editTextFullName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_enterprise_name);

		orgName = getIntent().getStringExtra("name");
		orgFullName = getIntent().getStringExtra("fullname");
		
		initView();
		initData();
	}

	private void initView() {
		editTextName = (EditTextWithClear) findViewById(R.id.edittxt_name);
		editTextFullName = (EditTextWithClear) findViewById(R.id.edittext_fullname);
	}

	private void initData() {
		// Fields are prefilled only with non-empty values, so otherwise their defaults stay.
		if (StrUtil.notEmptyOrNull(orgName)) {
			editTextName.setInputText(orgName);
		}
		
		if (StrUtil.notEmptyOrNull(orgFullName)) {
			editTextFullName.setInputText(orgFullName);
		}
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first so the base class still handles its own title buttons.
		super.onClick(v);
		if (v == sharedTitleView.getButtonStringRight()) {
			String text = editTextName.getInputText();
			String fulltext = editTextFullName.getInputText();
			// An empty short name shows the tip_en_name dialog and keeps the screen open.
			if (StrUtil.isEmptyOrNull(text)) {
				DialogUtil.commonShowDialog(this, this.getString(R.string.tip_en_name)).show();
			} else {
				Intent newIntent = new Intent();
				newIntent.putExtra("name", text);
				// The full name is returned even when it is empty.
				newIntent.putExtra("fullname", fulltext);
				setResult(RESULT_OK, newIntent);
				finish();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 	// 友盟
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);  // 友盟
	}
	
}
