/*
 * Searches supply and demand records by keyword, for one type or both, paging results in from the
 * server as the list scrolls. The type comes from an intent extra. It decides whether a shortcut
 * panel with supply and demand icons is shown or the search hint is set, and each icon opens a new
 * instance of this screen fixed to that type. searchDo starts a fresh search at page 1, and
 * reaching the last item fetches the next page. fillData appends each page to the shared selection
 * list behind the adapter, and tapping a result opens its detail screen.
 */
package com.fennenor.ss.modules.work.urgent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedSearchActivity;
import com.fennenor.ss.component.activity.assist.SharedSearchAdapter;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.modules.work.urgent.assist.UrgentAdapter;
import com.fennenor.ss.modules.work.urgent.assist.UrgentData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;

import java.util.List;

public class UrgentSupplySearchActivity extends SharedSearchActivity<UrgentData> {

    /**
     * 供应/需求 搜索类型的 intent key
     */
    public static final String KEY_URGENT_SUPPLY_SEARCH_TYPE = "key_urgent_supply_search_type";
    
    // 供应
    public static final String SEARCH_TYPE_SUPPLY = "2";
    /**
     * These values go straight into the request's "type" parameter and are compared with each
     * result's own type in onItemClick.
     */
    public static final String SEARCH_TYPE_URGENT = "1";
    
    // 默认全部类型一起搜
    public static final String SEARCH_TYPE_ALL = "3";

