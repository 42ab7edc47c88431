/*
 * Title-less SMS code dialog. Taps on send and a six-character entry are forwarded to an
 * OnClickListener, and the owner calls sendCodeSuc once sending succeeds, which clears the field
 * and runs a 60-second countdown while resend is disabled. One timer is kept at a time, and
 * dismiss cancels it.
 */
package com.meltario.im.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.meltario.im.R;
import com.meltario.im.wrapper.BaseTextWatcher;

/**
 * 短信验证码输入框：显示发往的手机号，输满6位即提交；发送成功后60秒内不能重发。
 */
public class VerificationCodeDialog extends Dialog {

    private static final int CODE_LENGTH = 6;
    private static final long RESEND_MILLIS = 60 * 1000;

    private TextView tvMessage;
    private EditText cetCode;
    private TextView tvSendCode;
    private OnClickListener onClickListener;
    private CountDownTimer timer;

    public VerificationCodeDialog(Context context, String phone) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.verification_code_dialog);
        tvMessage = (TextView) findViewById(R.id.tv_messamge);
        cetCode = (EditText) findViewById(R.id.cet_code);
        tvSendCode = (TextView) findViewById(R.id.tv_send_code);
        refreshPhoneNum(phone);
        findViewById(R.id.iv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Only forwards the tap; disabling the button and the countdown wait until the owner calls
        // sendCodeSuc.
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.sendCode(tvSendCode);
                }
            }
        });
        cetCode.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the text reaches exactly six characters, so deleting one and
                // retyping it submits again; longer text does not fire.
                if (s.length() == CODE_LENGTH && onClickListener != null) {
                    onClickListener.subCode(s.toString());
                }
            }
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void refreshPhoneNum(String phone) {
        tvMessage.setText("验证码已发送至 " + phone);
    }

    /**
     * 验证码已发出：清空输入，开始重发倒计时。
     */
    public void sendCodeSuc() {
        // Clearing drops the length to 0, so the watcher cannot resubmit the old code.
        cetCode.setText("");
        tvSendCode.setEnabled(false);
        // Cancels a running countdown, so a second success restarts at 60 instead of leaving two
        // timers writing to the button.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(RESEND_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated; for example, 59400 ms shows 59.
                tvSendCode.setText("重新发送(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                tvSendCode.setEnabled(true);
                tvSendCode.setText("重新发送");
            }
        };
        timer.start();
    }

    @Override
    public void dismiss() {
        // Stopping the timer keeps onFinish from re-enabling and relabeling the button after the
        // dialog has closed.
        if (timer != null) {
            timer.cancel();
        }
        super.dismiss();
    }

    public interface OnClickListener {
        void sendCode(TextView tv);

        void subCode(String code);
    }
}
