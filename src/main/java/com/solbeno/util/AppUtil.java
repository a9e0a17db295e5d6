/*
 * Static helpers for a network check, for starting the goods detail, goods list and sport intro
 * screens with named Intent extras, and for sharing text through the system chooser. The extra
 * keys must match the ones the target activities read.
 */
package com.solbeno.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.solbeno.freshfood.activity.FoodInfoActivity;
import com.solbeno.freshfood.activity.GoodsListActivity;
import com.solbeno.freshfood.activity.SportIntroduceActivity;

public class AppUtil {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	public static void startGoodInfoActivity(Context context, String code) {
		Intent intent = new Intent(context, FoodInfoActivity.class);
		intent.putExtra("code", code);
		context.startActivity(intent);
	}

	public static void startGoodInfoActivityForPresale(Context context,
			String code) {
		Intent intent = new Intent(context, FoodInfoActivity.class);
		intent.putExtra("code", code);
		// The presale variant adds this boolean extra; the plain variant leaves it out.
		intent.putExtra("presale", true);
		context.startActivity(intent);
	}

	public static void startGoodListActivity(Context context, String content,
			String categoryId) {
		// Forwards with a null category name, which is still put under its key.
		startGoodListActivity(context, content, categoryId, null);
	}

	public static void startGoodListActivity(Context context, String content,
			String categoryId, String categoryName) {
		Intent intent = new Intent(context, GoodsListActivity.class);
		intent.putExtra("content", content);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("categoryName", categoryName);
		context.startActivity(intent);
	}

	public static void startSportIntroduceActivity(Context context, String id,
			String title) {
		Intent intent = new Intent(context, SportIntroduceActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	/**
	 * 分享：交给系统的 ACTION_SEND 选择器（silent、platform、captureView 不用）
	 */
	public static void showShare(boolean silent, String platform,
			boolean captureView, Context context, String title, String text,
			String imageUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// A null or empty text falls back to the title; the image URL is sent as a line of text,
		// not as an attached picture.
		intent.putExtra(Intent.EXTRA_TEXT,
				(TextUtils.isEmpty(text) ? title : text) + "\n" + imageUrl);
		// The title also heads the chooser dialog.
		context.startActivity(Intent.createChooser(intent, title));
	}
}
