/*
 * Lists one member in a read receipt's read or unread list, with the member's id, name, avatar and
 * a boxed creation time.
 */
package com.fennenor.ss.data.net.work.discuss;

import com.fennenor.ss.data.BaseData;

/**
 * 已读回执的已读/未读成员
 */
public class DiscussReadMans extends BaseData {

    private static final long serialVersionUID = 1L;

    private String mid;
    private String mName;
    private String mLogo;
    /**
     * Boxed, so it is null when the reply has no time, and needs a check before unboxing.
     */
    private Long gmtCreate;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmLogo() {
        return mLogo;
    }

    public void setmLogo(String mLogo) {
        this.mLogo = mLogo;
    }

    public Long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
}
