/*
 * Shows the newest sport events in a pull-to-refresh list backed by mSportDataList. loadNetData
 * fetches events through VolleyHelper, rebuilds the list from the response's content array and
 * notifies the adapter, which renders name, date and image per row. A header pull calls loadData
 * and, after two seconds, ends the refresh indicators through mHandler regardless of whether the
 * request has finished. Tapping a row opens the introduction screen for that event's id and name.
 */
package com.solbeno.freshfood.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.view.PullToRefreshView;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.AppUtil;
import com.solbeno.util.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewestSportFragment extends BaseFragment {
    private ListView mListView;
    private int mBannerWidth;
    private int mBannerHeight;
    private PullToRefreshView mPullToRefreshView;
    private MyAdapter mMyAdapter = new MyAdapter();
    private ArrayList<SportData> mSportDataList = new ArrayList<SportData>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call caches mContext and display metrics; its returned view is discarded in
        // favour of mView, which loadLocalData needs as its anchor.
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.newest_sport_fragment, null);
        Drawable drawable = getResources().getDrawable(R.drawable.default_banner);
        mBannerWidth = drawable.getIntrinsicWidth();
        mBannerHeight = drawable.getIntrinsicHeight();

        mListView = (ListView) mView.findViewById(R.id.newest_sport_listView);
        mListView.setAdapter(mMyAdapter);
        mPullToRefreshView = (PullToRefreshView) mView.findViewById(R.id.pulllistView);
        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadData();
                // The indicators are closed on a fixed 2000 ms timer, not on the response, so a
                // slower request can finish after the spinner has stopped.
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }
        });
        // Only pull-down refresh is used; there is no paging.
        mPullToRefreshView.setLoadMoreEnable(false);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes mSportDataList directly, which holds as long as the ListView
                // has no header views.
                AppUtil.startSportIntroduceActivity(mContext, mSportDataList.get(i).id, mSportDataList.get(i).name);
            }
        });
        return mView;
    }

    /**
     * Both message codes end the header and footer indicators alike; only code 0 is sent here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://刷新结束
                    mPullToRefreshView.onHeaderRefreshFinish();
                    mPullToRefreshView.onFooterLoadFinish();
                    break;
                case 1://加载更多结束
                    mPullToRefreshView.onFooterLoadFinish();
                    mPullToRefreshView.onHeaderRefreshFinish();
                    break;
            }
        }
    };
    @Override
    public void loadNetData() {
        // Only a successful answer updates the list; on failure isSuccess has already closed the
        // progress and shown the message, and the old rows stay.
        VolleyHelper.getActivitys(mContext, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject arg0) {
                        if (isSuccess(arg0)) {
                            JSONArray content = arg0.optJSONArray("content");
                            // Each successful load replaces the list rather than appending to it;
                            // an answer without content empties it.
                            mSportDataList.clear();
                            for (int i = 0; content != null && i < content.length(); i++) {
                                JSONObject jsonObject = content.optJSONObject(i);

                                SportData sportData = new SportData();
                                // createTime is a long timestamp formatted to text; a missing
                                // value reads as 0.
                                sportData.date = TimeUtil.longFormatDate(jsonObject.optLong("createTime"));
                                sportData.name = jsonObject.optString("name", "");
                                sportData.url = jsonObject.optString("pic", "");
                                // A missing id becomes -1, so the stored string is "-1"; e.g. id
                                // 12 becomes "12".
                                sportData.id = jsonObject.optInt("id", -1) + "";

                                mSportDataList.add(sportData);
                            }
                            mMyAdapter.notifyDataSetChanged();
                        }
                    }
                }
        );
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mSportDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled: a new view is inflated only when none is offered, and its
            // ViewHolder is kept in the tag so later calls skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_event, null);
                viewHolder = new ViewHolder();
                viewHolder.img = (NetworkImageView) convertView.findViewById(R.id.imgEvent);
                viewHolder.name = (TextView) convertView.findViewById(R.id.textName);
                viewHolder.date = (TextView) convertView.findViewById(R.id.textTime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            SportData sportData = mSportDataList.get(i);
            viewHolder.name.setText(sportData.name);
            viewHolder.date.setText(sportData.date);
            VolleyHelper.loadImageByNetworkImageView(sportData.url, viewHolder.img, R.drawable.default_banner);
            return convertView;
        }
    }

    class ViewHolder {
        NetworkImageView img;
        TextView name;
        TextView date;
    }

    /**
     * Holds one event's fields as display-ready strings: the id as text and the date already
     * formatted.
     */
    class SportData {
        String id;
        String date;
        String url;
        String name;
    }


    /**
     * Polls every 50 ms until the fragment is attached to an activity, then calls loadData; it
     * keeps retrying for as long as it stays detached.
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
