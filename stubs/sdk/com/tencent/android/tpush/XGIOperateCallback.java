/*
 * Stand-in for Tencent XG push: the callback through which XGPushManager.registerPush reports.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
