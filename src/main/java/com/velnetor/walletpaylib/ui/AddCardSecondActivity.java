/*
 * Second step of binding a bank card. It shows the holder's name, identity number and card from
 * the previous screen, collects a mobile number, requests an SMS code for that number and then
 * submits the code to bind the card. The card data arrives as a SubmitCardResModel in the
 * "resultObj" extra, and both network calls reuse it together with the shared userToken. A
 * successful code request stores a CodeModel whose mobileToken the bind call needs, so binding
 * depends on a send having succeeded first. After a successful bind the screen returns RESULT_OK
 * to its caller and closes.
 */
package com.velnetor.walletpaylib.ui;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.InputType;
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
import com.meltario.im.utils.StringUtil;
import com.meltario.im.utils.TaskUtil;
import com.meltario.im.utils.ToastUtil;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.meltario.im.widget.FloatingLabelTextView;
import com.velnetor.walletpaylib.widget.StatusBar;
import com.meltario.im.widget.VerificationCodeDialog;

public class AddCardSecondActivity extends BaseActivity{

    private StatusBar statusBar;

    private TextView mTv_username;
    private TextView mTv_identityno;
    private TextView mTv_cardname;
    private FloatingLabelTextView mFtv_phone;
    private TextView mTv_protocol;
    private Button mBtn_next_step2;

    /**
     * Created on the first code request and kept for later resends, which only update its phone
     * number.
     */
    private VerificationCodeDialog dialog = null; // 验证码对话框
    private SubmitCardResModel submitCardnoResp = null;
    /**
     * The last code-send response; its mobileToken is passed to the bind request in submitCode.
     */
    private CodeModel codeVO;


    @Override
    public int getLayoutId() {
        return R.layout.wp_activity_add_card_second;
    }

