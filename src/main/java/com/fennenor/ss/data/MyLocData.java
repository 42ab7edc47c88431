/*
 * Immutable location value: fields are set only by a constructor and only read afterwards. The
 * three-argument form fills coordinates and address text, the four-argument form adds the place
 * name, and the long form fills everything including onlyShow. Fields a constructor does not take
 * stay null, and onlyShow stays false.
 */
package com.fennenor.ss.data;

/**
 * 一个位置：选出的位置、消息里的位置，或要在地图上显示的位置。经纬度可以为 null（只有文字的位置）。
 * onlyShow 为 true 时位置界面只显示该位置，为 false 时用它作初始位置让用户重新选择。
 */
public class MyLocData extends BaseData {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed so a location known only by its text can leave both coordinates null.
	 */
	private Double latitude;
	private Double longitude;
	private Float radius; // 定位精度，米
	private String country;
	private String provinc;
	private String city;
	private String cityCode;
	private String district;
	private String street;
	private String addrStr; // 详细地址
	private String strNum; // 门牌号
	private String time; // 定位时间
	private String addrName; // 地点名称
	private boolean onlyShow;

	/**
	 * onlyShow stays false with this form, so the location screen treats it as a starting point
	 * for reselection.
	 */
	public MyLocData(Double latitude, Double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public MyLocData(Double latitude, Double longitude, String addrStr,
			String addrName) {
		// Delegates so coordinates and address text are assigned in one place.
		this(latitude, longitude, addrStr);
		this.addrName = addrName;
	}

	public MyLocData(Double latitude, Double longitude, Float radius,
			String country, String provinc, String city, String cityCode,
			String district, String street, String addrStr, String strNum,
			String time, String addrName, boolean onlyShow) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.country = country;
		this.provinc = provinc;
		this.city = city;
		this.cityCode = cityCode;
		this.district = district;
		this.street = street;
		this.addrStr = addrStr;
		this.strNum = strNum;
		this.time = time;
		this.addrName = addrName;
		this.onlyShow = onlyShow;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Float getRadius() {
		return radius;
	}

	public String getCountry() {
		return country;
	}

	public String getProvinc() {
		return provinc;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getStrNum() {
		return strNum;
	}

	public String getTime() {
		return time;
	}

	public String getAddrName() {
		return addrName;
	}

	public boolean isOnlyShow() {
		return onlyShow;
	}
}
