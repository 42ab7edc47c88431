/*
 * Table row marking one contact mid as already requested; the @Id field mid identifies the row.
 */
package com.fennenor.ss.data;

import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 已向服务器请求过的联系人 mid，有这一行就不再重复请求。
 */
@Table(name = "down_contact_err")
public class DownContactErr extends BaseData {

	private static final long serialVersionUID = 1L;

	@Id
	private String mid;

	public DownContactErr() {
	}

	public DownContactErr(String mid) {
		this.mid = mid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}
}
