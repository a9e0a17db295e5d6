/*
 * Bean for one limited-quantity good, filled through its setters by fastjson. PresaleGood extends
 * it without adding fields, so a change here also changes what a presale good carries.
 */
package com.solbeno.freshfood.data;

/**
 * Limited-quantity good of the home answer ("limitNums"), filled by fastjson.
 */
public class LimitNumGood {
	private String code;
	private String name;
	private String price;
	private String unit;
	private String pic;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
