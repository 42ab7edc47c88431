/*
 * Runs attachment downloads and queued upload-then-send jobs inside a started Android service.
 * Each start intent goes to one background HandlerThread, where MyHandler reads the
 * "key_attach_op" extra and either starts a download for an AttachmentData or passes a
 * WaitSendData to WaitSendUtils.doSend. Uploads run as a recursive chain: upLoadPicture handles
 * the head of a file list, and updatePicOver then either continues with the next file or calls
 * uploadAllSuccess, which sends the final request through startSend. Progress and outcomes are
 * broadcast as intents and written through the application's DB utility. The static download and
 * upload maps and the application's sending-id collection track work in flight, and opSuccess
 * checks whether any is left.
 */
package com.fennenor.ss.component;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.LnUtil;
import com.fennenor.ss.component.utils.WaitSendUtils;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.PercentData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.assist.fileupload.UpAttachData;
import com.fennenor.ss.data.net.assist.fileupload.UpAttachParams;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.data.net.assist.send.WaitUpFileData;
import com.fennenor.ss.data.net.loginreg.ObjIdData;
import com.fennenor.ss.data.net.loginreg.UpFileData;
import com.fennenor.ss.data.net.work.discuss.DiscussMeetData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.work.discuss.params.DiscussDataParams;
import com.fennenor.ss.data.net.work.discuss.params.DiscussMeetParams;
import com.fennenor.ss.data.net.work.discuss.params.DiscussProgressParams;
import com.fennenor.ss.data.net.wq.notice.NoticeData;
import com.fennenor.ss.data.net.wq.notice.params.NoticeParams;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.data.net.wq.talk.params.TalkParams;
import com.fennenor.ss.data.net.wq.webo.WeBoData;
import com.fennenor.ss.data.net.wq.webo.params.WeboParams;
import com.fennenor.ss.modules.work.urgent.assist.UrgentParam;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.bitmap.BitmapDecoder;
import com.sytevio.utils.data.LocalNetPath;
import com.sytevio.utils.datastorage.file.FileUtil;
import com.sytevio.utils.datastorage.file.PathUtil;
import com.sytevio.utils.exception.CheckedExceptionHandler;
import com.sytevio.utils.http.core.CustomMultipartEntity;
import com.sytevio.utils.http.core.FileWrapper;
import com.sytevio.utils.http.core.RequestCallBack;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most work is static so that upload callbacks and WaitSendUtils can drive it without a service
 * reference. Only the download path and the message handler use the instance.
 */
public class AttachService extends Service {

    /**
     * Holds the instance stored in onCreate and returned by getInstance. It is null until the
     * service has been created, and downloadFileLoading broadcasts through it.
     */
    static private AttachService attachService;

    /**
     * This one worker thread's Looper serves every MyHandler. It is created lazily on the first
     * start command, reused by later ones, and quit in onDestroy.
     */
    private HandlerThread handlerThread;

    /**
     * Stores this instance as the shared one, then calls GlobalUtil.resetSendingStatus. onCreate
     * runs before any onStartCommand, so the reset happens before any intent is queued to the
     * worker thread.
     */
    public void onCreate() {
        super.onCreate();
        attachService = this;
        if (L.D) {
            L.e("发送服务启动");
        }
        GlobalUtil.resetSendingStatus();
    }

    /**
     * Returns the instance stored by onCreate, so callers get null before the service exists.
     */
    public static AttachService getInstance() {
        return attachService;
    }

    /**
     * Each call wraps the intent in a message for a new MyHandler on the shared looper. Intents
     * are therefore handled one at a time, in arrival order, off the main thread. START_STICKY can
     * make the system restart the service with a null intent, and handleMessage ignores that case.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The thread is started only once. Later start commands reuse its looper, so jobs never
        // run in parallel on separate threads.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("handler_thread");
            handlerThread.start();
        }
        // A new handler per command is harmless because they all share the same looper and message
        // queue.
        final MyHandler handler = new MyHandler(handlerThread.getLooper());
        Message msg = handler.obtainMessage();
        msg.obj = intent;
        msg.sendToTarget();

        // Sticky mode asks the system to recreate the service after it is killed. Intents already
        // handled are not delivered again.
        return START_STICKY;
    }

    /**
     * Quitting the looper drops any messages still queued. The field is nulled so a later start
     * command builds a fresh thread instead of posting to a dead looper.
     */
    @Override
    public void onDestroy() {
        L.e("attachService Destory");
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        // Removes any foreground notification together with the service.
        this.stopForeground(true);
        super.onDestroy();
    }

    /**
     * Binding is not supported, so the service is driven only by start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // -------------------------下载附件begin----------------------------
    static private Map<String, AttachmentData> downloadMap;

    /**
     * Lazily creates the map of downloads in flight, keyed by the attachment's remote URL.
     * handleMessage uses it to skip a URL that is already downloading. The success and failure
     * handlers remove the entry, so the same URL can be requested again afterwards.
     */
    static public Map<String, AttachmentData> getDownloakdMap() {
        if (downloadMap == null) {
            downloadMap = new HashMap<String, AttachmentData>();
        }
        return downloadMap;
    }

    /**
     * Resolves the real URL through UserService, except for REAL-type downloads, which use the
     * attachment URL as given. It saves the record at "0%", builds a local file name from the URL,
     * and starts an asynchronous download. The download's callbacks report to the three public
     * handlers below.
     */
    private void downloadAttach(final AttachmentData data) {
        String realUrl = UserService.getDownloadUrl(data.getUrl());
        if (StrUtil.isEmptyOrNull(realUrl)) {
            downloadFileFailed(data);
        }
        // Both sides are unboxed with intValue(), so Integer values are compared rather than
        // references.
        if (data.getDownloadType().intValue() == EnumData.DownloadType.REAL.value().intValue()) {
            realUrl = data.getUrl();
        }
        // Saving before the request starts means the stored record already shows a started
        // download while bytes arrive.
        data.setPercentStr("0%");
        SytevioApplication.getInstance().getDbUtil().save(data);
        String pathRoot = data.getPathRoot();
        if (StrUtil.isEmptyOrNull(pathRoot)) {
            pathRoot = PathUtil.getWQPath();
        }
        if (StrUtil.isEmptyOrNull(realUrl)) {
            return;
        }
        String filePath = PathUtil.getFilePath() + File.separator + data.getUrl().replace("/", "_").replace(":", "");
        // All three callback outcomes go through the public handlers, which keep the map cleanup
        // and the broadcasts in one place.
        UserService.getHttpUtil().download(realUrl, filePath, false, new RequestCallBack<File>() {

            @Override
            public void onSuccess(File file) {
                // The downloaded File goes straight to downloadFileSuccess together with the
                // original attachment record.
                downloadFileSuccess(data, file);
            }

            // Byte counts go to downloadFileLoading, which turns them into a percentage broadcast.
            public void onLoading(long total, long current) {
                downloadFileLoading(data, total, current);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (L.D) {
                    L.e(strMsg);
                }

                // A failed request is handled the same way as a missing URL.
                downloadFileFailed(data);
            }
        });
    }

    /**
     * Broadcasts a DownloadCountService intent keyed by the URL, with download_complete false and
     * percent "100%". It then drops the URL from the download map and lets opSuccess check whether
     * work remains.
     */
    public void downloadFileFailed(final AttachmentData data) {
        if (L.D) {
            L.e("" + "文件“" + data.getUrl() + "”,下载失败!");
        }
        Intent intent = new Intent();
        intent.setAction("com.fennenor.ss.DownloadCountService");
        intent.putExtra("download_complete", false);
        intent.putExtra("download_percent", "100%");
        intent.putExtra("download_id", data.getUrl());
        AttachService.this.sendBroadcast(intent);
        // Removing the key lets handleMessage accept the same URL again on a later request.
        getDownloakdMap().remove(data.getUrl());

        // Runs after the map removal, so the count opSuccess sees no longer includes this
        // download.
        opSuccess();
    }

