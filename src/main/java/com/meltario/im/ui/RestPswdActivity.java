/*
 * Password reset screen. The user enters name, ID number and phone, and tapping the send-code
 * label validates them and requests a verification code in the background. A successful request
 * stores the returned mobileToken in serialId, sets hasReqVerCode and starts a 90-second countdown
 * on the label. The next button is enabled only while the password field holds six characters;
 * tapping it validates everything again and then submits serialId, the inherited staticToken,
 * phone, code and new password, closing the screen on success. A code request must succeed before
 * a reset is submitted.
 */
package com.meltario.im.ui;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.meltario.im.R;
import com.meltario.im.http.HttpManager;
import com.meltario.im.model.BaseResModel;
import com.meltario.im.model.CodeModel;
import com.meltario.im.util.callback.INetCallbackImpl;
import com.meltario.im.util.task.NetProcessTask;
import com.meltario.im.utils.KeyboardUtil;
import com.meltario.im.utils.StringUtil;
import com.meltario.im.utils.TaskUtil;
import com.meltario.im.utils.ToastUtil;
import com.meltario.im.widget.ClearEditText;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.meltario.im.wrapper.BaseTextWatcher;
import com.ta.utdid2.android.utils.StringUtils;

/**
 * 密码重置页面
 */
public class RestPswdActivity extends BaseActivity {

