/*
 * Represents one discussion message stored in the discuss_progress table under the integer
 * globalId, carrying send status, read status and attachment data. setFiles is the central step:
 * it parses the files JSON array into AttachmentData items, copies pictures into pics and voice
 * clips into voice, and records in attachType the type of the last recognised item. pics, voice
 * and attachType therefore match files only when files is assigned through setFiles. The
 * constructors cover a message composed locally, which is stamped with the current time and marked
 * SENDING, and records rebuilt from given values. animationDrawable, showTime and progress are
 * marked @Transient.
 */
package com.fennenor.ss.data.net.work.discuss;

import android.graphics.drawable.AnimationDrawable;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;
import com.sytevio.utils.annotation.sqlite.Transient;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论消息
 */
@Table(name = "discuss_progress")
public class DiscussProgress extends BaseData {

    private static final long serialVersionUID = 1L;

    /**
     * Only the six-argument constructor sets globalId; every other constructor leaves it null
     * until setGlobalId is called.
     */
    @Id
    private Integer globalId;

    private String rpId;
    private String upId;

    private String dId;
    private String mid; // 发送人ID
    private String up_mid; // 被反馈人ID
    /**
     * Boxed Long, so it stays null unless a constructor or setcDate fills it.
     */
    private Long cDate;
    private String content; // 消息内容
    private String files; // 多媒体文件
    private int type; // 反馈类型, 见 DiscussMsgType
    private String link; // 链接信息
    private String universal;
    private String fiUrls; // 反馈文件信息
    Integer sendStatus;
    private String voice; // 语音反馈
    private Integer playTime; // 语音播放时间
    private Integer msgType;
    private String source; // 消息来源
    private Integer readId;
    private String locusContent; // 轨迹约局
    private String meetMsg;
    private String pics; // 多媒体文件里面的图片
    @Transient
    private transient AnimationDrawable animationDrawable;
    /**
     * Starts at AttachType.NONE. setFiles overwrites it only when a parsed item has a recognised
     * type, and input without a [ leaves it unchanged.
     */
    @Transient
    private int attachType = EnumData.AttachType.NONE.value(); // 多媒体类型
    private String attach;

    public DiscussProgress() {
    }

    public DiscussProgress(int type) {
        this.type = type;
    }

    /**
     * Builds a locally composed message: the time is now, sendStatus starts as SENDING and msgType
     * is set to 3. type stays 0, which matches none of the DiscussMsgType values. setFiles is not
     * called, so pics and voice stay null.
     */
    public DiscussProgress(Integer globalId, String rpId, String content, String dId, String mid,
                           Integer readId) {
        this.rpId = rpId;
        this.globalId = globalId;
        cDate = System.currentTimeMillis();
        this.content = content;
        this.dId = dId;
        this.mid = mid;
        sendStatus = EnumData.MsgSendStatusEnum.SENDING.value();
        msgType = 3;
        this.readId = readId;
    }

    /**
     * Rebuilds a message from given values only; send status, type and attachments are left at
     * their defaults, and pics and voice stay null because setFiles is not called.
     */
    public DiscussProgress(Long cDate, String content, String mid, String source, String rpId) {
        this.cDate = cDate;
        this.content = content;
        this.mid = mid;
        this.source = source;
        this.rpId = rpId;
    }

    /**
     * setFiles runs first and may set attachType from the parsed items, but the attachType
     * argument is assigned afterwards and wins. Reversing the two lines would let the parsed type
     * override the caller's value.
     */
    public DiscussProgress(String mid, Long cDate, String files, int attachType) {
        this.mid = mid;
        this.cDate = cDate;
        setFiles(files);
        this.attachType = attachType;
    }

    /**
     * As in the previous constructor, the passed attachType overrides whatever setFiles derived.
     * rpId is explicitly null, the time is now and the status starts as SENDING.
     */
    public DiscussProgress(String content, String mid, String dId, String files, int attachType) {
        this.rpId = null;
        this.mid = mid;
        this.cDate = System.currentTimeMillis();
        this.content = content;
        this.dId = dId;
        setFiles(files);
        this.attachType = attachType;
        this.sendStatus = EnumData.MsgSendStatusEnum.SENDING.value();
    }

    public String getMeetMsg() {
        return meetMsg;
    }

    public void setMeetMsg(String meetMsg) {
        this.meetMsg = meetMsg;
    }

    public String getUniversal() {
        return universal;
    }

    public void setUniversal(String universal) {
        this.universal = universal;
    }

    public String getLocusContent() {
        return locusContent;
    }

