/*
 * Holds one discussion-join record as string and integer fields with plain accessors. The only
 * logic is in setManIds, which flattens an array-style list of admin ids into bare text.
 */
package com.fennenor.ss.data.net.work.discuss;

import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.StrUtil;

public class DiscussJoinData extends BaseData {
    private static final long serialVersionUID = 1L;
    private String jId;
    private String mid;
    private String manIds; // 管理员IDS
    private String dId;
    private Integer status;
    private String jReason;
    private String rReason;
    private String title;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getjId() {
        return jId;
    }

    public void setjId(String jId) {
        this.jId = jId;
    }

    public String getdId() {
        return dId;
    }

    public void setdId(String dId) {
        this.dId = dId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getjReason() {
        return jReason;
    }

    public void setjReason(String jReason) {
        this.jReason = jReason;
    }

    public String getrReason() {
        return rReason;
    }

    public void setrReason(String rReason) {
        this.rReason = rReason;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getManIds() {
        return manIds;
    }

    /**
     * Non-empty input is trimmed, then every [ , ] and double quote is removed, so ["12","34"]
     * becomes 12,34 and [5] becomes 5. Commas and any inner spaces are kept, because trim only
     * touches the ends. Null or empty input is stored unchanged.
     */
    public void setManIds(String manIds) {
        if (StrUtil.notEmptyOrNull(manIds)) {
            this.manIds = manIds.trim().replaceAll("\\[|\\]", "");
            this.manIds = this.manIds.replace("\"", "");
        } else {
            this.manIds = manIds;
        }
    }
}
