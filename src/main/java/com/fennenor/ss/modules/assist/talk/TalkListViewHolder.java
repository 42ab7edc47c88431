package com.fennenor.ss.modules.assist.talk;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytevio.utils.view.CommonImageView;
import com.sytevio.utils.view.TalkMaskImage;

/**
 * Holds the view references for one talk list row so they are found once and reused. The fields
 * cover every message kind a row can show: text, image, video, voice, location, link, file and
 * meeting.
 */
public class TalkListViewHolder {
	public View vContent;
	public CommonImageView ivAvatar;//头像
	public TextView tvName;//名字
	public TextView tvTime;//消息发送时间
	
	public CommonImageView ivState;//消息状态（发送中，发送失败）
	public TextView tvState;//消息状态（发送中，发送失败）
	public ProgressBar prSending;
	
	public ProgressBar pbProgress;
	
	public TalkMaskImage ivImage;// 图片消息
	public CommonImageView ivVideoPlay;// 视频消息展示
	public TextView tvVideoStatus;// 视频消息下载状态
	public TextView tvLoc;// 位置消息内容
	public TextView tvLinkText;// 连接消息内容
	public TextView tvTitle;// 约局 标题
	public TextView tvMeetLoc;// 约局 位置描述
	public TextView tvMeetTime;// 约局 开聚时间
	public TextView tvMeetPeopleCnt;// 约局 参与人
	public TextView tvText;// 文本消息内容
	public TextView tvSystemDy;
	public TextView tvSecond;//语音消息时长
	public CommonImageView ivUnRead;// 语音未读标志
	public View vRealContent;
	
	public CommonImageView ivMeetAvatar;// 约局 发起人头像
	
	
	public TextView tvFileStatus;// 文件上传状态
	public TextView tvFileSize;// 文件大小
	
	public TextView tvReadShow;	//已读未读
}
