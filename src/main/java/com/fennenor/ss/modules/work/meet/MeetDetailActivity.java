/*
 * Shows one meet's details, fetched by the id passed in the launching intent, and lets the user
 * join the meet or open its location. onResume calls refreshMeetDetail while no detail is held.
 * That sends the detail request and the attendee-list request side by side, and their callbacks
 * fill the main fields and the avatar strip independently. A successful join request runs the same
 * refresh again. Voice playback of the first attached file is driven by a click on the voice icon,
 * PlayerManager callbacks and a 100 ms timer task that reposts itself, with playEnd as the shared
 * reset used on stop, error, end and pause.
 */
package com.fennenor.ss.modules.work.meet;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.locate.LocationActivity;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.VoiceRecordView.VoiceStatus;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.MyLocData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.file.IndexFileData;
import com.fennenor.ss.data.net.work.discuss.DiscussMeetData;
import com.sytevio.utils.L;
import com.sytevio.utils.PlayerManager;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TelephonyUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.CommonImageView;
import com.sytevio.utils.view.RoundProgressBar;

import java.util.List;

public class MeetDetailActivity extends SharedDetailTitleActivity {

    /**
     * Switches between preparePlaying and isPlaying; the voice icon click reads it to decide
     * whether to start or stop, and playEnd sets it back to preparePlaying.
     */
    private VoiceStatus voiceStatus = VoiceStatus.preparePlaying;
    /**
     * Intent extra keys read in onCreate; the discuss id is only sent with the join request.
     */
    public static final String KEY_MEET_ID = "key_meet_id";
    public static final String KEY_MEET_DISCUSS_ID = "key_meet_discuss_id";
    private Dialog mLoadingDialog;
    /**
     * Null until the detail request succeeds; onResume checks it so the detail is fetched once and
     * returning to the screen does not reload it.
     */
    private DiscussMeetData meetDetailData;
    private String meetId;
    private String meetDiscussId;
    TextView tvMeetFeeType;
    TextView tvMeetType;
    TextView tvMeetCreateTime;
    TextView tvMeetDurationTime;
    TextView tvMeetPosition;
    CommonImageView ivMeetOwnerAvatar;
    TextView btnMeetConfirm;
    TextView tvMeetPeopleCount;
    LinearLayout llMeetDescriptionVoice;
    // 声音信息
    private ImageView ivVoice;
    private RoundProgressBar progressBar;
    private TextView tvMeetDescriptionText;
    private TextView tvTime;
    // 录音长度
    private double voiceSec = 10;
    // 播放控制
    private Handler mPlayHandler;
    // 当前播放的时间
    private int playTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_detail);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            meetId = extras.getString(KEY_MEET_ID);
            meetDiscussId = extras.getString(KEY_MEET_DISCUSS_ID);
        }
        sharedTitleView.initTopBanner(getString(R.string.meet_detail));
        initView();
    }

    private void initView() {
        tvMeetDescriptionText = (TextView) findViewById(R.id.tv_meet_description_text);
        tvMeetFeeType = (TextView) findViewById(R.id.tv_meet_fee_type);
        tvMeetType = (TextView) findViewById(R.id.tv_meet_type);
        tvMeetCreateTime = (TextView) findViewById(R.id.tv_meet_create_time);
        tvMeetDurationTime = (TextView) findViewById(R.id.tv_meet_duration_time);
        tvMeetPosition = (TextView) findViewById(R.id.tv_meet_position);
        tvMeetPeopleCount = (TextView) findViewById(R.id.tv_meet_people_count);
        btnMeetConfirm = (TextView) findViewById(R.id.btn_meet_confrim);
        ivMeetOwnerAvatar = (CommonImageView) findViewById(R.id.iv_meet_owner_avatar);
        llMeetDescriptionVoice = (LinearLayout) findViewById(R.id.ll_meet_description_voice);
        ViewUtils.bindClickListenerOnViews(this, this, R.id.btn_meet_confrim, R.id.tv_meet_position);
        mLoadingDialog = DialogUtil.commonLoadingDialog(this, "正在处理，请稍候...");
        ivVoice = (ImageView) findViewById(R.id.ivVoice);
        progressBar = (RoundProgressBar) findViewById(R.id.progressBar);
        tvTime = (TextView) findViewById(R.id.tvTime);
        initVoicePlayer();

    }

    private void initVoicePlayer() {
        // Created here during onCreate on the main thread, so the timer task it posts runs there
        // and can update views.
        mPlayHandler = new Handler();
        // 播放声音
        ivVoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Start branch: the UI switches to the playing look first, then the URL of the
                // first attached file is played; as in fillDataToView, only the first file is
                // considered.
                if (voiceStatus == VoiceStatus.preparePlaying) {
                    progressBar.setVisibility(View.VISIBLE);
                    ivVoice.setImageResource(R.drawable.icon_yjzanting);
                    voiceStatus = VoiceStatus.isPlaying;
                    List<IndexFileData> fileDataList = meetDetailData.getFiles();
                    String voicePath = null;
                    if (StrUtil.listNotNull(fileDataList)) {
                        IndexFileData voiceData = fileDataList.get(0);
                        voicePath = voiceData.getUrl();
                    }
                    if (StrUtil.notEmptyOrNull(voicePath)) {
                        playVoice(voicePath);
                    } else {
                        L.toastShort("语音文件已丢失！");
                    }

                } else if (voiceStatus == VoiceStatus.isPlaying) {
                    PlayerManager playerManager = PlayerManager.getManager(MeetDetailActivity.this);
                    if (playerManager.isPlaying()) {
                        playerManager.stop();
                    }
                    playEnd();
                }
            }
        });
    }

    /**
     * Formats whole seconds as 00:SS and pads single digits: 7 gives 00:07, 42 gives 00:42.
     */
    public void timeShow(TextView tvTime, int sec) {

        if (sec < 10) {
            tvTime.setText("00:0" + sec);
        } else {
            tvTime.setText("00:" + sec);
        }
    }

    /**
     * Resets the voice UI: removes any pending timer tick so it stops reposting itself, hides the
     * progress ring, restores the play icon and state, and zeroes the tick count.
     */
    private void playEnd() {
        progressBar.setProgress(100);
        mPlayHandler.removeCallbacks(mPlayTimerTask);
        progressBar.setVisibility(View.GONE);
        voiceStatus = VoiceStatus.preparePlaying;
        ivVoice.setImageResource(R.drawable.icon_bofang);
        playTime = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (meetDetailData == null) {
            refreshMeetDetail();
        }
    }

    private void refreshMeetDetail() {
        // Without a meet id no request can be built, so the screen reports a parameter error and
        // backs out.
        if (StrUtil.isEmptyOrNull(meetId)) {
            onParamErrorDo();
            return;
        }
        switchLoadingDialog(true);
        ServiceParams params = new ServiceParams(EnumData.RequestType.DISCUSS_MEET_DETAIL.order());
        params.put("mid", getMid());
        params.put("meetId", meetId);
        UserService.getDataFromServer(params, new ServiceRequester() {
            @Override
            public void onResult(ResultEx result) {
                if (result.isSuccess()) {
                    meetDetailData = result.getDataObject(DiscussMeetData.class);
                    if (meetDetailData == null) {
                        onParamErrorDo();
                        return;
                    }
                    fillDataToView();
                }
                switchLoadingDialog(false);
            }

            @Override
            public void onError(Integer code) {
                super.onError(code);
                switchLoadingDialog(false);
            }
        });
        // Sent right after the detail request without waiting for its result, so the attendee
        // strip may fill before or after the main fields.
        loadMeetAttendedMan();
    }

    private void loadMeetAttendedMan() {
        ServiceParams params = new ServiceParams(EnumData.RequestType.DISCUSS_MEET_ATTEND_MAN_LIST.order());
        params.put("mid", getMid());
        params.put("meetId", meetId);
        // Only the first page is requested; the strip shows at most five avatars and takes its
        // count from the server total when one is given.
        params.put("page", "1");
        UserService.getDataFromServer(params, new ServiceRequester() {
            @Override
            public void onResult(ResultEx result) {
                if (result.isSuccess()) {
                    List<EnterpriseContact> selDatas = result.getDataArray(EnterpriseContact.class);
                    setPartInView(selDatas, result.getTotal());
                }
            }

            @Override
            public void onError(Integer code) {
                super.onError(code);
            }
        });
    }

    private void fillDataToView() {
        if (meetDetailData == null) {
            return;
        }
        // The owner avatar comes from a local contact lookup by the meet's mid; if no contact or
        // logo is found, the view keeps its layout image.
        SelData contact = ContactUtil.getCMByMid(meetDetailData.getMid(), null, true, true);
        if (contact != null && StrUtil.notEmptyOrNull(contact.getmLogo())) {
            getBitmapUtil().loadRound(ivMeetOwnerAvatar, contact.getmLogo(), EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
        }
        // A meet type of "2" selects the AA fee label; any other value, null included, selects the
        // owner-pays label.
        tvMeetFeeType.setText("2".equals(meetDetailData.getMeetType()) ? R.string.meet_fee_type_aa : R.string.meet_fee_type_owner);
        tvMeetType.setText(meetDetailData.getTypeValue());

        long startDate = meetDetailData.getStartTime();
        long createDate = meetDetailData.getcDate();
        // The start time is shown as weekday, then year/month/day, then hours and minutes; the
        // creation time drops the weekday and year and uses month-day.
        String timeStr = TimeUtils.getDateWeekChineseFromLong(startDate)
                + "  " + TimeUtils.getDateYear(startDate) + "/" + TimeUtils.getDateMonth(startDate) + "/" + TimeUtils.getDateDay(startDate)
                + "  " + TimeUtils.getDateHM(startDate);
        String createTimeStr = TimeUtils.getDateMonth(createDate) + "-" + TimeUtils.getDateDay(createDate)
                + "  " + TimeUtils.getDateHM(createDate);

        int peopleCnt = meetDetailData.getPeopleCnt();
        // A count of 0 shows a placeholder text instead of a number.
        String pCntStr = peopleCnt == 0 ? "待定" : peopleCnt + "人";
        tvMeetDurationTime.setText(timeStr);
        tvMeetCreateTime.setText(createTimeStr);
        tvMeetPeopleCount.setText(pCntStr);

        String addrName = meetDetailData.getAdName();
        String addr = meetDetailData.getAddr();
        boolean isAddrNameNotEmpty = StrUtil.notEmptyOrNull(addrName);
        if (isAddrNameNotEmpty) {
            // Removes a marker text from the place name, then checks again for emptiness, so a
            // name that holds only the marker counts as empty.
            addrName = addrName.replace("[位置]", "");
            isAddrNameNotEmpty = StrUtil.notEmptyOrNull(addrName);
        }
        boolean isAddrNotEmpty = StrUtil.notEmptyOrNull(addr);
        if (!isAddrNameNotEmpty && !isAddrNotEmpty) {
            tvMeetPosition.setVisibility(View.GONE);
        } else {
            // The street address comes first and the place name is appended with no separator:
            // address "A" and name "B" display as "AB".
            String locText = (isAddrNotEmpty ? addr : "") + (isAddrNameNotEmpty ? addrName : "");
            tvMeetPosition.setText(locText);
        }
        // The owner (current mid equals the meet's mid) or a user already attending cannot join
        // again, so the button is relabelled and disabled.
        if (getMid().equals(meetDetailData.getMid()) || meetDetailData.isAttendMeet()) {
            btnMeetConfirm.setText("已应局");
            btnMeetConfirm.setEnabled(false);
        }

        String content = meetDetailData.getContent();
        if (StrUtil.notEmptyOrNull(content)) {
            tvMeetDescriptionText.setText(content);
        } else {
            tvMeetDescriptionText.setVisibility(View.GONE);
        }

        List<IndexFileData> fileDataList = meetDetailData.getFiles();
        String voicePath = null;
        if (StrUtil.listNotNull(fileDataList)) {
            IndexFileData voiceData = fileDataList.get(0);
            voicePath = voiceData.getUrl();
            int playTime = voiceData.getPlayTime();
            timeShow(tvTime, playTime);
            // A play time of zero or less keeps the earlier voiceSec, 10 by default, so the
            // progress division never divides by zero.
            if (playTime > 0) {
                voiceSec = playTime;
            }
        }
        // The voice row is visible only when the first file has a non-empty URL.
        if (StrUtil.isEmptyOrNull(voicePath)) {
            llMeetDescriptionVoice.setVisibility(View.GONE);
        } else {
            llMeetDescriptionVoice.setVisibility(View.VISIBLE);
        }
    }

    private void setPartInView(List<EnterpriseContact> contacts, String total) {
        // An empty or null list leaves the strip as it is in the layout.
        if (StrUtil.listIsNull(contacts)) {
            return;
        }
        final TextView tvPartInCount = (TextView) findViewById(R.id.tv_part_in_count);
        View llPartAll = findViewById(R.id.ll_partall);
        LinearLayout llPartin = (LinearLayout) findViewById(R.id.ll_part_in);

        // The strip views may be absent from the layout; in that case nothing is filled.
        if (tvPartInCount != null && llPartin != null && llPartAll != null) {

            llPartAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startToActivity(MeetAttendedManActivity.class, meetDetailData);
                }
            });
            ViewUtils.setTextView(this, R.id.tv_part_in_tile, "应局人员");
            // Cleared first so that repeated loads, such as the one after a join, do not stack
            // avatars.
            llPartin.removeAllViews();
            String countStr = contacts.size() + "人";
            // The server total takes precedence over the page size: 8 contacts with total "12"
            // show 12 followed by the unit suffix.
            if (StrUtil.notEmptyOrNull(total)) {
                countStr = total + "人";
            }
            ViewUtils.showView(tvPartInCount);
            ViewUtils.setTextView(tvPartInCount, countStr);

            // Shows at most the first five contacts; entries without a mid are skipped and not
            // replaced, so fewer than five avatars may appear.
            for (int i = 0; i < (contacts.size() > 5 ? 5 : contacts.size()); i++) {
                EnterpriseContact contact = contacts.get(i);
                String curMid = contact.getMid();
                if (StrUtil.isEmptyOrNull(curMid)) {
                    continue;
                }
                CommonImageView ivPart = GlobalUtil.getPartInImage(this, curMid);
                if (StrUtil.isEmptyOrNull(contact.getmLogo())) {
                    ivPart.setImageResource(R.drawable.people);
                } else {
                    getBitmapUtil().loadRound(ivPart, contact.getmLogo(), EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                }

                llPartin.addView(ivPart);
            }
        }
    }

    private void onParamErrorDo() {
        L.toastShort("参数错误");
        onBackPressed();
    }

    /**
     * onPlaying starts the UI timer with a first tick after 100 ms; error and end both go through
     * playEnd, which also cancels the timer.
     */
    PlayerManager.PlayCallback playCallback = new PlayerManager.PlayCallback() {

        @Override
        public void onPlaying() {
            // 播放UI
            mPlayHandler.postDelayed(mPlayTimerTask, 100);

        }

        @Override
        public void onPlayError() {
            playEnd();
        }

        @Override
        public void onPlayEnd() {
            // 停止UI
            playEnd();
        }
    };

    /**
     * Each tick adds one tenth of a second and reposts itself until playEnd removes it. With
     * voiceSec 10, tick 50 shows 00:05 and sets progress to 50*10/10 = 50.
     */
    protected Runnable mPlayTimerTask = new Runnable() {

        @Override
        public void run() {
            playTime++;
            tvTime.setVisibility(View.VISIBLE);
            timeShow(tvTime, playTime / 10);
            if (voiceSec > 0) {
                progressBar.setProgress((int) ((playTime * 10) / voiceSec));
            }
            mPlayHandler.postDelayed(mPlayTimerTask, 100);
        }
    };

    private void playVoice(String voicePath) {
        // Playback goes through the shared PlayerManager, and results come back through
        // playCallback.
        PlayerManager.getManager(this).play(voicePath, playCallback);
    }

    @Override
    protected void onClickDo(View v) {
        super.onClickDo(v);
        int vId = v.getId();
        switch (vId) {
            case R.id.btn_meet_confrim:
                // Rapid repeat taps are rejected so the join request is not sent twice.
                if (TelephonyUtil.isFastDoubleClick()) {
                    L.toastShort("点的太快了！");
                    return;
                }
                buttonConfirmClick();
                break;
            case R.id.tv_meet_position:
                goToShowMeetPosition();
                break;
        }
    }

    private void goToShowMeetPosition() {
        Class<LocationActivity> c = LocationActivity.class;
        String address = meetDetailData.getAddr();
        String addrName = meetDetailData.getAdName();
        // pointx is used as latitude and pointy as longitude when the location data is built.
        double latitude = meetDetailData.getPointx();
        double longitude = meetDetailData.getPointy();
        MyLocData myLocData = new MyLocData(latitude, longitude, null, null, null, null, null, null, null, address,
                null, null, addrName, true);
        startToActivity(c, "约局位置信息", myLocData);
    }

    /**
     * Passing true shows the dialog unless it is already showing; every other case cancels it. A
     * null dialog makes the call do nothing.
     */
    private void switchLoadingDialog(boolean flag) {
        if (mLoadingDialog == null) {
            return;
        }
        if (flag && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        } else {
            mLoadingDialog.cancel();
        }
    }

    private void buttonConfirmClick() {
        switchLoadingDialog(true);
        // The join request carries the current mid, the meet id and the discuss id from the
        // intent; on success, the detail and the attendee list are both fetched again to show the
        // new state.
        ServiceParams params = new ServiceParams(EnumData.RequestType.DISCUSS_MEET_ATTEND.order());
        params.put("mid", getMid());
        params.put("meetId", meetId);
        params.put("dId", meetDiscussId);
        UserService.getDataFromServer(params, new ServiceRequester() {
            @Override
            public void onResult(ResultEx result) {
                switchLoadingDialog(false);
                if (result.isSuccess()) {
                    L.toastLong("应局成功");
                    refreshMeetDetail();
                } else {
                    L.toastLong("应局失败");
                }
            }

            @Override
            public void onError(Integer code) {
                super.onError(code);
                switchLoadingDialog(false);
            }
        });
    }

    /**
     * Leaving the screen stops playback and resets the UI, which also removes pending timer ticks
     * so they do not keep running in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PlayerManager playerManager = PlayerManager.getManager(MeetDetailActivity.this);
        if (playerManager.isPlaying()) {
            playerManager.stop();
        }
        playEnd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes onStop on to the shared player manager.
        PlayerManager.getManager(this).onStop();
    }
}
