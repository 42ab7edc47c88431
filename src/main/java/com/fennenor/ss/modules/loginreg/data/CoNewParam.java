/*
 * Gathers the fields of a create-organisation request as plain strings on a ServiceParams. Nothing
 * is checked here, so empty or null values go out exactly as set.
 */
package com.fennenor.ss.modules.loginreg.data;

import com.fennenor.ss.component.utils.request.ServiceParams;

/**
 * 创建组织（CO_NEW）的参数。字段随请求发出，不用 put；资质证明的文件 id 用父类的 fiIds。
 */
public class CoNewParam extends ServiceParams {

	private static final long serialVersionUID = 1L;

	private String coName; // 组织名称
	private String orgSummary; // 组织介绍
	/**
	 * Email, web and phone take any text; no format is checked before they are sent.
	 */
	private String orgEmail;
	private String orgWeb;
	private String orgTele;
	private String orgOfficeLocation; // 办公地址
	/**
	 * The contact name and mobile describe a person and are separate from the organisation's own
	 * phone in orgTele.
	 */
	private String contactName; // 联系人
	private String contactMobile; // 联系人手机
	/**
	 * An id string, not a city name.
	 */
	private String cityId; // 所在城市
	private String idCard; // 身份证照片的文件 id

	/**
	 * itype is passed unchanged to ServiceParams; this class adds only the fields above.
	 */
	public CoNewParam(Integer itype) {
		super(itype);
	}

	public String getCoName() {
		return coName;
	}

	public void setCoName(String coName) {
		this.coName = coName;
	}

	public String getOrgSummary() {
		return orgSummary;
	}

	public void setOrgSummary(String orgSummary) {
		this.orgSummary = orgSummary;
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

	public String getOrgTele() {
		return orgTele;
	}

	public void setOrgTele(String orgTele) {
		this.orgTele = orgTele;
	}

	public String getOrgOfficeLocation() {
		return orgOfficeLocation;
	}

	public void setOrgOfficeLocation(String orgOfficeLocation) {
		this.orgOfficeLocation = orgOfficeLocation;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactMobile() {
		return contactMobile;
	}

	public void setContactMobile(String contactMobile) {
		this.contactMobile = contactMobile;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
}
