/*
 * Collects identity details from a user who asks to join a company. The company comes from the
 * "co_info" extra, and the name and phone fields are pre-filled from the logged-in user. Tapping
 * the button sends the company id and number, the join reason, the name and the phone to the
 * server. On success the returned company is given status "2", added to the application's company
 * list, and flagged for an enterprise-info refresh before JoinCoOkActivity opens. A server error
 * code is shown in a dialog.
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
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.sytevio.utils.StrUtil;

public class UserCheckActivity extends SharedDetailTitleActivity{

	/**
	 * Set in onCreate and exposed through getInstance; the error dialog also uses it as its
	 * context.
	 */
	private static UserCheckActivity instance;
	private Button btnAdd;
	private EditText mName;
	private EditText mPhone;
	private EditText etIntroduce;
	/**
	 * Stays null when the intent has no extras, but joinEnterprise reads its id and number with no
	 * check, so callers must pass "co_info".
	 */
	CompanyInfoData companyInfo;

	public static UserCheckActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_user_check);
		sharedTitleView.initTopBanner("身份验证");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			companyInfo = (CompanyInfoData) extras.getSerializable("co_info");
		}

		initMain();
	}

	/** 初始化输入框的值 */
	private void initMain() {

		mName = (EditText) findViewById(R.id.mName);
		mPhone = (EditText) findViewById(R.id.mPhone);
		etIntroduce = (EditText) findViewById(R.id.etIntroduce);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		LoginUserData userInfoData = getLoginUser();
		if (userInfoData != null) {
			// A field is filled only when the value is non-empty; otherwise the layout's own
			// content stays.
			if (StrUtil.notEmptyOrNull(userInfoData.getmName())) {
				mName.setText(userInfoData.getmName());
			}
			if (StrUtil.notEmptyOrNull(userInfoData.getMobile())) {
				mPhone.setText(userInfoData.getMobile());
			}

		}

		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				joinEnterprise();
			}
		});
	}

	private void joinEnterprise() {

		ServiceParams sp = new ServiceParams(
				EnumData.RequestType.NEW_OR_CHOOSE_CO_IN.order());
		// No field is validated here, so empty name, phone or reason strings are sent as they are.
		String joinReason = etIntroduce.getText().toString().trim();
		String vName = mName.getText().toString().trim();
		String vMobile = mPhone.getText().toString().trim();

		sp.put("coId", companyInfo.getCoId());
		sp.put("coNo", companyInfo.getCoNo());
		sp.put("joinReason", joinReason);
		sp.put("vName", vName);
		sp.put("vMobile", vMobile);

		UserService.getDataFromServer(true, sp, new ServiceRequester(this) {
			@Override
			public void onResult(ResultEx result) {

				if (result.isSuccess()) {
					CompanyInfoData companyInfoData = result
							.getDataObject(CompanyInfoData.class);

					// The literal "2" is set on the returned company before it is added to the
					// application's list.
					companyInfoData.setStatus("2");
					SytevioApplication.getInstance().addCo(companyInfoData);
					SytevioApplication
							.wantRf(WorkEnum.RefeshKey.ENTERPRISE_INFO);
					Intent intent = new Intent(UserCheckActivity.this,
							JoinCoOkActivity.class);
					startActivity(intent);
					finish();

				}

			}

			@Override
			public void onError(Integer errCode) {
				// The base error handling runs first, then a dialog shows the bare code: errCode +
				// "" turns 5 into "5", and a null code into "null".
				super.onError(errCode);
				DialogUtil
						.initCommonDialog(UserCheckActivity.instance, null,
								errCode + "")
						.show();
			}
		});
	}
}
