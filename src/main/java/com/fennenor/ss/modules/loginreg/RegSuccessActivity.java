/*
 * Shows the outcome screen for joining an organization, resetting a password, creating an
 * organization or registering, and signs the user in when its button is pressed. onCreate picks
 * the banner and message from the "type" extra. The click handler reads the stored login way and
 * calls qq_login or login. Both send device details to the server. On success they store the
 * returned user globally, finish any open login or registration screens, create the database
 * tables and open WelcomeActivity.
 */
package com.fennenor.ss.modules.loginreg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.db.DBHelper;
import com.fennenor.ss.component.utils.BaseUtils;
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
import com.sytevio.utils.DeviceUtil;
import com.sytevio.utils.MD5Util;

public class RegSuccessActivity extends SharedDetailTitleActivity {

	String userFlag;
	Button btn_next;
	TextView tv_show;
	String type = "";
	String coName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_success);
		btn_next = (Button) findViewById(R.id.reg_success_btn_next);
		tv_show = (TextView) findViewById(R.id.reg_success_tv_tips);
		// Both values are read through getExtras, so the starting intent must carry extras. type
		// chooses the banner and message below, and coName appears only in the messages for types
		// "1" and "3".
		type = getIntent().getExtras().getString("type");
		coName = getIntent().getExtras().getString("coName");
		// Hides the title bar's left button for every type.
		sharedTitleView.getButtonLeft().setVisibility(View.GONE);
		// 加入组织成功
		if (type.equals("1")) {
			sharedTitleView.initTopBanner("加入组织成功");

			tv_show.setText("恭喜你，加入了\"" + coName + "\"组织！请等待审核!");
		}
		// 重置密码成功
		else if (type.equals("2")) {
			sharedTitleView.initTopBanner("重置密码成功");
			tv_show.setText("密码设置成功！");
		}
		// 创建组织成功
		else if (type.equals("3")) {
			sharedTitleView.initTopBanner("创建组织成功");
			tv_show.setText("恭喜你，成功创建了\"" + coName + "\"组织！");
		}
		// 注册成功
		else if (type.equals("4")) {
			sharedTitleView.initTopBanner("注册");
			// Only registration relabels the button; the other types keep the layout's label.
			btn_next.setText("立即进入");
			tv_show.setText("恭喜你，注册成功！");
		}

		// Creating an organization also runs BaseUtils.initYaoqing once the text is set; types
		// "1", "2" and "4" skip it.
		if (type.equals("3")) {
			BaseUtils.initYaoqing();
		}

		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// login_way defaults to 0 when unset. If it equals the QQ enum value, the QQ open
				// id path is taken; any other value uses the stored account and password.
				Integer jType = WPfCommon.getInstance().get("login_way",
						Integer.class, 0);

				if (jType.intValue() == EnumData.LoginWayTypeEnum.QQ.value().intValue()) {
					qq_login();
				} else {
					login();
				}

			}
		});
	}

	/** QQ登录调用service */
	private void qq_login() {

		// Builds a QQ_LOGIN request keyed by the stored QQ open id. Unlike login(), it adds an
		// empty mFlag and sends no password.
		ServiceParams params = new ServiceParams(
				EnumData.RequestType.QQ_LOGIN.order(), "", "");
		params.put("loginNo",
				WPfCommon.getInstance().get("qq_login_open_id", String.class));
		params.put("wqVer", DeviceUtil.getVersionName(RegSuccessActivity.this));
		params.put("model", DeviceUtil.getDeviceModel());
		params.put("sysVer", DeviceUtil.getOSVersion());
		params.put("mFlag", "");
		params.put("mobileId", DeviceUtil.getIMEI());

		UserService
				.getDataFromServer(true, params, new ServiceRequester(this) {

					@Override
					public void onResult(ResultEx result) {
						// A failed result is not handled in this callback, so the user stays on
						// this screen.
						if (result.isSuccess()) {
							LoginUserData user = result
									.getDataObject(LoginUserData.class);
							// The global coId is set before the user object is stored on the
							// application.
							SytevioApplication.setgMCoId(user.getCoId());// 设置全局coId
							SytevioApplication.getInstance().setLoginUser(user);
							// Each login or registration screen whose static instance is non-null
							// is finished, so none is left on the back stack behind the welcome
							// screen.
							if (LoginActivity.getInstance() != null) {
								LoginActivity.getInstance().finish();
							}
							if (CoNewActivity.getInstance() != null) {
								CoNewActivity.getInstance().finish();
							}
							if (NewPwdActivity.getInstance() != null) {
								NewPwdActivity.getInstance().finish();
							}
							if (RegActivity.getInstance() != null) {
								RegActivity.getInstance().finish();
							}
							if (RegCheckActivity.getInstance() != null) {
								RegCheckActivity.getInstance().finish();
							}
							if (RegCoActivity.getInstance() != null) {
								RegCoActivity.getInstance().finish();
							}

							if (RegLoginActivity.getInstance() != null) {
								RegLoginActivity.getInstance().finish();
							}
							if (RegPwdActivity.getInstance() != null) {
								RegPwdActivity.getInstance().finish();
							}

							// Tables are created before WelcomeActivity starts, and this screen
							// finishes itself last.
							DBHelper.createAllTable();// 建表
							Intent intent = new Intent(RegSuccessActivity.this,
									WelcomeActivity.class);
							startActivity(intent);
							finish();

						}
					}

				});
	}

	/** QQ登录调用service end */

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page statistics need onResume and onPause called as a pair for each activity.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void login() {

		// Standard account login, with the stored user_account sent as loginNo.
		ServiceParams params = new ServiceParams(EnumData.RequestType.LOGIN.order(),
				"", "");
		params.put("loginNo",
				WPfCommon.getInstance().get("user_account", String.class));
		params.put("wqVer", DeviceUtil.getVersionName(RegSuccessActivity.this));
		params.put("model", DeviceUtil.getDeviceModel());
		params.put("sysVer", DeviceUtil.getOSVersion());
		// user_pwd holds the password's MD5, never the password as typed; login sends the MD5 of that
		String pwd = WPfCommon.getInstance().get("user_pwd", String.class);
		// The value sent is md32 of whatever user_pwd holds. For example, after
		// UpdateInitPwdActivity saves md32(newPassword), this sends md32(md32(newPassword)).
		pwd = MD5Util.md32(pwd);
		params.put("pwd", pwd);
		params.put("mobileId", DeviceUtil.getIMEI());
		UserService
				.getDataFromServer(true, params, new ServiceRequester(this) {
					@Override
					public void onResult(ResultEx result) {
						// Same success path as qq_login: store the global coId and user, finish
						// the flow screens, create tables and open WelcomeActivity.
						if (result.isSuccess()) {

							LoginUserData user = result
									.getDataObject(LoginUserData.class);

							SytevioApplication.setgMCoId(user.getCoId());
							SytevioApplication.getInstance().setLoginUser(user);

							if (LoginActivity.getInstance() != null) {
								LoginActivity.getInstance().finish();
							}
							if (CoNewActivity.getInstance() != null) {
								CoNewActivity.getInstance().finish();
							}
							if (NewPwdActivity.getInstance() != null) {
								NewPwdActivity.getInstance().finish();
							}
							if (RegActivity.getInstance() != null) {
								RegActivity.getInstance().finish();
							}
							if (RegCheckActivity.getInstance() != null) {
								RegCheckActivity.getInstance().finish();
							}
							if (RegCoActivity.getInstance() != null) {
								RegCoActivity.getInstance().finish();
							}

							if (RegLoginActivity.getInstance() != null) {
								RegLoginActivity.getInstance().finish();
							}
							if (RegPwdActivity.getInstance() != null) {
								RegPwdActivity.getInstance().finish();
							}
							DBHelper.createAllTable();// 建表
							Intent intent = new Intent(RegSuccessActivity.this,
									WelcomeActivity.class);
							startActivity(intent);
							finish();
						}
					}
				});

	}
}
