/*
 * Drives a contact list screen for its host activity: a pull-to-refresh list of member ids, a
 * header of app shortcuts and head entries, an alphabet index bar and a search field. Member ids
 * come from a local SQL query chosen by the host's company parameter. buildMids turns the query
 * rows into an id list and records where each first letter starts, and the adapter renders head
 * entries followed by those ids. A ContactIntentData kept on the application object switches the
 * screen into picker mode, with check boxes, a confirm button and results returned through
 * setResult and finish. initView must run before initData, because initData uses the list, the
 * apps adapter and the search field that initView creates.
 */
package com.fennenor.ss.modules.assist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.activity.assist.SearchDataListener;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.HorizontalListView;
import com.fennenor.ss.component.view.RoundSearchView;
import com.fennenor.ss.component.view.tip.ShanghuiHeadView;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.member.MemberData;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.work.discuss.params.DiscussDataParams;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.modules.assist.adapter.AppsAdapter;
import com.fennenor.ss.modules.assist.adapter.SharedContactMidAdapter;
import com.fennenor.ss.modules.contact.ContactActivity;
import com.fennenor.ss.modules.contact.ContactDetailActivity;
import com.fennenor.ss.modules.contact.ContactNewActivity;
import com.fennenor.ss.modules.contact.DepartmentSecondActivity;
import com.fennenor.ss.modules.contact.GroupActivityNew;
import com.fennenor.ss.modules.contact.assist.ContactViewHolder;
import com.fennenor.ss.modules.contact.assist.IndexBar;
import com.fennenor.ss.modules.member.CurrentChamberActListActivity;
import com.fennenor.ss.modules.member.MemberActivity;
import com.fennenor.ss.modules.work.discuss.DiscussActivity;
import com.fennenor.ss.modules.work.discuss.DiscussProgressActivity;
import com.fennenor.ss.modules.work.discuss.assist.DiscussHandle;
import com.fennenor.ss.modules.work.file.FileActivity;
import com.fennenor.ss.modules.work.notice.NoticeActivity;
import com.fennenor.ss.modules.work.urgent.UrgentSupplyListActivity;
import com.fennenor.ss.modules.wq.talk.TalkActivity;
import com.fennenor.ss.modules.wq.talk.TalkDetailActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.datastorage.db.sqlite.DbModel;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for the main contact list. Rows are either MemberData head entries or
 * String keys for members and departments.
 */
public class ContactView implements AdapterView.OnItemClickListener {

    /**
     * The host activity. It supplies views, the title bar, the company parameter, the database and
     * the navigation helpers used throughout.
     */
    private SharedDetailTitleActivity ctx;

    /**
     * Built in initView and added inside the inflated header layout. It is public so the host can
     * reach it.
     */
    public ShanghuiHeadView shanghuiHeadView;
    /**
     * Fixed header area in the host layout. It is shown only in picker mode, and can be hidden
     * later by initStartToView.
     */
    private View fHeader;
    /**
     * Inflated list header holding the shortcut row. It is attached to the list only by addHeads,
     * and only outside picker mode.
     */
    private View headView;

    private ListView lvContact;
    private PullToRefreshListView plContact;
    public SharedContactMidAdapter midAdapter;
    private IndexBar indexBar;
    /**
     * Head entries shown before member ids. They are rebuilt by addHeads and cleared for search
     * results.
     */
    private List<SelData> headContacts;
    /**
     * Cached member ids from the last database load. clearSearchDo reuses them instead of querying
     * again.
     */
    private List<String> mids;
    /**
     * Company id that searches, navigation and the footer text are scoped to; "-1" selects the
     * friends view.
     */
    private String curCoId;

    private AppsAdapter appsAdapter;

    /**
     * Fixed head entries, each tagged by a WorkEnum.MemberEnum value. hMemberItemClick matches on
     * that value's mid.
     */
    public MemberData coWorkContact = new MemberData(WorkEnum.MemberEnum.NEW_CO_WORKER);
    public MemberData appFiles = new MemberData(WorkEnum.MemberEnum.APP_FILE);
    public MemberData depContact = new MemberData(WorkEnum.MemberEnum.DEPARTMENT);
    public MemberData discussContact = new MemberData(WorkEnum.MemberEnum.DISCUSS);
    public MemberData allContact = new MemberData(WorkEnum.MemberEnum.ALL_CONTACT);

    private TextView tvFooter;

    public ContactView(SharedDetailTitleActivity ctx) {
        this.ctx = ctx;
    }

