/*
 * Runs the forgot-password flow for the six-digit payment password. The user enters name, ID card
 * number and phone, which are validated before any request. `sendCode` requests a verification
 * code, keeps the returned `mobileToken` in `serialId` and starts a 90-second resend countdown.
 * `exeReset` then sends `serialId`, phone, code and new password, and only runs after a code
 * request has succeeded in this activity instance. The activity closes when the reset succeeds.
 */
package com.velnetor.walletpaylib.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnetor.walletpaylib.R;
import com.meltario.im.util.callback.INetCallbackImpl;
import com.meltario.im.config.JRMFConfig;
import com.meltario.im.http.HttpManager;
import com.meltario.im.model.BaseResModel;
import com.meltario.im.model.CodeModel;
import com.meltario.im.util.task.NetProcessTask;
import com.meltario.im.utils.KeyboardUtil;
import com.meltario.im.utils.StringUtil;
import com.meltario.im.utils.TaskUtil;
import com.meltario.im.utils.ToastUtil;
import com.meltario.im.widget.ClearEditText;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.velnetor.walletpaylib.widget.StatusBar;
import com.meltario.im.wrapper.BaseTextWatcher;
import com.ta.utdid2.android.utils.StringUtils;

public class RestPswdActivity extends BaseActivity {
	private Button btn_next;
	private ClearEditText et_username,et_identity,et_userphone,et_vcode,et_password,et_confirm_pwd;
	private TextView tv_send_code;
	private StatusBar statusBar;
	/**
	 * Countdown that locks the send-code text; a new one is created on each successful code
	 * request.
	 */
	private MyCount mc;
	/**
	 * Token from the last code response, echoed back in the reset request to pair it with the code
	 * sent.
	 */
	private String serialId;
	/**
	 * Becomes true only after a successful code request, and gates the reset call in `exeReset`.
	 */
	private boolean hasReqVerCode = false;
	
	@Override
	public int getLayoutId() {
		return R.layout.wp_activity_rest_pswd;
	}

	@Override
	public void initView() {
		et_username = (ClearEditText)findViewById(R.id.et_username);
		et_identity = (ClearEditText)findViewById(R.id.et_identity);
		et_userphone = (ClearEditText)findViewById(R.id.et_userphone);
		et_vcode = (ClearEditText)findViewById(R.id.et_vcode);
		et_password = (ClearEditText)findViewById(R.id.et_password);
		et_confirm_pwd = (ClearEditText)findViewById(R.id.et_confirm_pwd);
		tv_send_code = (TextView)findViewById(R.id.tv_send_code);
		btn_next = (Button) findViewById(R.id.btn_next);
		statusBar = (StatusBar) findViewById(R.id.statusBar);
		statusBar.setBackGround(JRMFConfig.getCommonTitleBarColor());
		// Shows a numeric keypad and masks the new password as it is typed.
		et_password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The next button starts disabled and stays so until the password field holds exactly six
		// characters.
		setClickable(false);
		KeyboardUtil.popInputMethod(et_username);	// 弹出键盘
	}
	
	@Override
	protected void initData(Bundle bundle) {
		statusBar.setTitle("忘记密码");
	}
	
	/**
	 * Enables or disables the next button and swaps its background and text colour so the state is
	 * visible.
	 */
	private void setClickable(boolean flag){
		if (flag){
			setClickable(btn_next,true);
			btn_next.setBackgroundResource(R.drawable.selector_btn_pay);
			btn_next.setTextColor(getResources().getColor(R.color.white));
		}else{
			setClickable(btn_next,false);
			btn_next.setBackgroundResource(R.drawable._bg_gray_round);
			btn_next.setTextColor(getResources().getColor(R.color.black));
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_send_code) {
			sendCode();
		} else if (id == R.id.btn_next) {
			exeReset();
		} 
	}
	