    @Override
    public void initView() {
        statusBar = (StatusBar) findViewById(R.id.statusBar);
        statusBar.setBackGround(JRMFConfig.getCommonTitleBarColor());
        mTv_username = (TextView) findViewById(R.id.tv_username);
        mTv_identityno = (TextView) findViewById(R.id.tv_identityno);
        mTv_cardname = (TextView) findViewById(R.id.tv_cardname);
        mFtv_phone = (FloatingLabelTextView) findViewById(R.id.ftv_phone);
        mTv_protocol = (TextView) findViewById(R.id.tv_protocol);
        mBtn_next_step2 = (Button) findViewById(R.id.btn_next_step2);


        String mess = "点击下一步视为您同意《示例钱包用户协议》";
        SpannableString spannableString1 = new SpannableString(mess);
        // Colors only the agreement title. The span starts after the 10-character prefix and runs
        // to the end of the string, so with this text it covers characters 10 to 20.
        spannableString1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_bar_color)),
                "点击下一步视为您同意".length(), mess.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_protocol.setText(spannableString1);

        // Card data from the previous step; both network requests below read its fields.
        submitCardnoResp = (SubmitCardResModel) getIntent().getSerializableExtra("resultObj");
        if(submitCardnoResp != null) {
            mTv_username.setText(submitCardnoResp.realName);
            mTv_identityno.setText(StringUtil.replace(submitCardnoResp.identityNo));
            // Shows the bank name followed by the last four digits, so a card number ending in
            // 5678 is shown as the bank name plus "(5678)".
            mTv_cardname.setText(submitCardnoResp.bankName + "(" + submitCardnoResp.bankCardNo.substring(submitCardnoResp.bankCardNo.length() - 4, submitCardnoResp.bankCardNo.length()) + ")");
            mFtv_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        statusBar.setTitle("添加银行卡");
        KeyboardUtil.popInputMethod(mFtv_phone.getEditText());

    }

    @Override
    public void initListener() {
        mTv_protocol.setOnClickListener(this);
        mBtn_next_step2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.tv_protocol) {
            Intent intent = new Intent(this, EnBrowserActivity.class);
            intent.putExtra("isProtocol",true);
            intent.putExtra("title","用户协议");
            intent.putExtra("url", ConstantUtil.H5_PROTOCOL_URL);
            startActivity(intent);
        } else if (id == R.id.btn_next_step2) {
            String phone = mFtv_phone.getText().toString();
            // The number is checked before any request, so an invalid phone never reaches the code
            // service.
            if(!StringUtil.isMobile(phone)) {
                ToastUtil.showToast(this, getString(R.string.phone_tip));
                return;
            }
            reqVerifyCode();
        }
    }

    private void reqVerifyCode() {
        // The dialog is built only once. When it already exists, only its phone number is
        // refreshed, and only if the field is non-blank.
        if(dialog == null) {
            dialog = new VerificationCodeDialog(this , mFtv_phone.getText().toString());
            dialog.setOnClickListener(new VerificationCodeDialog.OnClickListener() {
                @Override
                public void sendCode(TextView view) {
                    // The dialog's resend button reruns this whole method, which reuses the dialog
                    // and sends a new request.
                    reqVerifyCode();
                }

                @Override
                public void subCode(String code) {
                    submitCode(code);

                }
            });
        }else {
            if (StringUtil.isNotEmpty(mFtv_phone.getText().toString().trim()))
                dialog.refreshPhoneNum(mFtv_phone.getText().toString());
        }
        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
            @Override
            public Object doInBackground(int reqCode, Object... params) {
                // Requests a code for the current phone field value together with the card data
                // from the previous step.
                return HttpManager.sendCode(userToken , submitCardnoResp.realName,
                        submitCardnoResp.identityNo,submitCardnoResp.bankNo,submitCardnoResp.bankCardNo,mFtv_phone.getText().toString());
            }

            @Override
            public void onPostExecute(int reqCode, Object result) {
                super.onPostExecute(reqCode, result);
                // Only a CodeModel result is handled; any other result leaves the screen and the
                // dialog unchanged. On success the dialog is shown the first time and only
                // notified on resends.
                if (result != null && result instanceof CodeModel) {
                    codeVO = (CodeModel) result;
                    if (codeVO.isSuc()) {
                        ToastUtil.showToast(AddCardSecondActivity.this, "验证码发送成功");
                        dialog.sendCodeSuc();
                        if (!dialog.isShowing())
                            dialog.show();
                    } else {
                        ToastUtil.showToast(AddCardSecondActivity.this, codeVO.respmsg);
                    }
                }
            }
        }, new CommonProgressDialog(this));
        TaskUtil.excuteAsyncTask(task);
    }

    /**
     * 验证码校验
     */
    private void submitCode(final String code) {
        if (code == null || code.length() == 0) {
            ToastUtil.showToast(context,"请输入验证码");

        } else {
            // The code is known to be non-empty here, so only six-character codes pass. For
            // example, "12345" shows the correct-code prompt and sends nothing.
            if (code.length() != 0 && code.length() != 6) {
                ToastUtil.showToast(context,"请输入正确验证码");

            } else {
                KeyboardUtil.hideKeyboard(this);
                // This request shows its own progress dialog and passes null to the task, so the
                // dialog is dismissed in onPostExecute whatever the result.
                final CommonProgressDialog commonProgressDialog = new CommonProgressDialog(context);
                commonProgressDialog.show();
                NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
                    @Override
                    public Object doInBackground(int reqCode, Object... params) {
                        // mobileToken comes from the last successful code request, which ties the
                        // bind to that SMS code.
                        return HttpManager.bindCard(codeVO.mobileToken, userToken,
                                submitCardnoResp.realName,
                                submitCardnoResp.identityNo, submitCardnoResp.bankNo,
                                submitCardnoResp.bankCardNo, mFtv_phone.getText().toString(),code);
                    }

                    @Override
                    public void onPostExecute(int reqCode, Object result) {
                        commonProgressDialog.dismiss();
                        if (result != null && result instanceof BaseResModel) {
                            BaseResModel baseResp = (BaseResModel) result;
                            if (baseResp.isSuc()) {
                                // The code dialog is closed before the activity finishes.
                                if (AddCardSecondActivity.this.dialog.isShowing())
                                    dialog.dismiss();
                                ToastUtil.showToast(AddCardSecondActivity.this, "银行卡绑定成功");
                                // RESULT_OK tells the screen that started this one that a card was
                                // bound.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtil.showToast(AddCardSecondActivity.this, baseResp.respmsg);
                            }
                        }
                    }
                }, null);
                TaskUtil.excuteAsyncTask(task);
            }
        }
    }
}
