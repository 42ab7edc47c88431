/*
 * Shows one group chat's details and lets the user edit its title and description, mute it,
 * control whether members may add people, add members, hand over the admin role, clear local
 * history, and delete or leave the chat. onCreate takes the DiscussData handed in through
 * dataParam, draws it at once with initDiscussView, then fetches fresh detail from the server,
 * which redraws the page and saves the result locally. Edits go through ModifySingleActivity or
 * MemberActivity and come back through onActivityResult, which sends the matching server request.
 * Each successful change removes the cached detail response under RcUtil.getDiscussDetailKey, so
 * the next detail fetch goes to the server. Most handlers read the discussData field, which server
 * callbacks replace with newer copies.
 */
package com.fennenor.ss.modules.work.discuss;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.RcUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.PartInParam;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.base.SilenceData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.modules.assist.PageErrorActivity;
import com.fennenor.ss.modules.member.MemberActivity;
import com.fennenor.ss.modules.setting.SettingTalkBgActivity;
import com.fennenor.ss.modules.work.discuss.assist.DiscussHandle;
import com.fennenor.ss.service.PartInAddInterface;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 群聊详情页面
 */
public class DiscussDetailActivity extends SharedDetailTitleActivity {

    /**
     * Delete-or-exit button. It is bound separately and matched by reference in onClick rather
     * than by view id.
     */
    private Button btnExit;
    private DiscussDetailActivity ctx;
    private PartInParam param;
    private CheckBox cbNotice, cbInitiator;
    private String paramMid;
    private DiscussData discussData;
    private Dialog clearDbDialog;
    /**
     * Set in onCreate and returned by getInstance, so other screens can reach the live page.
     * Nothing in this class clears it.
     */
    private static DiscussDetailActivity instance;

    public static DiscussDetailActivity getInstance() {
        return instance;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the layout is built, so the static reference is available as early as
        // possible in the page's life.
        instance = this;
        setContentView(R.layout.activity_discuss_detail);
        ctx = this;
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The chat passed in by the caller. It may be null, in which case initData draws nothing
        // and fetches nothing.
        discussData = (DiscussData) super.dataParam;
        // initView must run before initData: initDiscussView writes to cbNotice and cbInitiator,
        // which would still be null if data were drawn first.
        initView();
        initData();
        sharedTitleView.initTopBanner("群聊详情");

    }

    private void initView() {
        // This activity is passed in with the dialog. The dialog's confirm control (R.id.up_ok) is
        // handled in onClick, which dismisses the dialog and runs dataInit.
        clearDbDialog = DialogUtil.initClearOneRecordDialog(ctx, this);
        cbNotice = (CheckBox) findViewById(R.id.cb_discuss_notice);
        cbInitiator = (CheckBox) findViewById(R.id.cb_discuss_initiator);
        btnExit = (Button) findViewById(R.id.btnExit);
        ViewUtils.bindClickListenerOnViews(DiscussDetailActivity.this, btnExit);
        // The title and description rows are left out here. initDiscussView binds them only when
        // the current user may edit members.
        ViewUtils.bindClickListenerOnViews(DiscussDetailActivity.this, this,
                R.id.tr_discuss_notice, R.id.tr_discuss_files,
                R.id.tr_discuss_read, R.id.tr_discuss_history, R.id.tr_talk_bg,
                R.id.tr_discussadmin, R.id.tr_talk_clear);

    }

