/*
 * Carries the id the server assigns to a newly created record, read back through getId.
 */
package com.fennenor.ss.data.net.loginreg;

import com.fennenor.ss.data.BaseData;

/**
 * 新建记录后服务器回复的 id。
 */
public class ObjIdData extends BaseData {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
