/*
 * Lets the user replace an initial password. The button handler checks the two entries, and
 * modifyPwToNet sends the new password's MD5 to the server. On success, the same hash is saved as
 * user_pwd, the cached login user is marked as having changed its password, and WelcomeActivity is
 * opened.
 */
package com.fennenor.ss.modules.loginreg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.fennenor.ss.modules.WelcomeActivity;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.MD5Util;
import com.sytevio.utils.StrUtil;

public class UpdateInitPwdActivity extends SharedDetailTitleActivity {

	/**
	 * Set in onCreate so other screens can reach this activity through getInstance; it stays null
	 * until the first onCreate.
	 */
	private static UpdateInitPwdActivity instance;

	private EditText et_pwd1, et_pwd2;

	private Button btn_next;
	
	/**
	 * Trimmed entries saved by the click handler; modifyPwToNet and its result callback read pwd1.
	 */
	private String pwd1,pwd2;

	public static UpdateInitPwdActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_upadte_init_pwd);
		sharedTitleView.initTopBanner("修改初始密码");
		et_pwd1 = (EditText) findViewById(R.id.et_pwd1);
		et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
		btn_next = (Button) findViewById(R.id.btn_next);

		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				pwd1 = et_pwd1.getText().toString().trim();
				pwd2 = et_pwd2.getText().toString().trim();

				// Both entries are already trimmed, so "abc " and "abc" count as matching, and an
				// all-space entry becomes empty.
				if (StrUtil.isEmptyOrNull(pwd1)
						|| StrUtil.isEmptyOrNull(pwd2)) {
					DialogUtil
							.commonShowDialog(UpdateInitPwdActivity.this, "请输入密码")
							.show();
				} else if (!pwd1.equals(pwd2)) {
					DialogUtil
							.commonShowDialog(UpdateInitPwdActivity.this,
									"两次密码输入不一致").show();
				}else{
					modifyPwToNet();
				}
				

			}
		});

	}

	private void modifyPwToNet() {
		ServiceParams sp = new ServiceParams(
				EnumData.RequestType.MODIFY_PW_CONSTRAINT.order());
		sp.put("pwd", MD5Util.md32(pwd1));
		UserService.getDataFromServer(true, sp, new ServiceRequester(this) {

			@Override
			public void onResult(ResultEx result) {
				if (result.isSuccess()) {
					// Stores md32 of the new password, the same value that was sent, so
					// RegSuccessActivity.login later sends md32 of this stored hash.
					WPfCommon.getInstance().put("user_pwd", MD5Util.md32(pwd1));
					L.toastShort("密码修改成功~");
					
					LoginUserData loginUser = SytevioApplication.getInstance()
							.getLoginUser();
					// The cached user is changed in place and then set again, so the application
					// holds the updated password status.
					loginUser.setPwdStatus("1");
					loginUser.setIsModifypwd(EnumData.LoginJoinIsModifyPwdEnum.INEDIT_PWD
							.value());
					SytevioApplication.getInstance().setLoginUser(loginUser);
					// finish is called before startActivity; the new activity still starts from
					// this context.
					finish();
					Intent intent = new Intent(UpdateInitPwdActivity.this,
							WelcomeActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page statistics need onResume and onPause called as a pair.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
