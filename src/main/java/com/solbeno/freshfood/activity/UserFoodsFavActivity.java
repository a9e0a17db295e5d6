/*
 * Shows the signed-in member's favourite goods in a pull-to-refresh list, and lets them open or
 * delete an entry. Every load goes through showData, which asks the server for one page of
 * favourites. On the reply it either replaces or extends the shared goodsFav list, then stops
 * whichever pull spinner started the request. The header pull reloads page 1 and the footer pull
 * asks for the page after the last one that loaded. del and onItemClick index into the same
 * goodsFav list that the adapter shows, so list positions must stay in step with it.
 */
package com.solbeno.freshfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.adapter.GoodsFavAdapter;
import com.solbeno.freshfood.constants.Constant;
import com.solbeno.freshfood.constants.RequestUrl;
import com.solbeno.freshfood.tomain.GoodsFav;
import com.solbeno.freshfood.view.PullToRefreshView;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.AppUtil;
import com.solbeno.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 我的收藏 **/
public class UserFoodsFavActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Holds the most recently created instance; onDestroy clears it only while it still points at
	 * that instance, so destroying an older copy never clears a newer one.
	 */
	public static UserFoodsFavActivity mActivity;

	private ImageButton mBtnBack;
	private ImageView mHome;

	private PullToRefreshView pulltorefreshview = null;
	private ListView listview = null;

	private GoodsFavAdapter mAdapter;
	/**
	 * Kept as a String because it is passed straight into the request together with the page
	 * number, which is also turned into a string.
	 */
	private static final String DEFAULT_PAGE_SIZE = "20";
	private static final int LOAD_TYPE_NORMAL = 0; // 页面初始化时加载
	private static final int LOAD_TYPE_REFRESH = 1; // 下拉刷新
	private static final int LOAD_TYPE_MORE = 2; // 加载更多
	
	private String userId = "";
	/**
	 * Number of the last page that loaded successfully, starting at 1; the footer asks for page +
	 * 1 and a refresh asks for 1.
	 */
	private int page = 1;

	/**
	 * Backing list handed to GoodsFavAdapter; the adapter is either notified about changes to it
	 * or rebuilt over it.
	 */
	private List<GoodsFav> goodsFav = new ArrayList<GoodsFav>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_fav);
		mActivity = this;
		initView();
	}

	private void initView() {
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mHome = (ImageView) findViewById(R.id.tab_main_nav_ivIcon);
		pulltorefreshview = (PullToRefreshView) findViewById(R.id.activity_pulltorefreshview);
		listview = (ListView) findViewById(R.id.activity_listview);
		
		pulltorefreshview.setOnHeaderRefreshListener(new HeaderRefresh());
		pulltorefreshview.setOnFooterLoadListener(new FooterLoad());
		pulltorefreshview.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		pulltorefreshview.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		
		// Read once here, so App.mUser must already hold the logged-in member before this screen
		// starts; later loads reuse this value.
		userId = App.mUser.memberId;
		// The first load uses LOAD_TYPE_NORMAL, so neither pull spinner is finished when the reply
		// arrives.
		showData(page,DEFAULT_PAGE_SIZE, LOAD_TYPE_NORMAL);
		listview.setOnItemClickListener(this);
		mBtnBack.setOnClickListener(this);
		mHome.setOnClickListener(this);
	}

	/**
	 * 我的收藏显示
	 * 
	 * @param pageNo
	 * @param pageSize
	 * @param loadType
	 */
	private void showData(int pageNo,String pageSize,final int loadType) {

		VolleyHelper.getMyFavoritesList(mContext, userId, pageNo+"", pageSize, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (isSuccess(response)) {
					// page and list change only when the answer comes, so a failed page is asked again
					page = pageNo;
					// NORMAL and REFRESH replace the list, while MORE appends to it; for example,
					// a second page of 20 after a first page of 20 leaves 40 entries.
					if(loadType != LOAD_TYPE_MORE){
						goodsFav.clear();
					}
					try {
						JSONObject content = response.getJSONObject("content");
						JSONArray items = content.getJSONArray("items");
						for (int i = 0; i < items.length(); i++) {
							GoodsFav fav = new GoodsFav();
							JSONObject obj = items.getJSONObject(i);
							String picVersion = obj.optString("picVersion");
							// The picture version goes into a query parameter, so a changed
							// picVersion gives a different image URL for the same code.
							fav.ImgFav = RequestUrl.BASE_IMAGE_URL + obj.optString("code") + RequestUrl.END_IMAGE_URL1
									+ "?v=" + picVersion;
							fav.textName = obj.optString("name");
							fav.textGoodsNum = obj.optString("code");
							fav.textPrice = obj.optString("unitPrice");
							fav.unit = obj.optString("unit");
							fav.skuId = obj.optString("skuId");
							// getInt throws when "id" is missing or not a number, which ends the
							// loop through the catch below; entries added before that point stay
							// in the list.
							fav.id = obj.getInt("id") + "";
							// Entries without salesType count as common sales, which decides which
							// detail screen onItemClick opens.
							fav.salesType = obj.optString("salesType", Constant.SALES_TYPE_COMMON);
							fav.statu = obj.optInt("statu");
							goodsFav.add(fav);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					switch (loadType) {
						case LOAD_TYPE_REFRESH:
							pulltorefreshview.onHeaderRefreshFinish();
							break;
						case LOAD_TYPE_MORE:
							pulltorefreshview.onFooterLoadFinish();
							break;
					}
					// Only an append with an existing adapter just notifies it; every other case
					// wraps the same list in a new adapter and sets it on the ListView.
					if (loadType == LOAD_TYPE_MORE && mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					} else {
						mAdapter = new GoodsFavAdapter(mContext, goodsFav);
						listview.setAdapter(mAdapter);
					}
				} else if (loadType == LOAD_TYPE_REFRESH) {
					pulltorefreshview.onHeaderRefreshFinish();
				} else if (loadType == LOAD_TYPE_MORE) {
					pulltorefreshview.onFooterLoadFinish();
				}
			}
		});
	}

	/**
	 * 删除我的收藏    调用:getDelFavorite
	 */
	public void del(String code ,final int pos){
		// The favourite is removed from the server by code, but locally by pos, so pos must still
		// be that entry's index in goodsFav when the reply arrives.
		VolleyHelper.getDelFavorite(mContext, App.mUser.memberId, code, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (isSuccess(response)) {
					goodsFav.remove(pos);
					mAdapter.notifyDataSetChanged();
					ToastUtils.show(mContext, "删除成功!", Toast.LENGTH_LONG);
				}else{
					ToastUtils.show(mContext, "删除失败!", Toast.LENGTH_LONG);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtnBack)) {
			finish();

		} else if (v.equals(mHome)) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}

	}
	
	public class HeaderRefresh implements com.solbeno.freshfood.view.PullToRefreshView.OnHeaderRefreshListener {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// A refresh always restarts from page 1 and replaces the list when it succeeds.
			showData(1, DEFAULT_PAGE_SIZE, LOAD_TYPE_REFRESH);
		}
	}
	
	public class FooterLoad implements com.solbeno.freshfood.view.PullToRefreshView.OnFooterLoadListener{

		@Override
		public void onFooterLoad(PullToRefreshView view) {
			// Asks for the page after the last successful one; page itself moves forward only when
			// the reply succeeds.
			showData(page + 1,DEFAULT_PAGE_SIZE, LOAD_TYPE_MORE);
		}	
	}

	@Override
	public void loadNetData() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mActivity == this) {
			mActivity = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position is used directly as an index into goodsFav, which assumes the
		// ListView has no header rows in front of the items.
		GoodsFav good = goodsFav.get(position);
		// Presale goods open the presale detail screen and all others open the normal one, both
		// keyed by the goods code.
		if(good.salesType!=null && good.salesType.equals(Constant.SALES_TYPE_PRESELL)){
			AppUtil.startGoodInfoActivityForPresale(mContext, good.textGoodsNum);
		}else{
			AppUtil.startGoodInfoActivity(mContext, good.textGoodsNum);
		}
	}

}
