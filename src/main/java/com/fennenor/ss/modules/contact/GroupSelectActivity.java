/*
 * Shows the company's departments as an expandable tree and, when one is picked, adds the contact
 * whose id came in the "key_contact_mid" intent extra to that department on the server. Department
 * rows are read from the local database into a top-level list and a lower list, turned into
 * Element nodes with member counts, and handed to GroupSelectTreeAdapter. The row click listener
 * then moves child nodes between the adapter's pool and its visible list. Each resume,
 * pull-to-refresh or department-rename event fetches departments from the server, replaces the
 * stored rows and rebuilds the tree, while a pick reaches onGroupSelected through the adapter's
 * listener and closes the screen once the server answers.
 */
package com.fennenor.ss.modules.contact;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.modules.contact.assist.DepartHandler;
import com.fennenor.ss.modules.contact.treeview.Element;
import com.fennenor.ss.modules.contact.treeview.GroupSelectTreeAdapter;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.datastorage.db.sqlite.DbModel;
import com.sytevio.utils.exception.CheckedExceptionHandler;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's OnGroupSelectListener, so a chosen group arrives in onGroupSelected.
 */
public class GroupSelectActivity extends SharedDetailTitleActivity implements
        GroupSelectTreeAdapter.OnGroupSelectListener {

    private ListView lvDepartment;
    public boolean isEdit = false;
    protected PullToRefreshListView plDepartment;
    private TextView tvCoName;
    /**
     * Departments whose parentId is null or '0'; they become the level-0 nodes shown at start.
     */
    private List<DepartmentData> departments1;
    /**
     * Departments read by the second query; they feed the pool that expanded nodes are copied
     * from.
     */
    private List<DepartmentData> departments2;
    private GroupSelectTreeAdapter treeViewAdapter;
    /**
     * Top-level nodes passed to the adapter as its visible list.
     */
    private ArrayList<Element> elements;
    /**
     * Lower nodes passed to the adapter as the pool that expansion draws from.
     */
    private ArrayList<Element> elementsData;

    /**
     * Member id to add; when it is null a pick only shows an error toast.
     */
    private String addMid = null;

    private Dialog mLoadingDialog;

    public final static int REQ_GROUP_SELECT = 0x8526;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        mLoadingDialog =  DialogUtil.commonLoadingDialog(this,"操作进行中，请稍候");

        addMid = getIntent().getStringExtra("key_contact_mid");

        // Order matters: initView creates the adapter that initData fills, and getDepartFromDb
        // must load both department lists before initData reads them.
        initView();
        getDepartFromDb();
        initData();
        showSelView();

    }

    private void initView() {

        sharedTitleView.initTopBanner("选择分组");

        tvCoName = (TextView) findViewById(R.id.tvCoName);

        // The header shows "name(count)" only when the company record exists and has a non-empty
        // name; otherwise the view keeps its layout text.
        CompanyInfoData coInfo = ContactUtil.getCoInfoByCoId(SytevioApplication.getgMCoId());
        if (null != coInfo) {
            String coName = "";
            if (StrUtil.notEmptyOrNull(coInfo.getCoName()))
                coName = coInfo.getCoName();
            if (StrUtil.notEmptyOrNull(coName))
                tvCoName.setText(coName + "(" + String.valueOf(coPeopleCount()) + ")");
        }
        plDepartment = (PullToRefreshListView) findViewById(R.id.lvDepartment);
        lvDepartment = plDepartment.getRefreshableView();

        // Load-more is turned off, so only pull-down refresh is active.
        plDepartment.setmListLoadMore(false);

        plDepartment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadComplete runs right after the fetch is started, not from the request
                // callback.
                getCoDepartment();
                loadComplete();
            }
        });

        // The activity serves as both context and selection listener.
        treeViewAdapter = new GroupSelectTreeAdapter(this, this);

        GroupSelectTreeItemClickListener groupSelectTreeItemClickListener = new GroupSelectTreeItemClickListener(
                this, treeViewAdapter);
        lvDepartment.setAdapter(treeViewAdapter);
        lvDepartment.setOnItemClickListener(groupSelectTreeItemClickListener);
    }

    /**
     * Rebuilds both node lists from scratch on every call, so any expanded rows collapse again
     * after each refresh; each node's count comes from peopleCount.
     */
    private void initData() {

        elements = new ArrayList<Element>();
        elementsData = new ArrayList<Element>();

        if (StrUtil.listNotNull(departments1)) {

            for (DepartmentData data : departments1) {
                if (null != data) {

                    int count = 0;
                    count = peopleCount(data.getCode());
                    // Top-level nodes get level 0 and parent id "-1", and each carries its
                    // DepartmentData and member count.
                    Element e1 = new Element(data.getDepartmentName(), 0, data.getDepartmentId(), "-1",
                            true, false, data, count);
                    elements.add(e1);
                }
            }
        }

        if (StrUtil.listNotNull(departments2)) {

            for (DepartmentData data : departments2) {
                if (null != data) {
                    int level = 0;
                    String code = data.getCode();
                    // Level is the number of "|"-separated parts of the code; e.g. "a|b|c" gives
                    // 3, so the node level below is 2. A code without "|" keeps 0 and yields level
                    // -1.
                    if (StrUtil.notEmptyOrNull(code) && code.contains("|")) {
                        String[] codes = code.split("\\|");
                        level = codes.length + 0;
                    }
                    int count = 0;
                    count = peopleCount(data.getCode());
                    Element e1 = new Element(data.getDepartmentName(), level - 1, data.getDepartmentId(),
                            data.getParentId(), true, false, data, count);
                    elementsData.add(e1);
                }
            }
        }

        // The adapter receives the visible top-level list and the lower-node pool together.
        treeViewAdapter.setItems(elements, elementsData);

    }

    /**
     * Turns off the adapter's check marks and hides the f_header view; showSelView turns the marks
     * back on but leaves that header as it is.
     */
    public void hideSelView() {
        treeViewAdapter.setShowCheck(false);
        ViewUtils.hideViews(this, R.id.f_header);

    }

    public void showSelView() {
        treeViewAdapter.setShowCheck(true);
        ContactUtil.setPartIn(this, this.getCoIdParam());
    }

    public void loadComplete() {
        // Posting defers hiding the title progress bar and ending the pull-to-refresh until the
        // current main-loop message has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.hideView(sharedTitleView.getPbTitle());
                plDepartment.onRefreshComplete();
            }
        });
    }

    protected void getDepartFromDb() {
        // The company id is concatenated directly into the SQL; both queries sort by orderNum.
        String strWhere = "status = 1 and coId = '" + this.getCoIdParam()
                + "' AND (parentId ISNULL or parentId='0')";
        departments1 = getDbUtil().findAllByWhereN(DepartmentData.class, strWhere,
                "orderNum");
        String strWhere2 = "status = 1 and coId = '" + this.getCoIdParam() + "' AND (parentId NOTNULL or parentId<>'0')";
        departments2 = getDbUtil().findAllByWhereN(DepartmentData.class,
                strWhere2, "orderNum");
    }

    private int peopleCount(String code) { // 分组的人员数目
        Integer count = 0;
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        if (dbUtil != null) {
            // The code is quoted with sqlEscapeString; a null code becomes the literal text "null"
            // through String.valueOf.
            String quotedCode = DatabaseUtils.sqlEscapeString(String.valueOf(code));
            // SQLite substr starting at 0 with length LENGTH(code)+1 returns the first
            // LENGTH(code) characters, so this counts contacts whose code begins with the
            // department code. Example: code "a|b" counts contacts coded "a|b" and "a|b|c".
            String sql = "SELECT count(*) as count from enterprise_contact f where coId = '"
                    + SytevioApplication.getgMCoId() + "'"
                    + " and substr(f.code,0,LENGTH("
                    + quotedCode + ")+1) = " + quotedCode;
            DbModel dbModel = dbUtil.findDbModelBySQL(sql);
            if (dbModel != null) {
                try {
                    // If reading the column fails, the exception is handled and the count stays 0;
                    // a missing database or result also returns 0.
                    count = dbModel.getInt("count");
                } catch (Exception e1) {
                    CheckedExceptionHandler.handleException(e1);
                }
            }
        }
        return count;
    }

    private int coPeopleCount() { // 组织的人员数目
        Integer count = 0;
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        if (dbUtil != null) {
            // Unlike peopleCount, only contacts with status 1 are counted, and there is no
            // department filter.
            String sql = "SELECT count(*) as count from enterprise_contact f where coId = '"
                    + SytevioApplication.getgMCoId() + "' AND status in(1)";
            DbModel dbModel = dbUtil.findDbModelBySQL(sql);
            if (dbModel != null) {
                try {
                    count = dbModel.getInt("count");
                } catch (Exception e1) {
                    CheckedExceptionHandler.handleException(e1);
                }
                XUtil.debug("sql::" + sql);
            }
        }
        return count;

    }

    public void onEvent(RefreshEvent event) {
        // Only a department-name change triggers a refetch; other refresh event types are ignored.
        if (event.type == EnumDataTwo.RefreshEnum.MODIFY_DEP_NAME.getValue()) {
            if (L.D) {
                L.e("分组修改了，刷新下");
            }
            getCoDepartment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first display right after onCreate, so the tree is built first from the
        // database and then again from the server reply.
        getCoDepartment();
    }

    private void getCoDepartment() {

        // Contact sync for the current company is started before the department request.
        ContactUtil.syncContact(SytevioApplication.getgMCoId());
        ServiceParams params = new ServiceParams(EnumData.RequestType.CO_CONTACT_DEPARTMENT.order(),100);
        params.setHasCoId(false);
        params.setmCoId(getCoIdParam());
        UserService.getDataFromServer(params,
                new ServiceRequester() {

                    @Override
                    public void onResult(ResultEx data) {
                        // A failed reply or an error leaves the stored departments and the tree
                        // unchanged.
                        if (data.isSuccess()) {
                            List<DepartmentData> tmp = data.getDataArray(DepartmentData.class);
                            if (null != getDbUtil()) {
                                // All stored departments whose gCoId matches this company are
                                // deleted before the fetched list is saved, so departments gone
                                // from the server disappear locally; the tree is then reread from
                                // the database.
                                getDbUtil().deleteByWhere(DepartmentData.class,
                                        "gCoId = '" + GroupSelectActivity.this.getCoIdParam()
                                                + "'");
                                getDbUtil().saveAll(tmp);
                                getDepartFromDb();
                                initData();
                            }
                        }
                    }

                    @Override
                    public void onError(Integer errCode) {

                    }

                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the default EventBus, which is what delivers RefreshEvent to onEvent.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v == sharedTitleView.getButtonLeft()) {
            backDo();
        }
    }

    private void backDo() {
        finish();
    }

    @Override
    public void onGroupSelected(final DepartmentData department) {

        // Without a member id nothing is sent; the toast reports a parameter error and the screen
        // stays open.
        if(addMid == null){
            L.toastShort("参数错误！");
            return;
        }

        // The loading dialog stays up until the request returns or fails.
        switchLoadingDialog(true);
        ServiceParams params = new ServiceParams(EnumData.RequestType.ADD_DEPARTMENT_MEM.order());
        params.put("mids", addMid);
        params.put("departmentId", department.getDepartmentId());
        params.setHasCoId(false);
        params.setmCoId(department.getCoId());
        // The department id is handed to the requester so the reply can be matched back to this
        // pick.
        UserService.getDataFromServer(false, params,
                new ServiceRequester(GroupSelectActivity.this, department.getDepartmentId()) {

                    @Override
                    public void onResult(ResultEx data) {
                        switchLoadingDialog(false);
                        // The change is pushed only when the requester's id equals the chosen
                        // department id and the server reports success; finish() below runs for
                        // any result, so an unsuccessful reply also closes the screen.
                        if(getId().equals(department.getDepartmentId())){
                            if (data.isSuccess()) {
                                DepartHandler.pushChange(GroupSelectActivity.this, department.getCoId());
                            }
                        }
                        finish();
                    }

                    @Override
                    public void onError(Integer errCode) {
                        // On error the dialog is dismissed and the screen stays open, so another
                        // group can be picked.
                        super.onError(errCode);
                        switchLoadingDialog(false);
                    }
                });
    }

    private void switchLoadingDialog(boolean flag) {
        if (mLoadingDialog != null) {
            // Any call other than a show request on a hidden dialog cancels it, including a show
            // request while it is already showing.
            if (flag && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            } else {
                mLoadingDialog.cancel();
            }
        }
    }

    /**
     * Handles row taps: childless nodes open a contact, expanded nodes collapse, collapsed nodes
     * expand.
     */
    private class GroupSelectTreeItemClickListener implements
            AdapterView.OnItemClickListener {

        private GroupSelectTreeAdapter treeViewAdapter;
        private SharedTitleActivity ctx;

        public GroupSelectTreeItemClickListener(SharedTitleActivity ctx,
                                                GroupSelectTreeAdapter treeViewAdapter) {
            this.ctx = ctx;
            this.treeViewAdapter = treeViewAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // parent是整个ListView
            // view是当前点击的选项
            // position是选项在ListView中的位置（含下拉刷新头部，故减一）
            position = position - 1;
            Element element = (Element) treeViewAdapter.getItem(position);
            ArrayList<Element> elements = treeViewAdapter.getElements();
            ArrayList<Element> elementsData = treeViewAdapter.getElementsData();

            // A node without children is treated as a contact; its details open only when it
            // carries an EnterpriseContact with a non-empty mid.
            if (!element.isHasChildren()) {

                String mid = null;
                EnterpriseContact contact = (EnterpriseContact) element.getContact();
                if (null != contact && StrUtil.notEmptyOrNull(contact.getMid()))
                    mid = contact.getMid();
                if (StrUtil.notEmptyOrNull(mid)) {
                    XUtil.viewClickDo(ctx, mid, SytevioApplication.getgMCoId());
                }

            } else if (element.isExpanded()) {
                element.setExpanded(false);

                ArrayList<Element> elementsToDel = new ArrayList();
                // Collapsing removes the run of following rows deeper than the tapped node,
                // stopping at the first row at its level or above. Example: a level-0 row followed
                // by rows at levels 1, 2, 1, 0 loses those three deeper rows.
                for (int i = position + 1; i < elements.size()
                        && element.getLevel() < elements.get(i).getLevel(); i++) {
                    elementsToDel.add(elements.get(i));
                }
                elements.removeAll(elementsToDel);

                treeViewAdapter.notifyDataSetChanged();
            } else {
                element.setExpanded(true);
                // Expanding inserts every pool node whose parent id equals this node's id directly
                // below it, in pool order, each marked collapsed so its own children stay hidden.
                // Example: a tapped row at position 3 with two children puts them at positions 4
                // and 5.
                int i = 1;
                for (Element e : elementsData) {
                    if (e.getParendId().equals(element.getId())) {
                        e.setExpanded(false);
                        elements.add(position + i, e);
                        i++;
                    }
                }
                treeViewAdapter.notifyDataSetChanged();

            }

        }
    }

}
