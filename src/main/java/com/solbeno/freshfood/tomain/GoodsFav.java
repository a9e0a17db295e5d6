/*
 * Favourited goods entry whose fields all start set, so a row can be shown without null checks.
 */
package com.solbeno.freshfood.tomain;

import com.solbeno.freshfood.constants.Constant;

/***
 * 我的收藏中的商品收藏类
 * 
 */
public class GoodsFav {
	public String id = "";
	public String skuId = "";
	public String ImgFav = "";//商品图片
	public String textName = "";// 商品名
	public String textGoodsNum = "";//商品编号
	public String textPrice = "";//商品价格
	public String unit = "";//商品单位
	public String salesType = Constant.SALES_TYPE_COMMON;//商品类型  
	public int statu = 1;//商品的状态，失效状态和有效状态
}
