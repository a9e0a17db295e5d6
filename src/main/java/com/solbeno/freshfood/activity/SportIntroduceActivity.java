/*
 * Shows one sport event and the goods on sale in it. onCreate reads the "id" and "title" extras
 * from the launching Intent, and loadNetData fetches the event by that id. The response fills a
 * header (date, name and banner) and rebuilds mFoodInfoList, a flat list in which each category
 * gives one title row followed by rows that pair two goods. MyAdapter draws that list with two
 * view types, and tapping a goods image opens its detail screen by extension code. Pull-to-refresh
 * runs loadNetData again and also posts a delayed message that closes the refresh indicator after
 * two seconds.
 */
package com.solbeno.freshfood.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.constants.RequestUrl;
import com.solbeno.freshfood.pulltorefresh.PullToRefreshBase;
import com.solbeno.freshfood.pulltorefresh.PullToRefreshScrollView;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.freshfood.widget.NoScrollListView;
import com.solbeno.util.AppUtil;
import com.solbeno.util.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportIntroduceActivity extends BaseActivity implements View.OnClickListener {

    private TextView mHeadDate;
    private TextView mHeadName;
    private ImageView mHeadImg;

    private NoScrollListView mListView;
    private MyAdapter mMyAdapter;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private String mId;
    /**
     * The banner is requested at screen width and at the intrinsic height of the default_banner
     * drawable; both are set in onCreate and passed to the header image load.
     */
    private int mBannerHeight;
    private int mBannerWidth;
    /**
     * Backs MyAdapter, with one entry per list row; only loadNetData's response handler clears and
     * refills it, and it is empty until then.
     */
    private ArrayList<FoodsInfo> mFoodInfoList = new ArrayList<>();
    /**
     * These serve both as FoodsInfo.type values and as adapter view types, so they must stay
     * within 0 and 1 to match getViewTypeCount returning 2.
     */
    private static final int TITLE = 0;
    private static final int ITEM = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
        String title = intent.getStringExtra("title");
        Drawable draw = getResources().getDrawable(R.drawable.default_banner);
        mBannerWidth = getResources().getDisplayMetrics().widthPixels;
        // The drawable is loaded only to read its height, which becomes the banner's requested
        // height.
        mBannerHeight = draw.getIntrinsicHeight();
        setContentView(R.layout.activity_sport_introduce);
        TextView titleTv = (TextView) findViewById(R.id.textNavbarTitle);
        titleTv.setText(title);

        mMyAdapter = new MyAdapter();
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mListView = (NoScrollListView) findViewById(R.id.listView);
        mListView.setAdapter(mMyAdapter);
        mListView.setFocusable(false);
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadNetData();
                // Message 0 closes the refresh indicator after 2000 ms even if the response
                // listener never runs; closing it twice is harmless to this code's flow.
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.tab_main_nav_ivIcon).setOnClickListener(this);

        mHeadImg = (ImageView) findViewById(R.id.ImgEventView);
        mHeadDate = (TextView) findViewById(R.id.textActiTime);
        mHeadName = (TextView) findViewById(R.id.textActiName);
        loadData();
    }

    /**
     * Holds the views of an item row, with suffix 1 for the left good and suffix 2 for the right
     * one.
     */
    class ItemViewholder {
        NetworkImageView img1;
        TextView name1;
        TextView price1;
        TextView textweight1;
        NetworkImageView img2;
        TextView name2;
        TextView price2;
        TextView textweight2;
    }

    class HeadViewHolder {
        TextView textdesc;
    }

    /**
     * One adapter row: a TITLE row uses only title, while an ITEM row fills the 1 fields and fills
     * the 2 fields only when a second good exists, leaving them null otherwise.
     */
    class FoodsInfo {
        String title;
        String name1;
        String id1;
        String code1;
        String price1;
        String pic1;
        String weight1;
        String name2;
        String id2;
        String pic2;
        String weight2;
        String price2;
        String code2;
        int type;
    }


    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFoodInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row data; click handlers read mFoodInfoList
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            int type = getItemViewType(position);
            ItemViewholder itemViewholder = null;
            HeadViewHolder headViewHolder = null;
            // A recycled convertView always matches this position's type because getItemViewType
            // and getViewTypeCount let ListView keep separate recycle pools, so the tag casts
            // below stay valid.
            if (convertView == null) {
                if (type == TITLE) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.good_desc_title, null);
                    headViewHolder = new HeadViewHolder();
                    headViewHolder.textdesc = (TextView) convertView.findViewById(R.id.textdesc);
                    convertView.setTag(headViewHolder);
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_event_view_goods, null);
                    itemViewholder = new ItemViewholder();
                    itemViewholder.img1 = (NetworkImageView) convertView.findViewById(R.id.imgActigood1);
                    itemViewholder.name1 = (TextView) convertView.findViewById(R.id.textActgoodsName1);
                    itemViewholder.price1 = (TextView) convertView.findViewById(R.id.textPrice1);
                    itemViewholder.textweight1 = (TextView) convertView.findViewById(R.id.textweight1);

                    itemViewholder.img2 = (NetworkImageView) convertView.findViewById(R.id.imgActigood2);
                    itemViewholder.name2 = (TextView) convertView.findViewById(R.id.textActgoodsName2);
                    itemViewholder.price2 = (TextView) convertView.findViewById(R.id.textPrice2);
                    itemViewholder.textweight2 = (TextView) convertView.findViewById(R.id.textweight2);

                    // The listeners are attached once per inflated row and read the position from
                    // the image tag at click time, so they follow the row when it is reused.
                    itemViewholder.img1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Uses code1, the left good's extensionCode, as the key for the detail
                            // screen.
                            FoodsInfo item = mFoodInfoList.get((Integer) v.getTag(R.id.imgActigood1));
                            AppUtil.startGoodInfoActivity(mContext, item.code1);
                        }
                    });
                    itemViewholder.img2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            FoodsInfo item = mFoodInfoList.get((Integer) v.getTag(R.id.imgActigood2));
                            AppUtil.startGoodInfoActivity(mContext, item.code2);
                        }
                    });
                    convertView.setTag(itemViewholder);
                }
            } else {
                if (type == TITLE) {
                    headViewHolder = (HeadViewHolder) convertView.getTag();
                } else {
                    itemViewholder = (ItemViewholder) convertView.getTag();
                }
            }
            // Row content is bound on every call, whether the view is new or recycled.
            FoodsInfo item = mFoodInfoList.get(position);
            if (type == TITLE) {
                headViewHolder.textdesc.setText(item.title);
            } else {
                // The images carry this row's position, as a recycled row serves other positions.
                itemViewholder.img1.setTag(R.id.imgActigood1, position);
                itemViewholder.img2.setTag(R.id.imgActigood2, position);
                itemViewholder.name1.setText(item.name1);
                // Prices are shown as a currency sign followed by the raw activityPrice string.
                itemViewholder.price1.setText("\uffe5" + item.price1);
                itemViewholder.textweight1.setText(item.weight1);
                VolleyHelper.loadImageByNetworkImageView(item.pic1, itemViewholder.img1, R.drawable.default_time_limit);
                // An empty name2 marks the last row of a category with an odd number of goods. The
                // right half is made VISIBLE again here because a recycled row may have hidden it.
                if (!TextUtils.isEmpty(item.name2)) {
                    ((View) itemViewholder.name2.getParent()).setVisibility(View.VISIBLE);
                    itemViewholder.name2.setText(item.name2);
                    itemViewholder.price2.setText("\uffe5" + item.price2);
                    itemViewholder.textweight2.setText(item.weight2);
                    VolleyHelper.loadImageByNetworkImageView(item.pic2, itemViewholder.img2, R.drawable.default_banner);
                } else {
                    ((View) itemViewholder.name2.getParent()).setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is taken straight from the row's data.
            FoodsInfo item = mFoodInfoList.get(position);
            return item.type;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    @Override
    public void loadNetData() {
        VolleyHelper.getSportInfo(mContext, mId, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The indicator is closed on every response, before the success check, so a failed
                // result does not leave it spinning.
                mPullToRefreshScrollView.onRefreshComplete();
                if (isSuccess(response)) {
                    JSONObject data = response.optJSONObject("content");
                    if (data != null) {
                        String date = TimeUtil.longFormatDate(data.optLong("createTime"));
                        String name = data.optString("name", "");
                        String url = data.optString("pic");
                        // The date comes from the content's createTime formatted by TimeUtil; a
                        // missing name falls back to an empty string.
                        mHeadDate.setText(date);
                        mHeadName.setText(name);
                        VolleyHelper.loadImageByVolley(url, mHeadImg, R.drawable.default_banner, R.drawable.default_banner, mBannerHeight, mBannerWidth, 3);
                        JSONArray dataArray = data.optJSONArray("categoryList");
                        // Clearing first makes a refresh replace the rows rather than append to
                        // them.
                        mFoodInfoList.clear();
                        for (int j = 0; j < dataArray.length(); j++) {
                            JSONObject category = dataArray.optJSONObject(j);
                            String desc = category.optString("name");
                            // Each category contributes a TITLE row holding its name before its
                            // goods rows.
                            FoodsInfo info = new FoodsInfo();
                            info.type = TITLE;
                            info.title = desc;
                            mFoodInfoList.add(info);
                            JSONArray skuArray = category.optJSONArray("skuList");
                            // each row holds two goods side by side
                            for (int i = 0; i < skuArray.length(); i++) {
                                info = new FoodsInfo();
                                info.type = ITEM;
                                JSONObject foodData = skuArray.optJSONObject(i);
                                info.name1 = foodData.optString("name", "");
                                info.id1 = foodData.optString("id", "");
                                info.code1 = foodData.optString("extensionCode", "");
                                info.price1 = foodData.optString("activityPrice", "");
                                // The unit is stored with a leading slash so it reads as a
                                // per-unit suffix after the price.
                                info.weight1 = "/" + foodData.optString("unit", "");
                                String version = foodData.optString("picVersion");
                                // The image URL joins the base, the good's extensionCode, the end
                                // part and picVersion as the v query value, so a new version gives
                                // a new URL.
                                info.pic1 = RequestUrl.BASE_IMAGE_URL + foodData.optString("extensionCode", "") + RequestUrl.END_IMAGE_URL1 + "?v=" + version + "";
                                // The pre-increment both claims the next sku for the right half
                                // and skips it in the next pass.
                                if (++i < skuArray.length()) {
                                    foodData = skuArray.optJSONObject(i);
                                    info.name2 = foodData.optString("name", "");
                                    info.id2 = foodData.optString("id", "");
                                    info.price2 = foodData.optString("activityPrice", "");
                                    info.weight2 = "/" + foodData.optString("unit", "");
                                    version = foodData.optString("picVersion");
                                    info.pic2 = RequestUrl.BASE_IMAGE_URL + foodData.optString("extensionCode", "") + RequestUrl.END_IMAGE_URL1 + "?v=" + version + "";
                                    info.code2 = foodData.optString("extensionCode", "");
                                }
                                mFoodInfoList.add(info);
                            }
                        }
                        // The adapter is told only once, after the whole list is rebuilt.
                        mMyAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Back finishes this screen; the nav icon starts MainActivity on top of it without
        // finishing this one.
        int id = v.getId();
        switch (id) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.tab_main_nav_ivIcon:
                Intent intent = new Intent();
                intent.setClass(mContext, MainActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so onRefreshComplete runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mPullToRefreshScrollView.onRefreshComplete();
                    break;
                case 1:
                    // Message 1 does the same as 0; only 0 is sent in this class.
                    mPullToRefreshScrollView.onRefreshComplete();
                    break;
            }
        }
    };
}
