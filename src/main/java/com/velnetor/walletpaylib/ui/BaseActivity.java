/*
 * Base activity shared by the wallet screens. It sets up a window without a title bar, inflates
 * the subclass's layout and then calls the subclass's initView, initListener and initData in that
 * order, so listeners and data loading can rely on views that were already found. It also holds
 * the user token and provides helpers for enabling buttons and parsing money strings.
 */
package com.velnetor.walletpaylib.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.meltario.im.interfaces.UIInterface;
import com.meltario.im.utils.StringUtil;

import java.math.BigDecimal;

/**
 * Activity类的基类
 */
public abstract class BaseActivity extends Activity implements UIInterface {


    public static String staticToken = "";
    public Context context;
    public float maxLimitMoney = 200;
    /**
     * Static, so one value is shared by every screen. It is overwritten only when an intent
     * carries a non-empty userToken; otherwise it keeps the value from an earlier screen.
     */
    protected static String userToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        context = this;

        if (StringUtil.isNotEmpty(getIntent().getStringExtra("userToken"))) {
            userToken = getIntent().getStringExtra("userToken");
        }

        Bundle bundle = getIntent().getExtras();
        initView();
        initListener();
        initData(bundle);
    }


    @Override
    public void initListener() {
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onClick(int id) {
    }

    protected void initData(Bundle bundle) {
    }

    /**
     * 是否可点击
     */
    @TargetApi(3)
    public void setClickable(View btn, boolean flag) {
        if (flag) {
            // mutate gives this view its own drawable state, so the alpha change does not spread
            // to other views that share the same background. An alpha of 100 out of 255 dims the
            // button to about 40%.
            btn.getBackground().mutate().setAlpha(255);
            btn.setEnabled(true);
        } else {
            btn.getBackground().mutate().setAlpha(100);
            btn.setEnabled(false);
        }

    }

    public float floatValueByString(String money) {
        float fmoney = 0;
        if (StringUtil.isNotEmpty(money)) {
            // Parsed through BigDecimal, so "12.50" gives 12.5f, while a null or empty string
            // gives 0.
            BigDecimal moneyb = new BigDecimal(money);
            fmoney = moneyb.floatValue();
        }
        return fmoney;
    }

    /**
     * 更新界面
     */
    public void refreshUI(String token) {
    }
}
