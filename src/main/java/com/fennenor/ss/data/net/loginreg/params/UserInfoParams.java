/*
 * Collects edits to the user's profile on top of the request data that ServiceParams carries. Each
 * field is nullable, and null stands for no change, so the sex is boxed as well. A screen sets
 * only what changed, sends the object, then calls reset so the same instance can collect the next
 * edit.
 */
package com.fennenor.ss.data.net.loginreg.params;

import com.fennenor.ss.component.utils.request.ServiceParams;

/**
 * 修改个人资料（MODIFY_USER_INFO）的参数。只有改过的字段不为 null，也只有它们随请求发出；
 * 保存成功后 reset() 清空。
 */
public class UserInfoParams extends ServiceParams {

	private static final long serialVersionUID = 1L;

	private String mName;
	private String mNo;
	private String mLogo;
	/**
	 * Boxed so that null can mean the sex was not changed; a primitive would default to 0 and look
	 * like a real choice.
	 */
	private Integer sex;
	private String cityId;
	private String hometown;
	private String tradeId;
	private String company;
	private String mUrl;
	private String mSign;

	/**
	 * iType goes to ServiceParams unchanged; this class never reads it.
	 */
	public UserInfoParams(Integer iType) {
		super(iType);
	}

	/**
	 * Drops every pending change.
	 */
	public void reset() {
		// Clears only the fields this class declares; whatever ServiceParams holds, such as the
		// type passed to the constructor, is left as it was.
		mName = null;
		mNo = null;
		mLogo = null;
		sex = null;
		cityId = null;
		hometown = null;
		tradeId = null;
		company = null;
		mUrl = null;
		mSign = null;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmNo() {
		return mNo;
	}

	public void setmNo(String mNo) {
		this.mNo = mNo;
	}

	public String getmLogo() {
		return mLogo;
	}

	public void setmLogo(String mLogo) {
		this.mLogo = mLogo;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getmSign() {
		return mSign;
	}

	public void setmSign(String mSign) {
		this.mSign = mSign;
	}
}
