/*
 * Runs the first step of password recovery. It checks the phone number, asks the server to text a
 * verification code, and shows a 60-second countdown on the code button. "Next" only checks the
 * fields on the device; the phone and code are passed to UserSetPwdActivity, which sends them
 * along with the new password.
 */
package com.solbeno.freshfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.NumberUtil;
import com.solbeno.util.ToastUtils;

import org.json.JSONObject;

/** 找回密码 **/
public class UserGetPwdActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mBtnBack;
	private ImageView mHome;

	private EditText mEditPhone;
	private EditText mEditSMS;
	private TextView mvalidateCode;
	private Button mNext;

	/**
	 * Seconds left before the code button can be pressed again; set to 60 when a code is requested
	 * and counted down by mHandler.
	 */
	private int mTimeCount;
	/**
	 * Message 0 is one countdown tick: while the count is above zero it shows the count,
	 * decrements it and schedules the next tick one second later. At zero it restores the label,
	 * the green background and clickability, so a count of 60 shows 60 down to 1 and resets on the
	 * 61st tick.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (mTimeCount > 0) {
					mvalidateCode.setText("短信已发出(" + mTimeCount + ")");
					mTimeCount--;
					mHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					mvalidateCode.setText("获取验证码");
					mvalidateCode.setBackgroundColor(getResources().getColor(R.color.green));
					mvalidateCode.setClickable(true);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_get_pwd);
		initView();
	}

	private void initView() {
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mHome = (ImageView) findViewById(R.id.tab_main_nav_ivIcon);
		mEditPhone = (EditText) findViewById(R.id.EditPhone);
		mEditSMS = (EditText) findViewById(R.id.EditSMS);
		mvalidateCode = (TextView) findViewById(R.id.TextSMS);
		mNext = (Button) findViewById(R.id.Next);
		mBtnBack.setOnClickListener(this);
		mHome.setOnClickListener(this);
		mNext.setOnClickListener(this);
		mvalidateCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtnBack)) {
			finish();
		} else if (v.equals(mHome)) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		} else if(v.equals(mNext)){
			// Only checks format and that the fields are not empty; the code is not checked
			// against the server here.
			final String phone = mEditPhone.getText().toString().trim();
			if(TextUtils.isEmpty(phone)){
				ToastUtils.show(mContext, "请输入手机号码!", Toast.LENGTH_LONG);
			} else if(!NumberUtil.patternPhoneNumber(phone)){
				ToastUtils.show(mContext, "请输入正确的手机号码!", Toast.LENGTH_LONG);
			} else {
				final String sms = mEditSMS.getText().toString().trim();
				if(TextUtils.isEmpty(sms)){
					ToastUtils.show(mContext, "验证码不能为空!", Toast.LENGTH_LONG);
				} else {
					Intent it = new Intent(this, UserSetPwdActivity.class);
					it.putExtra("phone", phone);
					it.putExtra("sms", sms);
					startActivity(it);
				}
			}
		} else if (v.equals(mvalidateCode)) {
			String phoneNumber = mEditPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNumber)) {
				ToastUtils.show(mContext, "请输入手机号码!", Toast.LENGTH_LONG);
			}else if(!NumberUtil.patternPhoneNumber(phoneNumber)){
				ToastUtils.show(mContext, "请输入正确的手机号码!", Toast.LENGTH_LONG);
			}else {
				// The button is disabled and the countdown starts before the SMS request is sent,
				// so repeated taps cannot send more requests while one is pending.
				mvalidateCode.setBackgroundColor(getResources().getColor(R.color.grayccc));
				mvalidateCode.setClickable(false);
				mTimeCount = 60;
				mHandler.sendEmptyMessage(0);
				VolleyHelper.getSmsData(mContext, phoneNumber, "0", new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (isSuccess(response)) {
							response.optString("content");
						} else {
							// A failed send cancels the pending tick and restores the button at
							// once, rather than waiting for the countdown to finish.
							mHandler.removeMessages(0);
							mvalidateCode.setText("获取验证码");
							mvalidateCode.setBackgroundColor(getResources().getColor(R.color.green));
							mvalidateCode.setClickable(true);
						}
					}
				});
			}
		}
	}

	@Override
	public void loadNetData() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the handler no longer updates this activity's views after it
		// is destroyed.
		mHandler.removeMessages(0);
	}
}
