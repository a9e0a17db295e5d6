/*
 * Thin wrappers that build a Toast and show it at once, from either text or a string resource id,
 * in short or long duration.
 */
package com.solbeno.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * A null text shows an empty toast.
	 */
	public static void show(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text == null ? "" : text, duration).show();
	}

	public static void showShort(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * Resource-id overloads go straight to Toast.makeText, so the null-text guard in show does not
	 * apply to them.
	 */
	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
}
