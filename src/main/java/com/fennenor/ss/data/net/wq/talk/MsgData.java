package com.fennenor.ss.data.net.wq.talk;

import android.graphics.drawable.AnimationDrawable;
import com.alibaba.fastjson.annotation.JSONField;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;
import com.sytevio.utils.annotation.sqlite.Transient;

/**
 * 单聊中的一条消息
 */
@Table(name = "tb_talk")
public class MsgData extends BaseData {

    private static final long serialVersionUID = 1L;

    @Id
    private Integer id; // 本地ID
    private String me_id;
    private String friend_id;
    private String content;
    private int type; // 见 EnumData.MsgTypeEnum
    private String time;
    private String title; // 发送人名字
    private String pic; // 发送人头像
    private Integer who; // 见 EnumData.MsgSendPeopleEnum
    private Integer send_status; // 见 EnumData.MsgSendStatusEnum
    private String globalMsgId; // 服务器消息ID
    private String sendNo;
    private Long sendTime;
    private Float picRadio; // 图片宽高比
    private Integer vs; // 语音时长(秒)
    private Integer playTime; // 视频时长(秒)
    private Integer fileIType; // 上传请求类型
    private String filePath; // 待上传的本地文件
    @JSONField(serialize = false)
    private Integer voiceRead = EnumData.MsgVoiceReadEnum.UNREAD.value(); // 语音是否被读取过
    @Transient
    @JSONField(serialize = false)
    private Integer progress; // 上传进度, 只在内存中
    @Transient
    private transient boolean showTime; // 是否显示时间, 只在内存中
    @Transient
    private transient AnimationDrawable animationDrawable;

    public MsgData() {
    }

    public MsgData(String content, int type) {
        this.content = content;
        this.type = type;
    }

    public MsgData(String friend_id, String me_id, String content, int type) {
        this.friend_id = friend_id;
        this.me_id = me_id;
        this.content = content;
        this.type = type;
    }

    public MsgData(String friend_id, String me_id, String title, String pic, String content, String time, int type,
                   int who) {
        this(friend_id, me_id, content, type);
        this.title = title;
        this.pic = pic;
        this.time = time;
        this.who = who;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMe_id() {
        return me_id;
    }

    public void setMe_id(String me_id) {
        this.me_id = me_id;
    }

    public String getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(String friend_id) {
        this.friend_id = friend_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public Integer getWho() {
        return who;
    }

    public void setWho(Integer who) {
        this.who = who;
    }

    public Integer getSend_status() {
        return send_status;
    }

    public void setSend_status(Integer send_status) {
        this.send_status = send_status;
    }

    public String getGlobalMsgId() {
        return globalMsgId;
    }

    public void setGlobalMsgId(String globalMsgId) {
        this.globalMsgId = globalMsgId;
    }

    public String getSendNo() {
        return sendNo;
    }

    public void setSendNo(String sendNo) {
        this.sendNo = sendNo;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    public Float getPicRadio() {
        return picRadio;
    }

    public void setPicRadio(Float picRadio) {
        this.picRadio = picRadio;
    }

    public Integer getVs() {
        return vs;
    }

    public void setVs(Integer vs) {
        this.vs = vs;
    }

    public Integer getPlayTime() {
        return playTime;
    }

    public void setPlayTime(Integer playTime) {
        this.playTime = playTime;
    }

    public Integer getFileIType() {
        return fileIType;
    }

    public void setFileIType(Integer fileIType) {
        this.fileIType = fileIType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Integer getVoiceRead() {
        return voiceRead;
    }

    public void setVoiceRead(Integer voiceRead) {
        this.voiceRead = voiceRead;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public AnimationDrawable getAnimationDrawable() {
        return animationDrawable;
    }

    public void setAnimationDrawable(AnimationDrawable animationDrawable) {
        this.animationDrawable = animationDrawable;
    }
}
