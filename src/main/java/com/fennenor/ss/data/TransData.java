/*
 * Mutable holder for one forward in progress; every field starts empty and is filled through
 * setters as the content and the target are chosen. It neither extends BaseData nor implements
 * Serializable, so it has no JSON form of its own.
 */
package com.fennenor.ss.data;

import com.fennenor.ss.data.net.assist.attach.MediaData;

/**
 * 一次转发（分享）的内容，放在 SytevioApplication.transData 里，直到选好发送对象并发出。
 * outer 为 true 时内容是外部应用传来的文件（mediaData），否则是应用里已有的数据（insideData）。
 * transText 是转发内容的文字形式（如链接地址），transExtend 是随内容另发的一条附言，sendToData 是选中的发送对象。
 */
public class TransData {

	private boolean outer;
	/**
	 * 0 until setContentType is called.
	 */
	private int contentType;
	private BaseData insideData;
	private MediaData mediaData;
	private String transText;
	private String transExtend;
	/**
	 * Typed as BaseData, so the concrete kind of target is decided by whoever sets it.
	 */
	private BaseData sendToData;

	public TransData() {
	}

	public boolean isOuter() {
		return outer;
	}

	public void setOuter(boolean outer) {
		this.outer = outer;
	}

	/**
	 * 见 EnumData.MsgTypeEnum
	 */
	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public BaseData getInsideData() {
		return insideData;
	}

	public void setInsideData(BaseData insideData) {
		this.insideData = insideData;
	}

	public MediaData getMediaData() {
		return mediaData;
	}

	public void setMediaData(MediaData mediaData) {
		this.mediaData = mediaData;
	}

	public String getTransText() {
		return transText;
	}

	public void setTransText(String transText) {
		this.transText = transText;
	}

	public String getTransExtend() {
		return transExtend;
	}

	public void setTransExtend(String transExtend) {
		this.transExtend = transExtend;
	}

	public BaseData getSendToData() {
		return sendToData;
	}

	public void setSendToData(BaseData sendToData) {
		this.sendToData = sendToData;
	}
}
