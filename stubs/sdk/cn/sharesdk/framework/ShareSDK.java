/*
 * Stand-in for ShareSDK's framework entry point. Sharing goes through Android's own
 * ACTION_SEND chooser (AppUtil.showShare), so initialisation has nothing to do.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
