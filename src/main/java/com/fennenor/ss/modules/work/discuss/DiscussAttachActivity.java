/*
 * Hosts an AttacheFragment with its add action disabled under a "文件" title, and keeps the "dId"
 * extra from the launching intent for callers that read it through getDid.
 */
package com.fennenor.ss.modules.work.discuss;

import android.os.Bundle;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.modules.assist.ft.AttacheFragment;

public class DiscussAttachActivity extends SharedDetailTitleActivity {

	private String dId;

	private AttacheFragment attacheFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ft);
		attacheFragment = new AttacheFragment();
		attacheFragment.setNeedAdd(false);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, attacheFragment).commit();
		sharedTitleView.initTopBanner("文件");
		// The intent must carry extras, or getExtras() returns null and this line throws.
		dId = getIntent().getExtras().getString("dId");
	}

	public String getDid() {
		return dId;
	}

}
