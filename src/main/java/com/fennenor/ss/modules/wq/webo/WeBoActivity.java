/*
 * Shows a list of feed posts, each wrapped in CenterData, either as a paged feed or, when an msId
 * extra is present, as the detail of a single post. initViews reads the extras and sets up the
 * headers, then initData picks getWbs for the feed or getDataDetails for the detail. getWbs first
 * shows rows cached in the local database, then replaces them with the server page and caches that
 * first page. Pull-to-refresh, scrolling to the last item, double-tapping the title and
 * RefreshEvent posts all lead back into these two loaders, which share centerDatas and the
 * bTopProgress flag.
 */
package com.fennenor.ss.modules.wq.webo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.DoubleClickImp;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.msglist.MsgListViewUtils;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.base.CenterData;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.wq.webo.WeBoData;
import com.fennenor.ss.modules.assist.PageErrorActivity;
import com.fennenor.ss.modules.assist.activity.SharedCenterActivity;
import com.fennenor.ss.modules.setting.workcenter.WcAddTextActivity;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈
 *
 */
public class WeBoActivity extends SharedCenterActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Sent as the clId request parameter and used to narrow the unsent-post query; when it is
     * empty the feed is not filtered.
     */
    private String cId = "";

    private String title = "朋友圈";
    /**
     * Only value 1 adds the feed header and the publish button; any other value hides the right
     * title button.
     */
    private int type = 1;
    private Dialog mSendDialog;
    /**
     * Makes sure the database cache is shown only on the first unpaged load, not on later
     * refreshes.
     */
    private boolean bFirst = true;
    private String msId;
    /**
     * True when an msId extra is given; it switches every loader and gesture to the single-post
     * path.
     */
    boolean bDetails = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        EventBus.getDefault().register(this);
        centerMode = CENTER_MODE.WEBO;
        XUtil.getMsgUnArrived(EnumData.RequestType.GET_WEBO_LIST.order());
        // Without extras the defaults stay; with extras, a missing cId or msId key leaves that
        // field null.
        if (getIntent().getExtras() != null) {
            this.type = getIntent().getExtras().getInt("type", 1);
            cId = getIntent().getExtras().getString("cId");
            msId = getIntent().getExtras().getString("msId");
        }
        // Detail mode takes priority, so a post detail never gets the feed header, even with type
        // 1.
        if (StrUtil.notEmptyOrNull(msId)){
            bDetails = true;
        } else if (type == 1) {
            lvWebo.addHeaderView(getWeboHeadView());
        }

        if (type == 1) {
            if (!bDetails){
                this.sharedTitleView.getButtonRight().setVisibility(View.VISIBLE);
                this.sharedTitleView.initTopBanner(title, R.drawable.icon_fafenxiang);
            }
        } else {
            this.sharedTitleView.initTopBanner(title);
            this.sharedTitleView.getButtonRight().setVisibility(View.GONE);
        }

        DoubleClickImp.registerDoubleClickListener(this.sharedTitleView.getRlTitle(), new DoubleClickImp.OnDoubleClickListener() {

            @Override
            public void OnSingleClick(View v) {

            }

            @Override
            public void OnDoubleClick(View v) {
                // In detail mode a double tap does nothing; otherwise it scrolls to the top and
                // reloads the first page.
                if (!bDetails){
                    lvWebo.smoothScrollToPosition(0);
                    getWbs(null, null);
                }
            }
        });

        WPf.getInstance().put("key_wb_newmsg_fmid", "");
        // ListView headers keep the order they are added in, so this message header sits below the
        // feed header when both exist.
        lvWebo.addHeaderView(mcView);
        mcView.hideMc();
        mcView.initMc(new int[] { EnumDataTwo.MsgBusinessType.MC_WEBO.value() });
    }

    private void initData() {
        initAdapter();
        // The list must exist before any loader appends to it, because the first getWbs call fills
        // it from the caches.
        centerDatas = new ArrayList<CenterData>();
        if (!bDetails){
            getWbs(null, null);
        } else {
            getDataDetails();
        }
    }

    private void getDataDetails(){
        // The title spinner shows only if the last load left the flag true. Refresh and paging
        // clear it first, so their own indicator is not joined by a second one.
        if (bTopProgress) {
            this.sharedTitleView.getPbTitle().setVisibility(View.VISIBLE);
        }
        bTopProgress = true;

        ServiceParams params = new ServiceParams(EnumData.RequestType.WEBO_DETAILS.order());
        if (StrUtil.notEmptyOrNull(msId)) {
            params.put("msId", msId);
        }
        // With no company id the request is sent without one; otherwise that id is attached.
        if (StrUtil.isEmptyOrNull(getCoIdParam())) {
            params.setHasCoId(false);
        } else {
            params.setmCoId(getCoIdParam());
        }

        UserService.getDataFromServer(false, params, new ServiceRequester(this) {

            @Override
            public void onResult(ResultEx result) {
                if (result.isSuccess()) {
                    // The detail list is rebuilt each time and holds at most one post; if the
                    // response has no data object, the list is shown empty.
                    centerDatas = new ArrayList<CenterData>();
                    WeBoData tmp = result.getDataObject(WeBoData.class);
                    if (tmp != null) {
                        centerDatas.add(new CenterData(tmp));
                        MsgListViewUtils.clearKey(tmp.getMsgId(), 2);
                    }
                    lvAdapter.setItems(centerDatas);
                    loadComplete();
                }
            }

            @Override
            public void onError(Integer errCode) {
                loadComplete();
                // For error code -351 the error page opens and this screen closes; any other error
                // only stops the loading indicator.
                if (errCode == -351) {
                    startToActivity(PageErrorActivity.class);
                    finish();
                }
            }
        });

    }

    @Override
    public void initListView() {
        plWebo.setmListLoadMore(true);
        plWebo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                bTopProgress = false;
                if (bDetails) {
                    getDataDetails();
                } else {
                    getWbs(null, null);
                }
            }
        });
        plWebo.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                bTopProgress = false;
                // Paging passes the last item's msg_id as nextId. parseInt throws on a value that
                // is not numeric. An empty list or detail mode just ends the load.
                if (StrUtil.listNotNull(centerDatas) && !bDetails) {
                    getWbs(null, Integer.parseInt(centerDatas.get(centerDatas.size() - 1).getMsg_id()));
                } else {
                    loadComplete();
                }
            }

            @Override
            public void onLastItemFast() {

            }
        });
    }

    /**
     * The params object is built once and reused on every call. Its cursor and size fields are
     * overwritten each time, and values already put in stay.
     */
    public ServiceParams getParams_2() {
        if (params == null) {
            params = new ServiceParams(EnumData.RequestType.GET_WEBO_LIST.order(), getMid(), null, null);
            params.setHasCoId(true);
        }
        return params;
    }

    /**
     * Builds a SQL condition for posts not yet sent successfully that belong to the current
     * company, optionally limited to cId. Quotes are doubled for escaping; for example cId a'b
     * becomes clId='a''b'.
     */
    private String getWhereSendAndErr(String cId) {
        String where = StrUtil.notEmptyOrNull(cId) ? "clId=" + "'" + cId.replace("'", "''") + "'" : "1=1";
        return where + " and sendStatus" + " <> " + EnumData.MsgSendStatusEnum.SUCCEED.value() + " and " + "gCoId" + " = '" + SytevioApplication.getgMCoId() + "'";
    }

    private void getWbs(final Integer prevId, final Integer nextId) {
        if (bTopProgress) {
            this.sharedTitleView.getPbTitle().setVisibility(View.VISIBLE);
        }
        bTopProgress = true;
        getParams_2().setPrevId(prevId);
        getParams_2().setNextId(nextId);
        getParams_2().setSize(W_PAGE);

        if (StrUtil.notEmptyOrNull(cId)) {
            getParams_2().put("clId", cId);
        }
        getParams_2().put("forReply", "1");

        // On the very first unpaged call, cached rows show at once while the request is in flight.
        // Later refreshes skip this and wait for the server.
        if (null == nextId && null == prevId && bFirst) {
            // 首次加载数据
            bFirst = false;
            centerDatas = new ArrayList<CenterData>();
            getErrorCache();
            getDbCache();
            lvAdapter.setItems(centerDatas);
        }

        UserService.getDataFromServer(false, getParams_2(), new ServiceRequester(this) {

            @Override
            public void onResult(ResultEx result) {
                if (result.isSuccess()) {
                    // A refresh rebuilds the list from scratch and re-adds unsent posts first, so
                    // they stay on top. Paged results are appended instead.
                    if (null == nextId && null == prevId) {
                        centerDatas = new ArrayList<CenterData>();
                        getErrorCache();
                    }
                    List<WeBoData> tmpArr = result.getDataArray(WeBoData.class);
                    if (StrUtil.listNotNull(tmpArr)) {
                        if (null == nextId && null == prevId) {
                            // The cached copy of sent posts is replaced only when the first page
                            // is not empty; an empty reply keeps the old cache.
                            getDbUtil().deleteByWhere(WeBoData.class, "sendStatus = 1");
                            getDbUtil().saveAll(tmpArr);
                        }

                        for (WeBoData tmpWeBoData : tmpArr) {
                            centerDatas.add(new CenterData(tmpWeBoData));
                        }

                        // A full page of W_PAGE items keeps loading-more on; a shorter or empty
                        // page turns it off, which stops further paging.
                        if (tmpArr.size() == W_PAGE) {
                            plWebo.setmListLoadMore(true);
                        } else {
                            plWebo.setmListLoadMore(false);
                        }
                    } else {
                        plWebo.setmListLoadMore(false);
                    }
                    lvAdapter.setItems(centerDatas);
                    loadComplete();
                }
            }

            @Override
            public void onError(Integer errCode) {
                loadComplete();
            }
        });
    }

    private void getDbCache() {
        // Adding 0 makes SQLite compare msgId as a number, so "10" sorts above "9"; the newest
        // sent posts come first.
        List<WeBoData> tmpCache = getDbUtil().findAllByWhereOrderBy(WeBoData.class, "sendStatus = 1", "msgId+0 DESC");
        if (StrUtil.listNotNull(tmpCache)) {
            for (WeBoData tmp : tmpCache) {
                centerDatas.add(new CenterData(tmp));
            }
        }
    }

    private void getErrorCache() {
        // With no database helper, nothing is added and the list keeps its current contents.
        if (null != getDbUtil()) {
            List<WeBoData> errorCache = getDbUtil().findAllByKeyWhereN(WeBoData.class, getWhereSendAndErr(cId), 0, 100);
            if (StrUtil.listNotNull(errorCache)) {
                for (WeBoData tmp : errorCache) {
                    centerDatas.add(new CenterData(tmp));
                }
            }
        }
    }

    protected void onClickDo(View v) {
        super.onClickDo(v);
        if (v == this.sharedTitleView.getButtonRight()) {
            addDlg();
        }
    }

    private void addDlg() {
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSendDialog.dismiss();
                // The cases follow the order of the labels passed below: 0 opens the text editor,
                // 1 adds a picture and 2 adds a video. Any other tag value does nothing.
                int which = (Integer) v.getTag();
                switch (which) {
                    case 0:
                        Intent intent = new Intent(ctx, WcAddTextActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        SelectMediaUtils.addPicToWebo(ctx);
                        break;
                    case 2:
                        SelectMediaUtils.addVideoToWebo(ctx);
                        break;
                }
            }
        };
        mSendDialog = DialogUtil.initLongClickDialog(ctx, "", new String[] { "文字", "照片", "视频" }, onClickListener);
        mSendDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The comment input view gets results first, for example from media it requested.
        if (null != sendCommentView) {
            sendCommentView.onActivityResult(requestCode, resultCode, data);
        }
        // Request code 116 is the one ZoneActivity uses to open the message center; here it hides
        // the message header.
        if (requestCode == 116) {
            mcView.hideMc();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * greenrobot EventBus delivers posted RefreshEvent objects to this method by its name. Only
     * the WEBO_ADD type is handled.
     */
    public void onEvent(RefreshEvent event) {
        int type = event.type;
        Object tag = event.tag;
        if (type == EnumDataTwo.RefreshEnum.WEBO_ADD.getValue()) {
            // 添加了一条朋友圈
            if (bDetails){
                getDataDetails();
            } else {
                // A String tag is treated as the new post's msgId. The post is looked up locally
                // and put at the top without a reload; if it is not found, nothing changes.
                if (tag != null && tag instanceof String) {
                    WeBoData weBoData = getDbUtil().findByWhere(WeBoData.class, "msgId='" + ((String) tag).replace("'", "''") + "'");
                    if (weBoData != null) {
                        centerDatas.add(0, new CenterData(weBoData));
                        lvAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Without a usable tag, the whole first page is reloaded.
                    getWbs(null, null);
                }
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // This matches the register call in initViews, so events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
