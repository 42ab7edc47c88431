/*
 * Shows and edits the signed-in user's profile. The cached UserInfoData from the local database is
 * drawn first, and then a server fetch replaces it whenever the returned record differs. Each
 * profile row opens an editor activity or a dialog. Each value that comes back is written to the
 * screen and stored in one shared UserInfoParams. modifyUserInfoToNet sends that object once any
 * field in it is set, and after a successful save it resets the object and reloads the profile. A
 * new avatar goes through crop, then upload, then its returned URL is stored in the same params
 * object. EventBus registration in onCreate is paired with unregistration in onDestroy, and
 * REFRESH_USER_INFO events trigger a reload.
 */
package com.fennenor.ss.modules.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.imageselect.assist.SelectAttachEnum;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.LnUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPfCommon;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.loginreg.UpFileData;
import com.fennenor.ss.data.net.loginreg.params.UserInfoParams;
import com.fennenor.ss.modules.loginreg.RegActivity;
import com.fennenor.ss.modules.setting.assist.GendorView;
import com.fennenor.ss.modules.setting.data.IndustryData;
import com.fennenor.ss.modules.setting.data.UserInfoData;
import com.fennenor.ss.modules.setting.modify.BindPhoneActivity;
import com.fennenor.ss.modules.setting.modify.ModifyProvinceActivity;
import com.fennenor.ss.modules.setting.modify.ModifyPwActivity;
import com.fennenor.ss.modules.setting.modify.ModifySignatureActivity;
import com.fennenor.ss.modules.setting.modify.ModifyUserNameActivity;
import com.fennenor.ss.modules.setting.modify.ModifySytevioNameActivity;
import com.fennenor.ss.service.OnDismiss;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.data.LocalNetPath;
import com.sytevio.utils.view.CommonImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnDismiss so the GendorView can call back into dismiss once a gender is picked.
 */
