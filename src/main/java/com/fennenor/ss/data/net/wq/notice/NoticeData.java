package com.fennenor.ss.data.net.wq.notice;

import com.fennenor.ss.data.BaseData;
import com.alibaba.fastjson.annotation.JSONField;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 公告列表中的一条公告
 */
@Table(name = "notice_data")
public class NoticeData extends BaseData {

    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private String title;
    private String summary;
    private String imgUrl;
    private String gmtCreate;
    private Integer receiveType; // 见 EnumDataTwo.receiveType
    private String sendNo;

    public NoticeData() {
    }

    public NoticeData(String id, String title, String summary, String imgUrl, String gmtCreate) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.imgUrl = imgUrl;
        this.gmtCreate = gmtCreate;
    }

    /**
     * gmtCreate as the list shows it.
     */
    @JSONField(serialize = false)
    public String getListShowTime() {
        return TimeUtils.getChineseShow(gmtCreate, true);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Integer getReceiveType() {
        return receiveType;
    }

    public void setReceiveType(Integer receiveType) {
        this.receiveType = receiveType;
    }

    public String getSendNo() {
        return sendNo;
    }

    public void setSendNo(String sendNo) {
        this.sendNo = sendNo;
    }
}
