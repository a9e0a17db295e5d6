/*
 * Normalises a string taken from a server response, so that an empty value or the literal text
 * "null" falls back to a default.
 */
package com.solbeno.util;

import android.text.TextUtils;

public class Util {

	/**
	 * Returns fallback when value is empty or the text "null" (what optString gives for a JSON
	 * null), otherwise value.
	 */
	public static String checkNetString(String value, String fallback) {
		if (TextUtils.isEmpty(value) || "null".equals(value)) {
			return fallback;
		}
		return value;
	}
}
