/*
 * Builds the screen for sending a red envelope to a group: the user enters a count and an amount
 * and picks either the lucky type (ENVELOPES_TYPE 1, amount is the total) or the normal type (0,
 * amount is per envelope). Text watchers on both fields validate each edit through checkNum and
 * checkAmount, cache the results in NUMBER and AMOUNTMONEY, refresh the shown total and enable the
 * send button only when both cached values are positive. The link in the type line flips
 * ENVELOPES_TYPE, restyles the screen and converts the entered amount. Sending posts the order
 * through HttpManager.sendGroupPeak, and the reply leads either to password setup or to
 * PayTypeActivity under request code 999. When that screen returns RESULT_OK, the envelope id,
 * message and partner name go back to this screen's caller and it finishes.
 */
package com.meltario.im.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltario.im.R;
import com.meltario.im.config.JRMFConfig;
import com.meltario.im.http.HttpManager;
import com.meltario.im.http.ModelHttpCallBack;
import com.meltario.im.manager.DeviceUUIDManager;
import com.meltario.im.model.RedEnvelopeModel;
import com.meltario.im.utils.DrawableUtil;
import com.meltario.im.utils.KeyboardUtil;
import com.meltario.im.utils.NumberUtil;
import com.meltario.im.utils.RequireInfoUtil;
import com.meltario.im.utils.StringUtil;
import com.meltario.im.utils.ToastUtil;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.meltario.im.widget.NoUnderClickableSpan;
import com.meltario.im.wrapper.BaseTextWatcher;

