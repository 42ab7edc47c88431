package com.fennenor.ss.data.net.wq.talk.params;

import com.fennenor.ss.component.utils.request.ServiceParams;

/**
 * 单聊发送的请求参数, content 是 MsgData 的 JSON
 */
public class TalkParams extends ServiceParams {

	private static final long serialVersionUID = 1L;

	private String toMan;
	private String content;
	private Integer playTime;

	public TalkParams(Integer itype) {
		super(itype);
	}

	public String getToMan() {
		return toMan;
	}

	public void setToMan(String toMan) {
		this.toMan = toMan;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getPlayTime() {
		return playTime;
	}

	public void setPlayTime(Integer playTime) {
		this.playTime = playTime;
	}
}
