/*
 * Member sign-in screen: checks that both fields are filled in, sends the login request, and on
 * success copies the returned profile into the shared App.mUser before closing. It also links to
 * the sign-up and forgotten-password screens.
 */
package com.solbeno.freshfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.data.User;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 会员登录界面 **/
public class UserSigninActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mBtnBack;

	private EditText mEditUserName;
	private EditText mEditPsd;
	private Button mBtnSignin;
	private TextView mTextSignUp;
	private TextView mTextForgetPsd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_signin);
		initView();
	}

	private void initView() {
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mEditUserName = (EditText) findViewById(R.id.EditUserName);
		mEditPsd = (EditText) findViewById(R.id.EditPsd);
		mBtnSignin = (Button) findViewById(R.id.btnSignin);
		mTextSignUp = (TextView) findViewById(R.id.TextSignUp);
		mTextForgetPsd = (TextView) findViewById(R.id.TextForgetPsd);

		mBtnBack.setOnClickListener(this);
		mBtnSignin.setOnClickListener(this);
		mTextSignUp.setOnClickListener(this);
		mTextForgetPsd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtnBack)) {
			finish();
		} else if (v.equals(mBtnSignin)) {
			//登录
			final String mobile = mEditUserName.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				ToastUtils.show(mContext, "用户名不能为空!", Toast.LENGTH_LONG);
			} else {
				final String password = mEditPsd.getText().toString().trim();
				if (TextUtils.isEmpty(password)) {
					ToastUtils.show(mContext, "密码不能为空!", Toast.LENGTH_LONG);
				} else {
					// The stored account and password are written only inside this callback and
					// only after a successful reply.
					VolleyHelper.login(mContext, mobile, password, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							if (isSuccess(jsonObject)) {
								try {
									// All required fields are read with get* methods before any
									// state is written, so a missing id, loginName, mobile,
									// headPic or shoppingCartSkuNum throws into the catch. In that
									// case App.mUser and mCookie are left unchanged and the screen
									// stays open with no message.
									JSONObject content = jsonObject.getJSONObject("content");
									int id = content.getInt("id");
									String loginName = content.getString("loginName");
									// This mobile shadows the one typed in, so the account stored
									// below is the server's value, not the raw input.
									String mobile = content.getString("mobile");
									String headPic = content.getString("headPic");
									// balance, freeze and score fall back to "0.0", "0.0" and "0"
									// when the server leaves them out.
									String balance = content.optString("balance", "0.0");
									String freeze = content.optString("freeze", "0.0");
									String score = content.optString("score", "0");
									int shoppingCartSkuNum = content.getInt("shoppingCartSkuNum");
									mCookie.set("password", password);
									mCookie.set("account",mobile);
									App.mUser.memberId = id + "";
									App.mUser.isLogin = true;
									App.mUser.mobile= mobile;
									App.mUser.headPic = headPic;
									App.mUser.balance = balance;
									App.mUser.freeze = freeze;
									App.mUser.score = score;
									App.mUser.loginName = loginName;
									App.mUser.shoppingCartSkuNum = shoppingCartSkuNum;
									
									// The address is optional; when it is absent, any address kept
									// from an earlier login is cleared.
									JSONObject json = content.optJSONObject("memberAddress");
									if(json != null){
										App.mUser.memberAddress = new User.MemberAddress();
										App.mUser.memberAddress.province = json.optString("province");
										App.mUser.memberAddress.city = json.optString("city");
										App.mUser.memberAddress.district = json.optString("district");
										App.mUser.memberAddress.districtId = json.optString("districtId");
										App.mUser.memberAddress.homeAddress = json.optString("homeAddress");
										App.mUser.memberAddress.receiver = json.optString("receiver");
										App.mUser.memberAddress.stationId = json.optString("stationId");
										App.mUser.memberAddress.village = json.optString("village");
										App.mUser.memberAddress.villageId = json.optString("villageId");
										
									} else {
										App.mUser.memberAddress = null;
									}
									
									finish();
									ToastUtils.show(mContext, "登录成功", Toast.LENGTH_LONG);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							} else {
								// If the failure reply has no "msg" field, msg stays null and null
								// is passed on to ToastUtils.show.
								String msg = null;
								try {
									msg = jsonObject.getString("msg");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ToastUtils.show(mContext, msg, Toast.LENGTH_LONG);
							}
						}
					});
				}
			}
		} else if (v.equals(mTextSignUp)) {
			//标有 注册的文字按钮
			Intent it = new Intent(this, UserSignupActivity.class);
			startActivity(it);
		} else if (v.equals(mTextForgetPsd)) {
			//标有 忘记密码的文字按钮
			Intent it = new Intent(this, UserGetPwdActivity.class);
			startActivity(it);
		}
	}

	@Override
	public void loadNetData() {

	}
}
