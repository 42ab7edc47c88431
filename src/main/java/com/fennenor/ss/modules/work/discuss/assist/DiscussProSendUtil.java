/*
 * Turns what the user sends in a discussion screen into queued outgoing progress entries. Text,
 * locations, voice recordings, media files, links and forwarded content all end up in sendData.
 * That method fills in the sender and ids, builds request params for the kind of content, and
 * optionally saves and shows the entry in the list. It then writes a pending-send row, plus an
 * upload row for local files, to the database and starts AttachService with that row. Callers
 * share the activity's input box, mention map, progress list and database, and forwarding paths
 * read the application-wide transData.
 */
package com.fennenor.ss.modules.work.discuss.assist;

import android.content.Intent;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.R;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.LnUtil;
import com.fennenor.ss.data.ArtData;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.MyLocData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.assist.attach.MediaData;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.data.net.assist.send.WaitUpFileData;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.data.net.work.discuss.DiscussLocData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.work.discuss.params.DiscussProgressParams;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.MsgLocData;
import com.fennenor.ss.data.net.wq.talk.RedPacketData;
import com.fennenor.ss.modules.assist.talk.TalkDataHandler;
import com.fennenor.ss.modules.work.discuss.DiscussProgressActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.bitmap.ImageUtil;
import com.sytevio.utils.datastorage.file.FileUtil;
import com.sytevio.utils.datastorage.file.PathUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class DiscussProSendUtil {

    /**
     * The hosting activity; every method reads or changes its input box, mention map, progress
     * list, adapter and database helper through it.
     */
    private DiscussProgressActivity ctx;
    /**
     * Supplies the gCoId written into the request params and the pending-send row in sendData.
     */
    private DiscussData discussData;

    public DiscussProSendUtil(DiscussProgressActivity ctx, DiscussData discussData) {
        this.ctx = ctx;
        this.discussData = discussData;
    }

    /**
     * The red packet's string form is carried as the entry's universal payload, so sendData takes
     * the isHb branch, assuming TalkDataHandler keys on the RED_PACKET msgType set here.
     */
    public void sendRedPacket(RedPacketData redPacketData) {
        DiscussProgress discussProgress = new DiscussProgress();
        discussProgress.setUniversal(redPacketData.toString());
        discussProgress.setMsgType(DiscussProgress.DiscussMsgType.RED_PACKET.value());
        sendData(discussProgress);
    }

    /**
     * Defaults wantNewId to true, so the entry is saved locally, gets a globalId and appears in
     * the list before it is queued.
     */
    public void sendData(DiscussProgress progress) {
        sendData(progress, true);
    }

    /**
     * With wantNewId false the entry is not saved or shown here, and its globalId stays whatever
     * the caller set; that value is then used as the upload row's business id.
     */
    public void sendData(DiscussProgress progress, boolean wantNewId) {
        // Set before any early return, so the flag stays set even when a file entry turns out to
        // have nothing to send.
        ctx.setbSend(true);
        // Must run first: it assigns rpId, dId and status, which the serialized progress stored in
        // the queue below relies on.
        initDiscussProgress(progress);

        StrUtil.etClear(ctx.getDiscussData().getdId(),ctx.getEtInput());

        // Branches are tested in order and only the first match fills the params; an entry with
        // both text and files is sent as text.
        DiscussProgressParams params = new DiscussProgressParams(EnumData.RequestType.REPLY_DISCUSS.order());

        String tmpContent = progress.getContent();

        AttachmentData attData = null;

        if (TalkDataHandler.isText(progress)) {
            // realContent keeps the text exactly as typed, while content below gets each mention
            // key swapped for its stored real data.
            params.setRealContent(tmpContent);
            if (ctx.getChoosePeople() != null) {
                // For example, with key "@Ann" and text "hi @Ann", content becomes "hi " plus the
                // real data stored for "@Ann", and realContent stays "hi @Ann". Keys not found in
                // the text are skipped.
                for (String key : ctx.getChoosePeople().keySet()) {
                    if (tmpContent.contains(key)) {
                        ArtData artData = ctx.getChoosePeople().get(key);
                        if (artData != null) {
                            tmpContent = tmpContent.replace(key, artData.getRealData());
                        }
                    }

                }
                // 清空已选的@人员
                ctx.getChoosePeople().clear();

            }

            params.setContent(tmpContent);
        } else if (TalkDataHandler.isLoc(progress)) {
            params.setLocusContent(progress.getLocusContent());
        } else if (TalkDataHandler.isHb(progress)) {
            params.setUniversal(progress.getUniversal());
            params.setMsgType(progress.getMsgType());
        } else if (TalkDataHandler.isLink(progress)) {
            params.setLink(progress.getLink());
        } else if (StrUtil.notEmptyOrNull(progress.getFiUrls())) {
            params.setFiUrls(progress.getFiUrls());
        } else if (StrUtil.notEmptyOrNull(progress.getFiles())) {
            // Only the first attachment of the JSON array is sent; an empty or unparsable array
            // leaves attData null and still queues the entry.
            List<AttachmentData> tmpDatas = JSON.parseArray(progress.getFiles(), AttachmentData.class);
            if (tmpDatas != null && tmpDatas.size() > 0) {
                attData = tmpDatas.get(0);
                if (attData != null) {
                    if (attData.getPlayTime() != null) {
                        params.setPlayTime(attData.getPlayTime());
                    }
                    if (StrUtil.notEmptyOrNull(attData.getUrl())) {
                        // A path on disk must be uploaded, so attData is kept for the upload row;
                        // a remote URL is sent as fiUrls and attData is nulled so no upload row is
                        // written.
                        if (PathUtil.isPathInDisk(attData.getUrl())) {
                            params.setFileIType(getFileItype(attData.getType()));
                            L.e("是本地的url");
                        } else {
                            params.setFiUrls(attData.getUrl());
                            attData = null;
                        }

                    } else if (StrUtil.notEmptyOrNull(attData.getLoaclUrl())) {
                        params.setFileIType(getFileItype(attData.getType()));
                        attData.setUrl(attData.getLoaclUrl());// 把本地地址赋给URL
                    } else {
                        L.e("没有附件，不发送");
                        return;
                    }
                }
            }
        } else {
            L.e("没有附件，不发送");
            return;
        }

        // 最后添加到显示列表
        if (wantNewId) {
            saveAndShow(progress);
        }
        // Scrolls the list to its end whether or not the entry was just added.
        ctx.getPlTalk().getRefreshableView().setSelection(ctx.getProgresses().size());

        // 数据库添加
        params.setProgress(progress.toString());
        params.setdId(progress.getdId());
        params.setHasCoId(false);
        params.setmCoId(discussData.getgCoId());
        // The queued row keeps both the serialized progress and the params, so AttachService can
        // send it later without this object.
        WaitSendData sendData = new WaitSendData(EnumData.RequestType.REPLY_DISCUSS.order(), progress.toString(),
                TimeUtils.getLongTime(), params.toString(), discussData.getgCoId());
        ctx.getDbUtil().save(sendData, false);
        // Assumes the row just saved is the one findTop returns, since its gId links the upload
        // row and the row is handed to the service.
        WaitSendData top = ctx.getDbUtil().findTop(WaitSendData.class);
        if (attData != null) {
            WaitUpFileData waitUpFileData = new WaitUpFileData(top.getgId(), attData.getUrl(), attData.getType());
            waitUpFileData.setBusiness_id(progress.getGlobalId());
            ctx.getDbUtil().save(waitUpFileData, false);
        }
        // The service receives the queued row under "key_attach_op"; the application's mAtData is
        // cleared afterwards.
        Intent intent = new Intent(ctx, AttachService.class);
        intent.putExtra("key_attach_op", top);
        ctx.startService(intent);
        SytevioApplication.getInstance().setmAtData(null);
    }

    /**
     * Saves the entry, reads back its id, then appends it to the activity's list and refreshes the
     * adapter.
     */
    public void saveAndShow(DiscussProgress buildedProgress) {
        // 数据库添加
        ctx.getDbUtil().save(buildedProgress, DiscussProgress.class);
        StringBuffer sb = new StringBuffer();
        // Reads the highest globalId after the save, taking it to be the new row; on an empty
        // table ifnull gives 1.
        sb.append("select ifnull(max(globalId),1) as globalId from discuss_progress");
        int _id = ctx.getDbUtil().findDbModelBySQL(sb.toString()).getInt("globalId");
        buildedProgress.setGlobalId(_id);
        // 添加到显示列表
        ctx.addToMsgs(buildedProgress, ctx.getProgresses());
        ctx.getLvAdapter().setItems(ctx.getProgresses());
    }

    /**
     * Display only: nothing is saved, queued or given an id.
     */
    public void justShow(DiscussProgress buildedProgress) {
        ctx.getProgresses().add(buildedProgress);
        ctx.getLvAdapter().setItems(ctx.getProgresses());
    }

    /**
     * Builds an entry with NONE attachment type and only content set, so it normally takes the
     * text branch of sendData.
     */
    public void sendText(String content) {
        DiscussProgress discussProgress = new DiscussProgress(EnumData.AttachType.NONE.value());
        discussProgress.setLocusContent(null);
        discussProgress.setContent(content);
        sendData(discussProgress);
    }

    /**
     * A null location is ignored and nothing is sent.
     */
    public void sendPos(MyLocData locData) {
        if (locData != null) {
            String addName = "";
            if (StrUtil.notEmptyOrNull(locData.getAddrStr())) {
                addName = locData.getAddrStr();
            }
            // The display name prefers addrName unless it equals the placeholder "[位置]", and falls
            // back to addrStr. For example, addrStr "X Road" with addrName "[位置]" gives "X Road".
            if (StrUtil.notEmptyOrNull(locData.getAddrName()) && !"[位置]".equals(locData.getAddrName())) {
                addName = locData.getAddrName();
            }
            DiscussLocData locInfo = new DiscussLocData(locData.getLatitude(), locData.getLongitude(), locData.getAddrStr(), addName);

            DiscussProgress discussProgress = new DiscussProgress(EnumData.AttachType.NONE.value());
            discussProgress.setLocusContent(locInfo.toString());
            discussProgress.setContent(null);

            sendData(discussProgress);
        }
    }

    public void sendVoice(String filePath, int vs) {
        // A recording of size zero or less shows the record-failed dialog instead of sending.
        if (FileUtil.getFileOrFilesSize(filePath, 2) <= 0) {
            DialogUtil.commonShowDialog(ctx, ctx.getString(R.string.record_failed)).show();
        } else {
            MediaData mediaData = new MediaData();
            mediaData.setPath(filePath);
            mediaData.setPlayTime(vs);
            mediaData.setContentType(EnumData.AttachType.VOICE.value());

            Integer itype = getFileItype(EnumData.AttachType.VOICE.value());

            mediaData.setFileIType(itype);

            sendInit(mediaData);
        }
    }

    /**
     * Maps an attachment type to the upload request order used as fileIType; any type other than
     * picture, video, file or voice returns null.
     */
    private Integer getFileItype(int msgType) {
        Integer itype = null;
        if (msgType == EnumData.AttachType.PICTURE.value()) {// 用户上传图片
            itype = EnumData.RequestType.DISCUSS_UP_FILE.order();
        } else if (msgType == EnumData.AttachType.VIDEO.value()) {// 用户上传短视频
            itype = EnumData.RequestType.DISCUSS_UP_VIDEO.order();

        } else if (msgType == EnumData.AttachType.FILE.value()) {// 用户上传文件
            itype = EnumData.RequestType.DISCUSS_UPLOAD_FILE.order();

        } else if (msgType == EnumData.AttachType.VOICE.value()) {
            itype = EnumData.RequestType.DISCUSS_UP_VOICE.order();

        }
        return itype;
    }

    /**
     * Builds a progress entry from media data, consumes and clears the input box text, and hands
     * the entry to sendData.
     */
    public void sendInit(MediaData mediaData) {

        if (mediaData == null) {
            L.e("没有需要发送的信息，退出");
            return;
        }

        String content = ctx.getEtInput().getText().toString();
        ctx.getEtInput().setText("");
        DiscussProgress buildedProgress = new DiscussProgress();
        buildedProgress.setType(mediaData.getContentType());

        // NONE-type media sends its location content if present, otherwise the typed text; with
        // neither, nothing is sent.
        if (mediaData.getContentType() == EnumData.AttachType.NONE.value()) {
            if (StrUtil.notEmptyOrNull(mediaData.getLocContent())) {
                buildedProgress.setLocusContent(mediaData.getLocContent());
            } else if (StrUtil.notEmptyOrNull(content)) {
                buildedProgress.setContent(content);
            } else {
                L.e("没有内容，发送失败");
                return;
            }
        } else {
            String mediaPath = mediaData.getPath();
            if (!StrUtil.notEmptyOrNull(mediaPath)) {
                L.e("文件没有，发送失败");
                return;
            }
            // 1，本地文件路径，处理本地文件
            if (PathUtil.isPathInDisk(mediaPath)) {
                localFileSend(mediaData, buildedProgress);
            }
            // 2，网络文件路径，只记录日志
            else {
                L.e(mediaPath);
                L.e("不是本地文件");
            }

        }
        sendData(buildedProgress);
    }

    /**
     * Stamps sender, discussion, time, sending status and a dynamic-user type onto the entry,
     * overwriting any type set earlier.
     */
    private void initDiscussProgress(DiscussProgress progress) {
        progress.setMid(ctx.getMid());
        progress.setdId(ctx.getDiscussData().getdId());
        progress.setgCoId(ctx.getDiscussData().getgCoId());

        StringBuffer sb = new StringBuffer();
        // Adding 0 makes SQLite compare rpId numerically. The new id is the max plus 10000: with a
        // max of 25 it is "10025", and on an empty table ifnull gives 1, so "10001".
        sb.append("select  ifnull(max(rpId+0),1) as max_id from discuss_progress");
        int msgId = ctx.getDbUtil().findDbModelBySQL(sb.toString()).getInt("max_id");
        progress.setRpId(String.valueOf(msgId + 10000));

        progress.setcDate(System.currentTimeMillis());// 发送时间
        progress.setSendStatus(EnumData.MsgSendStatusEnum.SENDING.value());
        progress.setType(WorkEnum.DynamicEnum.DYNAMIC_USER.value());
    }

    /**
     * Fills name, size and type-specific data from the file on disk and stores it as attachment
     * JSON on the entry. A missing or empty file only logs and toasts, leaving the entry without
     * files.
     */
    protected void localFileSend(MediaData mediaData, DiscussProgress buildedProgress) {
        File sendFile = new File(mediaData.getPath());
        if (sendFile.exists() && sendFile.length() > 0) {

            mediaData.setName(sendFile.getName());
            // Size in KB with up to two decimals; for example 1536 bytes gives 1.5 and is stored
            // as "1.5".
            mediaData.setSizeStr(String.valueOf(new DecimalFormat(".##").format((double) sendFile.length() / 1024)));

            if (mediaData.getContentType() == EnumData.AttachType.PICTURE.value()) {
                mediaData.setVideoScale(ImageUtil.getImageScale(mediaData
                        .getPath()));
            } else if (mediaData.getContentType() == EnumData.AttachType.VIDEO.value()) {
                // When it can be read, the video's info replaces mediaData. The upload type and
                // content type are carried over, and the fields read later come from the replacement.
                MediaData tmpMediaData = GlobalUtil.getVideoInfoByPath(ctx, mediaData.getPath());
                if (tmpMediaData != null) {
                    tmpMediaData.setFileIType(mediaData.getFileIType());
                    tmpMediaData.setContentType(mediaData.getContentType());
                    tmpMediaData.setFileUri(GlobalUtil.getVideoUriByPath(ctx, mediaData.getPath()));

                    mediaData = tmpMediaData;
                }
            }

            // Built after any video swap, so name, size, path and play time come from whichever
            // MediaData is current.
            AttachmentData attachmentData = new AttachmentData(mediaData.getName(), mediaData.getContentType(),
                    mediaData.getSizeStr(), mediaData.getPath(), mediaData.getPlayTime());

            if (mediaData.getContentType() == EnumData.AttachType.PICTURE.value()) {
                attachmentData.setPicScale(mediaData.getVideoScale());
                // Pictures and voice get the attachment in their own field as well as in files;
                // every type gets files below, which sendData reads.
                buildedProgress.setPics("[" + attachmentData.toString() + "]");
            } else if (mediaData.getContentType() == EnumData.AttachType.VOICE.value()) {
                buildedProgress.setPlayTime(mediaData.getPlayTime());
                buildedProgress.setVoice("[" + attachmentData.toString() + "]");
            } else if (mediaData.getContentType() == EnumData.AttachType.VIDEO.value()) {
                attachmentData.setPicScale(mediaData.getVideoScale());

                if (mediaData.getFileUri() != null) {
                    // Carries the video's content URI when one was found, as the preview value.
                    attachmentData.setVideoPrew(mediaData.getFileUri().toString());
                }
            }
            buildedProgress.setFiles("[" + attachmentData.toString() + "]");
        } else {
            L.e("文件不存在");
            L.toastShort("文件不存在");
        }

    }

    /**
     * Wraps an existing attachment as a one-element JSON array in files and clears text and
     * location, so sendData takes the files branch.
     */
    public void sendAttData(AttachmentData attData) {
        ctx.setbSend(true);
        DiscussProgress discussProgress = new DiscussProgress();
        discussProgress.setType(attData.getType());
        discussProgress.setPlayTime(attData.getPlayTime());

        discussProgress.setContent(null);
        discussProgress.setLocusContent(null);
        discussProgress.setFiles("[" + attData.toString() + "]");
        if (discussProgress.getPlayTime() != null) {
            discussProgress.setPlayTime(discussProgress.getPlayTime());
        }

        sendData(discussProgress);
    }

    /**
     * Forwards whatever is in the application's transData. Outer data goes through sendInit as
     * media; anything else goes through sendInsideData. A null transData does nothing.
     */
    public void sendOpenFile() {

        if (SytevioApplication.transData != null) {
            if (SytevioApplication.transData.isOuter()) {
                MediaData mediaData = SytevioApplication.transData.getMediaData();
                // Converts transData's content type through MsgTypeEnum before it is used as the
                // media content type.
                int contentType = EnumData.MsgTypeEnum.getVauleOf(SytevioApplication.transData.getContentType()).value();
                mediaData.setContentType(contentType);
                sendInit(mediaData);
            } else {
                sendInsideData();
            }
        }

    }

    /**
     * Dispatches forwarded inside data by its runtime class; a class not matched here is silently
     * ignored.
     */
    protected void sendInsideData() {
        BaseData insideData = SytevioApplication.transData.getInsideData();
        int contentType = SytevioApplication.transData.getContentType();

        if (insideData == null) {
            L.e("没有可转发的内容");
            return;
        } else if (insideData instanceof MsgData) {
            sendMsgDataToProgress(insideData, contentType);
        } else if (insideData instanceof DiscussProgress) {
            DiscussProgress discussProgress = (DiscussProgress) insideData;
            // A forwarded progress entry is re-sent as-is; initDiscussProgress overwrites its
            // sender, ids, time and status.
            sendData(discussProgress);
        } else if (insideData instanceof LinksData) {
            DiscussProgress discussProgress = new DiscussProgress();
            discussProgress.setLink(insideData.toString());
            sendData(discussProgress);

            // The extra text is sent 300 ms after the link as a separate entry. new Handler()
            // binds to the calling thread's Looper, so this must run on a thread that has one,
            // such as the main thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (StrUtil.notEmptyOrNull(SytevioApplication.transData.getTransExtend())) {
                        DiscussProgress contentProgress = new DiscussProgress();
                        contentProgress.setContent(SytevioApplication.transData.getTransExtend());
                        sendData(contentProgress);
                    }

                }
            }, 300);
        } else if (insideData instanceof AttachmentData) {
            AttachmentData attData = (AttachmentData) insideData;
            transSendFile(contentType, attData.toString());
        }
    }

    /**
     * Converts a chat message into the matching discussion send call, keyed by contentType; empty
     * message content only logs.
     */
    protected void sendMsgDataToProgress(BaseData insideData, int contentType) {
        MsgData msgData = (MsgData) insideData;
        String text = msgData.getContent();
        if (StrUtil.notEmptyOrNull(text)) {
            L.e(text);
            if (contentType == EnumData.MsgTypeEnum.TEXT.value()) {
                sendText(text);
            } else if (contentType == EnumData.MsgTypeEnum.LOCATION.value()) {
                // Location content is parsed into lat, lon and address, which sendPos then turns
                // into a discussion location entry.
                MsgLocData msgLocData = MsgLocData.fromString(MsgLocData.class, text);
                if (msgLocData != null) {
                    MyLocData locData = new MyLocData(msgLocData.getLat(), msgLocData.getLon(), msgLocData.getAddr());
                    sendPos(locData);
                } else {
                    L.e("转换格式错误");
                }
            } else if ((contentType == EnumData.MsgTypeEnum.IMAGE.value())
                    || (contentType == EnumData.MsgTypeEnum.VOICE.value())) {

                int type = EnumData.MsgTypeEnum.getVauleOf(contentType).value();

                // For local image or voice paths, a stored attachment from LnUtil is preferred;
                // failing that, the raw file is sent through sendInit with the message's play time
                // and picture ratio.
                if (PathUtil.isPathInDisk(text)) {

                    AttachmentData attData = LnUtil.getAttachment(text, type);
                    if (attData != null) {
                        sendAttData(attData);
                    } else {
                        MediaData mediaData = new MediaData(text);
                        mediaData.setContentType(type);
                        mediaData.setPlayTime(msgData.getVs());
                        mediaData.setVideoScale(msgData.getPicRadio());
                        sendInit(mediaData);
                    }

                } else {
                    // Remote image or voice content is wrapped as an attachment whose last
                    // constructor argument is the text, then sent directly without upload.
                    AttachmentData attachmentData = new AttachmentData("", "", type, "", text);
                    attachmentData.setPlayTime(msgData.getVs());
                    attachmentData.setPicScale(msgData.getPicRadio());
                    sendAttData(attachmentData);
                }
            } else if ((contentType == EnumData.MsgTypeEnum.VIDEO.value()) || (contentType == EnumData.MsgTypeEnum.FILE.value())) {
                transSendFile(contentType, text);
            }

        } else {
            L.e("消息内容为空");
        }
    }

    /**
     * 得到附件数据并发送
     */
    protected void transSendFile(int contentType, String text) {
        // Unparsable attachment JSON stops here without sending.
        AttachmentData attachmentData = AttachmentData.fromString(AttachmentData.class, text);
        if (attachmentData == null) {
            L.e("文件内容出错");
            return;
        }

        int type = EnumData.MsgTypeEnum.getVauleOf(contentType).value();
        attachmentData.setType(type);

        // Resolution order: an existing url is sent as is; otherwise a network path found by
        // LnUtil for the local file becomes the url; otherwise the local file is sent fresh
        // through sendInit. With neither url nor local path nothing is sent.
        if (StrUtil.isEmptyOrNull(attachmentData.getUrl())) {
            if (StrUtil.isEmptyOrNull(attachmentData.getLoaclUrl())) {
                L.e("没有本地地址，也没有外部地址，就不要发了吧");
                return;
            } else {
                String netPath = LnUtil.getNetpath(attachmentData.getLoaclUrl(), type);
                if (!StrUtil.notEmptyOrNull(netPath)) {
                    if (L.D) {
                        L.i("本地没有id，那就按文件路径发送吧");
                    }
                    MediaData mediaData = new MediaData(attachmentData.getLoaclUrl());
                    // For videos, info read from the file replaces the bare MediaData, and the
                    // path is set back so sendInit still finds the file.
                    if (contentType == EnumData.MsgTypeEnum.VIDEO.value()) {
                        MediaData tmpData = GlobalUtil.getVideoInfoByPath(ctx, attachmentData.getLoaclUrl());
                        if (tmpData != null) {
                            tmpData.setPath(attachmentData.getLoaclUrl());
                            mediaData = tmpData;
                        }
                    }
                    mediaData.setContentType(type);
                    sendInit(mediaData);
                    return;
                } else {
                    if (L.D) {
                        L.i("本地有可发送的id");
                    }
                    attachmentData.setUrl(netPath);
                }
            }
        }

        // Reached only once the attachment has a url, either its own or the looked-up network
        // path.
        sendAttData(attachmentData);

    }

}
