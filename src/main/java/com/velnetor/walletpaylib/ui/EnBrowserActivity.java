/*
 * An Android activity that hosts a WebView showing a user-agreement page, a wallet, a trade
 * history or an envelope-opening page, chosen by boolean intent extras. initView binds the views,
 * then initData configures the WebView, reads the flags and loads the agreement at once from its
 * url extra. The other pages load in refreshUI, which appends the token it receives to the page
 * address. The WebViewClient loads every link itself and watches the URLs for markers that set
 * RESULT_TAG. The back key and the page's h5_2_close bridge call both run goBack, which can hand
 * RESULT_TAG back to the caller when the activity finishes.
 */
package com.velnetor.walletpaylib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnetor.walletpaylib.R;
import com.meltario.im.config.ConstantUtil;
import com.meltario.im.config.JRMFConfig;
import com.meltario.im.utils.LogUtil;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.velnetor.walletpaylib.widget.StatusBar;

public class EnBrowserActivity extends BaseActivity{

    /**
     * Query marker: when a followed URL on the envelope page contains it, the envelope counts as
     * opened and RESULT_TAG becomes "openPacket".
     */
    private final static String IS_OPEN_PACKET = "isNew=1";
    /**
     * Checked only after IS_OPEN_PACKET matches; if it is also present, the tag becomes
     * "openLastPacket" instead.
     */
    private final static String IS_OPEN_LAST_PACKET = "isOver=1";

    private WebView webView;
    private StatusBar statusBar;
    /**
     * Created in initData; the JS bridge posts goBack through it, because JavascriptInterface
     * methods run on a WebView background thread, not the UI thread.
     */
    private Handler mHandler;

    private boolean isWallet = false;
    private boolean isTradeHistory = false;
    private boolean isEnvelopeDetail;
    private CommonProgressDialog commonProgressDialog;//进度条

    //拆红包标志位，false为未拆，true为已拆
    private boolean isNew = false;
    /**
     * Stays empty until shouldOverrideUrlLoading sets it; goBack attaches it to the result only
     * when it is non-empty.
     */
    private String RESULT_TAG = "";

    /**
     * Set true only in refreshUI's envelope branch, so the URL markers are checked only on that
     * page.
     */
    private boolean isOpenPacjet = false;//是否是拆红包的webview

    @Override
    public int getLayoutId() {
        return R.layout.wp_browsers;
    }

    @Override
    public void initView() {
        commonProgressDialog = new CommonProgressDialog(this);
        statusBar = (StatusBar) findViewById(R.id.statusBar);
        statusBar.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Installs the clients and the bridge before any URL loads; it relies on webView having
        // been assigned in initView.
        initWebView();
        mHandler = new Handler();
        boolean isProtocol = getIntent().getBooleanExtra("isProtocol",false);
        isEnvelopeDetail = getIntent().getBooleanExtra("isEnvelopeDetail",false);
        isWallet = getIntent().getBooleanExtra("isWallet",false);
        isTradeHistory = getIntent().getBooleanExtra("isTradeHistory",false);
        // Only the agreement page loads here; the other modes wait for refreshUI to supply a
        // token.
        if (isProtocol) {
            handleProtocol();
        } else if (isWallet || isEnvelopeDetail) {

        } else if (isTradeHistory) {

        }
    }

    private void handleProtocol() {
        statusBar.setVisibility(View.VISIBLE);
        statusBar.setTitle("示例平台用户协议");
        statusBar.setBackGround(JRMFConfig.getCommonTitleBarColor());
        String url = getIntent().getStringExtra("url");
        // A null or empty url leaves the WebView blank, with only the title bar shown.
        if(url != null && url.length()>0)
            webView.loadUrl(url);
    }

