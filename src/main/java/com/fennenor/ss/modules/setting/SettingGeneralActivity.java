/*
 * Settings screen that toggles a stored screenshot flag, picks a font size, clears chat records or
 * the whole local database, opens sub-settings and the assistant chat, and logs out. initView
 * binds the rows and builds the clear-record and clear-database dialogs once, then initData sets
 * the checkbox from WPfCommon. Every row click and every dialog confirm button arrives in onClick
 * and is matched by view id. A confirm dismisses its dialog before running clearRecord, dataInit
 * or logout. Logout sends a server request without waiting for the reply, resets app data, opens
 * login and then closes the screens behind it after a short delay.
 */
package com.fennenor.ss.modules.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.db.DBHelper;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.WPfCommon;
import com.fennenor.ss.data.global.CoConfig;
import com.fennenor.ss.data.global.PushConfig;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.modules.BottomMenuActivity;
import com.fennenor.ss.modules.loginreg.LoginActivity;
import com.fennenor.ss.modules.setting.notify.SettingNewNotifyActivity;
import com.fennenor.ss.modules.wq.talk.TalkActivity;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.BitmapInit;
import com.sytevio.utils.DeviceUtil;
import com.sytevio.utils.L;
import com.sytevio.utils.ViewUtils;

public class SettingGeneralActivity extends SharedDetailTitleActivity {

