/*
 * Runs the top-up screen. The user picks or types an amount and picks a payment image;
 * btngotoOrder first registers a pay record with the server, then hands the returned tradeNo and
 * the amount to PayInstance. The result comes back through the IPayResultListener set in onCreate,
 * which on success adds the paid amount to App.mUser.balance. mPayMoney carries the amount from
 * the record callback to that listener, so it is set only after a record succeeds. The preset
 * images work as a hand-made radio group: each click swaps the images and writes the amount into
 * EditMoney.
 */
package com.solbeno.freshfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.airpay.PayInstance;
import com.solbeno.freshfood.interfaces.IPayResultListener;
import com.solbeno.freshfood.volley.manager.VolleyHelper;

import org.json.JSONObject;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mBtnBack;
	private ImageView mHome;
	private RadioGroup radioMode;
	// 微信和支付宝的图片
	private ImageView weixin;
	private ImageView zhifubao;
	private RadioGroup radioMoney;
	// 五个充值金额
	private ImageView fifty;
	private ImageView onehundred;
	private ImageView threehundred;
	private ImageView fivehundred;
	private ImageView tenhundred;
	private EditText EditMoney;

	private Button btngotoOrder;
	/**
	 * Taken from PayInstance.getInstance(). onCreate registers this activity's result listener on
	 * it.
	 */
	private PayInstance mPayInstance;
	// 正在支付的金额
	private String mPayMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		initView();

		mPayInstance = PayInstance.getInstance();
		// The listener is registered in onCreate, before any pay call can start from this screen,
		// so results of those payments reach it.
		mPayInstance.setPayResultListener(new IPayResultListener() {

			@Override
			public void onPayResultListener(String payResult) {

				// "9000" is treated as success, "8000" as a result still being confirmed, and any
				// other value, including null, as failure.
				if (TextUtils.equals(payResult, "9000")) {
					Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
					
					//充值成功,更新账户余额
					double balance = Double.parseDouble(App.mUser.balance);
					double money = Double.parseDouble(mPayMoney);
					balance += money;
					App.mUser.balance = balance+"";
				} else if (TextUtils.equals(payResult, "8000")) {
					Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void initView() {
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mHome = (ImageView) findViewById(R.id.tab_main_nav_ivIcon);
		// radioMode and radioMoney are looked up but get no listeners. Selection is driven by the
		// image clicks handled in onClick.
		radioMode = (RadioGroup) findViewById(R.id.radioMode);
		weixin = (ImageView) findViewById(R.id.weixin);
		zhifubao = (ImageView) findViewById(R.id.zhifubao);
		radioMoney = (RadioGroup) findViewById(R.id.radioMoney);
		fifty = (ImageView) findViewById(R.id.fifty);
		onehundred = (ImageView) findViewById(R.id.onehundred);
		threehundred = (ImageView) findViewById(R.id.threehundred);
		fivehundred = (ImageView) findViewById(R.id.fivehundred);
		tenhundred = (ImageView) findViewById(R.id.tenhundred);
		EditMoney = (EditText) findViewById(R.id.EditMoney);
		btngotoOrder = (Button) findViewById(R.id.btngotoOrder);

		mBtnBack.setOnClickListener(this);
		mHome.setOnClickListener(this);
		fifty.setOnClickListener(this);
		onehundred.setOnClickListener(this);
		threehundred.setOnClickListener(this);
		fivehundred.setOnClickListener(this);
		tenhundred.setOnClickListener(this);
		btngotoOrder.setOnClickListener(this);
		weixin.setOnClickListener(this);
		zhifubao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtnBack)) {
			finish();
		} else if (v.equals(mHome)) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		} else if (v.equals(btngotoOrder)) {
			// The raw EditMoney text is captured once, so addPayRecord, pay and the balance update get
			// the same amount string.
			final String money = EditMoney.getText().toString();
			// The pay record is created first. pay starts only after the server answers with
			// success, using the tradeNo from its content.
			VolleyHelper.addPayRecord(mContext, App.mUser.memberId, money, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					
					// When the record fails, nothing happens: no toast, no pay call, and mPayMoney
					// keeps its previous value.
					if (!isSuccess(response)) return;
					String tradeNo = response.optJSONObject("content").optString("tradeNo");
					System.out.println("tradeNo>>>>>>>>>>"+tradeNo);
					// Stored just before pay, so that the result listener adds the amount of this
					// payment.
					mPayMoney = money;
					// The goods name and detail are fixed strings; only money and tradeNo change
					// from one payment to the next.
					mPayInstance.pay(PaymentActivity.this, "goodname", "goodDetail", money, tradeNo);
				}
			});
			
		} else if (v.equals(fifty)) {
			// Each preset branch marks its own image with widget_radiobtn_o and resets the other
			// four to widget_radiobtn_n. It then writes its amount into EditMoney, which stays
			// editable; for example, tapping threehundred sets "300".
			fifty.setImageResource(R.drawable.widget_radiobtn_o);
			onehundred.setImageResource(R.drawable.widget_radiobtn_n);
			threehundred.setImageResource(R.drawable.widget_radiobtn_n);
			fivehundred.setImageResource(R.drawable.widget_radiobtn_n);
			tenhundred.setImageResource(R.drawable.widget_radiobtn_n);
			EditMoney.setText("50");
		} else if (v.equals(onehundred)) {
			fifty.setImageResource(R.drawable.widget_radiobtn_n);
			onehundred.setImageResource(R.drawable.widget_radiobtn_o);
			threehundred.setImageResource(R.drawable.widget_radiobtn_n);
			fivehundred.setImageResource(R.drawable.widget_radiobtn_n);
			tenhundred.setImageResource(R.drawable.widget_radiobtn_n);
			EditMoney.setText("100");
		} else if (v.equals(threehundred)) {
			fifty.setImageResource(R.drawable.widget_radiobtn_n);
			onehundred.setImageResource(R.drawable.widget_radiobtn_n);
			threehundred.setImageResource(R.drawable.widget_radiobtn_o);
			fivehundred.setImageResource(R.drawable.widget_radiobtn_n);
			tenhundred.setImageResource(R.drawable.widget_radiobtn_n);
			EditMoney.setText("300");
		} else if (v.equals(fivehundred)) {
			fifty.setImageResource(R.drawable.widget_radiobtn_n);
			onehundred.setImageResource(R.drawable.widget_radiobtn_n);
			threehundred.setImageResource(R.drawable.widget_radiobtn_n);
			fivehundred.setImageResource(R.drawable.widget_radiobtn_o);
			tenhundred.setImageResource(R.drawable.widget_radiobtn_n);
			EditMoney.setText("500");
		} else if (v.equals(tenhundred)) {
			fifty.setImageResource(R.drawable.widget_radiobtn_n);
			onehundred.setImageResource(R.drawable.widget_radiobtn_n);
			threehundred.setImageResource(R.drawable.widget_radiobtn_n);
			fivehundred.setImageResource(R.drawable.widget_radiobtn_n);
			tenhundred.setImageResource(R.drawable.widget_radiobtn_o);
			EditMoney.setText("1000");
		} else if (v.equals(weixin)) {
			// Choosing weixin or zhifubao only swaps the two images. The btngotoOrder branch reads
			// neither choice.
			zhifubao.setImageResource(R.drawable.widget_radiobtn_n);
			weixin.setImageResource(R.drawable.widget_radiobtn_o);
		} else if (v.equals(zhifubao)) {
			weixin.setImageResource(R.drawable.widget_radiobtn_n);
			zhifubao.setImageResource(R.drawable.widget_radiobtn_o);
		}
	}

	@Override
	public void loadNetData() {
	}

}
