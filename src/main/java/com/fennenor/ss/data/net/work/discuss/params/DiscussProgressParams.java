/*
 * Carries the fields of a discussion progress request as plain values on a ServiceParams subclass,
 * with one getter and setter pair per field. No method here derives, validates or combines values.
 * Whatever the caller sets is held unchanged for code that reads the getters.
 */
package com.fennenor.ss.data.net.work.discuss.params;

import com.fennenor.ss.component.utils.request.ServiceParams;

public class DiscussProgressParams extends ServiceParams {

	private String dId;
	private String content;
	private String upId;
	private String projectId;
	private String progress;
	private String link;
	private String locusContent;
	private String realContent;
	private String fiUrls;
	private String upMid;
	/**
	 * Boxed Integer, like msgType, so it reads as null when never set rather than 0.
	 */
	private Integer playTime;
	private String universal;
	private Integer msgType;

	public Integer getMsgType() {
		return msgType;
	}

	public void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}

	public String getUniversal() {
		return universal;
	}

	public void setUniversal(String universal) {
		this.universal = universal;
	}

	/**
	 * Leaves the request type to the ServiceParams default; the other constructor passes iType
	 * through to the superclass.
	 */
	public DiscussProgressParams() {
		super();
	}

	public DiscussProgressParams(Integer iType) {
		super(iType);
	}

	public Integer getPlayTime() {
		return playTime;
	}

	public void setPlayTime(Integer playTime) {
		this.playTime = playTime;
	}

	public String getdId() {
		return dId;
	}

	public String getUpMid() {
		return upMid;
	}

	public void setUpMid(String upMid) {
		this.upMid = upMid;
	}

	public void setdId(String dId) {
		this.dId = dId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUpId() {
		return upId;
	}

	public void setUpId(String upId) {
		this.upId = upId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getLocusContent() {
		return locusContent;
	}

	public void setLocusContent(String locusContent) {
		this.locusContent = locusContent;
	}

	public String getRealContent() {
		return realContent;
	}

	public void setRealContent(String realContent) {
		this.realContent = realContent;
	}

	public String getFiUrls() {
		return fiUrls;
	}

	public void setFiUrls(String fiUrls) {
		this.fiUrls = fiUrls;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

}