    /**
     * Records a local-to-remote path mapping through LnUtil and pushes a
     * LOCAL_DOWNLOAD_FILE_SUCCESS message to the notification receiver. It asks the media scanner
     * to index the file, saves the size and 100% to the database, broadcasts completion with the
     * File attached, and finally clears the map entry.
     */
    public void downloadFileSuccess(final AttachmentData data, final File file) {
        if (L.D) {
            L.e("" + "文件“" + file.getName() + "”,下载成功!" + file.getAbsolutePath());
        }

        // The mapping stores the local path, remote URL, attachment id and serialized attachment
        // as a FILE-type LocalNetPath.
        LocalNetPath lData = new LocalNetPath(file.getAbsolutePath(), data.getUrl(), data.getId(), data.toString(),
                EnumData.AttachType.FILE.value());
        LnUtil.saveData(lData);

        // The local path is set before data.toString() is put into the push message, so that
        // message carries where the file now lives.
        data.setLoaclUrl(file.getAbsolutePath());
        PushData pushData = new PushData();
        pushData.setMsgType(EnumData.PushType.LOCAL_DOWNLOAD_FILE_SUCCESS.order());
        pushData.setMessage(data.toString());
        Intent newIntent = new Intent();
        newIntent.setAction("com.fennenor.ss.gobal.NotificationService");
        newIntent.putExtra("pushdata", pushData);
        AttachService.this.sendBroadcast(newIntent);

        // The completion listener is empty. The scan only makes the new file visible to media
        // providers and is not awaited.
        MediaScannerConnection.scanFile(this, new String[] {
            file.getAbsoluteFile().toString()
        }, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });

        // The local path is set again from getPath() before saving, so the stored record uses the
        // File's own path form.
        data.setLoaclUrl(file.getPath());
        // The size is stored in kilobytes with at most two decimals, and the ".##" pattern
        // requires no integer digit. For example, 1536 bytes gives 1.5 and "1.5", while 512 bytes
        // gives 0.5 and ".5".
        data.setFileSize(String.valueOf(new DecimalFormat(".##").format(file.length() / 1024.0)));
        data.setPercentStr("100%");
        // The save is skipped when the application has no DB utility.
        if (SytevioApplication.getInstance().getDbUtil() != null) {
            SytevioApplication.getInstance().getDbUtil().save(data);
        }

        Intent intent = new Intent();
        intent.setAction("com.fennenor.ss.DownloadCountService");
        intent.putExtra("download_complete", true);
        intent.putExtra("download_percent", "100%");
        intent.putExtra("download_id", data.getUrl());
        // java.io.File is Serializable, so receivers get the downloaded file itself in the intent.
        intent.putExtra("download_file", file);
        AttachService.this.sendBroadcast(intent);
        // The entry is removed only after both broadcasts, so a duplicate request for this URL is
        // ignored until completion has been announced.
        getDownloakdMap().remove(data.getUrl());

