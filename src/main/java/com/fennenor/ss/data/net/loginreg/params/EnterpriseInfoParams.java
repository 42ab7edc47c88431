/*
 * Holds an organisation's profile as plain strings (logo, names, number, city id, summary, contact
 * details and office location) on top of ServiceParams. Each value is stored and returned exactly
 * as given, with no checks or conversion, and a field stays null until its setter is called.
 */
package com.fennenor.ss.data.net.loginreg.params;

import com.fennenor.ss.component.utils.request.ServiceParams;

public class EnterpriseInfoParams extends ServiceParams {

	private String coLogo;
	private String coName;
	private String coNo;
	private String cityId;
	private String fullName;
	private String orgSummary;
	private String orgEmail;
	private String orgWeb;
	private String orgTele;
	private String orgOfficeLocation;
	
	public String getOrgOfficeLocation() {
		return orgOfficeLocation;
	}
	public void setOrgOfficeLocation(String orgOfficeLocation) {
		this.orgOfficeLocation = orgOfficeLocation;
	}
	/**
	 * The only constructor takes the integer type and passes it straight to ServiceParams, so the
	 * type must be chosen when the object is created. All string fields start as null.
	 */
	public EnterpriseInfoParams(Integer iType) {
		super(iType);
	}
	public String getCoLogo() {
		return coLogo;
	}
	public void setCoLogo(String coLogo) {
		this.coLogo = coLogo;
	}
	public String getCoName() {
		return coName;
	}
	public void setCoName(String coName) {
		this.coName = coName;
	}
	public String getCoNo() {
		return coNo;
	}
	public void setCoNo(String coNo) {
		this.coNo = coNo;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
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
}
