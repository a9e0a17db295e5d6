/*
 * Bean for one second-level category: an id and a display name, both set by fastjson through the
 * setters.
 */
package com.solbeno.freshfood.data;

/**
 * Second-level category of a SkuGood, filled by fastjson.
 */
public class SkuCategory {
	private String categoryId;
	private String name;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
