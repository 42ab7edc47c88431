/*
 * Shows a paged list of activities from the server, one row per item, and tapping a row opens its
 * detail page in a web view. The host activity shapes the list: a NewsActivity host first shows
 * rows cached in the local database, and a MyActivitysActivity host asks for the user's own
 * activity list instead of the general one. initCustomView must run first, because it sets ctx and
 * the adapter that getData and its callbacks use. items, pageIndex and bTopProgress are shared by
 * the refresh and load-more gestures: pageIndex advances or resets before each request and steps
 * back when a later page fails.
 */
package com.fennenor.ss.modules.index;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.SendMediaView;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.scrollablelayout.ScrollableHelper;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.base.WebViewData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.file.IndexFileData;
import com.fennenor.ss.modules.assist.adapterhelper.BaseAdapterHelper;
import com.fennenor.ss.modules.assist.adapterhelper.FastAdapter;
import com.fennenor.ss.modules.assist.ft.BaseIndexListFragment;
import com.fennenor.ss.modules.assist.webview.ActWebViewActivity;
import com.fennenor.ss.modules.index.data.ActivityData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.view.CommonImageView;

import java.util.ArrayList;
import java.util.List;

public class ActivitysFt extends BaseIndexListFragment implements ScrollableHelper.ScrollableContainer {

    /**
     * Rows collected across all loaded pages, plus any cached rows added by getDb; a successful
     * page 1 swaps in a fresh list.
     */
    private List<ActivityData> items;
    private FastAdapter<ActivityData> adapter;

    /**
     * Host activity, cast in initCustomView; a host that is not a SharedTitleActivity makes that
     * cast throw ClassCastException.
     */
    private SharedTitleActivity ctx;

    /**
     * One-based page number sent with the next request; onLoadMore raises it before the call and a
     * failed later page lowers it back, so a retry asks for the same page.
     */
    private int pageIndex = 1;
    /**
     * Whether the next getData shows the title-bar spinner; the gesture callbacks clear it just
     * before calling, and getData sets it back to true once read, so only non-gesture loads show
     * the spinner.
     */
    private boolean bTopProgress = true;

