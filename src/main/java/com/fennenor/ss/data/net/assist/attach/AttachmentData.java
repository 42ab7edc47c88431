/*
 * Describes one attachment, both as data in messages and as a row of attachment_data keyed by url.
 * The constructors decide where a path goes: the remote or single-path ones put it in url. The
 * ones for files still on the device put it in loaclUrl and leave url null, so such an object has
 * no key value until setUrl is called. Unset fields stay null, apart from type (0), picScale (1)
 * and downloadType, which starts at SYTEVIO.
 */
package com.fennenor.ss.data.net.assist.attach;

import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

@Table(name = "attachment_data")
public class AttachmentData extends BaseData {

    private static final long serialVersionUID = 1L;

    @Id
    private String url; // 网络地址, 也是本地下载记录的主键
    private String loaclUrl; // 本地路径
    private String id; // 服务器文件ID
    private String name;
    /**
     * A plain int, so an unset type is 0 rather than null.
     */
    private int type; // 附件类型, 见 EnumData.AttachType
    /**
     * Kept as the text it is given; nothing here converts or checks it.
     */
    private String fileSize; // 大小(KB)
    private Integer playTime; // 语音/视频时长(秒)
    /**
     * 1f until set, so a picture without a known ratio still has one.
     */
    private Float picScale = 1f; // 图片/视频宽高比
    private String videoPrew; // 视频预览图
    /**
     * Stored as display text; nothing here keeps it in step with a download.
     */
    private String percentStr; // 下载进度, 例如 "100%"
    private String pathRoot; // 下载保存目录
    /**
     * Boxed, so null means not set, as distinct from false.
     */
    private Boolean autoDownload;
    /**
     * Each new object starts with the SYTEVIO download type.
     */
    private Integer downloadType = EnumData.DownloadType.SYTEVIO.value(); // 见 EnumData.DownloadType

    public AttachmentData() {
    }

    /**
     * A picture or voice clip whose content is a single path: the path (remote url or file on
     * disk) goes to url.
     */
    public AttachmentData(String path, int type) {
        this.url = path;
        this.type = type;
    }

    /**
     * Sets both addresses at once, leaving id, name and type unset.
     */
    public AttachmentData(String url, String loaclUrl) {
        this.url = url;
        this.loaclUrl = loaclUrl;
    }

    /**
     * A file that is still on the device: the path goes to loaclUrl.
     */
    public AttachmentData(String path, String name, String fileSize) {
        this.loaclUrl = path;
        this.name = name;
        this.fileSize = fileSize;
    }

    /**
     * Fills id, name, type and url; fileSize and loaclUrl stay null.
     */
    public AttachmentData(String id, String name, int type, String url) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.url = url;
    }

    /**
     * Delegates to the four-argument constructor, then adds the size.
     */
    public AttachmentData(String id, String name, int type, String fileSize, String url) {
        this(id, name, type, url);
        this.fileSize = fileSize;
    }

    /**
     * A media file that is still on the device: the path goes to loaclUrl.
     */
    public AttachmentData(String name, int type, String fileSize, String path, Integer playTime) {
        this.name = name;
        this.type = type;
        this.fileSize = fileSize;
        this.loaclUrl = path;
        this.playTime = playTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLoaclUrl() {
        return loaclUrl;
    }

    public void setLoaclUrl(String loaclUrl) {
        this.loaclUrl = loaclUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public Integer getPlayTime() {
        return playTime;
    }

    public void setPlayTime(Integer playTime) {
        this.playTime = playTime;
    }

    public Float getPicScale() {
        return picScale;
    }

    public void setPicScale(Float picScale) {
        this.picScale = picScale;
    }

    public String getVideoPrew() {
        return videoPrew;
    }

    public void setVideoPrew(String videoPrew) {
        this.videoPrew = videoPrew;
    }

    public String getPercentStr() {
        return percentStr;
    }

    public void setPercentStr(String percentStr) {
        this.percentStr = percentStr;
    }

    public String getPathRoot() {
        return pathRoot;
    }

    public void setPathRoot(String pathRoot) {
        this.pathRoot = pathRoot;
    }

    public Boolean getAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(Boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public Integer getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(Integer downloadType) {
        this.downloadType = downloadType;
    }
}
