/*
 * Lets the user search organizations by keyword and open one, on top of SharedSearchActivity.
 * searchDataFromNet resets the results and loads page 1 through fillData. Reaching the last row
 * loads the next page through the shared pageIndex field. Pages accumulate in getSelDatas(), which
 * the adapter reads directly for its count and rows. A single hit on page 1 or a row tap calls
 * findAdminInfo. findAdminInfo fetches the administrator record and opens AdminDetailActivity with
 * both objects, but only while the screen is not paused. onResume and onPause keep that flag and
 * also report to MobclickAgent.
 */
package com.fennenor.ss.modules.loginreg;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedSearchActivity;
import com.fennenor.ss.component.activity.assist.SharedSearchAdapter;
import com.fennenor.ss.component.activity.assist.SharedSearchHolder;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.net.contact.AdminInfoData;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.CommonImageView;
import com.sytevio.utils.view.FocusTextView;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;

import java.util.List;

public class ChooseEnterpriseActivity extends SharedSearchActivity<CompanyInfoData> {

    private ListViewAdapter adapter;

    private boolean isPaused;

    /**
     * Assigned in onCreate; getInstance returns null until a screen has been created.
     */
    private static ChooseEnterpriseActivity instance = null;
    public static ChooseEnterpriseActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChooseEnterpriseActivity.instance = ChooseEnterpriseActivity.this;
        autoSearch = true;
        ViewUtils.hideViews(this, R.id.ll_show);
        initOtherViews();

    }

    /**
     * Shared by searchDataFromNet, which resets it to 1, and the last-item listener, which
     * advances it.
     */
    private int pageIndex = 1;

    private void initOtherViews() {
        getPlSearch().setmListLoadMore(true);
        plSearch.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {

                // Pre-increment: after page 1 the first scroll to the end requests page 2, and the
                // field keeps the new value even if that request fails.
                fillData(++pageIndex);
            }

            @Override
            public void onLastItemFast() {
            }

        });

    }

    @Override
    public SharedSearchAdapter<CompanyInfoData> getAdapter() {
        if (adapter == null) {
            adapter = new ListViewAdapter(this);
        }
        return adapter;
    }

    @Override
    protected ServiceParams getParam(Integer prewId, Integer nextId) {

        ServiceParams params = null;
        // Parameters are built only when nextId is -1; otherwise null is returned. Rows are
        // windows of 15, so prewId 2 gives startRow 30 and endRow 45.
        if (nextId == -1) {
            params = new ServiceParams(EnumData.RequestType.FIND_BY_CONAME.order());
            params.put("coName", lastText);
            params.put("startRow", prewId * 15 + "");
            params.put("endRow", (prewId + 1) * 15 + "");
        }
        return params;
    }

    /**
     * Left empty, so calls from the base class do not hide the keyboard here.
     */
    @Override
    protected void hideKeyboard() {
    }

    /**
     * Clears the accumulated results first, then requests the current pageIndex with the keyword
     * under "coNo" and no company id attached.
     */
    private void doSearch() {
        getSelDatas().clear();
        ViewUtils.showView(this.sharedTitleView.getPbTitle());
        ServiceParams serviceParams = new ServiceParams(EnumData.RequestType.FIND_BY_CONAME.order());
        serviceParams.put("coNo", lastText);
        serviceParams.put("page", "" + pageIndex);
        serviceParams.setHasCoId(false);
        UserService.getDataFromServer(false, serviceParams, false, new ServiceRequester(this) {

            @Override
            public void onResult(ResultEx result) {
                loadComplete();
                if (result.isSuccess()) {

                    List<CompanyInfoData> list = result.getDataArray(CompanyInfoData.class);
                    if (StrUtil.listNotNull(list)) {
                        // 如果只查询到1家企业，则直接跳转
                        if (list.size() == 1 && pageIndex == 1) {
                            CompanyInfoData item = list.get(0);
                            findAdminInfo(item);
                            return;
                        }

                        List<CompanyInfoData> selDatas = getSelDatas();
                        selDatas.addAll(list);
                        getAdapter().setItems(selDatas);
                    } else {
                        // ListViewAdapter ignores the argument, so this only refreshes the list
                        // from getSelDatas(), which was cleared above.
                        getAdapter().setItems(null);
                    }
                }
            }

            @Override
            public void onError(Integer errCode) {
                ChooseEnterpriseActivity.this.loadComplete();
            }

        });
    }

    /**
     * 根据关键字、页码搜索所需的数据
     *
     * @param pageIndex
     */
    private void fillData(final int pageIndex) {

        // Load-more is re-enabled at the start of every request; an empty page below turns it off
        // again.
        plSearch.setmListLoadMore(true);
        etSearch.getText().toString();

        ViewUtils.showView(this.sharedTitleView.getPbTitle());
        ServiceParams serviceParams = new ServiceParams(EnumData.RequestType.FIND_BY_CONAME.order());
        serviceParams.put("coNo", lastText);
        serviceParams.put("page", "" + pageIndex);
        serviceParams.setHasCoId(false);
        UserService.getDataFromServer(serviceParams, new ServiceRequester() {

            @Override
            public void onResult(ResultEx result) {
                // Called on both the success and error paths, so the loading state always ends.
                loadComplete();
                if (result.isSuccess()) {

                    List<CompanyInfoData> tmpDatas = result.getDataArray(CompanyInfoData.class);
                    if (StrUtil.listNotNull(tmpDatas)) {

                        // Same shortcut as in doSearch: exactly one hit on page 1 opens that
                        // organization without listing it.
                        if (tmpDatas.size() == 1 && pageIndex == 1) {
                            CompanyInfoData item = tmpDatas.get(0);
                            findAdminInfo(item);
                            return;
                        }

                        // New pages are appended to the shared list; setItems only triggers a
                        // redraw, because the adapter reads getSelDatas() directly.
                        List<CompanyInfoData> selDatas = getSelDatas();
                        selDatas.addAll(tmpDatas);
                        getAdapter().setItems(selDatas);
                    } else {
                        // An empty page turns load-more off. A later one reports that there is no
                        // more; a first one clears the list and reports that nothing was found.
                        plSearch.setmListLoadMore(false);
                        if (pageIndex != 1) {
                            L.toastShort("没有更多了");
                        } else {
                            getSelDatas().clear();
                            adapter.setItems(getSelDatas());
                            adapter.notifyDataSetChanged();
                            L.toastShort("没有搜索到任何相关信息");
                        }

                    }
                }
            }

            @Override
            public void onError(Integer errCode) {
                loadComplete();
                // Ends loading first, then falls through to the requester's default error
                // handling.
                super.onError(errCode);
            }

        });
    }

    /**
     * 根據關鍵字搜索
     *
     * @param prewId
     * @param nextId
     */
    @Override
    protected void searchDataFromNet(Integer prewId, Integer nextId) {
        // Clears both the shared selection list and the adapter's own item list, because the base
        // class may hold a separate list. Then the search restarts at page 1; prewId and nextId
        // are not used.
        getSelDatas().clear();
        if (adapter.getItems() != null) {
            adapter.getItems().clear();
        }
        adapter.notifyDataSetChanged();

        pageIndex = 1;

        fillData(pageIndex);

    }

    /**
     * 此处是获取公司的管理员信息，并跳转到对应的页面上
     *
     * @param companyInfoData
     */
    private void findAdminInfo(final CompanyInfoData companyInfoData) {
        // Guards against a null row object from onItemClick.
        if (companyInfoData == null) {
            return;
        }
        ServiceParams serviceParams = new ServiceParams(EnumData.RequestType.FIND_ADMIN_INFO.order(), "", "");
        serviceParams.put("coId", companyInfoData.getCoId());
        UserService.getDataFromServer(serviceParams, new ServiceRequester() {

            @Override
            public void onResult(ResultEx result) {
                // isPaused keeps a late response from starting the detail screen after this screen
                // has left the foreground. A successful open also clears the search.
                if (result.isSuccess() && !isPaused) {
                    AdminInfoData adminInfo = result.getDataObject(AdminInfoData.class);
                    Intent newIntent = new Intent(ChooseEnterpriseActivity.this, AdminDetailActivity.class);
                    newIntent.putExtra("admin_info", adminInfo);
                    newIntent.putExtra("co_info", companyInfoData);
                    ChooseEnterpriseActivity.this.startActivity(newIntent);
                    ChooseEnterpriseActivity.this.clearSearch();
                }
            }

        });
    }

    @Override
    public void clearSearch() {
        super.clearSearch();
        // Besides the base reset, empties the adapter's item list and redraws; getSelDatas() is
        // not touched here.
        if (adapter.getItems() != null) {
            adapter.getItems().clear();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        isPaused = true;
    }

    /**
     * Holds no data of its own: count and rows come from getSelDatas(), and setItems discards its
     * argument and only notifies.
     */
    private class ListViewAdapter extends SharedSearchAdapter<CompanyInfoData> {

        public ListViewAdapter(ChooseEnterpriseActivity ctx) {
            super(ctx);
        }

        @Override
        public void setItems(List<CompanyInfoData> items) {
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return getSelDatas().size();
        }

        @Override
        public Object getItem(int position) {
            return getSelDatas().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LVViewHolder holder;
            // The view holder is created once per inflated row and reused through the view tag
            // when convertView is recycled.
            LayoutInflater mInflater = LayoutInflater.from(ChooseEnterpriseActivity.this);
            if (convertView == null) {
                holder = new LVViewHolder();
                convertView = mInflater.inflate(R.layout.cell_choose_enterprise, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.choose_enterprise_item_tv_name);
                holder.tvContent = (TextView) convertView.findViewById(R.id.choose_enterprise_item_tv_no);
                holder.ivIcon = (CommonImageView) convertView.findViewById(R.id.choose_enterprise_item_iv_icon);
                holder.vClick = (FocusTextView) convertView.findViewById(R.id.tv_add);
                // The button's layout text is captured once so that every bind can restore it
                // before deciding the label.
                holder.defaultText = holder.vClick.getText();
                convertView.setTag(holder);
            } else {
                holder = (LVViewHolder) convertView.getTag();
            }

            CompanyInfoData cuCoInfo = getSelDatas().get(position);
            // Uses the company logo when one is set; otherwise loads a bundled drawable through
            // the image loader's drawable scheme.
            if (StrUtil.notEmptyOrNull(cuCoInfo.getCoLogo())) {
                getBitmapUtil().loadRound(holder.ivIcon, cuCoInfo.getCoLogo(),
                        EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
            } else {
                getBitmapUtil().loadRound(holder.ivIcon, ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.shanghuitubiao + ""), null);
            }
            holder.tvTitle.setText(cuCoInfo.getCoName());
            holder.tvContent.setText(getString(R.string.co_co_wq_str) + ":" + cuCoInfo.getCoNo());
            CompanyInfoData myCoInfo = ContactUtil.getCoInfoByCoId(cuCoInfo.getCoId());
            // The label is reset first, so a recycled row never keeps the joined or applying label
            // of its previous company.
            holder.vClick.setText(holder.defaultText);
            // With no cached record the button gets a listener that does nothing.
            if (myCoInfo == null) {
                holder.vClick.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }

                });
            } else {

                // Status "1" or "3" shows the joined label and "2" the applying label; any other
                // status keeps the default text.
                if (myCoInfo.getStatus().equalsIgnoreCase("1") || myCoInfo.getStatus().equalsIgnoreCase("3")) {
                    holder.vClick.setText("已加入");
                } else if (myCoInfo.getStatus().equalsIgnoreCase("2")) {
                    holder.vClick.setText("申请中");
                }

            }
            return convertView;
        }

        class LVViewHolder extends SharedSearchHolder {

            public FocusTextView vClick;

            public CharSequence defaultText;
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's company goes through the same administrator lookup as the single-result
        // shortcut.
        CompanyInfoData coInfo = (CompanyInfoData) parent.getItemAtPosition(position);
        findAdminInfo(coInfo);
    }

}
