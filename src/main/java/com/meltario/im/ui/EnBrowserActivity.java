/*
 * Shows one H5 page in a single WebView, chosen by intent extras: a protocol URL, the wallet, a
 * red envelope detail, trade history, or by default the grab-envelope page. initData sets up the
 * WebView and then picks a handler. The wallet and trade history paths fetch a token through
 * HttpManager.getToken and store it in staticToken, and refreshUI builds the page URL from it.
 * JrmfWebViewClient loads every navigation itself and watches grab URLs for markers that set
 * RESULT_TAG, which goBack hands to the caller on exit. The page can close itself through the
 * js2java_android bridge, which posts to the main thread via mHandler.
 */
package com.meltario.im.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltario.im.R;
import com.meltario.im.config.ConstantUtil;
import com.meltario.im.config.JRMFConfig;
import com.meltario.im.http.HttpManager;
import com.meltario.im.http.ModelHttpCallBack;
import com.meltario.im.model.TokenModel;
import com.meltario.im.utils.LogUtil;
import com.meltario.im.utils.ToastUtil;
import com.meltario.im.widget.ActionBarView;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;

/***
 * 此界面用来显示抢红包、红包详情、钱包、交易历史及协议等H5页面
 */
public class EnBrowserActivity extends BaseActivity {
    private WebView webView;
    private CommonProgressDialog commonProgressDialog;
    private boolean isEnvelopeDetail;
    /**
     * URL markers checked in shouldOverrideUrlLoading: IS_OPEN_PACKET means an envelope was
     * opened, and IS_OPEN_LAST_PACKET means it was also the last one.
     */
    private static final String IS_OPEN_PACKET = "isNew=1";
    private static final String IS_OPEN_LAST_PACKET = "isOver=1";
    private boolean isWallet = false; // 是否是钱包
    private boolean isTradeHistory = false; // 是否是交易历史
    private Handler mHandler;
    /**
     * Becomes true on the first matching URL, so RESULT_TAG is set at most once per activity.
     */
    private boolean isNew = false;
    /**
     * Stays empty unless a packet was opened; goBack sets a result only when this is non-empty.
     */
    private String RESULT_TAG = "";
    /**
     * Set only in refreshUI's grab branch, so the marker check ignores wallet, history, detail and
     * protocol pages.
     */
    private boolean isOpenPacjet = false;

    @Override
    public int getLayoutId() {
        return R.layout.browsers;
    }

    @Override
    public void initView() {
        commonProgressDialog = new CommonProgressDialog(this);
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        // Hidden by default; every handler except the grab path makes it visible again.
        actionBarView.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Must run before the handlers below, because some of them call webView.loadUrl at once.
        initWebView();
        mHandler = new Handler();
        boolean isProtocol = getIntent().getBooleanExtra("isProtocol", false);
        isEnvelopeDetail = getIntent().getBooleanExtra("isEnvelopeDetail", false);
        isWallet = getIntent().getBooleanExtra("isWallet", false);
        isTradeHistory = getIntent().getBooleanExtra("isTradeHistory", false);
        // Flags are tested in this order, so the first true one wins. Example: isWallet and
        // isTradeHistory both true loads the wallet, and refreshUI also tests isWallet first.
        if (isProtocol) {// 协议
            handleProtocol();
        } else if (isWallet) {
            handleWallet();
        } else if (isEnvelopeDetail) {// 查看红包记录详情
            handleRedEnvelopDetail();
        } else if (isTradeHistory) {// 交易历史
            handleTradeHistory();
        } else {// 抢红包
            robRedEnvelope();
        }
    }

    /**
     * 处理抢红包
     */
    private void robRedEnvelope() {
        // 0 is a fully transparent ARGB colour, so the grab page draws over whatever lies behind
        // the WebView.
        webView.setBackgroundColor(0);
        getWebToken();
    }

    /**
     * 处理交易历史
     */
    private void handleTradeHistory() {
        // The dialog is dismissed on token failure, or in onProgressChanged once the page reaches
        // 95 percent.
        commonProgressDialog.show();
        actionBarView.setVisibility(View.VISIBLE);
        walletGetToken(true);
    }

    /**
     * 处理查看红包记录详情
     */
    private void handleRedEnvelopDetail() {
        actionBarView.setVisibility(View.VISIBLE);
        String envelopesID = getIntent().getStringExtra("envelopesID");
        // Needs no token; the URL is built straight from the envelopesID extra, the partner id and
        // the user id.
        webView.loadUrl(ConstantUtil.JRMF_OPEN_ENVELOPE_DETAIL + "?envelopeId=" + envelopesID + "&partnerId=" + JRMFConfig.getPartnerid() + "&custUid=" + userid);
    }

    /**
     * 处理钱包界面
     */
    private void handleWallet() {
        actionBarView.setVisibility(View.VISIBLE);
        actionBarView.setBarColor(JRMFConfig.getWalletTitleBarColor());
        walletGetToken(true);
    }

