/*
 * Pages through demand or supply posts from the server, caches each page in the local database and
 * shows them through UrgentAdapter. initCustomView wires the adapter and footer and starts the
 * first load. Pull-to-refresh goes back to page one, and load-more moves to the next page. Both
 * call getDataFromNt, whose callback replaces or extends the shared datas list and decides whether
 * more pages may be loaded. The type set through setType is sent with each request, so a change
 * only affects requests made after it. Tapping a row opens the detail screen with the item.
 */
package com.fennenor.ss.modules.work.urgent.assist;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.modules.assist.ft.BaseListFragment;
import com.fennenor.ss.modules.work.urgent.UrgentSupplyDetailActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class UrgentFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    /**
     * Sent as the "type" request parameter and matched against UrgentData.getType when a row is
     * tapped.
     */
    public static final String TYPE_URGENT = "1";
    public static final String TYPE_SUPPLY = "2";

    private String type = TYPE_URGENT;
    /**
     * One-based. A value of 1 marks a refresh that replaces the list and the cached rows.
     */
    private int pageIndex = 1;
    private UrgentAdapter adapter;
    /**
     * Every loaded page is gathered here, and the same list is handed to the adapter after each
     * response.
     */
    private List<UrgentData> datas = new ArrayList<UrgentData>();
    private SharedDetailTitleActivity ctx;

    @Override
    public void initCustomView() {
        super.initCustomView();
        ctx = (SharedDetailTitleActivity) getActivity();
        adapter = new UrgentAdapter(ctx);
        adapter.setListView(plListView);
        plListView.getRefreshableView().setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Blank footer 15dp tall under the last row.
        View view = new View(ctx);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, XUtil
                .dip2px(15)));
        listView.addFooterView(view);

        getDataFromNt();
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onPullMore() {
        pageIndex = 1;
        getDataFromNt();
    }

    @Override
    public void onLoadMore() {
        // The page only advances when something has already loaded. With an empty list the
        // load-more state is simply closed.
        if (StrUtil.listNotNull(datas)) {
            ++pageIndex;
            getDataFromNt();
        } else {
            loadComplete();
        }
    }

    @Override
    public boolean canAdd() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position with no item shows an error toast instead of opening the detail screen.
        UrgentData urgentData = (UrgentData) parent.getItemAtPosition(position);
        if (urgentData != null) {
            // The title depends on the type. Any other value keeps the default.
            String title = "商商";
            if (TYPE_SUPPLY.equals(urgentData.getType())) {
                title = "供应";
            } else if (TYPE_URGENT.equals(urgentData.getType())) {
                title = "需求";
            }
            
            Intent intent = new Intent(ctx, UrgentSupplyDetailActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("workDetail", true);
            // The whole item is passed as an extra, together with the activity's company
            // parameter.
            intent.putExtra("basedata", urgentData);
            intent.putExtra("param_coid", ctx.getCoIdParam());
            ctx.startActivity(intent);
		} else {
			L.toastShort( "数据错误");
		}
    }

    private void getDataFromNt() {
        if (pageIndex == 1) {
            ViewUtils.showView(ctx.sharedTitleView.getPbTitle());
        }

        ServiceParams params;
        // Requests the user's own list when the activity key equals the str_my_urgent string,
        // ignoring case. Otherwise it requests the full list.
        if (getString(R.string.str_my_urgent).equalsIgnoreCase(ctx.getKey())) {
            params = new ServiceParams(EnumData.RequestType.URGENT_LIST_MY.order());
        } else {
            params = new ServiceParams(EnumData.RequestType.URGENT_LIST.order());
        }
        params.put("page", "" + pageIndex);
        params.put("type", type);

        UserService.getDataFromServer(params, new ServiceRequester() {

            @Override
            public void onResult(ResultEx result) {
                // Loading ends before the result is handled, whether the request succeeded or not.
                // A failed result leaves the list and the cache unchanged.
                loadComplete();
                if (result.isSuccess()) {
                    List<UrgentData> tmpDatas = result.getDataArray(UrgentData.class);
                    // Page one clears the in-memory list and deletes cached rows for the current
                    // company and those with no company. It also re-enables load-more before the
                    // new rows are added.
                    if (pageIndex == 1) {
                        datas.clear();
                        ctx.getDbUtil().deleteByWhere(UrgentData.class, "gCoId='"+ctx.getCoIdParam()+"'");
                        ctx.getDbUtil().deleteByWhere(UrgentData.class, "gCoId" + " ISNULL");
                        plListView.setmListLoadMore(true);
                        SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
                    }
                    if (StrUtil.listNotNull(tmpDatas)) {
                        datas.addAll(tmpDatas);
                        ctx.getDbUtil().saveAll(tmpDatas);
                        SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
                        // A page shorter than 15 rows, for example 12, is taken as the last one
                        // and switches load-more off. An empty page does the same.
                        if (tmpDatas.size() < 15) {
                            plListView.setmListLoadMore(false);
                            adapter.setItems(datas);
                        } else {
                            adapter.setItems(datas);
                        }
                    } else {
                        plListView.setmListLoadMore(false);
                        adapter.setItems(datas);
                    }
                }
            }

            @Override
            public void onError(Integer errCode) {
                // On error the loading state ends and the list and cache are left as they were.
                super.onError(errCode);
                loadComplete();
            }
        });
    }

    @Override
    public void loadComplete() {
        // Also hides the title progress bar shown at the start of a page-one load.
        super.loadComplete();
        ViewUtils.hideView(ctx.sharedTitleView.getPbTitle());
    }
}
