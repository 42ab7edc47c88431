/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not on any public registry).
 * No payment is made: pay() answers "not paid" (resultStatus 4000, 订单支付失败) unless a test's
 * own call to setResult() has set the answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String UNPAID = "resultStatus={4000};memo={订单支付失败};result={}";

    private static volatile String result = UNPAID;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets what pay() answers from now on (a raw Alipay result string); null restores "unpaid".
     */
    public static void setResult(String rawResult) {
        result = rawResult == null ? UNPAID : rawResult;
    }

    /**
     * The raw result string "resultStatus={..};memo={..};result={..}".
     */
    public String pay(String orderInfo, boolean showLoading) {
        // orderInfo and showLoading are ignored, and every PayTask shares the one static answer.
        // The real pay runs Alipay's payment flow for the given order.
        return result;
    }
}
