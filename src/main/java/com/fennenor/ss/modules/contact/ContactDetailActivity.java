/*
 * Shows one organization member's profile and the actions allowed on it. onCreate reads the
 * contact and flags from the intent, and initView builds the header and hides the chat buttons
 * when they must not be offered. On the first onResume, initData renders the contact from the
 * local cache and adjusts the title-bar details button. It also requests the album and attention
 * data, whose reply is saved, replaces the contact field and renders the page again.
 * setContactView fills every info row, and department names are resolved through the local
 * database by walking up parent departments.
 */
package com.fennenor.ss.modules.contact;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.ExpressionUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.tip.UserHeadView;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.modules.wq.talk.TalkActivity;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.DeviceUtil;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.CommonImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailActivity extends SharedDetailTitleActivity {
    /**
     * Contact being shown, taken from the "contact" extra; getAlbumSuccess replaces it with the
     * server copy, and onClickDo, EMailClick and the settings screen read it.
     */
    private EnterpriseContact contact;
    private UserHeadView userHeadView;
    private DepartmentData departmentData;
    private String photoNumber;
    /**
     * Department names from the contact's own department up to the top one; setContactView
     * recreates it on each render and getSupDep appends to it.
     */
    private ArrayList<String> depList;
    /**
     * From the "contact_no_talk" extra; when true, the send and add-friend buttons and the
     * title-bar right button are hidden.
     */
    private boolean bNoTalk = false;
    /**
     * Read with getBooleanExtra, and only when the intent has extras; when true, initData hides
     * the right button and both message buttons.
     */
    private boolean onlyShow = false;// 只显示联系人，不做任何其它功能
    /**
     * Makes initData run only on the first onResume, so returning from a child screen does not
     * re-render or re-request.
     */
    private boolean isLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        // Extras may be absent, in which case contact stays null and the view setup skips every
        // contact-dependent step.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            contact = (EnterpriseContact) bundle.getSerializable("contact");
            bNoTalk = bundle.getBoolean("contact_no_talk");
            onlyShow = getIntent().getBooleanExtra("onlyShow", false);
        }

        sharedTitleView.initTopBanner("个人资料");
        initView();
    }

    /**
     * Builds the header view and binds click handling for the action rows to onClickDo before any
     * data is loaded.
     */
    private void initView() {
        LinearLayout mHeadView = (LinearLayout) findViewById(R.id.mHeadView);
        userHeadView = new UserHeadView(this, contact);
        mHeadView.addView(userHeadView);
        ViewUtils.bindClickListenerOnViews(this, this, R.id.button_contact_send, R.id.trTag,
                R.id.button_contact_addfriend, R.id.tablerow_photo, R.id.iv_avatar, R.id.llMemberInfo,
                R.id.tv_company_url, R.id.tv_email);
        if (null != contact) {
            // Looks the member up in the cache for the current organization; a missing entry or a
            // non-EnterpriseContact result leaves normalEnter false.
            SelData member = ContactUtil.getCMByMid(contact.getMid(), getCoIdParam());
            EnterpriseContact eContact = null;
            if (member instanceof EnterpriseContact) {
                eContact = (EnterpriseContact) member;
            }
            boolean normalEnter = false;
            if (eContact != null) {
                normalEnter = eContact.getStatus() == 1 ? true : false;
            }
            // Chatting is hidden for your own profile, for no-talk callers, and for members whose
            // cached status is not 1, including members absent from the cache.
            if (getMid().equals(contact.getMid()) || bNoTalk || !normalEnter) {
                ViewUtils.hideViews(this, R.id.button_contact_send, R.id.button_contact_addfriend);
                ViewUtils.hideView(sharedTitleView.getButtonRight());
            }
            if (bNoTalk) {
                ViewUtils.hideViews(this, R.id.button_contact_addfriend);
            }
        }
    }

    /**
     * Renders the contact and sets the title-bar details button, which must end up hidden if any
     * rule below applies.
     */
    private void initData() {
        // Fires the network request first; its callback later re-renders the page through
        // getAlbumSuccess.
        getAlbumAndAttention();

        boolean isNormalEmp = false;
        if (null != contact) {
            // True when the passed contact's status is anything other than 1; used at the end to
            // hide all actions.
            isNormalEmp = contact.getStatus() != 1;
            // Prefers the cached record, which may be newer than the intent copy, and falls back
            // to the passed contact.
            SelData temObj = ContactUtil.getCMByMid(contact.getMid(), getCoIdParam());
            if (temObj instanceof EnterpriseContact) {
                setContactView((EnterpriseContact) temObj);
            } else {
                setContactView(contact);
            }
        }
        // The add-friend button is hidden on every path, whatever initView decided.
        ViewUtils.hideViews(this, R.id.button_contact_addfriend);
        EnterpriseContact myContact = ContactUtil.getContactByMid(getMid(), getCoIdParam());
        // If the viewer's own record is missing from the cache, only a log line is written and the
        // right button keeps its initView state.
        if (myContact == null) {
            L.e(getMid() + "::");
        } else {
            ViewUtils.showView(sharedTitleView.getButtonRight());
            sharedTitleView.getButtonRight().setImageResource(R.drawable.selector_btn_details);
            // Compares ids ignoring case, unlike the equals check in initView.
            if (contact != null && getMid().equalsIgnoreCase(contact.getMid())) {
                ViewUtils.hideView(sharedTitleView.getButtonRight());
            }
            if (contact != null) {
                SelData member = ContactUtil.getCMByMid(contact.getMid(), getCoIdParam());
                EnterpriseContact eContact = null;
                if (member instanceof EnterpriseContact) {
                    eContact = (EnterpriseContact) member;
                }
                boolean normalEnter = false;
                if (eContact != null) {
                    normalEnter = eContact.getStatus() == 1 ? true : false;
                }
                if (getMid().equals(contact.getMid()) || bNoTalk || !normalEnter) {
                    ViewUtils.hideView(sharedTitleView.getButtonRight());
                }
            }
            if (onlyShow || isNormalEmp) {
                ViewUtils.hideView(sharedTitleView.getButtonRight());
                ViewUtils.hideViews(this, R.id.button_contact_send, R.id.button_contact_addfriend);
            }
        }
    }

    /**
     * Recursively appends each ancestor department's name to depList, nearest first, and stops at
     * a null or "0" parent id or a department missing from the database.
     */
    private void getSupDep(String depId) {
        // 有上级部门，获取他的上级部门
        String safeId = depId == null ? null : depId.replace("'", "''");
        DepartmentData tmp = getDbUtil().findByWhere(DepartmentData.class, "departmentId = '" + safeId + "'");
        if (tmp != null) {
            if (StrUtil.notEmptyOrNull(tmp.getDepartmentName())) {
                depList.add(tmp.getDepartmentName());
            }
            // Example: Sales has parent East, East has parent HQ, and HQ has parent "0"; starting
            // from East, depList becomes [Sales, East, HQ] and the walk stops at HQ.
            if (tmp.getParentId() != null && !tmp.getParentId().equals("0")) {
                getSupDep(tmp.getParentId());
            }
        }
    }

    /**
     * Asks for confirmation before removal; only the positive button triggers outFromEnterpise,
     * and every button closes the dialog.
     */
    private void outEnterConfirm(final EnterpriseContact tmpContact) {
        Dialog mDialog = DialogUtil.initCommonDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        outFromEnterpise(tmpContact);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        }, "确定要将" + tmpContact.getmName() + "移出本组织?");
        mDialog.show();
    }

    // 把某人移除出企业
    private void outFromEnterpise(final EnterpriseContact contact) {
        // The organization id is set from the removed contact rather than added by default, since
        // setHasCoId is false.
        ServiceParams params = new ServiceParams(EnumData.RequestType.REMOVE_CONTACT.order());
        params.put("mids", contact.getMid());
        params.setHasCoId(false);
        params.setmCoId(contact.getCoId());
        UserService.getDataFromServer(params, new ServiceRequester() {
            @Override
            public void onResult(ResultEx resultEx) {
                // On failure nothing happens: no message, and the screen stays open.
                if (resultEx.isSuccess()) {
                    L.toastLong("移出成功");
                    // The local record is deleted and the contact list flagged for refresh before
                    // the caller receives RESULT_OK.
                    getDbUtil().delete(contact);
                    SytevioApplication.addRf(WorkEnum.RefeshKey.CONTACT);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    // 设置成管理员或取消管理员
    private void setEmpStatus(final String mid, final int status) {
        // Sends the new admin status for the given mid, and on success mirrors the resulting role
        // onto the displayed contact.
        ServiceParams params = new ServiceParams(EnumData.RequestType.CONTACT_SET_ADMIN.order());// 设置成管理员请求
        params.put("mids", mid);
        params.put("status", status + "");
        params.setHasCoId(false);
        // The contact's own organization id is used only when present; otherwise no organization
        // id is set on the request.
        if (StrUtil.notEmptyOrNull(contact.getCoId())) {
            params.setmCoId(contact.getCoId());
        }
        UserService.getDataFromServer(params, new ServiceRequester() {
            @Override
            public void onResult(ResultEx resultEx) {
                if (resultEx.isSuccess()) {
                    // CANCELMANAGER maps to the employee role and SET_BUSI_ADMIN to the
                    // business-admin role; any other status leaves the role unchanged.
                    if (status == EnumDataTwo.EmpStatsType.CANCELMANAGER.value()) {
                        contact.setRole_id(EnumData.RoleStatusEnum.EMPLOYEE.value());
                    } else if (status == EnumDataTwo.EmpStatsType.SET_BUSI_ADMIN.value()) {
                        contact.setRole_id(EnumData.RoleStatusEnum.BUSI_ADMIN.value());
                    }

                    if (getDbUtil() != null) {
                        getDbUtil().update(contact);
                    }
                    // The cache is refreshed before initData runs, because initData reads the
                    // contact back through ContactUtil.
                    ContactUtil.refeshCache(mid, getCoIdParam());
                    L.toastLong("操作成功");
                    // Re-rendering also fires another album request through getAlbumAndAttention.
                    initData();
                    SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
                    SytevioApplication.addRf(WorkEnum.RefeshKey.CONTACT);
                }
            }
        });
    }

    // 设置联系人的各种信息
    private void setContactView(final EnterpriseContact contact) {
        // Fills every profile row from the given contact; it is called from initData and again
        // from getAlbumSuccess, so each branch must set or hide its row instead of relying on
        // earlier state.
        userHeadView.update(contact);
        // The listener captures this call's contact, so the latest render decides which mid and
        // organization EnterpriseInfoActivity opens.
        findViewById(R.id.rlInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactDetailActivity.this, EnterpriseInfoActivity.class);
                intent.putExtra("mid", contact.getMid());
                intent.putExtra("param_coid", contact.getCoId());
                startActivity(intent);
            }
        });
        CommonImageView ivAvatar = (CommonImageView) findViewById(R.id.iv_avatar);
        // Without a logo the avatar falls back to a built-in drawable.
        if (ivAvatar != null && StrUtil.notEmptyOrNull(contact.getmLogo())) {
            getBitmapUtil().loadRound(ivAvatar, contact.getmLogo(),
                    EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
        } else {
            getBitmapUtil().loadRound(ivAvatar, ImageDownloader.Scheme.DRAWABLE.wrap("2130838053"), null);
        }
        TextView tvName = (TextView) findViewById(R.id.tv_contact_name);
        tvName.setText(contact.getmName());

        // Only super admin and business admin get a coloured role badge; a null role or any other
        // role hides it.
        int adminRes = 0;
        Integer roldId = contact.getRole_id();
        if (roldId != null) {
            if (roldId == EnumData.RoleStatusEnum.SUPER_ADMIN.value()) {
                adminRes = R.color.role_3;
            } else if (roldId == EnumData.RoleStatusEnum.BUSI_ADMIN.value()) {
                adminRes = R.color.role_4;
            }
        }
        TextView tvRole = (TextView) findViewById(R.id.tvRole);
        if (adminRes != 0) {
            tvRole.setVisibility(View.VISIBLE);
            tvRole.setBackgroundColor(getResources().getColor(adminRes));
            tvRole.setText(EnumData.RoleStatusEnum.valueOf(roldId).strName());
        } else {
            tvRole.setVisibility(View.GONE);
        }
        if (StrUtil.notEmptyOrNull(contact.getNo())) {
            ViewUtils.setTextView(this, R.id.tv_contact_sytevio_num, getString(R.string.text_sytevio_title)
                    + contact.getNo());
        } else {
            ViewUtils.setTextView(this, R.id.tv_contact_sytevio_num, "");
        }
        // 手机号码赋值
        TextView tvPhone = (TextView) findViewById(R.id.tv_contact_phonenum);
        // An isShowMobile value of 2 shows the placeholder text instead of the number; a missing
        // number with any other flag leaves the row as the layout set it.
        if (null != contact.getIsShowMobile() && 2 == contact.getIsShowMobile()) {
            tvPhone.setText("未公开");
            ViewUtils.showViews(this, R.id.tablerow_phonenum);
        } else if (StrUtil.notEmptyOrNull(contact.getMobile())) {
            tvPhone.setText(ExpressionUtil.getExpressionString(this, contact.getMobile()));
            BaseUtils.stripUnderlines(tvPhone);
            ViewUtils.showViews(this, R.id.tablerow_phonenum);
        }

        // 所属行业
        if (StrUtil.notEmptyOrNull(contact.getTradeName())) {
            ViewUtils.setTextView(this, R.id.tv_hangye, contact.getTradeName());
            ViewUtils.showViews(this, R.id.tablerow_hangye);
        } else {
            ViewUtils.hideViews(this, R.id.tablerow_hangye);
        }

        // 职位职务赋值
        if (StrUtil.notEmptyOrNull(contact.getCompany())) {
            ViewUtils.setTextView(this, R.id.tv_company, contact.getCompany());
            ViewUtils.showViews(this, R.id.tablerow_company);
        }

        TextView tvUrl = (TextView) findViewById(R.id.tv_company_url);
        if (StrUtil.notEmptyOrNull(contact.getmUrl())) {
            tvUrl.setText(ExpressionUtil.getExpressionString(this, contact.getmUrl()));
            BaseUtils.stripUnderlines(tvUrl);
            ViewUtils.showViews(this, R.id.tablerow_company_url);
        }

        // 家乡赋值
        if (StrUtil.notEmptyOrNull(contact.getHometownName())) {
            ViewUtils.setTextView(this, R.id.tv_hometown, contact.getHometownName());
            ViewUtils.showViews(this, R.id.tablerow_hometown);
        } else {
            ViewUtils.hideViews(this, R.id.tablerow_hometown);
        }

        // 所在城市
        if (StrUtil.notEmptyOrNull(contact.getCityName())) {
            ViewUtils.setTextView(this, R.id.tv_city, contact.getCityName());
            ViewUtils.showViews(this, R.id.tablerow_city);
        } else {
            ViewUtils.hideViews(this, R.id.tablerow_city);
        }

        TextView tvEmail = (TextView) findViewById(R.id.tv_email);

        // 邮箱赋值
        if (null != contact.getIsShowEmail() && 2 == contact.getIsShowEmail()) {
            ViewUtils.setTextView(this, R.id.tv_email, "未公开");
            BaseUtils.stripUnderlines(tvEmail);
            ViewUtils.showViews(this, R.id.tablerow_email);
        } else if (StrUtil.notEmptyOrNull(contact.getEmail())) {
            ViewUtils.setTextView(this, R.id.tv_email, ExpressionUtil.getExpressionString(this, contact.getEmail()));
            ViewUtils.showViews(this, R.id.tablerow_email);
        } else {
            ViewUtils.hideViews(this, R.id.tablerow_email);
        }

        // 部门赋值
        if (StrUtil.isEmptyOrNull(contact.getDepartment_id())) {
            ViewUtils.hideViews(this, R.id.tablerow_dep);
        } else {
            // Starts from the contact's own department; if that id is not in the local database
            // the department text is cleared.
            departmentData = getDbUtil().findById(contact.getDepartment_id(), DepartmentData.class);
            TextView tvDep = (TextView) findViewById(R.id.tvDep);
            StringBuffer sbDep = new StringBuffer();
            depList = new ArrayList<String>();
            if (departmentData != null) {
                depList.add(departmentData.getDepartmentName());
                getSupDep(departmentData.getParentId());
                // Walks depList backwards so the top department comes first, with "/" between
                // names; [Sales, East, HQ] becomes "HQ/East/Sales".
                for (int i = depList.size() - 1; i >= 0; i--) {
                    if (i != 0) {
                        sbDep.append(depList.get(i)).append("/");
                    } else {
                        sbDep.append(depList.get(i));
                    }
                }
                if (StrUtil.notEmptyOrNull(sbDep.toString())) {
                    tvDep.setText(sbDep.toString());
                    float textLength = ViewUtils.getTextLength(tvDep.getTextSize(), sbDep.toString());
                    // A path wider than 240 times the device density is left-aligned and a shorter
                    // one right-aligned.
                    if (textLength > 240 * DeviceUtil.getDeviceDensity()) {
                        tvDep.setGravity(Gravity.LEFT);
                    } else {
                        tvDep.setGravity(Gravity.RIGHT);
                    }
                } else {
                    ViewUtils.setTextView(this, R.id.tvDep, "");
                }
            } else {
                ViewUtils.setTextView(this, R.id.tvDep, "");
            }
        }
        findViewById(R.id.tablerow_photo).setVisibility(View.VISIBLE);
    }

    // 获取相册和关注
    private void getAlbumAndAttention() {
        if (contact == null) {
            return;
        }
        ServiceParams params = new ServiceParams(EnumData.RequestType.ALBUMAND_ATTENTION.order());
        params.put("memberId", contact.getMid());
        params.setHasCoId(false);
        if (StrUtil.notEmptyOrNull(contact.getCoId())) {
            params.setmCoId(contact.getCoId());
        }
        UserService.getDataFromServer(params, new ServiceRequester() {
            @Override
            public void onResult(ResultEx resultEx) {
                if (resultEx.isSuccess()) {
                    getAlbumSuccess(resultEx);
                }
            }
        });
    }

    /**
     * Handles the server profile: it saves it, shows up to three album thumbnails, then makes it
     * the current contact and renders again.
     */
    private void getAlbumSuccess(ResultEx resultEx) {
        EnterpriseContact info = resultEx.getDataObject(EnterpriseContact.class);
        if (null != info) {
            // The tag text is cleared on every successful reply.
            ViewUtils.setTextView(this, R.id.tvTag, "");
            ViewUtils.setTextView(this, R.id.tv_company,
                    info.getCompany());
            getDbUtil().save(info);

            List<AttachmentData> gFiles = AttachmentData.fromList(AttachmentData.class, info.getFileList());
            if (StrUtil.listNotNull(gFiles)) {
                int size = gFiles.size();
                String url1 = null;
                String url2 = null;
                String url3 = null;
                // Only lists of one to three files are mapped; with more than three, all URLs stay
                // null and all three icons are hidden below.
                if (size == 1) {
                    url1 = gFiles.get(0).getUrl();
                } else if (size == 2) {
                    url1 = gFiles.get(0).getUrl();
                    url2 = gFiles.get(1).getUrl();
                } else if (size == 3) {
                    url1 = gFiles.get(0).getUrl();
                    url2 = gFiles.get(1).getUrl();
                    url3 = gFiles.get(2).getUrl();
                }

                if (StrUtil.notEmptyOrNull(url1)) {
                    findViewById(R.id.ivIcon1).setVisibility(View.VISIBLE);
                    getBitmapUtil().load(findViewById(R.id.ivIcon1), url1,
                            EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                } else {
                    findViewById(R.id.ivIcon1).setVisibility(View.GONE);
                }

                if (StrUtil.notEmptyOrNull(url2)) {
                    findViewById(R.id.ivIcon2).setVisibility(View.VISIBLE);
                    getBitmapUtil().load(findViewById(R.id.ivIcon2), url2,
                            EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                } else {
                    findViewById(R.id.ivIcon2).setVisibility(View.GONE);
                }

                if (StrUtil.notEmptyOrNull(url3)) {
                    findViewById(R.id.ivIcon3).setVisibility(View.VISIBLE);
                    getBitmapUtil().load(findViewById(R.id.ivIcon3), url3,
                            EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                } else {
                    findViewById(R.id.ivIcon3).setVisibility(View.GONE);
                }
            }
            // From here on, clicks and the settings screen use the server copy instead of the
            // intent copy.
            contact = info;

            setContactView(contact);
        }
    }

    @Override
    protected void onClickDo(View v) {
        if (v == sharedTitleView.getButtonLeft()) {
            setResult(RESULT_OK);
            finish();
        }
        if (v.getId() == R.id.button_contact_send) {// 发消息
            buttonSendClick();
        } else if (v.getId() == R.id.tablerow_photo) {
            photoClick();
        } else if (v.getId() == R.id.tv_email) {// 发邮件
            EMailClick();
        } else if (v.getId() == R.id.iv_avatar) {
            XUtil.viewPicture(this, contact.getmLogo());
        } else if (v.getId() == 10004) {// 拨打电话
            // photoNumber is passed to the dialer and SMS helpers as it stands.
            DeviceUtil.goCallUI(this, photoNumber);
        } else if (v.getId() == 10005) {// 发送短信
            DeviceUtil.sms(this, photoNumber);
        } else if (v.getId() == R.id.topbanner_button_right) {
            Intent newIntent = new Intent(this, ContactDetailSettingActivity.class);
            newIntent.putExtra("contact", contact);
            newIntent.putExtra("param_coid", getCoIdParam());
            // Starts settings with request code 0 and passes the current contact and organization
            // id; its result is handled in onActivityResult.
            startActivityForResult(newIntent, 0);
        }
    }

    // 跳到邮箱
    private void EMailClick() {
        if (contact != null) {
            String email = contact.getEmail();
            if (!StrUtil.isEmptyOrNull(email)) {
                Uri uri;
                try {
                    // ACTION_SENDTO with a mailto URI targets mail apps; any exception while
                    // starting it, such as no app being able to handle it, shows a short toast.
                    uri = Uri.parse("mailto:" + email);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(it);
                } catch (Exception e) {
                    L.toastShort("跳转到邮箱出错！");
                }
            }
        }
    }

    private void photoClick() {
        if (contact != null) {
            XUtil.intoWbZone(contact, this);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }

    /**
     * Opens the chat with this contact's mid and closes the profile, so back from the chat skips
     * this screen.
     */
    private void buttonSendClick() {
        Intent newIntent = new Intent(this, TalkActivity.class);
        newIntent.putExtra("friend_id", contact.getMid());
        startActivity(newIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume loads data; later resumes only report to the analytics agent.
        if (!isLoaded) {
            isLoaded = true;
            initData();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a screen started from here returns result code 87144, this profile closes as well.
        if (resultCode == 87144) {
            finish();
        }
    }
}