	@Override
	public void initListener() {
		tv_send_code.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
		et_password.addTextChangedListener(new BaseTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Only a length of exactly 6 enables the button, so 5 or 7 characters both disable
				// it again.
				if (s != null && s.length() == 6) {
					setClickable(true);
				} else {
					setClickable(false);
				}
			}
		});
	}
	
	/**
	 * 验证用户信息的完整性
	 * @return
	 */
	private boolean checkUserInfo(){
		// Fields are checked in screen order, and only the first failing field is reported by a
		// toast.
		boolean isOk = false;
		String realname = et_username.getText().toString().trim();
		if (StringUtil.isEmpty(realname)){
			ToastUtil.showToast(this,"姓名不能为空");
		} else {
			String idCardNum = et_identity.getText().toString().trim();
			if (!StringUtil.isIDCard(idCardNum)){
				ToastUtil.showToast(this,"请输入正确的身份证号");
			} else {
				String phone = et_userphone.getText().toString().trim();
				if (!StringUtil.isMobile(phone)) {
					ToastUtil.showToast(this,"请输入正确的手机号码");
				} else {
					isOk = true;
				}
			}
		}
		return isOk;
	}
	
	/**
	 * 重置密码封装的操作
	 */
	private void exeReset(){
		// The same identity checks as for sending a code run again here, since the fields may have
		// changed since then.
		if (checkUserInfo()){
			String code = et_vcode.getText().toString().trim();
			if (StringUtils.isEmpty(code)){
				ToastUtil.showToast(this,"请输入验证码");
			} else {
				String newPwd = et_password.getText().toString().trim();
				String confirmPwd = et_confirm_pwd.getText().toString().trim();
				// The length check is repeated here because the button state follows only
				// `et_password`, not the confirmation field.
				if (StringUtils.isEmpty(newPwd) || newPwd.length()!=6){
					ToastUtil.showToast(this,"请输入6位新密码");
				} else if (StringUtil.isEmpty(confirmPwd)) {
					ToastUtil.showToast(this,"确认新密码不能为空");
				} else if (!newPwd.equals(confirmPwd)) {
					ToastUtil.showToast(this,"两次密码输入不一致");
				}else if (!hasReqVerCode) {
					ToastUtil.showToast(this,"请先获取验证码");
				} else {
					NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
						@Override
						public Object doInBackground(int reqCode, Object... params) {
							// Reads the raw, untrimmed field text on the background thread, while
							// the checks above used trimmed copies.
							return HttpManager.reSetPswd(serialId, userToken, et_userphone.getText().toString(), et_vcode.getText().toString(), et_password.getText().toString());
						}
						@Override
						public void onPostExecute(int reqCode, Object result) {
							// A null or non-`BaseResModel` result returns without a toast, leaving
							// the screen as it was.
							if (result==null || !(result instanceof BaseResModel)) {
								return;
							} else {
								BaseResModel resp = (BaseResModel)result;
								if (resp.isSuc()){
									ToastUtil.showToast(RestPswdActivity.this,"密码修改成功");
									RestPswdActivity.this.finish();
								} else {
									ToastUtil.showToast(RestPswdActivity.this,resp.respmsg);
								}
							}
						}
					},new CommonProgressDialog(this));
					TaskUtil.excuteAsyncTask(task);
				}
			}
		}
	}
	
	/**
	 * 发送验证码封装的操作
	 */
	private void sendCode(){
		if (checkUserInfo()){
			KeyboardUtil.hideKeyboard(this);
			final String realname = et_username.getText().toString().trim();
			final String identity = et_identity.getText().toString().trim();
			final String phone = et_userphone.getText().toString();
			NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
				@Override
				public Object doInBackground(int reqCode, Object... params) {
					// Name and ID were captured as final locals before the task, so the background
					// thread does not read the views for them.
					return HttpManager.sendResetPswdCode(userToken,realname,identity,phone.trim());
				}
				@Override
				public void onPostExecute(int reqCode, Object result) {
					if (result==null || !(result instanceof CodeModel)) {
						ToastUtil.showToast(RestPswdActivity.this, getString(R.string.network_error));
					} else {
						CodeModel resp = (CodeModel)result;
						// `serialId` is overwritten even when the response reports failure.
						serialId = resp.mobileToken;
						if (resp.isSuc()){
							hasReqVerCode = true;
							// 90000 ms total with a 1000 ms tick gives about 90 one-second updates
							// of the label.
							mc = new MyCount(90000, 1000);
							mc.start();
							ToastUtil.showToast(RestPswdActivity.this, "验证码发送成功");
						} else {
							ToastUtil.showToast(RestPswdActivity.this, resp.respmsg);
						}
					}
				}
			}, new CommonProgressDialog(this));
			TaskUtil.excuteAsyncTask(task);
		}
	}
	
	public class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 89500 ms left shows "89秒", and the label is re-locked
			// on every tick.
			tv_send_code.setText((millisUntilFinished / 1000) + "秒");
			tv_send_code.setClickable(false);
		}
		
		@Override
		public void onFinish() {
			tv_send_code.setText("重新发送");
			// Unlocks the label once the countdown ends, so another code can be requested.
			tv_send_code.setClickable(true);
		}
	}
}
