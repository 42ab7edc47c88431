/*
 * Runs the account and password login screen. It prefills the last stored account, shows the
 * avatar saved for whatever account is typed, and sends a LOGIN request carrying the account, the
 * hashed password and device details. On success it stores the user and company state in
 * SytevioApplication and WPfCommon and creates the database tables. It then opens either
 * UpdateInitPwdActivity or WelcomeActivity, finishing itself and any live RegLoginActivity. The
 * static instance lets other code reach the current screen, and the canBack extra decides whether
 * Back closes only this screen or ends the process.
 */
package com.fennenor.ss.modules.loginreg;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.db.DBHelper;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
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
import com.sytevio.utils.L;
import com.sytevio.utils.MD5Util;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TelephonyUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.datastorage.file.PathUtil;
import com.sytevio.utils.view.CommonImageView;

public class LoginActivity extends QQLoginBaseActivity {

	private EditText et_account, et_pwd;
	private Button btn_login;
	private TextView btn_forget;
	private TextView btn_new;
	private CommonImageView ivAvatar;

	private LinearLayout llChangeServer;

	/**
	 * Holds the activity most recently passed through onCreate, and is null before the first one;
	 * nothing in this class clears it.
	 */
	private static LoginActivity instance;
	/**
	 * Stays true unless the starting intent explicitly passes canBack=false.
	 */
	private boolean canBack = true;

	public static LoginActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		instance = this;

		sharedTitleView.initTopBanner(getString(R.string.app_name));

		if (getIntent().getExtras() != null) {
			// The default of true keeps Back closing only this screen when extras exist but this
			// key is absent.
			canBack = getIntent().getBooleanExtra("canBack", true);
		}

