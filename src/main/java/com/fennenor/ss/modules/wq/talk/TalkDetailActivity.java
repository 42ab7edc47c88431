/*
 * Settings screen for a one-to-one chat identified by the friend_id intent extra. onCreate stores
 * the instance in a static field, builds the views, then loads data: the member grid gets the
 * single contact found for friendId, the pin checkbox follows the local talk list entry, and a
 * server request fetches the mute setting. Clicks open the background screen or TalkActivity,
 * toggle mute through the server and mirror it into a local SilenceData row, toggle pinning
 * locally, or, after the clear dialog's left button, delete the local messages and close this
 * screen and any open TalkActivity. Tapping the grid opens a contact or starts picking more people
 * for a discussion.
 */
package com.fennenor.ss.modules.wq.talk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.ScrollerGridView;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.base.SilenceData;
import com.fennenor.ss.data.base.TalkRemindData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.modules.assist.PartInGridadapter;
import com.fennenor.ss.modules.setting.SettingTalkBgActivity;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TalkDetailActivity extends SharedDetailTitleActivity implements AdapterView.OnItemClickListener {

    private CheckBox cbNotice; // 静默提醒
    private CheckBox cbTop; // 置顶

    protected PartInGridadapter gvAdapter;
    private ScrollerGridView gvMem;

    private Dialog clearDbDialog;

    /**
     * Set in onCreate and not reset anywhere in this class, so getInstance hands out the most
     * recently created screen.
     */
    private static TalkDetailActivity instance;

    private String friendId;

    private TalkDetailActivity ctx;

    /**
     * Contact found for friendId in the current company; when it is null the member grid starts
     * empty.
     */
    private SelData friendMan;

    /**
     * Backing list of the member grid; onItemClick treats indexes below its size as contacts and
     * the index equal to its size as the add cell.
     */
    private List<SelData> contacts;

    /**
     * Local talk list entry for this chat, used for the pin state; when it is null a pin click
     * only flips the checkbox.
     */
    private TalkListData talkData;

    public static TalkDetailActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_detail);
        ctx = this;
        sharedTitleView.initTopBanner("聊天信息");
        instance = this;
        // The window pans rather than resizes when the soft keyboard opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // getExtras is used without a check, so the screen must be started with extras that hold
        // friend_id.
        friendId = this.getIntent().getExtras().getString("friend_id");

        // initView must run before initData, because initData calls into gvAdapter, which initView
        // creates.
        this.initView();
        this.initData();
    }

    private void initView() {

        // This activity is passed as the dialog's click listener; onClick handles the btnLeft id
        // by dismissing the dialog and running dataInit.
        clearDbDialog = DialogUtil.initClearOneRecordDialog(this, this);

        gvMem = (ScrollerGridView) findViewById(R.id.gvMem);
        gvAdapter = new PartInGridadapter(this);
        gvMem.setAdapter(gvAdapter);
        gvMem.setOnItemClickListener(this);

        ViewUtils.bindClickListenerOnViews(this, this, R.id.tr_talk_find,
                R.id.tr_talk_clear, R.id.tr_talk_bg, R.id.tr_talk_notice,
                R.id.tr_talk_top);

        cbNotice = (CheckBox) findViewById(R.id.cb_talk_notice);
        cbTop = (CheckBox) findViewById(R.id.cb_talk_top);

        talkData = XUtil.findTalkListByBId(friendId, EnumDataTwo.MsgBusinessType.TALK.value());
        // A positive sort number marks a pinned chat; a sort number of 0 or a missing entry leaves
        // the box unchecked.
        if (talkData != null && talkData.getSort_number() > 0) {
            cbTop.setChecked(true);
        } else {
            cbTop.setChecked(false);
        }
        // The find row appears only when judgeWqTeam returns false for friendId.
        if (!XUtil.judgeWqTeam(friendId))
            ViewUtils.showViews(this, R.id.tr_talk_find);
        else
            ViewUtils.hideViews(this, R.id.tr_talk_find);

    }

    private void initData() {

        contacts = new ArrayList<SelData>();

        friendMan = ContactUtil.getCMByMid(friendId,
                SytevioApplication.getgMCoId());

        if (friendMan != null) {
            contacts.add(friendMan);
        }

        gvAdapter.setContacts(contacts);
        gvAdapter.setbBtDel(false);
        // The mute checkbox is set only when the server answers; until then it keeps its state
        // from the layout.
        getRemind();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.tr_talk_bg) {

            Intent intent = new Intent(ctx,
                    SettingTalkBgActivity.class);
            intent.putExtra("friend_id", friendId);
            startActivity(intent);

        } else if (v.getId() == R.id.tr_talk_find) {
            Intent i = new Intent(ctx, TalkActivity.class);
            i.putExtra("friend_id", friendId);
            // selId -1 is passed here, while TalkSearchActivity passes the parsed global id of a
            // chosen message.
            i.putExtra("selId", -1);
            startActivity(i);
        } else if (v.getId() == R.id.tr_talk_clear) {

            clearDbDialog.show();

        } else if (v.getId() == R.id.btnLeft) {

            clearDbDialog.dismiss();
            dataInit();

        } else if (v.getId() == R.id.tr_talk_notice) {

            // The checkbox is not toggled here; the negated value is the requested state, applied
            // only after the server confirms it in changeNotice.
            boolean isSlience = !cbNotice.isChecked();
            changeNotice(isSlience);

        } else if (v.getId() == R.id.tr_talk_top) {
            // Unlike mute, pinning updates the checkbox at once and is stored locally with no
            // server round trip.
            boolean isTop = !cbTop.isChecked();
            cbTop.setChecked(isTop);
            if (talkData != null) {
                XUtil.topList(talkData.getId(), isTop);
            }
        }

    }

    /**
     * 本地数据初始化
     */
    private void dataInit() {

        // Clears in order: blank the preview text of the talk list row, delete every MsgData
        // matched by TalkActivity.getWhereStr for friendId, then finish TalkActivity and this
        // screen; nothing happens when getDbUtil returns null.
        if (getDbUtil() != null) {
            // Single quotes are doubled because the id is spliced into the where clause; for
            // example a'b becomes a''b.
            String businessId = friendId == null ? null : friendId.replace("'", "''");
            TalkListData tld = getDbUtil().findByWhere(TalkListData.class, "business_id = '" + businessId + "'");
            if (tld != null) {
                // The row is kept and only its content emptied, so the chat stays in the talk list
                // with no preview text.
                tld.setContent("");
                getDbUtil().update(tld);
            }

            getDbUtil().deleteByWhere(MsgData.class, TalkActivity.getWhereStr(null, null, friendId));
            L.toastShort("删除聊天记录成功!");
            // An open conversation is closed as well, so it does not go on showing the deleted
            // messages.
            if (TalkActivity.getInstance() != null) {
                TalkActivity.getInstance().finish();
            }
            finish();

        }
    }

    // 修改提醒为静默提醒
    private void changeNotice(final boolean notice) {
        // A notice of true asks the server for the SILENCE value and false asks for VOICE; the
        // local row and checkbox change only on success, and errors are ignored.
        ServiceParams sp = new ServiceParams(EnumData.RequestType.TALK_SET_REMIND.order());
        // 是否静默提醒
        sp.put("remind",
                notice ? EnumData.VoiceTypeEnum.SILENCE.value() + ""
                        : EnumData.VoiceTypeEnum.VOICE.value() + "");
        sp.put("fromMid", friendId);
        // The requester id friendId + "tmp" is checked in onResult so only the answer to this
        // request is handled; getRemind uses the suffix "tmp1" for its own request.
        UserService.getDataFromServer(sp, new ServiceRequester(ctx, friendId + "tmp") {

            @Override
            public void onResult(ResultEx result) {
                if (getId().equals(friendId + "tmp")) {

                    if (result.isSuccess()) {

                        silenceDo(notice);
                        cbNotice.setChecked(notice);
                    }

                }

            }

            @Override
            public void onError(Integer status) {

            }

        });

    }

    /**
     * Mirrors the mute state locally under the key "TALK_" + friendId: a SilenceData row is saved
     * when muted and deleted when not, and nothing is done if no row exists.
     */
    private void silenceDo(boolean isSlience) {
        if (isSlience) {
            SilenceData sd = new SilenceData("TALK_" + friendId,
                    EnumData.VoiceTypeEnum.SILENCE.value());
            getDbUtil().save(sd);
        } else {
            SilenceData sd = getDbUtil().findById("TALK_" + friendId,
                    SilenceData.class);
            if (sd != null) {
                getDbUtil().delete(sd);
            }

        }

    }

    // 获取是否要提醒
    private void getRemind() {
        ServiceParams sp = new ServiceParams(EnumData.RequestType.TALK_GET_REMIND.order());
        sp.put("fromMid", friendId);
        UserService.getDataFromServer(sp, new ServiceRequester(ctx, friendId + "tmp1") {

            @Override
            public void onResult(ResultEx result) {
                if (getId().equals(friendId + "tmp1")) {

                    if (result.isSuccess()) {

                        TalkRemindData trd = result.getDataObject(TalkRemindData.class);

                        // 2 表示静默提醒
                        boolean isSilence = trd.getRemind().intValue() == 2;
                        // The server value decides the local row each time the screen opens:
                        // remind 2 saves the silence row, any other value deletes it.
                        silenceDo(isSilence);

                        if (trd.getRemind().intValue() == 2) {
                            cbNotice.setChecked(true);
                        } else {
                            cbNotice.setChecked(false);
                        }

                    }

                }

            }

            @Override
            public void onError(Integer status) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Example: with one contact, position 0 opens that contact and position 1 is the add cell;
        // higher positions are ignored.
        if (position < contacts.size()) {
            SelData cd = contacts.get(position);
            if (cd != null) {
                XUtil.viewClickDo(ctx, cd.getsId(), SytevioApplication.getgMCoId());

            }
        } else if (position == contacts.size()) {


            ContactIntentData cid = new ContactIntentData();
            cid.setPassType("discuss");
            cid.setContacts(contacts);

            // For a joined user the sending company is the only contact's company when exactly one
            // contact is listed, otherwise the current company; a user who has not joined sends no
            // company.
            if (EnumData.JoinStatusEnum.HAVE_JOIN.value().equals(SytevioApplication.getInstance().getLoginUser().getJoinStatus())) {
                String coId;
                if (contacts.size() == 1) {
                    coId = contacts.get(0).getgCoId();
                } else {
                    coId = SytevioApplication.getgMCoId();
                }
                cid.setSendCoId(coId);
            } else {
                cid.setSendCoId(null);
            }
            ContactUtil.chooseOthers(ctx, cid, 3);

        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Analytics session tracking; this call and the one in onPause must stay paired.
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);


    }

}