        opSuccess();
    }

    /**
     * Broadcasts progress as a percentage string with two decimals, keyed by URL and marked not
     * complete. For example, total 2048 and current 512 give 0.25, which becomes "25.00%". A total
     * of zero gives "0.00%" instead of dividing by zero.
     */
    public void downloadFileLoading(final AttachmentData data, long total, long current) {
        Intent intent = new Intent();
        intent.setAction("com.fennenor.ss.DownloadCountService");
        intent.putExtra("download_complete", false);
        intent.putExtra("download_id", data.getUrl());

        float perent = 0;
        if (total == 0) {
            perent = 0;
        } else {
            perent = (float) current / total;
        }
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        String per = String.format("%.2f", perent * 100) + "%";
        if (GlobalConstants.debug_upfile) {
            L.e("url = " + data.getUrl() + " -- " + per);
        }

        intent.putExtra("download_percent", per);
        // Sent through the static instance, which is the same service object once onCreate has
        // run.
        attachService.sendBroadcast(intent);
    }

    // -------------------------下载附件end----------------------------

    // ---------------------------上传附件 begin-----------------------
    static private Map<String, UpFileData> uploadmMap;

    /**
     * Lazily creates the map of uploads in flight, keyed by the pending file id as a string. Each
     * UpFileData's percent holds the last progress value broadcast, where 2 means completion was
     * already reported. setUploadPercent adds entries, and the success, reuse and error paths
     * remove them.
     */
    static public Map<String, UpFileData> getUploadmMap() {
        if (uploadmMap == null) {
            uploadmMap = new HashMap<String, UpFileData>();
        }
        return uploadmMap;
    }

    /**
     * When no downloads are pending and the application's sending-id collection is empty, it
     * clears the selected source list. Otherwise it only logs the counts. The service itself is
     * never stopped here.
     */
    protected static void opSuccess() {
        if (getDownloakdMap().size() == 0 && SytevioApplication.getInstance().getgSendingIds().size() == 0) {
            if (L.D) {
                L.e("没有任务，结束线程");
            }
            // setuploadParamDo reads this list to allow larger "original" pictures, so such a
            // choice lasts only while some download or send is still pending.
            SytevioApplication.getInstance().getSelectedSourceList().clear();
        } else {
            if (L.D) {
                L.e("还有" + getDownloakdMap().size() + "个下载, "
                        + SytevioApplication.getInstance().getgSendingIds().size() + "上传");
            }
        }
    }

    /**
     * Handles only element 0 of the list, removes it once it is done, then calls updatePicOver,
     * which either finishes the send or calls back here for the next file. A file is either reused
     * from an earlier upload, treated as already remote for chat and attachment params, or
     * uploaded. Any failure calls upFileErrorDo and ends the chain, so the remaining files are not
     * tried. The list is changed from asynchronous callbacks.
     */
    public static void upLoadPicture(final List<WaitUpFileData> upFileDatas, final int sendId,
            final ServiceParams contentParams, final WaitSendData sendData) {

        // A null or empty list ends the chain without calling uploadAllSuccess.
        if (!StrUtil.listNotNull(upFileDatas)) {
            if (L.D) {
                L.e("发送完了噢，没有可以再发的");
            }
            return;
        }

        // The file's fields are captured as finals because the upload callbacks below use them
        // after this method returns.
        final WaitUpFileData upFileData = upFileDatas.get(0);
        final String filePath = upFileData.getPath();
        L.i("上传地址 == " + filePath);
        // An empty path fails the whole send, not just this file.
        if (StrUtil.isEmptyOrNull(filePath)) {
            L.e("文件地址为空，上传失败");
            upFileErrorDo(contentParams, sendData, upFileData.getId() + "");
            return;
        }

        // 文件不存在
        if (PathUtil.isPathInDisk(filePath)
                && FileUtil.getFileOrFilesSize(filePath, 1) <= 0) {
            // Only paths on local disk are size-checked. A result of zero or less from
            // FileUtil.getFileOrFilesSize, such as for an empty or unreadable file, fails the
            // send.
            L.toastShort("出错啦，文件大小为零或没有权限读取该文件");
            upFileErrorDo(contentParams, sendData, upFileData.getId() + "");
            return;
        }

        // 先搜一下是不是已经存过了
        AttachmentData tmpAtt = LnUtil.getAttachment(filePath, upFileData.getType());
        // An attachment record with a server id means this path was uploaded before. Its record is
        // reused and no new request is made.
        if (tmpAtt != null && StrUtil.notEmptyOrNull(tmpAtt.getId())) {
            if (L.D) {
                L.i("是已经上传过的文件，不需要再传一次 " + filePath);
            }
            // The map entry and the list head are removed before upFileSuccessDo and updatePicOver
            // run, so the recursion moves on to the next file.
            getUploadmMap().remove(upFileData.getId());
            upFileDatas.remove(0);
            upFileSuccessDo(contentParams, tmpAtt, upFileData.getId().toString());
            updatePicOver(upFileDatas, sendId, contentParams, sendData);
            return;
        } else if ((contentParams instanceof TalkParams || contentParams instanceof UpAttachParams)
                && filePath.contains("/") && !PathUtil.isPathInDisk(filePath)) {
            // For chat or attachment params, a path that contains "/" but is not on disk is taken
            // as already on the server. The pending row is deleted and the path is written into
            // the params instead of being uploaded.
            if (L.D) {
                L.e("特例，聊天发语音、图片");
            }
            getUploadmMap().remove(upFileData.getId());
            upFileDatas.remove(0);
            // The pending row is deleted outright rather than marked succeeded, because no server
            // file id exists for it.
            SytevioApplication.getInstance().getDbUtil()
                    .deleteById(WaitUpFileData.class, upFileData.getId().toString());
            // Only image messages get their content replaced with the path. Other types are only
            // re-serialized.
            if (contentParams instanceof TalkParams) {//如果是图片把内容换了
                MsgData msgData = MsgData.fromString(MsgData.class, ((TalkParams) contentParams).getContent());
                if (msgData.getType() == EnumData.MsgTypeEnum.IMAGE.value()) {
                    msgData.setContent(filePath);
                }
                ((TalkParams) contentParams).setContent(msgData.toString());
            } else if (contentParams instanceof UpAttachParams && StrUtil.notEmptyOrNull(filePath)) {
                ((UpAttachParams) contentParams).setFiUrls(filePath);
            }
            updatePicOver(upFileDatas, sendId, contentParams, sendData);
            return;
        }

        // 开始传呀
        ServiceParams tmpParams = null;
        // Opening the file can throw FileNotFoundException, and decoding a bitmap can throw
        // OutOfMemoryError. Both fail the whole send through upFileErrorDo.
        try {
            tmpParams = getFileParams(contentParams, upFileData);
            // The upload request takes its mCoId from the content params instead of its own
            // default.
            tmpParams.setHasCoId(false);
            tmpParams.setmCoId(contentParams.getmCoId());
        } catch (FileNotFoundException e) {
            CheckedExceptionHandler.handleException(e);
            L.toastShort("抱歉，文件不存在");
            upFileErrorDo(contentParams, sendData, upFileData.getId() + "");
            return;
        } catch (OutOfMemoryError e) {
            CheckedExceptionHandler.handleException(e);
            upFileErrorDo(contentParams, sendData, upFileData.getId() + "");
            return;
        }
        // Copied into a final so the anonymous requester can capture it.
        final ServiceParams fileParams = tmpParams;
        // The requester is built with the pending file id. getId() returns it in the callbacks,
        // where it serves as both the upload-map key and the database row id.
        UserService.getDataFromServerForUpFile(false, fileParams, new ServiceRequester(
                String.valueOf(upFileData.getId())) {
            @Override
            public void onResult(ResultEx result) {
                // The 100% broadcast goes out first, then bookkeeping runs in the same order as
                // the reuse branch: map, list head, mapping, records, next file.
                upFileFullPercent(fileParams, result, getId());

                if (GlobalConstants.debug_upfile) {
                    L.e(getId() + "------------------上传成功");
                }
                // Removing the entry also makes the progress listener ignore any late transfer
                // events for this file.
                getUploadmMap().remove(getId());
                upFileDatas.remove(0);
                AttachmentData fileData = result.getDataObject(AttachmentData.class);

                if (filePath != null) {
                    // Storing the path-to-attachment mapping is what lets LnUtil.getAttachment
                    // find this file on a later send and skip the upload.
                    LnUtil.saveAttachData(fileData, filePath);
                }

                // Updates the pending row and rewrites the content params with the server file
                // before the next file or the final send.
                upFileSuccessDo(contentParams, fileData, getId());

                updatePicOver(upFileDatas, sendId, contentParams, sendData);
            }

            @Override
            public void onError(Integer errCode) {
                super.onError(errCode);
                // Broadcasts 0% with the error code, keyed by the same request id as the progress
                // events.
                upFileEmptyPercent(fileParams, errCode, getId());
                if (L.D) {
                    L.e(getId() + "------------------上传失败");
                }
                // The list head is not removed, so the chain stops here and the whole send is
                // marked failed.
                upFileErrorDo(contentParams, sendData, getId());
            };
        });
    }

    /**
     * XUtil.checkFileSendStutus(sendId) decides whether every file of this send is done. If it is,
     * the final request is sent. Otherwise the method recurses with the already shortened list, so
     * each file adds one nested call on the reuse paths.
     */
    private static void updatePicOver(final List<WaitUpFileData> upFileDatas, final int sendId,
            final ServiceParams contentParams, WaitSendData sendData) {

        // The check is made by send id rather than by the list's size.
        boolean flag = XUtil.checkFileSendStutus(sendId);
        if (flag) {
            uploadAllSuccess(sendId, contentParams, sendData);
        } else {
            upLoadPicture(upFileDatas, sendId, contentParams, sendData);
        }
    }

    /**
     * Broadcasts a PercentData with success true, the server result and 100, tagged with the
     * request's itype so receivers can tell upload kinds apart.
     */
    private static void upFileFullPercent(ServiceParams params, ResultEx result, String reqId) {
        PercentData percentData = new PercentData(reqId, params.getItype(), true, result, null, 100);
        Intent intent = new Intent();
        intent.setAction("com.fennenor.ss.UploadCountService");
        intent.putExtra("upload_data", percentData);
        SytevioApplication.ctx.sendBroadcast(intent);
    }

    /**
     * The failure counterpart carries success false, the error code and a percent of 0.
     */
    private static void upFileEmptyPercent(ServiceParams params, Integer errCode, String reqId) {
        PercentData percentData = new PercentData(reqId, params.getItype(), false, null, errCode, 0);
        Intent intent = new Intent();
        intent.setAction("com.fennenor.ss.UploadCountService");
        intent.putExtra("upload_data", percentData);
        SytevioApplication.ctx.sendBroadcast(intent);
    }

    /**
     * Marks the pending row succeeded and stores the server file id and the serialized attachment.
     * It then rewrites the content params by type: chat messages get the attachment JSON or its
     * URL, UpAttachData is marked succeeded, and discussion progress gets the local path and play
     * time. Finally the attachment is saved.
     */
    private static void upFileSuccessDo(ServiceParams sParams, AttachmentData fileData, String reqId) {
        final SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        // Single quotes in the JSON are doubled so the text stays inside the SQL string literal.
        dbUtil.updateBySql(WaitUpFileData.class, "sendStatus = " + EnumData.MsgSendStatusEnum.SUCCEED.value()
                + " , fileId = " + fileData.getId() + " , upfile = '" + fileData.toString().replace("'", "''")
                + "' WHERE id= " + reqId);

        // The chat message is read from the params' content, changed, and written back at the end
        // of this branch, so the final send carries the uploaded file.
        if (sParams instanceof TalkParams) {
            MsgData msgData = MsgData.fromString(MsgData.class, ((TalkParams) sParams).getContent());
            TalkParams tmpParams = ((TalkParams) sParams);

            // For file and video chat uploads, the whole attachment JSON becomes the message
            // content, with autoDownload and downloadType cleared first.
            if (EnumData.RequestType.TALK_UPLOAD_FILE.order() == tmpParams.getFileIType()
                    || EnumData.RequestType.TALK_UP_VIDEO.order() == tmpParams.getFileIType()) {

                // Only video uploads copy the play time onto the attachment.
                if (EnumData.RequestType.TALK_UP_VIDEO.order() == tmpParams.getFileIType()) {
                    fileData.setPlayTime(tmpParams.getPlayTime());
                }

                // These two fields are cleared before serialization, so the sent content does not
                // carry them.
                fileData.setAutoDownload(null);
                fileData.setDownloadType(null);
                msgData.setContent(fileData.toString());
            } else if (EnumData.RequestType.TALK_UP_FILE.order() == tmpParams.getFileIType()) {
                // 链接地址
                dbUtil.updateBySql(MsgData.class, "content = '" + sqlText(fileData.getUrl()) + "' WHERE id= '"
                        + sqlText(msgData.getId()) + "'");
                // For TALK_UP_FILE the stored MsgData row is updated to the URL directly, as well
                // as the message in memory.
                msgData.setContent(fileData.getUrl());
            } else {
                // Any other file request type puts only the URL in the message.
                msgData.setContent(fileData.getUrl());
            }

            ((TalkParams) sParams).setContent(msgData.toString());
        }

        // The pending row's business id is the key of the UpAttachData record to mark succeeded.
        if (sParams instanceof UpAttachParams) {
            // Read back from the database because only the row id is known here.
            WaitUpFileData tmp = dbUtil.findById(reqId, WaitUpFileData.class);

            UpAttachData data = dbUtil.findById(tmp.getBusiness_id(), UpAttachData.class);
            if (data != null) {
                data.setSendStatus(EnumData.MsgSendStatusEnum.SUCCEED.value());
                dbUtil.update(data);
            }
        }

        // For discussion progress, the local path is kept on the attachment so the sender's copy
        // can be opened without downloading it.
        if (sParams instanceof DiscussProgressParams) {
            // 带文件的进展
            WaitUpFileData tmp = dbUtil.findById(reqId, WaitUpFileData.class);
            // If the pending row is gone, the attachment is saved without the local path or play
            // time.
            if (tmp != null) {
                if (StrUtil.notEmptyOrNull(tmp.getPath())) {
                    fileData.setLoaclUrl(tmp.getPath());
                }
                DiscussProgressParams params = (DiscussProgressParams) sParams;
                if (params.getPlayTime() != null) {
                    fileData.setPlayTime(params.getPlayTime());
                }
            }
        }
        // The attachment is saved on every path, after the type-specific fields have been set.
        dbUtil.save(fileData);
    }

    /**
     * Doubles single quotes for use inside a quoted SQL literal, so "it's" becomes "it''s". A null
     * value passes through as null, and string concatenation then writes it as "null".
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Converts the Integer to text before escaping and keeps null as null.
     */
    private static String sqlText(Integer value) {
        return value == null ? null : sqlText(String.valueOf(value));
    }

    /**
     * Treats one failed file as a failed send. It sets error status on the saved content record by
     * type and removes the upload entry and the sending id. It marks the pending file row and the
     * WaitSendData error, and for chat marks the message error with a new send time. The push
     * message is broadcast at the end.
     */
    private static void upFileErrorDo(ServiceParams sParams, final WaitSendData sendData, String reqId) {
        final SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        PushData pushData = new PushData();
        // The weibo and meet branches pick the push type. The chat branch later replaces pushData
        // with a new object.
        if (sParams instanceof WeboParams) {
            pushData.setMsgType(EnumData.SendErrorType.WEBO.value());
            if (sendData.getSaveId() != null) {
                dbUtil.updateWhere(WeBoData.class, "sendStatus = " + EnumData.MsgSendStatusEnum.ERROR.value(),
                        "msgId= " + sendData.getSaveId());
            }

        } else if (sParams instanceof DiscussMeetParams) {
            pushData.setMsgType(EnumData.SendErrorType.DISCUSS_PROGRESS.value());
            if (sendData.getSaveId() != null) {
                DiscussProgress discussProgress = dbUtil.findByWhere(DiscussProgress.class,
                        "globalId=" + sendData.getSaveId());
                if (discussProgress != null) {
                    discussProgress.setSendStatus(EnumData.MsgSendStatusEnum.ERROR.value());
                    dbUtil.update(discussProgress);

                }

                // When a save id exists, this overwrites the DISCUSS_PROGRESS type set just above
                // with REPLY_DISCUSS.
                pushData.setMsgType(EnumData.PushType.REPLY_DISCUSS.order());
                if (discussProgress != null) {
                    pushData.setMessage(discussProgress.toString());
                }
                SytevioApplication.addRf(WorkEnum.RefeshKey.TALK_STATE);
            }

        }
        // removeSendingIds also runs opSuccess, which may clear the selected source list.
        getUploadmMap().remove(reqId);
        removeSendingIds(sendData);

        // Both the file row and the whole send row are marked error, so the send can be shown as
        // failed and retried from its stored state.
        dbUtil.updateBySql(WaitUpFileData.class, "sendStatus = " + EnumData.MsgSendStatusEnum.ERROR.value()
                + " WHERE id= " + reqId);
        dbUtil.updateBySql(WaitSendData.class, "sendStatus = " + EnumData.MsgSendStatusEnum.ERROR.value()
                + " WHERE gId= " + sendData.getgId());
        if (sParams instanceof TalkParams) {
            MsgData msgData = MsgData.fromString(MsgData.class, ((TalkParams) sParams).getContent());
            L.e("send talk  error-------------XXX------------------" + msgData);
            msgData.setSend_status(EnumData.MsgSendStatusEnum.ERROR.value());

            // A fresh PushData replaces whatever the earlier branches built.
            pushData = new PushData();

            StringBuffer meAndfriend = new StringBuffer();
            // The ids are crossed: me_id is matched to the message's friend_id and friend_id to
            // its me_id. A message with me A and friend B queries "me_id = 'B' and friend_id =
            // 'A'".
            meAndfriend.append("me_id = '").append(msgData.getFriend_id()).append("' and friend_id = '")
                    .append(msgData.getMe_id()).append("'");
            Long lastSendTime = XUtil.getLastSendTime(meAndfriend.toString());
            // The failed message gets a send time one above the latest found for that pair, so
            // 1000 becomes 1001.
            lastSendTime = lastSendTime + 1;
            dbUtil.updateBySql(MsgData.class, "send_status = " + EnumData.MsgSendStatusEnum.ERROR.value()
                    + " , sendTime = '" + lastSendTime + "' WHERE id= '" + msgData.getId() + "'");

            pushData.setMsgType(EnumData.PushType.TALK_STATE_MODIFY.order());
            pushData.setMessage(msgData.toString());
        } else if (sParams instanceof UpAttachParams) {
            // Any exception from these lookups, such as a missing row, is swallowed so the
            // broadcast below still goes out.
            try {
                WaitUpFileData fileData = dbUtil.findById(reqId, WaitUpFileData.class);
                UpAttachData data = dbUtil.findById(fileData.getBusiness_id(), UpAttachData.class);
                if (data != null) {
                    L.i("UpAttachData====>>" + data);
                    data.setSendStatus(EnumData.MsgSendStatusEnum.ERROR.value());
                    dbUtil.update(data);
                }
            } catch (Exception e) {
            }

        } else if (sParams instanceof DiscussProgressParams) {
            // 带文件的进展
            pushData.setMsgType(EnumData.SendErrorType.DISCUSS_PROGRESS.value());
            // The pending row's business id is the key of the DiscussProgress record to mark as
            // failed.
            WaitUpFileData fileData = dbUtil.findById(reqId, WaitUpFileData.class);
            DiscussProgress data = dbUtil.findById(fileData.getBusiness_id(), DiscussProgress.class);
            if (data != null) {
                data.setSendStatus(EnumData.MsgSendStatusEnum.ERROR.value());
                dbUtil.update(data);
            } else {
                L.e("错误啦，需要改改");
            }
        }

        // This broadcast goes out even when no message type was set, unlike in sendError.
        Intent newIntent = new Intent();
        newIntent.setAction("com.fennenor.ss.gobal.NotificationService");
        newIntent.putExtra("pushdata", pushData);
        SytevioApplication.ctx.sendBroadcast(newIntent);
    }

    /**
     * Picks the upload request type from the content params. Weibo and meet share WEBO_UP_FILE,
     * discussion data and notices have fixed types, and chat, attachment and progress params use
     * their fileIType. Meet, chat and progress add "playTime" when set. setuploadParamDo then adds
     * the file stream and type.
     */
    protected static ServiceParams getFileParams(ServiceParams sParams, WaitUpFileData upFileData)
            throws FileNotFoundException, OutOfMemoryError {
        ServiceParams params = null;
        // A meet upload uses the weibo upload request type and differs only by the optional play
        // time.
        if (sParams instanceof WeboParams || sParams instanceof DiscussMeetParams) {
            params = new ServiceParams(EnumData.RequestType.WEBO_UP_FILE.order());
            if (sParams instanceof DiscussMeetParams) {
                DiscussMeetParams tmpParam = (DiscussMeetParams) sParams;
                if (tmpParam.getPlayTime() != null) {
                    params.put("playTime", String.valueOf(tmpParam.getPlayTime()));
                }
            }

        } else if (sParams instanceof DiscussDataParams) {
            params = new ServiceParams(EnumData.RequestType.DISCUSS_UP_FILE.order());
        } else if (sParams instanceof NoticeParams) {
            params = new ServiceParams(EnumData.RequestType.NOTICE_UP_FILE.order());
        } else if (sParams instanceof TalkParams) {

            TalkParams tmp = (TalkParams) sParams;
            // A null fileIType leaves params unset here. The fallback below then supplies
            // WEBO_UP_FILE.
            if (sParams.getFileIType() != null) {
                params = new ServiceParams(sParams.getFileIType());
            }
            if (tmp.getPlayTime() != null) {
                params.put("playTime", String.valueOf(tmp.getPlayTime()));
            }
        } else if (sParams instanceof UpAttachParams) {
            if (sParams.getFileIType() != null) {
                params = new ServiceParams(sParams.getFileIType());
            }
        } else if (sParams instanceof DiscussProgressParams) {
            DiscussProgressParams tmp = (DiscussProgressParams) sParams;
            if (sParams.getFileIType() != null) {
                params = new ServiceParams(sParams.getFileIType());
            }
            if (tmp.getPlayTime() != null) {
                params.put("playTime", String.valueOf(tmp.getPlayTime()));
            }
        }
        // The fallback covers unknown param types and any branch that left params null.
        if (params == null) {
            params = new ServiceParams(EnumData.RequestType.WEBO_UP_FILE.order());
        }
        // This can throw FileNotFoundException or run out of memory while decoding. Both reach
        // upLoadPicture's catch blocks.
        setuploadParamDo(upFileData, params);

        return params;
    }

    /**
     * Does nothing when the data or its path is empty. Pictures are re-encoded in memory as JPEG,
     * and other files are streamed from disk. fileType and the MIME type are then chosen, the
     * stream is added under "uploadFile", and a progress listener is attached.
     */
    private static void setuploadParamDo(WaitUpFileData upFileData, ServiceParams params) throws FileNotFoundException {
        if (upFileData != null && StrUtil.notEmptyOrNull(upFileData.getPath())) {
            File file = new File(upFileData.getPath());
            InputStream inputStream = null;
            // Only PICTURE-typed files are decoded and re-encoded. Every other type is sent with
            // its bytes unchanged.
            if (upFileData.getType() == EnumData.AttachType.PICTURE.value()) {// 图片

                double fileSize = FileUtil.getFileOrFilesSize(upFileData.getPath(), 2);
                if (L.D) {
                    L.i("文件大小：" + fileSize + "kb");
                }

                // The size from getFileOrFilesSize(path, 2), logged as kb, is compared to this
                // limit.
                int maxFileSize = GlobalConstants.MAX_FILE_SIZE;
                // The match is a substring test on the list's text. Any selected entry containing
                // this path raises the limit to 5000.
                if (SytevioApplication.getInstance().getSelectedSourceList().toString().contains(upFileData.getPath())) {
                    if (L.D) {
                        L.e("用户选择上传原图");
                    }
                    maxFileSize = 5000;
                }

                // Over the limit, the picture is decoded sampled toward 720 by 1280 and compressed
                // at JPEG quality 30. The result is held entirely in memory.
                if (fileSize > maxFileSize) {// 太大了，要压缩一下
                    if (L.D) {
                        L.i("文件太大，压缩");
                    }
                    Bitmap bm = null;
                    // Decoding the whole image is what can raise the OutOfMemoryError caught in
                    // upLoadPicture.
                    bm = BitmapDecoder.decodeSampledBitmapFromFile(upFileData.getPath(), 720, 1280);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // baos.toByteArray() is called twice in total, each time making a full copy of
                    // the compressed bytes.
                    bm.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                    inputStream = new ByteArrayInputStream(baos.toByteArray());
                    if (L.D) {
                        L.e(StrUtil.formatFileSize(baos.toByteArray().length / 1024 + ""));
                    }
                    try {
                        // The bitmap is recycled after its bytes are copied. Any exception from
                        // that is only printed.
                        bm.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (L.D) {
                        L.i("原图上传");
                    }
                    // The bounds multiply out to 72000 by 128000. The decoded bitmap is re-encoded
                    // at quality 100, so even a small picture is uploaded as a re-encoded JPEG
                    // rather than the file's own bytes.
                    Bitmap bm = BitmapDecoder.decodeSampledBitmapFromFile(upFileData.getPath(), 240 * 300,
                            320 * 400);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    inputStream = new ByteArrayInputStream(baos.toByteArray());

                }
            } else {
                // FileNotFoundException from here reaches upLoadPicture's catch and fails the
                // send.
                inputStream = new FileInputStream(file);
            }

            String mime = "";
            // With no type on the pending row, both values follow the request type. Voice gives
            // "audio/amr", video gives "video/mp4", a file gives an empty MIME, and anything else
            // counts as a picture with "image/jpeg".
            if (upFileData.getType() == null) {
                if (params.getItype() == EnumData.RequestType.TALK_UP_VOICE.order()
                        || params.getItype() == EnumData.RequestType.DISCUSS_UP_VOICE.order()) {
                    params.put("fileType", EnumData.AttachType.VOICE.value() + "");
                    mime = "audio/amr";
                } else if (params.getItype() == EnumData.RequestType.TALK_UP_VIDEO.order()
                        || params.getItype() == EnumData.RequestType.DISCUSS_UP_VIDEO.order()) {
                    params.put("fileType", EnumData.AttachType.VIDEO.value() + "");
                    mime = "video/mp4";
                } else if (params.getItype() == EnumData.RequestType.TALK_UPLOAD_FILE.order()
                        || params.getItype() == EnumData.RequestType.DISCUSS_UPLOAD_FILE.order()) {
                    params.put("fileType", EnumData.AttachType.FILE.value() + "");
                    mime = "";
                } else {
                    params.put("fileType", EnumData.AttachType.PICTURE.value() + "");
                    mime = "image/jpeg";
                }
            } else {
                if (upFileData.getType() != null) {
                    // Types 1 to 4 map to JPEG, AMR, MP4 and an empty MIME. Any other value leaves
                    // the MIME empty.
                    switch (upFileData.getType()) {
                        case 1:
                            mime = "image/jpeg";
                            break;
                        case 2:
                            mime = "audio/amr";
                            break;
                        case 3:
                            mime = "video/mp4";
                            break;
                        case 4:
                            mime = "";
                            break;
                        default:
                            break;
                    }
                }
                // The row's own type is sent as fileType unchanged, whatever the switch chose.
                params.put("fileType", upFileData.getType() + "");
            }
            // setUploadPercent looks up the "uploadFile" key in params.fileParams, so both must
            // use the same name.
            params.put("uploadFile", inputStream, file.getName(), mime);

            // 为文件增加监听方法
            setUploadPercent(upFileData, params);
        }
    }

    /**
     * Registers the file at percent 0 in the upload map, then attaches a listener that limits
     * broadcasts. Progress below 1 is sent only after a rise of at least 0.05 over the stored
     * value. Reaching 1 sends 100 once, then stores 2 so later events send nothing. For example,
     * stored 0.10 with 0.13 is skipped, while 0.1567 is stored and sent as 15.
     */
    protected static void setUploadPercent(final WaitUpFileData upFileData, final ServiceParams params) {

        // Starting at 0 means the first broadcast comes once progress reaches 0.05.
        UpFileData fileData = new UpFileData(upFileData.getId() + "", (float) 0);
        getUploadmMap().put(upFileData.getId() + "", fileData);
        // If no "uploadFile" stream was added, no listener is set and only the final 100% or 0%
        // broadcasts appear.
        FileWrapper waper = params.fileParams.get("uploadFile");
        if (waper != null) {
            waper.setListener(new CustomMultipartEntity.ProgressListener() {
                @Override
                public void transferred(float percent) {
                    // Once the entry has been removed on success or error, later transfer events
                    // are ignored.
                    UpFileData tmpData = getUploadmMap().get(upFileData.getId() + "");
                    if (tmpData != null) {
                        float lastPercent = tmpData.getPercent();
                        // Any value of 1 or more counts as finished. lastPercent of 2 marks that
                        // completion was already broadcast.
                        if (percent >= 1) {
                            if (!(lastPercent >= 2)) {
                                Intent intent = new Intent();
                                PercentData percentData = new PercentData(upFileData.getId() + "",
                                        params.getItype(), null, null, null, 100);
                                intent.setAction("com.fennenor.ss.UploadCountService");
                                intent.putExtra("upload_data", percentData);
                                SytevioApplication.ctx.sendBroadcast(intent);

                                // 2 is above any real fraction, so later calls with percent of 1
                                // or more skip the broadcast.
                                getUploadmMap().get(upFileData.getId() + "").setPercent((float) 2);
                                if (GlobalConstants.debug_upfile) {
                                    L.e(upFileData.getId() + "------上传到1了");
                                }
                            }
                        } else {
                            // Progress arriving in small steps is collapsed into roughly 5% jumps.
                            if (percent - lastPercent >= 0.05) {
                                // Rounded to four decimals before storing. The int cast then
                                // truncates, so 0.1567 becomes 15.
                                float wantNum = Math.round(percent * 10000) / 10000f;

                                getUploadmMap().get(upFileData.getId() + "").setPercent(wantNum);
                                int retPercent = (int) (wantNum * 100);
                                Intent intent = new Intent();
                                intent.setAction("com.fennenor.ss.UploadCountService");
                                PercentData percentData = new PercentData(upFileData.getId() + "",
                                        params.getItype(), null, null, null, retPercent);
                                intent.putExtra("upload_data", percentData);
                                SytevioApplication.ctx.sendBroadcast(intent);
                                if (GlobalConstants.debug_upfile) {
                                    L.e(upFileData.getId() + "------ " + retPercent);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Collects the send's uploaded file ids from WaitSendUtils, sets them on the params field for
     * each type, and sends the final request. Chat params are sent unchanged because
     * upFileSuccessDo already rewrote their content. Attachment and urgent params only take
     * non-empty ids, while the default branch always overwrites.
     */
    protected static void uploadAllSuccess(int sendId, ServiceParams sParams, final WaitSendData sendData) {
        // The ids come back as one comma-joined string, as the concatenation below expects.
        String fileIds = WaitSendUtils.getFileIds(sendId);
        // Discussion data appends existing ids after the new ones, so "7,8" and "3" give "7,8,3".
        // An empty new list gives ",3".
        if (sParams instanceof DiscussDataParams) {
            DiscussDataParams dp = (DiscussDataParams) sParams;
            if (StrUtil.notEmptyOrNull(dp.getFiIds())) {
                fileIds = fileIds + "," + dp.getFiIds();
            }
            dp.setFiIds(fileIds);
            startSend(dp, sendData);
        } else if (sParams instanceof DiscussMeetParams) {
            DiscussMeetParams meetParams = (DiscussMeetParams) sParams;
            // Meet params get the ids both as a field and as an explicit "fileId" request
            // parameter.
            meetParams.setFileId(fileIds);
            meetParams.put("fileId", fileIds);
            startSend(meetParams, sendData);
        } else if (sParams instanceof NoticeParams) {
            NoticeParams notice = (NoticeParams) sParams;
            notice.setFiId(fileIds);
            startSend(notice, sendData);
        } else if (sParams instanceof TalkParams) {
            TalkParams params = (TalkParams) sParams;
            startSend(params, sendData);
        } else if (sParams instanceof UpAttachParams) {
            UpAttachParams params = (UpAttachParams) sParams;
            // An empty id list keeps whatever file ids the attachment params already hold.
            if (StrUtil.notEmptyOrNull(fileIds)) {
                params.setFiIds(fileIds);
            }
            startSend(params, sendData);
        } else if (sParams instanceof UrgentParam) {
            UrgentParam param = (UrgentParam) sParams;
            if (StrUtil.notEmptyOrNull(fileIds)) {
                param.setnFiles(fileIds);
            }
            startSend(param, sendData);
        } else {
            sParams.setFiIds(fileIds);
            startSend(sParams, sendData);
        }
    }

    /**
     * Sends the final request. Only a successful result calls sendSuccess and an error callback
     * calls sendError. A result that is not successful leaves the pending records and sending id
     * as they are here.
     */
    public static void startSend(final ServiceParams serviceParams, final WaitSendData sendData) {
        // 开始发！
        UserService.getDataFromServer(serviceParams, new ServiceRequester() {
            @Override
            public void onResult(ResultEx result) {
                // sendSuccess deletes the pending send at its end, so it runs only on success.
                if (result.isSuccess()) {
                    sendSuccess(serviceParams, sendData, result);
                }
            }

            @Override
            public void onError(Integer errCode) {
                super.onError(errCode);
                sendError(serviceParams, sendData);
            }
        });
    }

    /**
     * Builds a push message defaulting to the send's itype and applies the type-specific changes.
     * It broadcasts the push to the notification receiver and ends with doDel, which removes the
     * sending id, the pending send and its file rows.
     */
    private static void sendSuccess(ServiceParams serviceParams, WaitSendData sendData, ResultEx result) {
        final SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        Intent newIntent = new Intent();
        newIntent.setAction("com.fennenor.ss.gobal.NotificationService");

        PushData data = new PushData();
        // Branches below may replace this type, such as REPLY_DISCUSS for meets and
        // TALK_STATE_MODIFY for chat.
        data.setMsgType(sendData.getItype());

        // For weibo, the local draft row under saveId is deleted and a new WeBoData is built from
        // the server id and the params. It is saved as succeeded and a WEBO_ADD event is posted
        // with the message id as its tag.
        if (serviceParams instanceof WeboParams) {
            if (sendData.getSaveId() != null) {
                dbUtil.deleteById(WeBoData.class, sendData.getSaveId());
            }
            ObjIdData idData = result.getDataObject(ObjIdData.class);
            WeboParams weboParams = (WeboParams) serviceParams;
            WeBoData wd = new WeBoData();

            // The server-assigned id replaces the local draft id as msgId.
            wd.setMsgId(idData.getId());
            wd.setContent(weboParams.getContent());
            wd.setFiles(WaitSendUtils.getFileUrls(sendData.getgId()));
            wd.setGmtCreate(System.currentTimeMillis() + "");
            wd.setgCoId(weboParams.getmCoId());
            wd.setReplyCnt("0");
            wd.setClId(weboParams.getClId());
            wd.setLocData(weboParams.getPointx(), weboParams.getPointy(), weboParams.getAddr(),
                    weboParams.getAdName());
            wd.setMid(sendData.getMid());
            wd.setIsPublic(weboParams.getIsPub());
            wd.setSendStatus(EnumData.MsgSendStatusEnum.SUCCEED.value());
            
            dbUtil.save(wd, true);
            // The event tag lets subscribers find the new post by id.
            RefreshEvent event = new RefreshEvent(
                    EnumDataTwo.RefreshEnum.WEBO_ADD.getValue());
            event.tag = wd.getMsgId();
            EventBus.getDefault().post(event);

        } else if (serviceParams instanceof DiscussMeetParams) {
            // For meets, each linked progress record gets the meet data and SUCCEED status. One of
            // them is chosen as the push message.
            DiscussMeetParams tmpParams = (DiscussMeetParams) serviceParams;
            DiscussMeetData tempMeetData = result.getDataObject(DiscussMeetData.class);
            DiscussProgress discussProgress = null;
            L.toastShort("约局发布成功");
            // Each linked message id is looked up by globalId, falling back to the rpId at the
            // same index. getLinkedRpIds must therefore have at least as many entries as
            // getLinkedMsgIds.
            if (StrUtil.listNotNull(tmpParams.getLinkedMsgIds())) { //推动一下，更新所以相关的
                for (int i = 0; i < tmpParams.getLinkedMsgIds().size(); i++) {
                    DiscussProgress msgItem = dbUtil.findByWhere(DiscussProgress.class, "globalId="
                            + tmpParams.getLinkedMsgIds().get(i));
                    // The rpId fallback is used only when the globalId lookup finds nothing and
                    // the rpId is not null.
                    Integer integer = tmpParams.getLinkedRpIds().get(i);
                    if (msgItem == null && integer != null) {
                        msgItem = dbUtil.findByWhere(DiscussProgress.class, "rpId='" + integer + "'");
                    }

                    if (msgItem != null) {
                        // The record found at index 0 is the default choice. If nothing is found
                        // at index 0, no default is set.
                        if (i == 0) {
                            discussProgress = msgItem;
                        }
                        // A record whose dId matches the params' dId replaces the choice, and the
                        // last match wins.
                        if (StrUtil.notEmptyOrNull(tmpParams.getdId()) && tmpParams.getdId().equals(msgItem.getdId())) {
                            discussProgress = msgItem;
                        }

                        msgItem.setMeetMsg(tempMeetData.toString());
                        msgItem.setSendStatus(EnumData.MsgSendStatusEnum.SUCCEED.value());
                        dbUtil.update(msgItem);
                    }
                }
            }

            // The push type is REPLY_DISCUSS even when no record was found, in which case the
            // message is left empty.
            data.setMsgType(EnumData.PushType.REPLY_DISCUSS.order());
            if (discussProgress != null) {
                data.setMessage(discussProgress.toString());
            }
            SytevioApplication.addRf(WorkEnum.RefeshKey.TALK_STATE);
        } else if (serviceParams instanceof DiscussDataParams) {
            // 讨论资料发送成功后无需额外处理
        } else if (serviceParams instanceof DiscussProgressParams) {
            // The server-returned progress is overlaid with the local fields through
            // getSaveProgress, including the local globalId. It is then updated by that globalId.
            DiscussProgress discussProgress = result.getDataObject(DiscussProgress.class);
            DiscussProgressParams discussProgressParams = ((DiscussProgressParams) serviceParams);
            getSaveProgress(discussProgress, discussProgressParams, EnumData.MsgSendStatusEnum.SUCCEED.value());
            data.setMessage(discussProgress.toString());

            // The update is matched on globalId, so the local row becomes the server-confirmed
            // progress.
            dbUtil.update(discussProgress, "globalId=" + discussProgress.getGlobalId());
            SytevioApplication.addRf(WorkEnum.RefeshKey.TALK_STATE);
        } else if (serviceParams instanceof NoticeParams) {
            NoticeParams noticeParams = ((NoticeParams) serviceParams);
            NoticeData noticeData = result.getDataObject(NoticeData.class);

            // The first picture-type entry among the send's uploaded files supplies the notice
            // image. If there is none, the URL stays "".
            final List<UpFileData> fileData = UpFileData.fromList(UpFileData.class,
                    WaitSendUtils.getFileUrls(sendData.getgId()));
            String fileUrl = "";
            if (StrUtil.listNotNull(fileData)) {
                for (UpFileData tmpData : fileData) {
                    // The type is compared as text, case-insensitively, against the PICTURE value.
                    if (tmpData.getType()
                            .equalsIgnoreCase(EnumData.AttachType.PICTURE.value() + "")) {
                        fileUrl = tmpData.getUrl();
                        break;
                    }
                }
            }

            // Builds the stored notice from the server id, the send's content and creation time,
            // and the params' content shortened by StrUtil.subStr to 30.
            NoticeData noticeData1 = new NoticeData(noticeData.getId(), sendData.getContent(),
                    StrUtil.subStr(noticeParams.getContent(), 30), fileUrl, sendData.getGmtCreate());

            // The push message is serialized before receiveType, sendNo and gCoId are set, so the
            // broadcast does not carry those three changes.
            data.setMessage(noticeData1.toString());
            noticeData1.setReceiveType(EnumDataTwo.receiveType.receive.value());
            noticeData1.setSendNo(null);
            noticeData1.setgCoId(serviceParams.getmCoId());
            dbUtil.save(noticeData1);
            TalkListData mData = new TalkListData();
            mData.setBusiness_type(EnumDataTwo.MsgBusinessType.NOTICE.value());
            mData.setContent(noticeData1.getTitle());
            BaseUtils.upadteTalkListOne(mData);
        } else if (serviceParams instanceof TalkParams) {

            TalkParams talkParams = (TalkParams) serviceParams;
            MsgData msgData = result.getDataObject(MsgData.class);
            // The server's sendNo and sendTime are kept before msgData is rebuilt from the local
            // params. The local id and content survive, and the server values are applied to them.
            String sendNo = msgData.getSendNo();

            Long sendTime = msgData.getSendTime();
            // Rebuilding from talkParams keeps the content that upFileSuccessDo wrote, such as the
            // uploaded URL or attachment JSON.
            msgData = MsgData.fromString(MsgData.class, talkParams.getContent());
            msgData.setGlobalMsgId(sendNo);
            msgData.setSend_status(EnumData.MsgSendStatusEnum.SUCCEED.value());
            msgData.setSendTime(sendTime);
            // 单引号转义，避免内容破坏 SQL 语句
            String safeContent = msgData.getContent() == null ? null : msgData.getContent().replace("'", "''");
            dbUtil.updateWhere(MsgData.class,
                    "content='" + safeContent + "',send_status="
                            + EnumData.MsgSendStatusEnum.SUCCEED.value() + ",globalMsgId ='" + sqlText(sendNo) + "',sendTime="
                            + sendTime,
                    "id= '" + sqlText(msgData.getId()) + "'");

            // Receivers get the updated message with SUCCEED status under TALK_STATE_MODIFY.
            data.setMsgType(EnumData.PushType.TALK_STATE_MODIFY.order());
            data.setMessage(msgData.toString());
            SytevioApplication.addRf(WorkEnum.RefeshKey.TALK_STATE);

        } else if (serviceParams instanceof UpAttachParams) {
            int upType = serviceParams.getItype();
            // Only FILE_ADD requests post UPFILE_SUCCESS. Other attachment request types only get
            // the default push.
            if (upType == EnumData.RequestType.FILE_ADD.order()) {
                EventBus.getDefault().post(new RefreshEvent(EnumDataTwo.RefreshEnum.UPFILE_SUCCESS.getValue()));
            }
        } else if (serviceParams instanceof UrgentParam) {
            // The urgent item's type is carried as the event tag for subscribers.
            RefreshEvent event = new RefreshEvent(EnumDataTwo.RefreshEnum.REFRESH_URGENT.getValue());
            event.tag = ((UrgentParam) serviceParams).getType();
            EventBus.getDefault().post(event);
        }

        newIntent.putExtra("pushdata", data);
        SytevioApplication.ctx.sendBroadcast(newIntent);

        // The pending rows are deleted only after the broadcast, as the last step.
        doDel(sendData);

    }

    /**
     * Parses the params' progress JSON and copies its fields onto the given object. Content comes
     * from getRealContent, the status from the caller, and files go through setNetUrls so local
     * paths become uploaded attachment records. sendSuccess passes the server object, while
     * sendError passes a fresh one.
     */
    protected static void getSaveProgress(DiscussProgress discussProgress,
            DiscussProgressParams discussProgressParams, Integer status) {
        // MsgData.fromString is used as a generic JSON parser here, returning a DiscussProgress.
        DiscussProgress tmp = MsgData.fromString(DiscussProgress.class, discussProgressParams.getProgress());
        discussProgress.setContent(discussProgressParams.getRealContent());

        // setNetUrls replaces on-disk attachments with their uploaded records and drops entries it
        // cannot resolve.
        String files = setNetUrls(tmp.getFiles());
        discussProgress.setFiles(files);
        discussProgress.setVoice(tmp.getVoice());
        discussProgress.setPics(tmp.getPics());
        discussProgress.setcDate(tmp.getcDate());
        discussProgress.setLink(tmp.getLink());
        discussProgress.setdId(tmp.getdId());
        discussProgress.setMid(tmp.getMid());
        discussProgress.setAttachType(tmp.getAttachType());

        // The globalId always comes from the local progress, which is the key both callers update
        // by.
        discussProgress.setGlobalId(tmp.getGlobalId());
        discussProgress.setSendStatus(status);
        discussProgress.setLocusContent(tmp.getLocusContent());

        discussProgress.setMsgType(tmp.getMsgType());
        discussProgress.setUniversal(tmp.getUniversal());
    }

    /**
     * For each attachment it uses the URL, or the local URL if that is empty. Paths not on disk
     * are kept as they are. On-disk paths are replaced by the record LnUtil stored during upload,
     * and entries with no path or no stored record are dropped. Empty input comes back unchanged.
     */
    private static String setNetUrls(String files) {
        if (StrUtil.notEmptyOrNull(files)) {
            List<AttachmentData> atts = JSON.parseArray(files, AttachmentData.class);
            List<AttachmentData> newAtts = new ArrayList<AttachmentData>();
            if (StrUtil.listNotNull(atts)) {
                for (AttachmentData ttmp : atts) {
                    String path = ttmp.getUrl();
                    // An attachment without a remote URL falls back to its local path.
                    if (StrUtil.isEmptyOrNull(path)) {
                        path = ttmp.getLoaclUrl();
                    }
                    if (StrUtil.isEmptyOrNull(path)) {
                        L.e("附件没有地址，错误");
                        continue;
                    }
                    // A path that is not on disk is treated as already sent and kept unchanged.
                    if (!PathUtil.isPathInDisk(path)) {
                        newAtts.add(ttmp);
                        if (L.D) {
                            L.i("是已经发送过的url，直接添加");
                        }

                    } else {
                        // This finds the record saved by LnUtil.saveAttachData after the file's
                        // upload.
                        AttachmentData savedAtt = LnUtil.getAttachment(path, ttmp.getType());
                        if (savedAtt != null) {
                            newAtts.add(savedAtt);
                        } else {
                            L.e("错误了，刚发送的没了记录");
                        }
                    }
                }
            }
            // The rebuilt list is written back as its string form.
            files = newAtts.toString();

        }
        return files;
    }

    /**
     * Runs only when a DB utility exists. It removes the sending id, marks the WaitSendData error
     * and updates the content record by type. The broadcast goes out only when a push type was
     * set, so notice, attachment and urgent failures broadcast nothing.
     */
    private static void sendError(ServiceParams serviceParams, WaitSendData sendData) {
        final SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        // 记录错误信息，改应用上的
        PushData pushData = new PushData();
        // Without a database nothing is changed, and the push below has no type, so it is not
        // sent.
        if (dbUtil != null) {
            removeSendingIds(sendData);
            dbUtil.updateWhere(WaitSendData.class, "sendStatus = " + EnumData.MsgSendStatusEnum.ERROR.value(),
                    "gId= " + sendData.getgId());
            if (serviceParams instanceof WeboParams) {
                pushData.setMsgType(EnumData.SendErrorType.WEBO.value());
                if (sendData.getSaveId() != null) {
                    dbUtil.updateBySql(WeBoData.class, "sendStatus = "
                            + EnumData.MsgSendStatusEnum.ERROR.value() + " WHERE msgId= " + sendData.getSaveId());
                }
            } else if (serviceParams instanceof DiscussMeetParams) {

                // The meet's progress record is found by the send's saveId used as globalId.
                DiscussProgress discussProgress = dbUtil.findByWhere(DiscussProgress.class,
                        "globalId=" + sendData.getSaveId());
                if (discussProgress != null) {
                    discussProgress.setSendStatus(EnumData.MsgSendStatusEnum.ERROR.value());
                    dbUtil.update(discussProgress);

                }
                pushData.setMsgType(EnumData.PushType.REPLY_DISCUSS.order());
                if (discussProgress != null) {
                    pushData.setMessage(discussProgress.toString());
                }
                SytevioApplication.addRf(WorkEnum.RefeshKey.TALK_STATE);
            } else if (serviceParams instanceof TalkParams) {
                MsgData msgData = MsgData.fromString(MsgData.class, ((TalkParams) serviceParams).getContent());
                msgData.setSend_status(EnumData.MsgSendStatusEnum.ERROR.value());

                // Same crossed query as in upFileErrorDo: me_id is matched to the message's
                // friend_id and friend_id to its me_id.
                StringBuffer meAndfriend = new StringBuffer();
                meAndfriend.append("me_id = '").append(msgData.getFriend_id()).append("' and friend_id = '")
                        .append(msgData.getMe_id()).append("'");
                Long lastSendTime = XUtil.getLastSendTime(meAndfriend.toString());
                // The failed message gets a send time one above the latest in that conversation.
                lastSendTime = lastSendTime + 1;
                dbUtil.updateBySql(MsgData.class, "send_status=" + EnumData.MsgSendStatusEnum.ERROR.value()
                        + " , sendTime = '" + lastSendTime + "' WHERE id= '" + msgData.getId() + "'");

                pushData.setMsgType(EnumData.PushType.TALK_STATE_MODIFY.order());
                pushData.setMessage(msgData.toString());
            } else if (serviceParams instanceof DiscussProgressParams) {
                // A fresh progress filled from the params provides the globalId for the update and
                // the content for the push message.
                DiscussProgress discussProgress = new DiscussProgress();
                DiscussProgressParams discussProgressParams = (DiscussProgressParams) serviceParams;
                getSaveProgress(discussProgress, discussProgressParams, EnumData.MsgSendStatusEnum.ERROR.value());

                // Only the status column is changed. The rest of the stored row stays as it was
                // before sending.
                dbUtil.updateBySql(DiscussProgress.class, "sendStatus = "
                        + EnumData.MsgSendStatusEnum.ERROR.value() + " WHERE globalId= " + discussProgress.getGlobalId());
                pushData.setMsgType(EnumData.PushType.REPLY_DISCUSS.order());
                pushData.setMessage(discussProgress.toString());

            }
        }

        Intent newIntent = new Intent();
        newIntent.setAction("com.fennenor.ss.gobal.NotificationService");
        newIntent.putExtra("pushdata", pushData);
        // Checking the type skips the broadcast for param types that set no push.
        if (pushData.getMsgType() != null) {
            SytevioApplication.ctx.sendBroadcast(newIntent);
        }
    }

    // 发送完成后删除待发送记录及其文件记录
    public static void doDel(WaitSendData sendData) {
        // The sending id is removed, and opSuccess run, before the WaitSendData row and its file
        // rows are deleted.
        removeSendingIds(sendData);
        SytevioApplication.getInstance().getDbUtil().deleteById(WaitSendData.class, sendData.getgId());
        delFile(sendData);
    }

    /**
     * Deletes every WaitUpFileData row whose sendId equals the send's gId, including rows already
     * marked error.
     */
    private static void delFile(WaitSendData sendData) {
        SytevioApplication.getInstance().getDbUtil()
                .deleteByWhere(WaitUpFileData.class, "sendId = " + sendData.getgId());
    }

    /**
     * Takes the send off the application's in-flight collection, then lets opSuccess check whether
     * any work remains.
     */
    public static void removeSendingIds(WaitSendData sendData) {
        // If the collection is a List, the (Integer) cast selects remove(Object), so the id is
        // removed by value rather than used as an index.
        SytevioApplication.getInstance().getgSendingIds().remove((Integer) sendData.getgId());
        opSuccess();
    }

    /**
     * Inner class, so it can call the instance method downloadAttach. It runs on whatever looper
     * it was built with, which is the worker thread's in onStartCommand.
     */
    class MyHandler extends Handler {
        /**
         * The no-argument form binds to the calling thread's looper. onStartCommand uses the
         * Looper constructor instead.
         */
        public MyHandler() {
            super();
        }

        /**
         * Binds message handling to the given looper's thread.
         */
        public MyHandler(Looper loop) {
            super(loop);
        }

        /**
         * Ignores null intents, intents without extras, and a missing "key_attach_op" value. An
         * AttachmentData starts a download unless its URL is already in the map. A WaitSendData
         * has its gId added to the sending ids before WaitSendUtils.doSend runs.
         */
        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            // A sticky restart can deliver a null intent, which this check skips.
            if (intent != null && intent.getExtras() != null) {
                Serializable data = intent.getExtras().getSerializable("key_attach_op");
                if (data != null) {
                    if (data instanceof AttachmentData) {
                        AttachmentData attachmentData = (AttachmentData) data;
                        // Duplicate requests for a URL already downloading are dropped. The entry
                        // is added before the download starts, so callbacks always find it to
                        // remove.
                        if (!getDownloakdMap().containsKey(attachmentData.getUrl())) {
                            getDownloakdMap().put(attachmentData.getUrl(), attachmentData);
                            downloadAttach(attachmentData);
                        }
                    } else if (data instanceof WaitSendData) {
                        WaitSendData sendData = (WaitSendData) data;
                        // Adding the id first makes opSuccess count this send as pending until
                        // removeSendingIds runs on success or failure.
                        SytevioApplication.getInstance().getgSendingIds().add(sendData.getgId());
                        WaitSendUtils.doSend(sendData);
                    }
                    if (L.D) {
                        L.e("start send Service;");
                    }
                }
            }
        }
    };

}
