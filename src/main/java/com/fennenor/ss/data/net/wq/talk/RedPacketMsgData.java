package com.fennenor.ss.data.net.wq.talk;

import com.fennenor.ss.data.BaseData;

/**
 * 红包被领取的推送 (PushType.HB_RECEIVED) 的内容. No caller reads a field of it.
 */
public class RedPacketMsgData extends BaseData {

    private static final long serialVersionUID = 1L;
}
