/*
 * Pairs a page title and URL with an optional isAvoidLogin flag. Both constructors require a title
 * and a URL, and the class has no no-argument constructor.
 */
package com.fennenor.ss.data.base;

import com.fennenor.ss.data.BaseData;

public class WebViewData extends BaseData {

	private static final long serialVersionUID = 1L;
	private String title;
	private String url;
	private Integer isAvoidLogin;

	public WebViewData(String title, String url) {
		super();
		this.title = title;
		this.url = url;
	}

	/**
	 * Because isAvoidLogin is an Integer, the two-argument constructor leaves it null, which
	 * differs from every number.
	 */
	public WebViewData(String title, String url, Integer isAvoidLogin) {
		super();
		this.title = title;
		this.url = url;
		this.isAvoidLogin = isAvoidLogin;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getIsAvoidLogin() {
		return isAvoidLogin;
	}

	public void setIsAvoidLogin(Integer isAvoidLogin) {
		this.isAvoidLogin = isAvoidLogin;
	}

}
