/*
 * A persisted record for a chamber dynamic post, with author, content, counters, links and an
 * attached file. Like the other index records, it keeps an IndexFileData object together with its
 * string form in fileJson. setFile always rewrites the string, and setFileJson parses the string
 * into the object only when none is set yet.
 */
package com.fennenor.ss.modules.index.data;

import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.net.file.IndexFileData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * Mapped to the chamber_act_data table, with dynamicId as the id field.
 */
@Table(name = "chamber_act_data")
public class ChamberActData extends BaseData {
    private static final long serialVersionUID = 1L;
    @Id
    private String dynamicId;

    private String mId;
    private String coName;
    private String dTitle;

    private String coLogo;
    private String dContent;
    private String thumbupCnt;
    private String cityId;

    /**
     * Serialized counterpart of file. The two are kept linked only through their setters.
     */
    private String fileJson;
    private IndexFileData file;

    private String readCnt;
    private String cId;
    private Long gmtCreate;
    private String shareUrl;
    private String linkUrl;
    private int isPublish;

    public String getFileJson() {
        return fileJson;
    }

    /**
     * Parses only when file is null, so an object already set by setFile is never replaced. A
     * later string is just stored.
     */
    public void setFileJson(String fileJson) {
        this.fileJson = fileJson;
        if (file == null) {
            file = (IndexFileData) IndexFileData.fromString(IndexFileData.class, fileJson);
        }
    }

    public int getIsPublish() {
        return isPublish;
    }

    public void setIsPublish(int isPublish) {
        this.isPublish = isPublish;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public IndexFileData getFile() {
        return file;
    }

    /**
     * Writes file.toString() into fileJson, so passing null fails at that call.
     */
    public void setFile(IndexFileData file) {
        this.file = file;
        fileJson = file.toString();
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getReadCnt() {
        return readCnt;
    }

    public void setReadCnt(String readCnt) {
        this.readCnt = readCnt;
    }

    public String getThumbupCnt() {
        return thumbupCnt;
    }

    public void setThumbupCnt(String thumbupCnt) {
        this.thumbupCnt = thumbupCnt;
    }

    public String getCoLogo() {
        return coLogo;
    }

    public void setCoLogo(String coLogo) {
        this.coLogo = coLogo;
    }

    public String getCoName() {
        return coName;
    }

    public void setCoName(String coName) {
        this.coName = coName;
    }

    public String getdContent() {
        return dContent;
    }

    public void setdContent(String dContent) {
        this.dContent = dContent;
    }

    public String getdTitle() {
        return dTitle;
    }

    public void setdTitle(String dTitle) {
        this.dTitle = dTitle;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public Long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

}
