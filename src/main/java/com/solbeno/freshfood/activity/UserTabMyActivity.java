/*
 * Shows the signed-in user's account page, with balance, frozen amount, points and counts of cart
 * items, orders and favourites, plus shortcuts to related screens. initView wires the views and
 * sets each count to zero. Every onResume then calls refreshData, which asks the server through
 * VolleyHelper.findBasicNum for the stored account's figures and fills the views when the response
 * succeeds. The name and avatar come from App.mUser rather than from the response. Logging out
 * goes through a confirm dialog that clears the stored credentials and the shared user object.
 */
package com.solbeno.freshfood.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.view.CircleImageView;
import com.solbeno.freshfood.volley.manager.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTabMyActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton mBtnBack;
	private ImageView mHome;
	
	private CircleImageView avatar;
	private TextView textUserName,textBalancePrice,textfFreezePrice,textPoint,
	mTextCartCount,mTextMyOrderCount,mTextFavoriteCount;
	private LinearLayout llayoutCart,llayoutOrder,llayoutFav,llayoutAdvise,
	llayoutPoint,llayoutPaymentRecord,llayoutPayment,llayoutRedBag,llayoutPointRecord,
	llayoutChangePwd,llayoutContactUs;
	private Button btnQuit;
	private Button btnRecharge;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_my);
		initView();
		loadData();
	}

	/**
	 * Every clickable row is routed to onClick here, so a new row needs both a findViewById lookup
	 * and a setOnClickListener call.
	 */
	private void initView() {
		mBtnBack = (ImageButton)findViewById(R.id.btnBack);
		mHome = (ImageView)findViewById(R.id.tab_main_nav_ivIcon);
		avatar = (CircleImageView)findViewById(R.id.avatar);
		textUserName = (TextView)findViewById(R.id.textUserName);
		textBalancePrice=(TextView)findViewById(R.id.textBalancePrice);
		textfFreezePrice = (TextView)findViewById(R.id.textfFreezePrice);
		btnRecharge = (Button)findViewById(R.id.button1);
		textPoint = (TextView)findViewById(R.id.textPoint);
		llayoutCart = (LinearLayout)findViewById(R.id.llayoutCart);
		llayoutOrder = (LinearLayout)findViewById(R.id.llayoutOrder);
		llayoutFav = (LinearLayout)findViewById(R.id.llayoutFav);
		llayoutAdvise = (LinearLayout)findViewById(R.id.llayoutAdvise);
		llayoutPoint = (LinearLayout)findViewById(R.id.llayoutPoint);
		llayoutPaymentRecord =(LinearLayout)findViewById(R.id.llayoutPaymentRecord);
		llayoutPayment = (LinearLayout) findViewById(R.id.llayoutPayment);
		llayoutRedBag = (LinearLayout) findViewById(R.id.llayoutRedBag);
		llayoutPointRecord = (LinearLayout) findViewById(R.id.llayoutPointRecord);
		llayoutChangePwd = (LinearLayout) findViewById(R.id.llayoutChangePwd);
		llayoutContactUs = (LinearLayout) findViewById(R.id.llayoutContactUs);
		btnQuit = (Button)findViewById(R.id.btnQuit);
		mBtnBack.setOnClickListener(this);
		mHome.setOnClickListener(this);
		btnRecharge.setOnClickListener(this);
		llayoutCart.setOnClickListener(this);
		llayoutOrder.setOnClickListener(this);
		llayoutFav.setOnClickListener(this);
		llayoutAdvise.setOnClickListener(this);
		llayoutPoint.setOnClickListener(this);
		llayoutPaymentRecord.setOnClickListener(this);
		llayoutPayment.setOnClickListener(this);
		llayoutRedBag.setOnClickListener(this);
		llayoutPointRecord.setOnClickListener(this);
		llayoutChangePwd.setOnClickListener(this);
		llayoutContactUs.setOnClickListener(this);
		btnQuit.setOnClickListener(this);

		mTextCartCount = (TextView)findViewById(R.id.textCartCount);
		mTextMyOrderCount = (TextView)findViewById(R.id.myorder);
		mTextFavoriteCount = (TextView)findViewById(R.id.mycollect);
		// The counts start at zero through the same format strings, so the labels read sensibly
		// until refreshData's response arrives.
		mTextCartCount.setText(String.format(getString(R.string.cart_count_text), 0));
		mTextMyOrderCount.setText(String.format(getString(R.string.my_order_count_text), 0));
		mTextFavoriteCount.setText(String.format(getString(R.string.favorite_count_text), 0));
	}

	/**
	 * Refreshing on every resume means figures changed on a screen opened from here, such as the
	 * payment or cart screen, show up when the user returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}

	private void refreshData(){
		// The account comes from mCookie's shared preferences under the key account. It is null
		// when that key is absent, and it is passed to the request as is.
		String account = mCookie.getShare().getString("account", null);
		mCookie.getShare().getString("password", null);
		VolleyHelper.findBasicNum(mContext, account, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				// A failed response leaves the previous values on screen and shows no message to
				// the user.
				if (isSuccess(jsonObject)) {
					try {
						JSONObject json = jsonObject.getJSONObject("content");
						// getInt throws JSONException when content has no id, and that skips every
						// update below. The other fields use opt getters, so a missing balance or
						// freeze shows 0.0, a missing score shows 0, and missing counts show 0.
						json.getInt("id");
						String balance = json.optString("balance","0.0");
						String freeze = json.optString("freeze","0.0");
						String score = json.optString("score", "0");
						int soNum = json.optInt("soNum");
						int favNum = json.optInt("favNum");
						int cartNum = json.optInt("cartNum");
						textUserName.setText(App.mUser.loginName);
						textBalancePrice.setText("￥"+balance);
						textfFreezePrice.setText("(其中冻结￥"+freeze+")");
						textPoint.setText(score);
						mTextCartCount.setText(String.format(getString(R.string.cart_count_text), cartNum));
						mTextMyOrderCount.setText(String.format(getString(R.string.my_order_count_text), soNum));
						mTextFavoriteCount.setText(String.format(getString(R.string.favorite_count_text), favNum));
						VolleyHelper.loadImageByVolley(App.mUser.headPic, avatar, R.drawable.user_default, R.drawable.user_default, 60, 60, 3);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	 /**
	  * The positive button clears the login flag and stored credentials, resets App.mUser and
	  * closes this screen; the negative button only dismisses the dialog.
	  */
	 private void showNoticeDialog() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("退出");
	        builder.setMessage("您要退出账号吗？");
	        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mCookie.set("UserState", false);
					mCookie.set("account", "");
					mCookie.set("password", "");
					App.mUser.reset();
					finish();
				}
			});
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
	        builder.create().show();
	    }

	/**
	 * Dispatches on the clicked view; the recharge button and the payment row both open
	 * PaymentActivity. Quit does not leave directly but goes through showNoticeDialog.
	 */
	@Override
	public void onClick(View pView) {
		if(pView.equals(mBtnBack)){
			finish();
		}else if(pView.equals(mHome)){
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}else if(pView.equals(btnRecharge)){
			Intent it = new Intent(UserTabMyActivity.this, PaymentActivity.class);
			startActivity(it);
		}else if(pView.equals(llayoutCart)){
			Intent it = new Intent(this, TabCartActivity.class);
			startActivity(it);
		}else if(pView.equals(llayoutOrder)){
			Intent it = new Intent(this, MyOrderActivity.class);
			startActivity(it);
		}else if(pView.equals(llayoutFav)){
			Intent it = new Intent(this, UserFoodsFavActivity.class);
			startActivity(it);
		}else if(pView.equals(llayoutAdvise)){
			Intent it = new Intent(this, AdviseRecordActivity.class);
			startActivity(it);
		}else if(pView.equals(llayoutPoint)){
			Intent it = new Intent(this, AccountRecordActivity.class);
			startActivity(it);
		}else if(pView.equals(llayoutPaymentRecord)){
			Intent it = new Intent(this, PaymentRecordActivity.class);
			startActivity(it);
		}else if(pView.equals(llayoutPayment)){
			Intent it = new Intent(this, PaymentActivity.class);
			startActivity(it);
		}else if(pView.equals(llayoutRedBag)){
			Intent it = new Intent(this, MyRedBagActivity.class);
			startActivity(it);
		}else if(pView.equals(llayoutPointRecord)){
			Intent it = new Intent(this, PointRecordActivity.class);
			startActivity(it);
		}else if(pView.equals(llayoutChangePwd)){
			Intent it = new Intent(this, UserChangePwdActivity.class);
			startActivity(it);
		}else if(pView.equals(llayoutContactUs)){
			Intent it = new Intent(this, ContactUsActivity.class);
			startActivity(it);
		}else if(pView.equals(btnQuit)){
			showNoticeDialog();
	
		}
	}

	/**
	 * Does nothing; this screen's data is fetched by refreshData on each resume.
	 */
	@Override
	public void loadNetData() {
		 
	}
}
