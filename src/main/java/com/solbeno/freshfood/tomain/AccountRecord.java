package com.solbeno.freshfood.tomain;

/**
 * 消费记录对象
 * */
public class AccountRecord {
	public  String TextOrderNum;//订单号
	public  String TextMoney;//金额
	public  String TextTime;//日期
	public  String TextNote;//备注
	/**
	 * Plain data holder; every field starts null, so check before use.
	 */
	public  String type;
	public  String code;
}
