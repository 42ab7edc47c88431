package com.fennenor.ss.data.net.wq.talk;

import com.fennenor.ss.data.BaseData;

/**
 * 钱包用户
 */
public class RedPacketUser extends BaseData {

    private static final long serialVersionUID = 1L;

    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
