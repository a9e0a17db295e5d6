package com.solbeno.freshfood.tomain;

/**
 * 积分兑换
 * */
public class PointRecord {
	public  String TextPoint;//积分
	public  String TextTime;//日期
	public  String TextContent;//积分状态
	/**
	 * Only orderid defaults to empty; the other fields start null.
	 */
	public String orderid = "";
}
