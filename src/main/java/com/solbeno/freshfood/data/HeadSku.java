/*
 * Plain bean for a featured good inside a SkuGood. fastjson fills the private fields through the
 * setters, and readers use the getters. Prices and the picture address are kept as text exactly as
 * received.
 */
package com.solbeno.freshfood.data;

/**
 * Hot good of a SkuGood, filled by fastjson.
 */
public class HeadSku {
	private String code;
	private String name;
	private String currentPrice;
	private String marketPrice;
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

	public String getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(String currentPrice) {
		this.currentPrice = currentPrice;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