    @Override
    public void initCustomView() {
        ctx = (SharedTitleActivity) getActivity();
        ctx.sharedTitleView.getTvRight().setVisibility(View.GONE);
        adapter = new FastAdapter<ActivityData>(ctx, R.layout.cell_activitys) {
            @Override
            public void bindingData(BaseAdapterHelper helper, final ActivityData item) {
                // A null row binds nothing.
                if (item != null) {
                    CommonImageView ivPic = helper.getView(R.id.ivPic);
                    CommonImageView ivActFeeType = helper.getView(R.id.iv_act_fee_type);//免费和付费标识
                    TextView tvPersons = helper.getView(R.id.tvPersons);
                    TextView tvStatus = helper.getView(R.id.tvStatus);
                    TextView tvTitle = helper.getView(R.id.tvTitle);
                    TextView tvTime = helper.getView(R.id.tvTime);
                    TextView tvLocation = helper.getView(R.id.tvLocation);
                    boolean isActFree = item.isFreeAct();
                    String adName = item.getAdName();
                    String addr = item.getAddr();
                    // The location line joins the area name and address through SendMediaView, and
                    // the view is hidden when the result is empty.
                    String addrStr = SendMediaView.getAddressInfo(adName, addr);
                    ivActFeeType.setImageResource(isActFree ? R.drawable.icon_act_mianfei : R.drawable.ic_act_fufei);
                    if (StrUtil.notEmptyOrNull(addrStr)) {
                        tvLocation.setVisibility(View.VISIBLE);
                        tvLocation.setText(addrStr);
                    } else {
                        tvLocation.setVisibility(View.GONE);
                    }

                    // 标题
                    if (StrUtil.notEmptyOrNull(item.getTitle())) {
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(item.getTitle());
                    } else {
                        tvTitle.setVisibility(View.GONE);
                    }
                    // 时间
                    if (item.getBeginDate() != null) {
                        tvTime.setVisibility(View.VISIBLE);
                        // The end date is added after a hyphen only when it formats to a non-empty
                        // string; otherwise only the begin date is shown.
                        String beginDate = TimeUtils.getDateYMDChineseFromLong(item.getBeginDate());
                        String endDate = TimeUtils.getDateYMDChineseFromLong(item.getEndDate());
                        if (StrUtil.notEmptyOrNull(endDate)) {
                            beginDate = beginDate + "-" + endDate;
                        }
                        tvTime.setText(beginDate);
                    } else {
                        tvTime.setVisibility(View.GONE);
                    }

                    // Only codes 1 and 2 show a status label, e.g. code 3 or null hides it; the
                    // title is grey only when the code equals FINISH, and every branch sets a
                    // color, so a reused view never keeps an earlier one.
                    if (item.getActivityCode() != null && item.getActivityCode() > 0 && item.getActivityCode() < 3) {
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText(ActivityData.EndCodeType.valueOf(item.getActivityCode()).strName());
                        if (item.getActivityCode() == ActivityData.EndCodeType.FINISH.value()) {
                            tvTitle.setTextColor(getResources().getColor(R.color.content_grey));
                        } else {
                            tvTitle.setTextColor(getResources().getColor(R.color.black));
                        }
                    } else {
                        tvStatus.setVisibility(View.GONE);
                        tvTitle.setTextColor(getResources().getColor(R.color.black));
                    }
                    // Builds the sign-up label from the count and the capacity, each added only
                    // when non-empty, e.g. count 3 and capacity 20 give "已报名:3/20", and count 3
                    // with no capacity gives "已报名:3".
                    StringBuffer personInfo = new StringBuffer();
                    personInfo.append("已报名:");
                    if (StrUtil.notEmptyOrNull(item.getmCount())) {
                        personInfo.append(item.getmCount());
                    }
                    if (StrUtil.notEmptyOrNull(item.getPeopleCnt())) {
                        personInfo.append("/" + item.getPeopleCnt());
                    }
                    tvPersons.setText(personInfo.toString());
                    // 图片
                    IndexFileData file = item.getFile();
                    String imgUrl = null;
                    if (file != null) {
                        imgUrl = file.getUrl();
                    }
                    // Loads the middle-size thumbnail with memory and disk caching, and shows the
                    // banner background while it loads, on failure, or when there is no URL.
                    if (StrUtil.notEmptyOrNull(imgUrl)) {
                        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .showImageOnLoading(R.drawable.bg_banner_background)
                                .showImageOnFail(R.drawable.bg_banner_background)
                                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

                        SytevioApplication.getInstance().getBitmapUtil()
                                .load(ivPic, imgUrl, EnumData.ImageThumbTypeEnums.THUMB_MIDDLE.value(), imageOptions);
                    } else {
                        ivPic.setImageResource(R.drawable.bg_banner_background);
                    }
                }
            }
        };
        listView.setAdapter(adapter);
        // A row opens only when it has a share URL; the web view gets both the title/URL pair and
        // the whole item under "basedata".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityData item = (ActivityData) parent.getItemAtPosition(position);
                if (item != null && StrUtil.notEmptyOrNull(item.getShareUrl())) {
                    Intent intent = new Intent(ctx, ActWebViewActivity.class);
                    intent.putExtra("WebViewData", new WebViewData("活动详情", item.getShareUrl()));
                    intent.putExtra("basedata", item);
                    startActivity(intent);

                } else {
                    L.toastShort("数据错误");
                }

            }
        });

        // Created after the adapter exists, because getDb fills this list and hands it to the
        // adapter.
        items = new ArrayList<>();

        if (ctx instanceof NewsActivity) { //活动的时候不需要显示本地的缓存数据
            getDb();
        }
        getData();
    }

    /**
     * Reads up to 100 cached rows from offset 0 ("1=1" matches every row) and shows them; this is
     * skipped when the host has no database helper.
     */
    private void getDb() {
        SytevioDbUtil sytevioDdUtil = ctx.getDbUtil();
        if (sytevioDdUtil != null) {
            List<ActivityData> tmp = sytevioDdUtil.findAllByKeyWhere(ActivityData.class, "1=1", 0, 100);
            if (StrUtil.listNotNull(tmp)) {
                items.addAll(tmp);
                adapter.setItems(items);
            }
        }

    }

    /**
     * Gives the current list back to the adapter on return to the screen, as long as it is
     * non-empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (StrUtil.listNotNull(items)) {
            adapter.setItems(items);
        }
    }

    /**
     * Sends the request type that fits the host (the user's own list under MyActivitysActivity,
     * the general list otherwise) together with the current page number.
     */
    private void getData() {
        if (bTopProgress) {
            ctx.sharedTitleView.getPbTitle().setVisibility(View.VISIBLE);
        }
        bTopProgress = true;
        ServiceParams params;
        if (ctx instanceof MyActivitysActivity) {
            params = new ServiceParams(EnumData.RequestType.MY_ACTIVITY_LIST.order());
        } else {
            params = new ServiceParams(EnumData.RequestType.ACTIVITY_LIST.order());
        }
        params.put("page", String.valueOf(pageIndex));
        UserService.getDataFromServer(params, new ServiceRequester() {
            @Override
            public void onResult(ResultEx resultEx) {
                // On both success and error, the pull/load indicator is ended and the title
                // spinner hidden.
                loadComplete();
                ctx.sharedTitleView.getPbTitle().setVisibility(View.GONE);
                if (resultEx.isSuccess()) {
                    // A fresh list for page 1 means a refresh drops earlier pages and cached rows
                    // alike.
                    if (pageIndex == 1) {
                        items = new ArrayList<>();
                    }

                    List<ActivityData> tmpArr = JSON.parseArray(resultEx.getList(),
                            ActivityData.class);
                    if (StrUtil.listNotNull(tmpArr)) {
                        // A full page of 15 means more may follow, so load-more stays on; e.g. 15
                        // rows enable it, while 7 rows or an empty page turn it off.
                        if (tmpArr.size() == 15) {//请求条数未返回数据 内部默认15
                            plListView.setmListLoadMore(true);
                        } else {
                            plListView.setmListLoadMore(false);
                        }
                        items.addAll(tmpArr);
                    } else {
                        plListView.setmListLoadMore(false);
                    }
                    adapter.setItems(items);

                    // After each successful page, the whole collected list is written to the
                    // database.
                    ctx.getDbUtil().saveAll(items);
                } else if (pageIndex > 1) {
                    pageIndex--;
                }

            }

            @Override
            public void onError(Integer errCode) {
                super.onError(errCode);
                loadComplete();
                ctx.sharedTitleView.getPbTitle().setVisibility(View.GONE);
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
    }

    @Override
    public void onPullMore() {
        // Refresh restarts at page 1 without the title spinner, since the list shows its own
        // indicator.
        bTopProgress = false;
        pageIndex = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Load-more does nothing, and keeps pageIndex, while the list is empty.
        bTopProgress = false;
        if (StrUtil.listNotNull(items)) {
            pageIndex++;
            getData();
        }
    }

    @Override
    public boolean canAdd() {
        return false;
    }

    @Override
    public View getScrollableView() {
        return listView;
    }
}
