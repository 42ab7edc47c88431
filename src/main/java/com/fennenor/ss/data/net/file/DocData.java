/*
 * Describes one entry in the file library, either a folder or a file, as a flat bean with a getter
 * and setter per field. Folder entries use docId and file entries use id. docType and type hold
 * codes from separate enums. chooseMode and bMy sit beside the server fields and stay false until
 * their setters are called.
 */
package com.fennenor.ss.data.net.file;

import com.fennenor.ss.data.BaseData;

/**
 * 文件库中的文件或文件夹
 */
public class DocData extends BaseData {

    private static final long serialVersionUID = 1L;

    private String docId; // 文件夹ID
    private String id; // 文件ID
    private String docName;
    private int docType; // 见 EnumData.DocType
    private int type; // 见 EnumData.AttachType
    private String url;
    /**
     * Size arrives as text, so sorting or summing needs a parse first, and a null or non-numeric
     * value has to be handled by the caller.
     */
    private String fileSize; // 大小(KB)
    private String mid; // 上传人
    /**
     * Boxed, so a missing creation time stays null rather than 0; unboxing it without a check
     * throws NullPointerException.
     */
    private Long cdate;
    private boolean chooseMode;
    private boolean bMy;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public int getDocType() {
        return docType;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public Long getCdate() {
        return cdate;
    }

    public void setCdate(Long cdate) {
        this.cdate = cdate;
    }

    public boolean isChooseMode() {
        return chooseMode;
    }

    public void setChooseMode(boolean chooseMode) {
        this.chooseMode = chooseMode;
    }

    public boolean isbMy() {
        return bMy;
    }

    public void setbMy(boolean bMy) {
        this.bMy = bMy;
    }
}
