/*
 * Shows a pull-to-refresh list of top-level product categories loaded from the network, where
 * tapping a row expands it to show that category's subcategories in rows of three. loadNetData
 * fills mSortList from the response and notifies the adapter. The click listener and getView share
 * mOpenIndex, so at most one row is expanded at a time. A pulled header starts a reload and also
 * queues a message to mHandler that ends the refresh animation. Tapping a subcategory opens its
 * goods list, and the added "all goods" entry opens the parent category's list.
 */
package com.solbeno.freshfood.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.view.PullToRefreshView;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortFragment extends BaseFragment {
	private ListView mListView;

	private PullToRefreshView mPullToRefreshView;


	/**
	 * Top-level categories in response order, cleared and rebuilt on each successful load. The
	 * adapter and the subcategory click handlers read it by position, as they do mOpenIndex (-1
	 * means no row is expanded).
	 */
	private ArrayList<SortItem> mSortList = new ArrayList<SortItem>();

	// 当前展开的item的索引
	private int mOpenIndex = -1;

	// 二级品类的id数组
	private int[] mOpenTextIds = { R.id.textName1, R.id.textName2,
			R.id.textName3 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = inflater.inflate(R.layout.sort_fragment, null);

		mListView = (ListView) mView.findViewById(R.id.sort_listView);

		mListView.setAdapter(mSortAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Tapping a new row expands it, or collapses all rows if it has no subcategories.
				// Tapping the open row again sets -1, so position 2 tapped twice ends with nothing
				// expanded.
				if (mOpenIndex != position) {
					SortItem item = mSortList.get(position);
					ArrayList<Category> categoryList = item.categoryList;
					if (categoryList.size() == 0) {
						mOpenIndex = -1;
					} else {
						mOpenIndex = position;
					}
					mSortAdapter.notifyDataSetChanged();
				} else {
					mOpenIndex = -1;
					mSortAdapter.notifyDataSetChanged();
				}
			}
		});

		mPullToRefreshView = (PullToRefreshView)mView.findViewById(R.id.pulllistView);
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				loadNetData();
                // Ends the refresh indicator after two seconds even if no response has arrived
                // yet; mHandler handles message 0.
                mHandler.sendEmptyMessageDelayed(0, 2000);
			}
		});
		// Only the header refresh is used, so footer message 1 is not sent from this class.
		mPullToRefreshView.setLoadMoreEnable(false);
		return mView;
	}

    @Override
    public void loadNetData(){
		VolleyHelper.getAllCategorys(mContext, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				// The refresh finishes on every response, including failed ones; on failure the
				// list already shown stays unchanged.
				mPullToRefreshView.onHeaderRefreshFinish();
				if (!isSuccess(json)) {
					
				} else {
					// 获取一级品类
					JSONArray jsonArr1 = json.optJSONArray("content");

					mSortList.clear();
					for (int i = 0; i < jsonArr1.length(); i++) {
						JSONObject sort = jsonArr1.optJSONObject(i);
						SortItem sortItem = new SortItem();
						int statu = sort.optInt("statu");
						// Entries whose statu is 2 are left out of the list.
						if(statu == 2){
							continue;
						}
						sortItem.imgUrl = sort.optString("pic", null);
						sortItem.name = sort.optString("name", "");
						sortItem.id = sort.optString("id", "0");

						// When "categorys" is absent, the loop condition stops at once and only
						// the all-goods entry is added.
						JSONArray sortItemArr = sort.optJSONArray("categorys");
						ArrayList<Category> categoryList = new ArrayList<Category>();
						sortItem.categoryList = categoryList;

						// 获取二级品类
						for (int j = 0; sortItemArr != null && j < sortItemArr.length(); j++) {
							JSONObject categroy = sortItemArr.optJSONObject(j);
							Category cat = new Category();
							cat.id = categroy.optString("id", null);
							cat.name = categroy.optString("name", "");
							categoryList.add(cat);
						}
			    		// Each top-level item gets a trailing all-goods entry with id "-1", which
			    		// the click handler replaces with the parent's id.
			    		Category category = new Category();
			    		category.name = "全部商品";
			    		category.id = "-1";
			    		categoryList.add(category);
						mSortList.add(sortItem);
					}

					mSortAdapter.notifyDataSetChanged();
				}
			}
		});

    }
    /**
     * Runs on the thread that created the fragment, so the refresh views are only touched there;
     * message 0 ends a header refresh and message 1 ends a footer load.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                mPullToRefreshView.onHeaderRefreshFinish();
                break;

            case 1:
                mPullToRefreshView.onFooterLoadFinish();
                break;
            }
        }
    };


    private SortAdapter mSortAdapter = new SortAdapter();
	// 品类列表的适配器
	private class SortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSortList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the SortItem; callers read mSortList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_sort, null);

				holder = new ViewHolder();

				// The holder caches both views in the row's tag, so recycled rows skip the
				// lookups.
				holder.ImgSort = ((NetworkImageView) convertView.findViewById(R.id.ImgSort));
				holder.TextTitle = ((TextView) convertView.findViewById(R.id.TextTitle));
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SortItem item = mSortList.get(position);
			holder.TextTitle.setText(item.name);
			VolleyHelper.loadImageByNetworkImageView(
					item.imgUrl, 
					holder.ImgSort, 
					R.drawable.default_sort);
			
			// 当前展开的item
			if (position == mOpenIndex) {
				LinearLayout layoutDetail = (LinearLayout) convertView
						.findViewById(R.id.llayout_detail);

				layoutDetail.setVisibility(View.VISIBLE);

				convertView.findViewById(R.id.imgIndicatorRight)
						.setVisibility(View.GONE);
				convertView.findViewById(R.id.imgIndicatorBottom)
						.setVisibility(View.VISIBLE);

				ArrayList<Category> categoryList = item.categoryList;

				// Recycled expanded rows still hold earlier sub-rows, which would pile up without
				// this clear.
				layoutDetail.removeAllViews();

				// 每行最多显示3个二级品类
				for (int i = 0; i < (categoryList.size() + 2) / 3; i++) {
					View sortItemSecond = LayoutInflater.from(mContext)
							.inflate(R.layout.sort_item_second, null);

					// Every row holds three entries except the last, which holds the remainder.
					// For example, five entries give (5+2)/3 = 2 rows, and the last holds 5 - 3 =
					// 2.
					int count = 3;
					if (i == (categoryList.size() + 2) / 3 - 1) {
						count = categoryList.size() - i * 3;
					}
					for (int j = 0; j < count; j++) {
						int index = i * 3 + j;
						Category category = categoryList.get(index);

						TextView textContent = (TextView) sortItemSecond
								.findViewById(mOpenTextIds[j]);
						textContent.setText(category.name);
						// 为每一个二级分类添加点击事件
						final String categoryId = category.id;
						textContent.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The parent id is read through mOpenIndex at click time, so it is
								// the category of the row expanded when the tap happens.
								if("-1".equals(categoryId)) {
									AppUtil.startGoodListActivity(mContext, "", mSortList.get(mOpenIndex).id);
								} else {
									AppUtil.startGoodListActivity(mContext, "", categoryId);
								}

							}
						});
					}
					layoutDetail.addView(sortItemSecond);
				}

			} else {
				// A collapsed row must reset all three views, because a recycled view may come
				// from an expanded row.
				convertView.findViewById(R.id.llayout_detail).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.imgIndicatorRight).setVisibility(
						View.VISIBLE);
				convertView.findViewById(R.id.imgIndicatorBottom).setVisibility(
						View.GONE);
			}
			return convertView;
		}

	}

	class ViewHolder {
		NetworkImageView ImgSort;
		TextView TextTitle;
	}


	// 品类数据类型
	class SortItem {
		String imgUrl;
		String name;
		String id;
		ArrayList<Category> categoryList;
	}

	// 品类数据类型
	class Category {
		String id;
		String name;

	}
	
	/**
	 * Retries every 50 ms through mHandler until the fragment has an activity, then calls
	 * loadData.
	 */
	public void reloadData() {
		if (getActivity() != null) {
			loadData();
		} else {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					reloadData();
				}
			}, 50);
		}
	}
}