public class SettingUserInfoActivity extends SharedDetailTitleActivity implements OnDismiss{
    /**
     * Self-reference used inside anonymous listeners, where this would mean the listener object.
     */
    private SettingUserInfoActivity ctx;
    /**
     * Last known profile record; null until the database or the server supplies one, so several
     * handlers check it before use.
     */
    private UserInfoData infoData;
    private CommonImageView ivAvatar;
    /**
     * Pending edits to send; a null field means unchanged, and the object is reset only after a
     * successful save.
     */
    private UserInfoParams paramInfoParams;
    /**
     * Text of the industry list, stored in WPfCommon under industry_data and parsed lazily by
     * getIndustryMap.
     */
    private String industryStr;
    /**
     * Maps dictId to dictValue in the order the list was parsed; built once and not rebuilt.
     */
    private Map<String, String> industryMap;
    private GendorView gendorView;
    /**
     * Held in a field so the item click listener can dismiss the industry dialog it belongs to.
     */
    private Dialog infoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_userinfo);
        // Registered before the first network load; onEvent is the receiving method, and onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        ctx = this;
        initView();
        initData();
    }

    /**
     * Only REFRESH_USER_INFO causes a reload; passing false means the reload will not post that
     * same sticky event again, so the event cannot loop back here.
     */
    public void onEvent(RefreshEvent event) {
        if (event.type == EnumDataTwo.RefreshEnum.REFRESH_USER_INFO.getValue()) {
            getUserInfoFromNet(false);
        }
    }


    private void initView() {
        // The right title button is shown and wired only when XUtil.hasNoCo() returns true.
        if (XUtil.hasNoCo()) {
            Button buttonStringRight = sharedTitleView.getButtonStringRight();
            buttonStringRight.setText("设置");
            buttonStringRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startToActivity(SettingGeneralActivity.class);
                }
            });
            ViewUtils.showView(buttonStringRight);
        }
        ivAvatar = (CommonImageView) findViewById(R.id.iv_avatar);
        // Every listed row and the avatar image are routed to this activity's onClick.
        ViewUtils.bindClickListenerOnViews(this, this, R.id.iv_avatar, R.id.tablerow_userinfo_avatar,
                R.id.tablerow_userinfo_username, R.id.tablerow_userinfo_sytevio, R.id.tablerow_userinfo_phone,
                R.id.tablerow_userinfo_email, R.id.tablerow_userinfo_gender, R.id.tablerow_userinfo_city,
                R.id.tablerow_userinfo_hometown, R.id.tablerow_userinfo_signature, R.id.tablerow_change_pw,
                R.id.tablerow_userinfo_business, R.id.tablerow_userinfo_company, R.id.tablerow_userinfo_company_url);
    }

    /**
     * The cached record is drawn first so the screen is filled at once; the server fetch always
     * runs afterwards, while the industry list is requested only when no cached text exists.
     */
    private void initData() {
        infoData = getDbUtil().findById(getMid(), UserInfoData.class);
        if (infoData != null) {
            setUserInfoView();
        }
        getUserInfoFromNet(false);
        industryStr = WPfCommon.getInstance().get("industry_data", String.class);
        if (StrUtil.isEmptyOrNull(industryStr)) {
            getIndustryList();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pending edits are sent after the default back handling; modifyUserInfoToNet does nothing
        // when no field has changed.
        modifyUserInfoToNet();
    }

    /**
     * Stores the result only when the list is non-empty, so an empty reply leaves industryStr
     * empty and getIndustryMap keeps returning null.
     */
    private void getIndustryList() {
        UserService.getDataFromServer(new ServiceParams(EnumData.RequestType.INDUSTRY_LIST.order()), new ServiceRequester() {
            @Override
            public void onResult(ResultEx resultEx) {
                List<IndustryData> industryDatas = resultEx.getDataArray(IndustryData.class);
                if (StrUtil.listNotNull(industryDatas)) {
                    industryStr = industryDatas.toString();
                    WPfCommon.getInstance().put("industry_data", industryStr);
                }
            }
        });
    }

    /**
     * Sends only if at least one field is set. Company and URL must be non-empty, while the other
     * fields only need to be non-null. For example, after a city pick cityId is "37", so the
     * request goes out. On success the params are reset, the profile is reloaded with
     * modifyed=true, and contacts are synced. On failure the params are kept, so the next call
     * sends them again.
     */
    private void modifyUserInfoToNet() {
        if (getParamUserInfo() != null) {
            if (getParamUserInfo().getCityId() != null || getParamUserInfo().getmSign() != null
                    || getParamUserInfo().getSex() != null || getParamUserInfo().getmLogo() != null
                    || getParamUserInfo().getmName() != null || getParamUserInfo().getmNo() != null
                    || getParamUserInfo().getTradeId() != null || getParamUserInfo().getHometown() != null
                    || StrUtil.notEmptyOrNull(getParamUserInfo().getCompany()) || StrUtil.notEmptyOrNull(getParamUserInfo().getmUrl())) {
                UserService.getDataFromServer(getParamUserInfo(), new ServiceRequester(this) {

                    @Override
                    public void onResult(ResultEx resultEx) {
                        if (resultEx.isSuccess()) {
                            getParamUserInfo().reset();
                            getUserInfoFromNet(true);
                            ContactUtil.syncAllCoContacts();
                            ContactUtil.syncMembers();
                        }
                    }
                });
            } else {
                if (L.D) {
                    L.e("没有修改用户消息，直接返回");
                }
            }
        }
    }

    /**
     * Lazily creates one shared instance, so edits made one after another build up in the same
     * request object.
     */
    public UserInfoParams getParamUserInfo() {
        if (paramInfoParams == null) {
            paramInfoParams = new UserInfoParams(EnumData.RequestType.MODIFY_USER_INFO.order());
        }
        return paramInfoParams;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == 1001) {
            dialog = DialogUtil.initAvatarDialog(this, this);
        } else if (id == 1002) {
            dialog = DialogUtil.initGenderDialog(this, listener, getGendorView());
        } else if (id == 1005) {
            dialog = DialogUtil.commonLoadingDialog(this, getString(R.string.dialog_upload));
            dialog.setCancelable(false);
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Built once and reused, with its initial check taken from infoData's sex; the gender row
     * opens dialog 1002 only when infoData is present.
     */
    public GendorView getGendorView() {
        if (gendorView == null) {
            gendorView = new GendorView(ctx);
            gendorView.setDismiss(this);
            gendorView.setChecked(infoData.getSex());
        }

        return gendorView;
    }

    /**
     * Button listener for the gender dialog: applies the current selection before closing.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            setGendor();
            dialog.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The left title button also sends any pending edits, before the normal click routing
        // below.
        if (v == sharedTitleView.getButtonLeft()) {
            modifyUserInfoToNet();
        }
        if (v.getId() == R.id.tablerow_userinfo_avatar) { //修改头像
            modifyAvatar();
        } else if (v.getId() == R.id.iv_avatar) {
            // Tapping the avatar opens the full picture when a logo URL exists, otherwise it
            // starts picking a new avatar; it does nothing before any profile has loaded.
            if (infoData != null) {
                if (StrUtil.notEmptyOrNull(infoData.getmLogo())) {
                    XUtil.viewPicture(ctx, infoData.getmLogo());
                } else {
                    modifyAvatar();
                }
            }
        } else if (v.getId() == R.id.tablerow_userinfo_username) { //用户名
            modifyUsername();
        } else if (v.getId() == R.id.tablerow_userinfo_sytevio) { //微恰号
            modifySytevioName();
        } else if (v.getId() == R.id.tablerow_userinfo_phone) { //绑定手机号
            bindingPhone();
        } else if (v.getId() == R.id.tablerow_userinfo_email) { //绑定邮箱
            bindingEmail();
        } else if (v.getId() == R.id.tablerow_userinfo_business) { //所属行业
            industryClickDo();
        } else if (v.getId() == R.id.tablerow_userinfo_company) { //公司名称
            modifyCompany();
        } else if (v.getId() == R.id.tablerow_userinfo_company_url) { //公司URL
            modifyContactUrl();
        } else if (v.getId() == R.id.tablerow_userinfo_gender) { //性别
            if (infoData != null) {
                showDialog(1002);
            }
        } else if (v.getId() == R.id.tablerow_userinfo_city) {
            // City and hometown share one picker activity; the request code (104 or 122) tells
            // onActivityResult which field to fill.
            startToActivityForResult(ModifyProvinceActivity.class, getString(R.string.setting_userinfo_city),
                    104);
        } else if (v.getId() == R.id.tablerow_userinfo_hometown) {
            startToActivityForResult(ModifyProvinceActivity.class, getString(R.string.setting_userinfo_hometown),
                    122);
        } else if (v.getId() == R.id.tablerow_userinfo_signature) {
            modifySignature();
        } else if (v.getId() == R.id.tablerow_change_pw) {
            startToActivity(ModifyPwActivity.class, getString(R.string.setting_change_pw));
        }
    }

    private void modifyAvatar() {
        // The crop type used here is read again in onActivityResult to locate the cropped file.
        SelectMediaUtils.addPicWithCrop(ctx, SelectAttachEnum.CropTypeEunm.USER_AVATAR.value());
    }

    /**
     * Works only when the industry map is available. The preselected item comes from the record's
     * trade id, then the pending trade id, then key "1". For example, trade id "5" preselects
     * map.get("5"). The chosen text is mapped back to its key by a case-insensitive value match,
     * and if several keys match, the last one in map order wins. The new trade id is not sent
     * here; it goes out with the next save.
     */
    private void industryClickDo() {
        if (getIndustryMap() != null) {
            String[] items = getIndustryMap().values().toArray(new String[]{});
            String tradeId = infoData != null ? infoData.getTradeId() : null;
            if (StrUtil.isEmptyOrNull(tradeId) && getParamUserInfo() != null) {
                tradeId = getParamUserInfo().getTradeId();
            }
            String checkedStr = "";
            if (StrUtil.notEmptyOrNull(tradeId)) {
                checkedStr = getIndustryMap().get(tradeId);
            } else {
                checkedStr = getIndustryMap().get("1");
            }
            infoDialog = DialogUtil.initLongCheckedClickDialog(ctx, "选择行业", items, checkedStr, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView = (TextView) v.findViewById(R.id.tv_dlg_title);
                    infoDialog.dismiss();
                    String selStr = textView.getText().toString();
                    for (String string : getIndustryMap().keySet()) {
                        String tmpValue = getIndustryMap().get(string);
                        if (tmpValue.equalsIgnoreCase(selStr)) {
                            getParamUserInfo().setTradeId(string);
                        }
                    }
                    ViewUtils.setTextView(ctx, R.id.tv_business, selStr);
                }
            });
            if (infoDialog != null) {
                infoDialog.show();
            }
        }
    }

    /**
     * Returns null while there is no industry text or it parses to an empty list; once built, the
     * map is reused even if industryStr changes later.
     */
    public Map<String, String> getIndustryMap() {
        if (industryMap == null && StrUtil.notEmptyOrNull(industryStr)) {
            List<IndustryData> industryDatas = JSON.parseArray(industryStr, IndustryData.class);
            if (StrUtil.listNotNull(industryDatas)) {
                industryMap = new LinkedHashMap<String, String>();
                for (IndustryData tpData : industryDatas) {
                    industryMap.put(tpData.getDictId(), tpData.getDictValue());
                }
            }
        }
        return industryMap;
    }

    /**
     * Opens the bind screen with an email label and the current record.
     */
    private void bindingEmail() {
        // 跳转绑定邮箱
        startToActivity(BindPhoneActivity.class, "邮箱", infoData);
    }

    /**
     * A bind status of 1 opens the bind screen for the phone; any other status opens the
     * registration screen with type "3".
     */
    private void bindingPhone() {
        if (infoData == null) {
            return;
        }
        if (infoData.getBindStatus() == 1) {
            startToActivity(BindPhoneActivity.class, "手机号", infoData);
        } else {
            Intent intent = new Intent(ctx, RegActivity.class);
            intent.putExtra("type", "3");
            startActivity(intent);
        }
    }

    /**
     * Passes the current number with count and flag set to "0"; the result arrives under request
     * code 102.
     */
    private void modifySytevioName() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("title", getString(R.string.setting_userinfo_wequanum));
        map.put("sytevio", ViewUtils.getTextView(ctx, R.id.tv_weqianum));
        map.put("sytevio_count", "0");
        map.put("sytevio_flag", "0");
        startToActivityForResult(ModifySytevioNameActivity.class, map, 102);
    }

    /**
     * Passes the current signature; the result arrives under request code 101.
     */
    private void modifySignature() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("title", getString(R.string.setting_userinfo_signature));
        map.put("signature", ViewUtils.getTextView(ctx, R.id.tv_signature));
        startToActivityForResult(ModifySignatureActivity.class, map, 101);
    }

    /**
     * Passes the current name with text type "2"; the result arrives under request code 100.
     */
    private void modifyUsername() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("title", getString(R.string.setting_userinfo_username));
        map.put("name", ViewUtils.getTextView(ctx, R.id.tv_username));
        map.put("key_modify_text_type", "2");
        startToActivityForResult(ModifyUserNameActivity.class, map, 100);
    }

    /**
     * Reuses the name editor for the company, with basedata "true"; request code 123 separates its
     * result from the user name.
     */
    private void modifyCompany() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("title", getString(R.string.setting_userinfo_company));
        map.put("name", ViewUtils.getTextView(ctx, R.id.tv_company));
        map.put("basedata", "true");
        map.put("key_modify_text_type", "2");
        startToActivityForResult(ModifyUserNameActivity.class, map, 123);
    }

    private void modifyContactUrl() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("title", getString(R.string.setting_userinfo_company_url));
        String defText = ViewUtils.getTextView(ctx, R.id.tv_company_url);
        if (StrUtil.isEmptyOrNull(defText)) {
            defText = "http://";
        }
        map.put("name", defText);
        map.put("basedata", "true");
        map.put("key_modify_text_type", "1");
        map.put("key_modify_text_length", "300");
        startToActivityForResult(ModifyUserNameActivity.class, map, 124);
    }

    /**
     * On a successful reply with data, posts a sticky refresh event when modifyed is true and no
     * company id is set. The new record replaces infoData and is redrawn only when its toString
     * differs from the current one, compared ignoring case, so an unchanged profile is not
     * redrawn.
     */
    private void getUserInfoFromNet(final boolean modifyed) {
        ContactUtil.getUseInfoFromNt(new ServiceRequester(this) {

            @Override
            public void onResult(ResultEx result) {
                if (result.isSuccess()) {
                    UserInfoData tmpData = result.getDataObject(UserInfoData.class);
                    if (tmpData != null) {
                        if (modifyed && StrUtil.isEmptyOrNull(SytevioApplication.getgMCoId())) {
                            EventBus.getDefault().postSticky(new RefreshEvent(EnumDataTwo.RefreshEnum.REFRESH_USER_INFO.getValue()));
                        }
                        if (infoData == null || !infoData.toString().equalsIgnoreCase(tmpData.toString())) {
                            infoData = tmpData;
                            setUserInfoView();
                        } else {
                            if (L.D) {
                                L.e("没有修改");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Requires infoData to be non-null. The user name is read from the login user, not from
     * infoData. Each text row is set to "" when its value is empty, so a value from an earlier
     * record does not stay on screen, and the phone row shows a fixed placeholder instead.
     */
    private void setUserInfoView() {
        String avatar = infoData.getmLogo();
        if (StrUtil.notEmptyOrNull(avatar)) {
            GlobalUtil.loadAvatar(ctx, avatar, ivAvatar);
        } else {
            ivAvatar.setImageResource(R.drawable.people);
        }
        String name = getLoginUser().getmName();
        if (StrUtil.notEmptyOrNull(name)) {
            ViewUtils.setTextView(this, R.id.tv_username, name);
        } else {
            ViewUtils.setTextView(this, R.id.tv_username, "");
        }
        String sytevioNum = infoData.getmNo();
        if (StrUtil.notEmptyOrNull(sytevioNum)) {
            ViewUtils.setTextView(this, R.id.tv_weqianum, sytevioNum);
        } else {
            ViewUtils.setTextView(this, R.id.tv_weqianum, "");
        }
        String pno = "未绑定";
        if (StrUtil.notEmptyOrNull(infoData.getMobile())) {
            pno = infoData.getMobile();
        }
        ViewUtils.setTextView(this, R.id.tv_phone, pno);
        String pmail = "";
        if (StrUtil.notEmptyOrNull(infoData.getEmail())) {
            pmail = infoData.getEmail();
        }
        ViewUtils.setTextView(this, R.id.tv_email, pmail);

        // The sytevio number row is disabled once no_update_count is 1 or more.
        if (infoData.getNo_update_count() >= 1) {
            findViewById(R.id.tablerow_userinfo_sytevio).setEnabled(false);
        } else {
            findViewById(R.id.tablerow_userinfo_sytevio).setEnabled(true);
        }

        // setGender also updates the pending sex; passing the record's own value clears it, so a
        // plain redraw creates no pending change.
        setGender(infoData.getSex());

        String city = infoData.getCityName();
        if (StrUtil.notEmptyOrNull(city)) {
            ViewUtils.setTextView(this, R.id.tv_city, city);
        } else {
            ViewUtils.setTextView(this, R.id.tv_city, "");
        }
        String hometown = infoData.getHometownName();
        if (StrUtil.notEmptyOrNull(hometown)) {
            ViewUtils.setTextView(this, R.id.tv_hometown, hometown);
        } else {
            ViewUtils.setTextView(this, R.id.tv_hometown, "");
        }
        String signature = infoData.getmSign();
        if (StrUtil.notEmptyOrNull(signature)) {
            ViewUtils.setTextView(this, R.id.tv_signature, signature);
        } else {
            ViewUtils.setTextView(this, R.id.tv_signature, "");
        }
        String tradeName = infoData.getTradeName();
        if (StrUtil.notEmptyOrNull(tradeName)) {
            ViewUtils.setTextView(this, R.id.tv_business, tradeName);
        } else {
            ViewUtils.setTextView(this, R.id.tv_business, "");
        }

        String companyName = infoData.getCompany();
        if (StrUtil.notEmptyOrNull(companyName)) {
            ViewUtils.setTextView(this, R.id.tv_company, companyName);
        } else {
            ViewUtils.setTextView(this, R.id.tv_company, "");
        }

        String mUrl = infoData.getmUrl();
        if (StrUtil.notEmptyOrNull(mUrl)) {
            ViewUtils.setTextView(this, R.id.tv_company_url, mUrl);
        } else {
            ViewUtils.setTextView(this, R.id.tv_company_url, "");
        }
    }

    /**
     * A null gender blanks the text and leaves the pending value untouched. A code with no enum
     * match leaves the text as it was but still updates the pending value.
     */
    private void setGender(Integer gender) {
        if (null != gender) {
            EnumData.GenderEnum genderEnum = EnumData.GenderEnum.valueOf(gender.intValue());
            if (null != genderEnum) {
                ViewUtils.setTextView(this, R.id.tv_gender, genderEnum.strName());
            }
            if (null != infoData) {
                if (infoData.getSex() != gender) {
                    getParamUserInfo().setSex(gender);
                } else {
                    getParamUserInfo().setSex(null);
                }
            } else {
                getParamUserInfo().setSex(gender);
            }
        } else {
            ViewUtils.setTextView(this, R.id.tv_gender, "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. Each editor case shows the returned value, sets one
        // pending field and saves at once. A missing cid defaults to 0, so the id sent is "0"; for
        // example, cid 37 becomes "37". The login user's name changes only when the returned name
        // is non-empty.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case 104: {
                        String addressName = data.getStringExtra("addressname");
                        int id = data.getIntExtra("cid", 0);
                        ViewUtils.setTextView(this, R.id.tv_city, addressName);
                        getParamUserInfo().setCityId("" + id);
                        modifyUserInfoToNet();
                        break;
                    }
                    case 122: {
                        String hometownName = data.getStringExtra("addressname");
                        int hometownid = data.getIntExtra("cid", 0);
                        ViewUtils.setTextView(this, R.id.tv_hometown, hometownName);
                        getParamUserInfo().setHometown("" + hometownid);
                        modifyUserInfoToNet();
                        break;
                    }
                    case 100: {
                        String name = data.getStringExtra("name");
                        ViewUtils.setTextView(this, R.id.tv_username, name);
                        getParamUserInfo().setmName(name);
                        if (StrUtil.notEmptyOrNull(name)) {
                            getLoginUser().setmName(name);
                        }
                        modifyUserInfoToNet();
                        break;
                    }
                    case 123: {
                        String company = data.getStringExtra("name");
                        ViewUtils.setTextView(this, R.id.tv_company, company);
                        getParamUserInfo().setCompany(company);
                        modifyUserInfoToNet();
                        break;
                    }
                    case 124: {
                        String companyUrl = data.getStringExtra("name");
                        ViewUtils.setTextView(this, R.id.tv_company_url, companyUrl);
                        getParamUserInfo().setmUrl(companyUrl);
                        modifyUserInfoToNet();
                        break;
                    }
                    case 101: {
                        String signature = data.getStringExtra("signature");
                        ViewUtils.setTextView(this, R.id.tv_signature, signature);
                        getParamUserInfo().setmSign(signature);
                        modifyUserInfoToNet();
                        break;
                    }
                    case 102: {
                        String sytevio = data.getStringExtra("sytevio");
                        ViewUtils.setTextView(this, R.id.tv_weqianum, sytevio);
                        getParamUserInfo().setmNo(sytevio);
                        modifyUserInfoToNet();
                        break;
                    }
                    default:
                        break;
                }
            }
            // cropped avatar result
            if (requestCode == 311) {
                String avaStr = SelectMediaUtils.getCropPath(SelectAttachEnum.CropTypeEunm.USER_AVATAR.value());
                String realStr = ImageDownloader.Scheme.FILE.wrap(avaStr);
                // Clears any cached bitmap for this file URI before loading, so an older image
                // stored under the same URI is not shown.
                SytevioApplication.getInstance().getBitmapUtil().clearCache(realStr);
                SytevioApplication.getInstance().getBitmapUtil().loadRound(ivAvatar, realStr, null);
                sendPic(avaStr);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only logs, and only in debug builds; the user sees no message.
     */
    private void uploadError() {
        if (L.D) {
            L.e("upload user pic error");
        }
    }

    @Override
    public void dismiss() {
        dismissDialog(1002);
        setGendor();
    }

    private void setGendor() {
        // Reads the checked value from the gender view and passes it through setGender, which
        // updates both the text and the pending value.
        setGender(getGendorView().getChecd());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The isBind flag is consumed once: it is cleared, then the profile reloads, so a binding
        // finished on another screen shows up on return.
        SytevioApplication.addRf(WorkEnum.RefeshKey.CONTACT);
        if (SytevioApplication.getInstance().isBind) {
            SytevioApplication.getInstance().setBind(false);
            getUserInfoFromNet(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // 上传图片
    private void sendPic(final String path) {
        try {
            ServiceParams params = new ServiceParams(EnumData.RequestType.UPLOAD_USER_PIC.order());
            L.e(path);
            InputStream inputStream = new FileInputStream(new File(path));
            if (inputStream != null) {
                params.put("uploadFile", inputStream, StrUtil.getPhotoFileName(), "image/jpeg");
                params.put("fileType", "" + EnumData.AttachType.PICTURE.value());
                UserService.getDataFromServerForUpFile(true, params,
                        new ServiceRequester(ctx) {

                            @Override
                            public void onResult(ResultEx result) {
                                if (result.isSuccess()) {
                                    UpFileData upFile = result.getDataObject(UpFileData.class);
                                    updateSuccess(path, upFile);
                                } else {
                                    uploadError();
                                }
                            }

                            @Override
                            public void onError(Integer errCode) {
                                super.onError(errCode);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the uploaded URL in the pending params and the login user, and saves a
     * local-to-remote path mapping. With a record loaded, it also keeps the local path under the
     * mobile and number keys. It then saves, which sends mLogo. A null upload result is only
     * logged.
     */
    private void updateSuccess(String path, UpFileData upFile) {
        if (upFile != null) {
            String fileUrl = upFile.getUrl();
            getParamUserInfo().setmLogo(fileUrl);
            getLoginUser().setmLogo(fileUrl);
            LocalNetPath localNetPath = new LocalNetPath(path, fileUrl, EnumData.MsgTypeEnum.IMAGE.value());
            LnUtil.saveData(localNetPath);
            if (infoData != null) {
                WPfCommon.getInstance().put(infoData.getMobile(), path);
                WPfCommon.getInstance().put(infoData.getmNo(), path);
            }
            modifyUserInfoToNet();
        } else {
            uploadError();
        }
    }
}
