package com.fennenor.ss.data.net.wq.notice;

import com.fennenor.ss.data.BaseData;

/**
 * 公告接收人
 */
public class NoticeManData extends BaseData {

    private static final long serialVersionUID = 1L;

    private String mid;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
