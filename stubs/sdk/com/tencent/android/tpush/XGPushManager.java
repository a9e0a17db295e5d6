/*
 * Stand-in for Tencent XG push: registration answers at once with a device token made from
 * the package name and the Android id; no push arrives, so no click is ever reported.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class XGPushManager {

	public static void registerPush(Context context, XGIOperateCallback callback) {
		String token = context.getPackageName() + ":" + Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (XGPushConfig.debug) {
			Log.d("TPush", "registerPush token:" + token);
		}
		callback.onSuccess(token, 0);
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		return null;
	}

	public static void onActivityStoped(Activity activity) {
	}
}
