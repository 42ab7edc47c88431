/*
 * Lists the notices for one dId, loaded from the server in pages of up to 15. discussReads
 * collects all loaded pages, and initList wraps them in SettingRowData for an inline
 * SettingRowAdapter that shows the author, title, date and avatar. The first load and pull refresh
 * send no cursor and start over; load-more sends the last loaded readId as nextId and appends.
 * Tapping a row builds a DiscussProgress and opens DiscussReadDetailsActivity.
 */
package com.fennenor.ss.modules.work.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.base.SettingRowData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.work.discuss.DiscussRead;
import com.fennenor.ss.modules.assist.SettingRowAdapter;
import com.fennenor.ss.modules.assist.ft.BaseListFragment;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscussReadHistoryFt extends BaseListFragment {

    /**
     * The cast in onCreateView works only when the fragment is hosted by
     * DiscussReadHistoryActivity.
     */
    private DiscussReadHistoryActivity ctx;
    /**
     * Read from the host's "dId" extra and sent with every page request.
     */
    String dId;

    /**
     * The adapter's setData indexes this field directly, so it must always be the list last passed
     * to setItems.
     */
    private List<SettingRowData> datas = null;
    /**
     * Holds every loaded page in order; it stays null until the first successful fresh load.
     */
    private List<DiscussRead> discussReads;
    private SettingRowAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ctx = (DiscussReadHistoryActivity) getActivity();
        // getExtras() on the host intent is assumed non-null.
        dId = ctx.getIntent().getExtras().getString("dId");
        datas = new ArrayList<SettingRowData>();
        mAdapter = new SettingRowAdapter(ctx) {

            @Override
            public void setData(int position, SRViewHolder holder) {
                SettingRowData data = DiscussReadHistoryFt.this.datas.get(position);
                if (data != null) {
                    DiscussRead discussRead = (DiscussRead) data.getData();

                    if (discussRead != null) {
                        String title = "";
                        String content = "";
                        String date = "";
                        String mLogo = "";
                        // If any getter or the date formatting throws, the values not yet set stay
                        // empty, and the checks below hide those views.
                        try {
                            if (StrUtil.notEmptyOrNull(discussRead.getmLogo())) {
                                mLogo = discussRead.getmLogo();
                            }
                            if (StrUtil.notEmptyOrNull(discussRead.getmName())) {
                                title = discussRead.getmName();
                            }
                            // The row content is the notice title, and the date is gmtCreate
                            // formatted as year-month-day.
                            content = discussRead.getReadTitle();
                            date = TimeUtils.getTimeYMD("" + discussRead.getGmtCreate());
                        } catch (Exception e) {
                        }

                        if (StrUtil.notEmptyOrNull(title)) {
                            holder.tvTitle.setVisibility(View.VISIBLE);
                            holder.tvTitle.setText(title);
                        } else {
                            holder.tvTitle.setVisibility(View.GONE);
                        }

                        // Forced to a single line so a long title cannot stretch the row.
                        holder.tvContent.setSingleLine(true);

                        if (StrUtil.notEmptyOrNull(content)) {
                            holder.tvContent.setVisibility(View.VISIBLE);
                            holder.tvContent.setText(content);
                        } else {
                            holder.tvContent.setVisibility(View.GONE);
                        }

                        if (StrUtil.notEmptyOrNull(date)) {
                            holder.tvTitleRight.setVisibility(View.VISIBLE);
                            holder.tvTitleRight.setText(date);
                        } else {
                            holder.tvTitleRight.setVisibility(View.GONE);
                        }

                        // The avatar is shown in every row, even when the logo is empty.
                        holder.ivAvatar.setVisibility(View.VISIBLE);
                        if (StrUtil.notEmptyOrNull(mLogo)) {
                            DiscussReadHistoryFt.this.ctx.getBitmapUtil().loadRound(holder.ivAvatar, mLogo, EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                        } else {
                            // fall back to the default avatar drawable
                            DiscussReadHistoryFt.this.ctx.getBitmapUtil().loadRound(holder.ivAvatar, ImageDownloader.Scheme.DRAWABLE.wrap("2130838053"), null);
                        }

                    }

                }
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingRowData data = (SettingRowData) parent.getItemAtPosition(position);
                int i = position - listView.getHeaderViewsCount();

                if (data != null) {
                    DiscussRead discussRead = (DiscussRead) data.getData();
                    if (discussRead != null) {
                        // Only readId, dId and content are filled in; the details screen uses
                        // content as its banner title and readId for its cache lookup and request.
                        DiscussProgress discussProgress = new DiscussProgress();
                        discussProgress.setReadId(discussRead.getReadId());
                        discussProgress.setdId(discussRead.getdId());
                        discussProgress.setContent(discussRead.getReadTitle());
                        Intent intent = new Intent(ctx, DiscussReadDetailsActivity.class);
                        intent.putExtra("discussReadProgress", discussProgress);
                        ctx.startActivity(intent);
                    }

                }

            }
        });
        // The first load has no cursors, so it starts a fresh list.
        getData(null, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getData(final Integer prevId, final Integer nextId) {

        // prevId and nextId are the paging cursors passed to ServiceParams; null means not set.
        ServiceParams params = new ServiceParams(EnumData.RequestType.DISCUSS_READED_HISTORY.order(), prevId, nextId);
        params.put("dId", dId);

        UserService.getDataFromServer(params, new ServiceRequester() {
            @Override
            public void onResult(ResultEx result) {
                if (result.isSuccess()) {
                    // Called only on success, before the list is rebuilt.
                    loadComplete();
                    // A request with no cursors means a fresh load or refresh, so the old pages
                    // are dropped instead of the new rows being added to them.
                    if (prevId == null && nextId == null) {
                        discussReads = new ArrayList<DiscussRead>();
                    }

                    List<DiscussRead> tmpArr = result.getDataArray(DiscussRead.class);

                    if (StrUtil.listNotNull(tmpArr)) {
                        // a full page means more may follow
                        if (tmpArr.size() == 15) {
                            plListView.setmListLoadMore(true);
                        } else {
                            plListView.setmListLoadMore(false);
                        }
                        // On load-more, the new page is added after the rows already loaded.
                        discussReads.addAll(tmpArr);
                    } else {
                        // An empty page turns off load-more, but the list is still rebuilt from
                        // the rows already held.
                        plListView.setmListLoadMore(false);
                    }
                    initList();
                }

            }
        });

    }

    /**
     * Builds a new row list from discussReads every time, so the adapter's rows always match
     * discussReads one to one.
     */
    private void initList() {
        datas = new ArrayList<SettingRowData>();
        if (StrUtil.listNotNull(discussReads)) {
            for (DiscussRead data : discussReads) {
                SettingRowData tmp = new SettingRowData(data);
                datas.add(tmp);
            }
        }
        mAdapter.setItems(datas);
    }

    @Override
    public void onPullMore() {
        // Pull refresh reloads from the first page and replaces all rows.
        getData(null, null);
    }

    @Override
    public void onLoadMore() {
        if (StrUtil.listNotNull(discussReads)) {
            try {
                // The last loaded readId is the cursor for the next page; when discussReads is
                // empty or null, nothing is requested.
                getData(null, discussReads.get(discussReads.size() - 1).getReadId());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean canAdd() {
        // Returns false so this list offers no add action.
        return false;
    }
}
