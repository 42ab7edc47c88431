/*
 * Entry screen for a wallet payment, built from extras passed by the caller. `initData` turns the
 * amount from fen into a yuan string and hides the goods and payee rows when they are empty. Pay
 * calls `getWalletPayInfo`, which picks between `PayTypeActivity` (with or without password
 * verification), `SettingPswdActivity`, or a toast. Every exit goes through `finishWithResult`,
 * which returns `RESULT_OK` with the order number and a state code: "0000" on payment, "0001" on
 * back, or the server's "ER016".
 */
package com.velnetor.walletpaylib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.walletpaylib.R;
import com.meltario.im.util.callback.INetCallbackImpl;
import com.meltario.im.config.JRMFConfig;
import com.meltario.im.http.HttpManager;
import com.meltario.im.manager.SPManager;
import com.velnetor.walletpaylib.model.WalletPayInfoModel;
import com.meltario.im.util.task.NetProcessTask;
import com.velnetor.walletpaylib.utils.NumberUtil;
import com.meltario.im.manager.SPManager;
import com.meltario.im.utils.StringUtil;
import com.meltario.im.utils.TaskUtil;
import com.meltario.im.utils.ToastUtil;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.velnetor.walletpaylib.widget.StatusBar;

import java.math.BigDecimal;

public class WalletPayActivity extends BaseActivity {
    private StatusBar statusBar;
    private TextView tv_payMoney, tv_goods, tv_orderNum,tv_receiptPerson;
    private Button btn_pay;
    private LinearLayout ll_receiptPerson,ll_goods, ll_orderNum;
    /**
     * `fenMoney` is the raw amount in fen and is sent to the server; `payMoney` is the two-decimal
     * yuan string that is shown and forwarded.
     */
    private String cusId, receivedId, goodsName, fenMoney, orderNum, sign,payMoney,toPerson;

    @Override
    public int getLayoutId() {
        return R.layout.wp_activity_wallet_pay;
    }

