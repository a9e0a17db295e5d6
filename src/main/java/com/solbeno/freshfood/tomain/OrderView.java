package com.solbeno.freshfood.tomain;

/**
 * 订单查看
 * */
public class OrderView {
	/**
	 * Every string defaults to empty and cancelled to false, so unset fields show blank rather than
	 * null.
	 */
	public  String id = "";//订单的ID
	public  String code = "";
	public  String ImgOrder ="";//订单的图片
	public  String textName = "";//订单的名称
	public  String textTime = "";
	public  String count = "";
	public  String textEstimatWeight = "";//订单的斤数
	public  String textWeight = "";//订单的斤数
	public String TextFreezeMoney="";
	public String TextMoney="";
	public boolean cancelled = false;
	public String unit = "";//订单的单位
	public String state = "";//订单的状态
}
