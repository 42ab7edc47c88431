/*
 * Holds one request to join an organization: the applicant's member details, the organization's
 * details, a verification name and mobile, and the reason given or refused. It is annotated for
 * the co_join_data table with gId as the @Id, so the id field that identifies the request is not
 * that key. Every member is a plain accessor, and nothing is checked or derived.
 */
package com.fennenor.ss.data.net.contact;

import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

@Table(name = "co_join_data")
public class CoJoinData extends BaseData{

	private static final long serialVersionUID = 1L;
	/**
	 * A primitive int, so an unset status reads as 0 and cannot be told apart from a real 0. The
	 * same holds for coId, id and sex.
	 */
	private int status;
	private String coLogo; //组织logo
	private String mSign; //个性签名
	private String coFullName; // 组织全称
	private String refuseReason;// 拒绝理由
	private String mid;//成员id
	/**
	 * Numeric here, while ContactReason stores coId as a String, so copying between the two needs
	 * a conversion.
	 */
	private int coId; 
	private String mName; //成员姓名
	private String coName; //用户申请的组织名称
	private String joinReason; //申请加入理由
	private int id; //用户申请理由的唯一标识
	private String hometownName;
	private String mNo; //用户号
	/**
	 * vName and vMobile are kept apart from mName and mobile, and nothing here copies one pair
	 * into the other.
	 */
	private String vName; //验证姓名
	private String vMobile; //验证电话
	private String cityName;
	private String coNo;
	private String mLogo;
	private String email;
	private String mobile;
	private int sex;
	/**
	 * A boxed Integer, so gId is null until assigned, unlike the int id field.
	 */
	@Id
	private Integer gId;

	/**
	 * Accessors keep the field's lower-case second letter, as in getgId and getmSign, rather than
	 * getGId.
	 */
	public Integer getgId() {
		return gId;
	}

	public void setgId(Integer gId) {
		this.gId = gId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCoLogo() {
		return coLogo;
	}

	public void setCoLogo(String coLogo) {
		this.coLogo = coLogo;
	}

	public String getmSign() {
		return mSign;
	}

	public void setmSign(String mSign) {
		this.mSign = mSign;
	}

	public String getCoFullName() {
		return coFullName;
	}

	public void setCoFullName(String coFullName) {
		this.coFullName = coFullName;
	}

	public String getRefuseReason() {
		return refuseReason;
	}

	public void setRefuseReason(String refuseReason) {
		this.refuseReason = refuseReason;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public int getCoId() {
		return coId;
	}

	public void setCoId(int coId) {
		this.coId = coId;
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

	public String getJoinReason() {
		return joinReason;
	}

	public void setJoinReason(String joinReason) {
		this.joinReason = joinReason;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHometownName() {
		return hometownName;
	}

	public void setHometownName(String hometownName) {
		this.hometownName = hometownName;
	}

	public String getmNo() {
		return mNo;
	}

	public void setmNo(String mNo) {
		this.mNo = mNo;
	}

	public String getvName() {
		return vName;
	}

	public void setvName(String vName) {
		this.vName = vName;
	}

	public String getvMobile() {
		return vMobile;
	}

	public void setvMobile(String vMobile) {
		this.vMobile = vMobile;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCoNo() {
		return coNo;
	}

	public void setCoNo(String coNo) {
		this.coNo = coNo;
	}

	public String getmLogo() {
		return mLogo;
	}

	public void setmLogo(String mLogo) {
		this.mLogo = mLogo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
	
}
