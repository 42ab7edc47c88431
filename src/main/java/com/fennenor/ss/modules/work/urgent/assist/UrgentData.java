/*
 * Holds one demand or supply post. It is filled from server JSON through fastjson, using the
 * JSONField names where the server keys differ, and stored as rows of table urgent_data keyed by
 * nId. The only logic is in setFiles: it parses the raw file JSON into IndexFileData and turns
 * each entry into an AttachmentData, so attachDatas and fileDatas are derived from files.
 */
package com.fennenor.ss.modules.work.urgent.assist;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.file.IndexFileData;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name = "urgent_data")
public class UrgentData extends BaseData {
	private static final long serialVersionUID = 1L;
	@Id
	private String nId;
    /**
     * The server keys nTitle, nContent, nFiles, nStatus and finish map onto these fields. The
     * other fields match by name.
     */
    @JSONField(name = "nTitle")
    private String title;
    @JSONField(name = "nContent")
    private String content;
    @JSONField(name = "nFiles")
    private String files;
    @JSONField(name = "nStatus")
    private Integer status;
    /**
     * Compared with WorkEnum.UrgentFinshEnum values: FINISHED in UrgentAdapter and COMMON in
     * UrgentHandler. Null counts as not finished in the adapter.
     */
    @JSONField(name = "finish")
    private Integer isFinish;
    /**
     * Expiry in epoch milliseconds, compared with System.currentTimeMillis in the adapter. Null
     * means no expiry, and the publish date is shown instead.
     */
    private Long eDate;//有效期
    private String cId;
    private String nMobile;
    /**
     * Publish time in epoch milliseconds, shown for supplies and for items without eDate.
     */
    private Long cDate;
    private String url;
    private String type;//需求 1 ,供应 2
    private Integer rCnt;
    /**
     * Built by setFiles. UrgentAdapter.setCellMedia filters this same list in place when a row is
     * drawn.
     */
    private List<AttachmentData> attachDatas;
    private List<IndexFileData> fileDatas;
    /**
     * Company id. UrgentFragment deletes cached rows matching the current company, or with no
     * company, before reloading page one.
     */
    private String gCoId;

    public List<IndexFileData> getFileDatas() {
        return fileDatas;
    }

    public void setFileDatas(List<IndexFileData> fileDatas) {
        this.fileDatas = fileDatas;
    }

    public Integer getrCnt() {
        return rCnt;
    }

    public void setrCnt(Integer rCnt) {
        this.rCnt = rCnt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<AttachmentData> getAttachDatas() {
        return attachDatas;
    }

    public void setAttachDatas(List<AttachmentData> attachDatas) {
        this.attachDatas = attachDatas;
    }

    public String getnId() {
        return nId;
    }

    public void setnId(String nId) {
        this.nId = nId;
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

    public String getFiles() {
        return files;
    }

    /**
     * Each descriptor becomes an AttachmentData carrying its id as a string, name, type and url,
     * plus its preview URL and picture ratio. When parsing gives a null or empty list, such as for
     * "[]", attachDatas and fileDatas keep their earlier values. The raw string is stored either
     * way.
     */
    public void setFiles(String files) {
        List<IndexFileData> fileDatas = JSON.parseArray(files, IndexFileData.class);
        if (StrUtil.listNotNull(fileDatas)) {
            this.attachDatas = new ArrayList<AttachmentData>();
            for (IndexFileData idf : fileDatas) {
                AttachmentData data = new AttachmentData(idf.getId() + "",
                        idf.getName(), idf.getType(), idf.getUrl());
                data.setVideoPrew(idf.getPreFileUrl());
                data.setPicScale(idf.getPicRadio());
                this.attachDatas.add(data);
            }

            setFileDatas(fileDatas);
        }
        this.files = files;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long geteDate() {
        return eDate;
    }

    public void seteDate(Long eDate) {
        this.eDate = eDate;
    }

    public Integer getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(Integer isFinish) {
        this.isFinish = isFinish;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public Long getcDate() {
        return cDate;
    }

    public void setcDate(Long cDate) {
        this.cDate = cDate;
    }

    public String getnMobile() {
        return nMobile;
    }

    public void setnMobile(String nMobile) {
        this.nMobile = nMobile;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getgCoId() {
        return gCoId;
    }

    @Override
    public void setgCoId(String coId) {
        this.gCoId = coId;
    }

}
