package com.solbeno.freshfood.tomain;

/**
 * 我的红包
 * */
public class MyRedBag {
	public  String TextRedBagNum;//红包编号
	public  String TextName;//红包名称
	public  String TextTime;//红包日期
	public  String TextParValue;//红包面值
	public  String TextContent;//红包内容
	public  String TextUseTime;//红包适用条件
	public  String id;
	/**
	 * state starts false; the string fields start null.
	 */
	public boolean state = false;
}
