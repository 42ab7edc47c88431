/*
 * A voice-note widget that records a clip and plays it back, driven by taps on one icon that move
 * a four-state VoiceStatus through record, finish, play and stop. Recording runs through
 * AudioRecordUtil while mTimerTask ticks once a second on mHandler, updating the clock, warning at
 * 50 seconds and forcing a finish at 60. Playback goes through the shared PlayerManager, whose
 * callbacks start and stop mPlayTimerTask, a 100 ms ticker on mPlayHandler that drives the clock
 * and the round progress bar. A popup is built up front, and dismissing it always ends the
 * recording.
 */
package com.fennenor.ss.component.view;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.sound.AudioRecordUtil;
import com.fennenor.ss.component.utils.sound.SoundPoolUtil;
import com.sytevio.utils.L;
import com.sytevio.utils.PlayerManager;
import com.sytevio.utils.datastorage.file.FileUtil;
import com.sytevio.utils.datastorage.file.PathUtil;
import com.sytevio.utils.view.RoundProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 语音布局
 *
 */
public class VoiceRecordView extends LinearLayout {

    private SharedDetailTitleActivity ctx;
    private LinearLayout llView;
    private TextView tvTime;
    public ImageView ivVoice;
    private ImageView ivDelete;
    private RoundProgressBar progressBar;

    /**
     * Upper limit in seconds, compared against recordTime, which mTimerTask advances once per
     * second.
     */
    private static final int RECORDER_TIME_MAXTIME = 60; // 录音时间
    private int recordTime = 0;
    /**
     * Counts 100 ms playback ticks, so ten ticks make one displayed second.
     */
    private int playTime = 0;
    private int playProgress = 0;
    private boolean isTimeOver = false;
    /**
     * In the code here, this flag only decides whether the delete icon reappears after recording
     * or playback.
     */
    private boolean onlyPlayNoRecord = false; // 只能播放不能录音模式

    public void setOnlyPlayNoRecord(boolean onlyPlayNoRecord) {
        this.onlyPlayNoRecord = onlyPlayNoRecord;
    }

    private AnimationDrawable animationVoice;

    public static enum VoiceStatus {
        prepareRecording, // 准备录音
        isRecording, // 正在录音
        preparePlaying, // 准备播放
        isPlaying // 正在播放
    }

    public VoiceStatus voiceStatus = VoiceStatus.prepareRecording;

    // 录音
    private MediaPlayer mediaPlayer;
    private Handler mHandler;
    private Handler mPlayHandler;
    private AudioRecordUtil recordUtils;
    private String fileName;
    private String outPutPath;
    protected static final int POLL_INTERVAL = 300;
    /**
     * Start time in milliseconds, taken in preRecord before the 200 ms prompt delay, so the
     * measured length includes that delay.
     */
    private long startVoiceT = 0;
    private long endVoiceT = 0;
    /**
     * Clip length in whole seconds, used as the divisor for playback progress.
     */
    private int voiceSec = 0;

