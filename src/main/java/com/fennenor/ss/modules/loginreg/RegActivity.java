/*
 * Serves as the first step of phone verification for registration, password recovery and phone
 * rebinding, chosen by the "type" extra "1", "2" or "3". It prefills the phone field from the
 * stored "user_account" when that looks like a mobile number, except when rebinding. reg picks the
 * verification-code request for the type, checks the number and sends it. Success, or a send-limit
 * error, opens RegCheckActivity with the number and type. It extends QQLoginBaseActivity, so the
 * QQ login flow is inherited.
 */
package com.fennenor.ss.modules.loginreg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPfCommon;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

/**
 * @Description: 输入手机号页面
 */
public class RegActivity extends QQLoginBaseActivity {

	private EditText et_phone;
	private Button btn_next;

	/**
	 * Set in onCreate; the terms click passes it to GlobalUtil.clickToLaw.
	 */
	private static RegActivity instance;

	private String type = "";

	public static RegActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);

		instance = this;
		// The intent's extras are dereferenced directly, and type is later compared with equals,
		// so callers must pass a "type" extra.
		type = this.getIntent().getExtras().getString("type");
		String titleStr = getIntent().getStringExtra("title");

		if (StrUtil.isEmptyOrNull(titleStr)) {
			titleStr = "确认手机号码";
		}

		sharedTitleView.initTopBanner(titleStr);

		initView();
		initMain();
	}

	private void initView() {
		this.btn_next = (Button) findViewById(R.id.reg_btn_next);
		this.et_phone = (EditText) findViewById(R.id.reg_et_phone);
		String userAccount = WPfCommon.getInstance().get("user_account", String.class);
		// Rebinding (type "3") never prefills, and a stored account that is not a mobile number is
		// ignored.
		if (!StrUtil.isEmptyOrNull(userAccount) &&
				!type.equals("3")) {
			if (StrUtil.isMobile(userAccount)) {
				et_phone.setText(userAccount);
			}
		}

		// The tip is shown only for registration; the other types hide both the tip and the terms
		// row.
		if (type.equalsIgnoreCase("1"))
			ViewUtils.showViews(this, R.id.tv_reg_tip);
		else
			ViewUtils.hideViews(this, R.id.tv_reg_tip, R.id.llLaw);

		StrUtil.etSelectionLast(et_phone);
		addTextWatch(btn_next, et_phone);
	}

	private void initMain() {
		this.btn_next.setOnClickListener(this);
		ViewUtils.bindClickListenerOnViews(this, this, R.id.llLaw);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// 点击服务条款
		if (v.getId() == R.id.llLaw) {
			UserService.getHttpUtil();
			GlobalUtil.clickToLaw(RegActivity.instance);
		} else if (v.getId() == R.id.reg_btn_next) {
			reg();
		}
	}

	/**
	 * @Description: 判断是注册、找密码还是换绑，请求验证码
	 */
	private void reg() {
		ServiceParams serviceParams = null;
		if (type.equals("1")) {// 表示是注册
			serviceParams = new ServiceParams(EnumData.RequestType.GET_VERIFICATION_CODE.order(), "", "");
		} else if (type.equals("2")) {// 表示是找回密码
			serviceParams = new ServiceParams(EnumData.RequestType.GET_VERIFICATION_CODE_FOR_FIND_PWD.order(), "", "");
		} else if (type.equals("3")) { // 手机号换绑
			serviceParams = new ServiceParams(EnumData.RequestType.GET_VERIFICATION_CODE_BINDPHONE.order());
		}

		String phoneNo = et_phone.getText().toString().trim();

		// Only emptiness and a minimum length of 11 are checked. For example, the 10-digit
		// "1380013800" is rejected, while any trimmed input of 11 or more characters is sent.
		if (StrUtil.isEmptyOrNull(phoneNo)) {
			L.toastShort("手机号码不能为空");
		} else if (phoneNo.length() < 11) {
			L.toastShort("手机号码格式不正确");
		} else {
			serviceParams.put("phoneNo", phoneNo);

			UserService.getDataFromServer(serviceParams, new ServiceRequester(this) {
				@Override
				public void onResult(ResultEx result) {
					// The number is read again from the field when the next screen opens.
					Intent intent = new Intent(RegActivity.this, RegCheckActivity.class);
					intent.putExtra("phoneNumber", RegActivity.this.et_phone.getText().toString().trim());
					intent.putExtra("type", type);
					startActivity(intent);

				}

				@Override
				public void onError(Integer error) {
					// A send-limit error still opens the code entry screen, so a code already sent
					// can be entered; all other errors go to the base handling.
					if (error == EnumData.ErrorCodeType.AUTH_MOBILE_SEND_LIMIT.order()) {
						Intent intent = new Intent(RegActivity.this, RegCheckActivity.class);
						intent.putExtra("phoneNumber", RegActivity.this.et_phone.getText().toString().trim());
						intent.putExtra("type", type);
						startActivity(intent);
					} else
						super.onError(error);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
