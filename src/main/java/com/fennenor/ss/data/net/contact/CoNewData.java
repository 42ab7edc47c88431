/*
 * Carries organization details (contact, office location, email, website, phone, summary and city)
 * along with a member id, creator and modifier ids and times, a reason and an apply id. Fields use
 * snake_case names next to a few camelCase ones such as coName and cityName. Each has a plain
 * getter and setter with no checks, and, unlike the contact classes beside it, the class carries
 * no table annotation.
 */
package com.fennenor.ss.data.net.contact;

import com.fennenor.ss.data.BaseData;

public class CoNewData extends BaseData{

	private static final long serialVersionUID = 1L;
	/**
	 * An int flag that defaults to 0 when absent; nothing here restricts it to particular values.
	 */
	private int is_apply;
	/**
	 * Kept as a String, while CoJoinData holds coId as an int.
	 */
	private String company_id;
	private String cityName;
	private String org_office_location;
	private String org_email;
	private String org_web;
	private String coName;
	private String mid;
	private String org_summary;
	private String modify_id;
	private String create_id;
	/**
	 * Both gmt fields stay raw strings, with no date parsing or format check here.
	 */
	private String gmt_create;
	private String gmt_modify;
	private String org_tele;
	private String contact_name;
	private String contact_mobile;
	/**
	 * city_id is an int defaulting to 0, held alongside the free-text cityName, and nothing keeps
	 * the two consistent.
	 */
	private int city_id;
	private String reason;
	/**
	 * Like is_apply and city_id, an absent value reads as 0.
	 */
	private int apply_id;

	public int getApply_id() {
		return apply_id;
	}

	public void setApply_id(int apply_id) {
		this.apply_id = apply_id;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getGmt_create() {
		return gmt_create;
	}

	public void setGmt_create(String gmt_create) {
		this.gmt_create = gmt_create;
	}

	public String getCoName() {
		return coName;
	}

	public void setCoName(String coName) {
		this.coName = coName;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getOrg_email() {
		return org_email;
	}

	public void setOrg_email(String org_email) {
		this.org_email = org_email;
	}

	public String getOrg_tele() {
		return org_tele;
	}

	public void setOrg_tele(String org_tele) {
		this.org_tele = org_tele;
	}

	public String getOrg_web() {
		return org_web;
	}

	public void setOrg_web(String org_web) {
		this.org_web = org_web;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getOrg_summary() {
		return org_summary;
	}

	public void setOrg_summary(String org_summary) {
		this.org_summary = org_summary;
	}

	public String getOrg_office_location() {
		return org_office_location;
	}

	public void setOrg_office_location(String org_office_location) {
		this.org_office_location = org_office_location;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_mobile() {
		return contact_mobile;
	}

	public void setContact_mobile(String contact_mobile) {
		this.contact_mobile = contact_mobile;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public String getModify_id() {
		return modify_id;
	}

	public void setModify_id(String modify_id) {
		this.modify_id = modify_id;
	}

	public String getCreate_id() {
		return create_id;
	}

	public void setCreate_id(String create_id) {
		this.create_id = create_id;
	}

	public String getGmt_modify() {
		return gmt_modify;
	}

	public void setGmt_modify(String gmt_modify) {
		this.gmt_modify = gmt_modify;
	}

	public int getIs_apply() {
		return is_apply;
	}

	public void setIs_apply(int is_apply) {
		this.is_apply = is_apply;
	}
	
}
