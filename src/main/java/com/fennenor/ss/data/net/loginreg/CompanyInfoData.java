/*
 * Holds one organization's profile together with the current user's standing in it, and is stored
 * locally as a row of the company_info_data table. coId is that table's key, so it identifies the
 * row and should be set before the object is stored. Every field is a String, the member count and
 * rename count included, so numeric use needs a parse and a null check. The accessors do no
 * validation.
 */
package com.fennenor.ss.data.net.loginreg;

import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 组织（商会）的信息，以 coId 为主键保存在 company_info_data 表。
 */
@Table(name = "company_info_data")
public class CompanyInfoData extends BaseData {

	private static final long serialVersionUID = 1L;

	/**
	 * 组织 id
	 */
	@Id
	private String coId;
	/**
	 * 组织号
	 */
	private String coNo;
	/**
	 * 简称
	 */
	private String coName;
	/**
	 * 全称
	 */
	private String fullName;
	/**
	 * Logo reference as the server sends it; no format is checked.
	 */
	private String coLogo;
	/**
	 * 本人在组织中的状态："1" 已加入，"2" 申请中，"3" 已加入（见 EnumData.JoinStatusEnum）
	 */
	private String status;
	/**
	 * 本人在组织中的角色，见 EnumData.RoleStatusEnum
	 */
	private String roleId;
	/**
	 * 超级管理员
	 */
	private String smid;
	/**
	 * 组织介绍
	 */
	private String orgSummary;
	/**
	 * 办公地址
	 */
	private String orgOfficeLocation;
	/**
	 * 办公电话
	 */
	private String orgTele;
	private String orgEmail;
	private String orgWeb;
	/**
	 * 所在省市
	 */
	private String cityName;
	/**
	 * 成员人数
	 */
	private String count;
	/**
	 * 组织号已修改的次数
	 */
	private String mNoCount;

	public String getCoId() {
		return coId;
	}

	public void setCoId(String coId) {
		this.coId = coId;
	}

	public String getCoNo() {
		return coNo;
	}

	public void setCoNo(String coNo) {
		this.coNo = coNo;
	}

	public String getCoName() {
		return coName;
	}

	public void setCoName(String coName) {
		this.coName = coName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getCoLogo() {
		return coLogo;
	}

	public void setCoLogo(String coLogo) {
		this.coLogo = coLogo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getSmid() {
		return smid;
	}

	public void setSmid(String smid) {
		this.smid = smid;
	}

	public String getOrgSummary() {
		return orgSummary;
	}

	public void setOrgSummary(String orgSummary) {
		this.orgSummary = orgSummary;
	}

	public String getOrgOfficeLocation() {
		return orgOfficeLocation;
	}

	public void setOrgOfficeLocation(String orgOfficeLocation) {
		this.orgOfficeLocation = orgOfficeLocation;
	}

	public String getOrgTele() {
		return orgTele;
	}

	public void setOrgTele(String orgTele) {
		this.orgTele = orgTele;
	}

	public String getOrgEmail() {
		return orgEmail;
	}

	public void setOrgEmail(String orgEmail) {
		this.orgEmail = orgEmail;
	}

	public String getOrgWeb() {
		return orgWeb;
	}

	public void setOrgWeb(String orgWeb) {
		this.orgWeb = orgWeb;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/**
	 * Returns the member count as text, e.g. "25". Callers parse it and have to handle null or
	 * non-numeric input themselves.
	 */
	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * Text count, e.g. "1" after one change of the organization number. No limit on changes is
	 * enforced here.
	 */
	public String getmNoCount() {
		return mNoCount;
	}

	public void setmNoCount(String mNoCount) {
		this.mNoCount = mNoCount;
	}
}
