package com.fennenor.ss.modules.assist.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenor.ss.component.activity.assist.SharedSearchHolder;
import com.fennenor.ss.component.view.ExpandableTextView;
import com.fennenor.ss.component.view.PushCountView;

public class MsgListViewHolder extends SharedSearchHolder {

	public TextView tvZan;
	public TextView tvPinglun;
	public TextView tvShanghui;
	public TextView tvDel;
	public TextView tvSystem;
	public Button btnComment;
	public Button btnZan;
	public LinearLayout llSmallZan;
	public LinearLayout llProContent;
	public LinearLayout llZan;
	public LinearLayout llReply;
	public LinearLayout llSendError;
	public ListView lvlvReply;
	public ImageView linksIcon;
	public TextView linksTitle;
	public RelativeLayout linksCell;
	public View llIsPublic,llZanCell;
	public View zanDiv;
	public TextView tvZanContent;
	public ExpandableTextView tvContent;
	public TextView tvSendDel;
	public TextView tvSendRe;
	public TextView tvAt;
	public TextView tvPerson;
	public TextView tvMap;
	public TextView tvMonth;
	public TextView tvDay;
	public TextView tvAfter;
	public TextView tvReplyCount;
	public ImageView ivZan;
	public PushCountView tvPushCount;
	public ImageView ivPingbi;
	public View vBigResend;
	public ImageView ivTagMans;
}
