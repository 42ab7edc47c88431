/*
 * Holds the content of an outside notification: who it is from, its title and text, and the
 * address to open on a click. There is only the default constructor, so every field is null until
 * set through its setter.
 */
package com.fennenor.ss.data.net.assist.push;

import com.fennenor.ss.data.BaseData;

/**
 * 外部通知 (PUBLISH_OUT_NOTIFY、FRIEND_REQ、FRIEND_ALL) 的内容
 */
public class OutMsgData extends BaseData {

    private static final long serialVersionUID = 1L;

    private String fromId;
    private String title;
    private String content;
    private String clickUrl;

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
