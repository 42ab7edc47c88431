/*
 * Plain bean for one comment with id, author, reply target and text, all strings without checks,
 * and JSON conversion inherited from BaseData.
 */
package com.fennenor.ss.data.base;

import com.fennenor.ss.data.BaseData;

/**
 * 一条评论（回复）：评论人 mid、被回复人 up_mid（直接评论时为空）和内容。
 */
public class CenterReplysData extends BaseData {

	private static final long serialVersionUID = 1L;

	private String replyId;
	private String mid;
	/**
	 * The accessors getUp_mid and setUp_mid give this field the JSON key "up_mid".
	 */
	private String up_mid;
	private String content;

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getUp_mid() {
		return up_mid;
	}

	public void setUp_mid(String up_mid) {
		this.up_mid = up_mid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
