/*
 * Carries the single mid field read from a new-activity push and adds nothing else to BaseData.
 */
package com.fennenor.ss.modules.index.data;

import com.fennenor.ss.data.BaseData;

/**
 * 新活动的推送内容（推送类型 LINK_ACTIVITY_LIST）：发布人 mid。
 */
public class ActivityPushData extends BaseData {

	private static final long serialVersionUID = 1L;

	private String mid;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}
}
