/*
 * Shows the static ac_page_error layout under a top banner titled "提示"; it has no other logic.
 */
package com.fennenor.ss.modules.assist;

import android.os.Bundle;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;

public class PageErrorActivity extends SharedDetailTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_page_error);
		sharedTitleView.initTopBanner("提示");
	}

}
