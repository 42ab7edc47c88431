/*
 * Web page for an activity, with an extra title button that opens the activity's sign-in page.
 * When activity data is present, initView sends two server requests with the message id and the
 * member id. The first asks whether this member may see sign-ins, and the second fetches the
 * sign-in page URL. The sign-in button is shown only after the first reply returns "1", and
 * changes to the share button's visibility are applied to it as well. Tapping it loads the fetched
 * URL into the same web view, or shows a toast if no URL has arrived.
 */
package com.fennenor.ss.modules.assist.webview;

import android.view.View;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.modules.index.data.ActivityData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

/**
 * 活动签到处理Activity
 * 
 * 
 */
public class ActWebViewActivity extends WebViewActivity {
    private ActivityData actData;
    /**
     * Starts false, so the sign-in button stays hidden until the permission reply arrives.
     */
    private boolean isCanSeeSign = false;
    private String seeActSignUrl = "";
    public static final String CAN_SEE_ACT_SIGN = "1";

    @Override
    protected void initView() {
        super.initView();
        actData = (ActivityData) getDataParam();
        if (actData != null) {
            doShouldShowBtnSignIn();
        }

        ViewUtils.showView(sharedTitleView.getButtonRight());
        sharedTitleView.getButtonRight().setImageResource(R.drawable.icon_fx);
        // Called with the current flag; the permission callback shows the button again once it
        // sets the flag.
        showHideBtnActSignIn(isCanSeeSign);

        loadSeeActSignUrl();
    }

    private void doShouldShowBtnSignIn() {
        ServiceParams params = new ServiceParams(EnumData.RequestType.SEE_ACT_SIGN_AUTH.order());
        params.put("msgId", actData.getMsgId());
        params.put("mid", getMid());
        UserService.getDataFromServer(true, params, new ServiceRequester() {

            @Override
            public void onResult(ResultEx result) {
                if (!result.isSuccess())
                    return;
                String visiable = (String) result.getObject();
                // Only the text "1", compared without case, grants the button; null or any other
                // reply leaves it hidden.
                if (CAN_SEE_ACT_SIGN.equalsIgnoreCase(visiable)) {
                    isCanSeeSign = true;
                    showHideBtnActSignIn(true);
                }
            }
        });
    }

    private void loadSeeActSignUrl() {
        if (actData == null) {
            return;
        }
        ServiceParams params = new ServiceParams(EnumData.RequestType.SEE_ACT_SIGN_URL.order());
        params.put("msgId", actData.getMsgId());
        params.put("mid", getMid());
        UserService.getDataFromServer(true, params, new ServiceRequester() {

            @Override
            public void onResult(ResultEx result) {
                if (!result.isSuccess())
                    return;
                String url = (String) result.getObject();
                if (StrUtil.notEmptyOrNull(url)) {
                    seeActSignUrl = url;
                }
            }
        });
    }

    @Override
    public void showHideShareBtn(boolean show) {
        super.showHideShareBtn(show);
        // The sign-in button follows the share button but is shown only when the permission flag
        // is also set.
        showHideBtnActSignIn(show && isCanSeeSign);
    }

    private void showHideBtnActSignIn(boolean show) {
        if (show) {
            ViewUtils.showView(sharedTitleView.getButtonRight2());
            sharedTitleView.getButtonRight2().setImageResource(R.drawable.icon_act_qiandao);
        } else {
            ViewUtils.hideView(sharedTitleView.getButtonRight2());
        }
    }

    @Override
    protected void btRight2Do(View v) {
        // 查看签到情况
        if (StrUtil.isEmptyOrNull(seeActSignUrl)) {
            L.toastShort("暂时无法查看活动签到信息，请稍后重试！");
        } else {
            getWebViewUtil().loadContent(seeActSignUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the web view history before the inherited back handling runs.
        getWebViewUtil().getWebView().clearHistory();
        super.onBackPressed();
    }

    @Override
    protected void btRightDo(View v) {
        getWebViewUtil().showMenu(v);
    }
}
