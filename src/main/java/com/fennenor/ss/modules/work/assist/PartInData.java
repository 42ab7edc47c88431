/*
 * Holds one participant of a group chat, identified only by the mid string.
 */
package com.fennenor.ss.modules.work.assist;

import com.fennenor.ss.data.BaseData;

/**
 * 群聊的一个参与人（DiscussData.tMans 里的一项）。
 */
public class PartInData extends BaseData {

	private static final long serialVersionUID = 1L;

	private String mid;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}
}
