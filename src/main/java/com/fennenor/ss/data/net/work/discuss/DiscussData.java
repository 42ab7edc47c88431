/*
 * Describes a group chat, stored as a row of the discuss_data table keyed by dId and compared by
 * that id alone. Members appear three ways: manIds as comma-separated ids, tMans as JSON and
 * tManNames as names. Nothing in this class keeps those three in step, so changing one leaves the
 * others as they were. Numeric states are boxed, so a missing value reads as null. Because equals
 * and hashCode use only dId, copies with different titles or member lists but the same id count as
 * one in sets, maps and list lookups.
 */
package com.fennenor.ss.data.net.work.discuss;

import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 群聊(讨论)
 */
@Table(name = "discuss_data")
public class DiscussData extends BaseData {

    private static final long serialVersionUID = 1L;

    @Id
    private String dId;
    private String title;
    private String content;
    private String cId; // 创建人
    private String prinId; // 负责人
    /**
     * Splitting on commas gives the ids, e.g. "a,b,c" holds three.
     */
    private String manIds; // 成员ID, 逗号分隔
    private String tMans; // 成员 JSON
    private String tManNames;
    private Integer status; // 见 EnumData.DiscussStatusEnum
    private Integer remind; // 见 EnumData.VoiceTypeEnum
    /**
     * Boxed creation time that is null when absent, while mdDate below holds its time as text.
     */
    private Long cDate;
    private Integer addMan; // 见 EnumData.AddManType
    private Integer joinStatus; // 见 EnumData.DiscussJoinEnum
    private String coName;
    private String pics; // 头像图片 JSON
    private String mdId; // 最后修改人
    private String mdDate; // 最后修改时间

    public String getdId() {
        return dId;
    }

    public void setdId(String dId) {
        this.dId = dId;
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

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getPrinId() {
        return prinId;
    }

    public void setPrinId(String prinId) {
        this.prinId = prinId;
    }

    public String getManIds() {
        return manIds;
    }

    public void setManIds(String manIds) {
        this.manIds = manIds;
    }

    public String gettMans() {
        return tMans;
    }

    public void settMans(String tMans) {
        this.tMans = tMans;
    }

    public String gettManNames() {
        return tManNames;
    }

    public void settManNames(String tManNames) {
        this.tManNames = tManNames;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getRemind() {
        return remind;
    }

    public void setRemind(Integer remind) {
        this.remind = remind;
    }

    public Long getcDate() {
        return cDate;
    }

    public void setcDate(Long cDate) {
        this.cDate = cDate;
    }

    public Integer getAddMan() {
        return addMan;
    }

    public void setAddMan(Integer addMan) {
        this.addMan = addMan;
    }

    public Integer getJoinStatus() {
        return joinStatus;
    }

    public void setJoinStatus(Integer joinStatus) {
        this.joinStatus = joinStatus;
    }

    public String getCoName() {
        return coName;
    }

    public void setCoName(String coName) {
        this.coName = coName;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getMdId() {
        return mdId;
    }

    public void setMdId(String mdId) {
        this.mdId = mdId;
    }

    public String getMdDate() {
        return mdDate;
    }

    public void setMdDate(String mdDate) {
        this.mdDate = mdDate;
    }

    /** The same group (dId): copies that came through an Intent or the server match (DiscussSelectActivity). */
    @Override
    public boolean equals(Object o) {
        // The same instance is always equal to itself, even when dId is null.
        if (this == o) return true;
        // An object with a null dId equals only itself, so two unsaved groups never match each
        // other.
        if (!(o instanceof DiscussData) || dId == null) return false;
        // Title, members and status are ignored, so a stale copy equals a fresh one with the same
        // id.
        return dId.equals(((DiscussData) o).dId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes. Every null-id object hashes to 0,
        // which is allowed because such objects never equal one another.
        return dId == null ? 0 : dId.hashCode();
    }
}
