/*
 * Describes a file attached to home, activity or supply-and-demand content, with its address,
 * attachment kind and display hints for images and videos. Two address fields, url and file_url,
 * are kept side by side, and neither is preferred here. picRadio and playTime are boxed, so null
 * means the reply carried no value.
 */
package com.fennenor.ss.data.net.file;

import com.fennenor.ss.data.BaseData;

/**
 * 首页、活动、供需等附带的文件
 */
public class IndexFileData extends BaseData {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private int type; // 见 EnumData.AttachType
    private String url;
    private String file_url;
    private String darftUrl; // 缩略图
    private String preFileUrl; // 视频预览图
    /**
     * Width divided by height, e.g. a 1920x1080 picture gives about 1.78, and a view 360 wide
     * would be about 202 high. Check for null or zero before dividing by it.
     */
    private Float picRadio; // 宽高比
    private Integer playTime;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getDarftUrl() {
        return darftUrl;
    }

    public void setDarftUrl(String darftUrl) {
        this.darftUrl = darftUrl;
    }

    public String getPreFileUrl() {
        return preFileUrl;
    }

    public void setPreFileUrl(String preFileUrl) {
        this.preFileUrl = preFileUrl;
    }

    public Float getPicRadio() {
        return picRadio;
    }

    public void setPicRadio(Float picRadio) {
        this.picRadio = picRadio;
    }

    public Integer getPlayTime() {
        return playTime;
    }

    public void setPlayTime(Integer playTime) {
        this.playTime = playTime;
    }
}
