/*
 * Shows an urgent notice as a web page. It listens on EventBus from initView until onDestroy and
 * reloads the page when an urgent-refresh event arrives. With the "workDetail" extra, the details
 * button opens an edit and delete popup, but that button is visible only when the notice's cId
 * equals the current member id. A link whose URL contains "&finish=1" marks the notice as finished
 * in shouldOverrideUrlLoading. When the next page finishes loading, onPageFinished posts an
 * urgent-refresh event, hides the share button and closes the activity.
 */
package com.fennenor.ss.modules.assist.webview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.title_pop.TitleItem;
import com.fennenor.ss.component.view.title_pop.TitlePopup;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.modules.work.urgent.UrgentNewActivity;
import com.fennenor.ss.modules.work.urgent.assist.UrgentData;
import com.fennenor.ss.modules.work.urgent.assist.UrgentHandler;
import com.sytevio.utils.L;
import com.sytevio.utils.ViewUtils;

import de.greenrobot.event.EventBus;

/**
 * 加急WEB详情
 *
 */
public class UrgentWebViewActivity extends WebViewActivity {

    private UrgentData urgentData;
    private boolean workDetail = false;// 工作详情
    /**
     * Set on each intercepted URL load and read when a page finishes loading, so it reflects only
     * the most recent intercepted URL.
     */
    private boolean mOverUrgentFlag = false;

    @Override
    protected void initView() {
        super.initView();
        // Registered here and unregistered in onDestroy, so refresh events reach onEvent only
        // while the activity is alive.
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        // An empty Bundle stands in for missing extras, so getBoolean falls back to false.
        if (bundle == null) {
            bundle = new Bundle();
        }
        urgentData = (UrgentData) getDataParam();
        workDetail = bundle.getBoolean("workDetail", false);
        if (workDetail) {
            sharedTitleView.getButtonLeft().setImageResource(R.drawable.title_back);
            // The share button is shown only for notices that UrgentHandler treats as common
            // urgents.
            if (urgentData != null && UrgentHandler.isCommonUrgent(urgentData)) {
                ViewUtils.showView(sharedTitleView.getButtonRight2());
            }
            sharedTitleView.getButtonRight2().setImageResource(R.drawable.icon_fx);
            sharedTitleView.getButtonRight().setImageResource(R.drawable.selector_btn_details);
        }
        // The details button is hidden first and shown only when the creator cId matches the
        // current member id, compared without case, whether or not workDetail is set.
        ViewUtils.hideView(sharedTitleView.getButtonRight());
        if (urgentData != null && urgentData.getcId().equalsIgnoreCase(getMid()))
            ViewUtils.showView(sharedTitleView.getButtonRight());
    }

    @Override
    protected void btRightDo(View v) {
        if (workDetail) {
            final TitlePopup titlePopup = new TitlePopup(ctx, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The popup items come from XUtil; id 1 opens the editor and id 2 asks to delete.
            XUtil.initWorkWebPopData(ctx, titlePopup, new TitlePopup.OnItemOnClickListener() {
                @Override
                public void onItemClick(TitleItem item, int position) {
                    int viewId = item.id;
                    switch (viewId) {
                        case 1:
                            modifyDo();
                            break;
                        case 2:
                            deleteConfirm(ctx);
                            break;
                        default:
                            break;
                    }
                }
            });
            titlePopup.show(v);
        }
    }

    @Override
    protected void btRight2Do(View v) {
        getWebViewUtil().showMenu(v);
    }

    @Override
    protected void resumeDo() {

    }

    private void modifyDo() {
        if (urgentData != null) {
            // Opens the urgent editor with the current organisation parameter and this notice, so
            // it can be modified.
            startToActivity(UrgentNewActivity.class, null, getCoIdParam(), urgentData);
        }
    }

    private void deleteDo() {
        if (urgentData != null) {
            ServiceParams params = new ServiceParams(EnumData.RequestType.URGENT_DELETE.order());
            params.put("nId", urgentData.getnId());
            UserService.getDataFromServer(true, params, new ServiceRequester() {

                @Override
                public void onResult(ResultEx result) {
                    // The refresh event carries the notice's type in its tag; it is posted and the
                    // activity closes inside the callback, without reading the result.
                    RefreshEvent refreshEvent = new RefreshEvent(EnumDataTwo.RefreshEnum.REFRESH_URGENT.getValue());
                    refreshEvent.tag = urgentData.getType();
                    EventBus.getDefault().post(refreshEvent);
                    ctx.finish();
                }
            });
        }
    }

    /**
     * 删除
     *
     * @param ctx
     */
    public void deleteConfirm(final SharedTitleActivity ctx) {
        Dialog mDialog = DialogUtil.initCommonDialog(ctx, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        deleteDo();
                        break;
                }
                dialog.dismiss();
            }
        }, "确定要删除吗?");
        mDialog.show();
    }

    /**
     * 收到加急刷新事件时重新加载页面
     * @param event
     */
    public void onEvent(RefreshEvent event) {
        int currentType = event.type;
        // Other refresh types are ignored; an urgent refresh reloads the current page.
        if (currentType == EnumDataTwo.RefreshEnum.REFRESH_URGENT.getValue()) {
            if (L.D) {
                L.e("刷新urgent 页面");
            }
            getWebViewUtil().reload();
        }
    }

    /**
     * 更新浏览器的分享按钮的可见性
     * @param flag
     */
    private void updateShareButtonVisibility(boolean flag) {
        // The flag works in reverse: true hides the share button and false shows it.
        sharedTitleView.getButtonRight2().setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    /**
     * 刷新列表
     */
    private void refreshUrgentList() {
        // This activity is still registered, so the event also reaches its own onEvent before
        // finish is called.
        EventBus.getDefault().post(new RefreshEvent(EnumDataTwo.RefreshEnum.REFRESH_URGENT.getValue()));
        ctx.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 页面加载完成
     * @param url
     */
    @Override
    public void onPageFinished(String url) {
        // Runs after every page load but acts only when the last intercepted URL carried the
        // finish marker.
        overUrgent();
    }

    @Override
    public void shouldOverrideUrlLoading(String url) {
        urgentOverDo(url);
    }

    /**
     * 加急结束操作处理
     * @param url
     */
    private void urgentOverDo(String url) {

        String urgentOverMark = "&finish=1";
        // For example, "detail?id=5&finish=1" sets the flag, and a later link without the marker
        // clears it again.
        if(url.contains(urgentOverMark))
        {
            mOverUrgentFlag = true;
        }
        else
        {
            mOverUrgentFlag = false;
        }
    }

    /**
     * 加急结束后，刷新列表，隐藏分享按钮
     */
    public void overUrgent() {
        if(mOverUrgentFlag) {
            refreshUrgentList();
            // Runs after refreshUrgentList has already called finish.
            updateShareButtonVisibility(true);
        }
    }

}
