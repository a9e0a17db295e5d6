/*
 * Holds two goods side by side, one set of fields per goods suffixed 1 or 2, with all strings
 * defaulting to empty.
 */
package com.solbeno.freshfood.tomain;

/**
 * 数据对象，两个商品拼在一块
 * */
public class GoodsList {
	public String imgActigood1 = "";//商品1的图片
	public String textActgoodsName1 = "";//商品1的名字
	public String textPrice1 = "";//商品1的价格
	public String textweight1 = "";
	public String TextRedTag1 = "";
	public String TextDarkTag1 = "";

	public String imgActigood2 = "";//商品2的图片
	public String textActgoodsName2 = "";//商品2的名称
	public String textPrice2 = "";//商品2的价格
	public String textweight2 = "";
	public String TextRedTag2 = "";
	public String TextDarkTag2 = "";
	public String id1 = "";//商品1的ID
	public String id2 = "";//商品2的ID

	public String code1 = "";
	public String code2 = "";
	/**
	 * Only one field, so both goods in a pair carry the same sales type.
	 */
	public String salesType = "";
}
