/*
 * Holds the signed-in user from a login reply, joined with the organization the user is currently
 * in and any organization that has invited them. Status fields arrive as short text codes or boxed
 * numbers, so callers compare them by value and treat null as unknown. isModifypwd is an Integer,
 * so a check for 2 should use equals, or unbox only after a null check.
 */
package com.fennenor.ss.data.net.loginreg;

import com.fennenor.ss.data.BaseData;

/**
 * 登录（LOGIN、QQ_LOGIN）回复的当前用户，带上当前组织。
 */
public class LoginUserData extends BaseData {

	private static final long serialVersionUID = 1L;

	/**
	 * 用户 id
	 */
	private String mid;
	/**
	 * 姓名
	 */
	private String mName;
	/**
	 * 号码
	 */
	private String mNo;
	/**
	 * 手机号
	 */
	private String mobile;
	/**
	 * 头像
	 */
	private String mLogo;
	/**
	 * 当前组织
	 */
	private String coId;
	/**
	 * Name and logo of the organization given by coId.
	 */
	private String coName;
	private String coLogo;
	/**
	 * 在当前组织的角色，见 EnumData.RoleStatusEnum
	 */
	private String roleId;
	/**
	 * "1" 已加入组织，"2" 申请中，"3" 未加入
	 */
	private String joinStatus;
	/**
	 * 邀请加入的组织
	 */
	private String inCoId;
	/**
	 * Name of the inviting organization given by inCoId.
	 */
	private String inCoName;
	/**
	 * 2 表示须先修改初始密码，见 EnumData.LoginJoinIsModifyPwdEnum
	 */
	private Integer isModifypwd;
	/**
	 * "1" 表示密码已设置
	 */
	private String pwdStatus;
	/**
	 * 登录时间（毫秒）
	 */
	private Long loginDate;
	/**
	 * 登录设备
	 */
	private String mobileId;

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

	public String getmNo() {
		return mNo;
	}

	public void setmNo(String mNo) {
		this.mNo = mNo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getmLogo() {
		return mLogo;
	}

	public void setmLogo(String mLogo) {
		this.mLogo = mLogo;
	}

	public String getCoId() {
		return coId;
	}

	public void setCoId(String coId) {
		this.coId = coId;
	}

	public String getCoName() {
		return coName;
	}

	public void setCoName(String coName) {
		this.coName = coName;
	}

	public String getCoLogo() {
		return coLogo;
	}

	public void setCoLogo(String coLogo) {
		this.coLogo = coLogo;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	/**
	 * Text code, so compare it with "1".equals(...) rather than ==, which compares references and
	 * can fail for equal text.
	 */
	public String getJoinStatus() {
		return joinStatus;
	}

	public void setJoinStatus(String joinStatus) {
		this.joinStatus = joinStatus;
	}

	public String getInCoId() {
		return inCoId;
	}

	public void setInCoId(String inCoId) {
		this.inCoId = inCoId;
	}

	public String getInCoName() {
		return inCoName;
	}

	public void setInCoName(String inCoName) {
		this.inCoName = inCoName;
	}

	/**
	 * Null when the reply had no value; Integer.valueOf(2).equals(getIsModifypwd()) tests the
	 * change-password case without unboxing.
	 */
	public Integer getIsModifypwd() {
		return isModifypwd;
	}

	public void setIsModifypwd(Integer isModifypwd) {
		this.isModifypwd = isModifypwd;
	}

	public String getPwdStatus() {
		return pwdStatus;
	}

	public void setPwdStatus(String pwdStatus) {
		this.pwdStatus = pwdStatus;
	}

	/**
	 * Epoch milliseconds, e.g. 60000 is one minute after the epoch; null when the reply had no
	 * time.
	 */
	public Long getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(Long loginDate) {
		this.loginDate = loginDate;
	}

	public String getMobileId() {
		return mobileId;
	}

	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}
}
