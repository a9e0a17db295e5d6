/*
 * Shows the signup agreement layout opened from the signup screen's pact link; the back button
 * closes it and the home icon starts MainActivity.
 */
package com.solbeno.freshfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solbeno.freshfood.R;

public class UserSignupPactActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton mBtnBack;
	private ImageView mHome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_signup_pact);
		initView();
	}

	private void initView() {
		mBtnBack = (ImageButton)findViewById(R.id.btnBack);
		mHome = (ImageView)findViewById(R.id.tab_main_nav_ivIcon);
		mBtnBack.setOnClickListener(this);
		mHome.setOnClickListener(this);
	}

	/**
	 * Home starts MainActivity without finishing this screen, so this screen stays on the back
	 * stack.
	 */
	@Override
	public void onClick(View pView) {
		if(pView.equals(mBtnBack)){
			finish();
		}else if(pView.equals(mHome)){
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}
	}

	@Override
	public void loadNetData() {
	}
}
