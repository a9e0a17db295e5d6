/*
 * Wraps the app's server calls and image loads in static methods on top of Volley. Each API method
 * packs its arguments into a String map or a JSONObject, builds the address with
 * RequestUrl.getSolbeNoUrl, and passes a request to execPostRequest, execGetRequest or
 * execPostJsonRequest. All of these end in execRequest, which queues the request through
 * RequestManager only when App.mHasNetwork is set and otherwise shows a toast. Success goes
 * straight to the caller's listener, while every failure goes through errorListener, which closes
 * the progress box, shows a message and offers a reload. The context must be a BaseActivity
 * whenever progress is shown or an error arrives, because those paths cast it.
 */
package com.solbeno.freshfood.volley.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.activity.BaseActivity;
import com.solbeno.freshfood.constants.RequestUrl;
import com.solbeno.freshfood.request.MultipartRequest;
import com.solbeno.freshfood.request.MultipartRequestParams;
import com.solbeno.freshfood.request.ObjectPostRequest;
import com.solbeno.util.ImageUtil;
import com.solbeno.util.ToastUtils;
import com.solbeno.util.VerifyUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolleyHelper {

	/**
	 * Sent as the platform value in two places: written into the concatenated upload address, and
	 * added as a multipart part by uploadFileToServer.
	 */
	private final static String ANDROID_PLATFORM = "0";
	public static final String BASE_URL = "";
	public static final String UPLOAD_FILE_URL = BASE_URL;
	/**
	 * File category codes for uploadFileWithConcatUrl. Only AUDIO_FILE changes behaviour there, by
	 * naming the multipart part "audio". Every other value is just written into the address.
	 */
	public static final int UPDATE_USER_ICON = 1;
	public static final int CONTENT_IMG = 2;
	public static final int MSG_IMG = 3;
	public static final int AUDIO_FILE = 21;

	/**
	 * Throws instead of staying empty, so even a reflective call cannot create an instance. Every
	 * member is static.
	 */
	private VolleyHelper() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	// 添加记账记录
	public static void addPayRecord(Context context, String tradeMember,
			String tradeAmount,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tradeMember", tradeMember);
		map.put("tradeAmount", tradeAmount);
		try {
			// The same JSON object supplies the text given to getSolbeNoUrl and the request body,
			// so the two always match. If getMapToJson throws, nothing is queued and onSucListener
			// is never called; only the stack trace is printed.
			JSONObject body = VerifyUtil.getMapToJson(map);
			execPostJsonRequest(
					context,
					RequestUrl.getSolbeNoUrl(RequestUrl.ADD_PAY_RECORD_URL,
							new HashMap<String, String>(), false,
							body.toString()), body, onSucListener, true);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	// 获取分享内容
	public static void getShareContent(Context context,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		// An empty map means no parameters. The four-argument execPostRequest shows the progress
		// box and logs the address.
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.SHARE_URL, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}
	public static void getCitys(Context context,
			Response.Listener<JSONObject> onSucListener) {
		// A GET with no parameters and with a progress box.
		execGetRequest(context,
				RequestUrl.getSolbeNoUrl(RequestUrl.CITY_LIST_URL),
				onSucListener, true);
	}
	public static void FindStationList(Context context, String villageId,Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("villageId", villageId);
		// The parameters go to getSolbeNoUrl, and execGetRequest passes a null body, so Volley
		// sends this as GET.
		execGetRequest(context,
				RequestUrl.getSolbeNoUrl(RequestUrl.FINDSTATIONLIST, map, true, null),
				onSucListener, true);

	}
	public static void getFavList(Context context, String memberId,int pageNo,int pageSize,Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		// The int arguments become text by concatenation; for example, pageSize 20 becomes "20".
		// This call, getAppVersion and cancelLine pass showProgress false, so no box opens, but
		// errorListener still calls closeProgress on failure.
		map.put("pageSize", "" + pageSize);
		map.put("pageNo", ""+pageNo);
		
		execPostRequest(context,
				RequestUrl.getSolbeNoUrl(RequestUrl.GET_FAVORITE_URL, map, true, null),
				new HashMap<String, String>(), onSucListener, false);

	}
	
	public static void getAppVersion(Context context,Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "0");
		execPostRequest(context,
				RequestUrl.getSolbeNoUrl(RequestUrl.GETAPPVERSION, map, true, null),
				new HashMap<String, String>(), onSucListener, false);
		
	}
	
	public static void cancelLine(Context context, String soLineId,Response.Listener<JSONObject> onSucListener){
		Map<String, String> map = new HashMap<String, String>();
		map.put("soLineId", soLineId);
		execPostRequest(context,
				RequestUrl.getSolbeNoUrl(RequestUrl.CANCELLINE, map, true, null),
				new HashMap<String, String>(), onSucListener, false);
	}
	
	public static void getSportInfo(Context context, String sportId,
			Response.Listener<JSONObject> onSucListener) {
		
		Map<String, String> map = new HashMap<String, String>();
		// The sport id is sent under the key "id".
		map.put("id", sportId);
		execPostRequest(
				context,
				RequestUrl.getSolbeNoUrl(RequestUrl.ACTIVITY_DETAIL_URL,
						map, true, null), new HashMap<String, String>(),
				onSucListener);
	}
	// 根据条件查询商品
	public static void getGoodInCondition(Context context,
			Map<String, String> map, Response.Listener<JSONObject> onSucListener) {
		try {
			// The caller's map is converted to JSON unchanged. On a JSONException, nothing is sent
			// and the listener never fires.
			JSONObject body = VerifyUtil.getMapToJson(map);
			execPostJsonRequest(
					context,
					RequestUrl.getSolbeNoUrl(RequestUrl.FIND_GOOD_IN_CONDITION_URL,
							new HashMap<String, String>(), false,
							body.toString()), body, onSucListener, true);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}
	
	// 加载所有分类
	public static void getAllCategorys(Context context,
			Response.Listener<JSONObject> onSucListener) {
		// Identical to getAllItem except for the progress flag: this one shows the box and
		// getAllItem does not.
		execGetRequest(
				context,
				RequestUrl.getSolbeNoUrl(RequestUrl.FIND_ALL_CATEGORY_URL),
				onSucListener, true);
	}

	// 加载所有分类（不显示进度框）
	public static void getAllItem(Context context,
			Response.Listener<JSONObject> onSucListener) {
		execGetRequest(
				context,
				RequestUrl.getSolbeNoUrl(RequestUrl.FIND_ALL_CATEGORY_URL),
				onSucListener, false);
	}
	
	// 获取活动
	public static void getActivitys(Context context,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.ACTIVITY_URL, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	// 购物车接口
	public static void addCart(Context context, String memberId,
			String extCode, int quantity,
			Response.Listener<JSONObject> onSucListener) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		// The quantity becomes text; for example, 3 becomes "3".
		map.put("quantity", "" + quantity);
		map.put("extCode", extCode);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.ADD_CART_URL, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	// 添加收藏
	public static void addFavourite(Context context, String memberId,
			String extCode, Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		// The extCode argument is sent under the key "skuCode".
		map.put("skuCode", extCode);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.ADD_FAVORITE_URL, map, true, null),
				new HashMap<String, String>(), onSucListener);

	}

	// 删除收藏
	public static void delFavourite(Context context, String extCode,
			String memberId, Response.Listener<JSONObject> onSucListener) {

		// The parameter order here is extCode and then memberId, the reverse of addFavourite, so
		// callers must not swap them. The value still goes under "skuCode".
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		map.put("skuCode", extCode);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.DEL_FAVORITE_URL, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	// 商品图文详情
	public static void getGoodImgDescribeData(Context context, String goodId,
			Response.Listener<JSONObject> onSucListener) {

		Map<String, String> map = new HashMap<String, String>();
		// The goodId is sent under "id", as a GET with progress shown.
		map.put("id", goodId);
		execGetRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.GOOD_IMG_DESCRIBE_URL, map, true, null),
				onSucListener, true);
	}

	// 商品详情
	public static void getGoodDetailData(Context context, String code,
			String memberId, Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		map.put("memberId", memberId);
		execGetRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.GOOD_DETAIL_URL, map, true, null), onSucListener,
				true);
	}

	public static void getRecommentData(Context context,
			Response.Listener<JSONObject> onSucListener) {
		// No parameters; sent as GET through the one-argument getSolbeNoUrl.
		execGetRequest(context,
				RequestUrl.getSolbeNoUrl(RequestUrl.RECOMMENT_URL),
				onSucListener, true);
	}

	// 检查手机号是否已存在
	public static void getSmsData(Context context, String mobile,
			String checkMobileIsExist, Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("checkMobileIsExist", checkMobileIsExist);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(RequestUrl.SMS_URL,
				map, true, null), new HashMap<String, String>(), onSucListener);
	}

	// 加载优惠券
	public static void findCoupons(Context context, JSONObject obj,
			Response.Listener<JSONObject> onSucListener) {
		// The same object is used for both the address text and the body, so obj must be non-null:
		// calling toString on null throws NullPointerException before anything is queued.
		execPostJsonRequest(context,
				RequestUrl.getSolbeNoUrl(RequestUrl.FINDCOUPONS,
						new HashMap<String, String>(), false, obj.toString()),
				obj, onSucListener, true);
	}

	// 订单列表
	public static void getMyOrder(Context context, String dateType,
			String memberId, String pageNo, String pageSize,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("dateType", dateType);
		map.put("memberId", memberId);
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		// The paging values are passed as the caller's text, unchanged and unchecked.
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.MYORDER, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	// 订单详情
	public static void getMyOrderDetail(Context context, String code,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.ORDERDETAIL, map, true, null),
				new HashMap<String, String>(), onSucListener);

	}

	// 订单取消
	public static void getMyOrderCancel(Context context, String code,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.ORDERCANCEL, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	// 获取取货码
	public static void getMyOrderPassword(Context context, String code,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.GETORDERPASSWORD, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	// 优惠列表
	public static void getMyCouponsList(Context context, String memberId,
			String pageNo, String pageSize, String statu,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		map.put("statu", statu);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.MYCOUPONSLIST, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	// 我的建议列表
	public static void getMyAdviceList(Context context, String memberId,
			String pageNo, String pageSize,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.MYADVICELIST, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	public static void getRecharges(Context context, String memberId,
			String type, String pageNo, String pageSize,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		map.put("type", type);
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.RECHARGES, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	// 我的钱包
	public static void getSourses(Context context, String memberId,
			String type, String pageNo, String pageSize,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		// TextUtils.isEmpty is true for both null and "", so either one leaves the "type" key out
		// of the request entirely instead of sending an empty value.
		if (!TextUtils.isEmpty(type)) {
			map.put("type", type);
		}
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.SOURSES, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	// 修改密码
	public static void getModifyPassword(Context context, String mobile,
			String currentPwd, String newPwd,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("currentPwd", currentPwd);
		map.put("newPwd", newPwd);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.MODIFYPASSWORD, map, true, null),
				new HashMap<String, String>(), onSucListener);

	}

	// 我的收藏列表
	public static void getMyFavoritesList(Context context, String memberId,
			String pageNo, String pageSize,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.MYFAVORITESLIST, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	// 删除收藏
	public static void getDelFavorite(Context context, String memberId,
			String skuCode, Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		map.put("skuCode", skuCode);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.DELFAVORITE, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	// 联系我们
	public static void getConnectUs(Context context,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.CONNECTUS, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	// 购物车列表
	public static void getShoppingCart(Context context, String memberId,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.SHOPPINGCART, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	// 购物车删除
	public static void getDeleteStu(Context context, String memberId,
			String extCode, Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		map.put("extCode", extCode);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.DELETESTU, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	// 减扣
	public static void getReduceStu(Context context, String memberId,
			String extCode, String quantity,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		map.put("extCode", extCode);
		map.put("quantity", quantity);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.REDUCESTU, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	// 查询地址
	public static void findRegion(Context context, String parentId,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		// Without a parentId the map stays empty, and the request carries no parameters at all.
		if (!TextUtils.isEmpty(parentId)) {
			map.put("parentId", parentId);
		}

		execPostRequest(context, RequestUrl.getSolbeNoUrl(
				RequestUrl.FINDREGION, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	// 提交建议
	public static void SubmitAdvice(Context context, String memberId,
			String content, String code, String picUrl,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		map.put("content", content);
		map.put("code", code);
		map.put("picUrl", picUrl);
		try {
			// All four values, picUrl included, go into one JSON body. A conversion failure drops
			// the request silently apart from the printed trace.
			JSONObject body = VerifyUtil.getMapToJson(map);
			execPostJsonRequest(
					context,
					RequestUrl.getSolbeNoUrl(RequestUrl.SUBMITADVICE,
							new HashMap<String, String>(), false,
							body.toString()), body, onSucListener, true);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	// 重置密码
	public static void getResetpassword(Context context, String mobile,
			String password, String verifyCode,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("password", password);
		map.put("verifyCode", verifyCode);
		try {
			// The password and verify code travel in the JSON body built here, not in the map
			// passed to execRequest.
			JSONObject body = VerifyUtil.getMapToJson(map);
			execPostJsonRequest(
					context,
					RequestUrl.getSolbeNoUrl(RequestUrl.RESETPASSWORD,
							new HashMap<String, String>(), false,
							body.toString()), body, onSucListener, true);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	// 注册
	public static void register(Context context, String verifyCode,
			String mobile,String loginName,
			String password, Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("verifyCode", verifyCode);
		map.put("mobile", mobile);
		map.put("loginName", loginName);
		map.put("password", password);
		try {
			// Same pattern as resetting a password: the map is turned into JSON and sent as both
			// the address input and the body.
			JSONObject body = VerifyUtil.getMapToJson(map);
			execPostJsonRequest(
					context,
					RequestUrl.getSolbeNoUrl(RequestUrl.REGISTER,
							new HashMap<String, String>(), false,
							body.toString()), body, onSucListener, true);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	// 下订单
	public static void orderAdd(Context context, String score,
			String deliveryTime, JSONObject soMember, JSONArray couponsCodes,
			String deliveryTimeType, JSONArray extCodes, JSONArray quantitys,
			String paymentType, boolean isPreSell,
			Response.Listener<JSONObject> onSucListener) {

		// Fields are put one at a time. If a put throws, the catch only prints the trace, and the
		// request below is still sent with whatever fields were set before the failure.
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("score", score);
			// Pre-sell orders leave out deliveryTime, and below they go to ORDERS_BUY_PRESELL
			// instead of ORDERSADD.
			if (!isPreSell)
				jsonObj.put("deliveryTime", deliveryTime);
			jsonObj.put("soMember", soMember);
			// The couponsCodes array is sent under the key "couponsIds".
			jsonObj.put("couponsIds", couponsCodes);
			jsonObj.put("deliveryTimeType", deliveryTimeType);
			jsonObj.put("extCodes", extCodes);
			jsonObj.put("quantitys", quantitys);
			jsonObj.put("paymentType", paymentType);
			// A fixed value added to every order, not taken from any parameter.
			jsonObj.put("orderSource", "0");



		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("jsonObj>>>>>>>>" + jsonObj.toString());
		// jsonObj is never null here, so JsonObjectRequest sends a POST with the JSON body.
		execPostJsonRequest(
				context,
				RequestUrl.getSolbeNoUrl(isPreSell ? RequestUrl.ORDERS_BUY_PRESELL
						: RequestUrl.ORDERSADD, new HashMap<String, String>(),
						false, jsonObj.toString()), jsonObj, onSucListener,
				true);
	}

	// 登陆
	public static void login(Context context, String mobile, String password,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("password", password);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(RequestUrl.LOGIN,
				map, true, null), new HashMap<String, String>(), onSucListener);
	}

	// 查找基本信息
	public static void findBasicNum(Context context, String mobile,
			Response.Listener<JSONObject> onSucListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		execPostRequest(context, RequestUrl.getSolbeNoUrl(RequestUrl.FIND_BASIC_NUM_URL, map, true, null),
				new HashMap<String, String>(), onSucListener);
	}

	/**
	 * 开启网络请求通信
	 * 
	 * @param request
	 * @param context
	 * @param tag
	 */
	private static <T> void execRequest(Request<T> request, Context context,
			String tag) {
		// Defaults to showing the progress box; the upload methods rely on this overload.
		execRequest(request, context, tag, true);
	}

	/**
	 * 开启网络请求通信
	 * 
	 * @param request
	 * @param context
	 * @param tag
	 */
	private static <T> void execRequest(Request<T> request, Context context,
			String tag, boolean showProgress) {
		// With no network, only a long toast appears and the request is dropped: neither listener
		// ever fires and no box is opened. Otherwise the box opens before queuing, so it is up
		// before any listener can close it. The cast throws ClassCastException if context is not a
		// BaseActivity.
		if (App.mHasNetwork) {
			if (showProgress)
				((BaseActivity) context).showProgress();
			// The tag is the request URL, except in uploadFileWithConcatUrl, which passes the file
			// path.
			RequestManager.addRequest(request, tag);
		} else {
			ToastUtils.showLong(context, R.string.error_no_network);
		}

	}

	@Deprecated
	private static void execPostRequest(Context context, String url,
			Map<String, String> map,
			Response.Listener<JSONObject> onSucListener,
			Response.ErrorListener onErrListener) {
		// Unlike the other POST helpers, this takes the caller's own error listener instead of
		// errorListener. It always shows progress, through the three-argument execRequest.
		execRequest(new ObjectPostRequest(url, onSucListener, onErrListener,
				map), context, url);
	}

	/**
	 * 请求数据（Post方式）
	 * 
	 * @param url
	 * @param map
	 */
	public static void execPostRequest(Context context, String url,
			Map<String, String> map,
			Response.Listener<JSONObject> onSucListener) {
		// The query is left out: it carries the params, passwords among them.
		Log.e("netlog", "url=" + url.split("\\?")[0]);
		// Only this overload logs; the five-argument one below does not. Splitting on "?" keeps
		// the text before the first one, so "a/b?x=1" logs as "a/b", and an address without "?"
		// logs whole.
		execPostRequest(context, url, map, onSucListener, true);
	}

	public static void execPostRequest(Context context, String url,
			Map<String, String> map,
			Response.Listener<JSONObject> onSucListener, boolean showProgress) {

		// Every map-based POST above ends here. Those callers always pass an empty map at this
		// point and give their values to getSolbeNoUrl instead.
		execRequest(new ObjectPostRequest(url, onSucListener,
				errorListener(context), map), context, url, showProgress);
	}

	/**
	 * 请求数据（Get方式）
	 * 
	 * @param context
	 * @param url
	 * @param onSucListener
	 */
	public static void execGetRequest(Context context, String url,
			Response.Listener<JSONObject> onSucListener, boolean showProgress) {
		// With a null body, Volley's JsonObjectRequest chooses GET; the response is still parsed
		// as a JSONObject.
		execRequest(new JsonObjectRequest(url, null, onSucListener,
				errorListener(context)), context, url, showProgress);
	}

	public static void execPostJsonRequest(Context context, String url,
			JSONObject jsonBody,
			Response.Listener<JSONObject> onSucListener, boolean showProgress) {

		// A non-null body makes JsonObjectRequest send POST with JSON content. A null jsonBody
		// would silently turn the request into GET.
		execRequest(new JsonObjectRequest(url, jsonBody, onSucListener,
				errorListener(context)), context, url, showProgress);
	}

	/**
	 * 异步上传文件
	 * 
	 * @param context
	 * @param fileType
	 * 
	 * @param sessionKey
	 * @param filePath
	 * @param listener
	 */
	public static void uploadFileWithConcatUrl(final Context context,
			int fileType, String sessionKey, String filePath,
			final OnFileUploadListener listener) {

		try {
			// Builds the address by hand. For example, fileType 2 gives the upload address
			// followed by "?file_category=2&user_session_key=", the key, and "&platform=" with
			// ANDROID_PLATFORM. The key is appended as given.
			StringBuffer urlBuilder = new StringBuffer();
			urlBuilder.append(RequestUrl.UPLOAD_FILE_URL);
			urlBuilder.append("?file_category=").append(fileType);
			urlBuilder.append("&user_session_key=").append(sessionKey);
			urlBuilder.append("&platform=").append(ANDROID_PLATFORM);

			String url = urlBuilder.toString().trim();

			MultipartRequestParams params = new MultipartRequestParams();
			File file = new File(filePath);
			// Only AUDIO_FILE changes the part name; every other fileType uploads the file as
			// "img".
			if (fileType == AUDIO_FILE) {
				params.put("audio", file);
			} else {
				params.put("img", file);
			}

			// Uses the three-argument execRequest, so progress is shown and the file path becomes
			// the tag. Success does not pass through errorListener, so onResponse must close the
			// box itself.
			execRequest(new MultipartRequest(url,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							((BaseActivity) context).closeProgress();
							// Success requires result.code equal to 2000, and then the address is
							// read from data.urls.origin. Any other reply, including one with no
							// result object, reports "-1" through the same onFileUploadSuccess
							// callback.
							JSONObject result = response.optJSONObject("result");
							if (result != null && result.optInt("code") == 2000) {
								String orignUrl = response.optJSONObject(
										"data").optJSONObject("urls")
										.optString("origin", null);
								if (listener != null) {
									listener.onFileUploadSuccess(orignUrl);
								}
							} else if (listener != null) {
								listener.onFileUploadSuccess("-1");
							}
						}
					}, errorListener(context), params), context, filePath);
		} catch (Exception e) {
			// The try covers only building and queuing the request. onResponse runs later, outside
			// this catch.
			e.printStackTrace();
		}

	}

	/**
	 * 异步上传文件
	 * 
	 * @param context
	 * @param filePath
	 * @param listener
	 */
	public static void uploadFile(final Context context, String filePath,
			final OnFileUploadListener listener) {

		// Sends the file as "files" plus two fixed text parts. The platform part is added by
		// uploadFileToServer.
		MultipartRequestParams params = new MultipartRequestParams();
		File file = new File(filePath);
		params.put("files", file);
		params.put("module", "sippingTea/sku");
		params.put("folder", "0");
		uploadFileToServer(context, RequestUrl.UPLOAD_FILE_URL, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response>>>>>>>>"
								+ response.toString());
						((BaseActivity) context).closeProgress();
						// A missing success flag counts as failure. On success, a missing "url"
						// makes optString return null, and that null is passed to the listener.
						boolean success = response.optBoolean("success", false);
						if (success) {
							String url = response.optString("url", null);
							if (listener != null) {
								listener.onFileUploadSuccess(url);
							}
						} else {
							if (listener != null) {
								listener.onFileUploadSuccess("-1");
							}
						}

					}
				}, errorListener(context));

	}

	private static void uploadFileToServer(Context context, String url,
			MultipartRequestParams params,
			Response.Listener<JSONObject> onSucListener,
			Response.ErrorListener onErrListener) {
		// Adds platform into the caller's params object itself, so the object passed in is
		// changed. The URL is the tag, and progress is always shown.
		params.put("platform", ANDROID_PLATFORM);
		execRequest(new MultipartRequest(url, onSucListener, onErrListener,
				params), context, url);
	}

	/**
	 * 通过volley加载原图
	 * 
	 * @param iv
	 */
	public static void loadImageByVolley(String imageUrl, final ImageView iv,
			final int defaultImageResId, final int errorImageResId,
			final int maxHeight, final int maxWidth, final int type) {

		// Only addresses starting with "http" are loaded, which also covers "https". An empty,
		// null or other address sets the default image at once. In that branch iv is used without
		// a null check, so it must be non-null.
		if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {

			// Volley's ImageLoader may call onResponse first with isImmediate true and a null
			// bitmap while the image is still loading, then again with the bitmap. The null case
			// shows the default image as a placeholder. maxWidth and maxHeight bound the decoded
			// size.
			RequestManager.getImageLoader().get(imageUrl,
					new ImageLoader.ImageListener() {

						@Override
						public void onResponse(
								ImageLoader.ImageContainer response,
								boolean isImmediate) {
							String imageUrl = response.getRequestUrl();
							if (iv != null) {
								Bitmap bmp = response.getBitmap();
								if (bmp == null) {
									iv.setImageResource(defaultImageResId);
								} else {
									// type chooses the shaping: 0 shows the image as is, 1 makes
									// it a circle, 2 rounds the corners with 10f, and 3 rescales
									// it with zoomBitmap to maxWidth by maxHeight. Any other value
									// sets nothing, so the view keeps what it showed before.
									if (type == 0) {
										iv.setImageBitmap(bmp);
									} else {
										if (type == 1) {
											// 用户头像
											bmp = ImageUtil.toCircleBitmap(bmp);
											iv.setImageBitmap(bmp);

										} else if (type == 2) {
											Log.i("tag", imageUrl);
											// 圆角
											bmp = ImageUtil.toRoundConerImage(
													bmp, 10f);
											iv.setImageBitmap(bmp);
										} else if (type == 3) {
											bmp = ImageUtil.zoomBitmap(bmp,
													maxWidth, maxHeight);
											iv.setImageBitmap(bmp);
										}
									}
								}
							}
						}

						@Override
						public void onErrorResponse(VolleyError e) {
							// Load failures show errorImageResId, which the shorter overloads set
							// equal to the default image.
							if (iv != null) {
								iv.setImageResource(errorImageResId);
							}
						}

					}, maxWidth, maxHeight);
		} else {
			iv.setImageResource(defaultImageResId);
		}
	}

	/**
	 * 通过volley加载原图
	 * 
	 * @param iv
	 * @param type
	 */
	public static void loadImageByVolley(String imageUrl, final ImageView iv,
			final int defaultImageResId, final int errorImageResId,
			final int type) {
		// Bounds both the decode and the type 3 rescale to 100 by 100.
		loadImageByVolley(imageUrl, iv, defaultImageResId, errorImageResId,
				100, 100, type);
	}

	/**
	 * 通过volley加载原图
	 * 
	 * @param iv
	 * @param type
	 */
	public static void loadImageByVolley(String imageUrl, final ImageView iv,
			final int defaultImageResId, final int type) {
		// The default image also serves as the error image.
		loadImageByVolley(imageUrl, iv, defaultImageResId, defaultImageResId,
				type);
	}


	public static void loadImageByVolley(String imageUrl, final ImageView iv,
			final int defaultImageResId) {
		// Uses type 0, so the bitmap is shown without shaping.
		loadImageByVolley(imageUrl, iv, defaultImageResId, defaultImageResId, 0);
	}

	public static void loadImageByNetworkImageView(String imageUrl,
			NetworkImageView networkImageView, int defaultImageResId,
			int errorImageResId) {
		// An empty or null address sets the view's background, not its image, and starts no load.
		if (TextUtils.isEmpty(imageUrl)) {
			networkImageView.setBackgroundResource(defaultImageResId);
		} else {
			// The default and error ids are set before setImageUrl so that they apply to this
			// load. The address is also stored as the view's tag.
			networkImageView.setDefaultImageResId(defaultImageResId);
			networkImageView.setErrorImageResId(errorImageResId);
			networkImageView.setTag(imageUrl);
			networkImageView.setImageUrl(imageUrl,
					RequestManager.getImageLoader());
		}
	}

	public static void loadImageByNetworkImageView(String imageUrl,
			NetworkImageView networkImageView, int defaultImageResId) {
		// The default image doubles as the error image.
		loadImageByNetworkImageView(imageUrl, networkImageView,
				defaultImageResId, defaultImageResId);
	}

	/**
	 * request error
	 * 
	 * @param context
	 * @return
	 */
	public static Response.ErrorListener errorListener(final Context context) {
		// Each call creates a new listener bound to this context. It calls closeProgress even for
		// requests started with showProgress false, and after any message it always shows the
		// reload dialog.
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				((BaseActivity) context).closeProgress();

				// In Volley, NoConnectionError is a subclass of NetworkError, so it is tested
				// first. Reversing the two checks would show error_network for a lost connection.
				if (e instanceof TimeoutError) {
					ToastUtils.showShort(context, R.string.error_timeout);
				} else if (e instanceof AuthFailureError) {
					ToastUtils.showShort(context, R.string.error_auth_failure);
				} else if (e instanceof ServerError) {
					ToastUtils.showShort(context, R.string.error_server);
				} else if (e instanceof NoConnectionError) {
					ToastUtils.showShort(context, R.string.error_no_connection);
				} else if (e instanceof NetworkError) {
					ToastUtils.showShort(context, R.string.error_network);
				} else {
					// Other errors show their own message text instead of a string resource.
					ToastUtils.showShort(context, e.getMessage());
				}
				((BaseActivity) context).showReloadDialog();
			}

		};
	}

	/**
	 * One callback serves both outcomes. The upload methods pass the file address on success and
	 * the text "-1" on failure, so callers must check for "-1". The address may also be null when
	 * the reply has none.
	 */
	public interface OnFileUploadListener {
		/**
		 * OnFileUploadListener
		 * 
		 * @param response
		 */
		void onFileUploadSuccess(String response);
	}

}
