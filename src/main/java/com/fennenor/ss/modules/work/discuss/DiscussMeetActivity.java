/*
 * Collects the details of a meet (fee type, category, start time, a voice or text description and
 * the linked groups) into a DiscussMeetParams and publishes it. The description area is a two-page
 * ViewPager kept in step with a radio group, and leaving a mode that already holds content asks
 * the user to discard it first. On publish, one meet message per distinct linked group is written
 * into discuss_progress with fresh ids. A WaitSendData record, plus a WaitUpFileData record when
 * voice was recorded, is saved, and AttachService is started before the screen closes. Results
 * from the category and more-options screens update params, and updateViews redraws the labels
 * from it.
 */
package com.fennenor.ss.modules.work.discuss;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fennenor.ss.R;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.view.EditTextWithTextCount;
import com.fennenor.ss.component.view.VoiceRecordView;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.data.net.assist.send.WaitUpFileData;
import com.fennenor.ss.data.net.work.discuss.DictTypeData;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.work.discuss.params.DiscussMeetParams;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.modules.work.discuss.assist.DiscussHandle;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TelephonyUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.dialog.SharedDateDialogNew;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 填写约局信息的主界面
 */
public class DiscussMeetActivity extends SharedDetailTitleActivity {
    /**
     * Request codes that onActivityResult uses to tell the category picker result from the
     * more-options result.
     */
    public static final int REQ_CHOOSE_MEET_TYPE = 1875;
    public static final int REQ_MORE_OPTIONS = 1876;
    private Dialog mLoadingDialog;
    private VoiceRecordView voiceRecordView;
    private Dialog dialogChooseFeeType;
    private EditTextWithTextCount etDescriptionText;
    private CheckBox ckbMeetStartDate;

    private PagerAdapter vpDescriptionAdapter;
    private ViewPager vpMeetDescriptionContainer;
    private RadioGroup rgDescriptionSelect;
    private RadioButton rbMeetDescriptionVoice;
    private RadioButton rbMeetDescriptionText;

