/*
 * Collects signup details, checks them locally and submits a registration through VolleyHelper;
 * separately, it requests an SMS verification code with a 60-second resend countdown. Every wired
 * view sends its clicks to onClick, which dispatches by comparing the clicked view. The code
 * button disables itself and seeds mTimeCount before posting the first tick to mHandler, which
 * then reschedules itself until the count runs out. A failed code request and onDestroy both
 * cancel the pending tick, and the agreed flag gates the signup branch.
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

import org.json.JSONException;
import org.json.JSONObject;

public class UserSignupActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton mBtnBack;
	private ImageView mHome;
	
	private EditText mEditUserName,mEditPsd,mEditSurePsd,mEditPhone,mEditSMS;
	private Button mBtnSignup;
	private ImageView mAgree;
	private TextView mTextPact;
	private TextView mvalidateCode;
	// whether the user has accepted the signup pact
	private boolean agreed=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_signup);
		initView();
	}
	/**
	 * Looks up every view from activity_user_signup and routes all their clicks to this activity's
	 * onClick, so a new clickable view needs both a lookup and a listener here.
	 */
	private void initView() {
		mBtnBack = (ImageButton)findViewById(R.id.btnBack);
		mHome = (ImageView)findViewById(R.id.tab_main_nav_ivIcon);
		mEditUserName = (EditText)findViewById(R.id.EditName);
		mEditPsd = (EditText)findViewById(R.id.EditPsd);
		mEditSurePsd = (EditText)findViewById(R.id.EditSurePsd);
		mEditPhone = (EditText)findViewById(R.id.EditPhone);
		mEditSMS = (EditText)findViewById(R.id.EditSMS);
		mvalidateCode = (TextView)findViewById(R.id.validateCode);
		mBtnSignup = (Button)findViewById(R.id.btnSignUp);
		mAgree = (ImageView)findViewById(R.id.agree);
		mTextPact = (TextView)findViewById(R.id.TextPact);
		mBtnBack.setOnClickListener(this);
		mHome.setOnClickListener(this);
		mBtnSignup.setOnClickListener(this);
		mAgree.setOnClickListener(this);
		mTextPact.setOnClickListener(this);
		mvalidateCode.setOnClickListener(this);
	}
	
	/**
	 * Seconds left before another code can be requested; it is set to 60 by the code button and
	 * decremented only by mHandler.
	 */
	private int mTimeCount;
	
	// counts down once per second until the verification code can be requested again
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Each tick shows the current count and then decrements it. Starting at 60,
					// the label runs from 60 down to 1 over about a minute. The tick that finds 0
					// restores the label, colour and clickability instead of rescheduling.
					if(mTimeCount > 0){
						mvalidateCode.setText("短信已发出("+mTimeCount+")");
						mTimeCount--;
						mHandler.sendEmptyMessageDelayed(0, 1000);
					}else{
						mvalidateCode.setText("获取验证码");	
						mvalidateCode.setBackgroundColor(getResources().getColor(R.color.green));
						mvalidateCode.setClickable(true);
					}
					break;
	
				default:
					break;
				}
			}
	};
	
	@Override
	public void onClick(View pView) {
		if(pView.equals(mBtnBack)){
			finish();
		}else if(pView.equals(mHome)){
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}else if(pView.equals(mBtnSignup)){
			// While the pact is unchecked, a tap on the signup button does nothing and shows no
			// message.
			if (agreed) {
				// Fields are checked in form order, and the first failure shows a toast and
				// returns, so only one problem is reported per tap. Inputs are trimmed first, so
				// text made only of whitespace counts as empty.
				final String name = mEditUserName.getText().toString().trim();
				if(TextUtils.isEmpty(name)){
					ToastUtils.show(mContext, "用户名不能为空!", Toast.LENGTH_LONG);
					return;
				}
				String pass = mEditPsd.getText().toString().trim();
				if(TextUtils.isEmpty(pass)){
					ToastUtils.show(mContext, "密码不能为空!", Toast.LENGTH_LONG);
					return;
				}
				String surePass = mEditSurePsd.getText().toString().trim();
				if(!surePass.equals(pass)){
					ToastUtils.show(mContext, "两次密码输入不一致，请重新输入!", Toast.LENGTH_LONG);
					return;
				}
				final String phoneNo = mEditPhone.getText().toString().trim();
				if(TextUtils.isEmpty(phoneNo)){
					ToastUtils.show(mContext, "手机号不能为空!", Toast.LENGTH_LONG);
					return;
				}
				String sms = mEditSMS.getText().toString().trim();
				if(TextUtils.isEmpty(sms)){
					ToastUtils.show(mContext, "验证码不能为空!", Toast.LENGTH_LONG);
					return;
				}
				// isSuccess is inherited. On success the screen closes and the server's msg is
				// toasted; on failure only the msg is shown. A response without msg throws
				// JSONException, which is printed, and the user sees no message.
				VolleyHelper.register(mContext, sms, phoneNo, name, pass, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if(isSuccess(response)){
							finish();
							String msg;
							try {
								msg = response.getString("msg");
								ToastUtils.show(mContext, msg, Toast.LENGTH_LONG);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							String msg;
							try {
								msg = response.getString("msg");
								ToastUtils.show(mContext, msg, Toast.LENGTH_LONG);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
			
		}else if(pView.equals(mAgree)){
			// agreed starts true, so the box counts as checked until the first tap. Each tap flips
			// the flag and swaps the checkbox image to match.
			if (agreed) {
				mAgree.setImageResource(R.drawable.widget_checkbox_n);
				agreed=false;
			} else {
				mAgree.setImageResource(R.drawable.widget_checkbox_o);
				agreed=true;
			}
		}else if(pView.equals(mTextPact)){
			Intent it = new Intent(this, UserSignupPactActivity.class);
			startActivity(it);
		}else if(pView.equals(mvalidateCode)){
			String phoneNo = mEditPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNo)) {
				ToastUtils.show(mContext, "请输入手机号码!", Toast.LENGTH_LONG);
				return ; 
			}else if(!NumberUtil.patternPhoneNumber(phoneNo)){
				ToastUtils.show(mContext, "请输入正确的手机号码!", Toast.LENGTH_LONG);
				return ; 
			}
			// The button is disabled and the countdown started before the request goes out, so
			// further taps cannot send another request while one is pending or during the 60
			// seconds.
			mvalidateCode.setBackgroundColor(getResources().getColor(R.color.grayccc));
			mvalidateCode.setClickable(false);
			mTimeCount = 60;
			mHandler.sendEmptyMessage(0);
			VolleyHelper.getSmsData(mContext, phoneNo, "1", new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if(isSuccess(response)){
						response.optString("content");
					}else{
						// A rejected request cancels the queued tick and restores the button at
						// once, so the user can retry without waiting out the countdown.
						mHandler.removeMessages(0);
						mvalidateCode.setText("获取验证码");	
						mvalidateCode.setBackgroundColor(getResources().getColor(R.color.green));
						mvalidateCode.setClickable(true);
					}
				}
			});
		
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued tick so the handler does not update mvalidateCode after the activity is
		// destroyed.
		mHandler.removeMessages(0);
	}
	
	@Override
	public void loadNetData() {
	}
}