    public VoiceRecordView(SharedDetailTitleActivity context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        llView = (LinearLayout) inflater.inflate(
                R.layout.view_task_newui_voiceview, null);
        llView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        tvTime = (TextView) llView.findViewById(R.id.tvTime);
        ivVoice = (ImageView) llView.findViewById(R.id.ivVoice);
        ivDelete = (ImageView) llView.findViewById(R.id.ivDelete);
        progressBar = (RoundProgressBar) llView.findViewById(R.id.progressBar);
        // The bar is scaled 0 to 100 so that mPlayTimerTask can write percentages.
        progressBar.setProgress(1);
        progressBar.setMax(100);

        // 音频
        ivVoice.setImageResource(R.drawable.task_voice_record_animation);
        animationVoice = (AnimationDrawable) ivVoice.getDrawable();
        // Stopping right away keeps the icon on its first frame until recording begins.
        animationVoice.stop();
        mHandler = new Handler();
        // 播放用的
        mPlayHandler = new Handler();
        recordUtils = new AudioRecordUtil();
        ivVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TaskVoiceView", "执行了点击事件 ");
                // A tap advances the state: idle starts recording, recording finishes it, ready
                // plays the clip, and playing stops it and returns to ready.
                if (voiceStatus == VoiceStatus.isRecording) { // 录音中，点击，完成录音
                    recordFinish();
                } else if (voiceStatus == VoiceStatus.prepareRecording) { // 准备录音，点击，开始录音
                    preRecord();
                } else if (voiceStatus == VoiceStatus.preparePlaying) { // 准备播放，点击，开始播放
                    progressBar.setVisibility(View.VISIBLE);
                    ivDelete.setVisibility(GONE);
                    voiceStatus = VoiceStatus.isPlaying;
                    ivVoice.setImageResource(R.drawable.icon_yjzanting);
                    // PlayerManager reports back through playCallback, and its onPlaying starts
                    // the progress ticker.
                    PlayerManager.getManager(ctx).play(outPutPath,
                            playCallback);
                } else if (voiceStatus == VoiceStatus.isPlaying) { // 播放中，点击，停止播放
                    ivDelete.setVisibility(onlyPlayNoRecord ? GONE : VISIBLE);
                    PlayerManager.getManager(ctx).stop();
                    // The manual stop shares playEnd with the natural end and error paths, so all
                    // three reset the view the same way.
                    playEnd();
                }
            }
        });

        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteConfirm();
            }
        });

        showpop();
        addView(llView);
    }

    public VoiceRecordView(SharedDetailTitleActivity context) {
        this(context, null);
    }

    PopupWindow popWindow;

    private void showpop() {

        View view = View.inflate(ctx, R.layout.taskvoice_popwindow, null);
        WindowManager mWindowManager = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        // The popup fills the display height minus 220 dp, converted to pixels by XUtil.dip2px.
        int h = mWindowManager.getDefaultDisplay().getHeight()
                - XUtil.dip2px(220);
        popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, h, false);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The status is forced to recording so that any dismissal closes the session
                // through recordFinish, whatever state came before.
                voiceStatus = VoiceStatus.isRecording;
                recordFinish();
            }
        });
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popWindow.setBackgroundDrawable(new BitmapDrawable());

    }

    private void showPop() {
        // The popup is anchored to the first child of the activity's content frame and pinned to
        // the top.
        ViewGroup contentView = (ViewGroup) ctx.getWindow().getDecorView().findViewById(android.R.id.content);
        View rootView = contentView.getChildAt(0);
        popWindow.showAtLocation(rootView, Gravity.TOP, 0, 0);
    }

    private void hidePop() {
        popWindow.dismiss();
    }

    private void preRecord() {
        ivDelete.setVisibility(GONE);
        voiceStatus = VoiceStatus.isRecording;
        isTimeOver = false;
        ivVoice.setImageResource(R.drawable.task_voice_record_animation);
        animationVoice = (AnimationDrawable) ivVoice.getDrawable();
        animationVoice.start();
        // The file name is built from a second-resolution timestamp, so two recordings started in
        // the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        fileName = timeStamp + "amr";
        startVoiceT = System.currentTimeMillis();
        // initRecorder also schedules the first one-second tick, so the clock starts running even
        // during the prompt-sound delay.
        initRecorder(fileName);
        outPutPath = PathUtil.getVoicePath() + File.separator + fileName;
        SoundPoolUtil.playSound(ctx);
        // 播放提示音后，延迟开始录音
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startRecorder();
            }
        }, 200);
    }

    private void delVoice() {
        progressBar.setVisibility(GONE);
        // getMediaPlayer creates the player on first call, so this check never sees null.
        if (getMediaPlayer().isPlaying()) {
            getMediaPlayer().stop();
            getMediaPlayer().reset();
        }
        // outPutPath can be cleared before the delete because deleteVoiceFile rebuilds the path
        // from fileName.
        outPutPath = null;
        deleteVoiceFile();
        initPre();
    }

    private void initPre() {
        tvTime.setText("00:00");
        voiceStatus = VoiceStatus.prepareRecording;
        ivVoice.setImageResource(R.drawable.icon_luyin);
        animationVoice.stop();
        // This rewinds the animation kept from the last recording to its first frame.
        animationVoice.selectDrawable(0);
        ivDelete.setVisibility(GONE);
    }

    public void recordFinish() {
        ivDelete.setVisibility(onlyPlayNoRecord ? GONE : VISIBLE);
        ivVoice.setImageResource(R.drawable.icon_bofang);
        // A file that exists on disk but has size zero is treated as a failed recording. In that
        // case only the dialog is shown, and the status and recorder are left as they were.
        if (PathUtil.isPathInDisk(outPutPath)
                && FileUtil.getFileOrFilesSize(outPutPath, 2) <= 0) {
            DialogUtil.commonShowDialog(ctx,
                    ctx.getString(R.string.record_failed)).show();
        } else {
            voiceStatus = VoiceStatus.preparePlaying;

            final long voiceT;
            // A timeout reports exactly 60000 ms instead of the clock difference, because
            // mTimerTask zeroes recordTime before calling here.
            if (isTimeOver) {
                voiceT = 60 * 1000;
            } else {
                endVoiceT = System.currentTimeMillis();
                voiceT = endVoiceT - startVoiceT;
            }
            // Clips under one second are deleted and the view returns to idle. The delayed stop
            // below still runs afterwards and writes the short length into tvTime.
            if (voiceT < 1000) {
                deleteVoiceFile();
                L.toastShort("录音时间太短~");
                initPre();
            }

            // 延迟半秒再停止录音
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopRecorder();
                    // The cast applies to voiceT before the division, which truncates the result:
                    // 3450 ms becomes 3 seconds.
                    voiceSec = (int) voiceT / 1000;
                    timeShow(tvTime, voiceSec);
                }
            }, 500);
        }
    }

    /**
     * Formats seconds as minutes and seconds with the minutes fixed at 00: 7 gives "00:07" and 42
     * gives "00:42".
     */
    public static void timeShow(TextView textView, int sec) {
        if (sec < 10) {
            textView.setText("00:0" + sec);
        } else {
            textView.setText("00:" + sec);
        }
    }

    PlayerManager.PlayCallback playCallback = new PlayerManager.PlayCallback() {
        @Override
        public void onPlaying() {
            mPlayHandler.postDelayed(mPlayTimerTask, 100);
        }

        @Override
        public void onPlayError() {
            playEnd();
        }

        @Override
        public void onPlayEnd() {
            playEnd();
        }
    };

    /**
     * The bar is filled, then hidden, and the pending tick is removed so the ticker stops.
     * Resetting playTime makes the next playback count from zero.
     */
    private void playEnd() {
        progressBar.setProgress(100);
        mPlayHandler.removeCallbacks(mPlayTimerTask);
        progressBar.setVisibility(GONE);
        voiceStatus = VoiceStatus.preparePlaying;
        ivVoice.setImageResource(R.drawable.icon_bofang);
        playTime = 0;
        ivDelete.setVisibility(onlyPlayNoRecord ? GONE : VISIBLE);
    }


    private void deleteConfirm() {
        Dialog mDialog = DialogUtil.initCommonDialog(ctx,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button deletes. Every button, including the positive
                        // one, closes the dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                delVoice();
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                }, "确定删除语音内容吗？");
        mDialog.show();
    }


    /**
     * 录音的run
     */
    protected Runnable mTimerTask = new Runnable() {
        @Override
        public void run() {

            // A tick that finds the view no longer recording does nothing and does not reschedule
            // itself, which ends the loop.
            if (voiceStatus == VoiceStatus.isRecording) {
                recordTime++;
                // At tick 60 the session ends by itself. At tick 50 the phone vibrates for 300 ms
                // and a toast shows the 10 seconds left.
                if (recordTime == RECORDER_TIME_MAXTIME) {
                    isTimeOver = true;
                    recordTime = 0;
                    recordFinish();
                } else {
                    if (recordTime >= 50) {
                        if (recordTime == 50) {
                            Vibrator vibrator = (Vibrator) ctx
                                    .getSystemService(Service.VIBRATOR_SERVICE);
                            vibrator.vibrate(300);
                            L.toastShort("录音时间还剩下"
                                    + (RECORDER_TIME_MAXTIME - recordTime) + "秒");
                        }
                    }
                    timeShow(tvTime, recordTime);
                    // Each tick schedules the next one, so the timer keeps going only while this
                    // branch runs.
                    mHandler.postDelayed(mTimerTask, 1000);
                }
            }
        }
    };

    boolean isMask = true;

    /**
     * 播放声音的run
     */
    protected Runnable mPlayTimerTask = new Runnable() {
        @Override
        public void run() {
            playTime++;
            tvTime.setVisibility(View.VISIBLE);
            // Ticks are divided by 10 to get whole seconds: 25 ticks show "00:02".
            timeShow(tvTime, (playTime / 10));
            if (voiceSec > 0) {
                // Percentage is playTime times 10 divided by voiceSec: with a 5-second clip, 25
                // ticks give 250 / 5 = 50. The guard skips the update when the length is unknown
                // or zero, which would otherwise divide by zero.
                progressBar.setProgress((playTime * 10) / voiceSec);
            }
            mPlayHandler.postDelayed(mPlayTimerTask, 100);
        }
    };

    protected void initRecorder(String name) {
        recordUtils.init(name);
        mHandler.postDelayed(mTimerTask, 1000);
    }

    protected boolean startRecorder() {
        // Audio focus is muted while recording and restored in stopRecorder, so these two calls
        // must stay paired.
        GlobalUtil.muteAudioFocus(ctx, true);
        return recordUtils.start();
    }

    public void stopRecorder() {
        GlobalUtil.muteAudioFocus(ctx, false);
        // Removing the pending tick and zeroing the counter lets the next recording start its
        // clock from 00:00.
        mHandler.removeCallbacks(mTimerTask);
        recordTime = 0;
        recordUtils.stop();
    }

    public void resetRecorder() {
        // Stops any running capture first, then deletes the file and returns the view to idle.
        stopRecorder();
        delVoice();
    }

    protected void deleteVoiceFile() {
        // The path is rebuilt from fileName, so it still works after outPutPath has been cleared
        // or changed through its setter.
        File newPath = new File(PathUtil.getVoicePath() + File.separator + fileName);
        newPath.delete();
    }

    public MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    public int getVoiceSec() {
        return voiceSec;
    }

    public void setVoiceSec(int voiceSec) {
        this.voiceSec = voiceSec;
    }

    public String getOutPutPath() {
        return outPutPath;
    }

    public void setOutPutPath(String outPutPath) {
        this.outPutPath = outPutPath;
    }

    public VoiceStatus getVoiceStatus() {
        return voiceStatus;
    }

    public void setVoiceStatus(VoiceStatus voiceStatus) {
        this.voiceStatus = voiceStatus;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