import java.math.BigDecimal;
import java.text.DecimalFormat;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class SendGroupEnvelopesActivity extends BaseActivity {

    private TextView pop_message;//提示信息
    private LinearLayout ll_peak_num_layout;//红包个数layout
    private EditText et_peak_num;//红包个数
    private TextView tv_group_member_num;//群成员人数
    private LinearLayout ll_peak_amount_layout;//红包金额layout
    private TextView tv_peak_amount_icon;//金额标签
    private EditText et_peak_amount;//红包金额
    private TextView tv_peak_type;//红包类型
    private EditText et_peak_message;//红包祝福语
    private TextView tv_amount_for_show;//显示金额
    private Button btn_putin;

    /**
     * Read by setPeakTypeStyle, checkAmount, checkForAllAmount, checkType and getTotalMoney, and
     * sent as is to the server and to PayTypeActivity; values other than 0 and 1 make checkAmount
     * reject every amount.
     */
    private int ENVELOPES_TYPE = 1;//红包类型，默认，拼手气红包
    /**
     * Both are set in jumpPayTypeActivity and handed back to the caller in onActivityResult once
     * payment returns RESULT_OK.
     */
    private String envelopesID = "";//红包ID
    private String envelopeMessage = "";//红包留言

    /**
     * Comes from the "group_num" extra, defaulting to 100; it is only shown in the member-count
     * label.
     */
    private int gNum;

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_group_peak;
    }

    @Override
    public void initView() {
        pop_message = (TextView) findViewById(R.id.pop_message);

        ll_peak_num_layout = (LinearLayout) findViewById(R.id.ll_peak_num_layout);
        et_peak_num = (EditText) findViewById(R.id.et_peak_num);
        // Only the digits 0 to 9 can be typed, so the count field never holds a sign or a decimal
        // point.
        et_peak_num.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        et_peak_num.setFocusable(true);
        et_peak_num.setFocusableInTouchMode(true);
        et_peak_num.requestFocus();
        et_peak_num.setSelection(et_peak_num.getText().length());
        tv_group_member_num = (TextView) findViewById(R.id.tv_group_member_num);

        ll_peak_amount_layout = (LinearLayout) findViewById(R.id.ll_peak_amount_layout);
        tv_peak_amount_icon = (TextView) findViewById(R.id.tv_peak_amount_icon);
        et_peak_amount = (EditText) findViewById(R.id.et_peak_amount);
        tv_peak_type = (TextView) findViewById(R.id.tv_peak_type);
        et_peak_message = (EditText) findViewById(R.id.et_peak_message);
        tv_amount_for_show = (TextView) findViewById(R.id.tv_amount_for_show);

        btn_putin = (Button) findViewById(R.id.btn_putin);

        //弹出软键盘
        KeyboardUtil.popInputMethod(et_peak_num);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initListener() {
        btn_putin.setOnClickListener(this);
        // Each edit revalidates the count, then recomputes the shown total and the button state;
        // the order matters because checkForButton reads the NUMBER value just cached.
        et_peak_num.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                NUMBER = checkNum();
                checkForAllAmount();
                checkForButton();
            }
        });

        et_peak_amount.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Setting this field from code, as checkType does, also triggers this watcher, so
                // converted amounts are revalidated the same way.
                AMOUNTMONEY = checkAmount();
                checkForAllAmount();
                checkForButton();
            }
        });

    }

    @Override
    public void onClick(int id) {
        if (id == R.id.btn_putin) {
            requestInfo();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Read before setDefaultView, which puts it into the member-count label.
        gNum = getIntent().getIntExtra("group_num", 100);
        setDefaultView();
        getNativeToken();
        saveUserId();
        printRequireInfo();
    }

    private void printRequireInfo(){
        RequireInfoUtil.getMobileIMEI(this);
        RequireInfoUtil.getMobileModel();
        RequireInfoUtil.getMobileSystemVersion(this);
        RequireInfoUtil.getSdkVersion(this);
        RequireInfoUtil.getLocation(this);
        RequireInfoUtil.getPartnerId();
        RequireInfoUtil.getUserId(context);

        // uuid
        DeviceUUIDManager dManager = new DeviceUUIDManager(this);
        dManager.getDeviceUUID();

    }

    private void setDefaultView() {
        pop_message.setVisibility(View.INVISIBLE);
        // mutate() gives this view its own copy of the background, so setting alpha 80 of 255 does
        // not change other views that share the same drawable.
        pop_message.getBackground().mutate().setAlpha(80);

        tv_group_member_num.setText("本群共"+gNum+"人");
        setPeakTypeStyle();

        tv_amount_for_show.setText("￥0.00");
        // The button starts disabled and is only enabled again by checkForButton.
        setClickable(btn_putin, false);
    }

    /**
     * Shows the label and icon for the current type, then turns the text after the full-width
     * comma into a blue clickable link that switches type.
     */
    private void setPeakTypeStyle(){


        String peak_type_msg = "";
        if(ENVELOPES_TYPE == 1){
            DrawableUtil.setDrawableRight(getResources().getDrawable(R.drawable._ic_pin), tv_peak_amount_icon);
            tv_peak_amount_icon.setText("总金额");
            peak_type_msg = "当前为拼手气红包，改为普通红包";
        }else if(ENVELOPES_TYPE == 0){
            DrawableUtil.setDrawableRight(null, tv_peak_amount_icon);
            tv_peak_amount_icon.setText("单个金额");
            peak_type_msg = "当前为普通红包，改为拼手气红包";
        }

        // indexOf returns -1 when the comma is missing, which makes index 0, so the guard skips
        // the spans; an empty message for an unknown type is skipped the same way.
        int index = peak_type_msg.indexOf("，") + 1;
        if(index >= 1){
            SpannableString spannableString = new SpannableString(peak_type_msg);
            spannableString.setSpan(peakTypeClick, index ,peak_type_msg.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //蓝色显示部分文字
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), index, peak_type_msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
            tv_peak_type.setText(spannableString);
            tv_peak_type.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    /**
     * Built as a field initializer, so it exists before initData first calls setPeakTypeStyle.
     */
    private NoUnderClickableSpan peakTypeClick = new NoUnderClickableSpan() {
        @Override
        public void onClick(View widget) {

            if(ENVELOPES_TYPE == 1){
                ENVELOPES_TYPE = 0;
            }else if(ENVELOPES_TYPE == 0){
                ENVELOPES_TYPE = 1;
            }

            setPeakTypeStyle();
            // Runs after the restyle so the amount field is converted to the meaning of the new
            // type.
            checkType();

        }
    };

    /**
     * Cached results of checkNum and checkAmount; -1 means empty or invalid, and any positive
     * value means the field passed validation.
     */
    private int NUMBER = -1;
    private float AMOUNTMONEY = -1;

    //计算获取红包总金额
    public double getTotalMoney(){
        double money = 0;
        if (ENVELOPES_TYPE == 1) {
            money = TextUtils.isEmpty(et_peak_amount.getText().toString().trim()) ? 0 : NumberUtil.str2Double(et_peak_amount.getText().toString().trim()).doubleValue();
        } else {
            double preMoney = NumberUtil.str2Double(et_peak_amount.getText().toString().trim());
            double num = NumberUtil.str2Double(et_peak_num.getText().toString().trim());
            money = NumberUtil.formatDouble2(preMoney * num);
        }

        return money;
    }

    //请求红包信息
    private void requestInfo() {
        //隐藏软键盘
        KeyboardUtil.hideKeyboard(this);

        final CommonProgressDialog progressDialog = new CommonProgressDialog(
                SendGroupEnvelopesActivity.this.context);
        progressDialog.show();

        String receiveUserid = getIntent().getStringExtra("TargetId");
        // A blank message falls back to the field's hint text for the request, while
        // jumpPayTypeActivity below still receives the raw, possibly empty field text.
        final String message = StringUtil.isEmpty(et_peak_message.getText().toString().trim()) ?
                et_peak_message.getHint().toString().trim() : et_peak_message.getText().toString().trim();

        // The count and amount are sent as the raw field text, not as the cached NUMBER and
        // AMOUNTMONEY values.
        HttpManager.sendGroupPeak(staticToken, et_peak_num.getText().toString(), et_peak_amount.getText().toString(),
                message, ENVELOPES_TYPE, receiveUserid, new ModelHttpCallBack<RedEnvelopeModel>() {
                    @Override
                    public void onSuccess(RedEnvelopeModel redModel) {
                        // The dialog is dismissed in both callbacks, so it closes whether or not
                        // the request reached the server.
                        progressDialog.dismiss();
                        if (redModel.isSuc()) {
                            // A "1" here goes straight to payment with password checking on;
                            // otherwise bSetPwd decides between opening password setup, with no
                            // payment, and paying with checking off.
                            if ("1".equals(redModel.isVailPwd)) {//是否需要校验密码
                                jumpPayTypeActivity(redModel, et_peak_message.getText().toString().trim(),
                                        et_peak_amount.getText().toString().trim(),
                                        ENVELOPES_TYPE,
                                        et_peak_num.getText().toString().trim(), true);

                            } else {
                                //是否需要设置密码  如为"1"则需要
                                if ("1".equals(redModel.bSetPwd)) {
                                    Intent intent = new Intent(SendGroupEnvelopesActivity.this, SettingPswdActivity.class);
                                    startActivity(intent);
                                } else {
                                    jumpPayTypeActivity(redModel, et_peak_message.getText().toString().trim(),
                                            et_peak_amount.getText().toString().trim(),
                                            ENVELOPES_TYPE,
                                            et_peak_num.getText().toString().trim(), false);
                                }
                            }
                        } else {
                            // A reply that is not a success shows the server's own respmsg text.
                            ToastUtil.showToast(SendGroupEnvelopesActivity.this.context,redModel.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String result) {
                        progressDialog.dismiss();
                        ToastUtil.showToast(SendGroupEnvelopesActivity.this.context,"连接服务器失败");
                    }
                });

    }

    private void showTips(String tips){
        pop_message.setText(tips);
        pop_message.setVisibility(View.VISIBLE);
    }

    private void checkForAllAmount() {
        // -1 stands for an empty or non-numeric count; only a positive count lets the total be
        // computed.
        int NUM = -1;

        String numText = et_peak_num.getText().toString();

        if (StringUtil.isEmpty(numText)) {

        } else if (!StringUtil.isNumber(numText)) {

        } else {
            BigDecimal bd = new BigDecimal(numText);
            NUM = bd.intValue();
        }

        float AMOUNT = 0;
        String amountText = et_peak_amount.getText().toString();

        if (StringUtil.isEmpty(amountText)) {
            //显示为"0.00"
        } else if (amountText.startsWith(".")) {

        } else {
            BigDecimal bd = new BigDecimal(amountText);
            AMOUNT = bd.floatValue();
        }

        if(NUM > 0 && AMOUNT > 0){
            if(ENVELOPES_TYPE == 1){
                // The float is turned into a BigDecimal and rounded to two places, so lucky mode
                // shows the entered total, e.g. 12.5 as ￥12.50.
                BigDecimal zonggong = new BigDecimal(AMOUNT);
                zonggong = zonggong.setScale(2,BigDecimal.ROUND_HALF_DOWN);
                tv_amount_for_show.setText("￥"+zonggong);
            }else if(ENVELOPES_TYPE == 0){
                BigDecimal dange = new BigDecimal(AMOUNT);
                // Normal mode shows per-envelope amount times count, e.g. 1.5 × 3 shows ￥4.50.
                BigDecimal zonggong = dange.multiply(new BigDecimal(NUM));
                zonggong = zonggong.setScale(2,BigDecimal.ROUND_HALF_DOWN);
                tv_amount_for_show.setText("￥"+zonggong);
            }

        }else{
            tv_amount_for_show.setText("￥0.00");
        }
    }

    private void checkForButton() {
        // Disabled first, then re-enabled only when both cached values are positive, so any
        // invalid field leaves the button off.
        setClickable(btn_putin,false);
        if(NUMBER > 0 && AMOUNTMONEY > 0){
            setClickable(btn_putin,true);
        }
    }

    /**
     * Converts the amount field when the type changes: into lucky mode it copies the shown total,
     * and into normal mode it splits the current amount by the count.
     */
    private void checkType(){
        if(ENVELOPES_TYPE == 1){
            String temp = tv_amount_for_show.getText().toString();
            // Drops the leading "￥" added by checkForAllAmount, e.g. "￥9.99" becomes "9.99".
            String amountStr = temp.substring(1, temp.length());
            et_peak_amount.setText(amountStr);
        }else if(ENVELOPES_TYPE == 0){
            String amountStr = et_peak_amount.getText().toString();
            String numStr = et_peak_num.getText().toString();
            if (amountStr != null && !amountStr.isEmpty() && !amountStr.startsWith(".") && numStr != null && !numStr.isEmpty()) {
                BigDecimal zonggong = new BigDecimal(amountStr);
                BigDecimal num = new BigDecimal(numStr);

                if(num.floatValue() > 0){
                    // Dividing to three places and formatting with "#.##" turns 10 over 3 into
                    // 3.333 and then "3.33"; switching back shows 3.33 × 3 = 9.99, not 10.
                    BigDecimal dange = zonggong.divide(num,3,BigDecimal.ROUND_HALF_DOWN);
                    DecimalFormat df = new DecimalFormat("#.##");
                    et_peak_amount.setText(df.format(dange));
                }
            }
        }
    }
    private void closeTips(){
        pop_message.setText("");
        pop_message.setVisibility(View.INVISIBLE);
    }
    /**
     * Returns the count from 1 to 100, or -1 for empty, non-numeric, zero or over 100, e.g. "150"
     * shows the 100 limit tip and returns -1.
     */
    private int checkNum(){
        String numStr = et_peak_num.getText().toString();

        int num = -1;
        if(StringUtil.isEmpty(numStr)){
            closeTips();
            // An empty field clears the tip and the red stroke without treating it as an error,
            // yet still returns -1.
            ll_peak_num_layout.setBackgroundResource(R.drawable._bg_white_round);
        }else if(!StringUtil.isNumber(numStr)){
            showTips("请输入正确个数");
            ll_peak_num_layout.setBackgroundResource(R.drawable._bg_white_round_stroke);
        }else{
            BigDecimal bd = new BigDecimal(numStr);
            num = bd.intValue();
            if(num == 0){
                showTips("至少需要设置1个红包");
                ll_peak_num_layout.setBackgroundResource(R.drawable._bg_white_round_stroke);
                num = -1;
            }else if(num > 100){
                showTips("一次最多可发100个红包");
                ll_peak_num_layout.setBackgroundResource(R.drawable._bg_white_round_stroke);
                num = -1;
            }else{
                ll_peak_num_layout.setBackgroundResource(R.drawable._bg_white_round);
                closeTips();
            }
        }

        return num;
    }
    /**
     * Returns the entered amount when it is at least 0.01 and within maxLimitMoney, and -1
     * otherwise, setting the tip and the field border as it goes.
     */
    private float checkAmount(){
        String amountStr = et_peak_amount.getText().toString();

        // pop_message is shared with checkNum, so whichever check runs last decides which tip
        // stays visible.
        float amount = -1;
        if(StringUtil.isEmpty(amountStr)){
            closeTips();
            ll_peak_amount_layout.setBackgroundResource(R.drawable._bg_white_round);
        }else if(amountStr.startsWith(".")){
            showTips("请输入正确金额");
            ll_peak_amount_layout.setBackgroundResource(R.drawable._bg_white_round_stroke);
        }else{
            BigDecimal bd = new BigDecimal(amountStr);
            amount = bd.floatValue();

            // Zero is not flagged as an error, so typing "0" or "0.0" on the way to a larger
            // amount shows no tip while still returning -1.
            if(amount == 0){
                closeTips();
                ll_peak_amount_layout.setBackgroundResource(R.drawable._bg_white_round);
                amount = -1;
            }else if(amount < 0.01f){
                showTips("单个红包金额不可低于0.01元");
                ll_peak_amount_layout.setBackgroundResource(R.drawable._bg_white_round_stroke);
                amount = -1;
            }
            else if(ENVELOPES_TYPE == 1){
                if(amount > maxLimitMoney){
                    showTips("红包总金额不可超过"+maxLimitMoney+"元");
                    ll_peak_amount_layout.setBackgroundResource(R.drawable._bg_white_round_stroke);
                    amount = -1;
                }else{
                    ll_peak_amount_layout.setBackgroundResource(R.drawable._bg_white_round);
                    closeTips();
                }
            }else if(ENVELOPES_TYPE == 0){
                // In normal mode the limit applies to amount times count, e.g. 50 per envelope × 5
                // compares 250 with maxLimitMoney.
                String numStr = et_peak_num.getText().toString();
                if (numStr != null && !numStr.isEmpty()) {

                    float num = floatValueByString(numStr);
                    // A zero count skips the product check, so the amount is then accepted without
                    // being compared with the limit.
                    if (num != 0 && amount * num > maxLimitMoney) {
                        showTips("红包总金额不可超过" + maxLimitMoney + "元");
                        ll_peak_amount_layout.setBackgroundResource(R.drawable._bg_white_round_stroke);
                        amount = -1;
                    }else{
                        ll_peak_amount_layout.setBackgroundResource(R.drawable._bg_white_round);
                        closeTips();
                    }

                }else{
                    // With no count entered yet, only the single amount is compared with the
                    // limit.
                    if (amount > maxLimitMoney) {
                        showTips("红包总金额不可超过" + maxLimitMoney + "元");
                        ll_peak_amount_layout.setBackgroundResource(R.drawable._bg_white_round_stroke);
                        amount = -1;
                    }else{
                        closeTips();
                        ll_peak_amount_layout.setBackgroundResource(R.drawable._bg_white_round);
                    }
                }
            }else{
                amount = -1;
            }
        }

        return amount;
    }

    /**
     * 跳转付款方式界面
     *
     * @param temp
     * @param message
     * @param amount
     * @param envelopesType
     */
    public void jumpPayTypeActivity(RedEnvelopeModel temp, String message, String amount,
                                    int envelopesType, String number, boolean isVailPwd) {
        // Both values are kept for onActivityResult; an empty message is replaced by the
        // _bribery_message string resource.
        envelopesID = temp.envelopeId;
        envelopeMessage = (message == null || message.length() == 0) ? getResources().getString(R.string._bribery_message) : message;
        Intent intent = new Intent(SendGroupEnvelopesActivity.this, PayTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("temp", temp);
        intent.putExtras(bundle);
        intent.putExtra("envelopestype", envelopesType);
        intent.putExtra("amount", amount);
        intent.putExtra("number", number);
        intent.putExtra("isVailPwd", isVailPwd);
        // Request code 999 must match the check in onActivityResult, or the payment result is
        // never handed back.
        startActivityForResult(intent, 999);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancelled payment, leaves this screen open so the user can
        // edit and send again.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("envelopesID", envelopesID);
            intent.putExtra("envelopeMessage", envelopeMessage);
            // The partner name comes from JRMFConfig and is returned together with the envelope id
            // and message.
            intent.putExtra("envelopeName", JRMFConfig.getPartnerName());
            setResult(RESULT_OK, intent);
            finish();
        }
    }


}