    /**
     * 初始化webview设置
     */
    private void initWebView() {
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocus();
        webView.setWebViewClient(new JrmfWebViewClient());
        webView.setWebChromeClient(new JrmfWebViewChormeClient());
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);// 使用宽视口
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        // 8 * 1024 * 1024 = 8 MiB cache limit.
        mWebSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        mWebSettings.setAppCacheEnabled(true);
        String appCachePath = getCacheDir().getAbsolutePath();
        mWebSettings.setAppCachePath(appCachePath);
        mWebSettings.setSupportZoom(true); // 支持缩放
        mWebSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        mWebSettings.setAllowFileAccess(true); // 设置允许访问文件数据
        mWebSettings.setSavePassword(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 自动加载图片
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings
                .setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Page scripts reach h5_2_close as window.js2java_android.h5_2_close().
        webView.addJavascriptInterface(new NativeHtml5(), "js2java_android");
    }

    @Override
    public void refreshUI(String token) {
        super.refreshUI(token);
        if (isWallet) {
                webView.loadUrl(
                        ConstantUtil.H5_WALLET
                                + "?webToken=" + token);
                LogUtil.i("webview loadurlwallet", ConstantUtil.H5_WALLET);
        } else if (isTradeHistory) {
            webView.loadUrl(ConstantUtil.JRMF_TRADE_HISTORY + "?webToken=" + token);
        } else {
            // Fallback for any intent without the wallet or trade-history flag, isEnvelopeDetail
            // included; a missing en_id extra is appended as the text "null".
            StringBuffer url = new StringBuffer(ConstantUtil.H5_OPEN_ENVELOPE);
            url.append("?envelopeId=")
                    .append(getIntent().getStringExtra("en_id"))
                    .append("&webToken=")
                    .append(token);

            isOpenPacjet = true;
            webView.loadUrl(url.toString());
            LogUtil.i("webview robotenvelope", ConstantUtil.H5_OPEN_ENVELOPE + "?envelopeId=" + getIntent().getStringExtra("en_id"));
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack(){
        if (webView.canGoBack()) {
            // With history available, the wallet index page finishes instead of stepping back, any
            // other page except the envelope detail steps back, and the envelope detail finishes
            // and returns the result.
            if (!(webView.getUrl().contains("grabBriberyMoneyDetail"))) {
                //当url不包含红包详情的时候，WebView返回
                if(webView.getUrl().contains("wallets/index.shtml"))//如果是钱包页就退出
                    finish();
                else
                    webView.goBack();
            } else {
                //当url包含红包详情的时候，退出WebView
                if(RESULT_TAG != null && RESULT_TAG.length() > 0){
                    // For example, after "...?isNew=1" was followed, the caller receives RESULT_OK
                    // with RESULT_TAG "openPacket".
                    Intent intent = new Intent();
                    intent.putExtra("RESULT_TAG",RESULT_TAG);
                    setResult(Activity.RESULT_OK,intent);
                }
                finish();
            }
        } else {
            finish();
        }
    }

    interface NativeHtml5Interface {
        void h5_2_close();
    }


    class NativeHtml5 implements NativeHtml5Interface {
        @JavascriptInterface
        @Override
        public void h5_2_close() {
            // Moves goBack onto the handler's thread, because the WebView must be used from the UI
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    goBack();
                }
            });
        }
    }

    class JrmfWebViewChormeClient extends WebChromeClient{

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Page titles are shown only in these modes; the agreement page keeps its fixed title.
            if(isTradeHistory || isWallet || isEnvelopeDetail){
                statusBar.setTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Dismisses the dialog once loading reaches 95 or more, for example at 96 or 100.
            if(newProgress >= 95){
                commonProgressDialog.dismiss();
            }
        }
    }

    class JrmfWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this WebView and true is returned, so navigation never leaves
            // the activity.
            view.loadUrl(url);
            if(isOpenPacjet){
                // isNew lets only the first matching URL set the tag; for example,
                // "...?isNew=1&isOver=1" gives "openLastPacket", and later matches change nothing.
                if(url.contains(IS_OPEN_PACKET) && !isNew){
                    isNew = true;
                    RESULT_TAG = "openPacket";
                    if(url.contains(IS_OPEN_LAST_PACKET)){
                        RESULT_TAG = "openLastPacket";
                    }
                }
            }
            return true;
        }

    }

}
