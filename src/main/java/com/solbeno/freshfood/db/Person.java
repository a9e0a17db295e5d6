/*
 * Plain data holder for one PersonTable row. _id is filled only when a row is read back from the
 * database, and the constructor sets the other nine string fields.
 */
package com.solbeno.freshfood.db;

/**
 * 数据定义：主键、名字、信息、省、市、区、小区、冷柜、收货人、地址
 */
public class Person {
	
	public int _id;
	public String name;
	public String info;
	public String pro;
	public String city;
	public String area;
	public String xiaoqu;
	public String lenggui;
	public String receiver;
	public String address;

	// 构造函数，不进行传参
	public Person() {
	}

	// 构造函数，进行传参
	public Person(String name, String info,String pro,String city,String area,String xiaoqu,String lenggui,String receiver,String address) {
		this.name = name;
		this.info = info;
		this.pro = pro;
		this.city = city;
		this.area = area;
		this.xiaoqu = xiaoqu;
		this.lenggui = lenggui;
		this.receiver = receiver;
		this.address = address;
	}
}
