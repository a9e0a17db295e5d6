/*
 * Builds a recommendation screen from one network request whose JSON "content" object holds
 * banners, limited-number goods, time-limited goods, category head SKUs and presale goods.
 * onCreateView must run first: it creates mContent, the adapters and a special-price section added
 * to mContent. loadNetData starts the request, and its handler fills the lists, rebuilds the
 * banner carousel and calls updateData. updateData shows or hides the two horizontal strips and
 * appends one category block per SkuGood to mContent. reloadData keeps mContent's first child,
 * removes the rest and requests again. Clicks open goods detail, goods list or sport screens
 * through AppUtil.
 */
package com.solbeno.freshfood.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.adapter.LimitedNumGoodsAdapter;
import com.solbeno.freshfood.adapter.PresaleGoodsAdapter;
import com.solbeno.freshfood.data.HeadSku;
import com.solbeno.freshfood.data.LimitGoodInfo;
import com.solbeno.freshfood.data.LimitNumGood;
import com.solbeno.freshfood.data.PresaleGood;
import com.solbeno.freshfood.data.SkuCategory;
import com.solbeno.freshfood.data.SkuGood;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.freshfood.widget.HorizontalListView;
import com.solbeno.freshfood.widget.ImageIndicatorView;
import com.solbeno.freshfood.widget.NoScrollListView;
import com.solbeno.freshfood.widget.TearDownTextView;
import com.solbeno.util.AppUtil;
import com.solbeno.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommentFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Banner type codes compared in updatBannerData: 1 opens goods detail by code, 2 the sport
     * introduce screen by id and name, and 3 the goods list by id.
     */
    private static final int GOOD = 1;

    private static final int SPORT = 2;

    private static final int SORT = 3;

    /**
     * Backs LimitAdapter and the time-limit list's click handler, and each response replaces it
     * with a new list. Both read the field at call time, so neither holds a stale reference.
     */
    private List<LimitGoodInfo> mLimitGoodInfoList = new ArrayList<LimitGoodInfo>();

    private ImageIndicatorView mIndictorView;

    /**
     * Kept parallel to mBannerUrlList: entry i there is the pic of entry i here. The carousel
     * click position can then index this list directly.
     */
    private ArrayList<Banner> mBannerList = new ArrayList<Banner>();

    private ArrayList<String> mBannerUrlList = new ArrayList<String>();

    private LimitedNumGoodsAdapter mLimitedNumGoodsAdapter;

    private PresaleGoodsAdapter mPresaleGoodsAdapter;

    private HorizontalListView mLimitedGoodsListView;

    private HorizontalListView mPresaleGoodsListView;

    private View mViewLimitedGoods;

    private View mViewPresale;

    private LinearLayout mContent;

    private List<LimitNumGood> mlimitNumGoodList = new ArrayList<LimitNumGood>();

    /**
     * Null before any response and after a response with no "presells" array; updateData and
     * onItemClick rely on the strip being hidden in that case.
     */
    private List<PresaleGood> mPresaleGoodList;

    /**
     * One entry per category block that updateData appends below the special-price section.
     */
    private List<SkuGood> mSkuGoodList = new ArrayList<SkuGood>();

    /**
     * Screen width in pixels, read in onCreateView; it bounds each row when sub-category labels
     * are wrapped.
     */
    private int mScreenWidth;
    
    private Handler mHandler = new Handler();

    /**
     * Single instance, bound to the time-limit list in onCreateView and notified after each
     * successful response.
     */
    private LimitAdapter mLimitAdapter = new LimitAdapter();
    
    public void reloadData(){
    	if(getActivity()!=null){
	    	int childCount = mContent.getChildCount();
			// Removing children from index 1 onward clears the category blocks an earlier
			// updateData appended. Without it, loading again would stack a second set of blocks
			// under the first.
			mContent.removeViews(1, childCount-1);
			loadData();
    	}else{
    		// Until the fragment is attached, this retries every 50 ms, until onDestroy, and only
    		// reloads once getActivity() is non-null.
    		mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					reloadData();
				}
			}, 50);
    	}
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.recomment_fragment, null);
        // Stored so updateData and scrollToTop can look up the scroll view after creation.
        mView = rootView;
        mIndictorView = (ImageIndicatorView) rootView.findViewById(R.id.indicate_view);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mContent = (LinearLayout) rootView.findViewById(R.id.recomment_content);

        // Holds the limited-number strip, the presale strip and the time-limit list. It is added
        // to mContent once, at the end of onCreateView.
        View specialView = LayoutInflater.from(mContext).inflate(R.layout.special_price, null);
        mViewLimitedGoods = specialView.findViewById(R.id.llayoutDaySpecial);
        mLimitedGoodsListView = (HorizontalListView) specialView.findViewById(R.id.horizontalListView1);
        mLimitedNumGoodsAdapter = new LimitedNumGoodsAdapter(mContext);
        mLimitedGoodsListView.setAdapter(mLimitedNumGoodsAdapter);
        // Both horizontal strips share this fragment's onItemClick, which tells them apart by
        // comparing the clicked adapter view.
        mLimitedGoodsListView.setOnItemClickListener(this);

        mViewPresale = specialView.findViewById(R.id.llayoutPresale);
        mPresaleGoodsListView = (HorizontalListView) specialView.findViewById(R.id.presaleListView);
        mPresaleGoodsAdapter = new PresaleGoodsAdapter(mContext);
        mPresaleGoodsListView.setAdapter(mPresaleGoodsAdapter);
        mPresaleGoodsListView.setOnItemClickListener(this);
        NoScrollListView limitListView = (NoScrollListView) specialView.findViewById(R.id.limit_listView);
        limitListView.setAdapter(mLimitAdapter);
        limitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position past the current time-limit list shows a short toast instead of
				// opening a detail screen.
				if(position<mLimitGoodInfoList.size()){
					final LimitGoodInfo data = mLimitGoodInfoList.get(position);
					AppUtil.startGoodInfoActivity(mContext, data.getCode());
				}else{
					ToastUtils.showShort(mContext, "暂时没有商品");
				}
			}
		});
        mContent.addView(specialView);
        return rootView;
    }

    /**
     * Runs only from the response handler, after the lists are replaced. Each strip is visible
     * only when its list is non-null and non-empty. Each call appends new category blocks without
     * removing earlier ones, so that cleanup is left to reloadData.
     */
    private void updateData() {
        if (mlimitNumGoodList != null && mlimitNumGoodList.size() > 0) {
            mViewLimitedGoods.setVisibility(View.VISIBLE);
            mLimitedNumGoodsAdapter.setData(mlimitNumGoodList);
        }
        else {
            mViewLimitedGoods.setVisibility(View.GONE);
        }

        if (mPresaleGoodList != null && mPresaleGoodList.size() > 0) {
            mViewPresale.setVisibility(View.VISIBLE);
            mPresaleGoodsAdapter.setData(mPresaleGoodList);
        }
        else {
            mViewPresale.setVisibility(View.GONE);
        }

        int size = mSkuGoodList.size();
        for (int i = 0; i < size; i++) {
            final SkuGood skuGood = mSkuGoodList.get(i);
            final ArrayList<SkuCategory> category = skuGood.getLevelTwoCategorys();
            final ArrayList<HeadSku> headSku = skuGood.getHeadSkus();
            View goodsCategory = LayoutInflater.from(mContext).inflate(R.layout.list_item_goods_category, null);
            TextView categoryName = (TextView) goodsCategory.findViewById(R.id.textCategory);
            categoryName.setText(skuGood.getName());
            NetworkImageView categoryImg = (NetworkImageView) goodsCategory.findViewById(R.id.imgCategory);
			categoryImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 AppUtil.startGoodListActivity(mContext, null, skuGood.getLevelOneId(),skuGood.getName());
				}
			});
            VolleyHelper.loadImageByNetworkImageView(skuGood.getPic(), categoryImg, R.drawable.default_time_limit);
            LinearLayout subCategory = (LinearLayout) goodsCategory.findViewById(R.id.llayoutSubCategory);
            NetworkImageView imgHot1 = (NetworkImageView) goodsCategory.findViewById(R.id.imgHot1);
            NetworkImageView imgHot2 = (NetworkImageView) goodsCategory.findViewById(R.id.imgHot2);
            TextView name1 = (TextView) goodsCategory.findViewById(R.id.textName);
            TextView name2 = (TextView) goodsCategory.findViewById(R.id.textName2);
            TextView price1 = (TextView) goodsCategory.findViewById(R.id.textPrice);
            TextView price2 = (TextView) goodsCategory.findViewById(R.id.textPrice2);
            final TextView textListPrice1 = (TextView) goodsCategory.findViewById(R.id.textListPrice);
            final TextView textListPrice2 = (TextView) goodsCategory.findViewById(R.id.textListPrice2);
            final View hotLayout1 = goodsCategory.findViewById(R.id.layoutHot1);
            final View hotLayout2 = goodsCategory.findViewById(R.id.layoutHot2);
            
            // At most two head SKUs are shown and any beyond the second are ignored. With none,
            // both tiles are hidden; with one, only the second is hidden.
            if(headSku.size()>0){
            	final HeadSku head1 = headSku.get(0);
            	price1.setText("￥" + head1.getCurrentPrice());
                name1.setText(head1.getName());
                textListPrice1.setText("￥" + head1.getMarketPrice());
                VolleyHelper.loadImageByNetworkImageView(head1.getPic(), imgHot1, R.drawable.default_time_limit);
                hotLayout1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtil.startGoodInfoActivity(mContext, head1.getCode());
					}
				});
                
                 if(headSku.size()>1){
                 	final HeadSku head2 = headSku.get(1);
                 	name2.setText(head2.getName());
                 	price2.setText("￥" + head2.getCurrentPrice());
                 	textListPrice2.setText("￥" + head2.getMarketPrice());
                    VolleyHelper.loadImageByNetworkImageView(head2.getPic(), imgHot2, R.drawable.default_time_limit);
                    hotLayout2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtil.startGoodInfoActivity(mContext, head2.getCode());
						}
					});
       			}else{
       				hotLayout2.setVisibility(View.GONE);
       			}
            }else{
        		hotLayout1.setVisibility(View.GONE);
           		hotLayout2.setVisibility(View.GONE);
        	}
           
            // The first row exists before the loop, so a category with no sub-categories still
            // gets one empty row.
            LinearLayout layout1 = new LinearLayout(mContext);
            layout1.setOrientation(LinearLayout.HORIZONTAL);
            subCategory.addView(layout1);
            int totalWidth = 0;
            // UNSPECIFIED specs let each label report its natural width, since it is not attached
            // to a parent yet.
            int measureWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            // Lay out sub-category labels in rows, starting a new row when the screen width is exceeded
            for (int j = 0; j < category.size(); j++) {
            	final SkuCategory cat = category.get(j);
                TextView text = new TextView(mContext);
                // Ten units of padding scaled by mDensity, and 5 for each margin below, so the
                // measured width tracks screen density.
                int pad = (int) (10 * mDensity);
                text.setPadding(pad, pad, pad, pad);
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                parms.leftMargin = (int) (5 * mDensity);
                parms.topMargin = (int) (5 * mDensity);
                text.setLayoutParams(parms);
                text.setBackgroundResource(R.drawable.cell_bg);
                text.setText(cat.getName());
                text.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 AppUtil.startGoodListActivity(mContext, null, cat.getCategoryId());
					}
				});
                
                
                text.measure(measureWidth, measureHeight);
                // The left margin is counted because it takes row space that the measured width
                // leaves out.
                int width = text.getMeasuredWidth() + parms.leftMargin;
                totalWidth += width;
                Log.e("layoutdebug", "totalWidth=" + totalWidth);
                // Example with mScreenWidth 1080 and mDensity 3: the limit is 1080 - 42 = 1038.
                // Labels of 300, 300 and 300 (margins included) total 900 and share a row. A
                // following 200 raises the total to 1100, so it starts a new row and totalWidth
                // resets to 200. A single first label wider than the limit leaves the initial row
                // empty.
                if (totalWidth > (mScreenWidth - 14 * mDensity)) {
                    layout1 = new LinearLayout(mContext);
                    layout1.setOrientation(LinearLayout.HORIZONTAL);
                    subCategory.addView(layout1);
                    layout1.addView(text);
                    totalWidth = width;
                    Log.e("layoutdebug", "break");
                }
                else {
                    layout1.addView(text);
                }

            }
            // setFlags replaces the paint's whole flag set with strike-through plus anti-aliasing;
            // it marks the market price as crossed out.
            textListPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            textListPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            mContent.addView(goodsCategory);
        }
        // After the blocks are rebuilt, the view scrolls back to the top so the banner is visible
        // again.
        ScrollView sv = (ScrollView) mView.findViewById(R.id.scrollview);
        sv.smoothScrollTo(0, 0);
    }

    public void scrollToTop() {
        ScrollView sv = (ScrollView) mView.findViewById(R.id.scrollview);
        sv.smoothScrollTo(0, 0);
    }

    /**
     * One request fills every section. A response that isSuccess rejects leaves all lists and
     * views as they were.
     */
    private void loadLimitGoods() {
        VolleyHelper.getRecommentData(mContext, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (!isSuccess(response)) {
                    return;
                }
                
                JSONObject content = response.optJSONObject("content");
                JSONArray bannerArray = content.optJSONArray("banners");
                mBannerList.clear();
                mBannerUrlList.clear();
                // The banner lists are emptied and rebuilt from scratch. optString gives "" and
                // optInt gives 0 for missing keys, and a type of 0 matches no branch in the click
                // listener, so tapping that banner does nothing.
                for (int i = 0; i < bannerArray.length(); i++) {
                    JSONObject bannerData = bannerArray.optJSONObject(i);
                    Banner banner = new Banner();
                    banner.id = bannerData.optString("fid");
                    banner.pic = bannerData.optString("pic");
                    banner.type = bannerData.optInt("type");
                    banner.name = bannerData.optString("name");
                    banner.code = bannerData.optString("code");
                    mBannerList.add(banner);
                    mBannerUrlList.add(banner.pic);
                }

                updatBannerData();

                JSONArray limitNumArray = content.optJSONArray("limitNums");
                mlimitNumGoodList.clear();
                // The cleared list is dropped and the field then points to the list fastjson
                // returns. Later readers go through the field and see the new list.
                mlimitNumGoodList = JSON.parseArray(limitNumArray.toString(),LimitNumGood.class);

                JSONArray limitTimeArray = content.optJSONArray("limitDates");
                mLimitGoodInfoList.clear();
                mLimitGoodInfoList = JSON.parseArray(limitTimeArray.toString(),LimitGoodInfo.class);

                JSONArray skuArray = content.optJSONArray("headSkus");
                mSkuGoodList.clear();
                mSkuGoodList = JSON.parseArray(skuArray.toString(),SkuGood.class);

                JSONArray presaleArray = content.optJSONArray("presells");
                // Reset to null first so a response without "presells" clears the previous presale
                // goods, and updateData then hides that strip.
                mPresaleGoodList = null;
                if(presaleArray!=null){
                 	mPresaleGoodList = JSON.parseArray(presaleArray.toString(),PresaleGood.class);
                }
                
                // LimitAdapter reads mLimitGoodInfoList at call time, so notifying it after the
                // replacement rebinds rows to the new items.
                mLimitAdapter.notifyDataSetChanged();
                updateData();
            }
        });
    }

    /**
     * Rebuilds the carousel from mBannerUrlList on every successful response. The click position
     * indexes mBannerList, which stays aligned with the URL list.
     */
    private void updatBannerData() {
        mIndictorView.setupLayoutByImageUrl(mBannerUrlList, R.drawable.default_banner);
        mIndictorView.setBroadcastEnable(true);
        mIndictorView.setBroadCastTimes(5);
        mIndictorView.setBroadcastTimeIntevel(2000, 3000);
        mIndictorView.loop();// 开启轮播通知
        mIndictorView.show();
        mIndictorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {

            @Override
            public void OnItemClick(View view, int position) {
                Banner banner = mBannerList.get(position);
                if (banner.type == GOOD) {  /*--1 商品*/
                   AppUtil.startGoodInfoActivity(mContext,banner.code);
                }
                else if (banner.type == SPORT) {
                	AppUtil.startSportIntroduceActivity(mContext, banner.id, banner.name);
                    
                }
                else if (banner.type == SORT) { /*--3 商品分类 */
                   AppUtil.startGoodListActivity(mContext, null, banner.id);
                }
            }
        });
    }

    @Override
    public void loadNetData() {
        loadLimitGoods();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * One parsed banner: id comes from "fid", and pic, type, name and code from keys of the same
     * name.
     */
    class Banner {
        String id;

        String pic;

        int type;

        String name;

        String code;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner indicator and drops a pending reloadData retry when the fragment is
        // destroyed.
        mIndictorView.unInit();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The position indexes the same field that updateData passed to that strip's adapter. The list
     * is the one the strip is showing, as long as no later response has replaced the field without
     * updateData running.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView.equals(mLimitedGoodsListView)) {
        	 AppUtil.startGoodInfoActivity(mContext,mlimitNumGoodList.get(position).getCode());
        }
        else if (adapterView.equals(mPresaleGoodsListView)) {
        	 AppUtil.startGoodInfoActivityForPresale(mContext,mPresaleGoodList.get(position).getCode());
        }
    }
    
    /**
     * Count and rows follow mLimitGoodInfoList at call time. getItem returns the position itself
     * rather than a LimitGoodInfo.
     */
    private class LimitAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mLimitGoodInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused, and the ViewHolder kept in the tag avoids
			// repeating findViewById on recycled rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_goods_time_limit, null);
				holder = new ViewHolder();
				holder.img = (NetworkImageView) convertView.findViewById(R.id.imgGoods);
				holder.tearDown = (TearDownTextView) convertView.findViewById(R.id.textTimeTips);
				holder.name = (TextView) convertView.findViewById(R.id.textGoodsName);
				holder.price = (TextView) convertView.findViewById(R.id.textGoodsPrice);
				holder.unit = (TextView) convertView.findViewById(R.id.textGoodsUnit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LimitGoodInfo info = mLimitGoodInfoList.get(position);
			// The countdown restarts on every bind with the current item's remaining time, so a
			// recycled row shows its new item's countdown rather than the old one.
			holder.tearDown.startTearDown(info.getRemainTime());
			holder.price.setText("￥" + info.getPrice());
			holder.unit.setText(info.getUnit());
			holder.name.setText(info.getName());
			VolleyHelper.loadImageByNetworkImageView(info.getImgUrl(), holder.img, R.drawable.default_time_limit);
			return convertView;
		}
	}

	/**
	 * Caches the child views of one time-limit row for reuse across getView calls.
	 */
	class ViewHolder {
		NetworkImageView img;
		TextView name;
		TextView unit;
		TextView price;
		TearDownTextView tearDown;
	}
}