    /**
     * bDelete true asks to delete the whole chat; false asks to leave it. Only the positive button
     * triggers a request. Any button, or a dismissal, closes the dialog.
     */
    private void deleteConfirm(boolean bDelete) {

        Dialog mDialog = DialogUtil.initCommonDialog(ctx,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {

                            case Dialog.BUTTON_POSITIVE:
                                if (bDelete)
                                    deleteDiscuss();
                                else
                                    exitDiscuss();
                        }
                        dialog.dismiss();
                    }

                }, bDelete ? "你确定删除此群聊吗？" :
                        "删除并退出后，将不再接收此群聊信息");
        mDialog.show();
    }

    /**
     * Runs only when both the data and its dId are present. The requester id is the request type's
     * order as text, and the callback checks that id before acting.
     */
    private void deleteDiscuss() {

        if (discussData != null && null != discussData.getdId()) {
            ServiceParams params = new ServiceParams(EnumData.RequestType.DEL_DISCUSS.order());
            params.put("dId", discussData.getdId().toString());
            // On success the cached detail entry is dropped, a toast is shown, and exitDo closes
            // the chat screens.
            UserService.getDataFromServer(true, params, new ServiceRequester(ctx, params.getItype() + "") {

                @Override
                public void onResult(ResultEx result) {
                    if (getId().equalsIgnoreCase(params.getItype() + "") && result.isSuccess()) {
                        ServiceRequester.getReqCache().remove(RcUtil.getDiscussDetailKey(discussData.getdId()));
                        L.toastShort("群聊删除成功!");
                        exitDo();
                    }
                }
            });

        }
    }

    private void exitDiscuss() {
        ServiceParams params = new ServiceParams(EnumData.RequestType.DISCUSS_EXIT.order());
        params.put("dId", discussData.getdId());
        // The requester id is dId + "tmp", the same id changeNotice uses. The callback compares it
        // before acting, and errors are ignored.
        UserService.getDataFromServer(true, params, new ServiceRequester(ctx, discussData.getdId() + "tmp") {

            @Override
            public void onResult(ResultEx result) {
                if (getId().equals(discussData.getdId() + "tmp") && result.isSuccess()) {
                    ServiceRequester.getReqCache().remove(RcUtil.getDiscussDetailKey(discussData.getdId()));
                    L.toastShort("群聊退出成功!");
                    exitDo();
                }
            }

            @Override
            public void onError(Integer result) {
            }
        });

    }

    /**
     * Shared end step after a delete or exit. It removes the chat's talk-list entry, flags DISCUSS
     * so other screens refresh, and closes DiscussProgressActivity if one is open before closing
     * this page.
     */
    private void exitDo() {
        if (discussData != null) {
            XUtil.deleteTalkList(discussData.getdId());
        }
        SytevioApplication.addRf(WorkEnum.RefeshKey.DISCUSS);
        if (null != DiscussProgressActivity.getInstance()) {
            DiscussProgressActivity.getInstance().finish();
        }
        finish();
    }

    private void initData() {

        if (discussData != null) {
            initDiscussView(discussData);
            getDiscussDetail(discussData.getdId(), true);
        }
    }

    /**
     * bInit is true on the first load and after onResume. In that case the fresh copy is only
     * drawn and saved. When bInit is false (after changeSingle), DiscussHandle.updateDiscuss is
     * also told about the new data.
     */
    public void getDiscussDetail(String dId, final boolean bInit) {
        if (dId != null) {
            ServiceParams params = DiscussHandle.getDiscussDetailParam(dId);
            // The cache key doubles as the requester id. Edit callbacks remove this same key so
            // that this fetch is not answered from the cache.
            final String keyId = RcUtil.getDiscussDetailKey(dId);
            UserService.getDataFromServer(false, params, new ServiceRequester(
                    this, keyId) {

                @Override
                public void onResult(ResultEx result) {
                    if (result.isSuccess()) {
                        if (getId().equalsIgnoreCase(keyId)) {
                            DiscussData tmpData = (DiscussData) result
                                    .getDataObject(DiscussData.class);
                            if (tmpData != null) {
                                discussData = tmpData;
                                initDiscussView(tmpData);
                                if (!bInit) {
                                    DiscussHandle.updateDiscuss(ctx, tmpData);
                                }
                                // The server copy replaces the field and the view, and is saved to
                                // the local database so the next open starts from it.
                                getDbUtil().save(tmpData);
                            }

                        }
                    }
                }

                @Override
                public void onError(Integer result) {
                    // For either of these two error codes the chat is marked read, an error page
                    // is opened, and this page closes. Other errors leave the page as it is.
                    if (result.intValue() == -651
                            || result.intValue() == -657) {
                        XUtil.mcRead(discussData.getdId());
                        startToActivity(PageErrorActivity.class);
                        DiscussDetailActivity.this.finish();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == sharedTitleView.getButtonLeft()) {
            backDo();

        } else if (v.getId() == R.id.tr_discuss_title) {

            modifyTitle();

        } else if (v.getId() == R.id.tr_discuss_detail) {

            modifyDetail();

        } else if (v.getId() == R.id.tr_discuss_notice) {

            // The value sent is the opposite of the current check state. The checkbox itself
            // changes only when the server reports success.
            changeNotice(cbNotice.isChecked() ? false : true);

        } else if (v.getId() == R.id.tr_discuss_initiator) {

            changeInitiator(cbInitiator.isChecked() ? false : true);

        } else if (v.getId() == R.id.tr_discuss_history) {
            clickToHis();
        } else if (v.getId() == R.id.tr_discuss_files) {

            Intent newIntent = new Intent(this, DiscussAttachActivity.class);
            newIntent.putExtra("dId", discussData.getdId());
            startActivity(newIntent);

        } else if (v.getId() == R.id.tr_discuss_read) {

            Intent newIntent = new Intent(this,
                    DiscussReadHistoryActivity.class);
            newIntent.putExtra("dId", discussData.getdId());
            startActivity(newIntent);

        } else if (v.getId() == R.id.tr_talk_bg) {

            SytevioApplication.addRf(WorkEnum.RefeshKey.DISCUSS_BG);
            Intent intent = new Intent(ctx, SettingTalkBgActivity.class);
            intent.putExtra("friend_id", discussData.getdId());
            startActivity(intent);

        } else if (v.getId() == R.id.tr_discussadmin) {

            // Sets up a single-member pick for handing over the admin role. The candidates come
            // from DiscussHandle.getArtList(discussData, false). The data is also stored globally
            // through setmAtData, which backDo clears. The result returns with request code 20.
            ContactIntentData intentData = new ContactIntentData();
            intentData.setAtTitle("转交给");
            intentData.setAdmin(true);
            intentData.setSelCoId(discussData.getgCoId());
            intentData.setCanSelctMids(DiscussHandle.getArtList(discussData,
                    false));
            intentData.setWantConfirm(true);
            SytevioApplication.getInstance().setmAtData(intentData);
            ctx.startToActivityForResult(MemberActivity.class,
                    intentData.getAtTitle(), intentData.getSelCoId(),
                    intentData, 20);

        } else if (v == btnExit) {
            deleteClick();
        } else if (v.getId() == R.id.tr_talk_clear) {
            clearDbDialog.show();
        } else if (v.getId() == R.id.tr_talk_clear) {
            clearDbDialog.show();
        } else if (v.getId() == R.id.up_ok) {
            clearDbDialog.dismiss();
            dataInit();

        }
    }


    /**
     * 清空聊天记录
     */
    private void dataInit() {
        if (getDbUtil() != null) {
            // Example: business type value T and dId "42" give business_type=T and business_id =
            // '42'. The dId is placed inside quotes in the SQL text.
            String dataWhere = "business_type=" + EnumDataTwo.MsgBusinessType.DISCUSS.value() + " and business_id = '" + discussData.getdId() + "'";
            TalkListData talkListData = getDbUtil().findByWhere(TalkListData.class, dataWhere);
            // The chat's talk-list row is kept, but its last-message text is blanked so the list
            // shows no preview.
            if (talkListData != null) {
                talkListData.setContent("");
                getDbUtil().update(talkListData);
            }
            // Removes every locally stored DiscussProgress row for this dId, then closes
            // DiscussProgressActivity and this page so neither shows the deleted messages.
            getDbUtil().deleteByWhere(DiscussProgress.class, "dId='" + discussData.getdId() + "'");
            L.toastShort("删除聊天记录成功!");
            if (null != DiscussProgressActivity.getInstance()) {
                DiscussProgressActivity.getInstance().finish();
            }
            finish();
        }
    }

    private void deleteClick() {

        // Users who pass canEditMem for the principal id are offered delete. Everyone else is
        // offered exit.
        if (DiscussHandle.canEditMem(discussData.getPrinId())) {
            deleteConfirm(true);
        } else {
            deleteConfirm(false);
        }
    }

    private void clickToHis() {

        Intent newIntent = new Intent(this, DiscussProgressHisActivity.class);
        // Passes the display title, the whole DiscussData and a history flag to the history
        // screen.
        newIntent.putExtra("title", DiscussHandle.getDiscussTitle(discussData));
        newIntent.putExtra("basedata", discussData);
        newIntent.putExtra("history", true);
        startActivity(newIntent);

    }

    private void modifyDetail() {

        // The editor receives a label under "title" and the current value under "name". Request
        // code 2 marks the result as a description change in onActivityResult.
        Map<String, String> detailMap = new HashMap<>();
        detailMap.put("title", getString(R.string.discuss_content));
        detailMap.put("name", discussData.getContent());

        startToActivityForResult(ModifySingleActivity.class, detailMap, 2);

    }

    private void modifyTitle() {
        Map<String, String> map = new HashMap<>();
        map.put("title", getString(R.string.discuss_title));
        map.put("name", discussData.getTitle());
        // Request code 1 marks the result as a title change.
        startToActivityForResult(ModifySingleActivity.class, map, 1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backDo();
    }

    private void backDo() {
        // Clears the global selection data that the admin-transfer flow may have stored, so it
        // does not carry over to a later screen.
        SytevioApplication.getInstance().setmAtData(null);
        finish();
    }

    private void changeNotice(final boolean notice) {

        ServiceParams params = new ServiceParams(EnumData.RequestType.DISCUSS_NOTICE.order());
        // notice true sends the SILENCE value as remind, and false sends VOICE. Both are sent as
        // strings.
        params.put("remind", notice ? "" + EnumData.VoiceTypeEnum.SILENCE.value() : "" + EnumData.VoiceTypeEnum.VOICE.value());
        params.put("dId", discussData.getdId());

        UserService.getDataFromServer(true, params, new ServiceRequester(ctx, discussData.getdId() + "tmp") {

            @Override
            public void onResult(ResultEx result) {
                if (getId().equals(discussData.getdId() + "tmp")) {
                    ServiceRequester.getReqCache().remove(RcUtil.getDiscussDetailKey(discussData.getdId()));
                    if (result.isSuccess()) {
                        // On success the local mute record and the checkbox follow the new state.
                        silence(notice);
                        cbNotice.setChecked(notice);
                    }
                    // The local copy's remind value is set and saved inside the id check, outside
                    // the success check.
                    discussData.setRemind(notice ? EnumData.VoiceTypeEnum.SILENCE.value() : EnumData.VoiceTypeEnum.VOICE.value());
                    getDbUtil().save(discussData);
                }
            }

            @Override
            public void onError(Integer result) {
            }
        });

    }

    /**
     * The mute record's key is "DISCUSS_" + dId; for example, dId "42" gives "DISCUSS_42". Muting
     * saves the record and unmuting deletes it if it exists. initDiscussView also calls this, so
     * the local table follows the server value each time the page is drawn.
     */
    private void silence(boolean notice) {
        if (notice) {
            SilenceData silenceData = new SilenceData("DISCUSS_" + discussData.getdId(), EnumData.VoiceTypeEnum.SILENCE.value());
            getDbUtil().save(silenceData);
        } else {
            SilenceData silenceData = getDbUtil().findById("DISCUSS_" + discussData.getdId(), SilenceData.class);
            if (silenceData != null) {
                getDbUtil().delete(silenceData);
            }
        }
    }

    private void changeInitiator(final boolean initiator) {

        ServiceParams params = new ServiceParams(EnumData.RequestType.DISCUSS_MODIFY_SINGLE.order());
        // edName names the field being changed. addMan is "1" when adding is allowed and "2" when
        // it is not.
        params.put("edName", "addMan");
        params.put("addMan", initiator ? "1" : "2");
        params.put("dId", discussData.getdId());
        // Uses id dId + "tmp1". The checkbox changes only on success. The cached detail is removed
        // whenever the id matches.
        UserService.getDataFromServer(true, params, new ServiceRequester(ctx, discussData.getdId() + "tmp1") {

            @Override
            public void onResult(ResultEx result) {
                if (getId().equals(discussData.getdId() + "tmp1")) {
                    ServiceRequester.getReqCache().remove(RcUtil.getDiscussDetailKey(discussData.getdId()));
                    if (result.isSuccess()) {
                        cbInitiator.setChecked(initiator);
                    }
                }
            }

            @Override
            public void onError(Integer result) {
            }
        });

    }

    /**
     * midStr is the member string from ContactUtil.chooseManReslut. The server answers with the
     * updated chat, which replaces the field, redraws the view, is passed to DiscussHandle and is
     * saved.
     */
    protected void addDiscussMan(String midStr) {

        ServiceParams params = new ServiceParams(EnumData.RequestType.DISCUSS_ADD_MEM.order());
        params.put("tmans", midStr);
        params.put("dId", discussData.getdId());
        UserService.getDataFromServer(true, params, new ServiceRequester(ctx, EnumData.RequestType.DISCUSS_ADD_MEM.strName()) {

            @Override
            public void onResult(ResultEx result) {
                if (getId().equals(EnumData.RequestType.DISCUSS_ADD_MEM.strName()) && result.isSuccess()) {
                    ServiceRequester.getReqCache().remove(RcUtil.getDiscussDetailKey(discussData.getdId()));
                    DiscussData tmpData = (DiscussData) result
                            .getDataObject(DiscussData.class);
                    if (tmpData != null) {
                        discussData = tmpData;
                        initDiscussView(tmpData);
                        DiscussHandle.updateDiscuss(ctx, tmpData);
                        // Drops the bitmap cached under "mutil:" + dId so it is loaded again for
                        // the new member set.
                        getBitmapUtil().clearCache("mutil:" + discussData.getdId());
                        getDbUtil().save(tmpData);
                    }
                }
            }
        });

    }

    public void initDiscussView(DiscussData disData) {

        if (disData != null) {
            // Editors get the title and description rows clickable and enabled, along with the
            // admin-transfer row. For everyone else all three are disabled.
            if (DiscussHandle.canEditMem(disData.getPrinId())) {

                ViewUtils.bindClickListenerOnViews(this, this,
                        R.id.tr_discuss_detail, R.id.tr_discuss_title);
                ViewUtils.enableIds(ctx, R.id.tr_discuss_title,
                        R.id.tr_discuss_detail, R.id.tr_discussadmin);

            } else {
                ViewUtils.disableIds(ctx, R.id.tr_discuss_title,
                        R.id.tr_discuss_detail, R.id.tr_discussadmin);
            }

            if (disData.getTitle() != null) {
                ViewUtils.setTextView(this, R.id.tv_task_title,
                        disData.getTitle());
            } else {
                ViewUtils.setTextView(this, R.id.tv_task_title, "");
            }

            if (disData.getContent() != null) {
                ViewUtils.setTextView(this, R.id.tv_task_detail,
                        disData.getContent());
            } else {
                ViewUtils.setTextView(this, R.id.tv_task_detail, "");
            }

            if (disData.getRemind() != null) {
                // Remind value 2 checks the box and saves a mute record. Value 1 unchecks it. Any
                // value other than 2 removes the mute record.
                silence(disData.getRemind().intValue() == 2);
                if (disData.getRemind().intValue() == 1) {
                    cbNotice.setChecked(false);
                } else if (disData.getRemind().intValue() == 2) {
                    cbNotice.setChecked(true);
                }
            }

            if (disData.getAddMan() != null) {
                if (disData.getAddMan() == EnumData.AddManType.ALLOW.value()) {
                    cbInitiator.setChecked(true);
                    // When adding is allowed but the viewer is not the chat's creator (cId), the
                    // checkbox gets a disabled-looking drawable. It stays checked.
                    if (!disData.getcId().equals(getMid())) {
                        cbInitiator
                                .setButtonDrawable(getResources().getDrawable(
                                        R.drawable.message_enabled_false));
                    }
                } else if (disData.getAddMan() == EnumData.AddManType.FORBID
                        .value())
                    cbInitiator.setChecked(false);
            }

            // The guard checks that cId and the viewer's mid are non-empty, then compares prinId.
            // Only the principal gets a click handler on the initiator row.
            if (StrUtil.notEmptyOrNull(disData.getcId())
                    && StrUtil.notEmptyOrNull(getMid())) {
                if (disData.getPrinId().equals(getMid())) {
                    ViewUtils.bindClickListenerOnViews(this, this,
                            R.id.tr_discuss_initiator);
                }
            }

            // The company line is the co_pre string plus the company name. The view is hidden when
            // there is no name.
            String coFrom = "";
            if (StrUtil.notEmptyOrNull(disData.getCoName())) {
                coFrom = getResources().getString(R.string.co_pre)
                        + disData.getCoName();
            }

            if (StrUtil.notEmptyOrNull(coFrom)) {
                ViewUtils.showViews(this, R.id.tv_newui_create_co);
                ViewUtils.setTextView(ctx, R.id.tv_newui_create_co, coFrom);
            } else {
                ViewUtils.hideViews(this, R.id.tv_newui_create_co);
            }

            // Builds the member strip from DiscussHandle.getArtList(disData, true). canAdd decides
            // whether adding is offered. The callback stores the chosen member string in paramMid,
            // which request code 3 later reads.
            param = new PartInParam(ctx, "群聊成员",
                    DiscussHandle.getArtList(disData, true), canAdd(),
                    disData.getgCoId(), new PartInAddInterface() {

                @Override
                public void partInAddClick(String paramStr) {
                    paramMid = paramStr;
                }
            });
            param.setEntityData(discussData);
            param.setAtTitle("添加群聊成员");
            param.setCoId(discussData.getgCoId());
            param.setOnlyCo(true);
            GlobalUtil.setPartInView(param);

            TextView tvPrin = (TextView) findViewById(R.id.tvPrinName);
            // The principal's name is looked up in local contacts by prinId and company. If no
            // contact is found, the text view keeps its previous value.
            if (tvPrin != null && disData.getcDate() != null
                    && StrUtil.notEmptyOrNull(disData.getPrinId())) {

                SelData contact = ContactUtil.getCMByMid(
                        discussData.getPrinId(), discussData.getgCoId());
                if (null != contact) {
                    tvPrin.setText(contact.getmName());
                }
            }

        }

    }

    /**
     * True when the chat allows members to add people, or when the current user can edit members.
     */
    private boolean canAdd() {
        return (discussData.getAddMan() != null
                && discussData.getAddMan() == (EnumData.AddManType.ALLOW.value()))
                || DiscussHandle.canEditMem(discussData.getPrinId());
    }

    /**
     * bTitle true sends the title field, and false sends the content field, each with a matching
     * edName. On success the cached detail is dropped and getDiscussDetail runs with bInit false,
     * so the view, DiscussHandle and the database all get the server's copy.
     */
    protected void changeSingle(final boolean bTitle, String name) {
        ServiceParams params = new ServiceParams(
                EnumData.RequestType.DISCUSS_MODIFY_SINGLE.order());
        params.put("dId", discussData.getdId());
        if (bTitle) {
            params.put("title", name);
            params.put("edName", "title");
        } else {
            params.put("content", name);
            params.put("edName", "content");
        }

        UserService.getDataFromServer(false, params,
                new ServiceRequester(ctx, discussData.getdId() + "tmp4") {

                    @Override
                    public void onResult(ResultEx result) {
                        if (getId().equals(discussData.getdId() + "tmp4")
                                && result.isSuccess()) {
                            ServiceRequester.getReqCache().remove(RcUtil.getDiscussDetailKey(discussData.getdId()));
                            getDiscussDetail(discussData.getdId(), false);
                        }
                    }

                    @Override
                    public void onError(Integer result) {
                    }

                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads the page only when another screen has raised the DISCUSS_DETAIL refresh flag.
        if (SytevioApplication.wantRf(WorkEnum.RefeshKey.DISCUSS_DETAIL, true)) {
            initData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void transferDiscussPrincipalMan(String principalMid) {
        ServiceParams params = new ServiceParams(
                EnumData.RequestType.DISCUSS_TRANS_ADMIN.order());
        params.put("prin", principalMid);
        params.put("dId", discussData.getdId());
        // The request goes out with hasCoId false and the chat's own company id set explicitly.
        params.setHasCoId(false);
        params.setmCoId(discussData.getgCoId());
        UserService.getDataFromServer(false, params,
                new ServiceRequester(ctx) {

                    @Override
                    public void onResult(ResultEx result) {
                        // The cached detail is removed before the success check, so any reply
                        // forces a later fetch to the server.
                        ServiceRequester.getReqCache().remove(RcUtil.getDiscussDetailKey(discussData.getdId()));
                        if (result.isSuccess()) {
                            DiscussData tmp = (DiscussData) result
                                    .getDataObject(DiscussData.class);
                            // The server's copy replaces the field and is redrawn, so the edit
                            // rows change to match the new principal.
                            discussData = tmp;
                            DiscussHandle.updateDiscuss(ctx, discussData);
                            ctx.getDbUtil().save(discussData);
                            initDiscussView(discussData);
                        }
                    }

                    @Override
                    public void onError(Integer result) {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored apart from the super call. After any OK result
        // the DISCUSS refresh flag is raised so other screens reload.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {
                // 选取成员
                String addMid = ContactUtil.chooseManReslut(paramMid);
                if (StrUtil.notEmptyOrNull(addMid)) {
                    addDiscussMan(addMid);
                }
            } else if (requestCode == 1 || requestCode == 2) {

                // Codes 1 and 2 carry the edited text under "name". Code 1 updates the title and
                // code 2 updates the description.
                String name = data.getStringExtra("name");
                if (requestCode == 1)
                    changeSingle(true, name);
                else
                    changeSingle(false, name);

            } else if (requestCode == 20) {

                // Code 20 reads the single chosen member and hands the admin role to them when a
                // member was picked.
                String prinMid = ContactUtil.chooseOneReslut();
                if (StrUtil.notEmptyOrNull(prinMid)) {
                    transferDiscussPrincipalMan(prinMid);
                }

            }
            SytevioApplication.addRf(WorkEnum.RefeshKey.DISCUSS);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
