/*
 * Shows the screen reached after an order is submitted and sends the user onward: each of its four
 * clickable views opens a different destination through onClick, and the system back key is
 * redirected to MainActivity. initView must run after setContentView so that findViewById can find
 * the views in activity_order_submit_result.
 */
package com.solbeno.freshfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solbeno.freshfood.R;

/**
 * 订单提交完毕返回页面
 * 
 */
public class OrderSubmitResultActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mBtnBack;
	private ImageView mHome;
	private Button btnBackMain;
	private Button btnGotoOrder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_submit_result);
		initView();
	}

	private void initView() {
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mHome = (ImageView) findViewById(R.id.tab_main_nav_ivIcon);
		btnBackMain = (Button) findViewById(R.id.btnBackMain);
		btnGotoOrder = (Button) findViewById(R.id.btnGotoOrder);
		
		mBtnBack.setOnClickListener(this);
		mHome.setOnClickListener(this);
		btnBackMain.setOnClickListener(this);
		btnGotoOrder.setOnClickListener(this);
	}

	@Override
	public void loadNetData() {

	}
	
	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		// Replaces the default back handling without calling super, so the system back key never
		// closes this screen. It starts MainActivity instead.
		Intent it = new Intent(this, MainActivity.class);
		startActivity(it);
	}

	@Override
	public void onClick(View v) {
		// The on-screen back button is the only path here that calls finish(). mHome and
		// btnBackMain both start MainActivity.
		if (v.equals(mBtnBack)) {
			finish();
		} else if (v.equals(mHome)) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		} else if (v.equals(btnBackMain)) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		} else if (v.equals(btnGotoOrder)) {
			Intent it = new Intent(this, MyOrderActivity.class);
			// The MyOrderActivity flag is set to true in the intent before launching, for
			// MyOrderActivity to read.
			it.putExtra(MyOrderActivity.INTENT_EXTRA_RETURN_MAIN_ACTIVITY, true);
			startActivity(it);
		}
	}

}
