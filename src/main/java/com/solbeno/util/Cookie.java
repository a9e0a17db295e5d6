/*
 * Wraps the private SharedPreferences file named "cookie"; each set call makes its own edit and
 * commits it at once.
 */
package com.solbeno.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: one SharedPreferences file, "cookie", written at once on every set.
 */
public class Cookie {

	private static final String NAME = "cookie";

	private SharedPreferences mShare;

	public Cookie(Context context) {
		mShare = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Reads go through the returned SharedPreferences, since this class has no getters.
	 */
	public SharedPreferences getShare() {
		return mShare;
	}

	public void set(String key, String value) {
		// commit writes to disk on the calling thread before returning; its success result is not
		// checked.
		mShare.edit().putString(key, value).commit();
	}

	public void set(String key, boolean value) {
		mShare.edit().putBoolean(key, value).commit();
	}

	public void set(String key, int value) {
		mShare.edit().putInt(key, value).commit();
	}
}
