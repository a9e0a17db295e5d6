/*
 * State of one shopping-cart row, made Serializable so a row can be passed whole between
 * components. Rows start checked, and freight and discount start as zero display strings.
 */
package com.solbeno.freshfood.tomain;

import java.io.Serializable;

/**
 * 购物车的状态
 * */
public class TabCart implements Serializable {

	/**
	 * Changing this value makes earlier serialized rows unreadable.
	 */
	private static final long serialVersionUID = 1L;

	public boolean isChecked = true;

	public String ImgCart;

	public String TextPriceName;// 名称

	public String TextGoodsNum;

	public double currentPrice;

	public double TextFare;

	public double TextDeals;

	public int TextNum;

	public String id;

	public String unit;

	public String originalFreight = "+￥0.0";

	public String currentFreight = "+￥0.0";

	public long deliveryTime;

	public String presaleDeliveryTime;

	public String status;

	public String check;

	public String salesType;

	public double unitPrice;

	public double marketPrice;

	public String unitPriceDesc;

	public String discountAmount = "-￥0.0";

	public boolean reducePending = false;

	public boolean addPending = false;
}
