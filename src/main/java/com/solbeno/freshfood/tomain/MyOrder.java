/*
 * Public-field order record; time is the only numeric field, and the strings start null until
 * filled.
 */
package com.solbeno.freshfood.tomain;

/**
 * 我的订单
 * */
public class MyOrder {
	public  String TextState;//状态
	public  String TextTime;
	public  String TextMoney;//乱七八糟的钱
	public  String code;
	public String TextFreezeMoney;//币
	public String TextDeductible;//币
	public String TextPrompt;

	public  String salesType;
	
	public  String skuCode;
	public  String skuStatus;
	public   long time;
}
