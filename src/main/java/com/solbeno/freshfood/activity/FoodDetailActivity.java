/*
 * Builds one good's detail screen from the launching intent. The "name" extra becomes the navbar
 * title, and the "url" extra is loaded by VolleyHelper into the detail image, with default_banner
 * passed for both drawable arguments. Nothing else is fetched, so loadNetData stays empty.
 */
package com.solbeno.freshfood.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbeno.freshfood.R;
import com.solbeno.freshfood.volley.manager.VolleyHelper;

/**
 * A good's description: its name as title and the description picture from the "url" extra.
 */
public class FoodDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_detail);
		((TextView) findViewById(R.id.textNavbarTitle)).setText(getIntent().getStringExtra("name"));
		findViewById(R.id.btnBack).setOnClickListener(this);
		ImageView img = (ImageView) findViewById(R.id.imgDetail);
		// 0 for both limits keeps the picture at full size.
		VolleyHelper.loadImageByVolley(getIntent().getStringExtra("url"), img,
				R.drawable.default_banner, R.drawable.default_banner, 0, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Only btnBack is wired to this listener, so every click closes the screen.
		finish();
	}

	@Override
	public void loadNetData() {

	}
}
