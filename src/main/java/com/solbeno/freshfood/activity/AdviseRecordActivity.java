/*
 * Shows the member's complaint and suggestion records in a pull-to-refresh list, one page at a
 * time, with a button to write a new one. initView loads the page held in the page field, and
 * header and footer pulls reuse the same showData callback with different load types. That
 * callback parses each item's code, dates, handled flag, content and reply into the shared records
 * list. It then sets a new adapter or notifies the existing one, and ends whichever pull animation
 * was running. The back and home buttons leave the screen. The submit button opens
 * AdviseSubActivity and closes this list.
 */
package com.solbeno.freshfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.adapter.AdviseRecordAdapter;
import com.solbeno.freshfood.tomain.AdviseRecord;
import com.solbeno.freshfood.view.PullToRefreshView;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviseRecordActivity extends BaseActivity implements
        android.view.View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Sent as text, together with the page number, which is turned into text for each request.
     */
    private static final String DEFAULT_PAGE_SIZE = "20";
    /**
     * The load type decides whether the callback clears the rows, which pull animation it ends,
     * and whether it builds a new adapter.
     */
    private static final int LOAD_TYPE_NORMAL = 0;
    private static final int LOAD_TYPE_REFRESH = 1;
    private static final int LOAD_TYPE_MORE = 2;
    private PullToRefreshView pulltorefreshview = null;
    private ListView listview = null;
    /**
     * Filled from App.mUser.memberId in initView before the first request.
     */
    private String userId = "";
    /**
     * Last page loaded. It starts at 1, so the first load in initView asks for page 1.
     */
    private int page = 1;
    private AdviseRecordAdapter mAdapter;
    /**
     * The one list that every adapter wraps. showData clears it or appends to it before each
     * adapter update.
     */
    private List<AdviseRecord> records = new ArrayList<AdviseRecord>();
    private ImageButton mBtnBack;
    private ImageView mHome, mSub;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_advise_record);
        initView();
    }

    private void initView() {
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mHome = (ImageView) findViewById(R.id.tab_main_nav_ivIcon);
        // The button that opens the form for a new complaint or suggestion.
        mSub = (ImageView) findViewById(R.id.tab_main_nav_sub);
        pulltorefreshview = (PullToRefreshView) findViewById(R.id.activity_pulltorefreshview);
        listview = (ListView) findViewById(R.id.activity_listview);
        pulltorefreshview.setOnHeaderRefreshListener(new HeaderRefresh());
        pulltorefreshview.setOnFooterLoadListener(new FooterLoad());
        pulltorefreshview.getHeaderView().setHeaderProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
        pulltorefreshview.getFooterView().setFooterProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
        userId = App.mUser.memberId;
        // The first load uses the page field rather than a literal. It matches the refresh request
        // only because page starts at 1.
        showData(page, DEFAULT_PAGE_SIZE, LOAD_TYPE_NORMAL);
        listview.setOnItemClickListener(this);

        // button listener
        mBtnBack.setOnClickListener(this);
        mHome.setOnClickListener(this);
        mSub.setOnClickListener(this);
    }

    /**
     * Every call sends one request. Its single callback handles parsing, the list update and
     * ending the pull animation for all three load types.
     */
    private void showData(int pageNo, String pageSize, final int loadType) {
        // The page number becomes text here, so page 2 is sent as "2".
        VolleyHelper.getMyAdviceList(mContext, userId, pageNo + "", pageSize,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject arg0) {
                        // parse json
                        if (isSuccess(arg0)) {
                            // Recorded when the answer comes, so a failed page is asked for again.
                            page = pageNo;
                            // Only load-more keeps existing rows. The other two types start from
                            // an empty list, emptied when the answer comes.
                            if (loadType != LOAD_TYPE_MORE){
                                records.clear();
                            }
                            try {
                                // If content or items is missing, or an item lacks a field, the
                                // catch below stops at that point. Rows already added stay in
                                // place and are still shown.
                                JSONObject json = arg0.getJSONObject("content");
                                JSONArray array = json.getJSONArray("items");
                                for (int i = 0; i < array.length(); i++) {
                                    AdviseRecord record = new AdviseRecord();
                                    JSONObject obj = array.getJSONObject(i);
                                    record.TextOrderNum = obj
                                            .getString("code");
                                    String createTime = obj
                                            .getString("createTime");
                                    String updateTime = obj
                                            .getString("updateTime");
                                    // Both timestamps come as text holding a long. Each is parsed
                                    // and then formatted for display.
                                    long create = Long.parseLong(createTime);
                                    long update = Long.parseLong(updateTime);
                                    String createDate = TimeUtil
                                            .longFormatDate(create);
                                    String updateDate = TimeUtil
                                            .longFormatDate(update);
                                    record.TextTime = createDate;
                                    // The handled flag is kept as a boolean in state and as a
                                    // display label in TextState.
                                    boolean statu = obj.getBoolean("checkStatu");
                                    record.state = statu;
                                    if (statu) {
                                        record.TextState = "已处理";
                                    } else {
                                        record.TextState = "未处理";
                                    }
                                    // The update date is stored on the record, not shown in the
                                    // row text set here.
                                    record.updateTime = updateDate;
                                    record.TextContent = obj.getString("content");
                                    // Content and reply are read with getString, so an item
                                    // without a reply stops the parse at that item.
                                    record.reply = obj.getString("reply");
                                    records.add(record);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // load data
                            switch (loadType) {
                            // The adapter is created for NORMAL and REFRESH, and by LOAD_TYPE_MORE
                            // when none exists yet.
                            case LOAD_TYPE_NORMAL:
                                mAdapter = new AdviseRecordAdapter(mContext, records);
                                listview.setAdapter(mAdapter);
                                break;
                            case LOAD_TYPE_REFRESH:
                                // The header spinner is ended before the new adapter replaces the
                                // old one.
                                pulltorefreshview.onHeaderRefreshFinish();
                                mAdapter = new AdviseRecordAdapter(mContext, records);
                                listview.setAdapter(mAdapter);
                                break;
                            case LOAD_TYPE_MORE:
                                pulltorefreshview.onFooterLoadFinish();
                                // A footer pull that succeeds before any normal or refresh load
                                // has an adapter to notify only after one is built here.
                                if (mAdapter == null) {
                                    mAdapter = new AdviseRecordAdapter(mContext, records);
                                    listview.setAdapter(mAdapter);
                                }
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        } else if (loadType == LOAD_TYPE_REFRESH) {
                            // A failed answer still ends the pull spinner and leaves records and
                            // page unchanged. A failed first load sets no adapter.
                            pulltorefreshview.onHeaderRefreshFinish();
                        } else if (loadType == LOAD_TYPE_MORE) {
                            pulltorefreshview.onFooterLoadFinish();
                        }
                    }
                });
    }

    // 下拉刷新
    public class HeaderRefresh implements PullToRefreshView.OnHeaderRefreshListener {

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // A refresh always asks for page 1. The page field goes back to 1 only if that answer
            // succeeds.
            showData(1, DEFAULT_PAGE_SIZE, LOAD_TYPE_REFRESH);
        }
    }

    public class FooterLoad implements PullToRefreshView.OnFooterLoadListener {

        @Override
        public void onFooterLoad(PullToRefreshView view) {
            // Asks for the page after the last one loaded.
            showData(page + 1, DEFAULT_PAGE_SIZE, LOAD_TYPE_MORE);
        }
    }

    @Override
    public void loadNetData() {
    }

    /**
     * Left empty, so tapping a row does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

    @Override
    public void onClick(View v) {
        // Back finishes this screen. Home starts MainActivity without finishing this one.
        if (v.equals(mBtnBack)) {
            finish();
        } else if (v.equals(mHome)) {
            Intent it = new Intent(this, MainActivity.class);
            startActivity(it);
        } else if (v.equals(mSub)) {
            // Finishing after the start means back on the form does not reach this list.
            // AdviseSubActivity opens a new list itself, by its back button or after a successful
            // submit.
            Intent it = new Intent(this, AdviseSubActivity.class);
            startActivity(it);
            finish();
        }
    }
}
