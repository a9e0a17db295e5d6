/*
 * Signs request parameters. Each map entry becomes a name:value string, and a non-empty body adds
 * body:value. The strings are sorted, joined without separators and hashed to SHA-1 hex.
 * generateVerifiedUrl returns the url with the parameters and a trailing verify pair as a query
 * string, and getVerifiedCode returns only the hash. generateParamsMap builds the openid and
 * systime parameters, and getMapToJson copies a map into a JSONObject.
 */
package com.solbeno.util;

import android.text.TextUtils;

import com.solbeno.freshfood.constants.RequestUrl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyUtil {

	/**
	 * 生成请求参数并生成verify签名
	 * 
	 * @param url
	 * @param paramsMap
	 * @return
	 */
	public static String generateVerifiedUrl(String url,
			Map<String, String> paramsMap, String body) {
		StringBuffer sb = new StringBuffer(url + "?");
		String verify = "";

		// The extra slot exists only when the body is non-empty, so the array is always full and
		// Arrays.sort never meets a null.
		String[] verifyArray = new String[TextUtils.isEmpty(body) ? paramsMap
				.size() : paramsMap.size() + 1];
		int i = 0;

		// 组装
		for (Iterator<String> iter = paramsMap.keySet().iterator(); iter
				.hasNext();) {
			String name = iter.next();
			String values = paramsMap.get(name);
			verifyArray[i] = name + ":" + values;
			// Values are appended without URL encoding. Every pair ends with "&", so the verify
			// pair can be added last without a separator check.
			sb.append(name + "=" + values + "&");
			i++;
		}
		if (!TextUtils.isEmpty(body)) {
			verifyArray[i] = "body" + ":" + body;
		}
		// 排序
		Arrays.sort(verifyArray);

		// Sorting just above makes the hash independent of HashMap order. For example, {systime:5,
		// openid:1} is joined as "openid:1systime:5".
		StringBuilder sbTemp = new StringBuilder();
		// 拼装
		for (String string : verifyArray) {
			sbTemp.append(string);
		}

		verify = sbTemp.toString();

		// shaHex returns the SHA-1 digest as 40 lowercase hex characters.
		verify = DigestUtils.shaHex(verify);
		sb.append("verify=" + verify);

		return sb.toString();
	}
	
	/**
	 * Runs the same signing steps as generateVerifiedUrl but returns only the hash, so the query
	 * string built in sb is not used.
	 */
	public static String getVerifiedCode(String url,
			Map<String, String> paramsMap, String body) {
		StringBuffer sb = new StringBuffer(url + "?");
		String verify = "";

		String[] verifyArray = new String[TextUtils.isEmpty(body) ? paramsMap
				.size() : paramsMap.size() + 1];
		int i = 0;

		// 组装
		for (Iterator<String> iter = paramsMap.keySet().iterator(); iter
				.hasNext();) {
			String name = iter.next();
			String values = paramsMap.get(name);
			verifyArray[i] = name + ":" + values;
			sb.append(name + "=" + values + "&");
			i++;
		}
		if (!TextUtils.isEmpty(body)) {
			verifyArray[i] = "body" + ":" + body;
		}
		// 排序
		Arrays.sort(verifyArray);

		StringBuilder sbTemp = new StringBuilder();
		// 拼装
		for (String string : verifyArray) {
			sbTemp.append(string);
		}

		verify = sbTemp.toString();
		System.out.println("加密前的字符串:" + verify);

		verify = DigestUtils.shaHex(verify);
		sb.append("verify=" + verify);

		return verify;
	}

	/**
	 * 封装请求URL和签名用到的参数
	 * 
	 * @return
	 */
	public static Map<String, String> generateParamsMap() {
		String openid = "1";
		// A fresh millisecond timestamp on each call, so two maps built at different moments sign
		// differently.
		String systime = String.valueOf(System.currentTimeMillis());

		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openid);// openid固定传1
		params.put("systime", systime);
		return params;
	}

	/**
	 * 将封装在map集合元素中的参数转換成json对象
	 * 
	 * @param params
	 * @return
	 */
	public static JSONObject getMapToJson(Map<String, String> params)
			throws JSONException {
		JSONObject json_one = new JSONObject();
		Iterator<Map.Entry<String, String>> entries = params.entrySet()
				.iterator();
		while (entries.hasNext()) {
			Map.Entry<String, String> entry = entries.next();
			// Values go in as strings. With org.json, putting a null value removes the key, so
			// such an entry is left out.
			json_one.put(entry.getKey(), entry.getValue());
		}
		return json_one;
	}

	public static Map<String, String> getBodyMap(String url, String body) {
		// The returned map holds only the body under the key "body".
		Map<String, String> map = new HashMap<String, String>();
		map.put("body", body);
		String verify = RequestUrl.getVerify(map);
		Map<String, String> verifyMap = new HashMap<String, String>();
		verifyMap.put("verify", verify);
		return map;
	}

}
