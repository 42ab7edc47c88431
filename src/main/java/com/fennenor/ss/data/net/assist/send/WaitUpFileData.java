/*
 * Keeps one file of a queued request as a row of wait_up_file_data, keyed by id. The constructor
 * ties the file to its request through sendId and records the path and type. id, business_id,
 * fileId and upfile stay null until set, and sendStatus starts at SENDING, so a new file counts as
 * being sent.
 */
package com.fennenor.ss.data.net.assist.send;

import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 待上传的文件, sendId 指向 WaitSendData.gId, business_id 指向本地业务记录
 */
@Table(name = "wait_up_file_data")
public class WaitUpFileData extends BaseData {

    private static final long serialVersionUID = 1L;

    @Id
    private Integer id;
    /**
     * Holds the request's WaitSendData.gId, so all files of one request share this value.
     */
    private Integer sendId;
    private String path;
    /**
     * Boxed, so an object from the empty constructor has a null type rather than 0.
     */
    private Integer type; // 见 EnumData.AttachType
    private Integer business_id;
    private Integer sendStatus = EnumData.MsgSendStatusEnum.SENDING.value();
    private String fileId; // 上传后的文件ID
    private String upfile; // 上传结果 (AttachmentData 的 JSON)

    public WaitUpFileData() {
    }

    /**
     * Leaves business_id unset; it is filled through setBusiness_id.
     */
    public WaitUpFileData(Integer sendId, String path, Integer type) {
        this.sendId = sendId;
        this.path = path;
        this.type = type;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getSendId() {
        return sendId;
    }

    public void setSendId(Integer sendId) {
        this.sendId = sendId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(Integer business_id) {
        this.business_id = business_id;
    }

    public Integer getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(Integer sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getUpfile() {
        return upfile;
    }

    public void setUpfile(String upfile) {
        this.upfile = upfile;
    }
}
