/*
 * Lets the user enter an amount and an optional message for a single red envelope, checks the
 * amount as it is typed, and sends it with HttpManager.sendSinglePeak. Each edit of the amount
 * runs checkAmount, which shows or hides the tip banner, swaps the amount frame between plain and
 * stroked backgrounds, and enables the send button only for an accepted amount. checkAmount also
 * writes the rounded amount into tv_amount, and that text is what is later sent and passed on. The
 * server reply opens PayTypeActivity or SettingPswdActivity. A successful payment result (request
 * code 999) hands the envelope ID, message and partner name back to the caller through setResult.
 */
package com.meltario.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltario.im.R;
import com.meltario.im.config.JRMFConfig;
import com.meltario.im.http.HttpManager;
import com.meltario.im.model.RedEnvelopeModel;
import com.meltario.im.util.callback.INetCallbackImpl;
import com.meltario.im.util.task.NetProcessTask;
import com.meltario.im.utils.KeyboardUtil;
import com.meltario.im.utils.StringUtil;
import com.meltario.im.utils.TaskUtil;
import com.meltario.im.widget.ActionBarView;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.meltario.im.wrapper.BaseTextWatcher;

import java.math.BigDecimal;

/**
 * 功能：单个红包发送
 */
public class SendSingleEnvelopesActivity extends BaseActivity {
    private EditText et_amount;// 金额
    private EditText et_message;// 寄语
    private LinearLayout ll_amount_layout;
    private TextView tv_amount;// 小的金额提示
    private TextView pop_message;
    private Button btn_putin;
    // 红包 ID
    private String envelopesID = "";
    // 红包 留言
    private String envelopeMessage = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_single_peak;
    }

    @Override
    public void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        pop_message = (TextView) findViewById(R.id.pop_message);
        pop_message.setVisibility(View.INVISIBLE);
        ll_amount_layout = (LinearLayout) findViewById(R.id.ll_amount_layout);
        et_amount = (EditText) findViewById(R.id.et_amount);
        et_message = (EditText) findViewById(R.id.et_message);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        btn_putin = (Button) findViewById(R.id.btn_putin);
        KeyboardUtil.popInputMethod(et_amount);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Mutating the drawable first keeps the alpha change (80 of 255) on this view's background
        // rather than on state shared with other users of the same resource.
        pop_message.getBackground().mutate().setAlpha(80);//0~255透明度值
        tv_amount.setText("￥0.00");
        // The button stays disabled until checkAmount accepts an amount.
        setClickable(btn_putin,false);
        getNativeToken();
        saveUserId();
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.btn_putin) {
            // 点击发红包
            requestInfo();
        }
    }

    @Override
    public void initListener() {
        btn_putin.setOnClickListener(this);
        // Validation runs after every edit, so the button state follows the current text.
        et_amount.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                checkAmount();
            }
        });
    }

    // 金额输入校验
    private void checkAmount() {
        String amount = et_amount.getText().toString();
        if (!StringUtil.isEmpty(amount)) {
            // A leading dot such as ".5" is rejected before any parsing.
            if (amount.startsWith(".")) {
                showTips("请输入正确金额");
                ll_amount_layout.setBackgroundResource(R.drawable._bg_white_round_stroke);
                setClickable(btn_putin,false);
            } else {
                BigDecimal bd = new BigDecimal(amount);
                double money = bd.floatValue();
                // 特殊处理，如果金额小于 0.01 就提示，超过上限也提示
                if (money == 0) {
                    closeTips();
                    ll_amount_layout.setBackgroundResource(R.drawable._bg_white_round);
                    setClickable(btn_putin,false);
                } else if (money < 0.01f) {
                    showTips("单个红包金额不可低于0.01元");
                    ll_amount_layout.setBackgroundResource(R.drawable._bg_white_round_stroke);
                    setClickable(btn_putin,false);
                } else if (money > maxLimitMoney) {
                    showTips("单个红包金额不可超过" + maxLimitMoney + "元");
                    ll_amount_layout.setBackgroundResource(R.drawable._bg_white_round_stroke);
                    setClickable(btn_putin,false);
                } else {
                    closeTips();
                    ll_amount_layout.setBackgroundResource(R.drawable._bg_white_round);
                    setClickable(btn_putin,true);
                }

                // Rounding is only applied to the display, but the displayed text is what gets
                // sent: typing "12.345" shows "￥12.35", and substring(1) later strips the ￥ to
                // send "12.35"; "0.001" displays "￥0.00".
                if (money > 0) {
                    bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                    tv_amount.setText("￥" + bd);
                } else {
                    tv_amount.setText("￥0.00");
                }

            }
        } else {
            // Clearing the field resets the tip, frame, display and button to their initial state.
            closeTips();
            ll_amount_layout.setBackgroundResource(R.drawable._bg_white_round);
            tv_amount.setText("￥0.00");
            setClickable(btn_putin,false);
        }
    }

    /**
     * 点击发出红包
     */
    private void requestInfo() {
        // 发钱红包
        KeyboardUtil.hideKeyboard(this);
        NetProcessTask task = new NetProcessTask(SendSingleEnvelopesActivity.this, new INetCallbackImpl() {
            @Override
            public Object doInBackground(int requestCode, Object... params) {
                // When the message is blank, the field's hint text is sent as the summary instead.
                String summary = et_message.getText().toString().trim();
                if (summary == null || summary.length() <= 0) {
                    summary = et_message.getHint().toString().trim();
                }
                // The receiver comes from the TargetId extra of the launching intent.
                String receiveUserid = getIntent().getStringExtra("TargetId");
                // The amount is read from tv_amount, not et_amount, so the two-decimal rounded
                // value is sent.
                return HttpManager.sendSinglePeak(staticToken, tv_amount.getText().toString().substring(1), summary,receiveUserid);
            }

            @Override
            public void onPostExecute(int requestCode, Object res) {
                // A null or non-RedEnvelopeModel result is reported as a connection failure.
                if (res != null && (res instanceof RedEnvelopeModel)) {
                    RedEnvelopeModel temp = (RedEnvelopeModel) res;
                    if (temp.isSuc()) {//跳转到支付页面
                        // If the server requires verification, the pay screen opens with isVailPwd
                        // true. Otherwise a bSetPwd of "1" sends the user to set a password first.
                        // Only when neither flag is "1" does the pay screen open without
                        // verification.
                        if ("1".equals(temp.isVailPwd)) {//需要验证支付密码
                            // The values 2 and "1" go into the intent as the envelope type and the
                            // count.
                            jumpPayTypeActivity(temp, et_message.getText().toString().trim(), tv_amount.getText().toString().substring(1), 2, "1", true);
                        } else {//不需要验证支付密码
                            if ("1".equals(temp.bSetPwd)) {//未设置支付密码
                                Intent intent = new Intent(SendSingleEnvelopesActivity.this, SettingPswdActivity.class);
                                startActivity(intent);
                            } else {
                                jumpPayTypeActivity(temp, et_message.getText().toString().trim(), tv_amount.getText().toString().substring(1), 2, "1", false);
                            }
                        }
                    } else {
                        // A failure reported by the server shows its respmsg.
                        Toast.makeText(SendSingleEnvelopesActivity.this, temp.respmsg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SendSingleEnvelopesActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
                }
            }
        }, new CommonProgressDialog(this));
        TaskUtil.excuteAsyncTask(task);
    }

    private void showTips(String tips) {
        pop_message.setText(tips);
        pop_message.setVisibility(View.VISIBLE);
    }

    private void closeTips() {
        pop_message.setText("");
        pop_message.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the ID and message for onActivityResult before opening PayTypeActivity; the model
     * travels as a Serializable extra under "temp".
     */
    public void jumpPayTypeActivity(RedEnvelopeModel temp, String message, String amount, int envelopesType, String number, boolean isVailPwd) {
        this.envelopesID = temp.envelopeId;
        if (message == null || message.length() == 0) {
            this.envelopeMessage = getResources().getString(R.string._bribery_message);
        } else {
            this.envelopeMessage = message;
        }
        Intent intent = new Intent(SendSingleEnvelopesActivity.this, PayTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("temp", temp);
        intent.putExtras(bundle);
        intent.putExtra("envelopestype", envelopesType);
        intent.putExtra("amount", amount);
        intent.putExtra("number", number);
        intent.putExtra("isVailPwd", isVailPwd);
        // Request code 999 must match the check in onActivityResult.
        startActivityForResult(intent, 999);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including a cancelled payment, leaves this screen open.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("envelopesID", envelopesID);//红包ID
            intent.putExtra("envelopeMessage", envelopeMessage);//红包留言
            // The envelope name is read from JRMFConfig at the moment of returning.
            intent.putExtra("envelopeName", JRMFConfig.getPartnerName());//红包名称
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
