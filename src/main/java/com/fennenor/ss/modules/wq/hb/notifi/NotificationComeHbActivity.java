/*
 * Reuses the withdrawal-started screen unchanged, swapping only the message type to 3 and the
 * title, which also switches the row labels and shows the summary.
 */
package com.fennenor.ss.modules.wq.hb.notifi;

/**
 * 零钱提现到帐通知页：同提现发起页，列出 RedPacketRefundMsg type 3 的消息。
 */
public class NotificationComeHbActivity extends NotificationRemoveHbActivity {

    @Override
    protected int getMsgType() {
        return 3;
    }

    @Override
    protected String getMsgTitle() {
        return "零钱提现到帐";
    }
}
