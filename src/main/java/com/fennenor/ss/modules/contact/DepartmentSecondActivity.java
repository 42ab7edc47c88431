/*
 * Shows one department of a company contact list: its direct sub-departments in the inherited
 * pull-to-refresh list, a header grid of its members, and a footer button that messages them all.
 * The screen runs in one of two modes, chosen by getSelectData: browse/edit, where admins can
 * rename the department and add or remove members, or selection, where taps change the
 * application-wide ContactIntentData. onCreateDo builds the views (initView), fills them from the
 * local database (initData, setDepartmentData), then wires the grid. Member additions come back
 * from a contact chooser under request code 3 and renames under request code 1, both handled in
 * onActivityResult.
 */
package com.fennenor.ss.modules.contact;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.ScrollerGridView;
import com.fennenor.ss.component.view.title_pop.TitlePopup;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.modules.assist.PartInGridadapter;
import com.fennenor.ss.modules.contact.assist.DepartHandler;
import com.fennenor.ss.modules.work.discuss.ModifySingleActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepartmentSecondActivity extends DepartmentActivity {

    private ScrollerGridView gvMem;
    private TitlePopup titlePopup = null;
    private TextView tvDepart;
    private TextView tvChild;
    private DepartmentData departmentData;
    private TextView tvDepartName;
    private Button btSend;
    private PartInGridadapter gvAdapter;
    /**
     * Reference to this activity, used inside the anonymous adapter and requester classes.
     */
    private DepartmentSecondActivity ctx;
    /**
     * Department members loaded from the database; grid positions index into this list, and the
     * extra grid cells sit just past its end.
     */
    private List<EnterpriseContact> contactsInDep;
    private View headView;
    /**
     * Member id string captured by chooseOthters before the chooser opens; setCheck uses it to
     * disable existing members' checkboxes, and onActivityResult uses it to work out who was
     * added.
     */
    private String paramMid;
    /**
     * Set from the "onlyShow" intent extra; it makes getSelectData return null and hides the
     * editing controls.
     */
    private boolean onlyShow = false;

    @Override
    protected void onCreateDo() {
        ctx = this;
        // Without a DepartmentData parameter no view is inflated and departmentData stays null.
        if (dataParam instanceof DepartmentData) {
            departmentData = (DepartmentData) dataParam;
            if (departmentData != null)
                sharedTitleView.initTopBanner(departmentData.getDepartmentName());
            // onlyShow must be read before initView and initData, because both consult
            // getSelectData, which depends on it.
            onlyShow = getIntent().getBooleanExtra("onlyShow", false);
            initView();
            initData();

            initgvMem();
            // This runs after initView, so it overrides the admin branch there, which may already
            // have enabled the name row.
            if(onlyShow){
                ViewUtils.hideViews(sharedTitleView.getButtonRight(), btSend);
                ViewUtils.disableIds(headView, R.id.tr_department_name);
            }
        }
    }

    @Override
    public ContactIntentData getSelectData() {
        // A non-null application-wide ContactIntentData signals selection mode; view-only mode
        // forces null, so the screen never acts as a picker.
        return onlyShow? null : SytevioApplication.getInstance().getmAtData();
    }

    @Override
    protected void initView() {
        super.initView();
        if (null != departmentData) {

            LayoutInflater inflater = LayoutInflater.from(ctx);
            // The header holds the name row, the member grid and the labels, and the footer holds
            // the send button; both are added to the inherited list so they scroll with the
            // sub-departments.
            headView = inflater.inflate(R.layout.view_departsecond_header,
                    null);

            View endView = inflater.inflate(R.layout.view_depart_button,
                    null);
            btSend = (Button) endView.findViewById(R.id.bt_depart_sendmsg);

            plDepartment.getRefreshableView().addHeaderView(headView);
            plDepartment.getRefreshableView().addFooterView(endView);
            gvMem = (ScrollerGridView) headView
                    .findViewById(R.id.sc_depart);
            tvDepart = (TextView) headView.findViewById(R.id.tv_hnh);
            tvChild = (TextView) headView.findViewById(R.id.tv_child);
            tvDepartName = (TextView) headView
                    .findViewById(R.id.tv_depart_name);
            ViewUtils.setTextView(tvDepartName, departmentData.getDepartmentName());


            // Renaming and the title-bar popup are offered only to users XUtil accepts as admins
            // of this company, and only outside selection mode; in every other case the name row
            // is disabled.
            if (XUtil.judgeCanAdmin(getCoIdParam()) && getSelectData() == null) {
                titlePopup = new TitlePopup(this, FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                DepartHandler.initPopDep(ctx, titlePopup, departmentData);
                ViewUtils.enableIds(headView, R.id.tr_department_name);
                ViewUtils.bindClickListenerOnViews(headView,
                        this, R.id.tr_department_name);
            } else {
                ViewUtils.disableIds(headView, R.id.tr_department_name);
            }

            ViewUtils.bindClickListenerOnViews(this, btSend);
        }
    }

    /**
     * Grid taps are routed by mode at click time, so a change to the global selection data between
     * taps changes which handler runs.
     */
    private void initgvMem() {
        gvMem.setAdapter(getGvAdapter());
        gvMem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (DepartmentSecondActivity.this.getSelectData() != null)
                    onSelectItemClick(position);
                else
                    onCommonItenClick(position);
            }
        });
    }

    /**
     * Created lazily so that setDepartmentData, which runs before initgvMem, and initgvMem share
     * one adapter.
     */
    private PartInGridadapter getGvAdapter() {
        if (null == gvAdapter) {
            gvAdapter = new PartInGridadapter(this, getMid()) {

                @Override
                public void setCheck(PartInGridadapter.MemViewHolder holder,
                                     SelData contact) {
                    // Checkboxes are hidden outside selection mode and when picking a single
                    // admin, because in those cases a tap acts immediately.
                    if (ctx.getSelectData() == null || ctx.getSelectData().isAdmin()) {
                        holder.cbChoose.setChecked(false);
                        ViewUtils.hideView(holder.cbChoose);
                        return;
                    }
                    ViewUtils.showView(holder.cbChoose);
                    // Check state comes from the global selection, keyed by the contact's sId, and
                    // is copied into the contact's checked flag, which onSelectItemClick later
                    // reads.
                    if (SytevioApplication.getInstance().getmAtData().contains(contact.getsId())) {
                        holder.cbChoose.setChecked(true);
                        contact.setChecked(true);
                    } else {
                        holder.cbChoose.setChecked(false);
                    }

                    if (SytevioApplication.getInstance().getmAtData().isCanDelete()) {
                        holder.cbChoose.setEnabled(true);

                    } else {
                        // When the selection forbids removal, contacts already in paramMid get a
                        // disabled checkbox so they cannot be unticked.
                        if (StrUtil.notEmptyOrNull(paramMid) && ContactUtil.midsContain(paramMid, contact.getsId())) {
                            holder.cbChoose.setEnabled(false);
                        } else {
                            holder.cbChoose.setEnabled(true);
                        }
                    }
                }
            };
        }
        return gvAdapter;
    }


    @Override
    protected void initStartToView() {
        // In selection mode the right title button is hidden and the banner shows the selection
        // title; admin picks and single-department picks hide the selection bar.
        if (getSelectData() != null) {
            ViewUtils.hideView(sharedTitleView.getButtonRight());
            sharedTitleView.initTopBanner(getSelectData().getAtTitle());
            if (getSelectData().isAdmin() || getSelectData().isDepRadio()) {
                hideSelView();
            } else
                showSelView();

            // 只能选分组
            if (getSelectData().isOnlyDep() && !getSelectData().isDepSelMan()) {
                // Removing the header drops the member grid and the name row, leaving only the
                // sub-department rows with their checkboxes.
                plDepartment.getRefreshableView().removeHeaderView(headView);
                getAdapter().setShowCheck(true);
            }
            // 如果不能选分组
            else if (!getSelectData().isCanSelDep()) {
                getAdapter().setShowCheck(false);
            }
            return;
        }
        hideSelView();
    }

    @Override
    protected void initData() {
        // Outside selection mode this replaces onCreateDo's department-name banner with the
        // edit-group title ("编辑分组").
        if (departmentData != null) {
            if (getSelectData() != null)
                sharedTitleView.initTopBanner(getSelectData().getAtTitle());
            else
                sharedTitleView.initTopBanner("编辑分组");

            setDepartmentData();
            initStartToView();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setDepartmentData() {
        // Pull-to-refresh is disabled because this screen reads from the local database.
        plDepartment.setMode(PullToRefreshBase.Mode.DISABLED);
        // Sub-departments are active rows (status = 1) of the same company whose parentId is this
        // department, ordered by orderNum; the label and list are shown only when at least one
        // exists.
        departments = getDbUtil()
                .findAllByWhereN(DepartmentData.class, "status = 1 and coId = '"
                        + getCoIdParam() + "' AND parentId='" + departmentData.getDepartmentId()
                        + "'", "orderNum");
        if (StrUtil.listNotNull(departments)) {
            ViewUtils.showViews(tvChild, plDepartment);
        }
        getAdapter().setItems(departments);

        // This department filter is appended to the member query that GlobalUtil builds from the
        // selection data and the company id.
        String depWhere = " and department_id = '" + departmentData.getDepartmentId()
                + "' ";
        String query = GlobalUtil.getContactWhere(getSelectData(), getCoIdParam(), depWhere);

        contactsInDep = getDbUtil().findAllByWhereN(
                EnterpriseContact.class,
                query,
                GlobalUtil.getDepContactOrder());

        getGvAdapter().setContacts(contactsInDep);

        setDepartView();

    }

    /**
     * The send button appears only when the department has members and the screen is not
     * selecting. With no members, the label and grid are also hidden, except for an admin outside
     * selection mode, who still sees the grid.
     */
    public void setDepartView() {
        if (StrUtil.listNotNull(contactsInDep)) {
            if (this.getSelectData() == null) {
                ViewUtils.showView(btSend);
            } else {
                ViewUtils.hideView(btSend);
            }
        } else {
            ViewUtils.hideView(btSend);
            if (!XUtil.judgeCanAdmin(getCoIdParam()) || getSelectData() != null) {
                ViewUtils.hideViews(tvDepart, gvMem);
            }
        }
    }

    @Override
    public void onClickDo(View v) {
        super.onClickDo(v);
        // Opens the single-field editor with the current name; its result returns as request code
        // 1 and is applied by changeSingle.
        if (v.getId() == R.id.tr_department_name) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("title", getString(R.string.department_title));
            map.put("name", tvDepartName.getText().toString());
            map.put("depart", "depart");
            startToActivityForResult(ModifySingleActivity.class, map, 1);
        } else if (v == btSend) {
            // Sends to each member currently held in contactsInDep.
            DepartHandler.sendAllMsg(ctx, contactsInDep);
        }

    }

    @Override
    protected void titleRightDo(View v) {
        // Shows the popup that initView builds for admins.
        titlePopup.show(v);
    }

    @Override
    protected void getDepSuccess(List<DepartmentData> tmp) {
        // An existing list is cleared and reused rather than replaced, then refilled with only the
        // server rows whose parentId matches this department id, ignoring case.
        if (null == departments) {
            departments = new ArrayList<DepartmentData>();
        } else {
            departments.clear();
        }
        for (DepartmentData depData : tmp) {
            if (StrUtil.notEmptyOrNull(depData.getParentId()) &&
                    depData.getParentId().equalsIgnoreCase(departmentData
                            .getDepartmentId())) {
                departments.add(depData);
            }
        }

        if (departments.size() != 0) {
            ViewUtils.showViews(tvChild, plDepartment);
        }
        getAdapter().setItems(departments);
    }


    protected void changeSingle(final String name) {
        // The label changes before the request is sent, so it shows the new name even when
        // departmentData is null and no request is made.
        tvDepartName.setText(name);
        if (departmentData == null)
            return;
        ServiceParams params = new ServiceParams(EnumData.RequestType.MODIFY_DEPARTMENT.order());
        params.put("departmentId", departmentData.getDepartmentId());
        params.put("departmentName", name);

        UserService.getDataFromServer(false,
                params, new ServiceRequester(ctx) {

                    @Override
                    public void onResult(ResultEx result) {
                        // A RefreshEvent with MODIFY_DEP_NAME tells other EventBus subscribers to
                        // reload, and the cached department entry gets the new name.
                        EventBus.getDefault().post(
                                new RefreshEvent(EnumDataTwo.RefreshEnum.MODIFY_DEP_NAME.getValue()));

                        ContactUtil.refeshDepCache(departmentData.getDepartmentId(),
                                departmentData.getCoId(), name);

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Code 3 is the contact chooser: the chosen contacts replace the grid, and
            // ContactUtil.chooseManReslut compares them against paramMid to get the ids to add,
            // which are sent only if the result is non-empty.
            if (requestCode == 3) {
                contactsInDep = SytevioApplication.getInstance().getmAtData().getParamContacts(null, getCoIdParam());
                getGvAdapter().setContacts(contactsInDep);
                String addMid = ContactUtil.chooseManReslut(paramMid);
                if (StrUtil.notEmptyOrNull(addMid) && departmentData != null) {
                    DepartHandler.addDepartMan(ctx, addMid, departmentData);
                }
            } else if (requestCode == 1) {
                // Code 1 is the rename editor; its "name" extra becomes the new department name.
                String name = data.getStringExtra("name");
                changeSingle(name);
            }
        } else {
            // A cancelled chooser clears the global selection data, so getSelectData returns null
            // again and this screen stays in browse mode.
            if (requestCode == 3)
                SytevioApplication.getInstance().setmAtData(null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onSelectItemClick(int position) {
        // Positions past the member list, which are the grid's extra cells, are ignored in
        // selection mode.
        if (position >= contactsInDep.size()) {
            return;
        }
        final EnterpriseContact contact = contactsInDep
                .get(position);

        if (contact == null) {
            return;
        }
        // Admin picking takes a single contact and confirms at once.
        if (this.getSelectData().isAdmin()) {
            getSelectData().setAdminContact(contact);
            buttonSureClick();
            return;
        }

        boolean isChecked = contact.getChecked();
        if (isChecked) {
            getSelectData().remove(contact.getMid(), WorkEnum.SelTypeEnum.SEL_CONTACT.getType());
            contact.setChecked(false);
        } else {
            // Adding is refused once the selected count equals maxMan; for example, with maxMan 3
            // and three ids already selected, a fourth tap only shows the "at most 3 people"
            // toast.
            if (this.getSelectData().getMaxMan() != null && getSelectData().getSelMids().size() == getSelectData().getMaxMan()) {
                L.toastShort("最多只能选" + getSelectData().getMaxMan() + "个人");
                return;
            }

            getSelectData().add(contact.getMid(),
                    WorkEnum.SelTypeEnum.SEL_CONTACT.getType(), null);
            contact.setChecked(true);
        }
        // After the toggle, ContactUtil.setPartIn is called and the grid is redrawn so the
        // checkboxes follow the global selection.
        ContactUtil.setPartIn(this, getCoIdParam());
        getGvAdapter().notifyDataSetChanged();
    }

    /**
     * Members occupy positions 0 to size-1, followed by an add cell and then a delete-toggle cell;
     * with 4 members, position 4 opens the chooser and position 5 switches delete mode. In delete
     * mode, tapping a member removes them instead of opening their details.
     */
    protected void onCommonItenClick(int position) {
        if (position < contactsInDep.size()) {
            final EnterpriseContact contact = contactsInDep
                    .get(position);
            if (contact == null) {
                return;
            }
            if (getGvAdapter().isShowDelete()) {
                removeDepMan(contact);
            } else {
                clickToDetail(contact);
            }
        } else if (position == contactsInDep.size()) {
            chooseOthters();
        } else if (position == contactsInDep.size() + 1) {
            getGvAdapter().setShowDelete(!getGvAdapter().isShowDelete());
        }
    }

    protected void removeDepMan(final EnterpriseContact contact) {
        // The requester carries this department's id, and the callback drops results whose id no
        // longer matches; the member leaves the local list only after the server reports success,
        // and the change is then pushed for the company.
        DepartHandler.removeDepartMan(contact.getMid(), departmentData, new ServiceRequester(ctx, departmentData.getDepartmentId()) {
            @Override
            public void onResult(ResultEx result) {
                if (!getId().equals(departmentData.getDepartmentId()))
                    return;
                if (result.isSuccess()) {
                    contactsInDep.remove(contact);
                    getGvAdapter().setContacts(contactsInDep);
                    DepartHandler.pushChange(ctx, departmentData.getCoId());
                    L.toastShort("删除成功");
                }
            }
        });
    }

    protected void clickToDetail(EnterpriseContact contact) {
        // The detail screen receives the contact, the company id and onlyShow, so view-only mode
        // carries over into it.
        Intent newIntent = new Intent(ctx, ContactDetailActivity.class);
        newIntent
                .putExtra("contact", contact);
        newIntent
                .putExtra("contact_no_talk",
                        false);
        newIntent.putExtra("param_coid", getCoIdParam());
        newIntent.putExtra("onlyShow", onlyShow);
        ctx.startActivity(newIntent);
    }

    private void chooseOthters() {
        // Current members are passed to the chooser as preset contacts with removal turned off,
        // and their id string is saved in paramMid before launch so onActivityResult can compute
        // the additions.
        ContactIntentData intentData = new ContactIntentData();
        intentData.setAtTitle("选择联系人");
        intentData.setCanDelete(false);
        intentData.setEContacts(contactsInDep);
        paramMid = intentData
                .getParamMidStr("", false);
        intentData.setSelCoId(getCoIdParam());
        ContactUtil.chooseOthers(ctx, intentData, 3,
                false, false);
    }
}
