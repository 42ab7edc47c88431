/*
 * Completes card binding for users whose card response needs identity details: it shows the bank
 * and last four card digits, prefills name and ID number from the passed response, and asks for
 * the bank-registered phone. After local checks it requests an SMS code, then binds the card using
 * that code. One VerificationCodeDialog is created and reused; its resend action re-runs
 * reqVerifyCode and its submit action runs submitCode. submitCode reads mobileToken from codeVO,
 * which only a send-code response sets, so a code request must come first. On a successful bind it
 * returns RESULT_OK and may open password setup.
 */
package com.velnetor.walletpaylib.ui;

import android.content.Intent;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnetor.walletpaylib.R;
import com.meltario.im.util.callback.INetCallbackImpl;
import com.meltario.im.config.ConstantUtil;
import com.meltario.im.config.JRMFConfig;
import com.meltario.im.http.HttpManager;
import com.meltario.im.model.BaseResModel;
import com.meltario.im.model.CodeModel;
import com.meltario.im.model.SubmitCardResModel;
import com.meltario.im.util.task.NetProcessTask;
import com.meltario.im.utils.KeyboardUtil;
import com.meltario.im.manager.SPManager;
import com.meltario.im.utils.StringUtil;
import com.meltario.im.utils.TaskUtil;
import com.meltario.im.utils.ToastUtil;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.meltario.im.widget.FloatingLabelTextView;
import com.velnetor.walletpaylib.widget.StatusBar;
import com.meltario.im.widget.VerificationCodeDialog;

public class AddCardFirsstActivity extends BaseActivity {

    private StatusBar statusBar;
    private TextView mTv_bankname;
    private FloatingLabelTextView mFtv_username;
    private FloatingLabelTextView mFtv_identityno;
    private FloatingLabelTextView mFtv_phone;
    private TextView mTv_protocol;
    private Button mBtn_next;

    /**
     * Response passed in from the card-number screen; its bankNo and bankCardNo feed both the
     * send-code and bind requests.
     */
    private SubmitCardResModel submitCardnoResp = null;
    /**
     * Built lazily on the first code request and reused for the lifetime of the activity.
     */
    private VerificationCodeDialog dialog = null;
    /**
     * Latest send-code response, overwritten on each one; its mobileToken is passed to bindCard.
     */
    CodeModel codeVO;

    @Override
    public int getLayoutId() {
        return R.layout.wp_activity_add_card_first;
    }

