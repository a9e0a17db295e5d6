/*
 * Starts an Alipay payment and reports the outcome through a listener. pay stores the trade
 * number, builds a quoted key=value order string, RSA-signs it through SignUtils, URL-encodes the
 * signature and appends it with the sign type, then runs the blocking PayTask.pay on a new thread.
 * That thread posts the raw result string to mHandler, which parses it with PayResult and passes
 * only the result status to the registered listener. The single shared instance holds the
 * listener, activity and trade number between calls, so each pay overwrites them.
 */
package com.solbeno.freshfood.airpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.solbeno.freshfood.constants.RequestUrl;
import com.solbeno.freshfood.interfaces.IPayResultListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class PayInstance {

	private static PayInstance mPayInstance = new PayInstance();

	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	private IPayResultListener mIPayResultListener;

	private Activity mActivity;

	private String mTradeNo;

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that loads this class, and the pay thread's result is handled there.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);

				String result = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// With no listener registered, the result is dropped.
				if (mIPayResultListener != null) {
					mIPayResultListener.onPayResultListener(resultStatus);
				}
				break;
			}
			default:
				break;
			}
		};

	};

	public static PayInstance getInstance() {
		return mPayInstance;
	}

	public void setPayResultListener(IPayResultListener listener) {
		mIPayResultListener = listener;
	}

	public void pay(final Activity activity, String goodName,
			String goodDetail, String money, String tradeNo) {
		mActivity = activity;
		// Must be set before getOrderInfo, which reads mTradeNo for out_trade_no.
		mTradeNo = tradeNo;
		String orderInfo = getOrderInfo(goodName, goodDetail, money);

		String sign = sign(orderInfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Produces the order fields, then &sign="…" with the encoded signature, then
		// &sign_type="RSA".
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"" + "&"
				+ getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);

			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public String getOrderInfo(String subject, String body, String price) {
		String orderInfo = "partner=" + "\"" + RequestUrl.PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + RequestUrl.SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + mTradeNo + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + RequestUrl.BASE_URL + "/member/receivePayInfo" + "\"";
		orderInfo += "&service=" + "\"" + "mobile.securitypay.pay" + "\"";
		orderInfo += "&payment_type=" + "\"" + "1"
				+ "\"";
		orderInfo += "&_input_charset=" + "\"" + "utf-8"
				+ "\"";
		orderInfo += "&it_b_pay=" + "\"" + "30m"
				+ "\"";
		orderInfo += "&return_url=" + "\"" + "m.alipay.com"
				+ "\"";
		return orderInfo;
	}

	public String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);
		Random r = new Random();
		key = key + r.nextInt();
		// Keeps the 10 date digits plus the first 5 characters of the random number; for example
		// "0315142530" + "1234567890" gives "031514253012345".
		return key.substring(0, 15);
	}

	public String sign(String content) {
		return SignUtils.sign(content, RequestUrl.RSA_PRIVATE);
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
