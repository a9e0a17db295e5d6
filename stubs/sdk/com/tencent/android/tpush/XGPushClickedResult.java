/*
 * Stand-in for Tencent XG push: the result of a notification click. The stand-in never
 * delivers notifications, so no instance is ever made (onActivityStarted answers null).
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
