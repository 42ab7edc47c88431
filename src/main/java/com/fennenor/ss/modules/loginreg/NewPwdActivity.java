/*
 * Lets the user set a new password for the phone number passed in the intent. Two password fields
 * each have a checkbox that toggles between masked and visible text. The Next button runs
 * verifyInput, which requires both fields filled, equal and at least six characters before newPwd
 * sends a SET_NEW_PWD request. On success the hashed password is stored and RegSuccessActivity
 * opens with type "2".
 */
package com.fennenor.ss.modules.loginreg;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPfCommon;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.MD5Util;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

public class NewPwdActivity extends SharedDetailTitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	Button btn_next;
	EditText et_new_pwd, et_new_pwd_confirm;
	private CheckBox ckb_pwd_show_new_confirm, ckb_pwd_show_new;

	/**
	 * Replaced in onCreate by the phoneNumber extra; it is both the request's phoneNo and the
	 * account saved for the login screen.
	 */
	String phoneNumber = "";
	
	public static NewPwdActivity getInstance() {
		return instance;
	}

	/**
	 * Set in onCreate, so getInstance returns null until a screen has been created.
	 */
	private static NewPwdActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;

		setContentView(R.layout.activity_new_pwd);

		String titleStr = getIntent().getStringExtra("title");
		// Falls back to the default reset title when the extra is missing or empty.
		if(StrUtil.isEmptyOrNull(titleStr)){
		    titleStr="重置密码";   
		}
		sharedTitleView.initTopBanner(titleStr);

		// The starting intent must carry extras; if getExtras() returned null this line would
		// throw.
		phoneNumber = getIntent().getExtras().getString("phoneNumber");

		btn_next = (Button) findViewById(R.id.new_pwd_btn_next);
		et_new_pwd = (EditText) findViewById(R.id.new_pwd_et_new_pwd);
		et_new_pwd_confirm = (EditText) findViewById(R.id.new_pwd_et_new_pwd_confirm);

		ckb_pwd_show_new_confirm = (CheckBox) findViewById(R.id.ckb_pwd_show_new_confirm);
		ckb_pwd_show_new = (CheckBox) findViewById(R.id.ckb_pwd_show_new);

		StrUtil.etSelectionLast(et_new_pwd);
		StrUtil.etSelectionLast(et_new_pwd_confirm);

		initMain();
	}

	private void initMain() {
		ViewUtils.bindClickListenerOnViews(this, this, R.id.new_pwd_btn_next);
		ViewUtils.bindCheckedChangeListener(this, ckb_pwd_show_new, ckb_pwd_show_new_confirm);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
			case R.id.new_pwd_btn_next:
				verifyInput();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int viewId = buttonView.getId();

		// Checked selects the visible-password variation alone; unchecked selects text class plus
		// the password variation, which masks input.
		int inputType = (isChecked) ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
		        : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The checkbox label flips between "hide" and "show" to describe its next action.
		String btnText = (isChecked) ? "隐藏" : "显示";
		buttonView.setText(btnText);
		switch (viewId) {
			case R.id.ckb_pwd_show_new:
				et_new_pwd.setInputType(inputType);
				// The cursor is put back at the end of the text after the input type changes.
				StrUtil.etSelectionLast(et_new_pwd);
				break;
			case R.id.ckb_pwd_show_new_confirm:
				et_new_pwd_confirm.setInputType(inputType);
				StrUtil.etSelectionLast(et_new_pwd_confirm);
				break;
			default:
				break;
		}
	}
	private void verifyInput() {

		String pwdNewStr = et_new_pwd.getText().toString().trim();
		String pwdNewConfirmStr = et_new_pwd_confirm.getText().toString().trim();
		// The checks run in a fixed order: empty, then mismatch, then length. For example, "12345"
		// in both fields passes the first two and fails the length check (5 < 6) with a dialog
		// instead of a toast.
		if (StrUtil.isEmptyOrNull(pwdNewStr) || StrUtil.isEmptyOrNull(pwdNewConfirmStr)) {
			L.toastShort("请将新密码和确认密码填写完整！");
			return;
		}

		// Both values are trimmed before comparing, so "abc123 " and "abc123" count as equal.
		if (!(pwdNewStr.equals(pwdNewConfirmStr))) {
			L.toastShort("两次输入的密码不一致，请确认！");
			return;
		}

		if (StrUtil.isEmptyOrNull(pwdNewStr) || pwdNewStr.length() < 6) {
			DialogUtil.commonShowDialog(this, getString(R.string.pwd_too_short)).show();
			return;
		}

		newPwd();
	}
	private void newPwd() {
		ServiceParams serviceParams = new ServiceParams(EnumData.RequestType.SET_NEW_PWD.order(), "", "");
		serviceParams.put("phoneNo", phoneNumber);

		String pwd = et_new_pwd.getText().toString().trim();
		// user_account is written before the request is sent, so it changes even if the server
		// rejects the reset.
		WPfCommon.getInstance().put("user_account", phoneNumber);

		// Only one md32 pass is sent here, unlike login's two. The stored user_pwd matches the
		// single-pass form that LoginActivity stores.
		pwd = MD5Util.md32(pwd);
		// A final copy is needed because the anonymous callback below reads it.
		final String pwdMd5 = pwd;

		serviceParams.put("pwd", pwd);

		UserService.getDataFromServer(true, serviceParams, new ServiceRequester(this) {

			@Override
			public void onResult(ResultEx resultEx) {
				// On failure nothing happens here; on success this screen is not finished and
				// stays beneath RegSuccessActivity.
				if (resultEx.isSuccess()) {
					WPfCommon.getInstance().put("user_pwd", pwdMd5);
					Intent intent = new Intent(NewPwdActivity.this, RegSuccessActivity.class);
					intent.putExtra("type", "2");
					intent.putExtra("coName", "");
					NewPwdActivity.this.startActivity(intent);
				}
			}

		});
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