    public void initView() {

        // Looks up the pull-to-refresh wrapper first; the inner ListView it wraps receives the
        // adapter, headers and clicks.
        plContact = (PullToRefreshListView) ctx.findViewById(R.id.lv_contact);
        lvContact = plContact.getRefreshableView();
        // A fully transparent selector removes the default press highlight on rows.
        lvContact.setSelector(new ColorDrawable(0));
        plContact.setmListLoadMore(false);
        plContact.setBusyMode(false);
        // A pull gesture triggers a sync. syncDo then ends the refresh animation through
        // loadComplete.
        plContact.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                syncDo();
            }
        });

        // Uses the host's key as the title when it is non-empty, otherwise passes null, and shows
        // the add button.
        ctx.sharedTitleView.initTopBanner(StrUtil.notEmptyOrNull(ctx.getKey()) ? ctx.getKey() : null,
                R.drawable.title_btn_add);

        // The window manager is kept for the floating letter overlay used by addTipLetterText.
        mWindowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        indexBar = (IndexBar) ctx.findViewById(R.id.sideBar);
        etSearch = (EditText) ctx.findViewById(R.id.et_search);

        fHeader = (View) ctx.findViewById(R.id.f_header);
        // Inflated without a parent so it can be passed to addHeaderView later.
        headView = (View) LayoutInflater.from(ctx).inflate(R.layout.shanghui_headview, null);
        LinearLayout mHeadView = (LinearLayout) headView.findViewById(R.id.mHeadView);
        shanghuiHeadView = new ShanghuiHeadView(ctx,null);
        mHeadView.addView(shanghuiHeadView);

        addAppViews();

    }

    /**
     * Fills the horizontal shortcut row in the list header with four app entries. The display
     * order is chamber activities, notice, urgent supply and files.
     */
    private void addAppViews() {
        HorizontalListView apps = (HorizontalListView) headView.findViewById(R.id.apps);

        MemberData appChamberAct = new MemberData(WorkEnum.MemberEnum.APP_CHAMBER_ACT);
        MemberData appNotice = new MemberData(WorkEnum.MemberEnum.APP_NOTICE);
        MemberData appFile = new MemberData(WorkEnum.MemberEnum.APP_FILE);
        MemberData appUrgent = new MemberData(WorkEnum.MemberEnum.APP_URGENT);

        appsAdapter = new AppsAdapter(ctx);
        List<MemberData> items = new ArrayList<MemberData>();
        items.add(appChamberAct);
        items.add(appNotice);
        items.add(appUrgent);
        items.add(appFile);

        appsAdapter.setItems(items);
        apps.setAdapter(appsAdapter);

        apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                MemberData data = (MemberData) parent.getItemAtPosition(position);

                // The clicked entry is identified by comparing its friend_member_id string with
                // the enum mid turned into text. An entry that matches none of the four does
                // nothing.
                if (data.getFriend_member_id().equals(WorkEnum.MemberEnum.APP_NOTICE.getMid() + "")) {
                    ctx.startToActivity(NoticeActivity.class);
                } else if (data.getFriend_member_id().equals(WorkEnum.MemberEnum.APP_FILE.getMid() + "")) {
                    Intent intent = new Intent(ctx, FileActivity.class);
                    // Opens the file screen on company documents in browse mode, not choose mode.
                    intent.putExtra("type", EnumData.DocumentType.COMPANY.value());
                    intent.putExtra("bChooseMode", false);
                    ctx.startActivity(intent);
                } else if (data.getFriend_member_id().equals(WorkEnum.MemberEnum.APP_URGENT.getMid() + "")) {
                    ctx.startToActivity(UrgentSupplyListActivity.class, WorkEnum.MemberEnum.APP_URGENT.getName(),
                            getCurCoId());
                } else if (data.getFriend_member_id().equals(WorkEnum.MemberEnum.APP_CHAMBER_ACT.getMid() + "")) {
                    ctx.startToActivity(CurrentChamberActListActivity.class, WorkEnum.MemberEnum.APP_CHAMBER_ACT.getName(),
                            getCurCoId());
                }

            }
        });
    }

    /**
     * Configures the list for browse or picker mode, loads the data, and only then sets the
     * adapter and footer.
     */
    public void initData() {
        appsAdapter.notifyDataSetChanged();
        lvContact.setOnItemClickListener(this);

        // Writes the current selection summary into the search field for the current company.
        ContactUtil.setPartIn(ctx, etSearch, getCurCoId());

        if (getIntentData() != null) {
            // In picker mode the title loses its middle icon and click handler, so it cannot
            // switch context while choosing.
            ViewUtils.showView(fHeader);

            ctx.findViewById(R.id.topbanner_middle_icon).setVisibility(View.GONE);
            ctx.sharedTitleView.getTextViewTitle().setOnClickListener(null);
        } else {
            ViewUtils.hideView(fHeader);
        }

        // Runs before the adapter is attached. getMidAdapter creates the adapter lazily, so the
        // items set while loading land in the same adapter that is attached below.
        loadData();

        // A non-empty list of selectable ids means a short fixed list, so the alphabet bar is
        // hidden instead of wired up.
        if (getIntentData() != null && StrUtil.listNotNull(getIntentData().getCanSelctMids())) {
            ViewUtils.hideView(indexBar);
        } else {
            initIndexBar();
        }

        initStartToView();
        // Check boxes and a confirm button appear only for ordinary picking. Admin picking selects
        // a single contact on tap, and show-only mode only displays.
        if (getIntentData() != null && !getIntentData().isAdmin() && !getIntentData().isOnlyShow()) {

            getMidAdapter().setShowCheck(true);

            ctx.sharedTitleView.getButtonStringRight().setText(R.string.title_button_sure);
            ViewUtils.showView(ctx.sharedTitleView.getButtonStringRight());
        }

        if (getIntentData() != null) {
            // Pull-to-refresh is turned off while picking, so a sync cannot replace the list in
            // the middle of a selection.
            plContact.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // 滑动时隐藏键盘
        plContact.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // serContact exists only after addSearchView has run, which happens in picker
                // mode, hence the null check.
                if (serContact != null) {
                    serContact.hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        lvContact.setAdapter(getMidAdapter());
        setFootView();
    }

    /**
     * Adds the member-count footer once and refreshes its text. In picker mode it does nothing.
     */
    protected void setFootView() {
        if (getIntentData() == null) {

            // The null check keeps repeated calls from stacking more than one footer on the list.
            if (tvFooter == null) {
                tvFooter = (TextView) LayoutInflater.from(ctx).inflate(R.layout.view_member_footerview, null);
                getLvContact().addFooterView(tvFooter);
            }

            // The text is the adapter's id count with a members suffix, switched to a friends
            // suffix when the company id is "-1". Example: 12 ids under company "-1" give "12位朋友".
            String footText = getMidAdapter().getMidDataSize() + "位成员";
            if (StrUtil.notEmptyOrNull(getCurCoId()) && getCurCoId().equalsIgnoreCase("-1")) {
                footText = getMidAdapter().getMidDataSize() + "位朋友";
            }

            tvFooter.setText(footText);
        }
    }

    /**
     * 接收到新的系统信息
     *
     * @param data 推送数据
     */
    public void getMsgDo(PushData data) {

        // The bottom bar is refreshed for every push, including a null one.
        XUtil.refreshBottom(ctx);
        if (data != null) {

            // Only LOCAL_SUM_SHOW reloads from the database. The listed company, urgent and notice
            // pushes only redraw both adapters with the data they already hold.
            if (data.getMsgType().intValue() == EnumData.PushType.LOCAL_SUM_SHOW.order()) {
                loadData();
            } else if (data.getMsgType().intValue() == EnumData.PushType.JOIN_COMPANY_CHECK.order()
                    || data.getMsgType().intValue() == EnumData.PushType.CO_NEW.order()
                    || data.getMsgType().intValue() == EnumData.PushType.JOIN_COMPANY.order()
                    || data.getMsgType().intValue() == EnumData.PushType.URGENT_NEW.order()
                    || data.getMsgType().intValue() == EnumData.PushType.URGENT_DELETE_OR_FINISHED.order()
                    || data.getMsgType().intValue() == EnumData.PushType.PUBLISH_NOTICE.order()) {
                if (midAdapter != null) {
                    midAdapter.notifyDataSetChanged();
                }
                if (appsAdapter != null) {
                    appsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Asks for a server sync that depends on the company parameter, then always ends the refresh
     * spinner. Each sync runs only when ContactUtil.getFullContacts returns false. Empty means all
     * companies, "-1" means members, and any other id syncs that company only when the host is a
     * ContactActivity.
     */
    public void syncDo() {

        if (StrUtil.isEmptyOrNull(ctx.getCoIdParam())) {
            if (!ContactUtil.getFullContacts(ctx))
                ContactUtil.syncAllCoContacts();
        } else {
            if (ctx.getCoIdParam().equalsIgnoreCase("-1")) {
                if (!ContactUtil.getFullContacts(ctx))
                    ContactUtil.syncMembers();
            } else {
                if (ctx instanceof ContactActivity) {
                    if (!ContactUtil.getFullContacts(ctx))
                        ContactUtil.syncContact(getCurCoId());
                }
            }
        }
        // Reached on every path, including when no sync was started, so the pull indicator never
        // stays spinning.
        loadComplete();
    }

    protected EditText etSearch;
    protected RoundSearchView serContact;

    /**
     * Attaches the rounded search widget to the search field, scoped to the current company and to
     * the search type from getSType.
     */
    public void addSearchView() {
        serContact = new RoundSearchView(ctx, etSearch);
        serContact.setSerCoId(getCurCoId());
        serContact.setSearchInfo(getSType(), new SearchDataListener() {

            @SuppressWarnings({"unused", "unchecked"})
            @Override
            public void havaSearchData(List<?> datas) {
                // Head entries are removed so that search results show only matching members.
                getHeadContacts().clear();
                if (StrUtil.listNotNull(datas)) {
                    // Passing true records the letter positions in the search index map and leaves
                    // the normal index untouched. buildMids also empties the datas list it is
                    // given.
                    List<String> buildedMids = buildMids(datas, true);
                    if (getIntentData() != null && getIntentData().getCanSelctMids() != null) {
                        // With a list of selectable ids, the hits are narrowed to those ids only.
                        buildedMids.retainAll(getIntentData().getCanSelctMids());
                    }

                    getMidAdapter().setItems(getHeadContacts(), buildedMids, getIntentData());
                } else {
                    // No hits gives the adapter null ids, so only the empty head list remains.
                    getMidAdapter().setItems(getHeadContacts(), null, getIntentData());
                }
            }

            @Override
            public void clearSearch() {
                clearSearchDo();
            }
        });
    }

    /**
     * Rebuilds the head entries for the current mode. The list header is always removed first so
     * that a repeated call cannot attach it twice.
     */
    public void addHeads() {
        getHeadContacts().clear();
        lvContact.removeHeaderView(headView);

        if (getIntentData() == null) {
            lvContact.addHeaderView(headView);
            if (StrUtil.notEmptyOrNull(ctx.getCoIdParam())) {
                if (ctx.getCoIdParam().equalsIgnoreCase("-1")) {

                }
            } else {
                // With no company parameter, the all-companies view shows the discussion and
                // department entries, followed by one entry per joined company.
                getHeadContacts().add(discussContact);
                getHeadContacts().add(depContact);
                getJodinCos();
            }
        } else {
            if (StrUtil.notEmptyOrNull(ctx.getCoIdParam()) && !ctx.getCoIdParam().equalsIgnoreCase("-1")) {
                if (getIntentData().getCanSelctMids() == null) {
                    boolean wantLabal = true;
                    if (StrUtil.notEmptyOrNull(getCurCoId()) && getCurCoId().equalsIgnoreCase("-1")) {
                        wantLabal = false;
                    }
                    if (getIntentData().isAdmin()) {
                        wantLabal = false;
                    }
                    String passType = getIntentData().getPassType();
                    if (StrUtil.notEmptyOrNull(passType)) {
                        if (passType.equalsIgnoreCase("punch") || passType.equalsIgnoreCase("tag")) {
                            wantLabal = false;
                        }
                    }

                }
                // In picker mode with a specific company, the "all contacts" entry is put first
                // when requested. The contains check prevents a duplicate.
                if (getIntentData() != null && getIntentData().isWantAll() && !getHeadContacts().contains(allContact)) {
                    getHeadContacts().add(0, allContact);
                }
            }

            ContactIntentData intentData = getIntentData();
            // Every picker mode except admin also offers the department entry.
            if (!intentData.isAdmin()) {
                getHeadContacts().add(depContact);
            }

        }

    }

    /**
     * Adds one head entry for each company returned by GlobalUtil.getJoinCoInfos. A null or empty
     * result adds nothing.
     */
    public void getJodinCos() {
        List<CompanyInfoData> coInfos = GlobalUtil.getJoinCoInfos();
        if (StrUtil.listNotNull(coInfos)) {
            for (CompanyInfoData tmpInfo : coInfos) {
                MemberData tmpMemData = new MemberData(tmpInfo);
                getHeadContacts().add(tmpMemData);
            }
        }
    }

    public View getfHeader() {
        return fHeader;
    }

    public void loadData() {
        getAllDatas();
    }

    // 设置字母快速查询
    private WindowManager mWindowManager;
    private TextView mDialogText;

    /**
     * Connects the index bar to the list and adapter and gives it a hidden, unparented overlay
     * TextView. addTipLetterText later places that view on the window.
     */
    public void initIndexBar() {

        indexBar.setListView(lvContact);
        indexBar.setAdapter(getMidAdapter());
        mDialogText = (TextView) LayoutInflater.from(ctx).inflate(R.layout.view_list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        indexBar.setTextView(mDialogText);
    }

    /**
     * The "-1" company searches members; an empty or any other company id searches contacts.
     */
    protected int getSType() {
        if (StrUtil.notEmptyOrNull(ctx.getCoIdParam())) {
            if (ctx.getCoIdParam().equalsIgnoreCase("-1")) {
                return WorkEnum.SearchEnum.S_MEMBER.value();
            } else {
                return WorkEnum.SearchEnum.S_CONTACT.value();
            }
        } else {
            return WorkEnum.SearchEnum.S_CONTACT.value();
        }

    }

    /**
     * Applies picker-mode chrome only: it adds the search view and resets the title bar to a back
     * button without the add button.
     */
    public void initStartToView() {
        if (getIntentData() != null) {
            addSearchView();

            // For a fixed selectable list, show-only mode hides the whole header, while select
            // mode hides just the search field.
            if (getIntentData().getCanSelctMids() != null) {
                if (getIntentData().isOnlyShow()) {
                    ViewUtils.hideView(getfHeader());
                } else {
                    ViewUtils.hideView(etSearch);
                }
            }

            ctx.sharedTitleView
                    .initTopBanner(StrUtil.notEmptyOrNull(ctx.getKey()) ? ctx.getKey() : null);
            ViewUtils.showView(ctx.sharedTitleView.getButtonLeft());
            ViewUtils.hideViews(new View[]{ctx.sharedTitleView.getButtonRight(),
                    ctx.sharedTitleView.getIvSer()});
        }
    }

    /**
     * Restores the list after a search is cleared: the head entries come back and the search
     * letter index is dropped.
     */
    public void clearSearchDo() {
        addHeads();
        getSearchIndexs().clear();
        if (getIntentData() != null && getIntentData().getCanSelctMids() != null) {
            getMidAdapter().setItems(getHeadContacts(), getIntentData().getCanSelctMids(), getIntentData());
        } else {
            // If the cached ids are gone, the database is queried again instead of showing an
            // empty list.
            if (StrUtil.listIsNull(getMids())) {
                if (L.D) {
                    L.e("内存中已经没有之前的数据了，重新加载");
                }
                getAllDatas();
            } else {
                getMidAdapter().setItems(getHeadContacts(), getMids(), getIntentData());
            }
        }
    }

    /**
     * Picker state lives on the application singleton, so every screen sharing it sees the same
     * selection. A null value means browse mode.
     */
    public ContactIntentData getIntentData() {
        return SytevioApplication.getInstance().getmAtData();
    }

    public void setIntentData(ContactIntentData intentData) {
        SytevioApplication.getInstance().setmAtData(intentData);
    }

    /**
     * Letter index maps that are created on first use. Keys are the char codes of upper-case first
     * letters, and values are list positions. One map serves search results and the other serves
     * the full list.
     */
    private HashMap<Integer, Integer> searchIndexs;

    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, Integer> getSearchIndexs() {
        if (searchIndexs == null)
            searchIndexs = new HashMap<Integer, Integer>();
        return searchIndexs;
    }

    private HashMap<Integer, Integer> commonIndexs;

    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, Integer> getCommonIndexs() {
        if (commonIndexs == null) {
            commonIndexs = new HashMap<Integer, Integer>();
        }
        return commonIndexs;
    }

    /**
     * Handles results from screens opened during picking; in browse mode it does nothing. Request
     * code 120 is the department picker opened from the department head entry.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getIntentData() != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (getIntentData().isbAt()) {
                }
                // Any successful child result goes through the same confirm path as the title
                // button.
                buttonSureClick();
            } else {

                // A cancelled department pick in department-only mode ends the whole flow. If the
                // host is not the member screen, the member screen is closed as well.
                if (requestCode == 120
                        && getIntentData().isOnlyDep()) {
                    if (ctx instanceof MemberActivity) {
                        // The member screen is the host here, so the shared picker data is cleared
                        // before finishing.
                        SytevioApplication.getInstance().setmAtData(null);
                    } else {
                        if (MemberActivity.getInstanse() != null)
                            MemberActivity.getInstanse().finish();
                    }
                    ctx.finish();
                } else {
                    if (requestCode == 120
                            || requestCode == 121) {
                        // After the group screens the selection may have changed, so the summary
                        // text and check boxes are refreshed.
                        ContactUtil.setPartIn(ctx, etSearch, getCurCoId());
                        getMidAdapter().notifyDataSetChanged();
                    } else {
                        // Other cancellations close the flow when a company was preselected or
                        // only members may be picked. Otherwise the picker stays open with a
                        // refreshed selection.
                        if (getIntentData().getSelCoId() != null || getIntentData().isOnlyMember()) {
                            if (ctx instanceof MemberActivity) {
                                SytevioApplication.getInstance().setmAtData(null);
                            } else {
                                if (MemberActivity.getInstanse() != null)
                                    MemberActivity.getInstanse().finish();
                            }
                            ctx.finish();
                        } else {
                            ContactUtil.setPartIn(ctx, etSearch, getCurCoId());
                            getMidAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a single contact in admin mode. When confirmation is wanted, a dialog asks first,
     * built from the picker's title and the contact's name.
     */
    public void itemAdminClick(final SelData contact) {
        if (contact != null) {
            if (getIntentData().isWantConfirm()) {
                Dialog mDialog = DialogUtil.initCommonDialog(ctx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Only the positive button stores the contact and finishes with
                            // RESULT_OK. Both buttons dismiss the dialog.
                            case DialogInterface.BUTTON_POSITIVE: {
                                getIntentData().setAdminContact(contact);
                                ctx.setResult(Activity.RESULT_OK);
                                ctx.finish();
                            }
                            break;
                            case DialogInterface.BUTTON_NEGATIVE:

                                break;
                        }
                        dialog.dismiss();
                    }
                }, "确定" + getIntentData().getAtTitle() + contact.getmName() + "吗?");
                mDialog.show();

            } else {
                getIntentData().setAdminContact(contact);
                ctx.setResult(Activity.RESULT_OK);
                ctx.finish();
            }

        }
    }

    /**
     * Confirms the current selection. Without picker data the screen closes cancelled.
     */
    public void buttonSureClick() {
        ContactIntentData intentData = getIntentData();
        if (intentData != null) {
            int selMidSize = intentData.getSelMids().size();
            int selDepSize = intentData.getDepartMap().size();

            // Needs at least one selected id, and a count that differs from the number of
            // department entries. Example: 3 ids with 3 department entries shows the toast; 3 ids
            // with 1 department entry proceeds.
            if (selMidSize >= 1 && selMidSize != selDepSize) {
                if (intentData.isOnlyDep()) {
                    ctx.setResult(Activity.RESULT_OK);
                    ctx.finish();
                } else {
                    if (StrUtil.listNotNull(intentData.getSelMids())) {
                        String passType = intentData.getPassType();
                        // Pass types containing "discuss" start a chat instead of returning a
                        // result. Exactly one person with the exact type "discusss" opens a
                        // one-to-one talk; any other case creates a group discussion.
                        if (passType != null && passType.contains("discuss")) {
                            if (selMidSize == 1 && passType.equalsIgnoreCase("discusss")) {
                                L.e("单聊" + passType);
                                Intent newIntent = new Intent(ctx, TalkActivity.class);
                                newIntent.putExtra("friend_id", intentData.getParamMidStr(null, true));
                                ctx.startActivity(newIntent);
                                ctx.finish();
                            } else {
                                discussClick();
                            }
                        } else {
                            // An explicit selection replaces any earlier "all contacts" choice
                            // before the result is returned.
                            intentData.setAllContacts(false);
                            ctx.setResult(Activity.RESULT_OK);
                            ctx.finish();
                        }
                    } else {
                        if (intentData.isAllContacts()) {
                            ctx.setResult(Activity.RESULT_OK);
                            ctx.finish();
                        } else if (intentData.isAdmin()) {
                            SelData adminContact = intentData.getAdminContact();
                            itemAdminClick(adminContact);
                        } else {
                            ctx.setResult(Activity.RESULT_OK);
                            ctx.finish();
                        }
                    }
                }
            } else {
                L.toastShort("还没有选择参与人或选择了空分组");
            }
        } else {
            // Reached when no picker data exists, for example after another screen has cleared it.
            ctx.setResult(Activity.RESULT_CANCELED);
            ctx.finish();
        }
    }

    /**
     * Sends a publish-discussion request built from the shared selection, then moves to the new
     * discussion. Nothing is sent when the selection is empty.
     */
    private void discussClick() {
        final ContactIntentData intentData = SytevioApplication.getInstance().getmAtData();
        if (intentData.size() != 0) {
            final DiscussDataParams params = new DiscussDataParams(EnumData.RequestType.PUBLISH_DISCUSS.order());
            params.setHasCoId(false);
            // The company comes from the picker's send company id, not from the request default,
            // which setHasCoId(false) turns off.
            params.setmCoId(intentData.getSendCoId());
            params.setTmans(intentData.getParamMidStr("", false));
            // Department ids are added only when departments were selected.
            if (intentData.getDepartMap().size() != 0) {
                params.setTdps(intentData.getParamDepIdStr());
            }

            UserService.getDataFromServer(true, params, new ServiceRequester(ctx) {

                @Override
                public void onResult(ResultEx result) {
                    DiscussData sendData = result.getDataObject(DiscussData.class);
                    // The creator and member list are filled in locally from the current user and
                    // the selection before the conversation list is updated.
                    sendData.setcId(ctx.getMid());
                    sendData.settMans(intentData.getParamMidStr("", false));
                    updateTalkList(params,sendData);
                    // Any open talk, talk detail and member screens are closed so that going back
                    // from the discussion does not return to them.
                    if (TalkDetailActivity.getInstance() != null)
                        TalkDetailActivity.getInstance().finish();

                    if (TalkActivity.getInstance() != null)
                        TalkActivity.getInstance().finish();
                    if (MemberActivity.getInstanse() != null)
                        MemberActivity.getInstanse().finish();
                    ctx.startToActivity(DiscussProgressActivity.class,
                            DiscussHandle.getDiscussTitle(sendData), sendData);
                    ctx.finish();
                    SytevioApplication.addRf(WorkEnum.RefeshKey.DISCUSS);
                    // The picker data is cleared last, after its member string has been read
                    // above.
                    SytevioApplication.getInstance().setmAtData(null);
                }
            });
        }
    }

    /**
     * Sends head entries, which are MemberData, and member or department keys, which are Strings,
     * to separate handlers. Any other row type, such as a header view position, is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof MemberData) {
            hMemberItemClick(obj);
        } else if (obj instanceof String) {
            stringModleClick(view, (String) obj);
        }
    }

    /**
     * Head entries are identified by their numeric friend_member_id, matched against the enum
     * mids. Company entries open that company's contact screen with request code 2.
     */
    private void hMemberItemClick(Object obj) {
        MemberData memberData = (MemberData) obj;

        if (memberData.isbHead()) {
            try {
                // A non-numeric id throws NumberFormatException. It is caught below, so the tap
                // does nothing.
                int headTyg = Integer.parseInt(memberData.getFriend_member_id());

                if (headTyg == WorkEnum.MemberEnum.NEW_CO_WORKER.getMid()) {
                    ctx.startToActivity(ContactNewActivity.class, "新成员", getCurCoId());
                } else if (headTyg == WorkEnum.MemberEnum.DISCUSS.getMid()) {
                    ctx.startToActivity(DiscussActivity.class, null, getCurCoId());
                } else if (headTyg == WorkEnum.MemberEnum.DEPARTMENT.getMid()) {
                    if (getIntentData() != null) {
                        // While picking, the group screen is opened for a result with code 120,
                        // which onActivityResult handles.
                        ctx.startToActivityForResult(GroupActivityNew.class, "选择分组/分组人员",
                                getCurCoId(), 120);
                    } else {
                        ctx.startToActivity(GroupActivityNew.class, null, getCurCoId());
                        XUtil.getMsgUnArrived(null);
                    }

                } else if (headTyg == WorkEnum.MemberEnum.ALL_CONTACT.getMid()) {
                    // Picking "all contacts" drops any individual selection and returns at once
                    // with the all flag set.
                    if (getIntentData() != null) {
                        getIntentData().clear();
                        getIntentData().setAllContacts(true);
                        ctx.setResult(Activity.RESULT_OK);
                        ctx.finish();
                    }

                } else if (headTyg == WorkEnum.MemberEnum.APP_FILE.getMid()) {
                    Intent intent = new Intent(ctx, FileActivity.class);
                    intent.putExtra("type", EnumData.DocumentType.COMPANY.value());
                    intent.putExtra("bChooseMode", false);
                    ctx.startActivity(intent);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (memberData.isCoInfo()) {
            ctx.startToActivityForResult(ContactActivity.class, memberData.getmName(),
                    memberData.getFriend_member_id(), getIntentData(),
                    2);
        }
    }

    /**
     * String rows are either department keys, recognised by "=", or member ids looked up in the
     * current company.
     */
    private void stringModleClick(final View view, final String obj) {
        if (obj.contains("=")) {
            // The department screen is opened read-only. An unknown department does nothing.
            if (ContactUtil.isDep(obj)) {
                DepartmentData data = ContactUtil.getDepartFromDb(ContactUtil.getRealKey(obj));
                if (data != null) {
                    Intent newIntent = new Intent(ctx, DepartmentSecondActivity.class);
                    newIntent.putExtra("title", data.getDepartmentName());
                    newIntent.putExtra("basedata", data);
                    newIntent.putExtra("param_coid", getCurCoId());
                    newIntent.putExtra("onlyShow", true);
                    ctx.startActivity(newIntent);
                }
            }
        } else {
            // An id that resolves to no contact makes the tap do nothing.
            final SelData tmpObj = ContactUtil.getCMByMid(obj, getCurCoId());
            if (tmpObj != null) {
                if (getIntentData() != null) {

                    if (getIntentData().isAdmin()) {
                        // With a pending transfer, the contact becomes the send target and the
                        // transfer is confirmed before the admin result is returned.
                        if (SytevioApplication.transData != null) {
                            SytevioApplication.transData.setSendToData(tmpObj);
                            GlobalUtil.sendFileConfirm(ctx, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            itemAdminClick(tmpObj);
                                        }
                                        break;
                                        case DialogInterface.BUTTON_NEGATIVE:

                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            });

                        } else {
                            itemAdminClick(tmpObj);
                        }

                    }

                    // A fixed list in show-only mode opens details rather than toggling a
                    // selection.
                    if (StrUtil.listNotNull(getIntentData().getCanSelctMids()) && getIntentData().isOnlyShow()) {
                        commonItemClick(tmpObj);

                    } else {

                        // The checked state is read from the row's view holder, so the tap mirrors
                        // the visible check box. Disabled boxes ignore taps.
                        CheckBox box = ((ContactViewHolder) view.getTag()).cbContact;

                        if (box.isEnabled()) {
                            boolean checked = box.isChecked();

                            // Adding is refused once the selection has reached the maximum.
                            // Example: with a maximum of 5 and 5 ids selected, tapping an
                            // unchecked row only shows the limit toast, while unchecking still
                            // works.
                            if (!checked && getIntentData().getMaxMan() != null
                                    && getIntentData().getSelMids().size() == getIntentData().getMaxMan().intValue()) {
                                L.toastShort("最多只能选" + getIntentData().getMaxMan().intValue() + "个人");
                            } else {
                                tmpObj.setChecked(!checked);
                                if (checked) {
                                    getIntentData().removeContact(tmpObj.getsId());
                                } else {
                                    getIntentData().addContact(tmpObj.getsId());
                                }

                                getMidAdapter().notifyDataSetChanged();
                                // The updated picker data is written back to the application
                                // singleton so other screens see the new selection.
                                SytevioApplication.getInstance().setmAtData(getIntentData());
                                ContactUtil.setPartIn(ctx, etSearch, getCurCoId());
                            }
                        }
                    }

                } else {
                    commonItemClick(tmpObj);
                }

            }
        }
    }

    /**
     * Opens the detail screen, with request code 1000, only for enterprise contacts whose id is
     * not numeric. Numeric ids do nothing.
     */
    private void commonItemClick(Object tmpObj) {
        if (tmpObj instanceof EnterpriseContact) {
            if (!StrUtil.isNumeric(((EnterpriseContact) tmpObj).getsId())) {
                Intent newIntent = new Intent(ctx, ContactDetailActivity.class);
                newIntent.putExtra("contact", (EnterpriseContact) tmpObj);
                newIntent.putExtra("param_coid", getCurCoId());
                ctx.startActivityForResult(newIntent, 1000);
            }
        } else if (tmpObj instanceof MemberData) {
            L.e("错误");
        }
    }

    public ListView getLvContact() {
        return lvContact;
    }

    public PullToRefreshListView getPlContact() {
        return plContact;
    }

    public List<SelData> getHeadContacts() {
        if (headContacts == null) {
            headContacts = new ArrayList<SelData>();
        }
        return headContacts;
    }

    public List<String> getMids() {
        if (mids == null) {
            mids = new ArrayList<String>();
        }
        return mids;
    }

    public void setMids(List<String> mids) {
        this.mids = mids;
    }

    public String getCurCoId() {
        return curCoId;
    }

    public void setCurCoId(String curCoId) {
        this.curCoId = curCoId;
    }

    public IndexBar getIndexBar() {
        return indexBar;
    }

    /**
     * Chooses a query from the company parameter and host type, loads member ids into the cache,
     * and pushes them to the adapter. Empty parameter: all contacts of the global company. "-1":
     * members. Other ids: that company, without the status filter only for a ContactActivity host.
     */
    public void getAllDatas() {
        String sSql = null;
        if (StrUtil.isEmptyOrNull(ctx.getCoIdParam())) {

            if (getIntentData() != null) {
                // In picker mode the query adds a status filter to the all-companies list.
                String noTeamWhere = " and status = 1";
                sSql = GlobalUtil.getContactQuery(getIntentData(), SytevioApplication.getgMCoId(), noTeamWhere);
            } else {
                sSql = GlobalUtil.getContactQuery(getIntentData(), SytevioApplication.getgMCoId(), null);
            }
        } else {
            if (ctx.getCoIdParam().equalsIgnoreCase("-1")) {
                sSql = GlobalUtil.getMemQuery(getIntentData());
            } else {
                if (ctx instanceof ContactActivity) {
                    String noTeamWhere = null;
                    sSql = GlobalUtil.getContactQuery(getIntentData(), ctx.getCoIdParam(), noTeamWhere);
                } else {
                    String noTeamWhere = " and status = 1";
                    sSql = GlobalUtil.getContactQuery(getIntentData(), ctx.getCoIdParam(), noTeamWhere);
                }
            }
        }

        // Without a global company id nothing is queried and the cached ids are cleared. The
        // adapter still refreshes, showing only head entries.
        if (!StrUtil.isEmptyOrNull(SytevioApplication.getgMCoId())) {
            List<DbModel> modelMids = ctx.getDbUtil().findDbModelListBySQL(sSql);
            if (StrUtil.listNotNull(modelMids)) {
                setMids(buildMids(modelMids, false));
            } else {
                // An empty local result starts a server sync instead of replacing the cached ids.
                syncDo();
            }
        } else {
            getMids().clear();
        }
        refreshDo();
    }

    /**
     * Created on first use and shared by the list, the index bar and the search callbacks.
     */
    public SharedContactMidAdapter getMidAdapter() {
        if (midAdapter == null) {
            midAdapter = new SharedContactMidAdapter(ctx, this);
        }
        return midAdapter;
    }

    /**
     * Places the letter overlay on the window as a translucent view that cannot take focus or
     * touches, so it never blocks the list. Exceptions are ignored, such as adding the same view
     * twice or an overlay that initIndexBar never created.
     */
    public void addTipLetterText() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        try {
            mWindowManager.addView(mDialogText, lp);
        } catch (Exception e) {
        }
    }

    public void removeTipLetterText() {
        try {
            if (mWindowManager != null && mDialogText != null) {
                mWindowManager.removeView(mDialogText);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Extracts member ids from database rows, enterprise contacts or member data, skipping nulls
     * and empty ids, and records the list position where each first letter begins. The search flag
     * picks which index map is rebuilt. The input list is emptied before returning.
     */
    public List<String> buildMids(List<?> modelMids, boolean search) {
        List<String> buildMids = new ArrayList<String>();
        if (GlobalConstants.DEBUG_CONTACT) {
            L.e("加载数据或搜索数据");
        }

        if (search) {
            getSearchIndexs().clear();
        } else {
            getCommonIndexs().clear();
        }
        char lastChar = ' ';

        for (int i = 0; i < modelMids.size(); i++) {
            Object model = modelMids.get(i);
            if (model == null) {
                if (GlobalConstants.DEBUG_CONTACT) {
                    L.e("查询出的model有空，成员丢失一个");
                }
                continue;
            }
            String tmpMid = "";
            String indexPinyin = "";
            // Database rows and enterprise contacts fall back to the abbreviation when pinyin is
            // missing. Member data has no fallback.
            if (model instanceof DbModel) {
                tmpMid = ((DbModel) model).getString("mid");
                indexPinyin = ((DbModel) model).getString("pinyin");

                if (StrUtil.isEmptyOrNull(indexPinyin)) {
                    indexPinyin = ((DbModel) model).getString("abbName");
                }
            } else if (model instanceof EnterpriseContact) {
                tmpMid = ((EnterpriseContact) model).getMid();
                indexPinyin = ((EnterpriseContact) model).getPinyin();
                if (StrUtil.isEmptyOrNull(indexPinyin)) {
                    indexPinyin = ((EnterpriseContact) model).getAbbName();
                }
            } else if (model instanceof MemberData) {
                tmpMid = ((MemberData) model).getsId();
                indexPinyin = ((MemberData) model).getPinyin();
            }

            if (StrUtil.isEmptyOrNull(tmpMid)) {
                if (GlobalConstants.DEBUG_CONTACT) {
                    L.e("查询出的mid有空，成员丢失一个");
                }
                continue;
            }

            buildMids.add(tmpMid);

            // An id without pinyin stays in the list but is never an index start.
            if (StrUtil.isEmptyOrNull(indexPinyin)) {
                if (GlobalConstants.DEBUG_CONTACT) {
                    L.e("查询出的pinyin有空，索引找下一个");
                }
                continue;
            }

            // A letter position is saved at loop index 0 and whenever the letter changes from the
            // last saved one. Example: "an", "bo", "bai", "chen" save A at id 1, B at id 2 and C
            // at id 4. A letter that returns after a gap overwrites its earlier position.
            char firstChar = indexPinyin.toUpperCase().charAt(0);
            if (i == 0) {
                // buildMids.size() is the 1-based rank of the id just added; getRealPos turns it
                // into a list position.
                lastChar = saveIndex(buildMids.size(), firstChar, search);
            } else {
                if (firstChar != lastChar) {
                    lastChar = saveIndex(buildMids.size(), firstChar, search);
                }
            }

        }

        // Clears the caller's list, for example the database result or the search hits, after its
        // ids have been copied.
        modelMids.clear();
        return buildMids;
    }

    /**
     * Pushes the head entries and ids to the adapter. A picker's fixed selectable list takes the
     * place of the cached ids.
     */
    public void refreshDo() {
        if (getIntentData() != null && getIntentData().getCanSelctMids() != null) {
            getMidAdapter().setItems(getHeadContacts(), getIntentData().getCanSelctMids(), getIntentData());
        } else {
            getMidAdapter().setItems(getHeadContacts(), getMids(), getIntentData());
        }
    }

    /**
     * Stores the position for a letter in the search or common map, and returns the letter so the
     * caller can track the current run.
     */
    protected char saveIndex(int i, char firstChar, boolean search) {
        int realPos = getRealPos(i);
        if (search) {
            getSearchIndexs().put((int) firstChar, realPos);
        } else {
            getCommonIndexs().put((int) firstChar, realPos);
        }

        if (GlobalConstants.DEBUG_CONTACT) {
            L.e("首字母第一个:" + firstChar + "在弟" + realPos + "行");
        }

        return firstChar;
    }

    /**
     * Converts a 1-based id rank into a list position by adding the header views and head entries
     * in front of it. Example: 1 header view, 2 head entries and rank 1 give 1+1+2-1 = 3. The
     * result depends on the headers present when indexing runs, so addHeads should come before
     * loading.
     */
    private int getRealPos(int i) {
        int realPos = lvContact.getHeaderViewsCount() + i + getHeadContacts().size() - 1;
        return realPos;
    }

    /**
     * Stops the refresh and load-more indicators and hides the title progress bar. The work is
     * posted to this thread's looper, so it runs after the current callback, such as onRefresh,
     * returns.
     */
    public void loadComplete() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                plContact.onRefreshComplete();
                plContact.onLoadMoreComplete();
                ctx.sharedTitleView.getPbTitle().setVisibility(View.GONE);

            }
        });
    }

    /**
     * Records a newly created discussion locally: an entry in the recent-conversation list and a
     * system progress record holding the invitation text.
     */
    private void updateTalkList(DiscussDataParams params, DiscussData sendData) {
        // 更新最近会话列表
        TalkListData mData = new TalkListData();
        mData.setType(params.getItype());
        mData.setBusiness_id(sendData.getdId());
        mData.setTitle(DiscussHandle.getDiscussTitle(sendData));

        String content = "";
        content = "邀请" + DiscussHandle.getDiscussAdMem(sendData) + "加入了群聊";
        mData.setContent(content);
        mData.setMid(ctx.getMid());
        // A comma in the member ids means several people, so the id list itself is passed as the
        // avatar. Otherwise the creator's id is used.
        if (!StrUtil.isEmptyOrNull(sendData.getManIds()) && sendData.getManIds().contains(",")) {
            String mids = sendData.getManIds().trim();
            mData.setAvatar(mids);
        } else {
            mData.setAvatar(sendData.getcId());
        }

        mData.setTime(TimeUtils.getLongTime());
        mData.setgCoId(sendData.getgCoId());
        mData.setCoId(sendData.getgCoId());
        mData.setLevel(EnumDataTwo.MsgListLevelType.ONE.value());
        mData.setBusiness_type(EnumDataTwo.MsgBusinessType.DISCUSS.value());

        DiscussProgress progress = new DiscussProgress(WorkEnum.DynamicEnum.DYNAMIC_SYSTEM.value());
        // The system progress entry uses the fixed reply id "1" and the discussion's creation
        // date, and is saved to the local database.
        progress.setRpId("1");
        progress.setdId(sendData.getdId());
        progress.setcDate(sendData.getcDate());
        progress.setContent(content);
        progress.setMid(ctx.getMid());
        ctx.getDbUtil().save(progress);
        // The conversation list is updated only when the server returned a discussion id.
        if (StrUtil.notEmptyOrNull(mData.getBusiness_id())) {
            XUtil.upadteTalkList(mData);
        }
    }
}
