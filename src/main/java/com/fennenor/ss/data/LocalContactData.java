/*
 * Persists one phone contact as a row of the local_contact table through the sqlite annotations,
 * with lmid as the primary key. Only the three-argument constructor fills fields, setting name,
 * mobile and fmid; every other field stays null except fStatus.
 */
package com.fennenor.ss.data;

import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 手机联系人对象
 * 
 *
 */
@Table(name = "local_contact")
public class LocalContactData extends BaseData {
	private static final long serialVersionUID = 1L;
	/**
	 * The key is a String that stays null until setLmid is called, so a row is identified by
	 * whatever text the caller stores.
	 */
	@Id
	private String lmid; // 联系人数据库中主键
	/**
	 * Defaults to LocalContactEnum.NOT_IN_SYTEVIO.
	 */
	private int fStatus = WorkEnum.LocalContactEnum.NOT_IN_SYTEVIO.value(); // 查询状态

	
	private String gCoId;
	private String name;
	private String mobile; // 手机号
	private String fmid;
	private String mmid;
	private String mobileMid;
	private String mLogo;

	public LocalContactData() {
	}

	/**
	 * @param name
	 *            姓名
	 * @param mobile
	 *            手机号
	 * @param fmid
	 *            手机号 mid
	 * 
	 */
	public LocalContactData(String name, String mobile, String fmid) {
		this.name = name;
		this.mobile = mobile;
		this.fmid = fmid;
	}

	public String getMobileMid() {
		return mobileMid;
	}

	public void setMobileMid(String mobileMid) {
		this.mobileMid = mobileMid;
	}

	public int getfStatus() {
		return fStatus;
	}

	/**
	 * Accepts any int; no check ties it to a LocalContactEnum value.
	 */
	public void setfStatus(int status) {
		this.fStatus = status;
	}

	public String getmLogo() {
		return mLogo;
	}

	public void setmLogo(String mLogo) {
		this.mLogo = mLogo;
	}

	/**
	 * Overrides BaseData's accessor while storing the value in this class's own gCoId field.
	 */
	@Override
	public String getgCoId() {
		return gCoId;
	}

	@Override
	public void setgCoId(String gCoId) {
		this.gCoId = gCoId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getFmid() {
		return fmid;
	}

	public void setFmid(String fmid) {
		this.fmid = fmid;
	}

	public String getMmid() {
		return mmid;
	}

	public void setMmid(String mmid) {
		this.mmid = mmid;
	}

	public String getLmid() {
		return lmid;
	}

	public void setLmid(String lmid) {
		this.lmid = lmid;
	}

   
	
}
