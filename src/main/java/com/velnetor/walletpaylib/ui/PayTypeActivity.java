/*
 * Shows the payment sheet for sending a red envelope and submits the payment with the method the
 * user picks: balance, Alipay, bank card with SMS code, or adding a new card. initView reads the
 * order model and intent extras, shows the total and picks a default method; setPayTypeView then
 * reshapes the sheet for whichever method is active. The pay button and a completed grid input
 * both lead to payMFKJ, which sends walletPay in a background task with payTypeTag, the grid input
 * and tradeId, then branches on the response. Bank card payment first needs jdsendCode to obtain
 * tradeId. Alipay continues in the SDK on a worker thread and reports back through MyHandler,
 * which sets RESULT_OK and finishes on success.
 */
package com.velnetor.walletpaylib.ui;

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
import com.velnetor.walletpaylib.R;
import com.meltario.im.alipay.PayResult;
import com.meltario.im.util.callback.INetCallbackImpl;
import com.meltario.im.config.JRMFConfig;
import com.meltario.im.http.HttpManager;
import com.meltario.im.model.BaseResModel;
import com.meltario.im.model.CodeModel;
import com.meltario.im.model.PayResModel;
import com.velnetor.walletpaylib.model.WalletPayInfoModel;
import com.jungly.gridpasswordview.GridPasswordView;
import com.meltario.im.util.task.NetProcessTask;
import com.meltario.im.utils.ImageLoadUtil;
import com.meltario.im.utils.KeyboardUtil;
import com.meltario.im.utils.LogUtil;
import com.meltario.im.utils.TaskUtil;
import com.meltario.im.utils.ToastUtil;
import com.velnetor.walletpaylib.widget.BaseDialog;
import com.velnetor.walletpaylib.widget.BasePayTypeCheckPopWindow;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.meltario.im.widget.LimitDialog;
import com.meltario.im.widget.PswdErrorDialog;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

/**
 * 发红包时选择支付方式并支付
 */
public class PayTypeActivity extends BaseActivity {
    // 发送红包信息对象
    private WalletPayInfoModel redEnvelopeModel;

    private ImageView iv_exit;
    private ImageView iv_paytype_icon;

    private TextView tv_redenvelope_amount;
    private TextView tv_paytype_name;
    private TextView tv_pswd_tips;
    private TextView tv_forget_pswd, tv_pay_title;
    private Button btn_pay;
    private TextView tv_redenvelope_name;

    private GridPasswordView gpv_pswd;
    private BaseDialog tipsDialog;

    private LinearLayout layout_paytype;
    private BasePayTypeCheckPopWindow menuWindow;

    private View rootView;
    /**
     * Per-envelope or total amount, envelope count and wallet balance, all parsed from strings in
     * initView; they feed both the shown total and the balance check in createMenuWindow.
     */
    private float envelopesAmount;
    private float envelopesNum, balanceNum;
    private int envelopesType;
    /**
     * True when the user has a payment password; it decides whether the grid input is shown and
     * whether a balance payment may proceed or must first prompt to set one.
     */
    private boolean isVailPwd = false;
    /**
     * Method code sent to walletPay. Shown code uses 0 for balance, 2 for Alipay, 4 for adding a
     * card and 5 for bank card with SMS code; the picker's code 1 is turned into 5 by
     * setPayTypeView.
     */
    private int payTypeTag;
    /**
     * Trade id returned by the SMS code request; it is sent again with the payment so the server
     * can match the code to it.
     */
    private String tradeId = null;
    /**
     * Once a code has been sent, selecting the card again does not resend automatically; the user
     * must use the resend link.
     */
    private boolean jdCodeAlreadySend = false;
    private String lastPayCardNum;
    /**
     * Countdown that blocks the resend link for 90 seconds after each successful code request.
     */
    private MyCount mc;


    @Override
    public int getLayoutId() {
        return R.layout.wp_activity_pay_type;
    }

