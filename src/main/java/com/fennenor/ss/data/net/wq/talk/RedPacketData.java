package com.fennenor.ss.data.net.wq.talk;

import com.fennenor.ss.data.BaseData;

/**
 * 红包消息内容
 */
public class RedPacketData extends BaseData {

    private static final long serialVersionUID = 1L;

    private String envId;
    private String envMsg;
    private String title;

    public RedPacketData() {
    }

    public RedPacketData(String envId, String envMsg, String title) {
        this.envId = envId;
        this.envMsg = envMsg;
        this.title = title;
    }

    public String getEnvId() {
        return envId;
    }

    public void setEnvId(String envId) {
        this.envId = envId;
    }

    public String getEnvMsg() {
        return envMsg;
    }

    public void setEnvMsg(String envMsg) {
        this.envMsg = envMsg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
