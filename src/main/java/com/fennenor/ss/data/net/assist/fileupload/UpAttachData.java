/*
 * Stores one entry of the file library upload list as a row of up_attach_data, keyed by globalId.
 * The constructor takes the item's business id, request type, name, url, size and path, but leaves
 * globalId null. A new item therefore starts without a key value, at progress 0 and with
 * sendStatus SENDING; progress and sendStatus then change through their setters.
 */
package com.fennenor.ss.data.net.assist.fileupload;

import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 文件库上传列表中的一项
 */
@Table(name = "up_attach_data")
public class UpAttachData extends BaseData {

    private static final long serialVersionUID = 1L;

    @Id
    private Integer globalId;
    /**
     * A plain int, so an unset value is 0.
     */
    private int business_id;
    private int itype; // 上传请求类型
    private String name;
    private String url;
    /**
     * The constructor stores the size as given, with no conversion.
     */
    private long size; // 大小(KB)
    private String path; // 本地路径
    /**
     * Boxed; the setter takes any value, null included, without checking a 0 to 100 range.
     */
    private Integer progress = 0; // 上传进度(百分比)
    private Integer sendStatus = EnumData.MsgSendStatusEnum.SENDING.value(); // 见 EnumData.MsgSendStatusEnum

    public UpAttachData() {
    }

    public UpAttachData(int business_id, int itype, String name, String url, long size, String path) {
        this.business_id = business_id;
        this.itype = itype;
        this.name = name;
        this.url = url;
        this.size = size;
        this.path = path;
    }

    public Integer getGlobalId() {
        return globalId;
    }

    public void setGlobalId(Integer globalId) {
        this.globalId = globalId;
    }

    public int getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(int business_id) {
        this.business_id = business_id;
    }

    public int getItype() {
        return itype;
    }

    public void setItype(int itype) {
        this.itype = itype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public Integer getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(Integer sendStatus) {
        this.sendStatus = sendStatus;
    }
}