    @Override
    public void initView() {
        statusBar = (StatusBar) findViewById(R.id.statusBar);
        statusBar.setBackGround(JRMFConfig.getCommonTitleBarColor());
        statusBar.setTitle("钱包支付");
        tv_payMoney = (TextView) findViewById(R.id.tv_payMoney);
        tv_goods = (TextView) findViewById(R.id.tv_goods);
        tv_orderNum = (TextView) findViewById(R.id.tv_orderNum);
        tv_receiptPerson = (TextView) findViewById(R.id.tv_receiptPerson);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        ll_receiptPerson = (LinearLayout)findViewById(R.id.ll_receiptPerson);
        ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
        ll_orderNum = (LinearLayout)findViewById(R.id.ll_orderNum);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initListener() {
        statusBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title-bar back button reports the same "0001" state as the system back key.
                finishWithResult("0001");
            }
        });

        btn_pay.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        if (bundle != null) {
            fenMoney = bundle.getString("pay_money");
            // `fenMoney` is trimmed without a null check, so the caller must supply "pay_money".
            Double money = NumberUtil.getDouble(fenMoney.trim()); //金额是分转元保留两位小数
            // Example: "1234" becomes 1234.0, divided by 100 gives 12.34, and scale 2 yields
            // "12.34".
            payMoney = new BigDecimal(money/100).setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();

            goodsName = bundle.getString("goods_name");
            if(StringUtil.isEmpty(goodsName)){ //商品名称为空时隐藏这个布局
                ll_goods.setVisibility(View.GONE);
            }

            toPerson = bundle.getString("to_person");
            if(StringUtil.isEmpty(toPerson)){//收款人为空时隐藏这个布局
                ll_receiptPerson.setVisibility(View.GONE);
            }

            orderNum = bundle.getString("order_num");
            cusId = bundle.getString("cusId");//用户的id
            // Stores the caller's user id under "userId" in shared preferences on every launch
            // that has extras.
            SPManager.getInstance().putString(context, "userId", cusId);
            receivedId = bundle.getString("receiveId");
            sign = bundle.getString("sign");

            tv_payMoney.setText(payMoney);
            tv_goods.setText(goodsName);
            tv_receiptPerson.setText(toPerson);

            tv_orderNum.setText(orderNum);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_pay) {
            getWalletPayInfo();
        }
    }
    /**
     * 支付信息验证
     */
    private void getWalletPayInfo() {
        // The activity shows and dismisses its own dialog here, which is why null is passed as the
        // task's dialog.
        final CommonProgressDialog commonProgressDialog = new CommonProgressDialog(this);
        commonProgressDialog.show();
        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
            @Override
            public Object doInBackground(int reqCode, Object... params) {
                return HttpManager.getWalletPayInfo(JRMFConfig.getPartnerid(), cusId, receivedId, fenMoney, orderNum, goodsName, sign);
            }

            @Override
            public void onPostExecute(int reqCode, Object result) {
                commonProgressDialog.dismiss();
                // The result is cast directly; the null check below covers only a missing
                // response.
                WalletPayInfoModel walletPayModel = (WalletPayInfoModel) result;
                if (walletPayModel == null) {
                    ToastUtil.showToast(context, getString(R.string.network_error));
                } else {
                    if (walletPayModel.isSuc()) {
                        // Keeps the returned `userToken` for the later screens' requests.
                        userToken = walletPayModel.userToken;
                        // The "isVailPwd" preference is saved on both branches, so it always
                        // matches the latest response.
                        if ("1".equals(walletPayModel.isVailPwd)) {
                            SPManager.getInstance().putBoolean(context, "isVailPwd", true);
                            jumpPayTypeActivity(walletPayModel, goodsName, payMoney, 2, true);
                        } else {
                            SPManager.getInstance().putBoolean(context, "isVailPwd", false);
                            // When `bSetPwd` is "1", the user sets a password first; this screen
                            // stays open and the user taps pay again afterwards.
                            if ("1".equals(walletPayModel.bSetPwd)) {
                                Intent intent = new Intent(WalletPayActivity.this, SettingPswdActivity.class);
                                startActivity(intent);
                            } else {
                                jumpPayTypeActivity(walletPayModel, goodsName, payMoney, 2, false);
                            }
                        }
                    } else {
                        // Only "ER016" closes the screen and passes that code back to the caller;
                        // other failures just show the message.
                        if (StringUtil.isNotEmpty(walletPayModel.respstat) && walletPayModel.respstat.equals("ER016")) {
                            finishWithResult(walletPayModel.respstat);
                        } else {
                            ToastUtil.showToast(WalletPayActivity.this, walletPayModel.respmsg);
                        }
                    }
                }
            }
        }, null);
        TaskUtil.excuteAsyncTask(task);
    }

    /**
     * 跳转到支付方式界面
     *
     * @param temp
     * @param goodsName
     * @param amount
     * @param envelopesType
     * @param isVailPwd
     */
    public void jumpPayTypeActivity(WalletPayInfoModel temp, String goodsName, String amount, int envelopesType, boolean isVailPwd) {
        Intent intent = new Intent(this, PayTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("temp", temp);
        intent.putExtras(bundle);
        intent.putExtra("envelopestype", envelopesType);
        intent.putExtra("amount", amount);
        intent.putExtra("isVailPwd", isVailPwd);
        intent.putExtra("goodsName", goodsName);
        // Request code 999 is the one `onActivityResult` checks for a finished payment.
        startActivityForResult(intent, 999);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only `RESULT_OK` for request 999 counts as paid; a cancelled pay-type screen leaves this
        // one open.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            finishWithResult("0000");
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so the caller always receives a state code.
        finishWithResult("0001");
    }

    /**
     * Uses `RESULT_OK` even for cancel and error, so callers must read "order_state_code" to tell
     * the outcomes apart.
     */
    private void finishWithResult(String stateCode) {
        Intent intent = new Intent();
        intent.putExtra("order_num", orderNum);
        intent.putExtra("order_state_code", stateCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


}
