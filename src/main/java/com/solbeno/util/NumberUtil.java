/*
 * Checks whether a phone-number string is one of a fixed set of leading digits followed by exactly
 * ten more digits, and compares two numbers for equality.
 */
package com.solbeno.util;

import java.util.regex.Pattern;

/**
 * 此类针对各种功能的验证系统做基础工具，如验证电话号码等<br>
 * 
 */
public class NumberUtil {
	static final String[] PHONENUMBER_PREFIX = { "1"};

	/**
	 * 验证电话号码是否正确
	 * 
	 * @return 返回true 代表格式正确
	 */
	public static boolean patternPhoneNumber(String number) {
		int len = PHONENUMBER_PREFIX.length;
		if (number != null) {
			for (int i = 0; i < len; i++) {
				// 如果电话号码位数大于11不满足
				Pattern p = Pattern.compile(PHONENUMBER_PREFIX[i] + "\\d{10}");
				// matches() must cover the whole string, so with prefix "1" only eleven digits
				// pass: "13800001111" is true, while a twelve-digit string or one containing a
				// dash is false.
				if (p.matcher(number).matches()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断两个电话号码是否一致
	 * 
	 * @param phone1
	 * @param phone2
	 * @return 返回true 代表同一电话号码
	 */
	public static boolean isSamePhoneNumber(String phone1,String phone2){
		// phone1 must be non-null; phone2 may be null and then gives false.
		return phone1.equals(phone2);
	}
}
