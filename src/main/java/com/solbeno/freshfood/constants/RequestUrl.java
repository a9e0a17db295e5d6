/*
 * Holds every server endpoint as a mutable static string built from one root. The static block
 * runs init once on class load. Later calls to init recompute every URL field from the current
 * App.mBaseUrl, so App.mBaseUrl must be set before init for a new root to apply. getSolbeNoUrl
 * merges the caller's URL-encoded parameters into VerifyUtil's signed parameter map and lets
 * VerifyUtil build the final URL; getVerify signs a map with no path or body.
 */
package com.solbeno.freshfood.constants;

import android.text.TextUtils;

import com.solbeno.freshfood.App;
import com.solbeno.util.VerifyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Server and image URLs. They are rebuilt by {@link #init(String)} from App.mBaseUrl (the stored
 * "base_url", or the chosen city's "linkto"), or from DEFAULT_ROOT while no city is chosen.
 */
public class RequestUrl {

	/**
	 * Fallback root, used whenever App.mBaseUrl is null or empty.
	 */
	public static final String DEFAULT_ROOT = "http://localhost:8080";

	/** Alipay merchant: placeholders, the real merchant's are not known; the key is a throwaway one. */
	public static final String PARTNER = "2088000000000000";
	public static final String SELLER = "seller@example.com";
	public static final String RSA_PRIVATE = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgJCBoKLSEFQFc9zBP2J68I8s+hPw5q/Q68NwFsrrsiNL/0Ft6RFauGJ9OhB6vQWFUji5AZvOKgY1DkSv4AVGr9UnD8xqKizeDEBVAPYVKk4b12tE2P3/pA1CbAlwNK12tjHlHGrhQOMyzoMwPme4fetS44grmuHW+7smyEW5iwAaQ0ealH4BoLWSSCFaOLeDIbfYlENXjLSOsOvL2MCjm52SmIKNNh91097JDLzYCIctI4/UdXGS8qBR4SV5k5eDvjGxrVkcuB7lzQXUm16vcTn03uHK1xjn021f0RnM+gEk+47oDYzUp1ihSQi6EZV0OVA8aAs5qpUM7B4m6syYw6MmwYcxZlFVoH1Vg4cNGPVHQrdljMsNFE4+Pqi2tD9JcNKTguqxMRwUZP/do7coI/7yrYZ/A+N6jsLji7NbrZlSFtJrqNPbHdiH2AN20MKty4PDMFaBjOWL8rO74Pyt002n8oYw7dY7Oe5mNi8sDMygp8HKT3QermM9oHPu09Zkz+SQhb6m7+BErQTXxPekq/cvZ0CDqMUMN4nkw8sgcJrjg6VzWEGSqzr66vYVrGb1rfBx0kPw87+puauju17kXFNcolbDUwY/dd13VGeoSH7GO5UIn3mFtB4hQUgyw5i3ujNTI0kQDl6lV7w9P4NT9R+RufRyFbU0j2lRvV7p38bZb13/b7Oeo+92XMEWh9rjcmaWAULOnaTPpE3EeNQ5QMm69rCGyRgkwTNL67DokbVS7m+wewEGTmRNKbiORo93HN1K5kmDq28vtvDhiQ85sJf1jlYUveAbRV3";

	/**
	 * After init this never ends with "/", because every path joined to it starts with one.
	 */
	public static String BASE_URL;
	public static String BASE_IMAGE_URL;
	/**
	 * Not touched by init, so it keeps its value across root changes.
	 */
	public static String END_IMAGE_URL1 = "/thumb.jpg";
	public static String UPLOAD_FILE_URL;

	/**
	 * Every endpoint field below is reassigned by init, so a copy taken earlier keeps the old
	 * root.
	 */
	public static String CITY_LIST_URL;
	public static String LOGIN;
	public static String REGISTER;
	public static String SMS_URL;
	public static String RESETPASSWORD;
	public static String MODIFYPASSWORD;
	public static String FIND_BASIC_NUM_URL;
	public static String GETAPPVERSION;
	public static String CONNECTUS;
	public static String SHARE_URL;
	public static String RECOMMENT_URL;
	public static String FIND_ALL_CATEGORY_URL;
	public static String FIND_GOOD_IN_CONDITION_URL;
	public static String GOOD_DETAIL_URL;
	public static String GOOD_IMG_DESCRIBE_URL;
	public static String ACTIVITY_URL;
	public static String ACTIVITY_DETAIL_URL;
	public static String ADD_FAVORITE_URL;
	public static String DEL_FAVORITE_URL;
	public static String GET_FAVORITE_URL;
	public static String MYFAVORITESLIST;
	public static String DELFAVORITE;
	public static String ADD_CART_URL;
	public static String SHOPPINGCART;
	public static String DELETESTU;
	public static String REDUCESTU;
	public static String FINDREGION;
	public static String FINDSTATIONLIST;
	public static String FINDCOUPONS;
	public static String MYCOUPONSLIST;
	public static String ORDERSADD;
	public static String ORDERS_BUY_PRESELL;
	public static String MYORDER;
	public static String ORDERDETAIL;
	public static String ORDERCANCEL;
	public static String CANCELLINE;
	public static String GETORDERPASSWORD;
	public static String MYADVICELIST;
	public static String SUBMITADVICE;
	public static String RECHARGES;
	public static String SOURSES;
	public static String ADD_PAY_RECORD_URL;

	static {
		// Runs when the class is first used, so the fields are set before any read, from whatever
		// App.mBaseUrl holds at that moment.
		init("");
	}

	public static void init(String cityId) {
		// TextUtils.isEmpty treats null and "" alike; either one falls back to DEFAULT_ROOT.
		String root = TextUtils.isEmpty(App.mBaseUrl) ? DEFAULT_ROOT : App.mBaseUrl;
		// Drops one trailing slash so joins don't double it. For example, root "x/" becomes "x",
		// so LOGIN is "x/member/login". Only one slash is removed, so "x//" leaves "x/".
		BASE_URL = root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
		// Unlike BASE_URL, this one ends with "/", so a file name can be appended directly.
		BASE_IMAGE_URL = BASE_URL + "/images/";
		UPLOAD_FILE_URL = BASE_URL + "/imageServer/saveMultiFile";
		CITY_LIST_URL = BASE_URL + "/city/list";
		LOGIN = BASE_URL + "/member/login";
		REGISTER = BASE_URL + "/member/register";
		SMS_URL = BASE_URL + "/member/sms";
		RESETPASSWORD = BASE_URL + "/member/resetPassword";
		MODIFYPASSWORD = BASE_URL + "/member/modifyPassword";
		FIND_BASIC_NUM_URL = BASE_URL + "/member/basicNum";
		GETAPPVERSION = BASE_URL + "/app/version";
		CONNECTUS = BASE_URL + "/app/connectUs";
		SHARE_URL = BASE_URL + "/app/share";
		RECOMMENT_URL = BASE_URL + "/goods/recommend";
		FIND_ALL_CATEGORY_URL = BASE_URL + "/goods/categories";
		FIND_GOOD_IN_CONDITION_URL = BASE_URL + "/goods/search";
		GOOD_DETAIL_URL = BASE_URL + "/goods/detail";
		GOOD_IMG_DESCRIBE_URL = BASE_URL + "/goods/describe";
		ACTIVITY_URL = BASE_URL + "/activity/list";
		ACTIVITY_DETAIL_URL = BASE_URL + "/activity/detail";
		ADD_FAVORITE_URL = BASE_URL + "/favorite/add";
		DEL_FAVORITE_URL = BASE_URL + "/favorite/del";
		GET_FAVORITE_URL = BASE_URL + "/favorite/get";
		MYFAVORITESLIST = BASE_URL + "/favorite/list";
		DELFAVORITE = BASE_URL + "/favorite/delete";
		ADD_CART_URL = BASE_URL + "/cart/add";
		SHOPPINGCART = BASE_URL + "/cart/list";
		DELETESTU = BASE_URL + "/cart/delete";
		REDUCESTU = BASE_URL + "/cart/reduce";
		FINDREGION = BASE_URL + "/region/find";
		FINDSTATIONLIST = BASE_URL + "/region/stations";
		FINDCOUPONS = BASE_URL + "/coupon/find";
		MYCOUPONSLIST = BASE_URL + "/coupon/list";
		ORDERSADD = BASE_URL + "/order/add";
		ORDERS_BUY_PRESELL = BASE_URL + "/order/buyPresell";
		MYORDER = BASE_URL + "/order/list";
		ORDERDETAIL = BASE_URL + "/order/detail";
		ORDERCANCEL = BASE_URL + "/order/cancel";
		CANCELLINE = BASE_URL + "/order/cancelLine";
		GETORDERPASSWORD = BASE_URL + "/order/password";
		MYADVICELIST = BASE_URL + "/advice/list";
		SUBMITADVICE = BASE_URL + "/advice/submit";
		RECHARGES = BASE_URL + "/member/recharges";
		SOURSES = BASE_URL + "/member/sources";
		ADD_PAY_RECORD_URL = BASE_URL + "/member/addPayRecord";
	}

	public static String getSolbeNoUrl(String path) {
		// Shortcut with an empty parameter map and no body; the boolean is passed as true.
		return getSolbeNoUrl(path, new HashMap<String, String>(), true, null);
	}

	/** Adds openid and systime, signs params and body, and puts the params in the query. */
	public static String getSolbeNoUrl(String path, Map<String, String> params, boolean flag, String body) {
		// VerifyUtil's map is filled first, so a caller parameter with the same key replaces that
		// value.
		Map<String, String> map = VerifyUtil.generateParamsMap();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Values are URL-encoded before VerifyUtil sees them, so the signature covers the
			// encoded text. For example, "a b" is put as "a+b", and a null value stays null.
			map.put(e.getKey(), encode(e.getValue()));
		}
		return VerifyUtil.generateVerifiedUrl(path, map, body);
	}

	public static String getVerify(Map<String, String> map) {
		// Signs the map with an empty path and no body.
		return VerifyUtil.getVerifiedCode("", map, null);
	}

	private static String encode(String value) {
		try {
			return value == null ? null : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires UTF-8 support, so this branch is not expected to run; if it did, the
			// value would go out unencoded.
			return value;
		}
	}
}
