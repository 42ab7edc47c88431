/*
 * Carries one pushed or locally broadcast message: msgType chooses its kind, message holds its
 * text and mid a member id. msgType is boxed, so a message without a type reads null rather than
 * 0.
 */
package com.fennenor.ss.data.net.assist.push;

import com.fennenor.ss.data.BaseData;

/**
 * 推送或本地广播携带的消息
 */
public class PushData extends BaseData {

    private static final long serialVersionUID = 1L;

    private Integer msgType; // 见 EnumData.PushType
    private String message;
    private String mid;

    public PushData() {
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
