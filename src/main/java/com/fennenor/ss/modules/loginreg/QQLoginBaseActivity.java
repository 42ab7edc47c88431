/*
 * Adds QQ login to the login activities. qqLogin shows a loading dialog, drops any valid Tencent
 * session and starts login with the "get_user_info" scope. The result reaches the shared listener
 * directly or through onActivityResult. getUserInfo copies the openid and token into the SDK and
 * asks for the profile nickname. qqReg then sends the open id, nickname and device data as a
 * QQ_LOGIN request. On success the login way, open id and user are stored, and joinStatus picks
 * the next screen. qqLoginDlg is created in qqLogin, so the listeners rely on qqLogin having run
 * first.
 */
package com.fennenor.ss.modules.loginreg;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fennenor.ss.R;
import com.fennenor.ss.component.db.DBHelper;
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
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.sytevio.utils.DeviceUtil;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

/**
 * 
 * @Description: 登陆处理
 */
public class QQLoginBaseActivity extends LoginBaseActivity {
	/**
	 * Holds this activity so the anonymous callbacks have a context.
	 */
	private QQLoginBaseActivity ctx;
	private UserInfo mInfo;
	private Dialog qqLoginDlg;
	private Tencent mTencent;
	/**
	 * Taken from the login result in getUserInfo; qqRegBefore stops with a toast when it is empty,
	 * for example when the result had no "openid" key.
	 */
	private String open_id;

	/**
	 * Shared by the login call and onActivityResult; only onComplete moves the flow on, while
	 * error and cancel close the loading dialog.
	 */
	IUiListener listener = new IUiListener() {

		@Override
		public void onError(UiError arg0) {
			L.toastShort("QQ登录失败，请稍后再试");
			qqLoginDlg.dismiss();
		}

		@Override
		public void onComplete(Object obj) {
			getUserInfo(obj);
		}

		@Override
		public void onCancel() {
			qqLoginDlg.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		// The app id comes from a string resource, and the application context is passed to the
		// SDK.
		mTencent = Tencent.createInstance(getString(R.string.qq_id), SytevioApplication.ctx);

	}

	public void qqLogin() {
		qqLoginDlg = DialogUtil.commonLoadingDialog(this, "请稍后...");
		// Logging out first means each login starts from no session.
		if (mTencent.isSessionValid())
			mTencent.logout(this);
		mTencent.login(this, "get_user_info", listener);
		qqLoginDlg.show();
	}

	private void getUserInfo(Object object) {
		if (mTencent.isSessionValid()) {
			return;
		}
		// This local listener shadows the field. Every outcome goes on to qqRegBefore and uses
		// "qquser" when no nickname can be read, so a failed profile request does not stop the
		// login.
		IUiListener listener = new IUiListener() {

			@Override
			public void onError(UiError arg0) {
				String nickName = "qquser";
				qqRegBefore(nickName);

			}

			@Override
			public void onComplete(Object arg0) {
				String nickName = "";
				// A result that is not a JSONObject leaves nickName empty, and the check below
				// turns that into "qquser".
				if (arg0 instanceof JSONObject) {
					try {
						nickName = ((JSONObject) arg0).getString("nickname");
					} catch (JSONException e) {
						nickName = "qquser";
						e.printStackTrace();
					}
				}

				if (StrUtil.isEmptyOrNull(nickName))
					nickName = "qquser";
				qqRegBefore(nickName);
			}

			@Override
			public void onCancel() {
				String nickName = "qquser";
				qqRegBefore(nickName);

			}
		};

		// Reads the openid, access_token and expires_in keys. On a JSONException the toast is
		// shown but the profile request still runs, and an empty open_id then stops the flow in
		// qqRegBefore.
		JSONObject obj = (JSONObject) object;
		try {
			open_id = obj.getString("openid");
			mTencent.getQQToken().setOpenId(open_id);
			mTencent.getQQToken().setAccessToken(obj.getString("access_token"), obj.getString("expires_in"));
		} catch (JSONException e) {
			L.toastShort("QQ登录失败，请稍后再试");
			e.printStackTrace();
		}

		mInfo = new UserInfo(this, mTencent.getQQToken());
		mInfo.getUserInfo(listener);
	}

	private void qqRegBefore(String nickname) {
		if (StrUtil.isEmptyOrNull(open_id)) {
			L.toastShort("QQ登录失败，请稍后再试");
			return;
		} else {
			qqReg(open_id, nickname);
		}
	}

	private void qqReg(final String open_id, final String name) {
		// Sends the device version, model, OS version and IMEI along with the open id and
		// nickname.
		ServiceParams serviceParams = new ServiceParams(EnumData.RequestType.QQ_LOGIN.order(), "", "");
		serviceParams.put("wqVer", DeviceUtil.getVersionName(ctx));
		serviceParams.put("model", DeviceUtil.getDeviceModel());
		serviceParams.put("sysVer", DeviceUtil.getOSVersion());
		serviceParams.put("loginNo", open_id);
		serviceParams.put("mName", name);
		serviceParams.put("mFlag", "");
		serviceParams.put("mobileId", DeviceUtil.getIMEI());

		UserService.getDataFromServer(false, serviceParams, new ServiceRequester(this) {
			@Override
			public void onResult(ResultEx result) {
				if (result.isSuccess()) {
					WPfCommon.getInstance().put("login_way", EnumData.LoginWayTypeEnum.QQ.value());
					WPfCommon.getInstance().put("qq_login_open_id", open_id);

					LoginUserData loginUser = result.getDataObject(LoginUserData.class);
					// The company id is set on the application before the login user is stored.
					SytevioApplication.setgMCoId(loginUser.getCoId());
					WPfCommon.getInstance().remove("user_account");
					SytevioApplication.getInstance().setLoginUser(loginUser);
					// joinStatus "1" and "2" both open WelcomeActivity and close this screen and
					// RegLoginActivity if it is open. "3" marks a new registration and opens
					// RegSuccessActivity with type "4" without finishing. Any other value
					// navigates nowhere.
					if (loginUser.getJoinStatus().equals("1")) {
						Intent intent = new Intent(ctx, WelcomeActivity.class);
						startActivity(intent);
						QQLoginBaseActivity.this.finish();
						if (RegLoginActivity.getInstance() != null)
							RegLoginActivity.getInstance().finish();
					} else if (loginUser.getJoinStatus().equals("2")) {
						Intent intent = new Intent(ctx, WelcomeActivity.class);
						startActivity(intent);
						QQLoginBaseActivity.this.finish();
						if (RegLoginActivity.getInstance() != null)
							RegLoginActivity.getInstance().finish();
					} else if (loginUser.getJoinStatus().equals("3")) {
						WPfCommon.getInstance().put("key_new_reg", true);
						Intent intent = new Intent(ctx, RegSuccessActivity.class);
						intent.putExtra("type", "4");
						startActivity(intent);
					}
					// Runs after every successful result, whatever the joinStatus.
					DBHelper.createAllTable();
					qqLoginDlg.dismiss();
				}
			}

			@Override
			public void onError(Integer errCode) {
				// The base error handling runs first, then the loading dialog is closed.
				super.onError(errCode);
				qqLoginDlg.dismiss();
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request code of the QQ login page
		if (requestCode == 11101) {
			// Hands the QQ login page's result to the shared listener.
			Tencent.onActivityResultData(requestCode, resultCode, data, listener);
		}
	}
}
