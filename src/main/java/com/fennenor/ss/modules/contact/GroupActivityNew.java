/*
 * Shows one company's department tree in a pull-to-refresh list, with the company name and active
 * contact count above it. A pull or a department-rename event calls loadCoDepartmentsFromServer,
 * which replaces the stored departments and calls reloadTree; DbLoadTask then rebuilds topNodes
 * under mTreeRoot from the database off the UI thread, and initTreeView hands a copy to a fresh
 * adapter. When the application-wide selection object exists, the screen is in select mode, with a
 * confirm button, choose-all and a live count. Otherwise admins get long-press menus to edit, add,
 * delete and reorder departments and to move contacts.
 */
package com.fennenor.ss.modules.contact;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.title_pop.TitlePopup;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.modules.contact.assist.DepartHandler;
import com.fennenor.ss.modules.contact.treeview.Element;
import com.fennenor.ss.modules.contact.treeview.TreeViewAdapterNew;
import com.fennenor.ss.modules.contact.treeview.model.TreeNode;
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

public class GroupActivityNew extends SharedDetailTitleActivity implements TreeViewAdapterNew.TreeViewAdapterInterAction {

    /**
     * Top-level departments of the company, ordered by orderNum, with the no-department group
     * appended last on every database load.
     */
    private List<DepartmentData> departmentsTopLevel;
    /**
     * Cached no-department group; initDepartmentsFromDb always recreates it by passing true to
     * getNoDepDepartment.
     */
    private DepartmentData noDepDepartment;

    private ListView lvDepartment;
    private PullToRefreshListView pullToRefreshListView;

    /**
     * 第一级的节点
     */
    private ArrayList<TreeNode> topNodes = new ArrayList<>();
    /**
     * Parent of every node in topNodes; checkAllContacts walks the whole tree from here.
     */
    private TreeNode mTreeRoot = TreeNode.root();
    private TreeViewAdapterNew mAdapter;

    private TextView tvCoName;

    /**
     * Set to true only when not in select mode and the user can administer the company; it gates
     * department editing in the adapter and contact moves on long click.
     */
    public boolean isEdit = false;
    /**
     * Set and cleared on the UI thread around each DbLoadTask so reloadTree never starts a second
     * load while one is running.
     */
    private boolean isReloading = false;

    /**
     * longDialog is reused by both long-press menus; mLoadingDialog may stay null (see initViews),
     * so switchLoadingDialog checks it first.
     */
    private Dialog longDialog, mLoadingDialog;
    private TitlePopup titlePopup;

    /**
     * Re-read from the application singleton on every call, so the selection lives outside this
     * activity; a non-null result means select mode.
     */
    public ContactIntentData getSelectData() {
        return SytevioApplication.getInstance().getmAtData();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and registering with EventBus
        // early lets rename events arrive while the first load runs.
        setContentView(R.layout.activity_group);
        EventBus.getDefault().register(this);
        initViews();
        initData();

    }

