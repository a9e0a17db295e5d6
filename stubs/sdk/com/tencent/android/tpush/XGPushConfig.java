/*
 * Stand-in for Tencent XG push: configuration (debug logging of the push stand-in).
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	static boolean debug;

	public static void enableDebug(Context context, boolean enable) {
		debug = enable;
	}
}
