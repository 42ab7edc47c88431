/*
 * Single-field bean for an organisation's invite link, converted to and from JSON through
 * BaseData.
 */
package com.fennenor.ss.data.base;

import com.fennenor.ss.data.BaseData;

/**
 * 邀请加入组织的链接
 */
public class InviteUrlData extends BaseData {

	private static final long serialVersionUID = 1L;

	private String inviteUrl;

	public String getInviteUrl() {
		return inviteUrl;
	}

	public void setInviteUrl(String inviteUrl) {
		this.inviteUrl = inviteUrl;
	}
}