    /**
     * Created lazily by getAdapter, which initOtherViews calls, so searchDo and fillData can use
     * the field directly after onCreate.
     */
    private UrgentAdapter adapter;
    private String searchType = SEARCH_TYPE_ALL;
    /**
     * Last page requested: searchDo resets it to 1, and it is raised before each load-more
     * request.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty extra falls back to searching all types.
        searchType = getIntent().getStringExtra(KEY_URGENT_SUPPLY_SEARCH_TYPE);

        if (StrUtil.isEmptyOrNull(searchType)) {
            searchType = SEARCH_TYPE_ALL;
        }

        initOtherViews();
    }

    private void initOtherViews() {
        showHideSelections();

        ViewUtils.setTextView(this, R.id.tv_icon_txl_text, "供应");
        ViewUtils.setTextView(this, R.id.tv_icon_ltjl_text, "需求");
        ImageView iconTxl, iconLtjl;
        iconTxl = (ImageView) findViewById(R.id.iv_icon_txl);
        iconLtjl = (ImageView) findViewById(R.id.iv_icon_ltjl);

        iconTxl.setImageResource(R.drawable.icon_gong);
        iconLtjl.setImageResource(R.drawable.icon_xu);
        ViewUtils.bindClickListenerOnViews(this, this, R.id.iv_icon_txl, R.id.iv_icon_ltjl);
        // This call also creates the adapter, so it has to happen before any search runs.
        getAdapter().setItems(getSelDatas());

        plSearch.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The page number advances before the request is sent, whether or not the request
                // then succeeds.
                fillData(++pageIndex);
            }

            @Override
            public void onLastItemFast() {

            }
        });
    }

    /**
     * Only the all-types screen shows the shortcut panel, brought to the front so it sits over the
     * list. A fixed-type screen hides it and sets a matching hint, and an unknown type leaves the
     * hint unchanged.
     */
    private void showHideSelections() {
        if (SEARCH_TYPE_ALL.equals(searchType)) {
            ViewUtils.showViews(this, R.id.ll_show);
            View view = findViewById(R.id.ll_show);
            if (null != view) {
                view.bringToFront();
            }
        } else {
            ViewUtils.hideViews(this, R.id.ll_show);
            if (SEARCH_TYPE_SUPPLY.equals(searchType)) {
                etSearch.setHint("搜索供应");
            } else if (SEARCH_TYPE_URGENT.equals(searchType)) {
                etSearch.setHint("搜索需求");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UrgentData urgentData = (UrgentData) parent.getItemAtPosition(position);

        if (null != urgentData) {
            Intent intent = new Intent(this, UrgentSupplyDetailActivity.class);
            // Fallback title for an item whose type is neither supply nor demand.
            String title = "商商";

            if (SEARCH_TYPE_SUPPLY.equals(urgentData.getType())) {
                title = "供应";
            } else if (SEARCH_TYPE_URGENT.equals(urgentData.getType())) {
                title = "需求";
            }

            intent.putExtra("title", title);
            intent.putExtra("workDetail", true);
            intent.putExtra("basedata", urgentData);
            intent.putExtra("param_coid", getCoIdParam());
            startActivity(intent);
        } else {
            L.toastShort("数据错误");
        }
    }

    @Override
    public void searchDo() {
        // Re-enables load-more, which an earlier empty page may have turned off, and empties the
        // list before page 1 is requested.
        plSearch.setmListLoadMore(true);
        pageIndex = 1;
        getSelDatas().clear();
        adapter.notifyDataSetChanged();
        fillData(pageIndex);
    }

    @Override
    public void onClick(View v) {
        // Each icon starts a new search screen fixed to one type rather than filtering this one.
        if (v.getId() == R.id.iv_icon_txl) {
            Intent intent = new Intent(this, UrgentSupplySearchActivity.class);
            intent.putExtra("search_type", WorkEnum.SearchEnum.S_ALL_ON_HOME.value());
            intent.putExtra(UrgentSupplySearchActivity.KEY_URGENT_SUPPLY_SEARCH_TYPE, UrgentSupplySearchActivity.SEARCH_TYPE_SUPPLY);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_icon_ltjl) {
            Intent intent = new Intent(this, UrgentSupplySearchActivity.class);
            intent.putExtra("search_type", WorkEnum.SearchEnum.S_ALL_ON_HOME.value());
            intent.putExtra(UrgentSupplySearchActivity.KEY_URGENT_SUPPLY_SEARCH_TYPE, UrgentSupplySearchActivity.SEARCH_TYPE_URGENT);
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    /**
     * The parameter shadows the field, so the callback checks the page this request asked for, not
     * whatever the field holds when the reply arrives.
     */
    private void fillData(final int pageIndex) {
        plSearch.setmListLoadMore(true);
        String keyWord = etSearch.getText().toString();
        adapter.setSearchKeyWord(keyWord);
        ServiceParams params = new ServiceParams(EnumData.RequestType.URGENT_LIST.order());
        params.put("page", "" + pageIndex);
        params.put("type", searchType);
        params.put("keyword", keyWord);
        UserService.getDataFromServer(params, new ServiceRequester() {
            @Override
            public void onResult(ResultEx result) {
                // Ends the loading state on every reply before the result is checked; a failed
                // result changes nothing else.
                loadComplete();
                if (result.isSuccess()) {
                    List<UrgentData> tmpDatas = result.getDataArray(UrgentData.class);
                    if (StrUtil.listNotNull(tmpDatas)) {
                        // Any non-empty page hides the shortcut panel so the results are visible.
                        ViewUtils.hideViews(UrgentSupplySearchActivity.this, R.id.ll_show);
                        getSelDatas().addAll(tmpDatas);
                        adapter.setItems(getSelDatas());
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page turns load-more off. A later one keeps what is already
                        // listed; a first one clears the list and restores the shortcut panel.
                        plSearch.setmListLoadMore(false);
                        if (pageIndex != 1) {
                            L.toastShort("没有更多了");
                        } else {
                            getSelDatas().clear();
                            adapter.setItems(getSelDatas());
                            adapter.notifyDataSetChanged();
                            showHideSelections();
                            L.toastShort("没有搜索到任何相关信息");
                        }
                    }
                }
            }

            @Override
            public void onError(Integer errCode) {
                loadComplete();
                super.onError(errCode);
                // Restores the panel or the hint that fits the current search type.
                showHideSelections();
            }
        });
    }

    /**
     * Creates the adapter on the first call and binds it to the pull-to-refresh list; later calls
     * return the same instance.
     */
    @Override
    public SharedSearchAdapter<UrgentData> getAdapter() {
        if (null == adapter) {
            adapter = new UrgentAdapter(this);
            adapter.setListView(plSearch);
        }
        return adapter;
    }
}
