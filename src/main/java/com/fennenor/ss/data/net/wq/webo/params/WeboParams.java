package com.fennenor.ss.data.net.wq.webo.params;

import com.fennenor.ss.data.MediaParams;

/**
 * 发朋友圈的请求参数; 内容、发送人和位置在 MediaParams 中
 */
public class WeboParams extends MediaParams {

	private static final long serialVersionUID = 1L;

	private String link;
	private String isPub;
	private String clId;

	public WeboParams(Integer itype) {
		super(itype);
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getIsPub() {
		return isPub;
	}

	public void setIsPub(String isPub) {
		this.isPub = isPub;
	}

	public String getClId() {
		return clId;
	}

	public void setClId(String clId) {
		this.clId = clId;
	}
}
