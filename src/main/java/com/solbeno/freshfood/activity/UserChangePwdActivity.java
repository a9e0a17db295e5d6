/*
 * Lets the signed-in user change their password. Three fields are checked in order: the current
 * password must not be empty, the new password must not be empty, and the confirmation must equal
 * the new password. The first failed check shows a message and stops. When all pass,
 * App.mUser.mobile, the old password and the new password are sent to the server. The server's msg
 * is shown whatever the outcome. Only on success is the new password written into mCookie under
 * "password".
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
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserChangePwdActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton mBtnBack;
	private ImageView mHome;
	private EditText mEditPsd,mEditnewPsd,mEditagainPsd;
	private Button mbtnSub;
	private String mobile="";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_user_change_pwd);

		initView();
		loadData();
	}

	private void initView() {
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mHome = (ImageView) findViewById(R.id.tab_main_nav_ivIcon);
		mEditPsd = (EditText) findViewById(R.id.EditPsd);
		mEditnewPsd = (EditText) findViewById(R.id.EditnewPsd);
		mEditagainPsd = (EditText) findViewById(R.id.EditagainPsd);
		mbtnSub = (Button) findViewById(R.id.btnSub);
		// The mobile number is read once here and identifies the account in the request.
		mobile=App.mUser.mobile;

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
		} else if (v.equals(mbtnSub)) {
			final String editPsd = mEditPsd.getText().toString().trim();
			if (TextUtils.isEmpty(editPsd)) {
				ToastUtils.show(mContext, "当前密码不能为空!", Toast.LENGTH_LONG);
				return;
			} else {
				final String editNewPsd = mEditnewPsd.getText().toString().trim();
				if (TextUtils.isEmpty(editNewPsd)) {
					ToastUtils.show(mContext, "新密码不能为空!", Toast.LENGTH_LONG);
					return;
				} else {
					final String editAgainPsd = mEditagainPsd.getText().toString()
							.trim();
					// The new password is already known to be non-empty at this point, so an empty
					// confirmation always fails this comparison.
					if (!editAgainPsd.equals(editNewPsd)) {
						ToastUtils.show(mContext, "两次密码输入不一致，请重新输入!",
								Toast.LENGTH_LONG);
						return;
					} else {

						VolleyHelper.getModifyPassword(mContext,mobile,editPsd,editNewPsd,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject arg0) {
										if (isSuccess(arg0)) {
											try {
												String msg = arg0.getString("msg");
												ToastUtils.show(mContext, msg,
														Toast.LENGTH_LONG);
											} catch (JSONException e) {
												e.printStackTrace();
											}		
											// This runs only when isSuccess holds, so a rejected
											// change leaves the stored password untouched.
											mCookie.set("password", editNewPsd);
										}else{
											try {
												String msg = arg0.getString("msg");
												ToastUtils.show(mContext, msg,
														Toast.LENGTH_LONG);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								});
						
					}
				}
			}
		}
	}
	/**
	 * Left empty, so this screen makes no network request until the user submits.
	 */
	@Override
	public void loadNetData() {
		
	}
}