    private void initViews() {
        // In select mode the title comes from the selection data and neither add button is set up;
        // otherwise admins also get the add-department button, and every user gets the new-member
        // button.
        if(getSelectData()!=null){
            sharedTitleView.initTopBanner(getSelectData().getAtTitle());
        }else {
            if (XUtil.judgeCanAdmin(getCoIdParam())) {
                sharedTitleView.initTopBanner("组织架构", R.drawable.title_btn_add);
                isEdit = true;
            } else {
                sharedTitleView.initTopBanner("组织架构");
            }
            sharedTitleView.getButtonRight2().setImageResource(R.drawable.title_ic_new_member);
            sharedTitleView.getButtonRight2().setVisibility(View.VISIBLE);
        }

        tvCoName = (TextView) findViewById(R.id.tvCoName);
        // With a company name and 12 active contacts the header reads the name followed by "(12)";
        // the loading dialog and title popup are only built when company info is found.
        CompanyInfoData coInfo = ContactUtil.getCoInfoByCoId(getCoIdParam());
        if (coInfo != null) {
            String coName = "";
            if (StrUtil.notEmptyOrNull(coInfo.getCoName())) {
                coName = coInfo.getCoName();
            }
            if (StrUtil.notEmptyOrNull(coName)) {
                String coNameText = coName + "(" + coPeopleCount() + ")";
                tvCoName.setText(coNameText);
            }
            mLoadingDialog = DialogUtil.commonLoadingDialog(this, "正在处理，请稍候...");
            titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    private void initData() {
        // The tree is not built here: topNodes starts empty, so onResume triggers the first
        // reloadTree.
        if (getSelectData() != null) {
            showSelView();
        }
    }

    /**
     * Called from DbLoadTask.onPostExecute after every reload, so each reload gets a new adapter,
     * listeners and observer.
     */
    private void initTreeView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lvDepartment);
        pullToRefreshListView.setmListLoadMore(false);
        lvDepartment = pullToRefreshListView.getRefreshableView();

        mAdapter = new TreeViewAdapterNew(this);
        lvDepartment.setAdapter(mAdapter);

        // The adapter gets a copy of topNodes, so expanding and collapsing rows changes only the
        // adapter's list, and the next rebuild of topNodes does not touch the rows on screen.
        mAdapter.setItems(new ArrayList<TreeNode>(topNodes));

        OnTreeItemClickListener listener = new OnTreeItemClickListener();
        lvDepartment.setOnItemClickListener(listener);
        lvDepartment.setOnItemLongClickListener(listener);
        mAdapter.setCanEditDep(isEdit);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadCoDepartmentsFromServer();
            }
        });
        // In select mode every adapter change recomputes the confirm button count; the explicit
        // notify shows the starting count at once.
        if (getSelectData() != null) {
            mAdapter.setSelectModeEnable(true);
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    updateContactCountText();
                }
            }); //更新计数文字
            mAdapter.notifyDataSetChanged();
        }
        mAdapter.setInterAction(this);
    }

    /**
     * 显示选择界面
     */
    public void showSelView() {
        // Makes the right text button visible, which updateContactCountText requires before it
        // writes the count.
        ViewUtils.showView(sharedTitleView.getButtonStringRight());
        sharedTitleView.getButtonStringRight().setText(R.string.title_button_sure);
        ViewUtils.showViews(this, R.id.f_header, R.id.cb_choose_all);
        ViewUtils.bindClickListenerOnViews(this, this, R.id.cb_choose_all);
        ContactUtil.setPartIn(this, getCoIdParam());
    }

    /**
     * 获取其中一个处于最顶层的分组
     *
     * @param isInit 是否为初始化，
     * @return 该分组的实例
     */
    private DepartmentData getNoDepDepartment(boolean isInit) {
        // Returns the cached group unless none exists yet or isInit asks for a fresh one.
        if (noDepDepartment == null || isInit) {
            noDepDepartment = DepartmentData.initNoDepDepartment();
        }
        return noDepDepartment;
    }

    public void loadComplete() {
        // Ends the pull-to-refresh state, then hides the title progress bar in a later pass of the
        // main looper.
        GlobalUtil.loadComplete(pullToRefreshListView, this, null, null);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.hideView(sharedTitleView.getPbTitle());
            }
        });
    }

    /**
     * 从数据库中读取加载
     */
    protected void initDepartmentsFromDb() {
        // Top-level rows are status 1 for this company with parentId null or '0'; the coId is
        // inserted straight into the SQL text.
        String strWhere = "status = 1 and coId = '" + getCoIdParam() + "' AND (parentId ISNULL or parentId='0')";
        SytevioDbUtil dbUtil = getDbUtil();
        departmentsTopLevel = dbUtil.findAllByWhereN(DepartmentData.class, strWhere, "orderNum");
        if (StrUtil.listNotNull(departmentsTopLevel)) {
            for (DepartmentData depTopLevel : departmentsTopLevel) {
                //防止出现死循环 如 A的parent为A
                depTopLevel.setParentDepartment(null);
                depTopLevel.initChildren();
            }
        }
        // An empty query result becomes an empty list, so the tree still holds the no-department
        // group as its only node.
        if (departmentsTopLevel == null) {
            departmentsTopLevel = new ArrayList<>();
        }
        noDepDepartment = getNoDepDepartment(true);
        if (noDepDepartment != null) {
            departmentsTopLevel.add(noDepDepartment);
        }

        // Both collections are cleared before refilling so repeated loads do not duplicate nodes;
        // this runs on the DbLoadTask worker thread.
        topNodes.clear();
        mTreeRoot.clearAll();
        if (StrUtil.listNotNull(departmentsTopLevel)) {
            for (DepartmentData depTopLevel : departmentsTopLevel) {
                // The current selection is passed in so nodes can be built against it; it is null
                // outside select mode.
                TreeNode depTree = depTopLevel.toTreeNode(getSelectData());
                topNodes.add(depTree);
            }
        }
        mTreeRoot.addChildren(topNodes);

    }

    /**
     * 公司人数
     *
     * @return 人数
     */
    private int coPeopleCount() {
        // Counts contacts of this company with status 1; it returns 0 when there is no database,
        // no result row, or reading the column throws.
        int count = 0;
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        if (dbUtil != null) {
            String sql = "SELECT count(*) as count from enterprise_contact f where coId = '" + getCoIdParam() + "' AND status in(1)";
            DbModel dbModel = dbUtil.findDbModelBySQL(sql);
            if (dbModel != null) {
                try {
                    count = dbModel.getInt("count");
                } catch (Exception e) {
                    CheckedExceptionHandler.handleException(e);
                }
                XUtil.debug("sql::" + sql);
            }
        }
        return count;
    }

    public void onEvent(RefreshEvent event) {
        // Only the department-rename event type triggers a refresh, and it reloads from the
        // server, not just the database.
        if (event.type == EnumDataTwo.RefreshEnum.MODIFY_DEP_NAME.getValue()) {
            if (L.D) {
                L.e("分组修改了，刷新下");
            }
            loadCoDepartmentsFromServer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only while the tree is empty, so returning from another screen keeps the current
        // tree; later changes arrive through the pull, the event or a move.
        if (StrUtil.listIsNull(topNodes)) {
            reloadTree();
        }
    }

    /**
     * 刷新该树
     */
    private void reloadTree() {
        if (!isReloading) {
            DbLoadTask dbLoadTask = new DbLoadTask();
            dbLoadTask.execute();
        }
    }

    private void loadCoDepartmentsFromServer() {
        // The company is passed through setmCoId with setHasCoId(false), as doMoveOps does.
        ServiceParams params = new ServiceParams(EnumData.RequestType.CO_CONTACT_DEPARTMENT.order(), 100);
        params.setHasCoId(false);
        params.setmCoId(getCoIdParam());
        UserService.getDataFromServer(params, new ServiceRequester() {
            @Override
            public void onResult(ResultEx resultEx) {
                // On success the company's stored departments are deleted and the server list
                // saved before reloadTree, whose task ends with loadComplete; each failure path
                // calls loadComplete directly so the refresh spinner still stops.
                if (resultEx.isSuccess()) {
                    List<DepartmentData> tmp = resultEx.getDataArray(DepartmentData.class);
                    if (getDbUtil() != null) {
                        //1.删除原有的，2.保存新建，3.重新加载树
                        getDbUtil().deleteByWhere(DepartmentData.class, "gCoId = '" + getCoIdParam() + "'");
                        getDbUtil().saveAll(tmp);
                        reloadTree();
                    } else {
                        loadComplete();
                    }
                } else {
                    loadComplete();
                }
            }

            @Override
            public void onError(Integer errCode) {
                loadComplete();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches title bar and choose-all clicks; the choose-all checkbox only gets this
        // listener in select mode, through showSelView.
        if (v == sharedTitleView.getButtonLeft()) {
            backDo();
        } else if (v == sharedTitleView.getButtonStringRight()) {
            buttonSureClick();
        } else if (v == sharedTitleView.getButtonRight()) {
            titleRightDo(v);
            /** 新成员 */
        } else if (v == sharedTitleView.getButtonRight2()) {
            titleRight2Do(v);

        } else if (v.getId() == R.id.cb_choose_all) {
            CheckBox ckbChooseAll = (CheckBox) v;
            checkAllContacts(ckbChooseAll.isChecked());
        }
    }

    /**
     * 全选功能
     *
     * @param flag 是否选中
     */
    private void checkAllContacts(boolean flag) {
        // selectAllChildren(flag) returns the tree's nodes; when checking, departments go in as
        // department selections and any other non-null value goes in as a member id by its string
        // form.
        ContactIntentData selectData = getSelectData();
        List<TreeNode> childrenToList = mTreeRoot.selectAllChildren(flag);
        if (flag) {
            for (TreeNode node : childrenToList) {
                Object value = node.getValue();
                if (value != null) {
                    if (value instanceof DepartmentData) {
                        DepartmentData departmentData = (DepartmentData) value;
                        selectData.add(departmentData.getDepartmentId(), WorkEnum.SelTypeEnum.SEL_DEP.getType(), departmentData);
                    } else {
                        selectData.getSelMids().add(value.toString());
                    }
                }
            }
        } else {
            // Unchecking clears the whole shared selection rather than removing the nodes one by
            // one.
            selectData.clear();
        }
        // This notify also fires the select-mode observer, so the count follows choose-all.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 将传入的 element 添加到选中的数据中 (通过父节点判断，更方便)
     *
     * @param selectData 选中的数据
     * @param element    子节点
     */
    private void addElementToSelectData(ContactIntentData selectData, Element element) {
        // A node with children is treated as a department and one without as a contact; a
        // department whose id is "0" is never added.
        if (element.isHasChildren()) {
            if (!"0".equals(element.getId())) {
                if (element.getContact() != null) {
                    DepartmentData dep = (DepartmentData) element.getContact();
                    selectData.add(dep.getDepartmentId(), WorkEnum.SelTypeEnum.SEL_DEP.getType(), dep);
                }
            }
        } else {
            EnterpriseContact contact = (EnterpriseContact) element.getContact();
            selectData.add(contact.getsId(), WorkEnum.SelTypeEnum.SEL_CONTACT.getType(), contact);
        }
    }

    /**
     * 更新选择人，显示进入
     */
    public void updateContactCountText() {
        // With three selected items the button reads "确定(3)"; nothing changes while the button is
        // hidden.
        ContactIntentData selectData = getSelectData();
        if (selectData != null) {
            Button buttonStringRight = sharedTitleView.getButtonStringRight();
            if (buttonStringRight.getVisibility() == View.VISIBLE) {
                String text = "确定(" + selectData.size() + ")";
                buttonStringRight.setText(text);
            }
        }
    }

    // 组件标题栏点击事件==========================================================

    /**
     * 返回处理
     */
    private void backDo() {
        // A result is set only in select mode, so a caller waiting for a selection sees a cancel.
        if (getSelectData() != null) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    protected void buttonSureClick() {
        // RESULT_OK tells the caller to read the shared selection data, which this activity never
        // copies into the result.
        if (getSelectData() != null) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * 右边按钮点击事件处理
     *
     * @param v
     */
    protected void titleRightDo(View v) {
        // Passes null as the parent department, where the long-press menu's add-subgroup item
        // passes the pressed department.
        DepartHandler.toAddDepartment(this, null, getCoIdParam());
    }

    /**
     * 新成员按钮点击事件
     */
    protected void titleRight2Do(View v) {
        startToActivity(ContactNewActivity.class, "新成员", getCoIdParam());
    }


    /**
     * 移动分组顺序的操作
     * <p>
     * 重新获取分组后，必须重新加载该分组树
     *
     * @param departmentData
     * @param upOrDown
     */
    public void doMoveOps(DepartmentData departmentData, boolean upOrDown) {
        // The order is not changed locally; after the server accepts the move, a full server
        // reload rebuilds the tree in the new orderNum order.
        if (departmentData == null) {
            L.toastShort("参数错误！");
            return;
        }
        L.toastShort((upOrDown ? "上移" : "下移") + departmentData.getDepartmentName());
        switchLoadingDialog(true);
        final ServiceParams params = new ServiceParams(EnumData.RequestType.MOVE_DEPARTMENT_ORDER.order());
        params.put("mid", getMid());
        params.put("mCoId", SytevioApplication.getgMCoId());
        // The server gets 1 for a move up and 2 for a move down.
        params.put("move", (upOrDown ? 1 : 2) + "");
        params.put("departmentId", departmentData.getDepartmentId());
        params.setHasCoId(false);
        params.setmCoId(departmentData.getCoId()); //分组所在公司的coId
        UserService.getDataFromServer(false, params, new ServiceRequester(this, departmentData.getDepartmentId()) {
            @Override
            public void onResult(ResultEx resultEx) {
                // The loading dialog is hidden on both result and error, so a failed move does not
                // leave it on screen.
                switchLoadingDialog(false);
                if (resultEx.isSuccess()) {
                    loadCoDepartmentsFromServer();
                }
            }

            @Override
            public void onError(Integer errCode) {
                super.onError(errCode);
                switchLoadingDialog(false);
            }
        });
    }

    /**
     * 移动联系人,可以移动到的 TOP level 分组
     *
     * @param contactMid
     */
    private void doMoveContactTo(final String contactMid) {
        // One-item menu; choosing it opens GroupSelectActivity with the global company id and the
        // contact's id, and this screen refreshes only through the pull, the event or an empty
        // tree on resume.
        String[] text = {"移至"};
        longDialog = DialogUtil.initLongClickDialog(this, null, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                longDialog.dismiss();
                Intent newIntent = new Intent(GroupActivityNew.this, GroupSelectActivity.class);
                newIntent.putExtra("param_coid", SytevioApplication.getgMCoId());
                newIntent.putExtra("key_contact_mid", contactMid);
                startActivity(newIntent);

            }
        });
        longDialog.show();
    }

    private void switchLoadingDialog(boolean flag) {
        if (mLoadingDialog != null) {
            // Passing false always cancels the dialog; passing true shows it when it is not
            // already showing.
            if (flag && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            } else {
                mLoadingDialog.cancel();
            }
        }
    }

    @Override
    public void OnITreeViewInterAction(TreeNode currentNode, View view) {
        // Only department nodes get a menu; pressing a contact does nothing here.
        Object value = currentNode.getValue();
        //只在分组的时候对此进行处理
        if (value instanceof DepartmentData) {
            final DepartmentData departmentData = (DepartmentData) value;
            ArrayList<String> textList = new ArrayList<>();
            textList.add("编辑");
            final int level = currentNode.getLevel();
            int i = currentNode.getRoot().getLevel() + 1;
            // Nodes below level 3 get five items (edit, add subgroup, delete, up, down); deeper
            // nodes drop add subgroup, leaving four, so the indices after 0 shift by one.
            if (level < 3) {
                textList.add("添加子分组");
                textList.add("删除");
            } else {
                textList.add("删除");
            }
            textList.add("上移");
            textList.add("下移");

            String[] text = new String[textList.size()];
            textList.toArray(text);
            final String[] finalText = text;
            longDialog = DialogUtil.initLongClickDialog(this, null, finalText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    longDialog.dismiss();
                    // The clicked view's tag holds the item's index in the array passed to
                    // initLongClickDialog.
                    Integer index = (Integer) v.getTag();
                    switch (index) {
                        case 0:
                            DepartHandler.editDepartment(GroupActivityNew.this, departmentData);
                            break;
                        case 1:
                            if (level < 3) {
                                DepartHandler.toAddDepartment(GroupActivityNew.this, departmentData, departmentData.getgCoId());
                            } else {
                                DepartHandler.deleteConfirm(GroupActivityNew.this, departmentData);
                            }
                            break;
                        case 2:
                            if (level < 3) {
                                DepartHandler.deleteConfirm(GroupActivityNew.this, departmentData);
                                break;
                            }
                            // 没有"添加子分组"时，第 2 项为上移，交给下面处理
                        default:
                            // The move items are matched by their label instead of index, so one
                            // branch serves both menu layouts: tapping index 3 in a five-item menu
                            // is the move-up label and calls doMoveOps with true.
                            if (v instanceof TextView) {
                                TextView textView = (TextView) v;
                                boolean moveUp = "上移".equals(textView.getText().toString());
                                boolean moveDown = "下移".equals(textView.getText().toString());
                                if (moveDown) { //下移
                                    doMoveOps(departmentData, false);
                                } else if (moveUp) { //上移
                                    doMoveOps(departmentData, true);
                                }
                            }
                    }
                }
            });
            longDialog.show();
        }
    }

    private class OnTreeItemClickListener implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mAdapter != null) {
                // List positions are one higher than adapter indices, so position 1 maps to
                // adapter item 0.
                int i = position - 1;
                int itemType = mAdapter.getItemViewType(i);
                TreeNode currentItem = mAdapter.getItem(i);
                switch (itemType) {
                    case 0: //People,
                        // Item type 0 holds a contact whose node value is its id string.
                        XUtil.viewClickDo(view.getContext(), (String) currentItem.getValue(), SytevioApplication.getgMCoId());
                        break;
                    case 1: //Department,
                        if (currentItem.isExpanded()) { //展开就折叠起来
                            // Collapsing removes the nodes returned by getChildrenToList before
                            // clearing the flag, so the adapter and the node agree on its state.
                            mAdapter.removeNodes(currentItem.getChildrenToList());
                            currentItem.setExpanded(false);

                        } else { //没展开就加载数据
                            // Expanding inserts only the direct children right after the
                            // department: one at index 4 with three children puts them at 5, 6 and
                            // 7.
                            mAdapter.insertNodes(currentItem.getChildren(), i + 1);
                            currentItem.setExpanded(true);
                        }
                        break;
                }


            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Outside edit mode, and for department rows, false is returned so the press is left
            // unhandled; contact rows return true after opening the move menu.
            if (isEdit) {
                int i = position - 1;
                int itemType = mAdapter.getItemViewType(i);
                TreeNode currentItem = mAdapter.getItem(i);
                if (itemType != 1) {
                    doMoveContactTo((String) currentItem.getValue());
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so the
     * tree is rebuilt in the background and the list is only built once the rebuild is done.
     */
    private class DbLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            switchLoadingDialog(true);
            isReloading = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            //some heavy work
            initDepartmentsFromDb();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            switchLoadingDialog(false);
            isReloading = false;
            // Builds the list and its listeners from the new topNodes, then ends the refresh state
            // started by a pull.
            initTreeView();
            loadComplete();
        }
    }

}
