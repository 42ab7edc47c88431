/*
 * Shared base for login-style screens that keeps one button enabled only while every registered
 * EditText holds text. A single TextWatcher forwards afterTextChanged to the overridable
 * afterChangeDo. addTextWatch must run first, because it stores the button that afterChangeDo
 * reads.
 */
package com.fennenor.ss.modules.loginreg;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

import java.util.ArrayList;

public abstract class LoginBaseActivity extends SharedDetailTitleActivity {
	private Button bt;
	private ArrayList<EditText> edits = new ArrayList<EditText>();

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			afterChangeDo(s);
		}
	};

	/**
	 * A null button only logs an error and registers nothing. Otherwise each field gets the
	 * watcher and is remembered, and with no fields at all the button starts enabled.
	 */
	protected void addTextWatch(Button bt, EditText... ets) {
		if (bt == null) {
			L.e("error------------");
		} else {
			this.bt = bt;

			// 先判断
			boolean haveData = true;
			for (EditText editText : ets) {

				editText.addTextChangedListener(textWatcher);

				edits.add(editText);

				if (haveData && StrUtil.isEmptyOrNull(editText.getText().toString())) {
					haveData = false;
				}
			}

			bt.setEnabled(haveData);
		}
	}

	protected void afterChangeDo(Editable s) {
		// The fields are rescanned only when the edited text's emptiness disagrees with the
		// button: text cleared while it is enabled, or typed while it is disabled. Example:
		// account "a", empty password, button off; typing "x" rescans, finds both filled and
		// enables the button.
		if (StrUtil.isEmptyOrNull(s.toString()) && bt.isEnabled() || StrUtil.notEmptyOrNull(s.toString()) && !bt.isEnabled()) {

			boolean haveData = true;

			for (EditText editText : edits) {
				// 有一个为空则按钮不可用
				if (StrUtil.isEmptyOrNull(editText.getText().toString())) {
					haveData = false;
					break;
				}
			}

			bt.setEnabled(haveData);
		}
	}

}
