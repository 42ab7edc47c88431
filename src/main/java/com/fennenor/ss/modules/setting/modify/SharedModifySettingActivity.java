package com.fennenor.ss.modules.setting.modify;

import android.view.View;

import com.fennenor.ss.component.activity.SharedDetailTitleActivity;

/**
 * Base of the setting screens that edit one value. Once the content view is set, the title bar
 * shows the "title" extra (key) and a "保存" button on the right; a subclass handles that button
 * in onClick (sharedTitleView.getButtonStringRight()) or hides it.
 */
public class SharedModifySettingActivity extends SharedDetailTitleActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initSaveBanner();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initSaveBanner();
	}

	private void initSaveBanner() {
		if (sharedTitleView != null) {
			sharedTitleView.initTopBanner(key, "保存");
		}
	}

	/**
	 * How many times a number (the user's or the organisation's) has been changed, from the count
	 * the server keeps as text (mNoCount). Missing or unreadable counts as 0.
	 */
	public static int judgeSytevioModify(String modifyCount) {
		if (modifyCount == null) {
			return 0;
		}
		try {
			return Integer.parseInt(modifyCount.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
