/*
 * Adds option fields to the selection held by ContactReturnData, each read and written only
 * through its plain getter and setter. No method here reads one option to decide another, so every
 * combination is stored as given. Defaults differ per field: canDelete, clickable and canSelDep
 * start true, the other flags start false, and passType starts as an empty string.
 */
package com.fennenor.ss.data;

import java.util.ArrayList;

public class ContactIntentData extends ContactReturnData {
	private static final long serialVersionUID = 1L;

	private boolean admin = false;
	/**
	 * atTitle, sendMsg, selCoId and sendCoId start null, unlike passType.
	 */
	private String atTitle;

	private String passType = "";
	private boolean canDelete = true;
	private boolean clickable = true;
	private String sendMsg;
	/**
	 * Null until setCanSelctMids is called; the getter returns the stored list itself, so changes
	 * made through it are visible here.
	 */
	private ArrayList<String> canSelctMids;
	private boolean onlyMember = false; // 仅过滤成员
	private boolean onlyShow = false;
	private String selCoId;
	private String sendCoId;
	private boolean wantConfirm = false;
	private boolean wantAll = false;
	/**
	 * Boxed so that null, the default, stays distinct from an explicit limit of 0; callers that
	 * unbox it must handle null.
	 */
	private Integer maxMan = null;
	private boolean nshowSelf;
	private boolean canSelDep = true;

	private boolean bAt;// 艾特

	private boolean ruleSetting = false;
	private boolean onlyDep = false;

	private boolean depRadio = false;
	/**
	 * Holds the int value of a DepFilterEnum constant rather than the constant, so setDepFilter
	 * accepts any int without checking that it maps to one.
	 */
	private int depFilter = WorkEnum.DepFilterEnum.NONE.value();
	private boolean depSelMan = false;

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public boolean isNshowSelf() {
		return nshowSelf;
	}

	public void setNshowSelf(boolean nshowSelf) {
		this.nshowSelf = nshowSelf;
	}

	public String getAtTitle() {
		return atTitle;
	}

	public void setAtTitle(String atTitle) {
		this.atTitle = atTitle;
	}

	public boolean isbAt() {
		return bAt;
	}

	public void setbAt(boolean bAt) {
		this.bAt = bAt;
	}

	public String getPassType() {
		return passType;
	}

	public void setPassType(String passType) {
		this.passType = passType;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public String getSendMsg() {
		return sendMsg;
	}

	public void setSendMsg(String sendMsg) {
		this.sendMsg = sendMsg;
	}

	public ArrayList<String> getCanSelctMids() {
		return canSelctMids;
	}

	public void setCanSelctMids(ArrayList<String> canSelctMids) {
		this.canSelctMids = canSelctMids;
	}

	public String getSelCoId() {
		return selCoId;
	}

	public void setSelCoId(String selCoId) {
		this.selCoId = selCoId;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public boolean isOnlyMember() {
		return onlyMember;
	}

	public void setOnlyMember(boolean onlyMember) {
		this.onlyMember = onlyMember;
	}

	public boolean isOnlyShow() {
		return onlyShow;
	}

	public void setOnlyShow(boolean onlyShow) {
		this.onlyShow = onlyShow;
	}

	public boolean isWantConfirm() {
		return wantConfirm;
	}

	public void setWantConfirm(boolean wantConfirm) {
		this.wantConfirm = wantConfirm;
	}

	public boolean isWantAll() {
		return wantAll;
	}

	public void setWantAll(boolean wantAll) {
		this.wantAll = wantAll;
	}

	public String getSendCoId() {
		return sendCoId;
	}

	public void setSendCoId(String sendCoId) {
		this.sendCoId = sendCoId;
	}

	public Integer getMaxMan() {
		return maxMan;
	}

	public void setMaxMan(Integer maxMan) {
		this.maxMan = maxMan;
	}

	public boolean isCanSelDep() {
		return canSelDep;
	}

	public void setCanSelDep(boolean canSelDep) {
		this.canSelDep = canSelDep;
	}

	public boolean isOnlyDep() {
		return onlyDep;
	}

	public void setOnlyDep(boolean onlyDep) {
		this.onlyDep = onlyDep;
	}

	public boolean isDepRadio() {
		return depRadio;
	}

	public void setDepRadio(boolean depRadio) {
		this.depRadio = depRadio;
	}

	public int getDepFilter() {
		return depFilter;
	}

	public void setDepFilter(int depFilter) {
		this.depFilter = depFilter;
	}

	public boolean isRuleSetting() {
		return ruleSetting;
	}

	public void setRuleSetting(boolean ruleSetting) {
		this.ruleSetting = ruleSetting;
	}

	/**
	 * Declared among the methods but behaves like the other fields: null until setHiddenMids is
	 * called, and shared by reference with the caller.
	 */
	private ArrayList<String> hiddenMids;

	public boolean isDepSelMan() {
		return depSelMan;
	}

	/**
	 * The parameter name differs from the field, but the value lands in depSelMan.
	 */
	public void setDepSelMan(boolean delSelMan) {
		this.depSelMan = delSelMan;
	}

	public ArrayList<String> getHiddenMids() {
		return hiddenMids;
	}

	public void setHiddenMids(ArrayList<String> hiddenMids) {
		this.hiddenMids = hiddenMids;
	}

}
