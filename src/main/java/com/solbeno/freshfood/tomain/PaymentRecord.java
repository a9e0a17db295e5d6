package com.solbeno.freshfood.tomain;

/**
 * 充值与提取记录的实体对象
 * */
public class PaymentRecord {
	/**
	 * All three fields are strings and start null.
	 */
	public  String TextMoney;//金额
	public  String TextTime;//日期
	public  String TextContent;//绑定账户
}
