/*
 * Bean for one time-limited good; fastjson sets each field through the setter whose property name
 * matches the JSON key.
 */
package com.solbeno.freshfood.data;

/**
 * Time-limited good of the home answer ("limitDates"); remainTime is in seconds, filled by fastjson.
 */
public class LimitGoodInfo {
	private String code;
	/**
	 * Held as a long of seconds; for example, 90000 is one day and one hour.
	 */
	private long remainTime;
	private String price;
	private String unit;
	private String name;
	private String imgUrl;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(long remainTime) {
		this.remainTime = remainTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
