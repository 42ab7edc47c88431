/*
 * Common base for the wallet screens. onCreate runs a fixed setup, then calls the subclass hooks
 * initView, initData and initListener in that order, so listeners can rely on views found in
 * initView. Click events are routed by view id to onClick(int). exeGetToken fetches a web or
 * native token for the user given in the intent extras. It stores that token in the static
 * staticToken shared by every subclass, updates maxLimitMoney and calls the refreshUI hook.
 */
package com.meltario.im.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.meltario.im.R;
import com.meltario.im.config.JRMFConfig;
import com.meltario.im.http.HttpManager;
import com.meltario.im.http.ModelHttpCallBack;
import com.meltario.im.interfaces.UIInterface;
import com.meltario.im.manager.SPManager;
import com.meltario.im.model.TokenModel;
import com.meltario.im.utils.StringUtil;
import com.meltario.im.utils.ToastUtil;
import com.meltario.im.widget.ActionBarView;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;

import java.math.BigDecimal;

public abstract class BaseActivity extends Activity implements UIInterface {

    protected String userid;
    protected String username;
    protected String usericon = null;
    public Context context;
    public ActionBarView actionBarView;

    /**
     * 当前token(web端或Native端)
     */
    public static String staticToken = "";

    /**
     * Defaults to 200 and is replaced by the server value when a successful token response carries
     * a non-empty maxLimitMoney.
     */
    public float maxLimitMoney = 200f; // 单笔限额最大值(元)

    /**
     * Final, so subclasses customise setup only through the hooks called at its end.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        context = BaseActivity.this;
        userid = getIntent().getStringExtra("user_id");
        username = getIntent().getStringExtra("user_name");
        usericon = getIntent().getStringExtra("user_icon");
        // The action bar is optional in layouts; when present it takes the configured title bar
        // colour.
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        if (actionBarView != null) {
            actionBarView.setBarColor(JRMFConfig.getCommonTitleBarColor());
        }
        initView();
        initData(getIntent().getExtras());
        initListener();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    /**
     * 保存用户信息
     */
    protected void saveUserId() {
        if (StringUtil.isNotEmpty(userid))
            SPManager.getInstance().putString(context, "userId", userid);
    }


    @Override
    public void onClick(View v) {
        // Forwards to onClick(int) so subclasses can switch on ids without handling views.
        onClick(v.getId());
    }

    protected void initData(Bundle bundle) {

    }

    @Override
    public void onClick(int id) {

    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void setClickable(View userview, boolean userable) {
        if (userable) {
            // mutate gives this view its own drawable state, so the alpha change does not reach
            // other views sharing the same background. The view must have a background.
            userview.getBackground().mutate().setAlpha(255);
            userview.setEnabled(true);
        } else {
            userview.getBackground().mutate().setAlpha(100);
            userview.setEnabled(false);
        }
    }

    /**
     * Null gives 0, and a non-numeric string makes the BigDecimal constructor throw
     * NumberFormatException. Example: "150.50" yields 150.5.
     */
    public float floatValueByString(String s) {
        float floatFromString = 0;

        if (s != null) {
            BigDecimal bd = new BigDecimal(s);

            floatFromString = bd.floatValue();
        }

        return floatFromString;
    }

    /**
     * 获取Web端token
     */
    public void getWebToken() {
        exeGetToken(true);
    }

    /**
     * 获取Native端token
     */
    public void getNativeToken() {
        exeGetToken(false);
    }

    /**
     * true fetches the web token and false the native token. The progress dialog is dismissed on
     * success, server error and network failure alike.
     */
    private void exeGetToken(boolean flag) {
        final CommonProgressDialog commonProgressDialog = new CommonProgressDialog(this);
        commonProgressDialog.show();

        final boolean isWeb = flag;
        final boolean isWebToken = flag;
        HttpManager.getToken(userid, username, usericon, isWebToken, new ModelHttpCallBack<TokenModel>() {
            @Override
            public void onSuccess(TokenModel tokenModel) {
                commonProgressDialog.dismiss();

                // A null model and a network failure show the same toast.
                if (tokenModel == null) {
                    ToastUtil.showToast(context, "当前网络不佳");
                } else if (tokenModel.isSuc()) {
                    if (tokenModel.maxLimitMoney != null && tokenModel.maxLimitMoney.length() > 0) {
                        maxLimitMoney = floatValueByString(tokenModel.maxLimitMoney);
                    }
                    if (isWeb) {
                        // web端token
                        staticToken = tokenModel.webToken;
                    } else {
                        // Native端token
                        staticToken = tokenModel.userToken;
                    }

                    // Subclasses override refreshUI to continue once the token is in place.
                    refreshUI(staticToken);

                } else {
                    ToastUtil.showToast(context, tokenModel.respmsg);
                }
            }

            @Override
            public void onFail(String msg) {
                commonProgressDialog.dismiss();
                ToastUtil.showToast(context, "当前网络不佳");
            }
        });
    }

    public void refreshUI(String token) {

    }
}
