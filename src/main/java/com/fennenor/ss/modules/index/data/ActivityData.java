/*
 * A persisted record for an activity listing. It holds scalar fields, attachment lists and an
 * IndexFileData that is kept alongside its string form in fileJson. The file setters keep these
 * two fields linked: setting the object rewrites the string, and setting the string parses it only
 * while no object exists. The activity type defaults to free, and a nested enum maps
 * registration-status codes to their display labels.
 */
package com.fennenor.ss.modules.index.data;

import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.file.IndexFileData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;
import com.sytevio.utils.annotation.sqlite.Transient;

import java.util.List;

/**
 * Mapped to the activity_data table by the sqlite annotations, with msgId as the id field.
 */
@Table(name = "activity_data")
public class ActivityData extends BaseData {
    private static final long serialVersionUID = 1L;
    @Id
    private String msgId;

    private String files;
    private String title;
    private String mCount;

    /**
     * Defaults to TYPE_FREE, so isFreeAct is true until another type is set.
     */
    private int activityType = TYPE_FREE;

    private Long beginDate;

    private List<AttachmentData> pics;
    private List<AttachmentData> attach;

    private String peopleCnt;

    private Double px;
    private Double py;

    private String url;
    private String addr;
    private String adName;

    private String shareUrl;
    private IndexFileData file;
    /**
     * String form of file. Either file setter keeps this in step with the object.
     */
    private String fileJson;

    private Long endDate;
    private Long deadlineDate;

    private Integer activityCode;

    public String getFileJson() {
        return fileJson;
    }

    /**
     * The string is parsed only while file is still null. If setFile ran first, its object wins
     * and a later string is stored without being re-read.
     */
    public void setFileJson(String fileJson) {
        this.fileJson = fileJson;
        if(file == null) {
            file = (IndexFileData) IndexFileData.fromString(IndexFileData.class, fileJson);
        }
    }

    public IndexFileData getFile() {
        return file;
    }

    /**
     * Also refreshes fileJson from file.toString(), so the argument must not be null.
     */
    public void setFile(IndexFileData file) {
        this.file = file;
        this.fileJson = file.toString();
    }

    public boolean isFreeAct() {
        return activityType == TYPE_FREE;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    /**
     * Type codes compared against activityType, for example by isFreeAct.
     */
    @Transient
    public static final int TYPE_FREE = 1;
    @Transient
    public static final int TYPE_PURCHASE = 2;

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getmCount() {
        return mCount;
    }

    public void setmCount(String mCount) {
        this.mCount = mCount;
    }

    public Long getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Long beginDate) {
        this.beginDate = beginDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public Long getDeadlineDate() {
        return deadlineDate;
    }

    public void setDeadlineDate(Long deadlineDate) {
        this.deadlineDate = deadlineDate;
    }

    public List<AttachmentData> getPics() {
        return pics;
    }

    public void setPics(List<AttachmentData> pics) {
        this.pics = pics;
    }

    public List<AttachmentData> getAttach() {
        return attach;
    }

    public void setAttach(List<AttachmentData> attach) {
        this.attach = attach;
    }

    public Integer getActivityCode() {
        return activityCode;
    }

    public void setActivityCode(Integer activityCode) {
        this.activityCode = activityCode;
    }

    public String getPeopleCnt() {
        return peopleCnt;
    }

    public void setPeopleCnt(String peopleCnt) {
        this.peopleCnt = peopleCnt;
    }

    public Double getPx() {
        return px;
    }

    public void setPx(Double px) {
        this.px = px;
    }

    public Double getPy() {
        return py;
    }

    public void setPy(Double py) {
        this.py = py;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Pairs each registration-status code (1 or 2) with its display label.
     */
    public enum EndCodeType {
        ON(1, "报名中"), FINISH(2, "报名结束");

        private int value;
        private String strName;

        private EndCodeType(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        /**
         * Looks up a constant by its numeric code with a linear scan. Codes other than 1 and 2
         * return null.
         */
        public static EndCodeType valueOf(int order) {
            for (EndCodeType e : EndCodeType.values()) {
                if (e.value == order) {
                    return e;
                }
            }
            return null;
        }

        public String strName() {
            return strName;
        }

        public int value() {
            return value;
        }

    }

}