    private ClearEditText et_username, et_identity, et_userphone, et_vcode, et_password, et_confirm_pwd;
    private Button btn_next;
    private TextView tv_send_code;
    /**
     * Set to true only after a successful code request and never reset, so exeReset refuses to
     * submit until then.
     */
    private boolean hasReqVerCode = false;
    /**
     * Assigned from the response's mobileToken whenever a non-null response arrives, including
     * failed ones, and sent as the first argument of the reset request.
     */
    private String serialId;
    /**
     * Each successful code request replaces this with a new countdown.
     */
    private MyCount mc;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rest_pswd;
    }

    @Override
    public void initView() {
        et_username = (ClearEditText) findViewById(R.id.et_username);
        et_identity = (ClearEditText) findViewById(R.id.et_identity);
        et_userphone = (ClearEditText) findViewById(R.id.et_userphone);
        et_vcode = (ClearEditText) findViewById(R.id.et_vcode);
        et_password = (ClearEditText) findViewById(R.id.et_password);
        et_confirm_pwd = (ClearEditText) findViewById(R.id.et_confirm_pwd);
        tv_send_code = (TextView) findViewById(R.id.tv_send_code);
        btn_next = (Button) findViewById(R.id.btn_next);
        // Numeric input only, which fits the six-character check in the watcher and in exeReset.
        et_password.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The button starts disabled until the password watcher sees six characters.
        setClickable(false);
        KeyboardUtil.popInputMethod(et_username);
    }

    /**
     * 切换下一步按钮的可点击状态、背景和文字颜色
     */
    private void setClickable( boolean flag) {
        // true gives the common selector background with white text; false gives the gray
        // background with black text.
        if (flag) {
            setClickable(btn_next, true);
            btn_next.setBackgroundResource(R.drawable.selector_common_btn);
            btn_next.setTextColor(getResources().getColor(R.color.white));
        } else {
            setClickable(btn_next, false);
            btn_next.setBackgroundResource(R.drawable._bg_gray_round);
            btn_next.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onClick(int id) {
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
                // Only the new-password field is watched, so the confirm field never affects the
                // button. For example, typing a sixth digit enables it and deleting one disables
                // it again.
                if (s != null && s.length() == 6) {
                    setClickable(true);
                } else {
                    setClickable(false);
                }
            }
        });
    }

    private void sendCode() {
        // Nothing is sent unless name, ID number and phone all pass checkUserInfo.
        if (checkUserInfo()) {
            KeyboardUtil.hideKeyboard(RestPswdActivity.this);
            final String realname = et_username.getText().toString().trim();
            final String identity = et_identity.getText().toString().trim();
            // The phone is not trimmed here; it is trimmed when passed to the request.
            final String phone = et_userphone.getText().toString();
            // With no staticToken the request is skipped and no message is shown.
            if (staticToken != null) {
                NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
                    @Override
                    public Object doInBackground(int reqCode, Object... params) {
                        return HttpManager.sendResetPswdCode(staticToken, realname, identity, phone.trim());
                    }
                    @Override
                    public void onPostExecute(int reqCode, Object result) {
                        CodeModel resp = (CodeModel) result;
                        // A null result leaves serialId and hasReqVerCode unchanged and starts no
                        // countdown.
                        if (resp == null) {
                            return;
                        }
                        serialId = resp.mobileToken;
                        if (resp.isSuc()) {
                            hasReqVerCode = true;
                            // 90 seconds in total, with a tick every second that updates the
                            // label.
                            mc = new MyCount(90 * 1000, 1000);
                            mc.start();
                            ToastUtil.showToast(RestPswdActivity.this, "验证码发送成功");
                        } else {
                            Toast.makeText(RestPswdActivity.this, resp.respmsg, Toast.LENGTH_LONG).show();
                            ToastUtil.showToast(RestPswdActivity.this, resp.respmsg);
                        }
                    }
                }, new CommonProgressDialog(this));
                TaskUtil.excuteAsyncTask(task);
            }
        }
    }

    /**
     * 输入项检查
     */
    private boolean checkUserInfo() {
        // Checks run in order (name, ID number, phone) and only the first failing field is
        // reported; valid becomes true only when all three pass.
        boolean valid = false;
        final String realname = et_username.getText().toString().trim();
        if (StringUtils.isEmpty(realname)) {
            ToastUtil.showToast(this, "姓名不能为空");
        } else {
            final String identity = et_identity.getText().toString().trim();
            if (!StringUtil.isIDCard(identity)) {
                ToastUtil.showToast(this, "请输入正确的身份证号");
            } else {
                final String phone = et_userphone.getText().toString().trim();
                if (!StringUtil.isMobile(phone)) {
                    ToastUtil.showToast(this, "请输入正确的手机号码");
                } else {
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * Checks the user info, then the code, new password, confirmation, equality and finally
     * whether a code was requested. Only the first failure is shown, and only when all pass is the
     * request sent.
     */
    private void exeReset() {
        if (checkUserInfo()) {
            String vcode = et_vcode.getText().toString().trim();
            if (StringUtils.isEmpty(vcode)) {
                ToastUtil.showToast(this, "请输入验证码");
            } else {
                String newPwd = et_password.getText().toString().trim();
                String confirmPwd = et_confirm_pwd.getText().toString().trim();
                // The new password must be exactly six characters after trimming, matching the
                // rule that enables the button.
                if (StringUtils.isEmpty(newPwd) || newPwd.length() != 6) {
                    ToastUtil.showToast(this, "请输入6位新密码");
                } else if (StringUtil.isEmpty(confirmPwd)) {
                    ToastUtil.showToast(this, "确认新密码不能为空");
                } else if (!newPwd.equals(confirmPwd)) {
                    ToastUtil.showToast(this, "两次密码输入不一致");
                } else if (!hasReqVerCode) {
                    ToastUtil.showToast(this, "请先获取验证码");
                } else {
                    NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
                        @Override
                        public Object doInBackground(int reqCode, Object... params) {
                            // Phone, code and password are read again from the fields when the
                            // request runs, without trimming, rather than using the trimmed values
                            // checked above.
                            return HttpManager.reSetPswd(
                                    serialId, staticToken, et_userphone.getText().toString(), et_vcode.getText().toString(), et_password.getText().toString());
                        }
                        @Override
                        public void onPostExecute(int reqCode, Object result) {
                            // Any result that is not a non-null BaseResModel is ignored without a
                            // message.
                            if (result != null && result instanceof BaseResModel) {
                                BaseResModel resp = (BaseResModel) result;
                                if (resp.isSuc()) {
                                    ToastUtil.showToast(RestPswdActivity.this, "密码修改成功");
                                    // The activity closes only on success; on failure the user
                                    // stays and sees the server message.
                                    finish();
                                } else {
                                    ToastUtil.showToast(RestPswdActivity.this, resp.respmsg);
                                }
                            }
                        }
                    }, new CommonProgressDialog(this));
                    TaskUtil.excuteAsyncTask(task);
                }
            }
        }
    }

    /**
     * 验证码重新发送倒计时
     */
    public class MyCount extends CountDownTimer {

        /**
         * Passes the total duration and tick interval unchanged to CountDownTimer.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time, so 4500 ms shows as 4秒.
            tv_send_code.setText(millisUntilFinished / 1000 + "秒");
            // Keeps the label unclickable for the whole countdown so a new code cannot be
            // requested before it ends.
            tv_send_code.setClickable(false);
        }

        @Override
        public void onFinish() {
            tv_send_code.setText("重新发送");
            // The label becomes clickable again only here, when the countdown ends.
            tv_send_code.setClickable(true);
        }
    }

}