    /**
     * 处理协议
     */
    private void handleProtocol() {
        actionBarView.setVisibility(View.VISIBLE);
        actionBarView.setTitle("金融魔方用户协议");
        String url = getIntent().getStringExtra("url");
        // A null or empty URL loads nothing and leaves the WebView blank.
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocus();
        webView.setWebViewClient(new JrmfWebViewClient());
        webView.setWebChromeClient(new JrmfWebViewChormeClient());
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        // 8 * 1024 * 1024 bytes is 8 MiB.
        mWebSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 缓存最多8M
        mWebSettings.setAppCacheEnabled(true);// 缓存
        String appCachePath = getCacheDir().getAbsolutePath();
        mWebSettings.setAppCachePath(appCachePath);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setAllowFileAccess(true);// 可以读取文件
        mWebSettings.setSavePassword(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 添加html5交互
        webView.addJavascriptInterface(new NativeHtml5(), "js2java_android");

    }

    /**
     * isWeb picks webToken over userToken, and both callers here pass true. On success the dialog
     * stays open until the loaded page reaches 95 percent progress.
     */
    private void walletGetToken(final boolean isWeb) {
        commonProgressDialog.show();
        HttpManager.getToken(userid, username, usericon, isWeb, new ModelHttpCallBack<TokenModel>() {
            @Override
            public void onSuccess(final TokenModel tokenModel) {
                if (tokenModel == null) {
                    commonProgressDialog.dismiss();
                    ToastUtil.showToast(context, "当前网络不佳");
                } else {
                    if (tokenModel.isSuc()) {
                        // Updated only when a non-empty string comes back; otherwise the previous
                        // maxLimitMoney is kept.
                        if (tokenModel.maxLimitMoney != null && tokenModel.maxLimitMoney.length() > 0) {
                            maxLimitMoney = floatValueByString(tokenModel.maxLimitMoney);
                        }
                        if (isWeb) {
                            staticToken = tokenModel.webToken;
                        } else {
                            staticToken = tokenModel.userToken;
                        }
                        refreshUI(staticToken);
                    } else {
                        commonProgressDialog.dismiss();
                        ToastUtil.showToast(context, tokenModel.respmsg);
                    }
                }
            }

            @Override
            public void onFail(String result) {
                commonProgressDialog.dismiss();
                ToastUtil.showToast(context, "当前网络不佳");
            }
        });
    }


    @Override
    public void refreshUI(String token) {
        super.refreshUI(token);
        if (isWallet) {
            webView.loadUrl(ConstantUtil.H5_WALLET + "?webToken=" + token);
            LogUtil.i("webview loadurlwallet", ConstantUtil.H5_WALLET);
        } else if (isTradeHistory) {
            webView.loadUrl(ConstantUtil.JRMF_TRADE_HISTORY + "?webToken=" + token);
        } else {
            StringBuffer url = new StringBuffer(ConstantUtil.H5_OPEN_ENVELOPE);
            url.append("?envelopeId=").append(getIntent().getStringExtra("en_id")).append("&webToken=").append(token);
            isOpenPacjet = true;
            webView.loadUrl(url.toString());
            LogUtil.i("webview robotenvelope", ConstantUtil.H5_OPEN_ENVELOPE);
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * With history present, leaving the grab detail page returns RESULT_TAG and finishes, and the
     * wallet index finishes instead of stepping back. Any other page steps back. With no history
     * the activity finishes without setting a result.
     */
    private void goBack() {
        if (webView.canGoBack()) {
            if (webView.getUrl().contains("grabBriberyMoneyDetail")) {
                if (RESULT_TAG != null && RESULT_TAG.length() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("RESULT_TAG", RESULT_TAG);
                    setResult(RESULT_OK, intent);
                }
                finish();
            } else if (webView.getUrl().contains("wallets/index.shtml")) {
                finish();
            } else {
                webView.goBack();
            }
        } else {
            finish();
        }
    }

    class NativeHtml5 implements NativeHtml5Interface {
        @Override
        @JavascriptInterface
        public void h5_2_close() {
            // Bridge methods are called on a WebView background thread, so goBack, which touches
            // the WebView and finishes the activity, is posted to the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    goBack();
                }
            });
        }
    }

    interface NativeHtml5Interface {
        void h5_2_close();
    }

    class JrmfWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every URL loads in this WebView and true is returned, so links never leave the app.
            view.loadUrl(url);
            // 判断是否抢到红包，以及是否抢到最后一个
            if (isOpenPacjet && url.contains(IS_OPEN_PACKET) && !isNew) {
                isNew = true;
                RESULT_TAG = "openPacket";
                if (url.contains(IS_OPEN_LAST_PACKET)) {
                    RESULT_TAG = "openLastPacket";
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every mode, so the fixed protocol title set in handleProtocol is replaced
            // by the page title once loading finishes.
            actionBarView.setTitle(view.getTitle());
        }
    }

    class JrmfWebViewChormeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Early title updates apply only to these modes; the protocol and grab pages get a
            // title only from onPageFinished.
            if (isTradeHistory || isWallet || isEnvelopeDetail) {
                actionBarView.setTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Dismissing at 95 rather than 100 closes the dialog before the last resources arrive,
            // and later progress calls dismiss it again.
            if (newProgress >= 95) {
                commonProgressDialog.dismiss();
            }
        }
    }
}
