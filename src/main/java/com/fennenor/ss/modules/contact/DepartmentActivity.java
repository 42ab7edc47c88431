/*
 * Shows a company's top-level departments in a pull-to-refresh list. It serves plain browsing and
 * admin editing, and also acts as one step of a contact or department picker whenever the
 * application holds selection data (getSelectData is non-null). Rows are read from the local
 * database first. If none are cached, the full list is fetched from the server and stored, then
 * filtered to top-level rows; otherwise the cached rows are shown at once and an incremental sync
 * by modifyTime follows. Tapping a department opens DepartmentSecondActivity with request code
 * 100, and onActivityResult either closes this screen with RESULT_OK or refreshes the selection
 * marks.
 */
package com.fennenor.ss.modules.contact;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.modules.contact.assist.DepartHandler;
import com.fennenor.ss.modules.contact.assist.DepartmentAdapter;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DepartmentActivity extends SharedDetailTitleActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Built lazily by getAdapter, which initView and the selection helpers call so that one
     * adapter instance is shared.
     */
    private DepartmentAdapter adapter;
    protected PullToRefreshListView plDepartment;

    private ListView lvDepartment;

    /**
     * Top-level departments currently handed to the adapter; replaced by getDepartFromDb and
     * getDepSuccess, and setSuccData may insert a synthetic entry at index 0.
     */
    protected List<DepartmentData> departments;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department);
        onCreateDo();
    }

    protected void onCreateDo() {
        // Registered before the views are built and unregistered in onDestroy, so RefreshEvent
        // posts reach only live instances.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    /**
     * On a department-name change this only logs in debug builds; the list is not reloaded here.
     */
    public void onEvent(RefreshEvent event) {
        if (event.type == EnumDataTwo.RefreshEnum.MODIFY_DEP_NAME.getValue()) {
            if (L.D)
                L.e("分组修改了，刷新下");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void initView() {
        plDepartment = (PullToRefreshListView) findViewById(R.id.lvDepartment);

        lvDepartment = plDepartment.getRefreshableView();
        // Only pulling from the top refreshes; setDepartmentData sets the matching PULL_FROM_START
        // mode.
        plDepartment.setmListLoadMore(false);
        plDepartment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // In selection mode a pull just ends the spinner and sends no server request;
                // otherwise the full department list is fetched again.
                if (getSelectData() != null) {
                    loadComplete();
                } else {
                    getCoDepartment();
                }
            }

        });

        lvDepartment.setAdapter(getAdapter());
        lvDepartment.setOnItemClickListener(this);

        // Long-press editing is wired only when XUtil.judgeCanAdmin passes for this company, so
        // other users get no edit popup.
        if (XUtil.judgeCanAdmin(getCoIdParam()))
            lvDepartment.setOnItemLongClickListener(this);
    }

    protected void initData() {
        // A picker uses its own title; otherwise admins get the title with an add button, which
        // onClickDo routes to titleRightDo.
        if (getSelectData() != null) {
            sharedTitleView.initTopBanner(getSelectData().getAtTitle());
        } else {
            if (XUtil.judgeCanAdmin(getCoIdParam()))
                sharedTitleView.initTopBanner("分组",
                        Integer.valueOf(R.drawable.title_btn_add));
            else
                sharedTitleView.initTopBanner("分组");
        }
        // The list is filled before initStartToView decides which selection controls to show.
        setDepartmentData();
        initStartToView();
    }

    public void setDepartmentData() {
        plDepartment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        getDepartFromDb();

        // An empty cache triggers a full server fetch; a non-empty one is shown first and then
        // brought up to date by syncDepaerment.
        if (StrUtil.listIsNull(departments)) {
            getCoDepartment();
        } else {
            setSuccData();
            syncDepaerment();
        }
    }

    protected void getDepartFromDb() {
        // Top-level rows are those whose parentId is SQL NULL or '0'; only status 1 rows for this
        // company are read, ordered by orderNum.
        String strWhere = "status = 1 and coId = " + sqlLiteral(getCoIdParam()) + " AND (parentId ISNULL or parentId='0')";
        departments = getDbUtil().findAllByWhereN(DepartmentData.class, strWhere, "orderNum");
    }

    /**
     * Turns the value into a quoted SQL string literal with embedded quotes doubled, e.g. 42
     * becomes '42'; a null value becomes the literal 'null'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    protected DepartmentAdapter getAdapter() {
        if (adapter == null) {
            adapter = new DepartmentAdapter(this);
        }
        return adapter;
    }

    protected void initStartToView() {

        // In selection mode the add button is hidden; admin selection hides the checkboxes, radio
        // mode also hides the header and confirm button, and isCanSelDep false removes checkboxes
        // even after showSelView.
        if (getSelectData() != null) {
            ViewUtils.hideView(sharedTitleView.getButtonRight());
            if (getSelectData().isAdmin())
                hideSelView();
            else
                showSelView();

            if (getSelectData().isDepRadio()) {
                ViewUtils.hideViews(this, R.id.f_header);
                ViewUtils.hideView(sharedTitleView.getButtonStringRight());
            }
            if (!getSelectData().isCanSelDep())
                getAdapter().setShowCheck(false);
        } else {
            hideSelView();
        }
    }

    public void hideSelView() {
        getAdapter().setShowCheck(false);
        ViewUtils.hideViews(this, R.id.f_header);
        ViewUtils.hideView(sharedTitleView.getButtonStringRight());
    }

    /**
     * Shows checkboxes, the confirm button labelled with title_button_sure and the header view
     * f_header.
     */
    public void showSelView() {
        getAdapter().setShowCheck(true);
        ViewUtils.showView(sharedTitleView.getButtonStringRight());
        sharedTitleView.getButtonStringRight().setText(
                R.string.title_button_sure);
        ViewUtils.showViews(this, R.id.f_header);
        ContactUtil.setPartIn(this, getCoIdParam());
    }

    @Override
    /** 处理点击事件 */
    public void onClickDo(View v) {
        if (v == sharedTitleView.getButtonLeft()) {
            // backDo runs before finish so a picker returns RESULT_CANCELED.
            backDo();
            this.finish();
        } else if (v == sharedTitleView.getButtonStringRight()) {
            buttonSureClick();
        } else if (v == sharedTitleView.getButtonRight()) {
            titleRightDo(v);
        }
    }

    /**
     * Protected so a subclass can swap the action of the title's right button.
     */
    protected void titleRightDo(View v) {
        DepartHandler.toAddDepartment(this, null, getCoIdParam());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backDo();
    }

    /**
     * Only selection mode sets a result, so plain browsing returns nothing explicit.
     */
    public void backDo() {
        if (getSelectData() != null) {
            this.setResult(RESULT_CANCELED);
        }
    }

    // 点击事件处理，跳转选择部门
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        DepartmentData data = (DepartmentData) parent
                .getItemAtPosition(position);
        if (data != null) {
            // For a department-only picker that does not pick members, a department with no active
            // child departments is not opened and the tap is ignored.
            if (getSelectData() != null && getDbUtil() != null && getSelectData().isOnlyDep() && !getSelectData().isDepSelMan()) {
                List<DepartmentData> tmpDatas = getDbUtil().findAllByWhereN(DepartmentData.class,
                        "status = 1 and coId = " + sqlLiteral(getCoIdParam()) + " AND parentId=" + sqlLiteral(data.getDepartmentId()), "orderNum");
                if (StrUtil.listIsNull(tmpDatas)) {
                    if (L.D)
                        L.i("没有子分组，返回");
                    return;
                }
            }

            // Request code 100 is the one onActivityResult handles.
            startToActivityForResult(DepartmentSecondActivity.class,
                    data.getDepartmentName(), getCoIdParam(), data, 100);
        }
    }

    /**
     * 获取部门
     */
    private void getCoDepartment() {
        // The title progress bar is hidden again by loadComplete on both success and error.
        ViewUtils.showView(sharedTitleView.getPbTitle());
        ServiceParams params = new ServiceParams(
                EnumData.RequestType.CO_CONTACT_DEPARTMENT.order(), 100);
        params.setHasCoId(false);
        params.setmCoId(getCoIdParam());

        UserService.getDataFromServer(params, new ServiceRequester() {

            @Override
            public void onResult(ResultEx result) {
                loadComplete();
                if (result.isSuccess()) {
                    List<DepartmentData> tmp = result
                            .getDataArray(DepartmentData.class);
                    if (getDbUtil() != null) {
                        // Rows with this gCoId are deleted before the server list is saved, so
                        // departments removed on the server disappear locally; without a database
                        // helper the list is still shown but not cached.
                        getDbUtil().deleteByWhere(DepartmentData.class,
                                "gCoId = " + sqlLiteral(getCoIdParam()));
                        getDbUtil().saveAll(tmp);
                    }
                    // The server returns every department; getDepSuccess keeps only the top-level
                    // ones.
                    getDepSuccess(tmp);
                }
            }

            @Override
            public void onError(Integer reCode) {
                loadComplete();
            }
        });
    }

    /**
     * The screen closes either way; only a picker reports RESULT_OK.
     */
    protected void buttonSureClick() {
        if (getSelectData() != null) {
            this.setResult(RESULT_OK);
            this.finish();
        } else {
            this.setResult(RESULT_CANCELED);
            this.finish();
        }

    }

    @Override
    public void receivePushNotifi(PushData data) {
        super.receivePushNotifi(data);
        if (data != null) {
            // Only department add, delete and modify pushes start a contact sync for this company;
            // other types are handled by the superclass alone.
            if (data.getMsgType().intValue() == EnumData.PushType.DEPARTMENT_ADD
                    .order()
                    || data.getMsgType().intValue() == EnumData.PushType.DEPARTMENT_DELETE
                    .order()
                    || data.getMsgType().intValue() == EnumData.PushType.DEPARTMENT_MODIFY
                    .order()) {
                ContactUtil.syncContact(getCoIdParam());
            }
        }
    }

    /**
     * 长按进入编辑状态
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Outside selection mode a long press opens the edit popup. In selection mode it returns
        // true without doing anything, so the press is consumed and no item click follows.
        if (getSelectData() == null) {
            DepartmentData data = (DepartmentData) parent
                    .getItemAtPosition(position);
            if (data == null)
                return false;

            DepartHandler.showEditPopup(this, data);
            return true;
        } else {
            return true;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The application-level DEPARTMENT refresh flag triggers an incremental sync whenever the
        // screen resumes.
        if (SytevioApplication.wantRf(WorkEnum.RefeshKey.DEPARTMENT, true)) {
            syncDepaerment();
        }
        MobclickAgent.onResume(this);
    }

    /**
     * 刷新完成，隐藏pb
     */
    public void loadComplete() {
        // The work runs on a later turn of the calling thread's message queue, so when onRefresh
        // calls this directly the spinner is ended only after onRefresh has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.hideView(sharedTitleView.getPbTitle());
                plDepartment.onRefreshComplete();
            }
        });
    }

    public ContactIntentData getSelectData() {

        // Selection state lives on the application singleton rather than in the intent; every mode
        // check in this class reads it through here.
        return SytevioApplication.getInstance().getmAtData();
    }

    protected void getDepSuccess(List<DepartmentData> tmp) {
        // Keeps rows whose parentId is empty, null or "0". For parentIds null, "0" and "5", the
        // first two are kept. A null or empty input yields an empty list.
        List<DepartmentData> parentDep = new ArrayList<DepartmentData>();
        if (StrUtil.listNotNull(tmp)) {
            for (DepartmentData depData : tmp) {

                if (StrUtil.isEmptyOrNull(depData.getParentId())
                        || depData.getParentId().equalsIgnoreCase("0")) {
                    parentDep.add(depData);
                }
            }
        }
        departments = parentDep;
        setSuccData();

    }

    protected void setSuccData() {
        // Only a department-only picker that wants all members gets an extra "全体成员" row with id
        // "-1" at the top. Each caller rebuilds departments just before this call, so the row is
        // not added twice.
        if (getSelectData() != null && getSelectData().isOnlyDep() && getSelectData().isWantAll()) {
            DepartmentData departmentData = new DepartmentData();
            departmentData.setDepartmentId(-1 + "");
            departmentData.setDepartmentName("全体成员");
            departments.add(0, departmentData);
        }
        getAdapter().setItems(departments);
    }

    public void syncDepaerment() {

        ServiceParams serviceParams = new ServiceParams(
                EnumData.RequestType.SYNC_DEPARTDATA.order(), Integer.MAX_VALUE);

        final SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();

        if (dbUtil != null) {
            // The newest modifyTime cached for this company is sent as the sync point; with no
            // cached row the parameter is omitted.
            DepartmentData contact = dbUtil.findTopWithKey(DepartmentData.class,
                    "modifyTime", getCoIdParam());
            if (contact != null) {
                serviceParams.put("modifyTime",
                        String.valueOf(contact.getModifyTime()));
            }

            UserService.getDataFromServer(serviceParams, new ServiceRequester() {
                @Override
                public void onResult(ResultEx result) {
                    if (result.isSuccess()) {
                        List<DepartmentData> tmp = result
                                .getDataArray(DepartmentData.class);
                        // Synced rows are saved and the list is re-read from the database with the
                        // status filter, so rows the server now reports with another status drop
                        // out; an empty reply leaves the list as it is.
                        if (StrUtil.listNotNull(tmp)) {
                            dbUtil.saveAll(tmp, true);
                            getDepartFromDb();
                            setSuccData();
                        }
                    }

                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child's RESULT_OK closes this screen with OK too. An admin picker closes with OK even
        // on cancel; otherwise the selection marks are refreshed and the rows redrawn.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (getSelectData() != null && getSelectData().isAdmin()) {
                setResult(RESULT_OK);
                finish();
            } else {
                ContactUtil.setPartIn(this, null, getCoIdParam());
                getAdapter().notifyDataSetChanged();
            }
        }
    }

}
