/*
 * Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask, old one-argument pay form).
 * No payment happens: pay answers "unpaid" (6001, cancelled by the user) unless a test has
 * set the next answer with setNextResultStatus. A paid answer (9000) first posts the trade's
 * notice to the order info's notify_url, as Alipay's server does.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		if (paid) {
			notifyPaid(payInfo);
		}
		return "resultStatus={" + status + "};memo={" + (paid ? "" : "用户中途取消")
				+ "};result={" + (paid ? payInfo + "&success=\"true\"" : "") + "}";
	}

	/** Posts out_trade_no, total_fee and trade_status=TRADE_SUCCESS to the order's notify_url. */
	private static void notifyPaid(String payInfo) {
		Map<String, String> info = new HashMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(payInfo);
		while (m.find()) {
			info.put(m.group(1), m.group(2));
		}
		try {
			String form = "out_trade_no=" + URLEncoder.encode(info.get("out_trade_no"), "UTF-8")
					+ "&total_fee=" + URLEncoder.encode(info.get("total_fee"), "UTF-8") + "&trade_status=TRADE_SUCCESS";
			HttpURLConnection c = (HttpURLConnection) new URL(info.get("notify_url")).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
