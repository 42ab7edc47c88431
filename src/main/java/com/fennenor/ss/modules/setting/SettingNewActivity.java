/*
 * Personal page: shows the user's avatar, name with a gender icon and number, and rows leading to
 * activities, documents, wallet, meetings, urgent supply lists, search and web pages. onCreate
 * registers with EventBus, publishes itself in the static instance, binds the rows, sets wallet
 * visibility from WPfMid and fills the profile from ContactUtil.getMe. A user-info RefreshEvent
 * redraws the profile on the UI thread; any other event goes to logoutEvent. onResume and incoming
 * push notices refresh the bottom bar, and onDestroy unregisters from EventBus.
 */
package com.fennenor.ss.modules.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltario.im.ui.EnBrowserActivity;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.view.title_pop.TitlePopup;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WPfMid;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.base.WebViewData;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.member.MemberData;
import com.fennenor.ss.data.net.wq.talk.RedPacketUser;
import com.fennenor.ss.modules.assist.webview.WebViewActivity;
import com.fennenor.ss.modules.index.MyActivitysActivity;
import com.fennenor.ss.modules.member.MemberSerActivity;
import com.fennenor.ss.modules.work.file.FileActivity;
import com.fennenor.ss.modules.work.meet.MyMeetListActivity;
import com.fennenor.ss.modules.work.urgent.UrgentSupplyListActivity;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

import de.greenrobot.event.EventBus;

public class SettingNewActivity extends SharedTitleActivity {

    /**
     * Set in onCreate and not cleared in this class; other screens, such as the logout in
     * SettingGeneralActivity, reach and finish this activity through it and must null-check it.
     */
    private static SettingNewActivity instance = null;

    public static SettingNewActivity getInstance() {
        return instance;
    }

    private ImageView ivHead;
    private TextView tvName;
    private TextView tvNo;
    /**
     * Created in onCreate after initView and shown by the title's right button.
     */
    private TitlePopup titlePopup = null;

