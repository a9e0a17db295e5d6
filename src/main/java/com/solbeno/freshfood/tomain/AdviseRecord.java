package com.solbeno.freshfood.tomain;

/**
 * 咨询回复的对象
 * */
public class AdviseRecord {
	public String TextOrderNum;// 订单号
	public String TextContent;// 咨询内容
	public String TextState;// 状态
	public String TextTime;// 时间
	public String reply;//回复
	/**
	 * state starts false; all string fields start null.
	 */
	public boolean state;
	public String updateTime;
}
