/*
 * Runs the payment screen for a red envelope: it reads the envelope and amounts from the launching
 * intent, shows a total, and picks balance or Alipay as the default pay type. The user may switch
 * pay type in a popup window, which rebuilds the password, code and button views. Payment is sent
 * to the server on a background task. The result closes the screen, moves on to card setup, or
 * starts an Alipay payment whose result comes back through a handler on the main thread. Bank card
 * payment first requests an SMS code, and the trade id from that request goes with the payment.
 */
package com.meltario.im.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.meltario.im.R;
import com.meltario.im.alipay.PayResult;
import com.meltario.im.config.JRMFConfig;
import com.meltario.im.http.HttpManager;
import com.meltario.im.model.BaseResModel;
import com.meltario.im.model.CodeModel;
import com.meltario.im.model.PayResModel;
import com.meltario.im.model.RedEnvelopeModel;
import com.meltario.im.util.callback.INetCallbackImpl;
import com.meltario.im.util.task.NetProcessTask;
import com.meltario.im.utils.ImageLoadUtil;
import com.meltario.im.utils.KeyboardUtil;
import com.meltario.im.utils.LogUtil;
import com.meltario.im.utils.TaskUtil;
import com.meltario.im.utils.ToastUtil;
import com.velnetor.walletpaylib.widget.BasePayTypeCheckPopWindow;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.meltario.im.widget.LimitDialog;
import com.meltario.im.widget.PswdErrorDialog;
import com.jungly.gridpasswordview.GridPasswordView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class PayTypeActivity extends BaseActivity {
    private ImageView iv_exit, iv_paytype_icon;
    private TextView tv_redenvelope_name, tv_pswd_tips, tv_forget_pswd, tv_pay_title, tv_paytype_name, tv_redenvelope_amount;
    private Button btn_pay;
    /**
     * When true, every pay type except Alipay (2) shows the six-cell password grid in place of the
     * pay button.
     */
    private boolean isVailPwd = false;
    private GridPasswordView gpv_pswd;
    /**
     * Current pay type code, using the codes listed in getDefaultPayType; exePay, the
     * forgot-password link and the countdown all branch on it.
     */
    private int payTypeTag;
    private String lastPayCardNum;
    /**
     * Trade id returned by the bank card code request; it is null until that request succeeds and
     * is sent with both later code requests and the payment.
     */
    private String tradeId = null;
    /**
     * Set after the first successful code request so that choosing the bank card again does not
     * send a new code on its own.
     */
    private boolean jdCodeAlreadySend = false;
    private BasePayTypeCheckPopWindow menuWindow;
    /**
     * Parsed from strings; envelopesAmount is a per-envelope amount when envelopesType is 0 and
     * the whole amount when it is 1 or 2.
     */
    private float balanceNum, envelopesNum, envelopesAmount;
    private int envelopesType;
    private View rootView;
    private RedEnvelopeModel redEnvelopeModel;
    private LinearLayout layout_paytype;
    /**
     * The what value that MyHandler matches for Alipay results.
     */
    private static final int SDK_PAY_FLAG = 1;
    private MyCount mc;

    /**
     * Built during field setup on the UI thread, so its messages run on the main looper; the
     * handler holds the activity only weakly.
     */
    private Handler mHandler = new MyHandler(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_type_new;
    }

    @Override
    public void initView() {
        rootView = findViewById(android.R.id.content);
        // "temp" must hold a RedEnvelopeModel, since its balance is read right away.
        isVailPwd = getIntent().getBooleanExtra("isVailPwd", false);
        iv_exit = (ImageView) findViewById(R.id.iv_exit);
        tv_redenvelope_name = (TextView) findViewById(R.id.tv_redenvelope_name);
        tv_redenvelope_name.setText(JRMFConfig.getPartnerName());
        tv_redenvelope_amount = (TextView) findViewById(R.id.tv_redenvelope_amount);
        layout_paytype = (LinearLayout) findViewById(R.id.layout_paytype);
        iv_paytype_icon = (ImageView) findViewById(R.id.iv_paytype_icon);
        tv_paytype_name = (TextView) findViewById(R.id.tv_paytype_name);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        gpv_pswd = (GridPasswordView) findViewById(R.id.gpv_pswd);
        tv_pswd_tips = (TextView) findViewById(R.id.tv_pswd_tips);
        tv_forget_pswd = (TextView) findViewById(R.id.tv_forget_pswd);
        tv_pay_title = (TextView) findViewById(R.id.tv_pay_title);
        redEnvelopeModel = (RedEnvelopeModel) getIntent().getSerializableExtra("temp");
        balanceNum = floatValueByString(redEnvelopeModel.balance);
        envelopesType = getIntent().getIntExtra("envelopestype", -1);
        envelopesNum = floatValueByString(getIntent().getStringExtra("number"));
        envelopesAmount = floatValueByString(getIntent().getStringExtra("amount"));
        // For type 0 the total is the per-envelope amount times the count, e.g. 1.5 × 3 = 4.5,
        // shown as "4.50" after rounding to two places.
        if (envelopesType == 2) {
            tv_redenvelope_amount.setText(envelopesAmount + "");
        } else if (envelopesType == 1) {
            tv_redenvelope_amount.setText(envelopesAmount + "");
        } else if (envelopesType == 0) {
            BigDecimal zonggong = new BigDecimal(envelopesAmount * envelopesNum).setScale(2,
                    BigDecimal.ROUND_HALF_DOWN);
            tv_redenvelope_amount.setText("" + zonggong);
        }
        // Must run after the amount text is set, because getDefaultPayType reads the total back
        // from that view.
        setPayTypeView(getDefaultPayType(), 0);
        tradeId = null;
    }

    @Override
    public void initListener() {
        iv_exit.setOnClickListener(this);
        layout_paytype.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        tv_forget_pswd.setOnClickListener(this);
        gpv_pswd.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String psw) {
                exePay();
                KeyboardUtil.hideKeyboard(PayTypeActivity.this);
            }
        });
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.iv_exit) {
            finish();
        } else if (id == R.id.layout_paytype) {
            showPayTypeViewDialog();
        } else if (id == R.id.btn_pay) {
            exePay();
        } else if (id == R.id.tv_forget_pswd) {
            // For balance or add-card payment the link opens password reset; for bank card it is
            // the "send code" link and asks for a new code.
            if (payTypeTag == 0 || payTypeTag == 4) {
                startActivity(new Intent(context, RestPswdActivity.class));
            } else if (payTypeTag == 1) {
                jdsendCode();
            }
        }
    }

    /**
     * Rebuilds the pay area for a pay type; index picks the bank card when payType is 1. The pay
     * button's tag is cleared first, so it holds a card number only for bank card payment, and
     * payMFKJ sends that tag.
     */
    private void setPayTypeView(int payType, int index) {
        rootView.setVisibility(View.VISIBLE);
        btn_pay.setTag(null);
        Drawable drawable1 = null;
        String payname = "";
        // With password checking on, the grid is shown and the keyboard opened; for bank card
        // payment the grid takes the SMS code instead.
        if (isVailPwd && payType != 2) {
            btn_pay.setVisibility(View.GONE);
            gpv_pswd.setFocusable(true);
            gpv_pswd.setEnabled(true);
            gpv_pswd.setVisibility(View.VISIBLE);
            tv_pswd_tips.setVisibility(View.VISIBLE);
            tv_forget_pswd.setVisibility(View.VISIBLE);
            KeyboardUtil.popInputMethod(gpv_pswd.getEditText());
        } else {
            btn_pay.setVisibility(View.VISIBLE);
            gpv_pswd.setVisibility(View.GONE);
            gpv_pswd.setFocusable(false);
            gpv_pswd.setEnabled(false);
            tv_pswd_tips.setVisibility(View.GONE);
            tv_forget_pswd.setVisibility(View.GONE);
            KeyboardUtil.hideKeyboard(this);
        }
        gpv_pswd.setPasswordVisibility(false);
        if (payType == 0) {
            drawable1 = getResources().getDrawable(R.drawable._ic_charge);
            payname = "零钱（余额 ¥  " + balanceNum + "）";
            tv_pswd_tips.setText(getString(R.string.input_pwd));
            tv_forget_pswd.setText(getString(R.string.forget_pwd));
            if (isVailPwd) {
                tv_pay_title.setText(getString(R.string.input_pwd));
            } else {
                tv_pay_title.setText(getString(R.string.please_pay));
            }
        } else if (payType == 3) {
            drawable1 = getResources().getDrawable(R.drawable._ic_wx);
            payname = "微信支付";
        } else if (payType == 1) {
            // The card number goes in the tag for jdsendCode and payMFKJ to read.
            btn_pay.setTag(redEnvelopeModel.myBankcards.get(index).bankCardNo);
            payname = redEnvelopeModel.myBankcards.get(index).bankName + "(" + redEnvelopeModel.myBankcards.get(index).bankCardNoDesc + ")";
            String mobileNo = redEnvelopeModel.myBankcards.get(index).mobileNo;
            // Keeps the first three and last four of an 11-digit number; the number must have at
            // least 11 characters or substring throws.
            mobileNo = mobileNo.substring(0, 3) + "****" + mobileNo.substring(7, 11);
            ImageLoadUtil.getInstance().loadImage(iv_paytype_icon, redEnvelopeModel.myBankcards.get(index).logo_url);
            tv_pswd_tips.setText(getString(R.string.input_verify_code).replace("{phonenum}", mobileNo));
            tv_forget_pswd.setText(getString(R.string.send_code));
            // The first selection of a bank card sends a code automatically; later ones rely on
            // the resend link.
            if (!jdCodeAlreadySend) {
                jdsendCode();
            }
            tv_pay_title.setText(getString(R.string.input_verify_code_title));
        } else if (payType == 4) {
            drawable1 = getResources().getDrawable(R.drawable._ic_card);
            payname = getString(R.string.add_card_pay);
            tv_pswd_tips.setText(getString(R.string.input_pwd));
            tv_forget_pswd.setText(getString(R.string.forget_pwd));
            if (isVailPwd) {
                tv_pay_title.setText(getString(R.string.input_pwd));
            } else {
                tv_pay_title.setText(getString(R.string.please_pay));
            }
        } else if (payType == 2) {
            drawable1 = getResources().getDrawable(R.drawable._ic_alipay);
            payname = getString(R.string.alipay);
            // Alipay always shows the pay button and hides the password views, whatever isVailPwd
            // says.
            btn_pay.setVisibility(View.VISIBLE);
            gpv_pswd.setVisibility(View.GONE);
            tv_pswd_tips.setVisibility(View.GONE);
            tv_forget_pswd.setVisibility(View.GONE);
            tv_pay_title.setText(getString(R.string.please_pay));
        }
        // Bank card icons load from the card's logo URL above, so the local drawable applies only
        // to the other types.
        if (payType != 1)
            iv_paytype_icon.setImageDrawable(drawable1);
        tv_paytype_name.setText(payname);
    }

    /**
     * Returns 0 (balance) when the shown total fits within the balance and 2 (Alipay) otherwise,
     * and stores it in payTypeTag. For example a total of 4.50 with a balance of 3.0 gives 2.
     */
    private int getDefaultPayType() {
        float payamountNum = floatValueByString(tv_redenvelope_amount.getText().toString().trim());
        payTypeTag = 0;
        //0:零钱  1:银行卡  2:支付宝  3:微信支付  4:添加银行卡支付
        if (payamountNum <= balanceNum) {
            payTypeTag = 0;
        } else {
            payTypeTag = 2;
        }
        return payTypeTag;
    }

    /**
     * 获取银行卡支付验证码
     */
    private void jdsendCode() {
        KeyboardUtil.hideKeyboard(this);
        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
            @Override
            public Object doInBackground(int reqCode, Object... params) {
                // Sends the envelope, the selected card number from the button tag, and tradeId,
                // which is null on the first request.
                return HttpManager.jdGetCode(staticToken, redEnvelopeModel.envelopeId,
                        (String) btn_pay.getTag(), tradeId);
            }

            @Override
            public void onPostExecute(int reqCode, Object result) {
                CodeModel resp = (CodeModel) result;
                // A null result is treated as a network failure.
                if (resp == null) {
                    Toast.makeText(PayTypeActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                } else {
                    if (resp.isSuc()) {
                        jdCodeAlreadySend = true;
                        // Keeps the trade id for the payment request that follows.
                        tradeId = resp.trade_id;
                        LogUtil.e("tradeId:" + tradeId + "resp.trade_id:" + resp.trade_id);
                        Toast.makeText(PayTypeActivity.this, getString(R.string.verify_code_suss), Toast.LENGTH_LONG).show();
                        // Starts a 90-second countdown, ticking each second, that blocks the
                        // resend link.
                        mc = new MyCount(90000, 1000);
                        mc.start();
                    } else {
                        Toast.makeText(PayTypeActivity.this, resp.respmsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new CommonProgressDialog(this));
        TaskUtil.excuteAsyncTask(task);
    }

    /**
     * 执行支付
     */
    private void exePay() {
        // Alipay and all other types take the same server request; they differ only in how payMFKJ
        // handles success.
        if (payTypeTag == 3) {

        } else if (payTypeTag == 2) {
            payMFKJ();
        } else {
            payMFKJ();
        }
    }

    /**
     * 提交支付请求
     */
    private void payMFKJ() {
        // The task gets a null dialog, so this dialog is shown here and dismissed in
        // onPostExecute.
        final CommonProgressDialog commonProgressDialog = new CommonProgressDialog(context);
        commonProgressDialog.show();
        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
            @Override
            public Object doInBackground(int reqCode, Object... params) {

                int paytype = payTypeTag;
                String envelopeId = redEnvelopeModel.envelopeId;
                String bankCardNo = (String) btn_pay.getTag();
                // Sends the current pay type, the card number tag (null except for bank card), the
                // grid contents as password or SMS code, and tradeId.
                return HttpManager.exePay(staticToken, paytype, envelopeId, bankCardNo, gpv_pswd.getPassWord(), tradeId);

            }

            @Override
            public void onPostExecute(int reqCode, Object result) {
                commonProgressDialog.dismiss();
                // Results that are not a BaseResModel count as network errors; anything else is
                // cast to PayResModel.
                if (result == null || !(result instanceof BaseResModel)) {
                    Toast.makeText(PayTypeActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                } else {
                    PayResModel temp = (PayResModel) result;
                    if (temp.isSuc()) {
                        // Add-card payment goes on to card entry when hasCompInfo is "1", passing
                        // the real name, and to certification otherwise; this screen closes in
                        // both cases.
                        if (payTypeTag == 4) {
                            if (temp.hasCompInfo != null && temp.hasCompInfo.equals("1")) {
                                startActivity(new Intent(PayTypeActivity.this, AddCardActivity.class).putExtra("realname", temp.realName));
                            } else {
                                startActivity(new Intent(PayTypeActivity.this, CertificationActivity.class));
                            }
                            finish();
                        } else if (payTypeTag == 2) {
                            // For Alipay a server success only supplies the order string; the
                            // payment itself runs in the Alipay SDK and finishes through
                            // MyHandler.
                            alipay(temp.paramStr);
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else if (temp.respstat != null && temp.respstat.equals("R0012")) {
                        PswdErrorDialog dialog = new PswdErrorDialog(PayTypeActivity.this);
                        dialog.show();
                        gpv_pswd.clearPassword();
                    } else if (temp.respstat != null && temp.respstat.equals("R0015")) {
                        // "R0015" shows a limit dialog with the limit the server returned.
                        LimitDialog dialog = new LimitDialog(context, temp.limitMoney);
                        dialog.show();
                    } else {
                        LogUtil.d(temp);
                        Toast.makeText(PayTypeActivity.this, temp.respmsg, Toast.LENGTH_LONG).show();
                        // Other failures show the server message and close the screen as
                        // cancelled.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            }
        }, null);
        TaskUtil.excuteAsyncTask(task);
    }

    /**
     * 显示支付方式选择对话框
     */
    private void showPayTypeViewDialog() {
        KeyboardUtil.hideKeyboard(this);
        createMenuWindow();
        menuWindow.setOnClickListener(new BasePayTypeCheckPopWindow.OnClickListener() {
            @Override
            public void onClick(int paytype, int tag) {
                // The selection updates payTypeTag before the views are rebuilt, since
                // setPayTypeView and later payment read it.
                payTypeTag = paytype;
                setPayTypeView(paytype, tag);

            }

            @Override
            public void onDismisss() {
                rootView.setVisibility(View.VISIBLE);
            }
        });
        // Hides the pay panel while the popup is open; onDismisss makes it visible again.
        rootView.setVisibility(View.INVISIBLE);
        menuWindow.showAtLocation((View) findViewById(R.id.rootLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void createMenuWindow() {
        // flag is true when the balance covers the total, using amount × count for type 0 and the
        // amount alone for types 1 and 2.
        boolean flag = false;
        if (envelopesType == 2) {
            if (balanceNum >= envelopesAmount) {
                flag = true;
            } else {
                flag = false;
            }
        } else if (envelopesType == 1) {
            if (balanceNum >= envelopesAmount) {
                flag = true;
            } else {
                flag = false;
            }
        } else if (envelopesType == 0) {
            if (balanceNum >= (envelopesAmount * envelopesNum)) {
                flag = true;
            } else {
                flag = false;
            }
        }
        // The window is built once and reused, so the flag from the first call is the one passed
        // in.
        if (menuWindow == null)
            menuWindow = new BasePayTypeCheckPopWindow(this, redEnvelopeModel, balanceNum + "", flag);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the activity, so touches outside its views do not fall
        // through.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses an open pay-type popup; any other key closes the screen. The event goes
        // to the default handling in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 如果Menu已经打开，先关闭Menu
            if (menuWindow != null && menuWindow.isShowing()) {
                menuWindow.dismiss();
            }
        } else {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Countdown for resending the bank card code; it changes the link only while bank card is
     * still selected.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (payTypeTag == 1) {
                // Shows the remaining whole seconds, about 90 at the start, and makes the link
                // unclickable.
                tv_forget_pswd.setText((millisUntilFinished / 1000) + "秒后重试");
                tv_forget_pswd.setClickable(false);
            }
        }

        @Override
        public void onFinish() {
            if (payTypeTag == 1) {
                // Restores the resend text and makes the link clickable again.
                tv_forget_pswd.setText(getString(R.string.re_send_code));
                tv_forget_pswd.setClickable(true);
            }
        }
    }


    /**
     * The SDK pay call blocks, so it runs on a new thread and its result string is posted to
     * mHandler for the main thread.
     */
    public void alipay(String paramStr) {
        final String param = paramStr;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayTypeActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(param, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付接口
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Static and holding only a weak reference, so a pending message does not keep a closed
     * activity alive; each branch checks for null before touching it.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayTypeActivity activity = (PayTypeActivity) reference.get();
                    // Parses the raw SDK result string and takes its status.
                    PayResult payResult = new PayResult((String) msg.obj);

                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // resultStatus 为"9000"代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (activity != null) {
                            // On success the screen returns RESULT_OK just as a direct server
                            // success does.
                            activity.setResult(RESULT_OK);
                            activity.finish();
                        }

                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            if (activity != null) {
                                ToastUtil.showToast(activity, activity.getString(R.string.pay_waiting));
                            }
                        } else {
                            // 其他值视为支付失败
                            Log.i("alipay", resultStatus);
                            if (activity != null) {
                                ToastUtil.showToast(activity, activity.getString(R.string.pay_failure));
                            }
                        }
                    }
                    break;
            }
        }
    }
}