    @Override
    public void initView() {
        statusBar = (StatusBar) findViewById(R.id.statusBar);
        statusBar.setBackGround(JRMFConfig.getCommonTitleBarColor());
        mTv_bankname = (TextView) findViewById(R.id.tv_bankname);
        mFtv_username = (FloatingLabelTextView) findViewById(R.id.ftv_username);
        mFtv_identityno = (FloatingLabelTextView) findViewById(R.id.ftv_identityno);
        mFtv_phone = (FloatingLabelTextView) findViewById(R.id.ftv_phone);
        mTv_protocol = (TextView) findViewById(R.id.tv_protocol);
        mBtn_next = (Button) findViewById(R.id.btn_next);

        String mess = "点击下一步视为您同意《示例科技用户协议》";
        SpannableString spannableString1 = new SpannableString(mess);
        // Colours only the agreement name: the span starts at the length of the lead-in text and
        // runs to the end of the message.
        spannableString1.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.title_bar_color)), "点击下一步视为您同意".length(), mess.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_protocol.setText(spannableString1);

        submitCardnoResp = (SubmitCardResModel) getIntent().getSerializableExtra("resultObj");
        if (submitCardnoResp != null) {
            // Shows the bank name followed by the last four card digits in full-width parentheses;
            // a card ending in 1234 displays as bankName（1234）.
            mTv_bankname.setText(submitCardnoResp.bankName+"（"+submitCardnoResp.bankCardNo.substring(submitCardnoResp.bankCardNo.length() - 4, submitCardnoResp.bankCardNo.length() )+"）");
            mFtv_username.setText(submitCardnoResp.realName);
            mFtv_identityno.setText(submitCardnoResp.identityNo);
            mFtv_username.focus(true);
            mFtv_identityno.focus(true);
            mFtv_phone.focus(true);
        }
        statusBar.setTitle("添加银行卡");
        // Switches the phone field to a phone keypad.
        mFtv_phone.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        // 弹出输入法
        KeyboardUtil.popInputMethod(mFtv_phone.getEditText());
    }

    @Override
    public void initListener() {
        mTv_protocol.setOnClickListener(this);
        mBtn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_protocol) {
            Intent intent = new Intent(this, EnBrowserActivity.class);
            intent.putExtra("isProtocol", true);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", ConstantUtil.H5_PROTOCOL_URL);
            startActivity(intent);
        } else if (id == R.id.btn_next) {
            // Checks run in the order name, ID number, phone, and the first failure toasts and
            // returns; name and ID are trimmed but the phone is read as typed.
            String userName = mFtv_username.getText().toString().trim();
            if (StringUtil.isEmpty(userName)) {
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

    /**
     * 获取验证码
     */
    private void reqVerifyCode() {
        // The first call builds the dialog with the current phone and wires its two callbacks;
        // later calls, from resend or another Next tap, only refresh the dialog's phone when the
        // field is not blank.
        if (dialog == null) {
            dialog = new VerificationCodeDialog(this, mFtv_phone.getText().toString());
            dialog.setOnClickListener(new VerificationCodeDialog.OnClickListener() {
                @Override
                public void sendCode(TextView v) {
                    reqVerifyCode();
                }

                @Override
                public void subCode(String code) {
                    submitCode(code);
                }
            });
        } else {
            if (StringUtil.isNotEmpty(mFtv_phone.getText().toString().trim())) {
                dialog.refreshPhoneNum(mFtv_phone.getText().toString());
            }
        }

        final String phone = mFtv_phone.getText().toString();
        if (phone == null || phone.isEmpty() || phone.length() == 0) {
            ToastUtil.showToast(this, "请输入银行预留手机号");
            return;
        }
        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
            @Override
            public Object doInBackground(int reqCode, Object... params) {
                // Sends the current field values rather than the prefilled ones, so edits to name
                // or ID reach the server.
                return HttpManager.sendCode(userToken, mFtv_username.getText().toString().trim(),
                        mFtv_identityno.getText().toString().trim(), submitCardnoResp.bankNo,
                        submitCardnoResp.bankCardNo, mFtv_phone.getText().toString());
            }

            @Override
            public void onPostExecute(int reqCode, Object result) {
                super.onPostExecute(reqCode, result);
                if (result != null && result instanceof CodeModel) {
                    codeVO = (CodeModel) result;
                    // The dialog is shown only after a successful send; on failure it keeps its
                    // state and the server message is toasted.
                    if (codeVO.isSuc()) {
                        ToastUtil.showToast(AddCardFirsstActivity.this, "验证码发送成功");
                        dialog.sendCodeSuc();
                        if (!dialog.isShowing())
                            dialog.show();

                    } else {
                        ToastUtil.showToast(AddCardFirsstActivity.this, codeVO.respmsg);
                    }
                }
            }
        }, new CommonProgressDialog(this));
        TaskUtil.excuteAsyncTask(task);
    }

    /**
     * 提交验证码
     */
    private void submitCode(final String code) {
        // Empty input is rejected first; after that only codes of exactly six characters are
        // submitted, any other length getting the "enter a correct code" toast.
        if (code == null || code.length() == 0) {
            ToastUtil.showToast(context, "请输入验证码");
            return;
        }
        if (code.length() == 0 || code.length() == 6) {
            KeyboardUtil.hideKeyboard(this);
            // This task is given no dialog and uses its own progress dialog, dismissed first in
            // onPostExecute whatever the result, before the type check.
            final CommonProgressDialog commonProgressDialog = new CommonProgressDialog(context);
            commonProgressDialog.show();
            NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
                @Override
                public Object doInBackground(int reqCode, Object... params) {
                    // The real name, ID number and phone number are taken from the editable fields.
                    return HttpManager.bindCard(codeVO.mobileToken, userToken, mFtv_username.getText().toString().trim(),
                            mFtv_identityno.getText().toString().trim(), submitCardnoResp.bankNo, submitCardnoResp.bankCardNo,
                            mFtv_phone.getText().toString(),code);
                }

                @Override
                public void onPostExecute(int reqCode, Object result) {
                    commonProgressDialog.dismiss();
                    if (result != null && result instanceof BaseResModel) {
                        BaseResModel baseResp = (BaseResModel) result;
                        if (baseResp.isSuc()) {
                            // Closes the code dialog before leaving the screen.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            ToastUtil.showToast(AddCardFirsstActivity.this, "银行卡绑定成功");
                            // RESULT_OK reaches AddCardActivity under request 261, which then
                            // finishes as well.
                            AddCardFirsstActivity.this.setResult(RESULT_OK);
                            // "isVailPwd" defaults to false, so the password setup screen opens
                            // unless the flag is stored as true; this screen finishes in both
                            // cases.
                            boolean isVailPwd = SPManager.getInstance().getBoolean(context, "isVailPwd", false);
                            if (!isVailPwd) {
                                startActivity(new  Intent(AddCardFirsstActivity.this,SettingPswdActivity.class));
                            }
                            finish();
                        } else {
                            ToastUtil.showToast(AddCardFirsstActivity.this, baseResp.respmsg);
                        }
                    }
                }
            }, null);
            TaskUtil.excuteAsyncTask(task);
        } else {
            ToastUtil.showToast(context, "请输入正确验证码");
        }
    }

}
