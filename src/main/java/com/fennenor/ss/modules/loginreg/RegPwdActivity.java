/*
 * Collects the display name and password for a phone-number registration, with the phone number
 * passed in from the previous screen. Tapping next runs the validation checks in order and shows a
 * dialog for the first failure. If every check passes, it sends a REG_BY_PHONE_NO_NEW request with
 * the name, the phone number and the password after MD5Util.md32. On success it records the new
 * account in WPfCommon and opens RegSuccessActivity. A checkbox switches the password field
 * between masked and visible.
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
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPfCommon;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.MD5Util;
import com.sytevio.utils.RegexUtil;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

/**
 * 注册---设置姓名和密码
 * 
 */
public class RegPwdActivity extends LoginBaseActivity implements CompoundButton.OnCheckedChangeListener
{

	/**
	 * Set in onCreate to the most recently created activity and returned by getInstance; nothing
	 * shown here clears it.
	 */
	private static RegPwdActivity instance;
	String enterpriseName;
	EditText et_name, et_pwd;
	Button btn_next;
	String phoneNumber = "";
	String coId;
	
	private CheckBox ckb_reg_pwd_show;

	public static RegPwdActivity getInstance()
	{
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_reg_pwd);
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; a missing "phoneNumber" key leaves null, which later fails at phoneNumber.trim()
		// in register.
		phoneNumber = getIntent().getExtras().getString("phoneNumber");

		sharedTitleView.initTopBanner("注册");

		et_name = (EditText) findViewById(R.id.reg_pwd_et_name);
		et_pwd = (EditText) findViewById(R.id.reg_pwd_et_pwd);
		
		StrUtil.etSelectionLast(et_name,et_pwd);
		
		btn_next = (Button) findViewById(R.id.reg_pwd_btn_next);
		ckb_reg_pwd_show = (CheckBox) findViewById(R.id.ckb_reg_pwd_show);
		

		addTextWatch(btn_next, et_name, et_pwd);
		ViewUtils.bindClickListenerOnViews(this, btn_next);
		ViewUtils.bindCheckedChangeListener(this, ckb_reg_pwd_show);
		
	}

	private void register()
	{
		ServiceParams serviceParams = new ServiceParams(
				EnumData.RequestType.REG_BY_PHONE_NO_NEW.order(), "", "");
		serviceParams.put("mName", et_name.getText().toString().trim());
		serviceParams.put("phoneNo", phoneNumber.trim());

		String pwd = et_pwd.getText().toString().trim();
		
		// The request carries the MD5Util.md32 result of the trimmed text rather than the typed
		// password.
		pwd = MD5Util.md32(pwd);
		
		serviceParams.put("pwd", pwd);

		UserService.getDataFromServer(true, serviceParams,
				new ServiceRequester(this)
				{

					@Override
					public void onResult(ResultEx result)
					{
						// A failed result takes no action in this callback.
						if (result.isSuccess())
						{
							WPfCommon.getInstance()
									.put("key_new_reg", true);
							WPfCommon.getInstance().put(
									"user_account", phoneNumber);
							// The stored value is recomputed from the field's current text with
							// the same trim and md32 steps used for the request.
							WPfCommon.getInstance().put(
									"user_pwd",
									MD5Util.md32(et_pwd.getText().toString().trim()));
							
							Intent intent = new Intent(RegPwdActivity.this,
									RegSuccessActivity.class);
							intent.putExtra("type", "4");
							startActivity(intent);
						}
					}
				});
	}

	@Override
	public void onClick(final View v)
	{
		super.onClick(v);
		if (v == btn_next)
		{
			// Inputs are trimmed before checking, so "  ab " is tested as "ab". The name must be 2
			// to 20 characters from the CJK range, ASCII letters, digits, underscore, dot, space
			// or hyphen: "Li Wei" passes, "A" fails on length.
			if (StrUtil.isEmptyOrNull(et_name.getText().toString()
					.trim()))
			{
				DialogUtil.commonShowDialog(this,
						getString(R.string.name_null)).show();
			} else if (!RegexUtil.matchString(
					et_name.getText().toString().trim(), "^[\\u4e00-\\u9fa5a-zA-Z_0-9. -]{2,20}$"))
			{
				DialogUtil.commonShowDialog(this,
						getString(R.string.name_error)).show();
			}
			else if (StrUtil
					.isEmptyOrNull(et_pwd.getText().toString().trim()))
			{
				DialogUtil.commonShowDialog(this,
						getString(R.string.pwd_null)).show();
			} else if (et_pwd.getText().toString().trim().length() < 6)
			{
				DialogUtil.commonShowDialog(this,
						getString(R.string.pwd_too_short)).show();
			} else
			{
				register();
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		int vId = buttonView.getId();
		
		// Checked shows the password and sets the label to 隐藏 (hide); unchecked masks it and sets
		// the label to 显示 (show).
		int inputType = isChecked ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		String btnText = isChecked ? "隐藏" : "显示";
		
		buttonView.setText(btnText);
		
		// The label changes for any button routed here, but only ckb_reg_pwd_show changes the
		// password field.
		switch(vId){
			case R.id.ckb_reg_pwd_show:
				this.et_pwd.setInputType(inputType);
				StrUtil.etSelectionLast(et_pwd);
				break;
		}
	}
}
