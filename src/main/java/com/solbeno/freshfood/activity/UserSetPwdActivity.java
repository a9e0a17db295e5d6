/*
 * Second step of password recovery: reads the phone and SMS code passed by UserGetPwdActivity and
 * collects a new password twice. It sends the reset request only when the two entries match.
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
import android.widget.Toast;

import com.android.volley.Response;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.ToastUtils;

import org.json.JSONObject;

/** 设置新密码界面 **/
public class UserSetPwdActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mBtnBack;
	private ImageView mHome;

	private EditText mEditNewPsd;
	private EditText mEditSurePsd;
	private Button mbtnSub;
	/**
	 * Both come from the intent extras in onCreate and are null when the extras are missing.
	 */
	private String phone;
	private String sms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_set_pwd);
		sms = getIntent().getStringExtra("sms");
		phone = getIntent().getStringExtra("phone");
		initView();
	}

	private void initView() {
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mHome = (ImageView) findViewById(R.id.tab_main_nav_ivIcon);
		mEditNewPsd = (EditText) findViewById(R.id.EditNewPsd);
		mEditSurePsd = (EditText) findViewById(R.id.EditSurePsd);
		mbtnSub = (Button) findViewById(R.id.btnSub);
		mBtnBack.setOnClickListener(this);
		mHome.setOnClickListener(this);
		mbtnSub.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtnBack)) {
			finish();
		} else if (v.equals(mHome)) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		} else if(v.equals(mbtnSub)){//修改新密码
			
			// Both entries are trimmed, so spaces at either end are not part of the password sent.
			String newPassword = mEditNewPsd.getText().toString().trim();
			if(TextUtils.isEmpty(newPassword)){
				ToastUtils.show(mContext, "新密码不能为空!", Toast.LENGTH_LONG);
			}else{
				String surePassword = mEditSurePsd.getText().toString().trim();
				// The new password is already known to be non-empty, so an empty confirmation
				// fails here too.
				if(!surePassword.equals(newPassword)){
					ToastUtils.show(mContext, "输入的两次密码不一致!", Toast.LENGTH_LONG);
				}else{
					// The server checks the SMS code at this point, so a wrong code from the
					// previous screen only shows up as a failed reset.
					VolleyHelper.getResetpassword(mContext, phone, newPassword, sms, new Response.Listener<JSONObject>(){
						@Override
						public void onResponse(JSONObject response) {
							if(isSuccess(response)){
								ToastUtils.show(mContext, "密码修改成功!", Toast.LENGTH_LONG);
								// MainActivity is started without finishing this activity, so this
								// screen stays on the back stack.
								Intent it = new Intent(UserSetPwdActivity.this, MainActivity.class);
								startActivity(it);
							}else{
								ToastUtils.show(mContext, "密码修改失败!", Toast.LENGTH_LONG);
							}
						}
					});
				}
			}	
		}
	}

	@Override
	public void loadNetData() {

	}
}