    /**
     * Wallet switch from "key_qb_open"; it is true when the value was never stored.
     */
    private boolean bQB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_new);
        // Makes receivePushNotifi below get called for incoming push notices.
        this.setbReceivePushNotification(true);
        // Paired with unregister in onDestroy; onEvent is the handler it delivers to.
        EventBus.getDefault().register(this);
        instance = this;
        sharedTitleView.initTopBanner(null, R.drawable.title_btn_add);
        initView();
        initData();
        titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        XUtil.initTitlePopData(this, titlePopup);
        initUserInfo();
    }

    private void initView() {
        ViewUtils.showView(sharedTitleView.getIvSer());
        ivHead = (ImageView) findViewById(R.id.ivHead);
        tvName = (TextView) findViewById(R.id.tvName);
        tvNo = (TextView) findViewById(R.id.tvNo);

        ViewUtils.bindClickListenerOnViews(this, this, R.id.trFriendsCircle, R.id.trAlbum, R.id.trWqcn, R.id.trTeam,
                R.id.trSetting, R.id.trQhyy, R.id.iv_edit_icon, R.id.ivHead, R.id.trTradeSearch, R.id.trQianbao,R.id.trMyMeet);

        showHB();
    }

    /**
     * Shows either the wallet row together with dv_sytevio_good, or dv_sytevio_good_full alone,
     * depending on the stored switch.
     */
    public void showHB() {
        bQB = WPfMid.getInstance().get("key_qb_open", Boolean.class, true);
        L.e("SettingNewActivitykey_qb_open="+bQB);
        if (bQB) {
            ViewUtils.showViews(this, R.id.trQianbao, R.id.dv_sytevio_good);
            ViewUtils.hideViews(this, R.id.dv_sytevio_good_full);
        } else {
            ViewUtils.hideViews(this, R.id.trQianbao, R.id.dv_sytevio_good);
            ViewUtils.showViews(this, R.id.dv_sytevio_good_full);
        }

    }




    /**
     * Does nothing when getMe returns null. The name comes from the login user, while logo, gender
     * and number come from the contact.
     */
    private void initUserInfo() {
        SelData data = ContactUtil.getMe(); // 获取自己的联系人信息
        if (data != null) {
            String avatar = data.getmLogo();
            GlobalUtil.loadAvatar(instance, avatar, ivHead);
            // 个人信息的显示
            String name = getLoginUser().getmName();
            if (tvName != null && tvNo != null) {
                if (StrUtil.notEmptyOrNull(name)) {
                    tvName.setVisibility(View.VISIBLE);
                    tvName.setText(name);
                    // -1 means no gender icon; only EnterpriseContact and MemberData carry a sex,
                    // so any other SelData keeps -1.
                    int sexInt = -1;
                    if (data instanceof EnterpriseContact) {
                        Integer sex = ((EnterpriseContact) data).getSex();
                        sexInt = getDrawableBySex(sexInt, sex);
                    }else{
                        if (data instanceof MemberData) {
                            Integer sex = ((MemberData) data).getSex();
                            sexInt = getDrawableBySex(sexInt, sex);
                        }
                    }
                    Drawable type = null;
                    if (sexInt != -1) {
                        type = getResources().getDrawable(sexInt);
                        // setCompoundDrawables uses the drawable's bounds as set, so they must be
                        // set first; a null drawable clears any earlier icon.
                        type.setBounds(0, 0, type.getMinimumWidth(), type.getMinimumHeight());
                    }
                    tvName.setCompoundDrawables(null, null, type, null);
                } else {
                    tvName.setVisibility(View.GONE);
                }
                String sytevioNum = data.getNo();
                if (StrUtil.notEmptyOrNull(sytevioNum)) {
                    tvNo.setVisibility(View.VISIBLE);
                    tvNo.setText("商商号：" + sytevioNum);
                } else {
                    tvNo.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns the male or female icon id when sex equals that gender's order, otherwise the
     * passed-in sexInt unchanged; a null sex or any other value keeps -1.
     */
    private int getDrawableBySex(int sexInt, Integer sex) {
        if (null != sex) {
            if (sex == EnumData.GenderEnum.MALE.order()) {
                sexInt = R.drawable.icon_me_man;
            } else {
                if (sex == EnumData.GenderEnum.FEMALE.order()) {
                    sexInt = R.drawable.icon_me_woman;
                }
            }
        }
        return sexInt;
    }

    /**
     * Refreshes the bottom bar, called from onResume and on each push notice.
     */
    private void wcMsgTips() {
        XUtil.refreshBottom(this);
    }

    private void initData() {

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The right title button only opens the popup built in onCreate.
        if(v.getId() == R.id.topbanner_button_right){
            titlePopup.show(v);
        }else if (v.getId() == R.id.trFriendsCircle) {
            startToActivity(MyActivitysActivity.class, "我的活动");
        } else if (v.getId() == R.id.trSetting) {
            Intent intent = new Intent(this, SettingGeneralActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_edit_icon || v.getId() == R.id.ivHead) {
            startToActivity(SettingUserInfoActivity.class, "个人信息");
        } else if (v.getId() == R.id.trTeam) { // 组织架构
        } else if (v.getId() == R.id.trWqcn) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("WebViewData",
                    new WebViewData(getString(R.string.co_wq_commu_str), "http://www.company.example"));
            startActivity(intent);
        } else if (v.getId() == R.id.trAlbum) {
            Intent intent = new Intent(this, FileActivity.class);
            // Opens the personal document list in browsing mode, not for choosing a file.
            intent.putExtra("type", EnumData.DocumentType.MY.value()); // 打开个人文档
            intent.putExtra("bChooseMode", false);
            startActivity(intent);
        } else if (v.getId() == R.id.trQhyy) {
            startToActivity(UrgentSupplyListActivity.class, getString(R.string.str_my_urgent), SytevioApplication.getgMCoId());
        } else if(v.getId() == R.id.trMyMeet){
        	startToActivity(MyMeetListActivity.class, getString(R.string.str_my_urgent), SytevioApplication.getgMCoId());
        }else if (v == sharedTitleView.getIvSer()) {
            Intent intent = new Intent(this, MemberSerActivity.class);
            intent.putExtra("search_type", WorkEnum.SearchEnum.S_MEMBER.value());
            startActivity(intent);
        }else if (v.getId() == R.id.trTradeSearch) {
            Intent intent = new Intent(this, WebViewActivity.class);
            String url = "http://m.qixin.com";
            intent.putExtra("WebViewData", new WebViewData("商商 - 工商查询", url));
            intent.putExtra("key_is_change_title_by_page", false);
            startActivity(intent);
        } else if (v.getId() == R.id.trQianbao) {
            RedPacketUser redPacketUser=new RedPacketUser();
            // Looks up the own contact by mid; when it is null the wallet opens without user id,
            // name or icon.
            SelData cm= ContactUtil.getCMByMid(getMid(),null);
            if(null!=cm){
                redPacketUser.setUserName(cm.getmName());
            }
            Intent intent =new Intent(SettingNewActivity.this, EnBrowserActivity.class);
            intent.putExtra("isWallet",true);
            intent.putExtra("url","");
            if (null != cm) {
                intent.putExtra("user_id",cm.getsId());
                intent.putExtra("user_name",cm.getmName());
                // The icon is the logo plus "&th=" and the very-small thumbnail value, resolved to
                // a full url, and is attached only when that result is non-empty.
                String hdLogo =cm.getmLogo() + "&th=" + EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value();
                String logo = SelectMediaUtils.getImgRealUrl(hdLogo);
                if (StrUtil.notEmptyOrNull(logo)) {
                    intent.putExtra("user_icon",logo);
                }
            }

            startActivity(intent);
        }
    }

    /**
     * EventBus calls this on the posting thread, which may not be the UI thread, so the profile
     * redraw is posted with runOnUiThread.
     */
    public void onEvent(RefreshEvent event)
    {
        if (event.type == EnumDataTwo.RefreshEnum.REFRESH_USER_INFO.getValue()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    initUserInfo();
                }
            });

        } else {
            // Every other event type is passed to the base class's logoutEvent.
            SettingNewActivity.this.logoutEvent(event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Refreshes the bottom bar each time the page returns to the front.
        wcMsgTips();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery once the activity is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void receivePushNotifi(PushData pushData) {
        super.receivePushNotifi(pushData);
        wcMsgTips();
    }

}
