/*
 * Shows the members who have read one notice, or those who have not, as chosen by the host's
 * bReaded flag, which sets both the banner title and the request type. All members arrive in one
 * request with size Integer.MAX_VALUE, so load-more and pull refresh are turned off. Each row
 * shows the name and avatar, and the read time only in the readers list. Tapping a row passes the
 * member's mid and the host's mCoId to XUtil.viewClickDo.
 */
package com.fennenor.ss.modules.work.discuss;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.base.SettingRowData;
import com.fennenor.ss.data.net.work.discuss.DiscussReadMans;
import com.fennenor.ss.modules.assist.SettingRowAdapter;
import com.fennenor.ss.modules.assist.ft.BaseListFragment;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscussReadMansFt extends BaseListFragment {

    private DiscussReadMansActivity ctx;

    private List<SettingRowData> datas = null;
    private List<DiscussReadMans> mans;
    private SettingRowAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ctx = (DiscussReadMansActivity) getActivity();
        // The host's fields are set in its onCreate, which has finished before this fragment's
        // view is created.
        if (ctx.bReaded) {
            ctx.sharedTitleView.initTopBanner("已读");
        } else {
            ctx.sharedTitleView.initTopBanner("未读");
        }
        datas = new ArrayList<SettingRowData>();
        mAdapter = new SettingRowAdapter(ctx) {

            @Override
            public void setData(int position, SRViewHolder holder) {
                // Indexes the datas field directly, so it must stay the list last passed to
                // setItems.
                SettingRowData data = DiscussReadMansFt.this.datas.get(position);
                if (data != null) {
                    DiscussReadMans discussReadMans = (DiscussReadMans) data.getData();

                    if (discussReadMans != null) {
                        String title = "";
                        String date = "";
                        String mLogo = "";
                        try {
                            if (StrUtil.notEmptyOrNull(discussReadMans.getmLogo())) {
                                mLogo = discussReadMans.getmLogo();
                            }
                            if (StrUtil.notEmptyOrNull(discussReadMans.getmName())) {
                                title = discussReadMans.getmName();
                            }
                            // Only the readers list computes a time, formatted as year-month-day
                            // hour-minute; in the unread list date stays empty, so tvSummary is
                            // hidden.
                            if (DiscussReadMansFt.this.ctx.bReaded) {
                                date = TimeUtils.getTimeYMDHM("" + discussReadMans.getGmtCreate());

                            }
                        } catch (Exception e) {
                        }

                        if (StrUtil.notEmptyOrNull(title)) {
                            holder.tvTitle.setVisibility(View.VISIBLE);
                            holder.tvTitle.setText(title);
                        } else {
                            holder.tvTitle.setVisibility(View.GONE);
                        }
                        // tvContent is always hidden; the time is shown in tvSummary instead.
                        holder.tvContent.setVisibility(View.GONE);
                        if (StrUtil.notEmptyOrNull(date)) {
                            holder.tvSummary.setVisibility(View.VISIBLE);
                            holder.tvSummary.setText(date);
                        } else {
                            holder.tvSummary.setVisibility(View.GONE);
                        }

                        holder.ivAvatar.setVisibility(View.VISIBLE);
                        if (StrUtil.notEmptyOrNull(mLogo)) {
                            DiscussReadMansFt.this.ctx.getBitmapUtil().loadRound(holder.ivAvatar, mLogo, EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                        } else {
                            // fall back to the default avatar drawable
                            DiscussReadMansFt.this.ctx.getBitmapUtil().loadRound(holder.ivAvatar, ImageDownloader.Scheme.DRAWABLE.wrap("2130838053"), null);
                        }
                    }

                }
            }
        };
        // Paging and pull refresh are both turned off because one request returns every member.
        plListView.setmListLoadMore(false);
        plListView.setPullToRefreshEnabled(false);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingRowData data = (SettingRowData) parent.getItemAtPosition(position);
                int i = position - listView.getHeaderViewsCount();

                if (data != null) {
                    DiscussReadMans discussReadMans = (DiscussReadMans) data.getData();
                    // The row's member id and the host's mCoId are passed on to XUtil.viewClickDo.
                    if (discussReadMans != null)
                        XUtil.viewClickDo(ctx, discussReadMans.getMid(), ctx.mCoId);

                }

            }
        });
        getData(ctx.bReaded);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * read = true sends type "1" and false sends "2", as the comment below says.
     */
    protected void getData(boolean read) {
        ServiceParams params = new ServiceParams(EnumData.RequestType.DISCUSS_READED_MEMBERS.order());
        // type 1 lists readers, type 2 lists those who have not read
        if (read)
            params.put("type", "1");
        else
            params.put("type", "2");

        params.put("readId", ctx.readId);
        // A page size of Integer.MAX_VALUE asks for every member in a single response.
        params.setSize(Integer.MAX_VALUE);
        UserService.getDataFromServer(true, params, new ServiceRequester(ctx) {
            @Override
            public void onResult(ResultEx result) {
                // The list is reset and rebuilt from whatever getDataArray returns, without an
                // isSuccess check; an empty or null array leaves no rows.
                mans = new ArrayList<DiscussReadMans>();
                List<DiscussReadMans> tmpArr = result.getDataArray(DiscussReadMans.class);
                if (StrUtil.listNotNull(tmpArr)) {
                    mans.addAll(tmpArr);
                }
                initList();

            }
        });

    }

    private void initList() {
        datas = new ArrayList<SettingRowData>();
        if (StrUtil.listNotNull(mans)) {
            for (DiscussReadMans data : mans) {
                SettingRowData tmp = new SettingRowData(data);
                datas.add(tmp);
            }
        }
        mAdapter.setItems(datas);
    }

    @Override
    public void onPullMore() {
        // Reloads the whole list with the same read flag.
        getData(ctx.bReaded);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public boolean canAdd() {
        // Returns false so this list offers no add action.
        return false;
    }
}
