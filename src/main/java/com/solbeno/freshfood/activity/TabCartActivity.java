package com.solbeno.freshfood.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.adapter.TabCartAdapter;
import com.solbeno.freshfood.constants.Constant;
import com.solbeno.freshfood.constants.RequestUrl;
import com.solbeno.freshfood.tomain.TabCart;
import com.solbeno.freshfood.view.PullToRefreshView;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.AppUtil;
import com.solbeno.util.ToastUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabCartActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	public static TabCartActivity mActivity = null;
	private ImageButton mBtnBack,btnSort,btnUser;
	private ImageView checkAll;
	private Button btnSub;
	private TextView mTextAmount,mTextGoodsNum,textGotomain;
	private PullToRefreshView pulltorefreshview = null;
	private ListView listview = null;
	private TabCartAdapter mAdapter;
	private List<TabCart> myOrder = new ArrayList<TabCart>();
	private boolean state=true;
	private View view;
	private String userId="";
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_tab_cart);
		mActivity = this;

		initView();
		loadData();
	}

	private void initView() {

		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		btnUser = (ImageButton) findViewById(R.id.btnUser);
		btnSort = (ImageButton) findViewById(R.id.btnSort);
		checkAll = (ImageView) findViewById(R.id.checkAll);
		mTextGoodsNum = (TextView) findViewById(R.id.TextGoodsNum);
		mTextAmount = (TextView) findViewById(R.id.TextAmount);
		btnSub = (Button) findViewById(R.id.btnSub);

		pulltorefreshview = (PullToRefreshView) findViewById(R.id.activity_pulltorefreshview);
		listview = (ListView) findViewById(R.id.activity_listview);
		
		listview.setOnItemLongClickListener(this);

		pulltorefreshview.setOnHeaderRefreshListener(new HeaderRefresh());
		pulltorefreshview.setOnFooterLoadListener(new FooterLoad());

		pulltorefreshview.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));

		pulltorefreshview.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		userId=App.mUser.memberId;
		mBtnBack.setOnClickListener(this);
		btnUser.setOnClickListener(this);
		btnSort.setOnClickListener(this);
		btnSub.setOnClickListener(this);
		checkAll.setOnClickListener(this);

	}

	private void showData() {
		myOrder.clear();
		VolleyHelper.getShoppingCart(mContext, userId,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						if (isSuccess(arg0)) {
							try {
								JSONObject json=arg0.getJSONObject("content");
								double currentFreight=json.getDouble("currentFreight");
								currentFreight=Math.abs(currentFreight);//绝对值
								double discountAmount=json.getDouble("discountAmount");
								discountAmount=Math.abs(discountAmount);//绝对值
								
								JSONArray array=json.getJSONArray("skuList");
								for(int i=0;i<array.length();i++){
									TabCart redBag = new TabCart();
									JSONObject obj=array.getJSONObject(i);
									redBag.ImgCart=RequestUrl.BASE_IMAGE_URL+obj.getString("code")+RequestUrl.END_IMAGE_URL1;
									redBag.id=obj.getInt("id")+"";
									redBag.TextGoodsNum = obj.getString("code");
									redBag.TextPriceName = obj.getString("name");
									redBag.currentPrice = obj.getDouble("currentPrice");
									redBag.unitPrice=obj.getDouble("unitPrice");
									redBag.unit=obj.getString("unit");
									redBag.TextNum = obj.getInt("quantity");
									redBag.unitPriceDesc=obj.getString("unitPriceDesc");
									redBag.status=obj.getString("status");
									if(redBag.status!=null&&redBag.status.equals("1")){
										redBag.isChecked=true;
									}else{
										redBag.isChecked=false;
									}
									redBag.salesType=obj.getString("skuType");
									myOrder.add(redBag);
								}
								// last entry only carries freight and discount
								TabCart redBag = new TabCart();
								redBag.currentFreight="+￥"+currentFreight;
								redBag.discountAmount="-￥"+discountAmount;
								redBag.TextFare=currentFreight;
								redBag.TextDeals=discountAmount;
								myOrder.add(redBag);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							initData();
							loadingData();
						}
					}
				});
	}
	private void deleteData(String extCode) {

		VolleyHelper.getDeleteStu(mContext, userId,extCode,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						if (isSuccess(arg0)) {
							 myOrder.remove(pos);
							 if(myOrder.size()<2){
								 listview.setVisibility(View.GONE);
									pulltorefreshview.addView(view);
									mTextAmount.setText("0");
									mTextGoodsNum.setText("共0件商品");
									App.mUser.shoppingCartSkuNum=0;
							 }else{
								changeData();
							 }
						}
					}
				});
	}
	public void reduceData(final int position,String extCode,final String quantity) {
		final int pos=position;
		VolleyHelper.getReduceStu(mContext, userId,extCode,quantity,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						if (isSuccess(arg0)) {
							reduceData(pos);
						}else{
							String msg = arg0.optString("msg");
							ToastUtils.show(mContext, msg, Toast.LENGTH_LONG);
							myOrder.get(pos).state1=false;
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}
	public void addData(final int position,String extCode,final int quantity) {
		final int pos=position;
		VolleyHelper.addCart(mContext, userId,extCode,quantity,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						if (isSuccess(arg0)) {
							addData(pos);
						}else{
							String msg = arg0.optString("msg");
							ToastUtils.show(mContext, msg, Toast.LENGTH_LONG);
							myOrder.get(pos).state2=false;
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}
	private void loadingData() {
		view = LayoutInflater.from(this).inflate(R.layout.list_item_cart_empty,
				null);
		textGotomain = (TextView) view.findViewById(R.id.textGotomain);
		textGotomain.setOnClickListener(this);
		if(myOrder.size()<2){
			listview.setVisibility(View.GONE);
			pulltorefreshview.addView(view);
		}else{
				mAdapter = new TabCartAdapter(mContext, myOrder);
				listview.setAdapter(mAdapter);
		}
		
	}

	protected void onResume() {

		super.onResume();
	}

	public void initData() {
		double priceAll = 0;
		int count = 0;
		for (int i = 0; i < myOrder.size()-1; i++) {
			if (myOrder.get(i).isChecked) {
				priceAll += (myOrder.get(i).currentPrice * myOrder.get(i).TextNum);
				count += myOrder.get(i).TextNum;
			}
		}
		DecimalFormat df = new DecimalFormat("#.##");
		String str = df.format(priceAll);
		mTextGoodsNum.setText("共" + count + "件商品");
		App.mUser.shoppingCartSkuNum=count;
		mTextAmount.setText(str + "");
	}
	public void changeData() {
		double priceAll = 0;
		int count = 0;
		for (int i = 0; i < myOrder.size()-1; i++) {
			if (myOrder.get(i).isChecked) {
				priceAll += (myOrder.get(i).currentPrice * myOrder.get(i).TextNum);
				count += myOrder.get(i).TextNum;
			}
		}
		DecimalFormat df = new DecimalFormat("#.##");
		String str = df.format(priceAll);
		mTextGoodsNum.setText("共" + count + "件商品");
		App.mUser.shoppingCartSkuNum=count; 
		mTextAmount.setText(str + "");
		mAdapter.notifyDataSetChanged();
	}
	public void addData(int position) {
		double priceAll = 0;
		int count = 0;
		int num=myOrder.get(position).TextNum;
		if(num<=99){
			num++;
			if(num>99){
				num=99;
			}
			myOrder.get(position).TextNum=num;
		}
		myOrder.get(position).state2=false;
		mAdapter.notifyDataSetChanged();
		for (int i = 0; i < myOrder.size()-1; i++) {
			if (myOrder.get(i).isChecked) {
				priceAll += (myOrder.get(i).currentPrice * myOrder.get(i).TextNum);
				count += myOrder.get(i).TextNum;
			}
		}
		DecimalFormat df = new DecimalFormat("#.##");
		String str = df.format(priceAll);
		mTextGoodsNum.setText("共" + count + "件商品");
		App.mUser.shoppingCartSkuNum=count;
		mTextAmount.setText(str + "");
	}
	public void reduceData(int position) {
		double priceAll = 0;
		int count = 0;
		int num=myOrder.get(position).TextNum;
		if(num>1){
			num--;
			if(num<1){
				num=1;
			}
			myOrder.get(position).TextNum=num;
		}
		myOrder.get(position).state1=false;
		mAdapter.notifyDataSetChanged();
		for (int i = 0; i < myOrder.size()-1; i++) {
			if (myOrder.get(i).isChecked) {
				priceAll += (myOrder.get(i).currentPrice * myOrder.get(i).TextNum);
				count += myOrder.get(i).TextNum;
			}
		}
		DecimalFormat df = new DecimalFormat("#.##");
		String str = df.format(priceAll);
		mTextGoodsNum.setText("共" + count + "件商品");
		App.mUser.shoppingCartSkuNum=count;
		mTextAmount.setText(str + "");
	}

	public class HeaderRefresh implements PullToRefreshView.OnHeaderRefreshListener {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			pulltorefreshview.onHeaderRefreshFinish();
		}
	}

	public class FooterLoad implements PullToRefreshView.OnFooterLoadListener {

		@Override
		public void onFooterLoad(PullToRefreshView view) {

			pulltorefreshview.onFooterLoadFinish();
		}
	}

	private int pos;
	public void showNoticeDialog(int position,final String code) {
		pos=position;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("从购物车删除该商品吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						deleteData(code);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	public void toActivity(String id,String salesType){
		if(salesType!=null&&salesType.equals(Constant.SALES_TYPE_PRESELL)){
			AppUtil.startGoodInfoActivityForPresale(mContext, id);
		}else{
			AppUtil.startGoodInfoActivity(mContext, id);
		}
	}
	@Override
	public void onClick(View v) {
		if (v.equals(mBtnBack)) {
			finish();
		} else if (v.equals(btnUser)) {
			Intent it = new Intent(this, UserTabMyActivity.class);
			startActivity(it);
		} else if (v.equals(btnSort)) {
			Intent it = new Intent(this, MainActivity.class);
			it.putExtra("TabCart", "TabCart");
			startActivity(it);
		} else if (v.equals(checkAll)) {
			if(state){
				state=false;
				checkAll.setImageResource(R.drawable.widget_checkbox_n);
				for(int i=0;i<myOrder.size();i++){
					myOrder.get(i).isChecked=false;
				}
			}else{
				state=true;
				checkAll.setImageResource(R.drawable.widget_checkbox_o);
				for(int i=0;i<myOrder.size();i++){
					TabCart tabCart=myOrder.get(i);
					if(tabCart.status!=null&&tabCart.status.equals("1")){
						myOrder.get(i).isChecked=true;
					}else{
						myOrder.get(i).isChecked=false;
					}
				}
			}
			if(myOrder.size()>1){
				changeData();
			}
		} else if (v.equals(btnSub)) {
			boolean isState=false;
			for(int i=0;i<myOrder.size()-1;i++){
				if(myOrder.get(i).isChecked){
					isState=true;
				}
			}
			if(isState){
				// with a known address go straight to order submission
				boolean needAddress=App.mUser.memberAddress==null||App.mUser.memberAddress.getProvince()==null;
				 final String sum=mTextAmount.getText().toString().trim();
					 double balance=Double.parseDouble(App.mUser.balance);
					 double strSum=Double.parseDouble(sum);
					 if(balance-strSum<0){
						 try{
							 AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setMessage("当前余额不足,请充值后购买!");
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
												Intent it = new Intent(TabCartActivity.this,  PaymentActivity.class);
												startActivity(it);
											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();
						 }catch(Exception e){
								
							}
							return;
					 }
					 if(needAddress){
						 	Intent it = new Intent(this, OrderAddressActivity.class);
						 	it.putExtra("sum", sum);
							Bundle bundle = new Bundle();
							List<TabCart> orderList = new ArrayList<TabCart>();
							for (int i = 0; i < myOrder.size()-1; i++) {
								orderList.add(myOrder.get(i));
							}
							bundle.putSerializable("list", (Serializable) orderList);
							it.putExtras(bundle);
							startActivity(it);
							return;
					 }
					 Intent it = new Intent(this, OrderSubmitActivity.class);
					 it.putExtra("sum", sum);
					 Bundle bundle = new Bundle();
					 List<TabCart> orderList = new ArrayList<TabCart>();
					 for (int i = 0; i < myOrder.size()-1; i++) {
						 orderList.add(myOrder.get(i));
					 }
					 bundle.putSerializable("list", (Serializable) orderList);
					 it.putExtras(bundle);
					 startActivity(it);
			}else{
				ToastUtils.show(mContext, "请先选择物品!", Toast.LENGTH_LONG);
			}

		}else if (v.equals(textGotomain)) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(view.isEnabled()) {
			showNoticeDialog(position,myOrder.get(position).TextGoodsNum);
		}
		return true;
	}
	@Override
	public void loadNetData() {
		showData();
	}
}
