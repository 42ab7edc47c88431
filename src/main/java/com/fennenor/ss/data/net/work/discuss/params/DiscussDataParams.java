/*
 * Holds the optional fields of a discussion request as plain values on a ServiceParams subclass,
 * exposing each through a getter and setter pair. Nothing here validates, derives or converts
 * these values, so the request is only as complete as the setters the caller used.
 */
package com.fennenor.ss.data.net.work.discuss.params;

import com.fennenor.ss.component.utils.request.ServiceParams;

public class DiscussDataParams extends ServiceParams {
	private String title;// 描述[可选]
	private String content; // 描述详情[可选]
	/**
	 * Boxed Long, like the Integer fields below, so a value that was never set stays null instead
	 * of reading as 0.
	 */
	private Long bDate;
	private Long eDate;
	private Integer vb; // 讨论是否是专属可见
	private String tdps;
	private Integer isSms;//短信通知[可选]

	private String tmans; // 成员集合[可选]
	private String tmanNames; // 成员名字集合[可选]
	private String prin;
	private String dId;

	/**
	 * Forwards the request type to the ServiceParams constructor; the no-argument form leaves it
	 * to the superclass default.
	 */
	public DiscussDataParams(Integer iType) {
		super(iType);
	}

	public DiscussDataParams() {
		super();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getbDate() {
		return bDate;
	}

	public void setbDate(Long bDate) {
		this.bDate = bDate;
	}

	public Long geteDate() {
		return eDate;
	}

	public void seteDate(Long eDate) {
		this.eDate = eDate;
	}

	public Integer getVb() {
		return vb;
	}

	public void setVb(Integer vb) {
		this.vb = vb;
	}

	public String getTmans() {
		return tmans;
	}

	public void setTmans(String tmans) {
		this.tmans = tmans;
	}

	public Integer getIsSms() {
		return isSms;
	}

	public void setIsSms(Integer isSms) {
		this.isSms = isSms;
	}

	public String getTmanNames() {
		return tmanNames;
	}

	public void setTmanNames(String tmanNames) {
		this.tmanNames = tmanNames;
	}

	public String getPrin() {
		return prin;
	}

	public void setPrin(String prin) {
		this.prin = prin;
	}

	public String getdId() {
		return dId;
	}

	public void setdId(String dId) {
		this.dId = dId;
	}

	public String getTdps() {
		return tdps;
	}

	public void setTdps(String tdps) {
		this.tdps = tdps;
	}
}
