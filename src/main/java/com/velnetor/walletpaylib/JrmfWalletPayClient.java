package com.velnetor.walletpaylib;

import android.app.Activity;
import android.content.Intent;

import com.meltario.im.config.JRMFConfig;
import com.velnetor.walletpaylib.ui.WalletPayActivity;

/**
 * 钱包支付的入口：设置标题栏颜色，打开订单支付页。
 * 结果在 onActivityResult(reqCode) 中：order_num 和 order_state_code（0000 已支付，0001 已返回，ER016 重复订单）。
 */
public class JrmfWalletPayClient {

    /**
     * 钱包页面标题栏颜色（16进制颜色值）
     */
    public static void setWalletActionBarColor(String barColor) {
        JRMFConfig.setWalletTitleBarColor(barColor);
    }

    /**
     * 基础页面标题栏颜色（16进制颜色值）
     */
    public static void setBaseActionBarColor(String barColor) {
        JRMFConfig.setCommonTitleBarColor(barColor);
    }

    /**
     * @param money 支付金额（分）
     */
    public static void enterWalletPayActivity(Activity activity, String cusId, String receiveId, String sign, String money,
                                              String receiveName, String goodsName, String orderNum, int reqCode) {
        Intent intent = new Intent(activity, WalletPayActivity.class);
        intent.putExtra("pay_money", money);
        intent.putExtra("goods_name", goodsName);
        intent.putExtra("to_person", receiveName);
        intent.putExtra("order_num", orderNum);
        intent.putExtra("cusId", cusId);
        intent.putExtra("receiveId", receiveId);
        intent.putExtra("sign", sign);
        activity.startActivityForResult(intent, reqCode);
    }
}
