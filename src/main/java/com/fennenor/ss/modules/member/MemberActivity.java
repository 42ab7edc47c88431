/*
 * Contacts screen for one organization. It hands list building, pushes and activity results to a
 * lazily created ContactView, and switches between a no-organization layout and the contact
 * layout. The organization id is the Intent's co-id parameter, or the app-wide current id when
 * that parameter is empty. Data loads through refInfo, which runs from onResume when the MEMBER
 * refresh flag is set or no head contacts exist, and also from EventBus refresh events on the UI
 * thread. The screen registers with EventBus in onCreate, unregisters in onDestroy, and keeps the
 * latest instance in a static field.
 */
package com.fennenor.ss.modules.member;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.view.tip.ShanghuiHeadView;
import com.fennenor.ss.component.view.title_pop.TitleItem;
import com.fennenor.ss.component.view.title_pop.TitlePopup;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.modules.assist.ContactView;
import com.fennenor.ss.modules.setting.SettingUserInfoActivity;
import com.fennenor.ss.modules.work.ChangeCoActivity;
import com.fennenor.ss.modules.wq.assist.SyteVioSearchActivity;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

import de.greenrobot.event.EventBus;

public class MemberActivity extends SharedDetailTitleActivity {
    private ContactView contactView;
    /**
     * Same object as this; used where an inner class needs the activity.
     */
    private MemberActivity ctx;
    /**
     * Created in initView but filled by initTitlePopup, which runs through refInfo, so the popup
     * has items only after the first refresh.
     */
    private TitlePopup titlePopup = null;

    /**
     * Starts true and is set to false only in initCoInfo's no-organization branch; nothing here
     * sets it back.
     */
    public boolean isHasCo = true;

    private static MemberActivity instanse;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Opting in to push delivery makes receivePushNotifi fire, and each push is forwarded to
        // ContactView.
        setbReceivePushNotification(true);

        // Registered here and unregistered in onDestroy, so onEvent can only fire while the
        // activity exists.
        EventBus.getDefault().register(this);

