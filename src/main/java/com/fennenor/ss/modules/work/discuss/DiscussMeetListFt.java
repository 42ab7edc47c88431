/*
 * Shows a paged list of meetings for one of three scopes chosen by dataType: every meeting in a
 * discussion, meetings the user attends, or meetings the user created or assigned. Setup binds a
 * row adapter to the shared items list and fills it from up to 100 cached database rows. It then
 * requests page 1 from the server, whose result replaces the list and is written back to the
 * database. Pull-down returns to page 1, reaching the end asks for the next page, and tapping a
 * row opens the meeting detail screen. dataType and dId must be set through their setters before
 * initCustomView runs, because both the cache query and the request read them.
 */
package com.fennenor.ss.modules.work.discuss;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.scrollablelayout.ScrollableHelper;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.work.discuss.DiscussMeetData;
import com.fennenor.ss.modules.assist.adapterhelper.BaseAdapterHelper;
import com.fennenor.ss.modules.assist.adapterhelper.FastAdapter;
import com.fennenor.ss.modules.assist.ft.BaseIndexListFragment;
import com.fennenor.ss.modules.work.meet.MeetDetailActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.view.CommonImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DiscussMeetListFt extends BaseIndexListFragment
        implements ScrollableHelper.ScrollableContainer {

    /**
     * Each value is sent as the request's "type" parameter and also selects the where clause getDb
     * uses on the cache.
     */
    public static final String MEET_LIST_TYPE_ALL_IN_DISCUSS = "1";             // 圈子下面所有会议
    public static final String MEET_LIST_TYPE_ME_ATTENDED = "2";                // 我参加的所有会议
    public static final String MEET_LIST_TYPE_ME_ADDED = "3";                   // 我创建、分配的所有会议

    /**
     * The adapter is handed this same instance, and addItems clears and fills it in place before
     * notifying, so it must never be reassigned.
     */
    private List<DiscussMeetData> items = new ArrayList<DiscussMeetData>();
    /**
     * One-based page number: onLoadMore raises it, onPullMore and reloadContent reset it to 1, and
     * a failed request for a later page lowers it again.
     */
    private int pageIndex = 1;
    /**
     * When true, getData shows the title bar spinner; pull and load-more set it false just before
     * their request, and getData sets it back to true right after reading it.
     */
    private boolean bTopProgress = true;
    private FastAdapter<DiscussMeetData> adapter;
    private SharedTitleActivity ctx;
    private String dId;
    private String dataType = MEET_LIST_TYPE_ALL_IN_DISCUSS;


    @Override
    public void initCustomView() {

        // The cast assumes the host activity is a SharedTitleActivity, whose title view is used
        // for the spinner and has its right button hidden here.
        ctx = (SharedTitleActivity) getActivity();
        ctx.sharedTitleView.getTvRight().setVisibility(View.GONE);

        adapter = new FastAdapter<DiscussMeetData>(ctx,
                R.layout.cell_discuss_meet) {
            @Override
            public void bindingData(BaseAdapterHelper helper,
                                    DiscussMeetData meetDetailData) {
                if (meetDetailData == null)
                    return;
                TextView tvMeetFeeType = helper.findViewById(R.id.tv_meet_fee_type);
                TextView tvMeetType = helper.findViewById(R.id.tv_meet_type);
                TextView tvMeetCreateTime = helper.findViewById(R.id.tv_meet_create_time);
                TextView tvMeetDurationTime = helper.findViewById(R.id.tv_meet_duration_time);
                TextView tvMeetPosition = helper.findViewById(R.id.tv_meet_position);
                TextView tvMeetPeopleCount = helper.findViewById(R.id.tv_meet_people_count);
                TextView tvMeetIsAttended = helper.findViewById(R.id.tv_meet_is_attended);
                CommonImageView ivMeetOwnerAvatar = helper.findViewById(R.id.iv_meet_owner_avatar);

                // With no contact found, or an empty logo, the default people drawable is shown
                // instead of a loaded round thumbnail.
                SelData contact = ContactUtil.getCMByMid(meetDetailData.getMid(), null, true, true);
                if (contact != null && StrUtil.notEmptyOrNull(contact.getmLogo())) {
                    SytevioApplication.getInstance().getBitmapUtil().loadRound(ivMeetOwnerAvatar,
                            contact.getmLogo(), EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                } else {
                    ivMeetOwnerAvatar.setImageResource(R.drawable.people);
                }

                // 费用类型："2" 为 AA
                tvMeetFeeType.setText("2".equals(meetDetailData.getMeetType()) ?
                        R.string.meet_fee_type_aa : R.string.meet_fee_type_owner);
                tvMeetType.setText(meetDetailData.getTypeValue());
                long startDate = meetDetailData.getStartTime();
                long createDate = meetDetailData.getcDate();
                String time = TimeUtils.getDateWeekChineseFromLong(startDate) +
                        "  " + TimeUtils.getDateMonth(startDate) + "/" +
                        TimeUtils.getDateDay(startDate) + "  " +
                        TimeUtils.getDateHM(startDate);
                // Creation time is shown relative to now through formatFriendlyForSS, while the
                // start time above is built as weekday, month/day and hour:minute.
                String cDate = formatFriendlyForSS(new Date(createDate));
                int peopleCnt = meetDetailData.getPeopleCnt();
                // A count of zero means not yet known and shows "待定"; otherwise, for example, 8
                // shows "8人".
                String pCntStr = peopleCnt == 0 ? "待定" : peopleCnt + "人";
                tvMeetDurationTime.setText(time);
                tvMeetCreateTime.setText(cDate);
                tvMeetPeopleCount.setText(pCntStr);

                String addrName = meetDetailData.getAdName();
                String addrDetail = meetDetailData.getAddr();
                // The "[位置]" marker is removed before the emptiness check, so a name holding only
                // the marker counts as empty; with name "[位置]Hall A" and address "3F ", the row
                // shows "3F Hall A", and with neither left, the row is hidden.
                boolean epAddrName = StrUtil.notEmptyOrNull(addrName);
                if (epAddrName) {
                    addrName = addrName.replace("[位置]", "");
                    epAddrName = StrUtil.notEmptyOrNull(addrName);
                }
                boolean epAddrDetail = StrUtil.notEmptyOrNull(addrDetail);
                if (epAddrName || epAddrDetail) {
                    tvMeetPosition.setText(((epAddrDetail) ? addrDetail : "") +
                            ((epAddrName) ? addrName : ""));
                    tvMeetPosition.setVisibility(View.VISIBLE);
                } else {
                    tvMeetPosition.setVisibility(View.GONE);
                }

                // The attendance label appears only in the all-in-discussion scope and only for
                // rows whose isMeet is 1; the other scopes always hide it.
                if (MEET_LIST_TYPE_ALL_IN_DISCUSS.equals(dataType) && meetDetailData.getIsMeet() == 1) { // 判断何时显示

                    // 显示是否参加
                    tvMeetIsAttended.setVisibility(View.VISIBLE);
                } else {

                    // 隐藏是否参加
                    tvMeetIsAttended.setVisibility(View.GONE);
                }
            }
        };

        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A null row shows an error toast instead of opening the detail screen.
                DiscussMeetData object = (DiscussMeetData) parent.getItemAtPosition(position);
                if (object == null) {
                    L.toastShort("数据错误");
                    return;
                }

                HashMap<String, String> maps = new HashMap<String, String>();
                maps.put("key_meet_id", object.getMeetId());
                maps.put("key_meet_discuss_id", object.getdId());
                ctx.startToActivity(MeetDetailActivity.class, maps);
            }
        });

        // The cache fills the list at once; the server's page 1 then replaces it, because addItems
        // clears whenever pageIndex is 1.
        getDb();
        getData();
    }

    /**
     * Builds a where clause from dataType: isMeet of 1, the user's mid, or the discussion id. It
     * loads at most 100 matching rows and, if any come back, replaces the list without touching
     * the database.
     */
    private void getDb() {
        SytevioDbUtil dbUtil = ctx.getDbUtil();
        if (dbUtil != null) {
            String strWhere = "";
            if (MEET_LIST_TYPE_ME_ATTENDED.equals(dataType)) {
                strWhere = "isMeet='" + 1 + "'";
            } else if (MEET_LIST_TYPE_ME_ADDED.equals(dataType)) {
                strWhere = "mid='" + ctx.getMid() + "'";
            } else if (MEET_LIST_TYPE_ALL_IN_DISCUSS.equals(dataType)) {
                strWhere = "dId='" + dId + "'";
            }
            List<DiscussMeetData> tmp = dbUtil.findAllByKeyWhereN(DiscussMeetData.class,
                    strWhere, 0, 100);
            if (StrUtil.listNotNull(tmp)) {
                addItems(tmp, true, false);
            }
        }
    }

    /**
     * Requests page pageIndex with the login user's mid, the scope type and, when set, the
     * discussion id, then merges the reply through addItems.
     */
    private void getData() {
        if (bTopProgress) {
            ctx.sharedTitleView.getPbTitle().setVisibility(View.VISIBLE);
        }
        bTopProgress = true;
        ServiceParams params = new ServiceParams(EnumData.RequestType.DISCUSS_MEET_LIST.order());
        params.put("page", pageIndex + "");
        SytevioApplication application = SytevioApplication.getInstance();
        String mid = application.getLoginUser().getMid();
        params.put("mid", mid);
        if (StrUtil.notEmptyOrNull(dId)) {
            params.put("dId", dId);
        }
        // The page size of 15 must match the full-page check in onResult.
        params.put("size", "15");
        params.put("type", dataType);
        UserService.getDataFromServer(params, new ServiceRequester() {
            @Override
            public void onResult(ResultEx result) {
                // loadComplete and hiding the spinner run before the success check, so both
                // indicators stop even when the request fails.
                loadComplete();
                ctx.sharedTitleView.getPbTitle().setVisibility(View.GONE);
                if (result.isSuccess()) {
                    List<DiscussMeetData> tmpArr = JSON.parseArray(result
                            .getList(), DiscussMeetData.class);
                    if (StrUtil.listNotNull(tmpArr)) {
                        // Only a full page of 15 turns load-more on; a page of 7 means the end was
                        // reached.
                        if (tmpArr.size() == 15) {
                            plListView.setmListLoadMore(true);
                        } else {
                            plListView.setmListLoadMore(false);
                        }
                        // Page 1 replaces the list, and any later page appends to it; clearDB is
                        // true, so the cache is cleared before the save below.
                        addItems(tmpArr, pageIndex == 1, true);
                    } else {
                        plListView.setmListLoadMore(false);
                        // An empty page stops load-more; on page 1 it also empties the list, but
                        // the cache is not cleared.
                        addItems(tmpArr, pageIndex == 1, false);
                    }
                    // The whole in-memory list, earlier pages included, is written back after each
                    // successful reply.
                    ctx.getDbUtil().saveAll(items);
                } else if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onError(Integer errCode) {
                super.onError(errCode);
                loadComplete();
                if (pageIndex > 1) {
                    pageIndex--;
                }
                ctx.sharedTitleView.getPbTitle().setVisibility(View.GONE);
            }
        });

    }

    /**
     * Optionally empties the list, appends any non-null data, optionally calls deleteByWhere with
     * a null clause for DiscussMeetData, then notifies the adapter.
     */
    private void addItems(List<DiscussMeetData> data, boolean isClearAll, boolean clearDB) {
        if (isClearAll) {
            items.clear();
        }
        if (StrUtil.listNotNull(data)) {
            items.addAll(data);
        }
        if (clearDB) {
            String strWhere = null;
            SytevioApplication.getInstance().dbUtil.deleteByWhere(DiscussMeetData.class, strWhere);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPullMore() {
        // Turns off the title spinner for this refresh and restarts paging at page 1.
        bTopProgress = false;
        pageIndex = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        bTopProgress = false;
        // With an empty list, no request is made and pageIndex stays put.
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

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setdId(String dId) {
        this.dId = dId;
    }

    /**
     * bTopProgress is true here, so a reload shows the title spinner.
     */
    public void reloadContent() {
        pageIndex = 1;
        getData();
    }

    /**
     * Returns null for a null date. Past one day it shows month-day; between one hour and one day,
     * whole hours, for example 9,000,000 ms giving "2个小时前"; between one minute and one hour, whole
     * minutes; anything else shows "刚刚". Exactly 86,400,000 ms is not greater than one day and
     * gives "24个小时前", and a future date gives a negative gap and also shows "刚刚".
     */
    public static String formatFriendlyForSS(Date date) {
        if (date == null) return null;
        Date now = new Date();
        long between = (now.getTime() - date.getTime());  // 得到两者的毫秒数

        String result = null;
        if (between > 24 * 3600 * 1000) {  // 大于一天，显示具体日期
            result = TimeUtils.getDateMonth(date.getTime()) + "-" +
                    TimeUtils.getDateDay(date.getTime());
        } else if (between > 3600 * 1000) {  // 大于一小时小于一天
            long r = between / (3600 * 1000);
            result = r + "个小时前";
        } else if (between > 60 * 1000) {  // 大于一分钟小于一小时
            long r = between / (60 * 1000);
            result = r + "分钟前";
        } else  {  // 一分钟内
            result = "刚刚";
        }

        return result;
    }

}
