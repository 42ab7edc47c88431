/*
 * WaitSendAdapter creates one holder per inflated cell, keeps it as the view tag, and passes it to
 * setDatas on every bind.
 */
package com.fennenor.ss.modules.assist.waitsend;

import android.widget.TextView;

import com.fennenor.ss.component.activity.assist.SharedSearchHolder;

/**
 * One row of the pending-send list: the shared row views plus the send and delete buttons.
 */
public class WaitSendViewHolder extends SharedSearchHolder {
	public TextView tvSend;
	public TextView tvDel;
}
