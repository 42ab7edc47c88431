package com.fennenor.ss.data.net.wq.talk;

import com.fennenor.ss.data.BaseData;

/**
 * 消息状态回执 (例如已读)
 */
public class MsgStatus extends BaseData {

    private static final long serialVersionUID = 1L;

    private String globalMsgId;
    private int sendType; // 见 EnumData.MsgSendStatusEnum
    private String friendId;

    public MsgStatus() {
    }

    public MsgStatus(String globalMsgId, int sendType) {
        this.globalMsgId = globalMsgId;
        this.sendType = sendType;
    }

    public MsgStatus(String globalMsgId, int sendType, String friendId) {
        this(globalMsgId, sendType);
        this.friendId = friendId;
    }

    public String getGlobalMsgId() {
        return globalMsgId;
    }

    public void setGlobalMsgId(String globalMsgId) {
        this.globalMsgId = globalMsgId;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }
}
