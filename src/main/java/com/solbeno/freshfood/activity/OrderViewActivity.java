/*
 * Loads one order's detail from the server, using the code passed in the intent, and fills the
 * detail screen: a tracking timeline, the header fields, the money breakdown and a list of goods
 * lines. onCreate reads code, then initView binds the views and calls showData. Its Volley
 * listener parses the response's content object and builds OrderView items for OrderViewAdapter.
 * The order status string statu drives several labels, and statuses "-1" and "0" replace points,
 * totals, paid amount and line prices with "未结算". cancelLine sends a cancel request for one line
 * id and only toasts the server's msg.
 */
package com.solbeno.freshfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.adapter.OrderViewAdapter;
import com.solbeno.freshfood.constants.RequestUrl;
import com.solbeno.freshfood.tomain.OrderView;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.freshfood.widget.NoScrollListView;
import com.solbeno.util.TimeUtil;
import com.solbeno.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderViewActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mBtnBack;
	private ImageView mHome;
	private String code;
	private TextView mTextPhone;
	private TextView mOrderNum;
	private TextView mTextPoint;
	private TextView mTextState;
	private TextView followTime;
	private TextView message;
	private NoScrollListView listView;
	/**
	 * Goods lines built by showData. The list is filled in place and then handed to a new
	 * OrderViewAdapter once parsing ends.
	 */
	private List<OrderView> orderView = new ArrayList<OrderView>();
	/**
	 * txtTime, txtTitle and linSologsView are reused for every inflated timeline row, so after the
	 * loop they point at the last row.
	 */
	private TextView txtTime;
	private TextView txtTitle;
	private LinearLayout linSologsView;
	public static OrderViewActivity mActivity;
	private TextView textAddress;
	private OrderViewAdapter mAdapter;
	private TextView totle_money;
	private TextView red_deductible;
	private TextView integration_deductible;
	private TextView freight;
	private TextView preferential;
	private TextView money;
	/**
	 * Receives one inflated view_item_linsologs row per sologs entry, in array order.
	 */
	private LinearLayout linSologs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_view);
		// Static handle to the most recent instance. Each onCreate overwrites it, and onDestroy
		// clears it while it is still this one.
		mActivity = this;
		// getStringExtra gives null when the intent has no "code" extra. The value is passed on to
		// getMyOrderDetail unchanged.
		code = getIntent().getStringExtra("code");
		initView();
	}

	private void initView() {
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mHome = (ImageView) findViewById(R.id.tab_main_nav_ivIcon);
		mTextPhone = (TextView) findViewById(R.id.TextPhone);
		mOrderNum = (TextView) findViewById(R.id.OrderNum);
		mTextPoint = (TextView) findViewById(R.id.TextPoint);
		mTextState = (TextView) findViewById(R.id.TextState);
		textAddress = (TextView) findViewById(R.id.textAddress);
		listView = (NoScrollListView) findViewById(R.id.listView);
		totle_money = (TextView) findViewById(R.id.totle_money);
		red_deductible = (TextView) findViewById(R.id.red_deductible);
		integration_deductible = (TextView) findViewById(R.id.integration_deductible);
		freight = (TextView) findViewById(R.id.freight);
		preferential = (TextView) findViewById(R.id.preferential);
		money = (TextView) findViewById(R.id.money);
		followTime = (TextView) findViewById(R.id.followTime);
		message = (TextView) findViewById(R.id.message);
		linSologs = (LinearLayout) findViewById(R.id.linSologs);

		// Called once per onCreate, so the timeline rows are appended only once. The views bound
		// above are filled later, inside the Volley callback.
		showData(code);

		mBtnBack.setOnClickListener(this);
		mHome.setOnClickListener(this);
	}

	private void showData(String code) {
		VolleyHelper.getMyOrderDetail(mContext, code,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// If a response fails isSuccess, the screen stays empty: no rows are
						// added, and the return skips the adapter setup at the end.
						if (!isSuccess(response))
							return;
						try {
							JSONObject json = response
									.getJSONObject("content");
							// Both soLines and sologs are read before any view changes. If either
							// is missing, the exception is caught and the adapter is still set,
							// with an empty list.
							JSONArray array = json.getJSONArray("soLines");
							/*
							 * 进来过程跟踪的时间，内容以及事件
							 */
							JSONArray arraySologs = json
									.getJSONArray("sologs");
							// Each sologs entry becomes one row: memo fills the title and
							// actionTime fills the time.
							for (int i = 0; i < arraySologs.length(); i++) {
								linSologsView = (LinearLayout) LayoutInflater
										.from(OrderViewActivity.this).inflate(
												R.layout.view_item_linsologs,
												null);
								txtTime = (TextView) linSologsView
										.findViewById(R.id.txtTime);
								txtTitle = (TextView) linSologsView
										.findViewById(R.id.txtTitle);

								JSONObject obj = arraySologs.getJSONObject(i);
								txtTitle.setText(obj.getString("memo"));
								String actionTime = obj
										.getString("actionTime");
								System.out.println("deliveryTime>>>>>>>"
										+ actionTime);
								// getString returns the text "null" for a JSON null, so both ""
								// and "null" leave the time blank. Any other value is parsed as a
								// long and formatted by TimeUtil.longFormatDateTime.
								if (!"".equals(actionTime)
										&& !"null".equals(actionTime)) {
									long time = Long.parseLong(actionTime);
									String timeDate = TimeUtil
											.longFormatDateTime(time);
									txtTime.setText(timeDate);
								} else {
									txtTime.setText("");
								}
								linSologs.addView(linSologsView);
							}

							JSONObject mainDetail = json.getJSONObject("mainDetail");
							mTextPhone.setText(mainDetail.getString("receiverMobile"));
							mOrderNum.setText(mainDetail.getString("code"));

							// Statuses "-1", "0", "1", "2" and "3" map to the five labels. Any
							// other non-blank value leaves mTextState unchanged, and a blank or
							// "null" statu shows "0".
							String statu = mainDetail.getString("statu");
							if (!"".equals(statu) && !"null".equals(statu)) {
								if (statu.equals("-1")) { // 取消
									mTextState.setText("取消");
								} else if (statu.equals("0")) { // 处理中
									mTextState.setText("处理中");
								} else if (statu.equals("1")) { // 已校正
									mTextState.setText("已校正");
								} else if (statu.equals("2")) { // 已入柜
									mTextState.setText("已入柜");
								} else if (statu.equals("3")) { // 完成订单
									mTextState.setText("完成订单");
								}
							} else {
								mTextState.setText("0");
							}

							// For points, statuses "-1" and "0" show "未结算". Other statuses show
							// orderScore, or "0" when it is blank or "null". A blank or "null"
							// statu leaves mTextPoint untouched.
							if (!"".equals(statu) && !"null".equals(statu)) {
								if (statu.equals("-1") || statu.equals("0")) {
									mTextPoint.setText("未结算");
								} else {
									String orderScore = mainDetail
											.getString("orderScore");
									if (!"".equals(orderScore)
											&& !"null".equals(orderScore)) {
										mTextPoint.setText(orderScore);
									} else {
										mTextPoint.setText("0");
									}
								}
							}
							// 收货地址
							textAddress
									.setText(mainDetail.getString("province")
											+ mainDetail.getString("city")
											+ mainDetail.getString("district")
											+ mainDetail.getString("address"));
							// 总金额
							String settle = mainDetail.getString("settle");
							// A blank or "null" settle shows "0.0". The status check below may
							// then overwrite this text.
							if (!"".equals(settle) && !"null".equals(settle)) {
								totle_money.setText(settle);
							} else {
								totle_money.setText("0.0");
							}

							// This override must stay after the settle branch. If it were moved
							// above, settle would overwrite "未结算" for statuses "-1" and "0".
							if (statu.equals("-1") || statu.equals("0")) {
								totle_money.setText("未结算");
							}

							// 红包
							String couponsDiscount = mainDetail
									.getString("couponsDiscount");
							// The red packet, points, freight and discount fields share one rule:
							// the server string is shown as it is, and a blank or "null" value
							// becomes "0.0", whatever the status.
							if (!"".equals(couponsDiscount)
									&& !"null".equals(couponsDiscount)) {
								red_deductible.setText(couponsDiscount);
							} else {
								red_deductible.setText("0.0");
							}
							// 积分
							String scoreDiscount = mainDetail
									.getString("scoreDiscount");
							if (!"".equals(scoreDiscount)
									&& !"null".equals(scoreDiscount)) {
								integration_deductible.setText(scoreDiscount);
							} else {
								integration_deductible.setText("0.0");
							}
							// 运费
							String actualFreight = mainDetail
									.getString("actualFreight");
							if (!"".equals(actualFreight)
									&& !"null".equals(actualFreight)) {
								freight.setText(actualFreight);
							} else {
								freight.setText("0.0");
							}
							// 优惠
							String discount = mainDetail.getString("discount");
							if (!"".equals(discount) && !"null".equals(discount)) {
								preferential.setText(discount);
							} else {
								preferential.setText("0.0");
							}
							// 实付
							String payCount = mainDetail.getString("payCount");
							if (!"".equals(payCount) && !"null".equals(payCount)) {
								money.setText(payCount);
							} else {
								money.setText("0.0");
							}
							// Like the total, the paid amount is replaced by "未结算" for statuses
							// "-1" and "0", after its value has already been set.
							if (statu.equals("-1") || statu.equals("0")) {
								money.setText("未结算");
							}

							// 抓取每个商品
							for (int i = 0; i < array.length(); i++) {
								OrderView line = new OrderView();
								JSONObject obj = array.getJSONObject(i);
								// The image address is built from the line code. For example, code
								// "A12" gives BASE_IMAGE_URL + "A12" + END_IMAGE_URL1.
								line.ImgOrder = RequestUrl.BASE_IMAGE_URL
										+ obj.getString("code")
										+ RequestUrl.END_IMAGE_URL1;
								line.count = obj.getInt("quantity") + "";
								line.textName = obj.getString("name");

								// The line price follows the order status: "未结算" for "-1" and "0",
								// otherwise the line's settle, or "0.0" when that is blank. A
								// blank or "null" statu leaves TextMoney unassigned here.
								if (!"".equals(statu) && !"null".equals(statu)) {
									if (statu.equals("-1")
											|| statu.equals("0")) {
										line.TextMoney = "未结算";
									} else {
										String lineSettle = obj
												.getString("settle");
										if (!"".equals(lineSettle)
												&& !"null".equals(lineSettle)) {
											line.TextMoney = lineSettle;
										} else {
											line.TextMoney = "0.0";
										}
									}
								}
								// getBoolean throws if isCancel is absent, which ends the loop at
								// this line.
								line.cancelled = obj.getBoolean("isCancel");
								String lineRevenue = obj
										.getString("revenue");
								if (!"".equals(lineRevenue)
										&& !"null".equals(lineRevenue)) {
									line.TextFreezeMoney = lineRevenue;
								} else {
									line.TextFreezeMoney = "0.0";
								}

								String predictWeight = obj
										.getString("predictWeight");
								// The string check screens out blank and "null". getInt then reads
								// the number and drops any fraction, so 250.6 shows as "250".
								if (!"".equals(predictWeight)
										&& !"null".equals(predictWeight)) {
									line.textEstimatWeight = obj
											.getInt("predictWeight") + "";
								} else {
									line.textEstimatWeight = "0";
								}
								String realWeight = obj.getString("realWeight");
								if (!"".equals(realWeight)
										&& !"null".equals(realWeight)) {
									line.textWeight = obj.getInt("realWeight")
											+ "";
								} else {
									line.textWeight = "0";
								}
								String unit = obj.getString("unit");
								if (!"".equals(unit) && !"null".equals(unit)) {
									// A unit of "500g" is shown as "g", other units pass through
									// unchanged, and a blank or "null" unit also falls back to
									// "g".
									if ("500g".equals(unit)) {
										line.unit = "g";
									} else {
										line.unit = obj.getString("unit");
									}
								} else {
									line.unit = "g";
								}

								String createTime = obj
										.getString("createTime");
								System.out.println("delivery>>>>>>"
										+ createTime);
								if (!"".equals(createTime)
										&& !"null".equals(createTime)) {
									long time = Long.parseLong(createTime);
									String timeDate = TimeUtil
											.longFormatDateTime(time);
									line.textTime = timeDate;
								} else {
									line.textTime = "";
								}
								// Every line carries the order-level statu, along with its own id
								// and code, for the adapter to use.
								line.state = statu;
								line.id = obj.getInt("id") + "";
								line.code = obj.getString("code");
								orderView.add(line);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This runs after success and also after a JSONException, so a partial
						// parse still shows the lines collected so far. A new adapter is created
						// each time this runs.
						mAdapter = new OrderViewAdapter(mContext, orderView);
						listView.setAdapter(mAdapter);
					}
				});
	}

	/**
	 * Requests cancellation of one goods line by id and toasts the server's msg on success and on
	 * failure. Neither orderView nor the adapter is changed here.
	 */
	public void cancelLine(String id, int pos) {

		VolleyHelper.cancelLine(mContext, id, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				// On failure the msg toast still appears. If msg is missing, the JSONException is
				// printed and the second return exits.
				if (!isSuccess(response)) {
					try {
						String msg = response.getString("msg");
						ToastUtils.show(mContext, msg, Toast.LENGTH_LONG);
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}
				try {
					String msg = response.getString("msg");
					ToastUtils.show(mContext, msg, Toast.LENGTH_LONG);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static handle is cleared only while it still points here. Destroying an older
		// instance after a newer onCreate therefore keeps the newer one.
		if (mActivity == this) {
			mActivity = null;
		}
	}

	@Override
	public void loadNetData() {

	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtnBack)) {
			finish();
		} else if (v.equals(mHome)) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}
	}

}
