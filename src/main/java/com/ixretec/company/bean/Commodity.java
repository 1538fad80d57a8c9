/*
 * Plain data holder for one business area; Gson maps each capitalized JSON key to its field
 * through SerializedName. Latitude and longitude are kept as the strings received. The district,
 * city and province ids have setters but no getters, so this class lets them be written and never
 * reads them back.
 */
package com.ixretec.company.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 商圈 (Gson: one "ListArea" row of Command 128; also filled from the 109 job fields)
 */
public class Commodity {

	@SerializedName("Id")
	private int id;// 商圈id
	@SerializedName("AreaName")
	private String areaName;// 商圈名称
	@SerializedName("DisID")
	private int disID;// 区/县
	@SerializedName("CityID")
	private int cityID;// 市
	@SerializedName("ProID")
	private int proID;// 省
	@SerializedName("Latitude")
	private String latitude;// 纬度
	@SerializedName("Longitude")
	private String longitude;// 经度

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setDisID(int disID) {
		this.disID = disID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public void setProID(int proID) {
		this.proID = proID;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

}
