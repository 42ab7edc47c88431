package com.fennenor.ss.data.net.wq.notice;

import com.fennenor.ss.data.BaseData;
import com.alibaba.fastjson.annotation.JSONField;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;
import java.util.List;

/**
 * 公告详情
 */
@Table(name = "notice_detail_data")
public class NoticeDetailData extends BaseData {

    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private String title;
    private String content;
    private String gmtCreate;
    private String cId; // 发布人
    private String imgUrl;
    private String isRead; // "1" 未上报已读, "2" 已读
    private int unread; // 未读人数
    private String scDps; // 接收部门 JSON
    private String scMans; // 接收人 JSON
    private String attach; // 附件 JSON
    private String pics; // 图片 JSON

    @JSONField(serialize = false)
    public List<AttachmentData> getAttach() {
        return fromList(AttachmentData.class, attach);
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    @JSONField(name = "attach")
    public String getAttachJson() {
        return attach;
    }

    @JSONField(serialize = false)
    public List<AttachmentData> getPics() {
        return fromList(AttachmentData.class, pics);
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    @JSONField(name = "pics")
    public String getPicsJson() {
        return pics;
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

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getScDps() {
        return scDps;
    }

    public void setScDps(String scDps) {
        this.scDps = scDps;
    }

    public String getScMans() {
        return scMans;
    }

    public void setScMans(String scMans) {
        this.scMans = scMans;
    }
}
