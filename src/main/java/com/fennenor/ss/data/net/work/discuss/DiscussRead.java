/*
 * Holds a read-receipt message in a group chat, stored as a row of the discuss_read table keyed by
 * readId. Attachments and pictures are kept as raw JSON text. The list getters parse that text on
 * each call through fromList, while the Json getters hand back the text itself. The JSONField
 * annotations make fastjson skip the list getters and write the raw text under the names attach
 * and pics, which the String setters accept back.
 */
package com.fennenor.ss.data.net.work.discuss;

import com.fennenor.ss.data.BaseData;
import com.alibaba.fastjson.annotation.JSONField;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;
import java.util.List;

/**
 * 群聊中的已读回执消息
 */
@Table(name = "discuss_read")
public class DiscussRead extends BaseData {

    private static final long serialVersionUID = 1L;

    /**
     * readId is the table key; being an Integer, it stays null until set.
     */
    @Id
    private Integer readId;
    private String dId;
    private String mid;
    private String mName;
    private String mLogo;
    private String readTitle;
    private String readContent;
    private Long gmtCreate;
    /**
     * Boxed counts. Nothing in this class ties readCount plus unReadCount to the group's member
     * total.
     */
    private Integer readCount;
    private Integer unReadCount;
    private String attach; // 附件 JSON
    private String pics; // 图片 JSON

    /**
     * Parses the stored text on every call rather than caching a list, and is kept out of JSON
     * output so the raw text is written instead.
     */
    @JSONField(serialize = false)
    public List<AttachmentData> getAttach() {
        return fromList(AttachmentData.class, attach);
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    /**
     * Parsed the same way as getAttach, from the pics text.
     */
    @JSONField(serialize = false)
    public List<AttachmentData> getPics() {
        return fromList(AttachmentData.class, pics);
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    /**
     * Takes the JSON name attach in place of the skipped list getter, so only one property uses
     * that name and it holds the original text.
     */
    @JSONField(name = "attach")
    public String getAttachJson() {
        return attach;
    }

    /**
     * Writes the raw pics text under the name pics, mirroring getAttachJson.
     */
    @JSONField(name = "pics")
    public String getPicsJson() {
        return pics;
    }

    public Integer getReadId() {
        return readId;
    }

    public void setReadId(Integer readId) {
        this.readId = readId;
    }

    public String getdId() {
        return dId;
    }

    public void setdId(String dId) {
        this.dId = dId;
    }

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

    public String getReadTitle() {
        return readTitle;
    }

    public void setReadTitle(String readTitle) {
        this.readTitle = readTitle;
    }

    public String getReadContent() {
        return readContent;
    }

    public void setReadContent(String readContent) {
        this.readContent = readContent;
    }

    public Long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Integer getReadCount() {
        return readCount;
    }

    public void setReadCount(Integer readCount) {
        this.readCount = readCount;
    }

    public Integer getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(Integer unReadCount) {
        this.unReadCount = unReadCount;
    }
}
