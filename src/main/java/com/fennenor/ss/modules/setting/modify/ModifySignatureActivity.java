/*
 * Runs the signature editor: it pre-fills the current signature from the intent and, on save, lets
 * finishWithText compare the text and return it.
 */
package com.fennenor.ss.modules.setting.modify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennenor.ss.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Edits the personal signature. Extras: "title" and "signature" (the current one). "保存" returns
 * the text as "signature" with RESULT_OK; an unchanged text just closes the screen.
 */
public class ModifySignatureActivity extends SharedModifySettingActivity {

	private EditText etSignature;
	private String orgSignature;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_signature);
		orgSignature = getIntent().getStringExtra("signature");
		etSignature = (EditText) findViewById(R.id.edittxt_signature);
		showOrgText(etSignature, orgSignature);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == sharedTitleView.getButtonStringRight()) {
			// A fresh intent carries only the signature extra. The text is trimmed, so adding only
			// spaces counts as unchanged.
			finishWithText(etSignature, orgSignature, "signature", new Intent());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to MobclickAgent for usage statistics.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
