/*
 * Adds text content and place fields on top of ServiceParams for requests that carry a location;
 * every field is plain state with no checks.
 */
package com.fennenor.ss.data;

import com.fennenor.ss.component.utils.request.ServiceParams;

/**
 * 带文字内容和位置的请求参数（聚会、朋友圈等）。位置由 setLocateData 一次填入，
 * pointx/pointy 是纬度和经度，没有位置时为 null。单个的 setter 供 toString() 的 JSON 读回时使用。
 */
public class MediaParams extends ServiceParams {

	private static final long serialVersionUID = 1L;

	private String content;
	private String addr; // 详细地址
	private String adName; // 地点名称
	private String prov;
	private String city;
	private String dist;
	private String street;
	private String stNum;
	/**
	 * Boxed so a missing position stays null rather than 0.0, which would be a real point.
	 */
	private Double pointx;
	private Double pointy;

	public MediaParams() {
	}

	/**
	 * itype is handed to ServiceParams unchanged.
	 */
	public MediaParams(Integer itype) {
		super(itype);
	}

	/**
	 * Overwrites every location field at once, so passing null clears that field; pointx takes the
	 * latitude and pointy the longitude, and adName comes last even though its field is declared
	 * second.
	 */
	public void setLocateData(String addr, String prov, String city,
			String dist, String street, String stNum, Double pointx,
			Double pointy, String adName) {
		this.addr = addr;
		this.prov = prov;
		this.city = city;
		this.dist = dist;
		this.street = street;
		this.stNum = stNum;
		this.pointx = pointx;
		this.pointy = pointy;
		this.adName = adName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getProv() {
		return prov;
	}

	public void setProv(String prov) {
		this.prov = prov;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDist() {
		return dist;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStNum() {
		return stNum;
	}

	public void setStNum(String stNum) {
		this.stNum = stNum;
	}

	public Double getPointx() {
		return pointx;
	}

	public void setPointx(Double pointx) {
		this.pointx = pointx;
	}

	public Double getPointy() {
		return pointy;
	}

	public void setPointy(Double pointy) {
		this.pointy = pointy;
	}
}
