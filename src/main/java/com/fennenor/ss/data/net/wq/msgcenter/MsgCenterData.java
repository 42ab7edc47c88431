/*
 * Holds one message-center entry, stored as a row of the msg_center table. Each row has two
 * identifiers: gId is the table key, while id names the business record the message refers to. The
 * table key is not id, so several rows can carry the same id. supId, supContent and supIcon
 * describe the parent record.
 */
package com.fennenor.ss.data.net.wq.msgcenter;

import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 消息中心的一条消息
 */
@Table(name = "msg_center")
public class MsgCenterData extends BaseData {

    private static final long serialVersionUID = 1L;

    /**
     * gId is an Integer key that stays null until assigned; it is separate from the id field
     * below.
     */
    @Id
    private Integer gId;
    private String id; // 业务ID
    private String mid;
    private String content;
    /**
     * Creation time is text here, unlike the Long times in other reply types. Sorting the raw text
     * orders it as strings, e.g. "9" comes after "10".
     */
    private String gmtCreate;
    private Integer itype; // 见 EnumData.PushType
    private Integer business_type; // 见 EnumDataTwo.MsgBusinessType
    private String supId; // 上级业务ID
    private String supContent;
    private String supIcon;
    /**
     * Kept as raw text; nothing in this class parses it.
     */
    private String files;
    private String cId;
    private String coId;
    private Integer sendNo;
    private String source;

    /**
     * No-argument constructor, so a mapper can create an empty entry and fill it through the
     * setters.
     */
    public MsgCenterData() {
    }

    public Integer getgId() {
        return gId;
    }

    public void setgId(Integer gId) {
        this.gId = gId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Integer getItype() {
        return itype;
    }

    public void setItype(Integer itype) {
        this.itype = itype;
    }

    public Integer getBusiness_type() {
        return business_type;
    }

    public void setBusiness_type(Integer business_type) {
        this.business_type = business_type;
    }

    public String getSupId() {
        return supId;
    }

    public void setSupId(String supId) {
        this.supId = supId;
    }

    public String getSupContent() {
        return supContent;
    }

    public void setSupContent(String supContent) {
        this.supContent = supContent;
    }

    public String getSupIcon() {
        return supIcon;
    }

    public void setSupIcon(String supIcon) {
        this.supIcon = supIcon;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getCoId() {
        return coId;
    }

    public void setCoId(String coId) {
        this.coId = coId;
    }

    public Integer getSendNo() {
        return sendNo;
    }

    public void setSendNo(Integer sendNo) {
        this.sendNo = sendNo;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
