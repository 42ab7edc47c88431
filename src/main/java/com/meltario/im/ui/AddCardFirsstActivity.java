/*
 * Real-name step of card binding. It shows the bank name and the last four card digits from the
 * "resultObj" model, fills in the name and ID, and asks for the phone number kept at the bank.
 * After local checks it requests a verification code, and a VerificationCodeDialog collects it.
 * Submitting the code calls bindCard with codeVO.mobileToken from the send-code response, so a
 * code must be requested before one is submitted. On success it sets RESULT_OK, which makes
 * AddCardActivity finish, opens SettingPswdActivity and closes itself.
 */
package com.meltario.im.ui;

import android.content.Intent;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.TextView;

import com.meltario.im.R;
import com.meltario.im.config.ConstantUtil;
import com.meltario.im.http.HttpManager;
import com.meltario.im.model.BaseResModel;
import com.meltario.im.model.CodeModel;
import com.meltario.im.model.SubmitCardResModel;
import com.meltario.im.util.callback.INetCallbackImpl;
import com.meltario.im.util.task.NetProcessTask;
import com.meltario.im.utils.KeyboardUtil;
import com.meltario.im.utils.StringUtil;
import com.meltario.im.utils.TaskUtil;
import com.meltario.im.utils.ToastUtil;
import com.meltario.im.widget.ActionBarView;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.meltario.im.widget.FloatingLabelTextView;
import com.meltario.im.widget.VerificationCodeDialog;

public class AddCardFirsstActivity extends BaseActivity {

	private TextView mTv_bankname;
	private FloatingLabelTextView mFtv_username;
	private FloatingLabelTextView mFtv_identityno;
	private FloatingLabelTextView mFtv_phone;
	private TextView mTv_protocol;
	private Button mBtn_next;
	/**
	 * Built on the first code request and reused for every resend, so its listener stays wired to
	 * this activity.
	 */
	private VerificationCodeDialog dialog = null;

	private SubmitCardResModel submitCardnoResp = null;
	/**
	 * Set whenever the send-code call returns a CodeModel, whether or not it succeeded; submitCode
	 * reads its mobileToken.
	 */
	CodeModel codeVO;

	@Override
	public int getLayoutId() {
		return R.layout.activity_add_card_first;
	}

	@Override
	public void initView() {
		actionBarView = (ActionBarView) findViewById(R.id.actionbar);
		mTv_bankname = (TextView) findViewById(R.id.tv_bankname);
		mFtv_username = (FloatingLabelTextView) findViewById(R.id.ftv_username);
		mFtv_identityno = (FloatingLabelTextView) findViewById(R.id.ftv_identityno);
		mFtv_phone = (FloatingLabelTextView) findViewById(R.id.ftv_phone);
		mTv_protocol = (TextView) findViewById(R.id.tv_protocol);
		mBtn_next = (Button) findViewById(R.id.btn_next);
		// Only the agreement title turns red: the prefix is 10 characters and the full text 20, so
		// the span covers indices 10 to 20.
		SpannableString spannableString1 = new SpannableString("点击下一步视为您同意《示例科技用户协议》");
		spannableString1
				.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
						"点击下一步视为您同意".length(), "点击下一步视为您同意《示例科技用户协议》".length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mTv_protocol.setText(spannableString1);

		submitCardnoResp = (SubmitCardResModel) getIntent().getSerializableExtra("resultObj");
		if (submitCardnoResp != null){
			// The bank name is followed by the last four digits; a 16-digit card number gives
			// substring(12, 16).
			mTv_bankname.setText(submitCardnoResp.bankName + "（" + submitCardnoResp.bankCardNo.substring(submitCardnoResp.bankCardNo.length() - 4, submitCardnoResp.bankCardNo.length()) + "）");
			mFtv_username.setText(submitCardnoResp.realName);
			mFtv_identityno.setText(submitCardnoResp.identityNo);
			mFtv_username.focus(true);
			mFtv_identityno.focus(true);
			mFtv_phone.focus(true);
		}
		// The phone field gets a phone keypad, which opens right away since the other fields are
		// usually filled in already.
		mFtv_phone.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		KeyboardUtil.popInputMethod(mFtv_phone.getEditText());
	}

