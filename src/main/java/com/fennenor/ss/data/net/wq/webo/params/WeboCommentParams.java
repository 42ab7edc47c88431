package com.fennenor.ss.data.net.wq.webo.params;

import com.fennenor.ss.component.utils.request.ServiceParams;

/**
 * 评论朋友圈动态的请求参数
 */
public class WeboCommentParams extends ServiceParams {

	private static final long serialVersionUID = 1L;

	private String msId; // 动态ID
	private String content;
	private String upId; // 被回复的评论ID
	private Integer status; // 见 replyType

	public enum replyType {
		REPLY(1, "评论");

		private int value;
		private String strName;

		replyType(int value, String strName) {
			this.value = value;
			this.strName = strName;
		}

		public String strName() {
			return strName;
		}

		public int value() {
			return value;
		}
	}

	public WeboCommentParams(Integer itype) {
		super(itype);
	}

	public String getMsId() {
		return msId;
	}

	public void setMsId(String msId) {
		this.msId = msId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUpId() {
		return upId;
	}

	public void setUpId(String upId) {
		this.upId = upId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
