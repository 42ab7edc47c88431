package com.fennenor.ss.data.net.wq.notice.params;

import com.fennenor.ss.component.utils.request.ServiceParams;

/**
 * 发布公告的请求参数
 */
public class NoticeParams extends ServiceParams {

	private static final long serialVersionUID = 1L;

	private String content;
	private String fiId;

	public NoticeParams(Integer itype) {
		super(itype);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFiId() {
		return fiId;
	}

	public void setFiId(String fiId) {
		this.fiId = fiId;
	}
}
