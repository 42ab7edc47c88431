/*
 * Describes one local item queued for sending. Which fields matter depends on contentType, and
 * nothing here derives one field from another. Only the constructor with a path sets anything,
 * leaving contentType 0 and the rest empty, apart from videoScale, which starts at 1.
 */
package com.fennenor.ss.data.net.assist.attach;

import android.net.Uri;
import java.io.Serializable;

/**
 * 待发送的本地媒体文件 (图片、语音、视频、文件或位置)
 * The Uri of the preview is not serialisable, so it is not carried when the object is.
 */
public class MediaData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;
    private int contentType; // 见 EnumData.AttachType
    /**
     * Transient, so after the object is serialised and read back this is null and must be set
     * again.
     */
    private transient Uri fileUri; // 视频预览图
    private Integer playTime; // 语音时长(秒)
    /**
     * The units differ from playTime: a 5-second video has duration 5000, while a 5-second voice
     * clip has playTime 5.
     */
    private Long duration; // 视频时长(毫秒)
    private Integer fileIType; // 上传请求类型
    private String name;
    private String sizeStr; // 大小(KB)文字
    /**
     * Bytes here, while sizeStr holds a KB text. setSize does not update sizeStr, so the two are
     * set separately.
     */
    private long size; // 大小(字节)
    /**
     * 1f until set, so an item without a known ratio still has one.
     */
    private Float videoScale = 1f; // 宽高比
    private String locContent; // 位置消息内容

    public MediaData() {
    }

    /**
     * Only the path is set; contentType stays 0 until setContentType.
     */
    public MediaData(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public Integer getPlayTime() {
        return playTime;
    }

    public void setPlayTime(Integer playTime) {
        this.playTime = playTime;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Integer getFileIType() {
        return fileIType;
    }

    public void setFileIType(Integer fileIType) {
        this.fileIType = fileIType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSizeStr() {
        return sizeStr;
    }

    public void setSizeStr(String sizeStr) {
        this.sizeStr = sizeStr;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Float getVideoScale() {
        return videoScale;
    }

    public void setVideoScale(Float videoScale) {
        this.videoScale = videoScale;
    }

    public String getLocContent() {
        return locContent;
    }

    public void setLocContent(String locContent) {
        this.locContent = locContent;
    }
}
