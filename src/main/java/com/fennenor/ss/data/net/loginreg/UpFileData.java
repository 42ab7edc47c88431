/*
 * Holds an upload reply and also serves as a progress record, built with the two-argument
 * constructor while a file is being sent.
 */
package com.fennenor.ss.data.net.loginreg;

import com.fennenor.ss.data.BaseData;

/**
 * 上传文件的回复（id、url、文件类型），上传时也用来记录进度 percent（0~1，2 表示已报告完成）。
 */
public class UpFileData extends BaseData {

	private static final long serialVersionUID = 1L;

	private String id;
	private String url;
	private String type;
	/**
	 * Primitive, so the no-argument constructor leaves it at 0.
	 */
	private float percent;

	public UpFileData() {
	}

	public UpFileData(String id, Float percent) {
		this.id = id;
		// The Float argument is unboxed into a primitive here, so passing null throws
		// NullPointerException.
		this.percent = percent;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}
}
