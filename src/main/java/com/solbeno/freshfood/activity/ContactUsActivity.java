/*
 * Shows the service phone, fax, email, hours and address fetched from the server. The phone icon
 * opens a confirm dialog that calls the number currently displayed. The back button finishes the
 * screen, and the home icon starts MainActivity. The request is sent from initView; loadNetData is
 * empty, so loadData adds only the offline prompt when there is no connection.
 */
package com.solbeno.freshfood.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.volley.manager.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener{

	private TextView servPhone;
	private TextView servFax;
	private TextView servEmail;
	private TextView servTime;
	private TextView servAddress;
	private ImageView mImgSerPhone;

	private ImageView mHome;
	private ImageButton mBtnBack;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
		// Views must be found before the request goes out, because the response handler writes
		// straight into them.
		initView();
		loadData();
	}
	
	private void initView() {
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mHome = (ImageView) findViewById(R.id.tab_main_nav_ivIcon);
		mImgSerPhone=(ImageView) findViewById(R.id.ImgSerPhone);

		servPhone=(TextView) findViewById(R.id.servPhone);
		servFax=(TextView)findViewById(R.id.servFax);
		servEmail=(TextView)findViewById(R.id.servEmail);
		servTime=(TextView)findViewById(R.id.servTime);
		servAddress=(TextView)findViewById(R.id.servAddress);



		showData();

		
		mBtnBack.setOnClickListener(this);
		mHome.setOnClickListener(this);
		mImgSerPhone.setOnClickListener(this);
	}

	private void showData() {
		VolleyHelper.getConnectUs(mContext, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				if(isSuccess(response)){
					// getString throws on a missing key, and the catch stops there. For example,
					// if "serviceTime" is absent, the phone, fax and email are filled, while the
					// hours and address keep their layout text.
					try {
						JSONObject jsonData = response.getJSONObject("content");
					    servPhone.setText(jsonData.getString("serviceCall"));
						servFax.setText(jsonData.getString("serviceFax"));
						servEmail.setText(jsonData.getString("serviceEmail"));
						servTime.setText(jsonData.getString("serviceTime"));
						servAddress.setText(jsonData.getString("serviceAddress"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}
	private void showNoticeDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The number is read from the TextView when the dialog opens, so before the response
		// arrives it is whatever the layout shows.
		builder.setMessage("拨打电话:"+servPhone.getText().toString().trim()+"?");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 拨打Call
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+servPhone.getText().toString().trim()));
						startActivity(intent);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by comparing the clicked view with the stored references.
		if (v.equals(mBtnBack)) {
			
			this.finish();
			
		} else if (v.equals(mHome)) {
			
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}else if(v.equals(mImgSerPhone)){
			showNoticeDialog();
		}
		
	}

	@Override
	public void loadNetData() {
	}
}
