/*
 * Plain holder pairing a mid with a realData string; both start null with the no-argument
 * constructor and are set through the two-argument constructor or the setters.
 */
package com.fennenor.ss.data;

public class ArtData extends BaseData {
	private static final long serialVersionUID = 1L;
	private String mid;
	private String realData;

	public ArtData() {

	}

	public ArtData(String mid, String realData) {
		super();
		this.mid = mid;
		this.realData = realData;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getRealData() {
		return realData;
	}

	public void setRealData(String realData) {
		this.realData = realData;
	}

	
}
