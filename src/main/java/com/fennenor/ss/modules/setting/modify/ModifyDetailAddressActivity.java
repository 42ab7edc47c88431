/*
 * Lets the user type a detail address beneath the province and city string received as key, and
 * returns it as adetail with RESULT_OK. ModifyCityActivity starts it with request code 303 and
 * reads that extra.
 */
package com.fennenor.ss.modules.setting.modify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.EditTextWithClear;

public class ModifyDetailAddressActivity extends SharedDetailTitleActivity {

	private EditTextWithClear tvDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_address);
		initView();
	}

	private void initView() {
		tvDetail = (EditTextWithClear) findViewById(R.id.et_detailaddress);

		// The province and city header is set only when a non-empty key was passed.
		if (StrUtil.notEmptyOrNull(this.key)) {
			ViewUtils.setTextView(this, R.id.tv_provice_city, this.key);
		}

		// Registers this screen as click listener for the confirm button.
		ViewUtils.bindClickListenerOnViews(this, this, R.id.bt_detail_sure);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.bt_detail_sure) {
			// The typed text is returned as is, including an empty string.
			String detailStr = tvDetail.getInputText();
			Intent newIntent = new Intent();
			newIntent.putExtra("adetail", detailStr);
			setResult(RESULT_OK, newIntent);
			finish();
		}
	}

}
