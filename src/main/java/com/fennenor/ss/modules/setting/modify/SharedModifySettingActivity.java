/*
 * Gives editing screens a shared title bar and two helpers: showOrgText fills an EditText with the
 * current value, and finishWithText decides on save whether to return a result. Both
 * setContentView forms rebuild the banner from key, so subclasses must set key before calling
 * them.
 */
package com.fennenor.ss.modules.setting.modify;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.sytevio.utils.StrUtil;

/**
 * Base of the setting screens that edit one value. Once the content view is set, the title bar
 * shows the "title" extra (key) and a "保存" button on the right; a subclass handles that button
 * in onClick (sharedTitleView.getButtonStringRight()) or hides it.
 */
public class SharedModifySettingActivity extends SharedDetailTitleActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Runs after the layout is in place; the null check skips the banner when sharedTitleView
		// is absent.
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
	 * Shows the current value org in et with the caret at its end; an empty org leaves et as it is.
	 */
	protected static void showOrgText(EditText et, String org) {
		if (StrUtil.notEmptyOrNull(org)) {
			et.setText(org);
			et.setSelection(et.getText().length());
		}
	}

	/**
	 * Ends the screen on "保存" with the trimmed text of et: unchanged from org (null counts as
	 * empty) it just closes; changed, it goes back with RESULT_OK and data, the text put in as
	 * the extra extraName.
	 */
	protected void finishWithText(EditText et, String org, String extraName, Intent data) {
		String text = et.getText().toString().trim();
		// Example: a null org and an empty field match, so the screen closes with no result; org
		// "abc" and field " abc " also match after trimming.
		if (!text.equals(org == null ? "" : org)) {
			data.putExtra(extraName, text);
			setResult(Activity.RESULT_OK, data);
		}
		finish();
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
			// Example: " 3 " gives 3 and "x" gives 0; a negative text such as "-1" is returned as
			// -1.
			return Integer.parseInt(modifyCount.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