    public void setLocusContent(String locusContent) {
        this.locusContent = locusContent;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Long getcDate() {
        return cDate;
    }

    public void setcDate(Long cDate) {
        this.cDate = cDate;
    }

    public String getUpId() {
        return upId;
    }

    public void setUpId(String upId) {
        this.upId = upId;
    }

    public String getRpId() {
        return rpId;
    }

    public void setRpId(String rpId) {
        this.rpId = rpId;
    }

    public String getdId() {
        return dId;
    }

    public void setdId(String dId) {
        this.dId = dId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFiles() {
        return files;

    }

    // 拆分附件: 图片存入 pics, 语音存入 voice, 并记录附件类型
    public void setFiles(String files) {
        // Parsing runs only for a non-empty string containing [. Anything else, including null,
        // resets pics and voice to "[]", and files still stores the input exactly as given.
        if (StrUtil.notEmptyOrNull(files) && files.contains("[")) {
            List<AttachmentData> temp = fromList(AttachmentData.class, files);
            List<AttachmentData> temp1 = new ArrayList<AttachmentData>();
            List<AttachmentData> temp2 = new ArrayList<AttachmentData>();
            // attachType is overwritten for each recognised item, so the last one wins: [picture,
            // voice] ends as VOICE even though pics holds the picture. Video and file items only
            // change attachType and are not copied anywhere; items of any other type are skipped.
            for (int i = 0; i < temp.size(); i++) {
                if (temp.get(i).getType() == EnumData.AttachType.PICTURE.value()) {
                    temp1.add(temp.get(i));
                    setAttachType(EnumData.AttachType.PICTURE.value());
                } else if (temp.get(i).getType() == EnumData.AttachType.VOICE.value()) {
                    temp2.add(temp.get(i));
                    setAttachType(EnumData.AttachType.VOICE.value());
                } else if (temp.get(i).getType() == EnumData.AttachType.VIDEO.value()) {
                    setAttachType(EnumData.AttachType.VIDEO.value());
                } else if (temp.get(i).getType() == EnumData.AttachType.FILE.value()) {
                    setAttachType(EnumData.AttachType.FILE.value());
                }
            }

            // The lists are stored through List.toString, so pics and voice hold each item's
            // toString output inside brackets, not the original JSON text. An empty list prints as
            // "[]", which matches the else branch.
            setPics(temp1.toString());
            setVoice(temp2.toString());
        } else {
            setPics("[]");
            setVoice("[]");
        }
        this.files = files;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getUp_mid() {
        return up_mid;
    }

    public void setUp_mid(String up_mid) {
        this.up_mid = up_mid;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public int getAttachType() {
        return attachType;
    }

    public void setAttachType(int attachType) {
        this.attachType = attachType;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public Integer getGlobalId() {
        return globalId;
    }

    public void setGlobalId(Integer globalId) {
        this.globalId = globalId;
    }

    public Integer getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(Integer sendStatus) {
        this.sendStatus = sendStatus;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFiUrls() {
        return fiUrls;
    }

    public void setFiUrls(String fiUrls) {
        this.fiUrls = fiUrls;
    }

    public Integer getPlayTime() {
        return playTime;
    }

    public void setPlayTime(Integer playTime) {
        this.playTime = playTime;
    }

    public AnimationDrawable getAnimationDrawable() {
        return animationDrawable;
    }

    public void setAnimationDrawable(AnimationDrawable animationDrawable) {
        this.animationDrawable = animationDrawable;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Integer getReadId() {
        return readId;
    }

    public void setReadId(Integer readId) {
        this.readId = readId;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public Integer getVoiceRead() {
        return voiceRead;
    }

    public void setVoiceRead(Integer voiceRead) {
        this.voiceRead = voiceRead;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    @Transient
    private transient boolean showTime = false;

    @JSONField(serialize = false)
    private Integer voiceRead = EnumData.MsgVoiceReadEnum.UNREAD.value(); // 语音是否被读取过


    /**
     * The codes are not sequential: RED_PACKET is 4 and MEET is 5, while MEET's ordinal is 2.
     * Compare against value() rather than ordinal(). No method here maps an int back to a
     * constant.
     */
    public enum DiscussMsgType {
        NORMAL(1, "普通"), LINK(2, "链接"), MEET(5, "约局"), RED_PACKET(4, "红包");

        private int value;
        private String strName;

        DiscussMsgType(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public int value() {
            return value;
        }
    }

    @Transient
    @JSONField(serialize = false)
    private Integer progress;
}