    /**
     * Mirrors the "shot_set" flag in WPfCommon; both the checkbox itself and its table row change
     * it.
     */
    private CheckBox cbShot;
    /**
     * Holds this activity so the anonymous dialog listener and goToSSAssistant can build dialogs
     * and start activities from it.
     */
    private Context ctx;
    /**
     * Built once in initView and reused for every show; its confirm button comes back through
     * onClick.
     */
    private Dialog clearRecordDialog;
    private Dialog clearDbDialog;
    /**
     * Rebuilt on every font-size click so it marks the size stored at that moment; the item
     * listener also reads this field to dismiss it.
     */
    private Dialog fontSizeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_general);
        sharedTitleView.initTopBanner("设置");
        ctx = this;
        // initView must run before initData, because initData sets cbShot, which initView looks up
        // and attaches the listener to.
        initView();
        initData();
    }

    private void initView() {
        cbShot = (CheckBox) findViewById(R.id.cbShot);
        // Persists each change to WPfCommon; setChecked with the state the box already has does
        // not fire this listener again, so the calls inside cannot loop.
        cbShot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbShot.setChecked(true);
                    WPfCommon.getInstance().put("shot_set", true);
                } else {
                    cbShot.setChecked(false);
                    WPfCommon.getInstance().put("shot_set", false);
                }
            }
        });
        // Passed this activity twice, so the dialog's confirm click is handled by onClick below.
        clearRecordDialog = DialogUtil.initClearRecordDialog(this, this);
        ViewUtils.bindClickListenerOnViews(this, this, R.id.talkSetting, R.id.tablerow_clear_record,
                R.id.tablerow_notify_type, R.id.tablerow_setting_data_init, R.id.tablerow_font_size,
                R.id.tablerow_exit, R.id.tablerow_about, R.id.tablerow_shot,R.id.tablerow_ss_assistant);
        clearDbDialog = DialogUtil.initClearDbDialog(this, this);

        // When CoConfig.setting_share is set the screenshot row is hidden, but initData still
        // loads the flag into the checkbox.
        if (CoConfig.setting_share) {
            ViewUtils.hideViews(this, R.id.tablerow_shot);
        }

        initFont();

    }


    private void initFont() {
        WPf wpf = WPf.getInstance();
        // The stored int falls back to NORMAL's value when "font_size" was never saved; the null
        // check guards the label against valueOf returning no type.
        EnumData.FontSizeType fontSizeType = EnumData.FontSizeType
                .valueOf(wpf.get("font_size", Integer.class, EnumData.FontSizeType.NORMAL.value()));
        if (null != fontSizeType) {
            ViewUtils.setTextView(this, R.id.tv_font_size, "" + fontSizeType.strName());
        }
    }

    private void initData() {
        // Defaults to unchecked when the flag was never stored; the listener is already attached,
        // so a state change here writes the same value back.
        if (WPfCommon.getInstance().get("shot_set", Boolean.class, false)) {
            cbShot.setChecked(true);
        } else {
            cbShot.setChecked(false);
        }

    }

    /**
     * Only dialog id 1006, requested by the exit row through showDialog, is built here; the
     * platform keeps the created dialog for later showDialog calls.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        if (id == 1006) {
            return DialogUtil.iniLogoutDialog(this, this);
        }
        return super.onCreateDialog(id);

    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the branches below match on view id, and the
        // dialog confirm ids are plain numbers rather than layout ids.
        super.onClick(v);
        if (v.getId() == 100896) {
            // 清空聊天记录对话框的确认按钮
            clearRecordDialog.dismiss();
            // The dialog is dismissed before the deletes run, so it is gone whatever clearRecord
            // does.
            clearRecord();

        } else if (v.getId() == R.id.talkSetting) {
            startToActivity(SettingTalkActivity.class, "聊天设置");
        } else if (v.getId() == R.id.tablerow_clear_record) {
            clearRecordDialog.show();
        } else if (v.getId() == R.id.tablerow_notify_type) {
            startToActivity(SettingNewNotifyActivity.class, "新消息提醒");
        } else if (v.getId() == R.id.tablerow_font_size) {
            fontSizeClick();
        } else if (v.getId() == R.id.tablerow_shot) {
            // Toggles from the current checkbox state; the setChecked call also fires the checkbox
            // listener, which stores the same value a second time.
            if (cbShot.isChecked()) {
                cbShot.setChecked(false);
                WPfCommon.getInstance().put("shot_set", false);
            } else {
                cbShot.setChecked(true);
                WPfCommon.getInstance().put("shot_set", true);
            }

        } else if (v.getId() == R.id.tablerow_setting_data_init) {
            clearDbDialog.show();
        } else if (v.getId() == 100895) {
            // 数据初始化对话框的确认按钮
            clearDbDialog.dismiss();
            // Dismissed first, then the full reset runs on the UI thread.
            dataInit();
        } else if (v.getId() == R.id.tablerow_about) {
            startToActivity(SettingAboutActivity.class, "关于");
        } else if (v.getId() == R.id.tablerow_exit) {
            // 退出登录
            showDialog(1006);
        } else if (v.getId() == 10001) {
            // 退出登录对话框的确认按钮
            logout();
        } else if (v.getId() == R.id.tablerow_ss_assistant) {
            goToSSAssistant();
        }
    }

    /**
     * Takes the EnterpriseContact that findByWhere returns for status 3. If there is none,
     * ContactUtil.loadSSAssistant is started and the user is asked to try again instead of
     * waiting; otherwise TalkActivity opens on that contact's mid with bWx false.
     */
    private void goToSSAssistant() {
        EnterpriseContact enterpriseContact = getDbUtil().findByWhere(EnterpriseContact.class, "status = 3");
        if (null == enterpriseContact) {
            ContactUtil.loadSSAssistant();
            L.toastShort("商商助手数据不同步，请再试一次！");
        }else{
            Intent intent = new Intent(ctx, TalkActivity.class);
            intent.putExtra("friend_id", enterpriseContact.getMid());
            intent.putExtra("bWx", false);
            ctx.startActivity(intent);
        }
    }

    private void fontSizeClick() {
        // The item order fixes the positions 0 to 4 that the click listener switches on, so this
        // array and the switch must change together.
        String[] strItems = new String[] { EnumData.FontSizeType.SMALL.strName(), EnumData.FontSizeType.NORMAL.strName(),
                EnumData.FontSizeType.BIG.strName(), EnumData.FontSizeType.VERY_BIG.strName(),
                EnumData.FontSizeType.VERY_VERY_BIG.strName() };
        WPf wpf = WPf.getInstance();
        // Read so the dialog can mark the current size as checked; a missing value shows NORMAL.
        EnumData.FontSizeType fontSizeType = EnumData.FontSizeType
                .valueOf(wpf.get("font_size", Integer.class, EnumData.FontSizeType.NORMAL.value()));
        fontSizeDialog = DialogUtil.initLongCheckedClickDialog(ctx, "字体大小", strItems, fontSizeType.strName(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The clicked item carries its position as the Integer tag of its title
                        // view; for example tag 3 stores VERY_BIG's value, and a tag outside 0 to
                        // 4 keeps NORMAL.
                        TextView tv_dlg_title = (TextView) v.findViewById(R.id.tv_dlg_title);
                        fontSizeDialog.dismiss();
                        int fontSize = EnumData.FontSizeType.NORMAL.value();
                        switch ((Integer) tv_dlg_title.getTag()) {
                            case 0:
                                fontSize = EnumData.FontSizeType.SMALL.value();
                                break;
                            case 1:
                                fontSize = EnumData.FontSizeType.NORMAL.value();
                                break;
                            case 2:
                                fontSize = EnumData.FontSizeType.BIG.value();
                                break;
                            case 3:
                                fontSize = EnumData.FontSizeType.VERY_BIG.value();
                                break;
                            case 4:
                                fontSize = EnumData.FontSizeType.VERY_VERY_BIG.value();
                                break;
                        }
                        // initFont runs right after saving so the row label shows the new size
                        // without reopening the screen.
                        WPf.getInstance().put("font_size", fontSize);
                        initFont();
                    }
                });
        fontSizeDialog.show();
    }

    /**
     * 数据初始化
     */
    private void dataInit() {
        // 删除所有联系人的头像
        XUtil.removeDownContact();

        // 清空数据库
        DBHelper.clearAllTable();

        // The application's db util can be null here, in which case the step that marks every
        // message read is skipped.
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        if (null != dbUtil) {
            // 设置所有的信息都为已读
            dbUtil.readAllByWhere(MsgData.class, "readed = 1");
        }

        // 联系人数据清空
        SytevioApplication.getInstance().getContactCache().evictAll();

        // Message center and bottom bar are refreshed after the tables and caches above are
        // emptied, so they show the cleared state.
        BaseUtils.initMsgCenter(null);
        XUtil.refreshBottom(this);

        WPf wPf = WPf.getInstance();
        if (null != wPf.getCachedObjs())
            wPf.getCachedObjs().evictAll();
        // The WPf cache is emptied and the stored instance dropped, so the cached object is not
        // reused after the reset.
        WPf.setInstance(null);

        // 清空加载不成功的集合
        BitmapInit.getInstance().getErrList().clear();
        // 清空保存的图片
        this.getBitmapUtil().clearCache();
        // Contacts are fetched again only after every local store above has been cleared.
        L.toastShort(R.string.tip_clear_db_finish);
        // 获取数据
        ContactUtil.getFullContacts(this);

    }


    /**
     * 清空相关的消息记录
     */
    private void clearRecord() {
        // Every MsgData row is removed, but only the discussion progress and talk list rows whose
        // company id equals SytevioApplication.getgMCoId.
        getDbUtil().clear(MsgData.class);
        getDbUtil().deleteByWhere(DiscussProgress.class, "gCoId='" + SytevioApplication.getgMCoId() + "'");
        getDbUtil().deleteByWhere(TalkListData.class, "coId='" + SytevioApplication.getgMCoId() + "'");
        // Then marks everything read through XUtil.mcRead with "readAll".
        readDo();
        L.toastShort(R.string.tip_clear_record_finish);
    }

    private void readDo() {
        XUtil.mcRead("readAll");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics resume and pause calls are paired across onResume and onPause.
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 登出
     */
    private void logout() {
        // Asks the server to clear this device's push client id, sending the device IMEI and push
        // type with an empty mFlag.
        ServiceParams sParams = new ServiceParams(EnumData.RequestType.CLEAN_GETUI_CLIENTID.order());
        sParams.put("mFlag", "");
        sParams.put("mobileId", DeviceUtil.getIMEI());
        sParams.put("pushType", String.valueOf(PushConfig.pushType));
        // The reply only feeds a debug log; logoutDo runs right after the request is sent,
        // whatever the result.
        UserService.getDataFromServer(sParams, new ServiceRequester(this) {

            @Override
            public void onResult(ResultEx result) {
                if (result.isSuccess()) { // 退出成功的情况
                    if (L.D) {
                        L.e("退出成功");
                    }
                }
            }
        });

        this.logoutDo();
    }

    private void logoutDo() {
        // Local app data is reset before LoginActivity is started.
        SytevioApplication.getInstance().resetAppData();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);

        // 延迟关闭相关页面
        final Handler handler = new Handler();
        // Posted 200 ms later so LoginActivity starts before the screens behind it close; each
        // static instance is null-checked because that screen may not exist.
        Runnable r = new Runnable() {
            public void run() {
                if (BottomMenuActivity.getInstance() != null) {
                    BottomMenuActivity.getInstance().finish();
                }
                if (SettingNewActivity.getInstance() != null)
                    SettingNewActivity.getInstance().finish();

                SettingGeneralActivity.this.finish();

            }
        };
        handler.postDelayed(r, 200);
    }


}
