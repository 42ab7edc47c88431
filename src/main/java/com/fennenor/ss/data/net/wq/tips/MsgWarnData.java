package com.fennenor.ss.data.net.wq.tips;

import com.fennenor.ss.data.BaseData;

/**
 * 推送附带的提醒设置
 */
public class MsgWarnData extends BaseData {

    private static final long serialVersionUID = 1L;

    private String warn; // 提醒文字
    private int warnType;
    private Integer voiceType; // 见 EnumData.VoiceTypeEnum
    private String coId;

    public String getWarn() {
        return warn;
    }

    public void setWarn(String warn) {
        this.warn = warn;
    }

    public int getWarnType() {
        return warnType;
    }

    public void setWarnType(int warnType) {
        this.warnType = warnType;
    }

    public Integer getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(Integer voiceType) {
        this.voiceType = voiceType;
    }

    public String getCoId() {
        return coId;
    }

    public void setCoId(String coId) {
        this.coId = coId;
    }
}
