/*
 * Holds one join reason record for the contact_reason table, keyed by the String id marked @Id,
 * with member and organization fields. Values are set through the constructor or setters without
 * checks. equals treats two records as the same when their mid values are equal.
 */
package com.fennenor.ss.data.net.contact;

import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

@Table(name = "contact_reason")
public class ContactReason extends BaseData {

	private static final long serialVersionUID = 1L;
	private String joinReason;
	private String coId;
	private String mid;
	/**
	 * status and sex are boxed Integers, so null marks a value that was never set, unlike the int
	 * fields of CoJoinData.
	 */
	private Integer status;
	private String mSign;
	private String coFullName; // 组织全称
	private String email;
	private String mobile;
	private String cityName;
	private Integer sex;
	private String coNo; 
	private String refuseReason;// 拒绝理由
	
	@Id
	private String id;
	private String mLogo;
	private String coLogo;
	
	private String mName;
	private String coName;
	private String mNo;

	public ContactReason() {
	}

	/**
	 * Fills thirteen fields, while coFullName, coNo, coLogo, coName and mNo stay null until their
	 * setters run. The parameters put mobile before email, the reverse of the field order, and
	 * since both are Strings, swapped arguments still compile.
	 */
	public ContactReason(String joinReason, String coId, String mid, Integer status, String mSign, String mobile,
			String email, String cityName, Integer sex, String refuseReason, String id, String mLogo, String mName) {
		this.joinReason = joinReason;
		this.coId = coId;
		this.mid = mid;
		this.status = status;
		this.mSign = mSign;
		this.mobile = mobile;
		this.email = email;
		this.cityName = cityName;
		this.sex = sex;
		this.refuseReason = refuseReason;
		this.id = id;
		this.mLogo = mLogo;
		this.mName = mName;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getCoFullName() {
		return coFullName;
	}

	public void setCoFullName(String coFullName) {
		this.coFullName = coFullName;
	}

	public String getJoinReason() {
		return joinReason;
	}

	public void setJoinReason(String joinReason) {
		this.joinReason = joinReason;
	}

	public String getCoId() {
		return coId;
	}

	public void setCoId(String coId) {
		this.coId = coId;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getmSign() {
		return mSign;
	}

	public void setmSign(String mSign) {
		this.mSign = mSign;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getCoNo() {
		return coNo;
	}

	public void setCoNo(String coNo) {
		this.coNo = coNo;
	}

	public String getRefuseReason() {
		return refuseReason;
	}

	public void setRefuseReason(String refuseReason) {
		this.refuseReason = refuseReason;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getmLogo() {
		return mLogo;
	}

	public void setmLogo(String mLogo) {
		this.mLogo = mLogo;
	}

	public String getCoLogo() {
		return coLogo;
	}

	public void setCoLogo(String coLogo) {
		this.coLogo = coLogo;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getCoName() {
		return coName;
	}

	public void setCoName(String coName) {
		this.coName = coName;
	}

	public String getmNo() {
		return mNo;
	}

	public void setmNo(String mNo) {
		this.mNo = mNo;
	}

	@Override
	public boolean equals(Object obj) {
		// Only mid is compared, so records with different ids or statuses but the same mid are
		// equal, for example under List.contains or remove. This record's mid must be non-null, or
		// the call throws.
		if (obj instanceof ContactReason) {
			ContactReason contacts2 = (ContactReason) obj;
			return (this.getMid().equals(contacts2.getMid()));
		}
		// A null argument or another type fails the instanceof test and lands here.
		return false;
	}
}
