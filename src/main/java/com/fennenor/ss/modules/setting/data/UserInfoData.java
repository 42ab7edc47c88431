/*
 * Holds the signed-in user's profile as filled from the server, stored in a table keyed by mid.
 * The boxed sex field can be null when absent, while the int flags and counts read 0 until set.
 */
package com.fennenor.ss.modules.setting.data;

import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 登录用户自己的资料（GET_USER_INFO），按 mid 保存在 user_info_data 表里。
 */
@Table(name = "user_info_data")
public class UserInfoData extends BaseData {

	private static final long serialVersionUID = 1L;

	@Id
	private String mid;
	/**
	 * Accessors keep the lower-case m prefix, as in getmName, so their names follow the field
	 * names as written.
	 */
	private String mName;
	private String mLogo;
	private String mNo; // 号码
	/**
	 * mobile and email are stored whatever isShowMobile and isShowEmail hold; the flags are
	 * separate fields, and this class applies no hiding.
	 */
	private String mobile;
	private String email;
	private Integer sex; // 见 EnumData.GenderEnum
	private String cityName; // 所在地
	private String hometownName; // 家乡
	private String mSign; // 个性签名
	/**
	 * tradeId and tradeName are kept together, but setting one does not update the other.
	 */
	private String tradeId; // 行业
	private String tradeName;
	private String company;
	private String mUrl; // 个人主页
	/**
	 * Since 1 means bound, the default 0 reads as not bound.
	 */
	private int bindStatus; // 1 为已绑定手机
	/**
	 * Both read 0 when never set; what 0 means is decided by SSBusEnum.OpenEnum.
	 */
	private int isShowMobile; // 见 SSBusEnum.OpenEnum
	private int isShowEmail; // 见 SSBusEnum.OpenEnum
	/**
	 * Kept as an int here, while SharedModifySettingActivity.judgeSytevioModify turns a text count
	 * into the same kind of number, with 0 when it is missing.
	 */
	private int no_update_count; // 号码已修改的次数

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

	public String getmLogo() {
		return mLogo;
	}

	public void setmLogo(String mLogo) {
		this.mLogo = mLogo;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getHometownName() {
		return hometownName;
	}

	public void setHometownName(String hometownName) {
		this.hometownName = hometownName;
	}

	public String getmSign() {
		return mSign;
	}

	public void setmSign(String mSign) {
		this.mSign = mSign;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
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

	public int getBindStatus() {
		return bindStatus;
	}

	public void setBindStatus(int bindStatus) {
		this.bindStatus = bindStatus;
	}

	public int getIsShowMobile() {
		return isShowMobile;
	}

	public void setIsShowMobile(int isShowMobile) {
		this.isShowMobile = isShowMobile;
	}

	public int getIsShowEmail() {
		return isShowEmail;
	}

	public void setIsShowEmail(int isShowEmail) {
		this.isShowEmail = isShowEmail;
	}

	public int getNo_update_count() {
		return no_update_count;
	}

	public void setNo_update_count(int no_update_count) {
		this.no_update_count = no_update_count;
	}
}
