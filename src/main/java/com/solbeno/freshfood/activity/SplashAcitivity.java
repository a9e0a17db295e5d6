/*
 * Shows the splash screen, then routes to the guide, city selection or main screen through delayed
 * messages on mHandler. loadNetData decides the route: when the stored guide value is below the
 * app's version code, message 1 opens GuideActivity after 2 s. Otherwise message 0 opens city
 * selection or MainActivity after 2 s, or, when an account and password are saved, after a
 * background login that fills App.mUser. enterMain replaces any pending message 0 so the splash
 * lasts at least 2 s from onCreate, and onDestroy drops pending messages.
 */
package com.solbeno.freshfood.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.constants.Constant;
import com.solbeno.freshfood.constants.RequestUrl;
import com.solbeno.freshfood.data.User;
import com.solbeno.freshfood.volley.manager.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashAcitivity extends BaseActivity {

	/**
	 * Set in onCreate before loading begins, so enterMain measures from the moment the splash
	 * appeared.
	 */
	private long mStartTime;

	/**
	 * Replaced by the installed version code in loadNetData; message 1 stores it as guide, so the
	 * guide shows once per version code.
	 */
	private int version = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		mStartTime = System.currentTimeMillis();
		loadData();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				// Without a saved city the user picks one; otherwise RequestUrl.init runs with the
				// saved city id before MainActivity starts.
				String city = mCookie.getShare().getString(Constant.SELECT_CITY, null);
				if (TextUtils.isEmpty(city)) {
					Intent intent = new Intent();
					intent.setClass(mContext, CitySelectActivity.class);
					startActivity(intent);
				} else {
					String cityId = mCookie.getShare().getString(Constant.SELECT_CITYID, null);
					RequestUrl.init(cityId);
					Intent intent = new Intent();
					intent.setClass(mContext, MainActivity.class);
					startActivity(intent);
				}

				finish();
				break;
			}
			case 1:
				Intent intent = new Intent();
				intent.setClass(mContext, GuideActivity.class);
				startActivity(intent);
				mCookie.set("guide", version);
				finish();
				break;
			}
		}
	};

	@Override
	public void loadNetData() {
		int guide = mCookie.getShare().getInt("guide", 0);
		version = getVersionCode(mContext);
		// getVersionCode returns 0 when the package is not found, and then this test fails because
		// the stored value defaults to 0.
		if (guide < version) {
			mHandler.sendEmptyMessageDelayed(1, 2000);
		} else {
			String account = mCookie.getShare().getString("account", null);
			String password = mCookie.getShare().getString("password", null);
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
				login(account, password);
				// A fallback in case the login answer never arrives; enterMain removes it and
				// schedules its own message 0 when the answer comes.
				mHandler.sendEmptyMessageDelayed(0, 5000);
			} else {
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}
		}
	}

	/**
	 * Goes straight to MainActivity without the splash delay.
	 */
	@Override
	protected void loadLocalData() {
		super.loadLocalData();
		Intent intent = new Intent();
		intent.setClass(mContext, MainActivity.class);
		startActivity(intent);
		finish();
	}

	private void login(String name, String password) {
		VolleyHelper.login(mContext, name, password, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (isSuccess(jsonObject)) {
					try {
						// All fields are read before App.mUser is written, so a missing field
						// throws before any of them change.
						JSONObject json = jsonObject.getJSONObject("content");
						int id = json.getInt("id");
						String loginName = json.getString("loginName");
						String mobile = json.getString("mobile");
						String headPic = json.getString("headPic");
						double balance = json.getDouble("balance");
						double freeze = json.getDouble("freeze");
						int score = json.getInt("score");
						int shoppingCartSkuNum = json.getInt("shoppingCartSkuNum");
						App.mUser.loginName = loginName;
						App.mUser.memberId = id + "";
						App.mUser.isLogin = true;
						App.mUser.mobile = mobile;
						App.mUser.headPic = headPic;
						App.mUser.balance = balance + "";
						App.mUser.freeze = freeze + "";
						App.mUser.score = score + "";
						App.mUser.shoppingCartSkuNum = shoppingCartSkuNum;

						// memberAddress is optional, and without it any earlier address on
						// App.mUser is cleared.
						JSONObject obj = json.optJSONObject("memberAddress");
						if (obj != null) {
							App.mUser.memberAddress = new User.MemberAddress();
							App.mUser.memberAddress.province = obj.optString("province");
							App.mUser.memberAddress.city = obj.optString("city");
							App.mUser.memberAddress.district = obj.optString("district");
							App.mUser.memberAddress.districtId = obj.optString("districtId");
							App.mUser.memberAddress.homeAddress = obj.optString("homeAddress");
							App.mUser.memberAddress.receiver = obj.optString("receiver");
							App.mUser.memberAddress.stationId = obj.optString("stationId");
							App.mUser.memberAddress.village = obj.optString("village");
							App.mUser.memberAddress.villageId = obj.optString("villageId");
						} else {
							App.mUser.memberAddress = null;
						}

						loadFavList();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Runs on success and on a parse failure alike, so navigation always goes
						// on.
						enterMain();
					}
				} else {
					enterMain();
					try {
						jsonObject.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void loadFavList() {
	}

	/**
	 * Reads versionCode from the package info, or returns 0 if the package lookup fails.
	 */
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void enterMain() {
		long curTime = System.currentTimeMillis();
		// An answer after 800 ms waits 1200 ms more, while one after 3000 ms sends message 0 at
		// once.
		int elapsed = (int) (curTime - mStartTime);
		mHandler.removeMessages(0);
		if (elapsed > 2000) {
			mHandler.sendEmptyMessage(0);
		} else {
			mHandler.sendEmptyMessageDelayed(0, 2000 - elapsed);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing both messages keeps a delayed navigation from opening screens after this
		// activity is destroyed.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
	}
}
