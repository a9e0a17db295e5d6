/*
 * Reads and writes single strings in a private SharedPreferences file, which is fetched again on
 * every call.
 */
package com.solbeno.util.cache;

import android.content.Context;

/**
 * Persistent string cache keyed by request URL, kept in the SharedPreferences file "qcache".
 */
public class QCache {

	private static final String NAME = "qcache";

	/**
	 * Returns null when nothing is stored for the key.
	 */
	public static String get(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void put(Context context, String key, String value) {
		// commit writes synchronously and blocks the caller until the value is stored, unlike
		// apply.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