	@Override
	public void initListener() {
		mTv_protocol.setOnClickListener(this);
		mBtn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(int id) {
		// The protocol link opens the in-app browser in protocol mode at
		// ConstantUtil.H5_PROTOCOL_URL.
		if (id == R.id.tv_protocol){
			Intent intent = new Intent(this, EnBrowserActivity.class);
			intent.putExtra("isProtocol", true);
			intent.putExtra("title", "用户协议");
			intent.putExtra("url", ConstantUtil.H5_PROTOCOL_URL);
			startActivity(intent);
		} else if (id == R.id.btn_next){
			// Checks run in the order name, ID, phone, and each stops at the first failure with
			// its own toast; the name and ID are trimmed, but the phone is not.
			String userName = mFtv_username.getText().toString().trim();

			if (StringUtil.isEmpty(userName)){
				ToastUtil.showToast(this, getString(R.string.name_tip));
				return;
			}

			String idCardNum = mFtv_identityno.getText().toString().trim();
			if (!StringUtil.isIDCard(idCardNum)) {
				ToastUtil.showToast(this, getString(R.string.idcard_tip));
				return;
			}

			String phone = mFtv_phone.getText().toString();
			if (!StringUtil.isMobile(phone)) {
				ToastUtil.showToast(this, getString(R.string.phone_tip));
				return;
			}

			reqVerifyCode();
		}
	}

	private void reqVerifyCode() {
		// The first call creates the dialog with the current phone and routes resend back here and
		// submit to submitCode; later calls only refresh the shown phone when the field is not
		// blank.
		if (dialog == null) {
			dialog = new VerificationCodeDialog(this, mFtv_phone.getText().toString());
			dialog.setOnClickListener(new VerificationCodeDialog.OnClickListener() {
				@Override
				public void sendCode(TextView tv) {
					reqVerifyCode();
				}

				@Override
				public void subCode(String verifyCode) {
					submitCode(verifyCode);
				}
			});
		} else {
			if (StringUtil.isNotEmpty(mFtv_phone.getText().toString().trim())) {
				dialog.refreshPhoneNum(mFtv_phone.getText().toString());
			}
		}

		// An empty phone stops the request before any network call, even if the dialog already
		// exists.
		final String phone = mFtv_phone.getText().toString();
		if (phone == null || phone.isEmpty() || phone.length() == 0) {
			ToastUtil.showToast(this, "请输入银行预留手机号");
			return;
		}

		NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
			public Object doInBackground(int reqCode, Object... params) {
				// This call sends the name and ID as edited in the fields, as bindCard does.
				return HttpManager.sendCode(staticToken, mFtv_username.getText().toString().trim(),
						mFtv_identityno.getText().toString().trim(), submitCardnoResp.bankNo, submitCardnoResp.bankCardNo, mFtv_phone.getText().toString());
			}

			public void onPostExecute(int reqCode, Object result) {
				super.onPostExecute(reqCode, result);
				if (result != null && result instanceof CodeModel) {
					codeVO = (CodeModel) result;
					// On success the dialog is marked as sent and shown if hidden; on failure only
					// the server message appears and the dialog is left as it was.
					if (codeVO.isSuc()) {
						ToastUtil.showToast(AddCardFirsstActivity.this, "验证码发送成功");
						dialog.sendCodeSuc();
						if (!dialog.isShowing()) {
							dialog.show();
						}
					} else {
						ToastUtil.showToast(AddCardFirsstActivity.this, codeVO.respmsg);
					}
				}
			}
		}, new CommonProgressDialog(this));
		TaskUtil.excuteAsyncTask(task);
	}

	private void submitCode(final String code) {
		// The code must be exactly six characters: "" gets one toast, "12345" another, and only
		// "123456" and other six-character codes go on.
		if (code == null || code.length() == 0) {
			ToastUtil.showToast(context, "请输入验证码");
		} else if (code.length() != 0 && code.length() != 6) {
			ToastUtil.showToast(context, "请输入正确验证码");
		} else {
			// The keyboard is hidden before binding starts, so it does not cover the progress
			// dialog.
			KeyboardUtil.hideKeyboard(this);
			NetProcessTask task =
					new NetProcessTask(this, new INetCallbackImpl() {
								public Object doInBackground(int reqCode, Object... params) {
									return HttpManager.bindCard(codeVO.mobileToken, staticToken,
											mFtv_username.getText().toString().trim(),
											mFtv_identityno.getText().toString().trim(),
											submitCardnoResp.bankNo,
											submitCardnoResp.bankCardNo,
											mFtv_phone.getText().toString(),
											code);
								}

								@Override
								public void onPostExecute(int reqCode, Object result) {
									if (result != null && result instanceof BaseResModel) {
										BaseResModel baseResp = (BaseResModel)result;
										// On success the code dialog closes, and RESULT_OK reaches
										// AddCardActivity through its 261 handler, which finishes
										// it. The password screen opens before this one ends.
										if (baseResp.isSuc()){
											if (dialog.isShowing()){
												dialog.dismiss();
											}
											ToastUtil.showToast(AddCardFirsstActivity.this, "银行卡绑定成功");
											setResult(RESULT_OK);
											startActivity(new Intent(AddCardFirsstActivity.this, SettingPswdActivity.class));
											finish();
										}else{
											ToastUtil.showToast(AddCardFirsstActivity.this, baseResp.respmsg);
										}
									}
								}
							},
							new CommonProgressDialog(this));
			TaskUtil.excuteAsyncTask(task);
		}
	}
}