		initView();
		initMain();
	}

	private void initView() {
		// 如果已经有用户登录过的信息，则取消返回键. 强制登录.
		String acc = WPfCommon.getInstance().get("user_account", String.class, "");

		// 用户是否登录
		if (!StrUtil.isEmptyOrNull(acc)) {
			// A stored account means a user has logged in before, so the title's left button is
			// hidden and the screen cannot be left that way.
			sharedTitleView.getButtonLeft().setVisibility(View.GONE);
		} else {
			sharedTitleView.getButtonLeft().setVisibility(View.VISIBLE);
		}

		btn_login = (Button) findViewById(R.id.login_btn_login);
		btn_forget = (TextView) findViewById(R.id.login_btn_forget);
		llChangeServer = (LinearLayout) findViewById(R.id.llChangeServer);
		btn_new = (TextView) findViewById(R.id.login_btn_new);

		et_account = (EditText) findViewById(R.id.login_et_account);
		et_pwd = (EditText) findViewById(R.id.login_et_pwd);

		ivAvatar = (CommonImageView) findViewById(R.id.iv_avatar);

		// The watcher is attached before the fields are filled, so the prefilled account also goes
		// through afterChangeDo and loads its avatar.
		addTextWatch(btn_login, et_account, et_pwd);
		et_account.setText(acc);
		// The password is always blank when the view is built; onResume may later fill in a stored
		// default.
		et_pwd.setText("");

		StrUtil.etSelectionLast(et_account, et_pwd);
	}

	private void initMain() {
		ViewUtils.bindClickListenerOnViews(this, btn_forget, btn_login, btn_new);

		llChangeServer.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// Uses the static instance, which is this activity once onCreate has run.
				XUtil.changeServer(instance);

				// Returning true consumes the long press so no ordinary click follows it.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Forgot-password and register both open RegActivity and differ only by title and type
		// ("2" versus "1").
		if (v.getId() == R.id.login_btn_forget) {
			Intent intent = new Intent(this, RegActivity.class);
			intent.putExtra("title", "找回密码");
			intent.putExtra("type", "2");
			startActivity(intent);
		}
		if (v.getId() == R.id.tvSeverSetting) {
			Intent intent = new Intent(this, RegActivity.class);
			intent.putExtra("type", "2");
			startActivity(intent);
		} else if (v.getId() == R.id.login_btn_new) {
			Intent intent = new Intent(this, RegActivity.class);

			intent.putExtra("title", "注册");
			intent.putExtra("type", "1");

			startActivity(intent);
		} else if (v.getId() ==  R.id.llQQLogin) {
			qqLogin();
		} else if (v.getId() == R.id.login_btn_login) {

			// Drops a second tap that comes too quickly, so one press sends one login request.
			if (TelephonyUtil.isFastDoubleClick()) {
				return;
			}

			// The account is checked first, so with both fields empty only the empty-account toast
			// appears.
			if (!StrUtil.isEmptyOrNull(et_account.getText().toString().trim())) {
				if (!StrUtil.isEmptyOrNull(et_pwd.getText().toString().trim())) {
					login();
				} else {
					L.toastShort(getString(R.string.login_pwd_null));
				}
			} else {
				L.toastShort(getString(R.string.login_account_null));
			}
		}

	}

	@Override
	protected void afterChangeDo(Editable s) {
		super.afterChangeDo(s);

		// 根据输入的账号加载对应头像
		String etStr = et_account.getEditableText().toString();
		// Avatars are stored in WPfCommon under the account string itself; with an empty field the
		// previous avatar stays on screen.
		if (StrUtil.notEmptyOrNull(etStr)) {
			String avaStr = WPfCommon.getInstance().get(etStr, String.class);
			GlobalUtil.loadAvatarNoDb(this, avaStr, ivAvatar);
		}

	}

	private void login() {

		WPfCommon.getInstance().put("login_way", EnumData.LoginWayTypeEnum.OTHER.value());

		String accountStr = et_account.getText().toString().trim();

		ServiceParams serviceParams = new ServiceParams(EnumData.RequestType.LOGIN.order(), "", "");
		serviceParams.put("loginNo", accountStr);
		serviceParams.put("wqVer", DeviceUtil.getVersionName(this));
		serviceParams.put("model", DeviceUtil.getDeviceModel());
		serviceParams.put("sysVer", DeviceUtil.getOSVersion());

		String pwd = et_pwd.getText().toString().trim();
		// The stored user_pwd holds one pass of md32, while the server receives two passes. For
		// password p, user_pwd = md32(p) and pwd = md32(md32(p)). NewPwdActivity stores user_pwd
		// in the same single-pass form.
		WPfCommon.getInstance().put("user_pwd", MD5Util.md32(pwd));
		pwd = MD5Util.md32(MD5Util.md32(pwd));
		serviceParams.put("pwd", pwd);
		serviceParams.put("mobileId", DeviceUtil.getIMEI());
		UserService.getDataFromServer(true, serviceParams, new ServiceRequester(this) {

			@Override
			public void onResult(ResultEx resultEx) {
				// Only success is handled here; on failure this callback changes nothing on
				// screen.
				if (resultEx.isSuccess()) {

					SytevioApplication.initPush(LoginActivity.this);

					// user_account is saved from the field as it reads now, while the avatar key
					// below uses accountStr captured when the request was sent.
					String edStr = et_account.getText().toString().trim();

					LoginUserData loginUser = resultEx.getDataObject(LoginUserData.class);

					SytevioApplication.setgMCoId(loginUser.getCoId());
					// 保存当前是哪个用户登录.
					WPfCommon.getInstance().put("user_account", edStr);
					// 保存当前用户信息
					SytevioApplication.getInstance().setLoginUser(loginUser);
					// 保存当前用户的头像.
					String str = WPfCommon.getInstance().get(accountStr, String.class);
					// A stored avatar is kept only if it is a path present on disk; otherwise the
					// server's logo replaces it.
					if (StrUtil.isEmptyOrNull(str) || !PathUtil.isPathInDisk(str)) {
						WPfCommon.getInstance().put(accountStr, loginUser.getmLogo());
					}
					// 创建数据库表.
					DBHelper.createAllTable();

					// The null check runs first, so a missing flag leads to the welcome branch
					// rather than the forced password change.
					if (loginUser.getIsModifypwd() != null && loginUser.getIsModifypwd() == EnumData.LoginJoinIsModifyPwdEnum.NOTEDIT_PWD.value()) {
						Intent intent = new Intent(LoginActivity.this, UpdateInitPwdActivity.class);
						LoginActivity.this.startActivity(intent);
						LoginActivity.this.finish();
						// RegLoginActivity may still be on the back stack; it is closed so Back
						// cannot return to the login flow.
						if (null != RegLoginActivity.getInstance()) {
							RegLoginActivity.getInstance().finish();
						}
					} else {
						Intent intent = new Intent(LoginActivity.this, WelcomeActivity.class);
						LoginActivity.this.startActivity(intent);
						LoginActivity.this.finish();

						if (null != RegLoginActivity.getInstance()) {
							RegLoginActivity.getInstance().finish();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);

		// 忘记密码后，默认登录密码.
		String pwStr = WPfCommon.getInstance().get("default_pw", String.class);
		// default_pw is stored after a password reset, so each resume refills the password field
		// and moves the cursor to its end.
		if (StrUtil.notEmptyOrNull(pwStr) && null != et_pwd) {
			et_pwd.setText(pwStr);
			et_pwd.setSelection(pwStr.length());
		}

		XUtil.initYun(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// With canBack false, Back ends the whole process instead of only leaving this screen.
		if (canBack) {
			finish();
		} else {
			System.exit(0);
		}
	}

}
