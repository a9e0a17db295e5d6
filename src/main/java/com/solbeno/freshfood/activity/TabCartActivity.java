/*
 * Shows the signed-in member's shopping cart, lets them change quantities, delete items and select
 * items for checkout, and then opens payment, address or order submission screens. showData
 * fetches the cart from the server and rebuilds cartList. The last entry of cartList is always a
 * summary that holds only freight and discount, so every loop over goods stops at size()-1, and a
 * size below 2 means the cart is empty. Each quantity change or selection change recomputes the
 * checked total and count, and stores the count in App.mUser.shoppingCartSkuNum. A delete uses the
 * row index that the long-press dialog saved in pos.
 */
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
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static TabCartActivity mActivity = null;
	private ImageButton mBtnBack,btnSort,btnUser;
	private ImageView checkAll;
	private Button btnSub;
	private TextView mTextAmount,mTextGoodsNum,textGotomain;
	private PullToRefreshView pulltorefreshview = null;
	private ListView listview = null;
	private TabCartAdapter mAdapter;
	private List<TabCart> cartList = new ArrayList<TabCart>();
	/**
	 * Tracks the state of the select-all icon; it starts true, so the first tap clears every
	 * selection.
	 */
	private boolean allChecked=true;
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
		// userId is read once here and is used by every cart request that follows.
		userId=App.mUser.memberId;
		mBtnBack.setOnClickListener(this);
		btnUser.setOnClickListener(this);
		btnSort.setOnClickListener(this);
		btnSub.setOnClickListener(this);
		checkAll.setOnClickListener(this);

	}

	private void showData() {
		// The list is cleared before the request is sent, so it stays empty until a successful
		// response arrives.
		cartList.clear();
		VolleyHelper.getShoppingCart(mContext, userId,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						if (isSuccess(arg0)) {
							try {
								JSONObject json=arg0.getJSONObject("content");
								double currentFreight=json.getDouble("currentFreight");
								// The server values are made non-negative because the summary
								// labels already add their own "+" and "-" signs.
								currentFreight=Math.abs(currentFreight);//绝对值
								double discountAmount=json.getDouble("discountAmount");
								discountAmount=Math.abs(discountAmount);//绝对值
								
								JSONArray array=json.getJSONArray("skuList");
								for(int i=0;i<array.length();i++){
									TabCart item = new TabCart();
									JSONObject obj=array.getJSONObject(i);
									// The image URL is built from the item code, and the same code
									// is kept in TextGoodsNum for use as the extCode on delete.
									item.ImgCart=RequestUrl.BASE_IMAGE_URL+obj.getString("code")+RequestUrl.END_IMAGE_URL1;
									item.id=obj.getInt("id")+"";
									item.TextGoodsNum = obj.getString("code");
									item.TextPriceName = obj.getString("name");
									item.currentPrice = obj.getDouble("currentPrice");
									item.unitPrice=obj.getDouble("unitPrice");
									item.unit=obj.getString("unit");
									item.TextNum = obj.getInt("quantity");
									item.unitPriceDesc=obj.getString("unitPriceDesc");
									item.status=obj.getString("status");
									// Only items with status "1" start out checked, and the
									// select-all action uses the same rule.
									if(item.status!=null&&item.status.equals("1")){
										item.isChecked=true;
									}else{
										item.isChecked=false;
									}
									item.salesType=obj.getString("skuType");
									cartList.add(item);
								}
								// last entry only carries freight and discount
								TabCart summary = new TabCart();
								summary.currentFreight="+￥"+currentFreight;
								summary.discountAmount="-￥"+discountAmount;
								summary.TextFare=currentFreight;
								summary.TextDeals=discountAmount;
								cartList.add(summary);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							// Both calls still run if parsing threw, so the totals and the
							// empty-cart check use whatever entries were added before the failure.
							initData();
							loadingData();
						}
					}
				});
	}
	/**
	 * pos must already hold the row chosen in showNoticeDialog, because the success callback
	 * removes that index rather than looking up extCode.
	 */
	private void deleteData(String extCode) {

		VolleyHelper.getDeleteStu(mContext, userId,extCode,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						if (isSuccess(arg0)) {
							 cartList.remove(pos);
							 // Fewer than 2 entries means only the summary is left, so the list is
							 // swapped for the empty-cart view and the totals are reset to zero.
							 if(cartList.size()<2){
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
	/**
	 * The server is told first. The local count is decremented only on success, through
	 * reduceData(int). On failure the server's msg is shown, and reducePending is cleared so the
	 * row is redrawn in its normal state.
	 */
	public void reduceData(final int position,String extCode,final String quantity) {
		VolleyHelper.getReduceStu(mContext, userId,extCode,quantity,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						if (isSuccess(arg0)) {
							reduceData(position);
						}else{
							String msg = arg0.optString("msg");
							ToastUtils.show(mContext, msg, Toast.LENGTH_LONG);
							cartList.get(position).reducePending=false;
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}
	/**
	 * This mirrors reduceData: the local count is raised through addData(int) only after the
	 * server accepts the change, and addPending is cleared on failure.
	 */
	public void addData(final int position,String extCode,final int quantity) {
		VolleyHelper.addCart(mContext, userId,extCode,quantity,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						if (isSuccess(arg0)) {
							addData(position);
						}else{
							String msg = arg0.optString("msg");
							ToastUtils.show(mContext, msg, Toast.LENGTH_LONG);
							cartList.get(position).addPending=false;
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}
	/**
	 * A fresh empty-cart view is inflated on every call, and textGotomain is rebound to it. The
	 * adapter is only created when at least one real item exists beside the summary.
	 */
	private void loadingData() {
		view = LayoutInflater.from(this).inflate(R.layout.list_item_cart_empty,
				null);
		textGotomain = (TextView) view.findViewById(R.id.textGotomain);
		textGotomain.setOnClickListener(this);
		if(cartList.size()<2){
			listview.setVisibility(View.GONE);
			pulltorefreshview.addView(view);
		}else{
				mAdapter = new TabCartAdapter(mContext, cartList);
				listview.setAdapter(mAdapter);
		}
		
	}

	protected void onResume() {

		super.onResume();
	}

	/**
	 * Sums currentPrice × TextNum and TextNum over the checked goods, skipping the summary entry.
	 * For example, checked rows of 12.75×2 and 3×1 give 28.5 and a count of 3, which shows as
	 * "28.5" and "共3件商品". "#.##" keeps at most two decimals and drops trailing zeros.
	 */
	public void initData() {
		double priceAll = 0;
		int count = 0;
		for (int i = 0; i < cartList.size()-1; i++) {
			if (cartList.get(i).isChecked) {
				priceAll += (cartList.get(i).currentPrice * cartList.get(i).TextNum);
				count += cartList.get(i).TextNum;
			}
		}
		DecimalFormat df = new DecimalFormat("#.##");
		String str = df.format(priceAll);
		mTextGoodsNum.setText("共" + count + "件商品");
		App.mUser.shoppingCartSkuNum=count;
		mTextAmount.setText(str + "");
	}
	/**
	 * Does the same calculation as initData, and also redraws the list so that checkbox changes
	 * become visible.
	 */
	public void changeData() {
		double priceAll = 0;
		int count = 0;
		for (int i = 0; i < cartList.size()-1; i++) {
			if (cartList.get(i).isChecked) {
				priceAll += (cartList.get(i).currentPrice * cartList.get(i).TextNum);
				count += cartList.get(i).TextNum;
			}
		}
		DecimalFormat df = new DecimalFormat("#.##");
		String str = df.format(priceAll);
		mTextGoodsNum.setText("共" + count + "件商品");
		App.mUser.shoppingCartSkuNum=count; 
		mTextAmount.setText(str + "");
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Adds one but caps the quantity at 99. For example, 98 becomes 99, while 99 becomes 100 and
	 * is clamped back to 99. The total is then recomputed the same way as in initData.
	 */
	public void addData(int position) {
		double priceAll = 0;
		int count = 0;
		int num=cartList.get(position).TextNum;
		if(num<=99){
			num++;
			if(num>99){
				num=99;
			}
			cartList.get(position).TextNum=num;
		}
		cartList.get(position).addPending=false;
		mAdapter.notifyDataSetChanged();
		for (int i = 0; i < cartList.size()-1; i++) {
			if (cartList.get(i).isChecked) {
				priceAll += (cartList.get(i).currentPrice * cartList.get(i).TextNum);
				count += cartList.get(i).TextNum;
			}
		}
		DecimalFormat df = new DecimalFormat("#.##");
		String str = df.format(priceAll);
		mTextGoodsNum.setText("共" + count + "件商品");
		App.mUser.shoppingCartSkuNum=count;
		mTextAmount.setText(str + "");
	}
	/**
	 * Removes one but never goes below 1. For example, 3 becomes 2, while 1 is left unchanged.
	 * Removing an item entirely goes through the delete dialog instead.
	 */
	public void reduceData(int position) {
		double priceAll = 0;
		int count = 0;
		int num=cartList.get(position).TextNum;
		if(num>1){
			num--;
			if(num<1){
				num=1;
			}
			cartList.get(position).TextNum=num;
		}
		cartList.get(position).reducePending=false;
		mAdapter.notifyDataSetChanged();
		for (int i = 0; i < cartList.size()-1; i++) {
			if (cartList.get(i).isChecked) {
				priceAll += (cartList.get(i).currentPrice * cartList.get(i).TextNum);
				count += cartList.get(i).TextNum;
			}
		}
		DecimalFormat df = new DecimalFormat("#.##");
		String str = df.format(priceAll);
		mTextGoodsNum.setText("共" + count + "件商品");
		App.mUser.shoppingCartSkuNum=count;
		mTextAmount.setText(str + "");
	}

	/**
	 * Pulling down only ends the refresh animation; it does not reload the cart.
	 */
	public class HeaderRefresh implements PullToRefreshView.OnHeaderRefreshListener {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			pulltorefreshview.onHeaderRefreshFinish();
		}
	}

	/**
	 * Loading more also finishes at once, because the whole cart arrives in one response.
	 */
	public class FooterLoad implements PullToRefreshView.OnFooterLoadListener {

		@Override
		public void onFooterLoad(PullToRefreshView view) {

			pulltorefreshview.onFooterLoadFinish();
		}
	}

	/**
	 * Written by showNoticeDialog and read by the deleteData callback.
	 */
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
	/**
	 * Items whose salesType equals Constant.SALES_TYPE_PRESELL open the presale detail screen;
	 * every other type, including null, opens the normal detail screen.
	 */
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
			if(allChecked){
				allChecked=false;
				checkAll.setImageResource(R.drawable.widget_checkbox_n);
				// Clearing covers every entry, including the summary, which has no effect on
				// totals because the sums skip it.
				for(int i=0;i<cartList.size();i++){
					cartList.get(i).isChecked=false;
				}
			}else{
				allChecked=true;
				checkAll.setImageResource(R.drawable.widget_checkbox_o);
				for(int i=0;i<cartList.size();i++){
					TabCart tabCart=cartList.get(i);
					// Re-selecting applies the status "1" rule, so items with any other status
					// stay unchecked.
					if(tabCart.status!=null&&tabCart.status.equals("1")){
						cartList.get(i).isChecked=true;
					}else{
						cartList.get(i).isChecked=false;
					}
				}
			}
			// The totals are only recomputed when the adapter exists, which loadingData guarantees
			// whenever there are 2 or more entries.
			if(cartList.size()>1){
				changeData();
			}
		} else if (v.equals(btnSub)) {
			boolean anyChecked=false;
			// Checkout needs at least one checked item, and the summary entry is excluded.
			for(int i=0;i<cartList.size()-1;i++){
				if(cartList.get(i).isChecked){
					anyChecked=true;
				}
			}
			if(anyChecked){
				// with a known address go straight to order submission
				boolean needAddress=App.mUser.memberAddress==null||App.mUser.memberAddress.getProvince()==null;
				 // The amount checked against the balance is the displayed text that initData or
				 // changeData produced. For example, a balance of 20 against a total of 28.5 gives
				 // a negative difference, so the top-up dialog appears.
				 final String sum=mTextAmount.getText().toString().trim();
					 double balance=Double.parseDouble(App.mUser.balance);
					 double sumValue=Double.parseDouble(sum);
					 if(balance-sumValue<0){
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
							// Checkout stops here whether or not the dialog could be shown.
							return;
					 }
					 if(needAddress){
						 	Intent it = new Intent(this, OrderAddressActivity.class);
						 	it.putExtra("sum", sum);
							Bundle bundle = new Bundle();
							List<TabCart> orderList = new ArrayList<TabCart>();
							// Every goods entry is passed on, both checked and unchecked, and only
							// the trailing summary is left out. The receiving screen gets the
							// total as "sum".
							for (int i = 0; i < cartList.size()-1; i++) {
								orderList.add(cartList.get(i));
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
					 for (int i = 0; i < cartList.size()-1; i++) {
						 orderList.add(cartList.get(i));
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
		// Only enabled rows offer deletion. The event is always consumed, so no normal click
		// follows a long press.
		if(view.isEnabled()) {
			showNoticeDialog(position,cartList.get(position).TextGoodsNum);
		}
		return true;
	}
	@Override
	public void loadNetData() {
		showData();
	}
}
