/*
 * Shows a paged grid of goods fetched from the server, filtered either by a category passed in the
 * intent or by a search name, with a toolbar that switches the sort between default, newest, sales
 * and price. Every query path (search button, sort tab, pull-down refresh, pull-up paging and
 * loadNetData) ends in searchData. searchData builds the request parameters and hands them to
 * VolleyHelper along with the shared mListener. Depending on mIsUpdate, the listener either
 * replaces goodsList or appends to it; the adapter and the item-click handler both read that list
 * directly. mPageNo, mName, mOrder, mOrderType and mCategoryId hold the current query, so later
 * page loads repeat it.
 */
package com.solbeno.freshfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response.Listener;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.adapter.GoodsListAdapter;
import com.solbeno.freshfood.constants.Constant;
import com.solbeno.freshfood.constants.RequestUrl;
import com.solbeno.freshfood.tomain.GoodsList;
import com.solbeno.freshfood.view.PullToRefreshView;
import com.solbeno.freshfood.view.PullToRefreshView.OnFooterLoadListener;
import com.solbeno.freshfood.view.PullToRefreshView.OnHeaderRefreshListener;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.AppUtil;
import com.solbeno.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsListActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	private ImageButton mBtnBack;
	private ImageView mHome;
	private EditText mTextSearch;
	private ImageButton mbtnSearch;
	private LinearLayout llayoutToolbar;
	private TextView textDefault;
	private TextView textNew;
	private TextView textSales;
	private TextView textPrice;

	private PullToRefreshView pulltorefreshview = null;
	private GridView gridView = null;
	private TextView noData;

	private GoodsListAdapter mAdapter;
	private String content = "";

	/**
	 * 是否已是最后一页
	 */
	private boolean mIsLastPage = false;

	/**
	 * Page requested most recently; reset to 1 for each new query and raised by one per footer
	 * load.
	 */
	private int mPageNo = 1;
	private final int PAGE_SIZE = 20;

	/**
	 * The current query fields stay set between requests, so refresh and footer paging repeat the
	 * same filter and sort.
	 */
	private String mName;
	private String mOrder;
	private String mOrderType;
	private String mCategoryId;

	private int mCurPage = 1;
	/**
	 * Items received so far for the current query, compared with the server's total count to
	 * detect the last page.
	 */
	private int mCount = 0;
	/**
	 * Starts true so the first response replaces the list.
	 */
	private boolean mIsUpdate = true;
	/**
	 * Sets the direction of the next price click: true gives descending, false gives ascending, so
	 * the first click sorts high to low.
	 */
	private boolean mIsPrice = true;

	/**
	 * Shared with the adapter and read by onItemClick, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<GoodsList> goodsList = new ArrayList<GoodsList>();
	private static final String DESC = "desc";
	private static final String ASC = "asc";
	private static final String SALE_VOLUME = "sales_volume";
	private static final String CURRENT_PRICE = "current_price";
	private static final String UPDATE_TIME = "update_time";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content extra seeds both the name filter and the search box text.
		mName = getIntent().getStringExtra("content");
		mCategoryId = getIntent().getStringExtra("categoryId");
		setContentView(R.layout.activity_goods_list);
		content = getIntent().getStringExtra("content");
		initView();
		// The adapter is set up before the first request because the response listener notifies
		// it.
		mAdapter = new GoodsListAdapter(mContext, goodsList);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
		loadData();
	}

	private void initView() {

		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mHome = (ImageView) findViewById(R.id.tab_main_nav_ivIcon);
		mTextSearch = (EditText) findViewById(R.id.TextSearch);
		mTextSearch.setText(mName);
		mbtnSearch = (ImageButton) findViewById(R.id.btnSearch);
		llayoutToolbar = (LinearLayout) findViewById(R.id.llayoutToolbar);
		textDefault = (TextView) findViewById(R.id.textDefault);
		textNew = (TextView) findViewById(R.id.textNew);
		textSales = (TextView) findViewById(R.id.textSales);
		textPrice = (TextView) findViewById(R.id.textPrice);
		pulltorefreshview = (PullToRefreshView) findViewById(R.id.activity_pulltorefreshview);
		gridView = (GridView) findViewById(R.id.gridView);
		noData = (TextView) findViewById(R.id.activity_no_data);

		pulltorefreshview.setOnHeaderRefreshListener(new HeaderRefresh());
		pulltorefreshview.setOnFooterLoadListener(new FooterLoad());
		pulltorefreshview.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		pulltorefreshview.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mBtnBack.setOnClickListener(this);
		mHome.setOnClickListener(this);
		mbtnSearch.setOnClickListener(this);
		textDefault.setOnClickListener(this);
		textNew.setOnClickListener(this);
		textSales.setOnClickListener(this);
		textPrice.setOnClickListener(this);

		TextView textViewCategoryName = (TextView) findViewById(R.id.textViewCategoryName);
		String categoryName = getIntent().getStringExtra("categoryName");
		// With a category name, the title replaces the search box; without one, the box is shown
		// holding the passed search text.
		if (TextUtils.isEmpty(categoryName)) {
			textViewCategoryName.setVisibility(View.GONE);
			mTextSearch.setVisibility(View.VISIBLE);
		} else {
			textViewCategoryName.setVisibility(View.VISIBLE);
			textViewCategoryName.setText(categoryName);
			mTextSearch.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtnBack)) {
			finish();
		} else if (v.equals(mHome)) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		} else if (v.equals(mbtnSearch)) {
			// Search drops the category so the name is matched across all categories, while the
			// chosen sort is kept.
			mName = mTextSearch.getText().toString().trim();
			mCategoryId = null;
			goodsList.clear();
			mPageNo = 1;
			searchData("" + mPageNo, "" + PAGE_SIZE, mName, mOrder, mOrderType,
					mCategoryId);
		} else if (v.equals(textDefault)) {
			// Each sort tab colours itself red and the others gray, resets to page 1 and runs a
			// new query whose response replaces the list.
			textDefault
					.setTextColor(mContext.getResources().getColor(R.color.red));
			textNew.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			textSales.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			textPrice.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			// The default order sends neither order nor orderType.
			mOrder = null;
			mOrderType = null;
			goodsList.clear();
			mPageNo = 1;
			searchData("" + mPageNo, "" + PAGE_SIZE, mName, null, null,
					mCategoryId);
		} else if (v.equals(textNew)) {
			textDefault.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			textNew.setTextColor(mContext.getResources().getColor(R.color.red));
			textSales.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			textPrice.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			mOrder = UPDATE_TIME;
			mOrderType = DESC;
			goodsList.clear();
			mPageNo = 1;
			searchData("" + mPageNo, "" + PAGE_SIZE, mName, mOrder, DESC,
					mCategoryId);
		} else if (v.equals(textSales)) {
			textDefault.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			textNew.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			textSales.setTextColor(mContext.getResources()
					.getColor(R.color.red));
			textPrice.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			mOrder = SALE_VOLUME;
			mOrderType = DESC;
			goodsList.clear();
			mPageNo = 1;
			searchData("" + mPageNo, "" + PAGE_SIZE, mName, mOrder, DESC,
					mCategoryId);
		} else if (v.equals(textPrice)) {
			textDefault.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			textNew.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			textSales.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			textPrice.setTextColor(mContext.getResources()
					.getColor(R.color.red));
			mOrder = CURRENT_PRICE;
			mPageNo = 1;
			goodsList.clear();
			// With mIsPrice true, the label becomes 价格↓, the sort is DESC and the flag turns
			// false; the next click gives 价格↑ and ASC, and so on alternately.
			String sort = null;
			if (mIsPrice) {
				textPrice.setText("价格↓");
				mIsPrice = false;
				sort = DESC;
			} else {
				textPrice.setText("价格↑");
				mIsPrice = true;
				sort = ASC;
			}
			mOrderType = sort;
			searchData("" + mPageNo, "" + PAGE_SIZE, mName, mOrder, sort,
					mCategoryId);
		}

	}

	@Override
	public void loadNetData() {
		// Repeats the current query at the current page with the stored sort and filters.
		searchData("" + mPageNo, "" + PAGE_SIZE, mName, mOrder, mOrderType,
				mCategoryId);
	}

	private void searchData(String pageNo, String pageSize, String name,
			String order, String orderType, String categoryId) {
		// Optional filters are left out when null or empty; for example, the default tab with a
		// category and no name sends only pageNo, pageSize and categoryId.
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		if (!TextUtils.isEmpty(name)) {
			map.put("name", name);
		}

		if (!TextUtils.isEmpty(order)) {
			map.put("order", order);
		}
		if (!TextUtils.isEmpty(orderType)) {
			map.put("orderType", orderType);
		}
		if (!TextUtils.isEmpty(categoryId)) {
			map.put("categoryId", categoryId);
		}

		Log.e("devuser", "map=" + map.toString());
		// The response goes to mListener, which uses mIsUpdate to choose between replacing and
		// appending.
		VolleyHelper.getGoodInCondition(mContext, map, mListener);
	}

	public class HeaderRefresh implements OnHeaderRefreshListener {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// Refresh reloads page 1 and clears the last-page flag so paging can resume.
			mIsLastPage = false;
			mIsUpdate = true;
			mPageNo = 1;
			searchData("" + mPageNo, "" + PAGE_SIZE, mName, mOrder, mOrderType,
					mCategoryId);
		}
	}

	public class FooterLoad implements OnFooterLoadListener {

		@Override
		public void onFooterLoad(PullToRefreshView view) {

			// Only the footer load sets mIsUpdate to false, so only its page is appended.
			// mPageNo counts from 1.
			if (!mIsLastPage) {
				mIsUpdate = false;
				mPageNo++;
				searchData("" + mPageNo, "" + PAGE_SIZE, mName, mOrder, mOrderType,
						mCategoryId);
			} else {
				// No request is sent here, so the footer spinner has to be stopped directly.
				pulltorefreshview.onFooterLoadFinish();
				ToastUtils.showShort(mContext, "已经是最后一页!");
			}
		}
	}

	private Listener<JSONObject> mListener = new Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// Both spinners are stopped whichever gesture started the request, and also when the
			// response is not a success.
			pulltorefreshview.onHeaderRefreshFinish();
			pulltorefreshview.onFooterLoadFinish();
			if (isSuccess(response)) {
				JSONObject goodContent = response.optJSONObject("content");
				// The server's total for the query; for example, 45 with PAGE_SIZE 20 arrives as
				// pages of 20, 20 and 5.
				int count = goodContent.optInt("count");
				System.out.println("mIsLastPage>>>>>>>>>>>" + mIsLastPage);
				// mIsUpdate true means this response replaces the list (first load, refresh,
				// search or sort), so mCount restarts at 0 and the last page is not reached yet. False
				// means a footer page is appended.
				if (mIsUpdate) {
					goodsList.clear();
					mCount = 0;
					mIsLastPage = false;
				}

				JSONArray items = goodContent.optJSONArray("items");
				mCount += items.length();
				for (int i = 0; i < items.length(); i++) {
					GoodsList goods = new GoodsList();
					JSONObject item = items.optJSONObject(i);
					goods.textActgoodsName1 = item.optString("name");
					goods.textPrice1 = "￥" + item.optString("unitPrice");
					goods.textweight1 = "/" + item.optString("unit");
					goods.TextRedTag1 = "2";
					goods.TextDarkTag1 = "2";
					goods.id1 = item.optInt("id") + "";
					goods.code1 = item.optString("code");
					String version = item.optString("picVersion");
					// The image URL is built from the goods code, with the picture version
					// appended as a query value so each version has its own URL.
					goods.imgActigood1 = RequestUrl.BASE_IMAGE_URL
							+ item.opt("code") + RequestUrl.END_IMAGE_URL1
							+ "?v=" + version;
					goods.salesType = item.optString("salesType");
					goodsList.add(goods);
				}

				// Only appended pages are checked: with count 45, mCount goes 20, 40, then 45 on
				// page 3, which marks the last page. If the first page already holds every item,
				// the flag is set on the next footer load, which adds nothing and leaves mCount
				// equal to count.
				if ((!mIsUpdate) && (count == mCount)) {
					mIsLastPage = true;
					ToastUtils.showShort(mContext, "已经是最后一页!");
				}
				// Reset so the next request replaces the list unless another footer load sets it
				// false first.
				mIsUpdate = true;
				// An empty result hides the grid and shows the no-data view instead.
				if (goodsList.size() > 0) {
					noData.setVisibility(View.GONE);
					pulltorefreshview.setVisibility(View.VISIBLE);
					mAdapter.notifyDataSetChanged();
				} else {
					noData.setVisibility(View.VISIBLE);
					pulltorefreshview.setVisibility(View.GONE);

				}
			} else if (!mIsUpdate) {
				// A failed footer load gives its page back, and the next answer replaces the list.
				mPageNo--;
				mIsUpdate = true;
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The position indexes goodsList directly, because the adapter was built on this same
		// list.
		GoodsList good = goodsList.get(position);
		// Presale goods open a separate detail screen; both screens are keyed by the goods code.
		if(good.salesType != null && good.salesType.equals(Constant.SALES_TYPE_PRESELL)) {
			AppUtil.startGoodInfoActivityForPresale(mContext, good.code1);
		} else {
			AppUtil.startGoodInfoActivity(mContext, good.code1);
		}
	}
}
