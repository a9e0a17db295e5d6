/*
 * Routes the user onward from the guide's start button. If no city name is saved in the shared
 * preferences behind mCookie, it opens CitySelectActivity. Otherwise it rebuilds the request URLs
 * for the saved city id and opens MainActivity. The guide then finishes, so Back from the next
 * screen does not return here.
 */
package com.solbeno.freshfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solbeno.freshfood.R;
import com.solbeno.freshfood.constants.Constant;
import com.solbeno.freshfood.constants.RequestUrl;

/**
 * Shown on the first start of a version. The start button goes on as the splash would.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.btnStart).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		String city = mCookie.getShare().getString(Constant.SELECT_CITY, null);
		// TextUtils.isEmpty treats a missing key (null default) and an empty saved name alike.
		if (TextUtils.isEmpty(city)) {
			intent.setClass(mContext, CitySelectActivity.class);
		} else {
			// Runs before MainActivity starts, so the static URL fields are rebuilt before the
			// next screen opens.
			RequestUrl.init(mCookie.getShare().getString(Constant.SELECT_CITYID, null));
			intent.setClass(mContext, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void loadNetData() {

	}
}
