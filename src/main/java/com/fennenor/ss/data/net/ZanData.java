/*
 * Holds one person who liked an item, with plain accessors and one fallback in getFmid.
 */
package com.fennenor.ss.data.net;

import com.fennenor.ss.data.BaseData;

/**
 * 点赞的人。JSON 的键和 MemberData 相同（mid、fmid、mName），所以同一个赞列表也可以读成 MemberData。
 */
public class ZanData extends BaseData {

	private static final long serialVersionUID = 1L;

	private String mid;
	private String mName;
	private String fmid;

	public ZanData() {
	}

	public ZanData(String mid, String mName) {
		this.mid = mid;
		this.mName = mName;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	/** The same person as a member row (MemberData reads the like list's fmid), so the like button finds one's own like. */
	public String getFmid() {
		// With no fmid read or set, mid stands in: ZanData("7", name) gives fmid "7", so the like
		// list still matches member rows by fmid.
		return fmid != null ? fmid : mid;
	}

	public void setFmid(String fmid) {
		this.fmid = fmid;
	}
}
