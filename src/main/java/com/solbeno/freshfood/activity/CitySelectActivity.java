/*
 * Lists the available cities fetched from the server and switches the app to the one the user
 * taps. The tap saves the city name, id and base URL through Cookie and updates App.mBaseUrl and
 * RequestUrl. It then restarts MainActivity in a fresh task and finishes this screen. If a
 * logged-in user picks a city other than the saved one, the stored login is cleared first. The
 * city list is read only by the adapter and the tap handler, and only refilled by loadNetData.
 */
package com.solbeno.freshfood.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.constants.Constant;
import com.solbeno.freshfood.constants.RequestUrl;
import com.solbeno.freshfood.view.PullToRefreshListView;
import com.solbeno.freshfood.volley.manager.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择城市
 */
public class CitySelectActivity extends BaseActivity {

    private PullToRefreshListView mPullToRefreshListView;

    private MyAdapter mMyAdapter;
    /**
     * Indexed like the adapter rows; list positions are shifted by one because of the refresh
     * header.
     */
    private ArrayList<CityData> mCityList = new ArrayList<CityData>();
    // 是否是第一次启动
    private boolean mIsFirstLaunch;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 0 only ends the pull-to-refresh animation; it does not reload the cities.
            switch (msg.what) {
                case 0:
                    mPullToRefreshListView.onRefreshComplete();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true when the caller did not put the extra.
        mIsFirstLaunch = getIntent()
                .getBooleanExtra(Constant.FIRST_LAUNCH, true);

        setContentView(R.layout.activity_city_list);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull waits one second and then just closes the refresh header, leaving
                // mCityList as it was.
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        });
        mMyAdapter = new MyAdapter();
        mPullToRefreshListView.setAdapter(mMyAdapter);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 列表带有下拉刷新头部，位置需减一
                CityData data = mCityList.get(position - 1);
                // 检测是否需要重新登录
                if (App.mUser.isLogin) {
                    SharedPreferences pref = mCookie.getShare();
                    String selectCity = pref.getString(Constant.SELECT_CITY,
                            null);
                    // Example: saved city "A" and tapped "B" logs the user out; no saved city
                    // (first choice) or tapping "A" again keeps the login.
                    if (!TextUtils.isEmpty(selectCity)
                            && !selectCity.equals(data.cityName)) {
                        // 切换了城市，清除登录状态
                        mCookie.set("UserState", false);
                        mCookie.set("account", "");
                        mCookie.set("password", "");
                        App.mUser.reset();
                    }
                }
                mCookie.set(Constant.SELECT_CITY, data.cityName);
                mCookie.set(Constant.SELECT_CITYID, data.cityId);
                mCookie.set(Constant.BASE_URL, data.baseUrl);
                // 更新请求地址
                App.mBaseUrl = data.baseUrl;
                // An entry with an empty "linkto" still stores and sets the empty base URL, but
                // leaves RequestUrl as it was.
                if (!TextUtils.isEmpty(App.mBaseUrl)) {
                    RequestUrl.init(data.cityId);
                }

                Intent intent = new Intent();
                // MainActivity starts alone in a cleared task; finish below also closes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(mContext, MainActivity.class);
                startActivity(intent);
                // Result code 100 tells a caller started-for-result that a city was chosen.
                setResult(100);
                finish();
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Loading starts only when the app-wide flag says there is network; otherwise the list
        // stays empty and no offline prompt is shown from here.
        if (App.mHasNetwork) {
            loadData();
        }

    }

    @Override
    public void loadNetData() {
        VolleyHelper.getCitys(mContext, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                if (isSuccess(response)) {
                    // The list is cleared before refilling, so a repeat response replaces the
                    // cities instead of appending duplicates.
                    mCityList.clear();
                    JSONArray array = response.optJSONArray("content");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        CityData data = new CityData();
                        // optString yields an empty string for missing keys, so an entry without
                        // "name" shows as a blank row rather than failing.
                        data.cityName = object.optString("name");
                        data.baseUrl = object.optString("linkto");
                        data.cityId = object.optString("id");
                        mCityList.add(data);
                    }
                    mMyAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * One row of the list: the name shown, the server address it maps to ("linkto") and its id.
     */
    class CityData {
        public String cityName;
        public String baseUrl;
        public String cityId;
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCityList.size();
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

            View view;
            // A recycled row view is reused and only its text is rewritten.
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.list_item_city, null);
            } else {
                view = convertView;
            }

            TextView text = (TextView) view.findViewById(R.id.TextTitle);
            text.setText(mCityList.get(position).cityName);

            return view;
        }

    }
}
