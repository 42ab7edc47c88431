/*
 * Second step of binding a bank card. It shows the holder, identity number and card passed in the
 * "resultObj" extra, and takes the phone number the bank has on file. The next-step button checks
 * that phone and calls reqVerifyCode. That method's background task asks the server to send an SMS
 * code and, on success, opens a VerificationCodeDialog that is built only once. The dialog calls
 * back into reqVerifyCode to resend and into submitCode to submit. submitCode sends the
 * mobileToken kept in codeVO from the last send-code response, so a code must be requested before
 * binding. A successful bind finishes the screen with RESULT_OK.
 */
package com.meltario.im.ui;

import android.content.Intent;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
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

public class AddCardSecondActivity extends BaseActivity {

    private TextView mTv_username; // 银行户名
    private TextView mTv_identityno; // 身份证号
    private TextView mTv_cardname; // 银行卡信息
    private FloatingLabelTextView mFtv_phone; // 手机号
    private TextView mTv_protocol;// 用户协议

    private Button mBtn_next_step2; // 下一步

    /**
     * Built on the first code request and reused after that; its callbacks resend the code and
     * submit it.
     */
    private VerificationCodeDialog dialog = null; // 验证码弹窗
    /**
     * Latest send-code response, stored whether or not it succeeded; submitCode reads its
     * mobileToken.
     */
    private CodeModel codeVO; // 验证码信息
    /**
     * Card data from the previous step; both network calls here read the real name, identity
     * number, bank number and card number from it.
     */
    private SubmitCardResModel submitCardnoResp = null; // 查询银行卡信息

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_card_second;
    }

    @Override
    public void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        mTv_username = (TextView) findViewById(R.id.tv_username);
        mTv_identityno = (TextView) findViewById(R.id.tv_identityno);
        mTv_cardname = (TextView) findViewById(R.id.tv_cardname);
        mFtv_phone = (FloatingLabelTextView) findViewById(R.id.ftv_phone);

        mTv_protocol = (TextView) findViewById(R.id.tv_protocol);
        mBtn_next_step2 = (Button) findViewById(R.id.btn_next_step2);


        // 用户协议 颜色 变化
        String mess = "点击下一步视为您同意《示例平台用户协议》";
        SpannableString spannableString1 = new SpannableString(mess);
        // The span starts at the length of the prefix sentence, so only the bracketed agreement
        // name turns red: the prefix has 10 characters and the whole message 20, giving the range
        // 10 to 20. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured.
        spannableString1.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.red)),
                "点击下一步视为您同意".length(), mess.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_protocol.setText(spannableString1);

        submitCardnoResp = (SubmitCardResModel) getIntent()
                .getSerializableExtra("resultObj");

        // Without the extra, the labels stay empty and the phone field keeps its layout input
        // type.
        if (submitCardnoResp != null) {
            mTv_username.setText(submitCardnoResp.realName);
            mTv_identityno.setText(StringUtil.replace(submitCardnoResp.identityNo));
            // Label is the bank name plus the last four characters of the card number in brackets,
            // e.g. a card ending in 1234 gives "name(1234)"; the substring needs at least four
            // characters.
            String str_cardname = submitCardnoResp.bankName
                    + "("
                    + submitCardnoResp.bankCardNo.substring(submitCardnoResp.bankCardNo
                    .length() - 4, submitCardnoResp.bankCardNo.length())
                    + ")";
            mTv_cardname.setText(str_cardname);
            mFtv_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        KeyboardUtil.popInputMethod(mFtv_phone.getEditText());
    }

    @Override
    public void initListener() {
        mTv_protocol.setOnClickListener(this);
        mBtn_next_step2.setOnClickListener(this);

    }

    @Override
    public void onClick(int id) {
        // Ids arrive through BaseActivity.onClick(View), which forwards the clicked view's id.
        if (id == R.id.tv_protocol) {
            // 用户协议
            Intent mintent = new Intent(this, EnBrowserActivity.class);
            mintent.putExtra("isProtocol", true);
            mintent.putExtra("title", "用户协议");
            mintent.putExtra("url", ConstantUtil.H5_PROTOCOL_URL);
            startActivity(mintent);

        } else if (id == R.id.btn_next_step2) {
            String phone = mFtv_phone.getText().toString();
            // A phone that fails StringUtil.isMobile only gets a toast; no dialog is built and no
            // request is made.
            if (!StringUtil.isMobile(phone)) {
                ToastUtil.showToast(this, getString(R.string.phone_tip));
            } else {
                reqVerifyCode();
            }
        }
    }

    /**
     * 发送验证码
     */
    private void reqVerifyCode() {
        // The first call builds the dialog with the current phone. Later calls, including resends
        // from the dialog itself, only push a non-blank phone into it.
        if (dialog == null) {
            dialog = new VerificationCodeDialog(this, mFtv_phone.getText().toString());
            dialog.setOnClickListener(new VerificationCodeDialog.OnClickListener() {
                @Override
                public void sendCode(TextView tv) {
                    // A resend goes through this same method, so it issues a fresh send-code
                    // request with the current phone text.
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

        String phone = mFtv_phone.getText().toString();
        // An empty phone stops here, after the dialog may already have been built but before any
        // request.
        if (phone == null || phone.isEmpty() || phone.length() == 0) {
            ToastUtil.showToast(this, "请输入银行预留手机号");
            return;
        }

        // 获取验证码
        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {

            @Override
            public Object doInBackground(int reqCode, Object... params) {
                // Runs off the main thread and reads the phone field and the shared staticToken at
                // the moment it executes.
                return HttpManager.sendCode(staticToken, submitCardnoResp.realName,
                        submitCardnoResp.identityNo, submitCardnoResp.bankNo,
                        submitCardnoResp.bankCardNo, mFtv_phone.getText().toString()
                );
            }

            @Override
            public void onPostExecute(int reqCode, Object result) {
                super.onPostExecute(reqCode, result);
                if (result != null) {
                    if (result instanceof CodeModel) {
                        codeVO = (CodeModel) result;
                        // Only a successful response marks the dialog as sent and shows it if
                        // hidden. A failure shows the server's respmsg and leaves the dialog as it
                        // is.
                        if (codeVO.isSuc()) {
                            ToastUtil.showToast(AddCardSecondActivity.this, "验证码发送成功");
                            dialog.sendCodeSuc();
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                        } else {
                            ToastUtil.showToast(AddCardSecondActivity.this,
                                    codeVO.respmsg);
                        }
                    }
                }
            }
        }, new CommonProgressDialog(this));
        TaskUtil.excuteAsyncTask(task);
    }

    /**
     * 提交信息
     *
     * @param code
     */
    private void submitCode(final String code) {
        // An empty code and any length other than six are rejected with different toasts before
        // any request is made.
        if (code == null || code.length() == 0) {
            ToastUtil.showToast(context, "请输入验证码");
            return;
        }
        if (code.length() != 0 && code.length() != 6) {
            ToastUtil.showToast(context, "请输入正确验证码");
            return;
        }
        KeyboardUtil.hideKeyboard(this);
        // 绑定银行卡
        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {

            @Override
            public Object doInBackground(int reqCode, Object... params) {
                // Binding sends the mobileToken from the latest send-code response, together with
                // the same card data, the current phone text and the entered code.
                return HttpManager.bindCard(codeVO.mobileToken, staticToken,
                        submitCardnoResp.realName, submitCardnoResp.identityNo,
                        submitCardnoResp.bankNo, submitCardnoResp.bankCardNo, mFtv_phone.getText().toString(),
                        code);
            }

            @Override
            public void onPostExecute(int reqCode, Object result) {

                if (result != null) {
                    if (result instanceof BaseResModel) {
                        BaseResModel baseResp = (BaseResModel) result;
                        // On success the code dialog closes, RESULT_OK is set for the caller and
                        // this screen finishes. On failure the dialog stays open and the server
                        // message is shown.
                        if (baseResp.isSuc()) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            ToastUtil.showToast(AddCardSecondActivity.this, "银行卡绑定成功");
                            setResult(RESULT_OK);
                            finish();

                        } else {
                            ToastUtil.showToast(AddCardSecondActivity.this,
                                    baseResp.respmsg);
                        }

                    }
                }
            }
        }, new CommonProgressDialog(this));
        TaskUtil.excuteAsyncTask(task);
    }

}
