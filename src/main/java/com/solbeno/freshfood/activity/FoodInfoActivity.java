/*
 * Shows one product's detail screen. It fetches the product by code, fills in its name, prices,
 * images and sales rules, and lets the user pick a quantity, toggle a favourite, add to the cart
 * or start a presale order. onCreate binds the views, reads the launching intent's extras and
 * attaches the listeners. The loadNetData response then sets the shared state that the quantity
 * watcher, the +/- buttons and the add button all read: sales type, mBuyMaxCount, mBuyAble,
 * mUnitPrice and mPresaleList. Until that response arrives, the sales type is empty, the cap is 99
 * and buying is allowed.
 */
package com.solbeno.freshfood.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.constants.Constant;
import com.solbeno.freshfood.constants.RequestUrl;
import com.solbeno.freshfood.tomain.TabCart;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.freshfood.widget.CountDownLayout;
import com.solbeno.freshfood.widget.ImageIndicatorView;
import com.solbeno.util.AppUtil;
import com.solbeno.util.ToastUtils;
import com.solbeno.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FoodInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Per-type purchase caps. The limited value is only a fallback for when the response has no
	 * limitNum.
	 */
	private static final int BUY_MAX_COUNT_COMMON = 99;
	private static final int BUY_MAX_COUNT_LIMITED = 1;
	private static final int BUY_MAX_COUNT_PRESELL = 99;
	/**
	 * Indexed by mFavIndex: 0 is the off icon and 1 the on icon. The favourite callbacks flip the
	 * index with 1 - index.
	 */
	private int[] mFavIds = new int[] { R.drawable.fav_off, R.drawable.fav_on };
	private ImageIndicatorView mIndictorView;
	private View mFavLayout;
	private ImageView mFavImg;
	private Button mAddView;
	private String mGoodId;
	private TextView mTextName;
	private TextView mTextCurPrice;
	private TextView mFormPrice;
	private TextView mTextNumber;
	private TextView mHasSoldText;
	private TextView mProductAddress;
	private TextView mProductLogo;
	private TextView mStorageMethodText;
	private TextView mLastPriceTextPrice;
	private TextView mLastPriceText;
	private int mFavIndex = 0;
	/**
	 * Chosen quantity. The watcher rewrites it on every edit and the +/- buttons rewrite it too;
	 * text that is not an integer gives 0.
	 */
	private int mOrderCount = 1;
	private String mCurPrice;
	private String mFormerPrice;
	private String mLastPrice;
	private String mLastPriceUnit;
	private TextView mTitle;
	private TextView mTextExchange;
	private String mStorageMethod;
	private String mGoodAlert;
	private TextView mTextContent;
	private Button mButtonReduce;
	private Button mButtonAdd;
	private EditText mEditTextCount;
	/**
	 * Starts from the "extCode" extra, is replaced by the response's code, and is the product key
	 * sent to addCart.
	 */
	private String mExtCode;
	private String mProductFrom;
	private String mLogo;
	private String mHasSold;
	/**
	 * Starts from the "code" extra and keys the detail request. The response then replaces it, and
	 * it builds every image URL and the favourite calls.
	 */
	private String mCode;
	private View mRateLayout;
	/**
	 * Stock count from availableQty. The + button reads it to pick which refusal toast to show.
	 */
	private int mAvailableQty;
	private TextView mUnitPriceDesc;
	private boolean mFavor;
	private ImageButton mCarView;
	private String mStamp;
	private String mFavorId;
	private String mGoodName;
	
	private String mSalesType = "";//商品类型
	private List<TabCart> mPresaleList = new ArrayList<TabCart>();
	private CountDownLayout mCountDownLayout;
	private LinearLayout mLayoutDispatchTime;
	
	/**
	 * Starts at the common cap. The response replaces it per sales type, and the watcher and +
	 * button clamp to it.
	 */
	private int mBuyMaxCount = BUY_MAX_COUNT_COMMON;
	/**
	 * Set from buyAble in the response. While it is false, the watcher keeps the add button
	 * disabled whatever is typed.
	 */
	private boolean mBuyAble = true; //能否买(售罄、限购)
	private boolean mIsPresale = false; //是否预售商品
	/**
	 * Holds the response's currentPrice field, not unitPrice. It is the per-item price multiplied
	 * in submitPresaleOrder.
	 */
	private double mUnitPrice; //单价
	
	/**
	 * Reads the extras before inflating, then binds each view and click target. It sets the
	 * starting quantity, attaches the quantity watcher and starts loading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mExtCode = getIntent().getStringExtra("extCode");
		mCode = getIntent().getStringExtra("code");
		setContentView(R.layout.activity_goods_view);
		mUnitPriceDesc = (TextView) this.findViewById(R.id.sxPriceName);
		mTitle = (TextView) this.findViewById(R.id.textNavbarTitle);
		mGoodId = this.getIntent().getStringExtra("id");
		mIndictorView = (ImageIndicatorView) this.findViewById(R.id.bannerGoods);
		mFavLayout = this.findViewById(R.id.favLayout);
		mFavImg = (ImageView) this.findViewById(R.id.ImgFav);
		mAddView = (Button) this.findViewById(R.id.btnAdd);
		
		// register click events
		this.findViewById(R.id.llayoutGoodsDetail).setOnClickListener(this);
		mAddView.setOnClickListener(this);
		mFavImg.setOnClickListener(this);
		this.findViewById(R.id.btnBack).setOnClickListener(this);
		mRateLayout = this.findViewById(R.id.rateLayout);
		mTextName = (TextView) this.findViewById(R.id.TextName);
		mTextContent = (TextView) this.findViewById(R.id.TextContent);
		mTextCurPrice = (TextView) this.findViewById(R.id.textPrice);
		mFormPrice = (TextView) this.findViewById(R.id.oldPrice);
		mLastPriceTextPrice = (TextView) this.findViewById(R.id.textAppraisalPrice);
		mLastPriceText = (TextView) this.findViewById(R.id.textAppraisal);
		mTextNumber = (TextView) this.findViewById(R.id.textNo);
		mHasSoldText = (TextView) this.findViewById(R.id.textCount);
		mProductAddress = (TextView) this.findViewById(R.id.textAddress);
		mProductLogo = (TextView) this.findViewById(R.id.textBrand);
		mStorageMethodText = (TextView) this.findViewById(R.id.textMode);
		mTextExchange = (TextView) this.findViewById(R.id.TextExchange);
		this.findViewById(R.id.btnShare).setOnClickListener(this);
		mCarView = (ImageButton) this.findViewById(R.id.btnCart);
		mCarView.setOnClickListener(this);
		
		mButtonReduce = (Button) this.findViewById(R.id.buttonReduce);
		mButtonReduce.setOnClickListener(this);
		mButtonAdd = (Button) this.findViewById(R.id.buttonAdd);
		mButtonAdd.setOnClickListener(this);
		
		mEditTextCount = (EditText) this.findViewById(R.id.editTextCount);
		// The quantity is set to 1 before the watcher is attached, so this setText does not run
		// the watcher.
		mOrderCount = 1;
		String strCount = String.valueOf(mOrderCount);
		mEditTextCount.setText(strCount);
		mEditTextCount.setSelection(strCount.length());
		mEditTextCount.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}

			// Parses the new text into mOrderCount. Empty or non-numeric text gives 0, which skips
			// the cap checks and only disables the button. Example: with cap 5, typing 12 replaces
			// the text with "5" and shows the limit toast.
			@Override
			public void afterTextChanged(Editable s)
			{
				try
				{
					mOrderCount = Integer.parseInt(s.toString());
				}
				catch(NumberFormatException e) 
				{
					mOrderCount = 0;
				}
				if(mOrderCount != 0)
				{
					// When buying is refused, only a limited item has its text forced back to 0.
					// Other sales types keep the typed number, but the button stays disabled
					// below.
					if(!mBuyAble)
					{
						if(mSalesType.equals(Constant.SALES_TYPE_LIMITED))
						{
							//限购商品
							s.clear();
							// clear and append each run this watcher again. Those nested passes
							// parse empty text or 0, skip the checks and only update the button.
							s.append("0");
							mOrderCount = 0;
							ToastUtils.showShort(mContext, R.string.exceed_limited_max_count);
						}
					}
					else if(mOrderCount > mBuyMaxCount)
					{
						// Pulled down to the cap; the second pass reads the cap and stops here.
						s.replace(0, s.length(), String.valueOf(mBuyMaxCount));
						ToastUtils.showShort(mContext, R.string.exceed_limited_max_count);
					}
				}
				// Runs on every pass, nested ones included, so the button follows the final count:
				// enabled only for a positive count on a buyable item.
				mAddView.setEnabled(mBuyAble && mOrderCount > 0);
			}
			
		});
		
		mCountDownLayout = (CountDownLayout) this.findViewById(R.id.countDownLayout);
		mLayoutDispatchTime = (LinearLayout) this.findViewById(R.id.layoutDispatch);
		loadData();
		// The cart icon shows full when the shared user's cart count is positive. onRestart and
		// the add-cart callback repeat this check.
		if (App.mUser.shoppingCartSkuNum > 0) {
			mCarView.setImageResource(R.drawable.tool_cart_full);
		} else {
			mCarView.setImageResource(R.drawable.tool_cart);
		}
		
		// The presale extra sets only the first button label. The response's salesType later
		// decides the label and which flow the add button takes.
		mIsPresale = this.getIntent().getBooleanExtra("presale", false);
		if(mIsPresale)
		{
			mAddView.setText(R.string.buy_now);
		}
		else
		{
			mAddView.setText(R.string.add_to_cart);
		}
	}

	/**
	 * Requests the detail for mCode and the member. On success, the listener copies the fields
	 * into state and views; when isSuccess is false it does nothing, so the defaults stay.
	 */
	@Override
	public void loadNetData() {
		VolleyHelper.getGoodDetailData(mContext, mCode, App.mUser.memberId,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (isSuccess(response)) {
							JSONObject content = response.optJSONObject("content");
							// mExtCode and, further down, mCode are both overwritten with the
							// response's code. Later cart, favourite, share and image calls
							// therefore use the server's code.
							mExtCode = content.optString("code");
							mGoodName = content.optString("name");
							mFavor = content.optBoolean("isFavorite");
							if(mFavor)
							{
								mFavIndex = 1;
							}
							else
							{
								mFavIndex = 0;
							}
							mFavImg.setImageResource(mFavIds[mFavIndex]);
							
							String unit = content.optString("unit");
							// The rate row is shown only when the unit text contains "500g".
							// INVISIBLE keeps the row's space in the layout.
							if(unit.contains("500g"))
							{
								mRateLayout.setVisibility(View.VISIBLE);
							}
							else
							{
								mRateLayout.setVisibility(View.INVISIBLE);
							}
							mUnitPriceDesc.setText(content.optString("unitPriceDesc", ""));
							// Net weight such as predictWeight 350 becomes "350g", so the
							// estimated-price unit label reads "/350g".
							String netWeight = new StringBuilder().append(content.optInt("predictWeight")).append("g").toString();
							// Price strings take the form currency sign + price + "/" + unit. For
							// example, unitPrice 9.9 with unit "500g" gives "￥9.9/500g".
							mCurPrice = new StringBuilder().append("￥").append(content.optString("unitPrice")).append("/").append(unit).toString();
							mFormerPrice = new StringBuilder().append("￥").append(content.optString("marketPrice")).append("/").append(unit).toString();
							mUnitPrice = content.optDouble("currentPrice");
							mLastPrice = content.optString("currentPrice");
							mLastPriceUnit = new StringBuilder().append("/").append(netWeight).toString();
							mStorageMethod = content.optString("storageMode", "");
							mProductFrom = content.optString("origin", "");
							mLogo = content.optString("brands", "");
							mAvailableQty = content.optInt("availableQty", 0);
							mHasSold = content.optString("salesVolume", "");
							mCode = content.optString("code");
							// picCount decides how many banner URLs are built: 3 gives
							// product1.jpg to product3.jpg under the code's folder, each with
							// ?v=picVersion, and 0 gives an empty list.
							int count = content.optInt("picCount");
							mStamp = content.optString("picVersion");
							final List<String> urlList = new ArrayList<String>();
							for (int i = 1; i <= count; i++) {
								StringBuilder build = new StringBuilder();
								build.append(RequestUrl.BASE_IMAGE_URL).append(mCode).append("/product").append(i).append(".jpg");
								build.append("?v=").append(mStamp);
								Log.e("tester1", "url=" + build.toString());
								urlList.add(build.toString());
							}
							mIndictorView.setupLayoutByImageUrl(urlList, R.drawable.default_banner);
							mIndictorView.setBroadcastEnable(true);
							
							mIndictorView.setBroadCastTimes(5);
							mIndictorView.setBroadcastTimeIntevel(2000, 3000);
							
							mIndictorView.loop();
							mIndictorView.show();

							mFavLayout.setVisibility(View.VISIBLE);
							mAddView.setVisibility(View.VISIBLE);
							mFavImg.setImageResource(mFavIds[mFavIndex]);
							
							//当前价格
							SpannableString msp = new SpannableString(mCurPrice);
							// Colours from index 1, just after the currency sign, up to the first
							// "/", so only the number turns red: "9.9" in "￥9.9/500g". The slash
							// is always present because the string was built with one.
							msp.setSpan(new ForegroundColorSpan(android.graphics.Color.RED), 1 , mCurPrice.indexOf("/"), 
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							
							mTextName.setText(mGoodName);
							mTitle.setText(mGoodName);
							mTextCurPrice.setText(msp);
							mFormPrice.setText(mFormerPrice);
							// setFlags replaces all paint flags with strike-through plus
							// anti-alias, so the former price is drawn crossed out.
							mFormPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG );
							mLastPriceTextPrice.setText(mLastPrice);
							mLastPriceText.setText(mLastPriceUnit);
							mTextNumber.setText(mCode);
							mHasSoldText.setText(mHasSold);
							mProductAddress.setText(mProductFrom);
							mProductLogo.setText(mLogo);
							mStorageMethodText.setText(mStorageMethod);
							mTextExchange.setText(content.optString("supportService", "24小时退/换货"));
							// A missing or empty salesType counts as common. A non-empty value
							// matching no branch keeps the current cap and leaves the alert text
							// and label unchanged.
							mSalesType = content.optString("salesType");
							if(TextUtils.isEmpty(mSalesType))
							{
								mSalesType = Constant.SALES_TYPE_COMMON;
							}
							if(mSalesType.equals(Constant.SALES_TYPE_COMMON))
							{
								//普通商品
								mBuyMaxCount = BUY_MAX_COUNT_COMMON;
								mTextContent.setText(R.string.good_alert);
								mAddView.setText(R.string.add_to_cart);
							}
							else if(mSalesType.equals(Constant.SALES_TYPE_PRESELL))
							{
								//预售商品
								mBuyMaxCount = BUY_MAX_COUNT_PRESELL;
								
								TextView textViewPresale = (TextView) FoodInfoActivity.this.findViewById(R.id.textViewPresale);
								textViewPresale.setVisibility(View.VISIBLE);
								LinearLayout layoutPresaleRemainTime = (LinearLayout) FoodInfoActivity.this.findViewById(R.id.layoutPresaleRemainTime);
								layoutPresaleRemainTime.setVisibility(View.VISIBLE);
								
								mTextContent.setText(R.string.good_alert_presale);
								mAddView.setText(R.string.buy_now);
								// The server value is read as an int and widened to long for the
								// countdown.
								long remainingSeconds = content.optInt("remainingSeconds");
								mCountDownLayout.startCountDown(remainingSeconds);
								
								TextView textViewDispatchTime = (TextView) FoodInfoActivity.this.findViewById(R.id.textViewDispatchTime);
								String deliveryTime = content.optString("deliveryTime", "");
								textViewDispatchTime.setText(deliveryTime);
								mLayoutDispatchTime.setVisibility(View.VISIBLE);
								
								// mPresaleList is filled only for presale items. It is the list handed
								// to the order screens by submitPresaleOrder.
								TabCart presaleItem = new TabCart();
								
								// Builds the single presale entry from the same response. TextNum
								// starts as the response's quantity and is replaced by the chosen
								// count at submit time.
								presaleItem.ImgCart = new StringBuilder().append(RequestUrl.BASE_IMAGE_URL).append(content.optString("code")).append(RequestUrl.END_IMAGE_URL1).toString();
								presaleItem.id = new StringBuilder().append(content.optInt("id")).toString();
								presaleItem.TextGoodsNum = content.optString("code");
								presaleItem.TextPriceName = content.optString("name");
								presaleItem.currentPrice = content.optDouble("currentPrice");
								presaleItem.unitPrice = content.optDouble("unitPrice");
								presaleItem.unit =  content.optString("unit");
								presaleItem.TextNum = content.optInt("quantity");
								presaleItem.unitPriceDesc = content.optString("unitPriceDesc");
								presaleItem.salesType = Constant.SALES_TYPE_PRESELL;
								presaleItem.deliveryTime = 0;
								presaleItem.presaleDeliveryTime = content.optString("deliveryTime", "");
								mPresaleList.add(presaleItem);
							}
							else if(mSalesType.equals(Constant.SALES_TYPE_LIMITED))
							{
								//限购商品
								mBuyMaxCount = content.optInt("limitNum", BUY_MAX_COUNT_LIMITED);
								mTextContent.setText(String.format(getString(R.string.good_alert_limited), mBuyMaxCount));
							}
							// buyAble defaults to true when absent. A buyable non-presale item,
							// limited included, gets the add-to-cart label; a presale item keeps
							// buy-now.
							mBuyAble = content.optBoolean("buyAble", true);
							if(mBuyAble)
							{
								if(!mSalesType.equals(Constant.SALES_TYPE_PRESELL))
								{
									mAddView.setText(R.string.add_to_cart);
								}
								mAddView.setEnabled(true);
							}
							else
							{
								// The button shows the server's buyAbleMsg, passed through
								// Util.checkNetString with the add-to-cart string as the second
								// argument.
								String buyAbleMsg = Util.checkNetString(content.optString("buyAbleMsg"), getString(R.string.add_to_cart));
								mAddView.setText(buyAbleMsg);
								mAddView.setEnabled(false);
								
								// mBuyAble is already false here, so when this setText runs the
								// watcher it sees 0 and only keeps the button disabled.
								mOrderCount = 0;
								String strCount = String.valueOf(mOrderCount);
								mEditTextCount.setText(strCount);
								mEditTextCount.setSelection(strCount.length());
							}
						}
					}
				});
	}

	/**
	 * Dispatches on the clicked view's id. Cart, favourite and cart-screen actions send a
	 * logged-out user to sign-in instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			FoodInfoActivity.this.finish();
			break;
		case R.id.buttonReduce:
			
			try
			{
				// Reads the text rather than the field, so a half-typed value is re-parsed.
				// Non-numeric text counts as 0, and Math.max then keeps it at 0.
				mOrderCount = Integer.parseInt(mEditTextCount.getText().toString());
			}
			catch(NumberFormatException e) 
			{
				mOrderCount = 0;
			}
			
			mOrderCount = Math.max(0, mOrderCount - 1);
			if(mOrderCount == 0)
			{
				mAddView.setEnabled(false);
			}
			String strCount = String.valueOf(mOrderCount);
			// This setText also runs the watcher, which recomputes the count and the button state
			// from the new text.
			mEditTextCount.setText(strCount);
			mEditTextCount.setSelection(strCount.length());
			break;
		case R.id.buttonAdd:
			
			try
			{
				mOrderCount = Integer.parseInt(mEditTextCount.getText().toString());
			}
			catch(NumberFormatException e) 
			{
				mOrderCount = 0;
			}
			
			// Steps up only while buying is allowed and the count is not already at the cap. A
			// count typed above a cap that the response then lowered is pulled down: with a cap of
			// 2, an entry of 5 becomes min(2, 6) = 2.
			if(mBuyAble && mOrderCount != mBuyMaxCount)
			{
				mAddView.setEnabled(true);
				mOrderCount = Math.min(mBuyMaxCount, mOrderCount + 1);
				strCount = String.valueOf(mOrderCount);
				mEditTextCount.setText(strCount);
				mEditTextCount.setSelection(strCount.length());
			}
			else
			{
				// mAvailableQty comes from availableQty, so zero or less means sold out. Otherwise the
				// refusal is taken to be the purchase limit.
				if(mAvailableQty <= 0)
				{
					ToastUtils.showShort(mContext, "该商品已售完");
				}
				else 
				{
					ToastUtils.showShort(mContext, R.string.exceed_limited_max_count);
				}
			}
			break;
		case R.id.btnAdd:
			
			if (App.mUser.isLogin) {
				if(mSalesType.equals(Constant.SALES_TYPE_PRESELL))
				{
					submitPresaleOrder();
				}
				else
				{
					// Sends mExtCode with the chosen quantity. On success the shared cart count
					// rises by one, whatever the quantity; on failure nothing changes.
					VolleyHelper.addCart(
						mContext, 
						App.mUser.memberId, 
						mExtCode, 
						mOrderCount, 
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(
									JSONObject response) {
								if (isSuccess(response)) {
									ToastUtils.showShort(mContext, R.string.add_success);
									App.mUser.shoppingCartSkuNum += 1;
									if (App.mUser.shoppingCartSkuNum > 0) {
										mCarView.setImageResource(R.drawable.tool_cart_full);
									} else {
										mCarView.setImageResource(R.drawable.tool_cart);
									}
								}
							}
						});
				}
			}
			else
			{
				Intent sign_intent = new Intent();
				sign_intent.setClass(mContext, UserSigninActivity.class);
				startActivity(sign_intent);
			}
			break;
		case R.id.ImgFav:
			if (App.mUser.isLogin) {
				// mFavor picks add or delete. Each success flips mFavIndex between 0 and 1 and
				// redraws the icon, and a failed call leaves both unchanged.
				if (!mFavor) {
					VolleyHelper.addFavourite(mContext, App.mUser.memberId,
							mCode, new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									if (isSuccess(response)) {
										ToastUtils.showShort(mContext, R.string.add_favor_success);
										mFavor = true;
										// The response's content string is kept as the favourite
										// id.
										mFavorId = response.optString("content");
										mFavIndex = 1 - mFavIndex;
										mFavImg.setImageResource(mFavIds[mFavIndex]);
									}
								}

							});
				} else {
					VolleyHelper.delFavourite(mContext, mCode, App.mUser.memberId,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									if (isSuccess(response)) {
										mFavor = false;
										ToastUtils.showShort(mContext, R.string.remove_favor_success);
										mFavIndex = 1 - mFavIndex;
										mFavImg.setImageResource(mFavIds[mFavIndex]);
									}
								}

							});
				}
			}
			else
			{
				Intent sign_intent = new Intent();
				sign_intent.setClass(mContext, UserSigninActivity.class);
				startActivity(sign_intent);
			}
			break;
		case R.id.llayoutGoodsDetail:
			// Opens the description page with describe.jpg under the product's code, versioned by
			// picVersion, plus the product name.
			Intent intent = new Intent();
			StringBuilder build = new StringBuilder();
			build.append(RequestUrl.BASE_IMAGE_URL).append(mCode).append("/describe.jpg");
			build.append("?v=").append(mStamp);
			intent.putExtra("url", build.toString());
			intent.putExtra("name", mGoodName);
			intent.setClass(mContext, FoodDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.btnShare:
			// Shares the product name along with the main image URL, built from the base image
			// URL, the code and END_IMAGE_URL1.
			AppUtil.showShare(
					false, 
					null, 
					false, 
					mContext, 
					mGoodName, 
					"", 
					new StringBuilder().append(RequestUrl.BASE_IMAGE_URL).append(mCode).append(RequestUrl.END_IMAGE_URL1).toString());
			break;
		case R.id.btnCart:
			if (App.mUser.isLogin) {
				Intent intent_cart = new Intent();
				intent_cart.setClass(mContext, TabCartActivity.class);
				startActivity(intent_cart);
			}
			else
			{
				Intent sign_intent = new Intent();
				sign_intent.setClass(mContext, UserSigninActivity.class);
				startActivity(sign_intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reached only from the add button for presale items. If balance is below price × quantity, a
	 * dialog offers the recharge screen. Otherwise the chosen count goes onto the presale entry,
	 * and the sum and list are sent to the address screen or the submit screen.
	 */
	private void submitPresaleOrder()
	{
		// needAddress stays true unless the user has an address with a province. In that case an address
		// must be entered first, and this screen stays open.
		boolean needAddress = true;
		if (App.mUser.memberAddress != null
				&& App.mUser.memberAddress.getProvince() != null) {
			
			needAddress = false;
		}
		
		// The user's stored balance string must parse as a number; Double.parseDouble throws on
		// null or non-numeric text.
		double balance = Double.parseDouble(App.mUser.balance);
		// The presale total uses the item's currentPrice, as the cart does. For example, 12.5 × 3 =
		// 37.5, which is passed on as the string "37.5".
		final double sum = mUnitPrice * mOrderCount;
		// Only a strictly lower balance stops the order: balance 37.5 against sum 37.5 proceeds.
		if(balance < sum)
		{
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(FoodInfoActivity.this);
				builder.setMessage("当前余额不足,请充值后购买!");
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The positive button opens the recharge screen after dismissing. This
						// screen stays open underneath, and no order is started.
						Intent it = new Intent(mContext,PaymentActivity.class);
						FoodInfoActivity.this.startActivity(it);
					}
				});
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			} catch (Exception e) {
			}
		}else {
		
			// The list is empty when the presale branch never ran, so the guard avoids get(0) on
			// an empty list. Only the first entry gets the count.
			if (mPresaleList.size() > 0) {
				mPresaleList.get(0).TextNum = mOrderCount;
			}
		
			if (needAddress == true) {
				Intent it = new Intent(mContext,OrderAddressActivity.class);
				// The total travels as a string from String.valueOf(double), so 40 becomes "40.0".
				it.putExtra("sum", String.valueOf(sum));
				Bundle bundle = new Bundle();  
                // The list is handed over as its ArrayList, which is Serializable, so the cast
                // holds.
                bundle.putSerializable("list", (Serializable) mPresaleList);  
                it.putExtras(bundle); 
				startActivity(it);
			} else {
				Intent it = new Intent(mContext,OrderSubmitActivity.class);
				it.putExtra("sum", String.valueOf(sum));
				Bundle bundle = new Bundle(); 
				bundle.putSerializable("list", (Serializable) mPresaleList);  
				it.putExtras(bundle); 
				startActivity(it);
				FoodInfoActivity.this.finish();
			}
		}
	}

	/**
	 * Re-reads the shared cart count each time the activity restarts, for example after returning
	 * from the cart screen, and redraws the icon.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (App.mUser.shoppingCartSkuNum > 0) {
			mCarView.setImageResource(R.drawable.tool_cart_full);
		} else {
			mCarView.setImageResource(R.drawable.tool_cart);
		}
	}

	/**
	 * Releases the banner view through unInit after the base class's teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIndictorView.unInit();
	}
}
