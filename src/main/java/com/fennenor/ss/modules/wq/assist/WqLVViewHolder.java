/*
 * Adds a row RelativeLayout and two CommonImageView icons to the shared search holder.
 */
package com.fennenor.ss.modules.wq.assist;

import android.widget.RelativeLayout;

import com.fennenor.ss.component.activity.assist.SharedSearchHolder;
import com.sytevio.utils.view.CommonImageView;

public class WqLVViewHolder extends SharedSearchHolder {
	public RelativeLayout rlItem;
	public CommonImageView ivMsgSending;
	public CommonImageView ivbSilence;
}