    /**
     * Shared state for the whole screen; onActivityResult may replace this object wholesale, so
     * other code must read it through the field rather than keep a reference.
     */
    private DiscussMeetParams params = new DiscussMeetParams();
    public static final String KEY_RET_PARAMS = "key_ret_params";
    public static final String KEY_IS_DEFAULT_DISCUSS_CANCELABLE = "key_is_default_discuss_cancelable";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_meet_add);
        sharedTitleView.initTopBanner("发布约局", "发布");
        initData();
        initView();
    }

    private void initData() {
        // getExtras() is dereferenced directly, so the launching Intent must carry extras.
        Bundle extras = getIntent().getExtras();
        DiscussData dId = (DiscussData) extras.getSerializable("dId");
        params.setDefaultDiscussCancelable(extras.getBoolean(KEY_IS_DEFAULT_DISCUSS_CANCELABLE, false));
        params.setMid(getMid());
        if (dId != null) {
            params.setDiscussData(dId);
        }
        // Starts every new meet with category "1" (聚餐) until the user picks another in
        // MeetTypeSelectActivity.
        params.setMeetTypeData(new DictTypeData("1", "聚餐"));
    }

    private void initView() {
        mLoadingDialog = DialogUtil.commonLoadingDialog(this, "操作进行中，请稍候");
        vpMeetDescriptionContainer = (ViewPager) findViewById(R.id.vp_meet_description_container);
        ckbMeetStartDate = findViewById(R.id.ckb_meet_start_date);
        voiceRecordView = new VoiceRecordView(this, null);
        etDescriptionText = new EditTextWithTextCount(this);
        etDescriptionText.setHint(R.string.meet_description_hint);
        // Caps typed input at 140 characters; verifyInputData separately checks against
        // getTextMaxLength().
        etDescriptionText.getEtContent().setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        rgDescriptionSelect = findViewById(R.id.rg_meet_description_type_select);
        rbMeetDescriptionVoice = findViewById(R.id.rb_meet_description_voice);
        rbMeetDescriptionText = findViewById(R.id.rb_meet_description_text);

        // Page 0 is always the voice recorder and page 1 the text editor, and the same two view
        // instances are returned each time.
        vpDescriptionAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View ret = null;
                switch (position) {
                    case 0:
                        ret = voiceRecordView;
                        break;
                    case 1:
                        ret = etDescriptionText;
                        break;
                }
                // -1 is MATCH_PARENT, so each page fills the pager in both dimensions.
                container.addView(ret, new ViewGroup.LayoutParams(-1, -1));
                return ret;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }
        };
        vpMeetDescriptionContainer.setAdapter(vpDescriptionAdapter);

        // Shared by both radio buttons and by page swipes. If the mode being left has content
        // (typed text, or a recorded or recording voice), the radio is set back to that mode and
        // doVoiceAndTextSwitch asks for confirmation; otherwise the pager simply moves to the
        // requested page.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vId = v.getId();
                switch (vId) {
                    case R.id.rb_meet_description_voice:
                        // Example: text "abc" is typed and the voice button is tapped, so the text
                        // radio is re-checked and a dialog offers to discard the text.
                        if (StrUtil.notEmptyOrNull(etDescriptionText.getText().toString())) {
                            rgDescriptionSelect.check(R.id.rb_meet_description_text);
                            doVoiceAndTextSwitch(false);
                        } else {
                            vpMeetDescriptionContainer.setCurrentItem(0, false);
                            rgDescriptionSelect.check(R.id.rb_meet_description_voice);
                        }
                        break;
                    case R.id.rb_meet_description_text:
                        String outPutPath = voiceRecordView.getOutPutPath();
                        if (StrUtil.notEmptyOrNull(outPutPath) || voiceRecordView.getVoiceStatus() == VoiceRecordView.VoiceStatus.isRecording) {
                            rgDescriptionSelect.check(R.id.rb_meet_description_voice);
                            doVoiceAndTextSwitch(true);
                        } else {
                            vpMeetDescriptionContainer.setCurrentItem(1, false);
                            rgDescriptionSelect.check(R.id.rb_meet_description_text);
                        }
                        break;
                }
            }
        };
        // Routing swipes through the same listener means a swipe away from existing content also
        // triggers the confirmation instead of silently switching.
        vpMeetDescriptionContainer.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        clickListener.onClick(rbMeetDescriptionVoice);
                        break;
                    case 1:
                        clickListener.onClick(rbMeetDescriptionText);
                        break;
                }
                etDescriptionText.clearFocus();
            }
        });

        rbMeetDescriptionVoice.setOnClickListener(clickListener);
        rbMeetDescriptionText.setOnClickListener(clickListener);

        // The activity itself handles clicks on these four rows, dispatched in onClick.
        ViewUtils.bindClickListenerOnViews(this, this, R.id.ll_meet_fee_type,
                R.id.ll_meet_type, R.id.ll_meet_more_options, R.id.ll_meet_start_date);
        updateViews();
    }

    /**
     * isVoiceMode true means the user is in voice mode and asked for text. Confirming clears the
     * content of the current mode and moves to the other page; any other button restores the
     * current page and radio. The dialog is not cancelable, so one of its buttons must be chosen.
     */
    private void doVoiceAndTextSwitch(final boolean isVoiceMode) {
        String str = "切换至文字输入将放弃语音内容，是否继续？";
        if (!isVoiceMode) {
            str = "切换至语音输入将放弃文字内容，是否继续？";
        }
        Dialog confirmDialog = DialogUtil.initCommonDialog(this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                if (isVoiceMode) {
                                    voiceRecordView.resetRecorder();
                                    vpMeetDescriptionContainer.setCurrentItem(1, false);
                                    rgDescriptionSelect.check(R.id.rb_meet_description_text);
                                } else {
                                    etDescriptionText.setText("");
                                    vpMeetDescriptionContainer.setCurrentItem(0, false);
                                    rgDescriptionSelect.check(R.id.rb_meet_description_voice);
                                }
                                break;
                            default:
                                if (isVoiceMode) {
                                    vpMeetDescriptionContainer.setCurrentItem(0, false);
                                    rgDescriptionSelect.check(R.id.rb_meet_description_voice);

                                } else {
                                    vpMeetDescriptionContainer.setCurrentItem(1, false);
                                    rgDescriptionSelect.check(R.id.rb_meet_description_text);
                                }
                                break;
                        }
                    }
                }, str, "确定", "取消");
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The left title button clears the app-wide selection state before finishing.
        if (v == sharedTitleView.getButtonLeft()) {
            backDo();
            finish();
        } else {
            int vId = v.getId();
            switch (vId) {
                case R.id.ll_meet_fee_type:
                    chooseMeetFeeType();
                    break;
                case R.id.ll_meet_type:
                    chooseMeetType();
                    break;
                case R.id.ll_meet_start_date:
                    chooseStartDate();
                    break;
                case R.id.ll_meet_more_options:
                    goToMoreOptions();
                    break;
                // The right title button ("发布") publishes; the double-click guard stops one tap
                // sequence from queuing the meet twice.
                case R.id.topbanner_button_string_right:
                    if (TelephonyUtil.isFastDoubleClick()) {
                        L.toastShort("点的太快了！");
                        return;
                    }
                    verifyInputData();
                    break;
            }
            etDescriptionText.clearFocus();
        }
    }

    private void goToMoreOptions() {
        Intent intent = new Intent(this, MeetMoreOptionsActivity.class);
        // The whole params object goes to the more-options screen, and the copy it returns
        // replaces params in onActivityResult.
        intent.putExtra("key_meet_more_options", params);
        startActivityForResult(intent, REQ_MORE_OPTIONS);
    }

    private void chooseStartDate() {
        // A start date of 0 means unset, so the picker then opens at the current time.
        long l = params.getStartDate() == 0 ? System.currentTimeMillis() : params.getStartDate();
        SharedDateDialogNew dialog = new SharedDateDialogNew(this, true, l, "选择时间",
                new SharedDateDialogNew.onDateChangedListener() {
                    @Override
                    public void dateChanged(Long date) {
                        // A time in the past is rejected with a toast and leaves params unchanged;
                        // only future times are stored and shown.
                        if (System.currentTimeMillis() > date) {
                            L.toastShort("请选择一个未来的时间！");
                        } else {
                            params.setStartDate(date);
                            updateViews();
                        }
                    }
                });
        dialog.show();
    }

    private void chooseMeetType() {
        Intent intent = new Intent(this, MeetTypeSelectActivity.class);
        intent.putExtra("key_meet_type", params.getMeetTypeData());
        startActivityForResult(intent, REQ_CHOOSE_MEET_TYPE);
    }

    /**
     * Checks run in order (start date set, text length, no recording in progress, at least one
     * linked group, voice or text present), and the first failure shows a toast and returns
     * without sending.
     */
    private void verifyInputData() {
        if (params.getStartDate() == 0L) {
            L.toastShort("未填写约局时间！");
            return;
        }
        String textDesc = etDescriptionText.getText().toString();
        if (textDesc.length() > etDescriptionText.getTextMaxLength()) {
            L.toastShort("文字描述字数超长！");
            return;
        }
        // The text is stored before the remaining checks because the later emptiness test reads it
        // from params.
        params.setContent(textDesc);
        if (voiceRecordView.getVoiceStatus() == VoiceRecordView.VoiceStatus.isRecording) {
            // The recording is stopped but sending still aborts, so the user must tap publish
            // again once the voice file is final.
            voiceRecordView.recordFinish();
            L.toastShort("请先停止录音再发送！");
            return;
        }
        if ((params.getLinkedDiscussList().size() < 1)) {
            L.toastShort("还未选择关联群组！");
            return;
        }
        if ((StrUtil.isEmptyOrNull(voiceRecordView.getOutPutPath()) && StrUtil.isEmptyOrNull(params.getContent()))) {
            L.toastShort("未填写约局描述！");
            return;
        }
        sendDo();
    }

    // 准备妥当，开始发布
    private void sendDo() {
        voiceRecordView.getOutPutPath();
        // Writes the local messages first; the last message id assigned is kept for the queued
        // send record.
        tmpSaveId = saveDiscussRead();
        sendToService();
    }

    private void sendToService() {
        // Play time must be set before params.toString() below, because that string is the payload
        // stored in WaitSendData.
        params.setPlayTime(voiceRecordView.getVoiceSec());
        WaitSendData waitSendData = new WaitSendData(params.getItype(), "", TimeUtils.getLongTime(), params.toString(), SytevioApplication.getgMCoId());
        waitSendData.setSaveId(tmpSaveId);
        getDbUtil().save(waitSendData, false);
        // The row returned by findTop supplies the gId that the voice upload record is keyed to
        // and is the record handed to AttachService.
        WaitSendData top = getDbUtil().findTop(WaitSendData.class);
        String voiceOutPutPath = voiceRecordView.getOutPutPath();
        if (top != null) {
            if (StrUtil.notEmptyOrNull(voiceOutPutPath)) {
                // A voice upload record is only queued when a recording file path exists;
                // text-only meets queue just the send record.
                WaitUpFileData waitUpFileData = new WaitUpFileData(top.getgId(), voiceOutPutPath, EnumData.AttachType.VOICE.value());
                getDbUtil().save(waitUpFileData, false);
            }
        }
        Intent intent = new Intent(this, AttachService.class);
        intent.putExtra("key_attach_op", top);
        startService(intent);
        // Closes the screen through onBackPressed, which also runs backDo.
        onBackPressed();
    }

    /**
     * Assigns consecutive message ids after the highest globalId in discuss_progress (0 when the
     * table is empty). Linked groups are deduplicated through a HashSet, which relies on
     * DiscussData equality. Example: max globalId 40 with two distinct groups gives ids 41 and 42,
     * and 42 is returned.
     */
    private int saveDiscussRead() {
        ArrayList<Integer> msgIds = new ArrayList<Integer>();
        StringBuffer sb = new StringBuffer();
        sb.append("select ifnull(max(globalId),0) as globalId ");
        sb.append("from discuss_progress");
        SytevioDbUtil dbUtil = getDbUtil();
        int msgId = dbUtil.findDbModelBySQL(sb.toString()).getInt("globalId");
        List<DiscussData> linkedDiscussList = new ArrayList<>(new HashSet<>(params.getLinkedDiscussList()));
        // Cleared because saveMsgToDiscuss appends one rpId per group, so a repeated send must not
        // keep the previous ids.
        params.getLinkedRpIds().clear();
        // 保存到对应的群组中
        for (int i = 0; i < linkedDiscussList.size(); i++) {
            DiscussData discussData = linkedDiscussList.get(i);
            String s = discussData.getdId();
            ++msgId;
            saveMsgToDiscuss(s, msgId);
            msgIds.add(msgId);
        }
        params.setLinkedMsgIds(msgIds);
        // Flags the new-message refresh key so other screens reload after these local inserts.
        SytevioApplication.addRf(WorkEnum.RefeshKey.MSG_NEW);
        return msgId;
    }

    /**
     * Inserts one meet message into discuss_progress for group dId with status SENDING, then
     * updates or creates that group's conversation list entry.
     */
    private void saveMsgToDiscuss(String dId, int msgId) {
        SytevioDbUtil dbUtil = getDbUtil();
        StringBuffer sbRpId = new StringBuffer();
        // rpId+0 makes SQLite compare rpId numerically, since rpId is saved as a string. ifnull
        // yields 1 on an empty table, so the first rpId is 2.
        sbRpId.append("select  ifnull(max(rpId+0),1) as max_id from discuss_progress");
        // Each message is saved before the next call queries, so rpIds keep rising per group: a
        // max of 7 gives 8, then 9 for the next group.
        int rpId = dbUtil.findDbModelBySQL(sbRpId.toString()).getInt("max_id") + 1;

        params.getLinkedRpIds().add(rpId);
        DiscussProgress discussProgress = new DiscussProgress(msgId, "" + System.currentTimeMillis(), "[约局]", dId, params.getMid(), null);
        discussProgress.setMeetMsg(params.toDiscussMeetData().toString());
        discussProgress.setMsgType(DiscussProgress.DiscussMsgType.MEET.value());
        discussProgress.setRpId(rpId + "");
        discussProgress.setSendStatus(EnumData.MsgSendStatusEnum.SENDING.value());
        dbUtil.save(discussProgress, false);

        if (StrUtil.notEmptyOrNull(discussProgress.getContent())) {
            // An existing conversation entry for this group gets the new content, an empty mid and
            // the current time. Otherwise a new entry is built from the group's stored
            // DiscussData, if that row exists.
            TalkListData tmp = XUtil.findTalkListByBId(dId, EnumDataTwo.MsgBusinessType.DISCUSS.value());
            if (tmp != null) {
                tmp.setContent(discussProgress.getContent());
                tmp.setMid("");
                tmp.setTime("" + System.currentTimeMillis());
                dbUtil.update(tmp);
            } else {
                DiscussData discussData = (DiscussData) dbUtil.findById(dId, DiscussData.class);
                if (discussData != null) {
                    TalkListData talkListData = new TalkListData();
                    talkListData.setType(EnumData.RequestType.REPLY_DISCUSS.order());
                    talkListData.setBusiness_id(dId);
                    talkListData.setTime("" + System.currentTimeMillis());
                    talkListData.setTitle(DiscussHandle.getDiscussTitle(discussData));
                    talkListData.setContent("[约局]");
                    talkListData.setMid("");
                    talkListData.setTime("" + System.currentTimeMillis());
                    talkListData.setCoId(discussData.getgCoId());
                    // The avatar uses manIds when present and falls back to prinId otherwise.
                    if (StrUtil.notEmptyOrNull(discussData.getManIds())) {
                        talkListData.setAvatar(discussData.getManIds());
                    } else {
                        talkListData.setAvatar(discussData.getPrinId());
                    }
                    talkListData.setBusiness_type(EnumDataTwo.MsgBusinessType.DISCUSS.value());
                    dbUtil.save(talkListData);
                }
            }
        }
        // Only the message for the group this screen was opened with is returned to the caller as
        // the result.
        if (StrUtil.notEmptyOrNull(params.getdId()) && params.getdId().equals(discussProgress.getdId())) {
            Intent newIntent = new Intent();
            newIntent.putExtra(KEY_RET_PARAMS, discussProgress);
            setResult(RESULT_OK, newIntent);
        }
    }

    /**
     * Holds the last message id from saveDiscussRead and becomes the saveId of the queued send
     * record.
     */
    private int tmpSaveId;

    /**
     * The option index comes from the clicked view's tag: index 0 ("我做东") stores meet type "1" and
     * index 1 ("AA 制") stores "2".
     */
    private void chooseMeetFeeType() {
        String[] options = new String[]{"我做东", "AA 制"};
        dialogChooseFeeType = DialogUtil.initLongClickDialog(this, "选择费用", options,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogChooseFeeType.dismiss();
                        int tag = (int) v.getTag();
                        switch (tag) {
                            case 0:
                                params.setMeetType("1");
                                break;
                            case 1:
                                params.setMeetType("2");
                                break;
                        }
                        updateViews();
                    }
                });
        dialogChooseFeeType.show();
    }

    private void updateViews() {
        String feeType;
        // Any value other than "1", including null, is shown as the AA label.
        if ("1".equals(params.getMeetType())) {
            feeType = getString(R.string.meet_fee_type_owner);
        } else {
            feeType = getString(R.string.meet_fee_type_aa);
        }
        ViewUtils.setTextView(this, R.id.tv_meet_fee_type, feeType);
        DictTypeData typeData = params.getMeetTypeData();
        if (typeData != null) {
            ViewUtils.setTextView(this, R.id.tv_meet_type_text, typeData.getDictName());
        } else {
            ViewUtils.setTextView(this, R.id.tv_meet_type_text, "类别");
        }
        // The checkbox only shows whether a start date has been chosen.
        ckbMeetStartDate.setChecked(params.getStartDate() != 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results or results without data change nothing. A more-options result replaces
        // params entirely, including the start date and linked groups.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQ_CHOOSE_MEET_TYPE:
                    DictTypeData meetType = (DictTypeData) data.getSerializableExtra("key_meet_type");
                    params.setMeetTypeData(meetType);
                    break;
                case REQ_MORE_OPTIONS:
                    Serializable extra = data.getSerializableExtra("key_meet_more_options");
                    if (extra != null) {
                        params = (DiscussMeetParams) extra;
                    }
                    break;
            }
            updateViews();
        }
    }

    /**
     * Passing true shows the dialog if it is hidden. Any other case, including true while it is
     * already showing, cancels it.
     */
    private void switchLoadingDialog(boolean flag) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setCancelable(false);
            if (flag && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            } else {
                mLoadingDialog.cancel();
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backDo();
    }

    /**
     * Clears the app-wide selected images, selected sources and at-data so the next screen does
     * not inherit them.
     */
    private void backDo() {
        SytevioApplication.getInstance().getSelectedImgs().clear();
        SytevioApplication.getInstance().getSelectedSourceList().clear();
        SytevioApplication.getInstance().setmAtData(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
        // Leaving the screen stops an active recording (keeping the file) or stops playback, so
        // audio does not continue in the background.
        if (voiceRecordView.getVoiceStatus() == VoiceRecordView.VoiceStatus.isRecording) {
            voiceRecordView.recordFinish();
        } else if (voiceRecordView.getVoiceStatus() == VoiceRecordView.VoiceStatus.isPlaying) {
            voiceRecordView.stopRecorder();
        }
    }
}
