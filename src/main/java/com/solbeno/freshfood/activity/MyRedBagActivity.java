/*
 * Lists the signed-in member's coupons in a pull-to-refresh list with three tabs, sent to the
 * server as status "0", "1" and "2". showData asks VolleyHelper for one page. On success it stores
 * the page number and turns each JSON item into a MyRedBag whose text shows the code, the days
 * left, the spend threshold and face value, the category scope and the validity dates. It then
 * either builds a new adapter or notifies the current one. Header pulls reload page 1 of the
 * current tab, and footer pulls append the next page. Category ids are shown as names only when
 * they match an entry in App.mSortList.
 */
package com.solbeno.freshfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.adapter.MyRedBagAdapter;
import com.solbeno.freshfood.tomain.Item;
import com.solbeno.freshfood.tomain.MyRedBag;
import com.solbeno.freshfood.view.PullToRefreshView;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的红包
 */
public class MyRedBagActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBtnBack;
    private ImageView mHome;
    private PullToRefreshView pulltorefreshview = null;
    private ListView listview = null;
    private MyRedBagAdapter mAdapter;
    /**
     * Filled in place by showData. Every adapter created is built around this same list object.
     */
    private List<MyRedBag> redBags = new ArrayList<MyRedBag>();
    private String userId = "";
    private TextView TextUnuse,TextUsed,TextExpireds;
    /**
     * Page of the last successful answer; it starts at 1.
     */
    private int page = 1;
    /**
     * Tab status. It is set as soon as showData is called, before any answer, unlike page.
     */
    private String statu = "0";
    private static final int LOAD_TYPE_NORMAL = 0;
    private static final int LOAD_TYPE_REFRESH = 1;
    private static final int LOAD_TYPE_MORE = 2;
    /**
     * Page size, sent as a string with every request.
     */
    private static final String DEFAULT_PAGE_SIZE = "20";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_bag);
        initView();
        // initView has already asked for page 1 of status "0". loadData comes from the base class,
        // and this class's loadNetData override does nothing.
        loadData();
    }

    private void initView() {

        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mHome = (ImageView) findViewById(R.id.tab_main_nav_ivIcon);
        TextUnuse = (TextView) findViewById(R.id.TextUnuse);
        TextUsed = (TextView) findViewById(R.id.TextUsed);
        TextExpireds = (TextView) findViewById(R.id.TextExpireds);

        pulltorefreshview = (PullToRefreshView) findViewById(R.id.activity_pulltorefreshview);
        listview = (ListView) findViewById(R.id.activity_listview);
        pulltorefreshview.setOnHeaderRefreshListener(new HeaderRefresh());
        pulltorefreshview.setOnFooterLoadListener(new FooterLoad());
        pulltorefreshview.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        pulltorefreshview.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        // Needs App.mUser to be set when the screen is created.
        userId = App.mUser.memberId;
        // Sent before the click listeners are attached. The answer arrives later through the
        // listener.
        showData( page, DEFAULT_PAGE_SIZE, statu, LOAD_TYPE_NORMAL);

        mBtnBack.setOnClickListener(this);
        mHome.setOnClickListener(this);

        TextUnuse.setOnClickListener(this);
        TextUsed.setOnClickListener(this);
        TextExpireds.setOnClickListener(this);
    }

    private void showData( int pageNo, String pageSize,String pStatu, final int loadType) {
        statu = pStatu;
        VolleyHelper.getMyCouponsList(mContext, userId, pageNo + "", pageSize, pStatu, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response)) {
                    // page moves on only when its answer comes, so a failed page is asked again
                    page=pageNo;
                    // Non-MORE loads replace the list contents when the answer comes; MORE
                    // appends to them.
                    if(loadType!=LOAD_TYPE_MORE){
                        redBags.clear();
                    }
                    try {
                        JSONObject json = response.getJSONObject("content");
                        JSONArray array = json.getJSONArray("items");
                        for (int i = 0; i < array.length(); i++) {
                            MyRedBag redBag = new MyRedBag();
                            JSONObject obj = array.getJSONObject(i);
                            redBag.TextRedBagNum = obj.getString("code");


                            // Both values must be numeric strings, because parseLong throws
                            // NumberFormatException and the JSONException catch does not take it.
                            String endTime = obj.getString("endTime");
                            String startTime = obj.getString("startTime");
                            long eTime = Long.parseLong(endTime);
                            long sTime = Long.parseLong(startTime);
                            long nowTime = System.currentTimeMillis();
                            // The result is divided as milliseconds, and the extra one counts any
                            // part day as a whole day. For example, 36 hours is 129,600,000 ms,
                            // which gives 1 + 1 = 2 days. Exactly 0 counts as not expired and
                            // shows 1 day; a negative value shows the expired text.
                            long remainMillis = TimeUtil.getTimePoor(eTime, nowTime);
                            long day = remainMillis / 1000 / 60 / 60 / 24 +1;

                            if(remainMillis>=0)
                                redBag.TextUseTime = day+"天后过期";
                            else
                                redBag.TextUseTime = "已过期";

                            // needMoney and price are inserted as text, unchanged, into the
                            // threshold label and the face-value label.
                            redBag.TextName =  "满" + obj.getString("needMoney") + "元立减" + obj.getString("price") + "元";
                            redBag.TextParValue =  "面值￥" + obj.getString("price");

                            String applyTo = obj.getString("applyTo");
                            // "0" gives the whole-store scope text. Any other value is read as
                            // comma-separated category ids.
                            if(!"0".equals(applyTo)){
                                String sortNames = "";
                                String[] sortIds = applyTo.split(",");
                                // Each id is compared with every category. For example, applyTo
                                // "3,7" with categories 3 and 7 named A and B builds "A,B,", and
                                // the trailing comma is then cut. Unmatched ids are skipped, so if
                                // none match, the label ends empty.
                                for(int i1=0;i1<sortIds.length ; i1++){
                                    for(int i2=0;i2<App.mSortList.size();i2++){
                                        Item item = App.mSortList.get(i2);
                                        if(sortIds[i1].equals(item.id)){
                                            sortNames += item.name + ",";
                                        }
                                    }
                                }
                                // The guard avoids substring(0, -1) on an empty string, which
                                // would throw.
                                if(sortNames.length()>0)
                                sortNames = sortNames.substring(0, sortNames.length()-1);
                                redBag.TextContent = "使用范围：" + sortNames;
                            }
                            else
                                redBag.TextContent = "使用范围：全场";

                            String startDate = TimeUtil.longFormatDate(sTime);
                            String endDate = TimeUtil.longFormatDate(eTime);
                            redBag.TextTime = "使用期限：" +startDate+ " - " +endDate;

                            redBags.add(redBag);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // NORMAL and REFRESH build a new adapter around the list. MORE notifies it, and
                    // builds it when no earlier NORMAL or REFRESH response did.
                    switch (loadType) {
                        case LOAD_TYPE_NORMAL:
                            // Each NORMAL answer creates a fresh adapter around redBags, which
                            // resets the list view to the new contents.
                            mAdapter = new MyRedBagAdapter(mContext, redBags);
                            listview.setAdapter(mAdapter);
                            break;
                        case LOAD_TYPE_REFRESH:
                            pulltorefreshview.onHeaderRefreshFinish();
                            mAdapter = new MyRedBagAdapter(mContext, redBags);
                            listview.setAdapter(mAdapter);
                            break;
                        case LOAD_TYPE_MORE:
                            pulltorefreshview.onFooterLoadFinish();
                            // mAdapter is still null when the first successful answer is a MORE
                            // load, so it is created here before being notified.
                            if (mAdapter == null) {
                                mAdapter = new MyRedBagAdapter(mContext, redBags);
                                listview.setAdapter(mAdapter);
                            }
                            mAdapter.notifyDataSetChanged();
                            break;
                    }
                } else if (loadType == LOAD_TYPE_REFRESH) {
                    pulltorefreshview.onHeaderRefreshFinish();
                } else if (loadType == LOAD_TYPE_MORE) {
                    pulltorefreshview.onFooterLoadFinish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mBtnBack)) {
            finish();
        } else if (v.equals(mHome)) {
            Intent it = new Intent(MyRedBagActivity.this, MainActivity.class);
            startActivity(it);
        }else if(v.equals(TextUnuse)){
            // The selected tab becomes white on green and the other two gray on white. Each tab
            // starts again at page 1.
            TextUnuse.setTextColor(mContext.getResources().getColor(R.color.white));
            TextUnuse.setBackgroundColor(mContext.getResources().getColor(R.color.green));
            TextUsed.setTextColor(mContext.getResources().getColor(R.color.gray666));
            TextUsed.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            TextExpireds.setTextColor(mContext.getResources().getColor(R.color.gray666));
            TextExpireds.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            showData(1, DEFAULT_PAGE_SIZE, "0", LOAD_TYPE_NORMAL);
        }else if(v.equals(TextUsed)){
            TextUnuse.setTextColor(mContext.getResources().getColor(R.color.gray666));
            TextUnuse.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            TextUsed.setTextColor(mContext.getResources().getColor(R.color.white));
            TextUsed.setBackgroundColor(mContext.getResources().getColor(R.color.green));
            TextExpireds.setTextColor(mContext.getResources().getColor(R.color.gray666));
            TextExpireds.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            showData(1, DEFAULT_PAGE_SIZE, "1", LOAD_TYPE_NORMAL);
        }else if(v.equals(TextExpireds)){
            TextUnuse.setTextColor(mContext.getResources().getColor(R.color.gray666));
            TextUnuse.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            TextUsed.setTextColor(mContext.getResources().getColor(R.color.gray666));
            TextUsed.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            TextExpireds.setTextColor(mContext.getResources().getColor(R.color.white));
            TextExpireds.setBackgroundColor(mContext.getResources().getColor(R.color.green));
            showData(1, DEFAULT_PAGE_SIZE, "2", LOAD_TYPE_NORMAL);
        }
    }


    @Override
    public void loadNetData() {
    }

    public class HeaderRefresh implements PullToRefreshView.OnHeaderRefreshListener {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // Asks for page 1 of the current tab. The page field becomes 1 only if the answer
            // succeeds.
            showData( 1, DEFAULT_PAGE_SIZE,statu, LOAD_TYPE_REFRESH);
        }
    }

    public class FooterLoad implements PullToRefreshView.OnFooterLoadListener {
        @Override
        public void onFooterLoad(PullToRefreshView view) {
            // Local copy; the page field advances only when showData's answer comes.
            int page = MyRedBagActivity.this.page + 1;
            showData( page, DEFAULT_PAGE_SIZE,statu, LOAD_TYPE_MORE);
        }
    }

}
