/*
 * Common fields of a selectable person: id, name, logo, number, contact details, signature and
 * pinyin, plus two flags used only by the UI. The flags are dropped from the table by @Transient
 * and from JSON by serialize=false on their getters and deserialize=false on their setters.
 */
package com.fennenor.ss.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.sytevio.utils.annotation.sqlite.Transient;

/**
 * 可选择的人员（联系人、好友）。列表显示名称、头像，勾选状态和 bHead（固定在列表头部的入口）
 * 只在界面中使用，不保存。EnterpriseContact 和 MemberData 用自己的字段实现 sId 和签名。
 */
public class SelData extends BaseData {

	private static final long serialVersionUID = 1L;

	private String sId;
	private String mName;
	private String mLogo;
	private String mNo; // 号码
	private String mobile;
	private String email;
	private String sSign;
	/**
	 * Protected so subclasses can set it directly, without the setter.
	 */
	protected String pinyin;

	@Transient
	private Boolean checked;
	@Transient
	private boolean bHead;

	public SelData() {
	}

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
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

	/**
	 * The getter is named getNo, so this annotation makes the JSON key "mNo" rather than the name
	 * derived from the getter.
	 */
	@JSONField(name = "mNo")
	public String getNo() {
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

	public String getsSign() {
		return sSign;
	}

	public void setsSign(String sSign) {
		this.sSign = sSign;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	@JSONField(serialize = false)
	public Boolean getChecked() {
		return checked;
	}

	@JSONField(deserialize = false)
	public void setChecked(Boolean checked) {
		this.checked = checked;
	}

	@JSONField(serialize = false)
	public boolean isbHead() {
		return bHead;
	}

	@JSONField(deserialize = false)
	public void setbHead(boolean bHead) {
		this.bHead = bHead;
	}
}
