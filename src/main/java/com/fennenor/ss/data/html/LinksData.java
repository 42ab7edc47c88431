/*
 * Carries a link card as a serialisable BaseData bean with plain accessors. The four-argument
 * constructor fills image, title, content and url but leaves rimage null, so the remote picture
 * address is only ever set through setRimage. The empty constructor leaves every field null.
 */
package com.fennenor.ss.data.html;

import com.fennenor.ss.data.BaseData;

/**
 * 网页链接卡片：标题、摘要、地址和图片。image 可能是本机图片路径，rimage 是该图片在网上的地址。
 */
public class LinksData extends BaseData {

	private static final long serialVersionUID = 1L;

	private String image;
	private String rimage;
	private String title;
	private String content;
	private String url;

	public LinksData() {
	}

	public LinksData(String image, String title, String content, String url) {
		this.image = image;
		this.title = title;
		this.content = content;
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getRimage() {
		return rimage;
	}

	public void setRimage(String rimage) {
		this.rimage = rimage;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
