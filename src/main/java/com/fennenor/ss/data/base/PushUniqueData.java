/*
 * Table row recording one handled push by its gmsgId; the one-argument constructor stores the id
 * exactly as given, and the no-argument one leaves it null.
 */
package com.fennenor.ss.data.base;

import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 已处理过的推送消息 id，同一条推送再到时不再处理。
 */
@Table(name = "push_unique_data")
public class PushUniqueData extends BaseData {

	private static final long serialVersionUID = 1L;

	@Id
	private String gmsgId;

	public PushUniqueData() {
	}

	public PushUniqueData(String gmsgId) {
		this.gmsgId = gmsgId;
	}

	public String getGmsgId() {
		return gmsgId;
	}

	public void setGmsgId(String gmsgId) {
		this.gmsgId = gmsgId;
	}
}