    @Override
    public void initView() {

        // The model must be present, since balance, order number, token and bank cards are all
        // read from it below.
        redEnvelopeModel = (WalletPayInfoModel) getIntent().getSerializableExtra("temp");

        rootView = findViewById(android.R.id.content);
        isVailPwd = getIntent().getBooleanExtra("isVailPwd", false);

        iv_exit = (ImageView) findViewById(R.id.iv_exit);
        tv_redenvelope_name=(TextView)findViewById(R.id.tv_redenvelope_name);
        tv_redenvelope_name.setText(getIntent().getStringExtra("goodsName"));
        tv_redenvelope_amount = (TextView) findViewById(R.id.tv_redenvelope_amount);
        layout_paytype = (LinearLayout) findViewById(R.id.layout_paytype);
        iv_paytype_icon = (ImageView) findViewById(R.id.iv_paytype_icon);
        tv_paytype_name = (TextView) findViewById(R.id.tv_paytype_name);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        gpv_pswd = (GridPasswordView) findViewById(R.id.gpv_pswd);
        tv_pswd_tips = (TextView) findViewById(R.id.tv_pswd_tips);
        tv_forget_pswd = (TextView) findViewById(R.id.tv_forget_pswd);
        tv_pay_title = (TextView) findViewById(R.id.tv_pay_title);


        balanceNum = floatValueByString(redEnvelopeModel.balance);

        // -1 when the extra is missing; then none of the branches below runs and the amount text
        // keeps its layout value.
        envelopesType = getIntent().getIntExtra("envelopestype", -1);
        envelopesNum = floatValueByString(getIntent().getStringExtra("number"));
        envelopesAmount = floatValueByString(getIntent().getStringExtra("amount"));
        if (envelopesType == 2) {
            tv_redenvelope_amount.setText("" + (envelopesAmount));
        } else if (envelopesType == 1) {
            tv_redenvelope_amount.setText("" + (envelopesAmount));
        } else if (envelopesType == 0) {
            // Type 0 shows per-envelope amount times count, rounded half-up to two decimals to
            // hide float noise: amount 1.5 and number 4 give 6.00, and 0.1 times 3 gives 0.30.
            BigDecimal zonggong = new BigDecimal (envelopesAmount * envelopesNum).setScale(2, BigDecimal.ROUND_HALF_UP);
            tv_redenvelope_amount.setText("" +zonggong);
        }


        // Must run after the amount text is set, because getDefaultPayType parses the total back
        // from that TextView.
        setPayTypeView(getDefaultPayType(), 0);
        // Starts with no trade id, so the first code request carries null.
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
                // Payment starts by itself as soon as every grid cell is filled, without pressing
                // the button.
                exePay();
                KeyboardUtil.hideKeyboard(PayTypeActivity.this);
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_exit) {
            finish();
        } else if (id == R.id.layout_paytype) {
            showPayTypeViewDialog();
        } else if (id == R.id.btn_pay) {
            exePay();
        } else if (id == R.id.tv_forget_pswd) {
            // The same link means "forgot password" for balance and add-card modes but "send code"
            // for bank card mode.
            if (payTypeTag == 0 || payTypeTag == 4) {
                startActivity(new Intent(context, RestPswdActivity.class));
            } else if (payTypeTag == 5) {
                jdsendCode();
            }
        }
    }

    // 设置弹出之后的Pay Type View
    private void setPayTypeView(int payType, int index) {
        rootView.setVisibility(View.VISIBLE);
        // Cleared first so that only the bank card branch leaves a card number on the button for
        // jdsendCode to read.
        btn_pay.setTag(null);

        Drawable drawable = null;
        String payname = "";
        // The grid takes a password, or the SMS code in bank card mode, only when a password
        // exists; Alipay always uses the plain button instead.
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
            drawable = getResources().getDrawable(R.drawable._ic_charge);
            payname = "零钱（余额 ¥  " + balanceNum + "）";
            tv_pswd_tips.setText(getString(R.string.input_pwd));
            tv_forget_pswd.setText(getString(R.string.forget_pwd));
            if (isVailPwd) {
                tv_pay_title.setText(getString(R.string.input_pwd));
            } else{
                tv_pay_title.setText(getString(R.string.please_pay));
            }
        } else if (payType == 3) {
            drawable = getResources().getDrawable(R.drawable._ic_wx);
            payname = "微信支付";
        } else if (payType == 1) {
            // 银行卡支付，需要短信验证码
            payTypeTag = 5;
            // Set before jdsendCode below, whose background request reads the card number from
            // this tag.
            btn_pay.setTag(redEnvelopeModel.myBankcards.get(index).bankCardNo);
            payname = redEnvelopeModel.myBankcards.get(index).bankName + "(" + redEnvelopeModel.myBankcards.get(index).bankCardNoDesc + ")";
            String mobileNo = redEnvelopeModel.myBankcards.get(index).mobileNo;
            // Needs at least 11 characters; keeps the first three and the characters at positions
            // 7 to 10, so an 11-digit number shows 3 digits, four stars and 4 digits.
            mobileNo = mobileNo.substring(0, 3) + "****" + mobileNo.substring(7, 11);
            ImageLoadUtil.getInstance().loadImage(iv_paytype_icon, redEnvelopeModel.myBankcards.get(index).logo_url);
            tv_pswd_tips.setText(getString(R.string.input_verify_code).replace("{phonenum}", mobileNo));
            tv_forget_pswd.setText(getString(R.string.send_code));
            // Only the first selection of a card sends a code automatically.
            if(!jdCodeAlreadySend) {
                jdsendCode();
            }
            tv_pay_title.setText(getString(R.string.input_verify_code_title));
        } else if (payType == 4) {
            // 添加银行卡
            drawable = getResources().getDrawable(R.drawable._ic_card);
            payname = getString(R.string.add_card_pay);
            tv_pswd_tips.setText(getString(R.string.input_pwd));
            tv_forget_pswd.setText(getString(R.string.forget_pwd));
            if (isVailPwd) {
                tv_pay_title.setText(getString(R.string.input_pwd));
            } else{
                tv_pay_title.setText(getString(R.string.please_pay));
            }
        } else if (payType == 2) {
            // 支付宝
            drawable = getResources().getDrawable(R.drawable._ic_alipay);
            payname = getString(R.string.alipay);
            // Overrides the password layout chosen above, since Alipay confirms inside its own
            // SDK.
            btn_pay.setVisibility(View.VISIBLE);
            gpv_pswd.setVisibility(View.GONE);
            tv_pswd_tips.setVisibility(View.GONE);
            tv_forget_pswd.setVisibility(View.GONE);
            tv_pay_title.setText(getString(R.string.please_pay));
        }

        // Bank card icons are loaded from a URL above, so the drawable, which stays null for them,
        // must not replace it.
        if (payType != 1 && payType != 5) {
            iv_paytype_icon.setImageDrawable(drawable);

        }

        tv_paytype_name.setText(payname);

    }

    // 返回默认的支付方式：零钱足够时用零钱，否则用支付宝
    private int getDefaultPayType() {
        // For example, a total of 6.00 with a balance of 5.0 picks 2 (Alipay); a total of 4.00
        // picks 0 (balance).
        float payamountNum = floatValueByString(tv_redenvelope_amount.getText().toString().trim());

        payTypeTag = 0;
        if (payamountNum <= balanceNum) {
            payTypeTag = 0;
        } else {
            //支付宝
            payTypeTag = 2;
        }

        return payTypeTag;
    }

    /**
     * Message code that alipay posts and MyHandler matches.
     */
    private static final int SDK_PAY_FLAG = 1;

    private void jdsendCode() {
        KeyboardUtil.hideKeyboard(this);
        // Requests an SMS code for the order and the selected card, behind a progress dialog;
        // tradeId is passed along and replaced by the response's trade_id on success.
        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
            @Override
            public Object doInBackground(int reqCode, Object... params) {
                return HttpManager.jdGetCode(userToken, redEnvelopeModel.mfOrderNo, (String) btn_pay.getTag(), tradeId);
            }

            @Override
            public void onPostExecute(int reqCode, Object result) {
                CodeModel resp = (CodeModel) result;
                if (resp == null) {
                    Toast.makeText(PayTypeActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                } else if (resp.isSuc()) {
                    jdCodeAlreadySend = true;
                    tradeId = resp.trade_id;
                    LogUtil.e("tradeId:" + tradeId + "resp.trade_id:" + resp.trade_id);
                    Toast.makeText(PayTypeActivity.this, getString(R.string.verify_code_suss), Toast.LENGTH_LONG).show();
                    // 90 seconds in one-second ticks; each success starts a new timer for the
                    // resend link.
                    mc = new MyCount(90000, 1000);
                    mc.start();
                } else {
                    Toast.makeText(PayTypeActivity.this, resp.respmsg, Toast.LENGTH_LONG).show();
                }
            }
        }, new CommonProgressDialog(this));
        TaskUtil.excuteAsyncTask(task);
    }

    /**
     * Single entry point shared by the pay button and grid completion.
     */
    private void exePay() {
        payMFKJ();
    }

    /**
     * 显示提示设置支付密码
     */
    private void showTipsDialog() {
        // Shown when balance payment is attempted without a payment password.
        tipsDialog = new BaseDialog(this, "\n您还未设置支付密码\n", "取消", "去设置");
        tipsDialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void leftBtn() {
                tipsDialog.dismiss();
                // Restores the sheet that payMFKJ hid before showing this dialog.
                rootView.setVisibility(View.VISIBLE);
            }

            @Override
            public void rightBtn() {
                tipsDialog.dismiss();
                Intent intent = new Intent(PayTypeActivity.this, SettingPswdActivity.class);
                startActivity(intent);
                // Finishes so the user comes back to a fresh sheet after setting the password.
                finish();
            }
        });

        tipsDialog.show();

    }

    // 点击支付，按当前支付方式处理返回结果
    private void payMFKJ() {
        // Balance payment without a password cannot be sent, so the sheet is hidden and the
        // set-password prompt shown instead.
        if(payTypeTag == 0 && !isVailPwd){
            showTipsDialog();
            rootView.setVisibility(View.INVISIBLE);
        }else {
            final CommonProgressDialog commonProgressDialog = new CommonProgressDialog(context);
            commonProgressDialog.show();
            NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
                @Override
                public Object doInBackground(int reqCode, Object... params) {
                    // Read in the background task from the latest selection, so a change made
                    // before the task runs is what gets sent.
                    int paytype = payTypeTag;
                    // The grid value is the password, or the SMS code in bank card mode; tradeId
                    // links it to the earlier code request.
                    return HttpManager.walletPay(redEnvelopeModel.userToken, paytype, redEnvelopeModel.mfOrderNo, gpv_pswd.getPassWord(),tradeId,gpv_pswd.getPassWord(),JRMFConfig.getPartnerid());
                }

                @Override
                public void onPostExecute(int reqCode, Object result) {
                    commonProgressDialog.dismiss();
                    // Null or an unexpected type is treated as a network error; the cast below
                    // assumes every BaseResModel here is a PayResModel.
                    if (result != null && result instanceof BaseResModel) {

                        PayResModel temp = (PayResModel) result;

                        if (temp.isSuc()) {
                            gpv_pswd.clearPassword();
                            // Add-card mode: the response decides whether to go straight to adding
                            // a card or to real-name certification first.
                            if (payTypeTag == 4) {
                                // 已做过实名认证则直接跳到添加银行卡页面，否则先去实名认证
                                if (temp.hasCompInfo != null && temp.hasCompInfo.equals("1")) {
                                    startActivity(new Intent(PayTypeActivity.this, AddCardActivity.class).putExtra("realname",temp.realName));
                                } else {
                                    Intent intent = new Intent(PayTypeActivity.this, CertificationActivity.class);
                                    intent.putExtra("userToken",redEnvelopeModel.userToken);
                                    startActivity(intent);
                                }
                                finish();
                            } else if (payTypeTag == 2){
                                // Alipay mode: the server returns the signed order string, which
                                // is handed to the SDK; the result arrives later through
                                // MyHandler.
                                alipay(temp.paramStr);
                            } else {
                                // Balance and bank card success end here with RESULT_OK.
                                setResult(RESULT_OK);
                                finish();
                            }

                        } else if (temp.respstat != null && temp.respstat.equals("R0012")) {
                            PswdErrorDialog dialog = new PswdErrorDialog(PayTypeActivity.this);
                            dialog.show();
                            gpv_pswd.clearPassword();
                        } else if (temp.respstat != null && temp.respstat.equals("R0015")) {
                            LimitDialog dialog = new LimitDialog(PayTypeActivity.this, temp.limitMoney);
                            gpv_pswd.clearPassword();
                            dialog.show();
                        } else {
                            // Any other failure shows the server message.
                            ToastUtil.showToast(context, temp.respmsg);
                        }
                    } else {
                        Toast.makeText(PayTypeActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                }
            }, null);
            TaskUtil.excuteAsyncTask(task);
        }
    }


    /**
     * 显示支付方式选择列表
     */
    private void showPayTypeViewDialog() {
        KeyboardUtil.hideKeyboard(this);

        // The popup is built once and reused, so its options reflect the balance check from the
        // first opening.
        createMenuWindow();

        menuWindow.setOnClickListener(new BasePayTypeCheckPopWindow.OnClickListener() {

            @Override
            public void onClick(int paytype, int tag) {

                // Stored before setPayTypeView, which may still change it (1 becomes 5).
                PayTypeActivity.this.payTypeTag = paytype;
                setPayTypeView(paytype, tag);
            }

            @Override
            public void onDismisss() {
                // Dismissing the popup brings the sheet back whether or not a method was chosen.
                rootView.setVisibility(View.VISIBLE);
            }
        });

        // Hides the sheet while the popup covers the bottom of the screen.
        rootView.setVisibility(View.INVISIBLE);
        menuWindow.showAtLocation((View) findViewById(R.id.rootLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void createMenuWindow() {
        // Tells the popup whether the balance covers the total, using the same per-type rule as
        // the amount display: type 0 compares amount times count.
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
        } else if (envelopesType == 0){
            if (balanceNum >= envelopesAmount * envelopesNum) {
                flag = true;
            } else {
                flag = false;
            }
        }

        // Later calls compute the flag but keep the existing popup.
        if (menuWindow == null) {
            menuWindow = new BasePayTypeCheckPopWindow(this, redEnvelopeModel, "" + balanceNum, flag);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the activity, so tapping outside does nothing.
        return true;
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back (on key down) only closes an open popup, then still goes to super; any other key
        // event closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (menuWindow != null && menuWindow.isShowing()) {
                menuWindow.dismiss();
            }
        } else {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives Alipay results on the main thread, where the views can be touched.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * Static with a weak reference so a pending result does not keep a destroyed activity alive;
     * each branch checks for null.
     */
    private static class MyHandler extends Handler{
        private WeakReference<Context> reference;

        public MyHandler(Context context){
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayTypeActivity activity = (PayTypeActivity) reference.get();
                    PayResult payResult = new PayResult((String) msg.obj);
                    // Parses the raw SDK string so that the status can be read.
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if(activity != null) {
                            activity.setResult(RESULT_OK);
                            activity.finish();
                        }
                    } else {
                        // 8000 shows the waiting message and leaves the sheet open; every other
                        // status is logged and shown as a failure.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            if(activity != null) {
                                ToastUtil.showToast(activity, activity.getString(R.string.pay_waiting));
                            }
                        } else {
                            Log.i("alipay", resultStatus);
                            if(activity != null) {
                                ToastUtil.showToast(activity, activity.getString(R.string.pay_failure));
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any Alipay result still queued so it is not delivered after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void alipay(final String paramStr) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayTypeActivity.this);
                // PayTask.pay blocks until the SDK finishes, which is why this runs on a separate
                // thread.
                String result = alipay.pay(paramStr, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the raw result string to MyHandler using SDK_PAY_FLAG.
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    // 定义发送验证码倒计时类
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Updates the link only while bank card mode is active, so switching methods
            // mid-countdown leaves its text alone.
            if (payTypeTag == 5) {
                tv_forget_pswd.setText(getString(R.string.re_send_code));
                tv_forget_pswd.setClickable(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (payTypeTag == 5) {
                // Whole seconds remaining, for example 45000 ms shows 45; the link stays
                // unclickable until onFinish.
                tv_forget_pswd.setText(millisUntilFinished / 1000 + "秒后重试");
                tv_forget_pswd.setClickable(false);
            }
        }
    }
}
