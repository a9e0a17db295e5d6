/*
 * Bean for one first-level category block. fastjson fills the id, name and picture plus the two
 * nested lists, building SkuCategory and HeadSku items from each setter's element type. A list
 * whose key is missing stays null, so readers must check before iterating.
 */
package com.solbeno.freshfood.data;

import java.util.ArrayList;

/**
 * Category block of the home answer ("headSkus"), filled by fastjson.
 */
public class SkuGood {
	private String levelOneId;
	private String name;
	private String pic;
	private ArrayList<SkuCategory> levelTwoCategorys;
	private ArrayList<HeadSku> headSkus;

	public String getLevelOneId() {
		return levelOneId;
	}

	public void setLevelOneId(String levelOneId) {
		this.levelOneId = levelOneId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public ArrayList<SkuCategory> getLevelTwoCategorys() {
		return levelTwoCategorys;
	}

	public void setLevelTwoCategorys(ArrayList<SkuCategory> levelTwoCategorys) {
		this.levelTwoCategorys = levelTwoCategorys;
	}

	public ArrayList<HeadSku> getHeadSkus() {
		return headSkus;
	}

	public void setHeadSkus(ArrayList<HeadSku> headSkus) {
		this.headSkus = headSkus;
	}
}
