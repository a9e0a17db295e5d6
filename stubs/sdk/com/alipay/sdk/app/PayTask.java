/*
 * Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask, old one-argument pay form).
 * No payment happens: pay answers "unpaid" (6001, cancelled by the user) unless a test has
 * set the next answer with setNextResultStatus.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile String sNextStatus;

	/** Test-only: the next pay() answers this resultStatus (e.g. "9000" for paid). */
	public static void setNextResultStatus(String status) {
		sNextStatus = status;
	}

	public PayTask(Activity activity) {
	}

	/** Answers resultStatus={...};memo={...};result={...}; a paid answer carries the order info. */
	public String pay(String payInfo) {
		String status = sNextStatus != null ? sNextStatus : "6001";
		sNextStatus = null;
		boolean paid = "9000".equals(status);
		return "resultStatus={" + status + "};memo={" + (paid ? "" : "用户中途取消")
				+ "};result={" + (paid ? payInfo + "&success=\"true\"" : "") + "}";
	}
}
