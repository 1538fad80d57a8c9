/*
 * Holds a city's id, name and initial letter, set once in the constructor and only read through
 * getters afterwards.
 */
package com.ixretec.company.viewtool;

/**
 * 城市列表的一项，PinyinComparator按getCityLetters()排序
 */
public class SortModel {

	private int cityId;// 城市id
	private String cityName;// 城市名称
	private String cityLetters;// 首字母："@"、"#"或大写字母

	public SortModel(int cityId, String cityName, String cityLetters) {
		this.cityId = cityId;
		this.cityName = cityName;
		this.cityLetters = cityLetters;
	}

	public int getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityLetters() {
		return cityLetters;
	}
}
