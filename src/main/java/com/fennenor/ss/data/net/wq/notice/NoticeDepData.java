package com.fennenor.ss.data.net.wq.notice;

import com.fennenor.ss.data.BaseData;

/**
 * 公告接收部门
 */
public class NoticeDepData extends BaseData {

    private static final long serialVersionUID = 1L;

    private String dpId;

    public String getDpId() {
        return dpId;
    }

    public void setDpId(String dpId) {
        this.dpId = dpId;
    }
}