        // Same rule as in refInfo: an empty co-id parameter falls back to the app-wide current
        // organization.
        if (StrUtil.isEmptyOrNull(getCoIdParam())) {
            getContactView().setCurCoId(SytevioApplication.getgMCoId());
        } else {
            getContactView().setCurCoId(getCoIdParam());
        }
        ctx = this;
        instanse = this;
        initView();
    }

    private void initCoInfo() {//初始化是否显示组织view

        // With no organization, the title text and icon are hidden, the join and edit-profile
        // buttons are wired, and a fresh header replaces whatever mHeadView held.
        if (XUtil.hasNoCo()) {
            ViewUtils.showViews(this, R.id.llNoCo);
            ViewUtils.hideViews(this, R.id.llHaveCo);

            // 无加入组织的时候去掉标题栏
            ViewUtils.hideViews(new View[]{
                    sharedTitleView.getTextViewTitle(), sharedTitleView.getIvTitleIcon()

            });

            ViewUtils.bindClickListenerOnViews(ctx, this, R.id.btnJoinCo, R.id.btnAlterProfile);

            isHasCo = false;

            LinearLayout mHeadView = (LinearLayout) findViewById(R.id.mHeadView);
            // Clearing first keeps repeated refreshes from stacking header views.
            mHeadView.removeAllViews();

            ShanghuiHeadView shanghuiHeadView = new ShanghuiHeadView(ctx, null);
            mHeadView.addView(shanghuiHeadView);

            ViewUtils.hideView(sharedTitleView.getIvSer());
        } else {
            // The title text and icon are shown again only when ContactView was not opened with
            // intent data.
            if (getContactView().getIntentData() == null) {
                ViewUtils.showViews(new View[]{
                        sharedTitleView.getTextViewTitle(), sharedTitleView.getIvTitleIcon()

                });
            }

            ViewUtils.hideViews(this, R.id.llNoCo);
            ViewUtils.showViews(this, R.id.llHaveCo);

            contactView.shanghuiHeadView.setBackgroundColor(Color.WHITE);

            // The search icon is shown only while getmAtData() returns null.
            if (SytevioApplication.getInstance().getmAtData() == null) {
                ViewUtils.showView(sharedTitleView.getIvSer());
            }
        }

        initTitlePopup();
    }

    private void initView() {
        // 如果没加入组织或组织信息同步后无加入组织，就需要跳转去加入组织Activity
        if (XUtil.hasNoCo()) {
            // Opens the join screen without finishing this one, so setup continues and the user
            // comes back here.
            goToCoAddActivity();
        }

        // 如果是其他界面跳转过来的（getIntentData()不为空），初始化界面的时候需要显示返回按钮
        if (getContactView().getIntentData() == null) {
            // The left button is hidden only when there is neither intent data nor a co-id
            // parameter.
            if (StrUtil.isEmptyOrNull(getCoIdParam())) {
                ViewUtils.hideView(sharedTitleView.getButtonLeft());
            }
        }

        getContactView().initView();

        ViewUtils.showView(sharedTitleView.getIvTitleIcon());
        ViewUtils.bindClickListenerOnViews(ctx, this, R.id.topbanner_text_title, R.id.topbanner_middle_icon);
        // The popup is created empty here; initTitlePopup fills it later.
        titlePopup = new TitlePopup(ctx, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private void initTitlePopup() {
        XUtil.initFriendPopData(this, titlePopup,
                new TitlePopup.OnItemOnClickListener() {

                    @Override
                    public void onItemClick(TitleItem item, int position) {
                        // Each item id maps to one action: 1 opens the join screen, 2 picks
                        // discussion participants, 3 opens the scanner, 4 shows the organization
                        // QR.
                        switch (item.id) {
                            case 1:
                                goToCoAddActivity();
                                break;
                            case 2: {
                                ContactIntentData intentData = new ContactIntentData();
                                intentData.setAtTitle(ctx.getString(R.string.title_choose_part_in));
                                intentData.setPassType("discusss");
                                // The sending organization is the current one only when the login
                                // user's join status equals HAVE_JOIN; otherwise it is null. The
                                // selection result comes back through onActivityResult to
                                // ContactView.
                                if (EnumData.JoinStatusEnum.HAVE_JOIN.value().equals(SytevioApplication.getInstance().getLoginUser().getJoinStatus()))
                                    intentData.setSendCoId(SytevioApplication.getgMCoId());
                                else
                                    intentData.setSendCoId(null);
                                ContactUtil.chooseOthers(ctx, intentData, 107);
                            }
                            break;
                            case 3:
                                startToActivity(QRScanActivity.class);
                                break;
                            case 4: {
                                Intent intent = new Intent(ctx, CoQRActivity.class);
                                startActivity(intent);
                            }
                            break;
                        }
                    }
                });
    }

    /***
     * 去加入组织页面
     */
    private void goToCoAddActivity(){
        Intent intent = new Intent(ctx, CoAddActivity.class);
        startActivity(intent);
    }

    private void initData() {
        getContactView().addHeads();
        getContactView().initData();
    }

    /**
     * Lazily creates the view. onCreate calls this before initView, so contactView is set by the
     * time other methods read the field directly.
     */
    public ContactView getContactView() {
        if (contactView == null) {
            contactView = new ContactView(this);
        }
        return contactView;
    }

    @Override
    public void receivePushNotifi(PushData data) {
        super.receivePushNotifi(data);
        getContactView().getMsgDo(data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.topbanner_button_right) {
            // The popup is anchored on the tapped right button.
            titlePopup.show(v);
        } else if(v.getId() == R.id.btnJoinCo) {
            goToCoAddActivity();
        } else if (v.getId() == R.id.btnAlterProfile) {
            startToActivity(SettingUserInfoActivity.class, "个人信息");
        } else if (v == sharedTitleView.getIvSer()) {
            Intent intent = new Intent(ctx, SyteVioSearchActivity.class);
            intent.putExtra("search_type", WorkEnum.SearchEnum.S_ALL_ON_HOME.value());
            startActivity(intent);
        } else if (v == sharedTitleView.getButtonLeft()) {
            backDo();
        } else if (v == sharedTitleView.getButtonStringRight()) {
            getContactView().buttonSureClick();
        } else if (v.getId() == R.id.topbanner_text_title ||
                v.getId() == R.id.topbanner_middle_icon) {
            startToActivity(ChangeCoActivity.class);
            // Flags enterprise info for refresh when the user goes to change organization.
            SytevioApplication.addRf(WorkEnum.RefeshKey.ENTERPRISE_INFO);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // backDo clears the application's transData and at-data and then finishes.
        backDo();
    }

    private void backDo() {
        SytevioApplication.transData = null;
        SytevioApplication.getInstance().setmAtData(null);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(ctx);
        // A full refresh runs when the MEMBER flag is requested or the head contact list is empty;
        // otherwise only the title and the header's organization info are updated.
        if (SytevioApplication.wantRf(WorkEnum.RefeshKey.MEMBER, true) || StrUtil.listIsNull(getContactView().getHeadContacts())){
            refInfo();
        } else {
            updateTitle();
            contactView.shanghuiHeadView.refCoInfo();
        }
        // The tip letter text is added here and removed in onPause, so each add has a matching
        // remove.
        getContactView().addTipLetterText();
    }

    public void refInfo() {
        if (StrUtil.isEmptyOrNull(getCoIdParam())) {
            getContactView().setCurCoId(SytevioApplication.getgMCoId());
        } else {
            getContactView().setCurCoId(getCoIdParam());
        }

        // The co id is set before initData loads contacts. initCoInfo runs after it and also
        // rebuilds the title popup, so the popup is refilled on every refresh.
        initData();
        initCoInfo();
        updateTitle();
        contactView.shanghuiHeadView.refCoInfo();
    }

    /**
     * 更新title
     */
    private void updateTitle() {
        // The title changes only while getmAtData() is null, and it always uses the app-wide
        // current organization, even when a different co-id parameter was passed.
        if (SytevioApplication.getInstance().getmAtData() == null) {
            CompanyInfoData coInfo = ContactUtil.getCoInfoByCoId(SytevioApplication.getgMCoId());
            String coName = "";
            if (coInfo!=null && StrUtil.notEmptyOrNull(coInfo.getCoName())) {
                coName = coInfo.getCoName();
            }

            if (StrUtil.notEmptyOrNull(coName)) {
                // The name is shortened through subStrDot with a limit of 9; when no name is found
                // the title is left as it was.
                coName = StrUtil.subStrDot(coName, 9);
                sharedTitleView.initTopBanner(coName);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(ctx);
        getContactView().removeTipLetterText();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getContactView().onActivityResult(requestCode, resultCode, data);
    }

    public static MemberActivity getInstanse() {
        return instanse;
    }

    public void onEvent(RefreshEvent event)/* 更新UI */ {
        // EventBus calls onEvent on the posting thread, so refInfo is posted to the UI thread.
        // refreshBottom and the avatar notify run directly on the posting thread.
        if (event.type == EnumDataTwo.RefreshEnum.MEMBER_ACTIVITY.getValue()) {
            XUtil.refreshBottom(this);
            L.i("通讯录界面刷新");
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refInfo();
                }
            });
        } else if (event.type == EnumDataTwo.RefreshEnum.DISCUSS_AVATAR.getValue()) {
            getContactView().getMidAdapter().notifyDataSetChanged();
        } else {
            // Any other event type is handed to logoutEvent.
            logoutEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
