/*
 * Holds the content of a location message in a group chat: a coordinate pair plus an address and a
 * place name.
 */
package com.fennenor.ss.data.net.work.discuss;

import com.fennenor.ss.data.BaseData;

/**
 * 群聊中的位置消息内容
 */
public class DiscussLocData extends BaseData {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so a message without a coordinate leaves null here, and unboxing without a check
     * throws.
     */
    private Double pointx; // 纬度
    private Double pointy; // 经度
    private String addr;
    private String adName;

    public DiscussLocData() {
    }

    /**
     * Arguments go in latitude-then-longitude order, matching pointx and pointy. Swapping them
     * gives a different point without any error.
     */
    public DiscussLocData(Double pointx, Double pointy, String addr, String adName) {
        this.pointx = pointx;
        this.pointy = pointy;
        this.addr = addr;
        this.adName = adName;
    }

    public Double getPointx() {
        return pointx;
    }

    public void setPointx(Double pointx) {
        this.pointx = pointx;
    }

    public Double getPointy() {
        return pointy;
    }

    public void setPointy(Double pointy) {
        this.pointy = pointy;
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
}
