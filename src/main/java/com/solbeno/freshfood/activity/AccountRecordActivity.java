/*
 * Shows the signed-in member's recharge records in a pull-to-refresh list, one page at a time.
 * initView reads the member id from App.mUser and asks VolleyHelper.getRecharges for page 1. A
 * header pull asks for page 1 again, and a footer pull asks for the page after the last one
 * loaded. Every answer goes through the single callback in showData. That callback parses the
 * items into the shared records list, then either sets a new adapter or notifies the existing one,
 * and ends whichever pull animation started the request.
 */
package com.solbeno.freshfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.adapter.AccountRecordAdapter;
import com.solbeno.freshfood.tomain.AccountRecord;
import com.solbeno.freshfood.view.PullToRefreshView;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as a string because showData sends every query value as text; the page number is turned
     * into text before the call as well.
     */
    private static final String DEFAULT_PAGE_SIZE = "20";
    /**
     * The load type tells the callback two things: how to treat the existing rows and which pull
     * animation to end. NORMAL is the first load, REFRESH is a header pull and MORE is a footer
     * pull.
     */
    private static final int LOAD_TYPE_NORMAL = 0;
    private static final int LOAD_TYPE_REFRESH = 1;
    private static final int LOAD_TYPE_MORE = 2;
    private PullToRefreshView pulltorefreshview = null;
    private ListView listview = null;
    /**
     * Set from App.mUser.memberId in initView before the first request, and never changed after
     * that.
     */
    private String userId = "";
    /**
     * Last page loaded. Footer loads ask for page + 1.
     */
    private int page = 1;
    private AccountRecordAdapter mAdapter;
    /**
     * Every adapter is built over this same list instance. Clearing or appending here changes what
     * the ListView shows once the adapter is notified or replaced.
     */
    private List<AccountRecord> records = new ArrayList<AccountRecord>();
    private ImageButton mBtnBack;
    private ImageView mHome;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_account_record);
        initView();
    }

    private void initView() {
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mHome = (ImageView) findViewById(R.id.tab_main_nav_ivIcon);
        pulltorefreshview = (PullToRefreshView) findViewById(R.id.activity_pulltorefreshview);
        listview = (ListView) findViewById(R.id.activity_listview);
        // Both listeners lead back into showData, each with its own load type.
        pulltorefreshview.setOnHeaderRefreshListener(new HeaderRefresh());
        pulltorefreshview.setOnFooterLoadListener(new FooterLoad());
        pulltorefreshview.getHeaderView().setHeaderProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
        pulltorefreshview.getFooterView().setFooterProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
        // Read only once, so a member change while this screen is open does not reach later pulls.
        userId = App.mUser.memberId;
        // The first load asks for page 1 with an empty type value.
        showData("", 1, DEFAULT_PAGE_SIZE, LOAD_TYPE_NORMAL);

        mBtnBack.setOnClickListener(this);
        mHome.setOnClickListener(this);
    }

    private void showData(String type, int pageNo, String pageSize,
            final int loadType) {
        // The page number goes out as text, so page 3 is sent as "3".
        VolleyHelper.getRecharges(mContext, userId, type, pageNo + "", pageSize,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject arg0) {
                        // parse json
                        if (isSuccess(arg0)) {
                            // page moves on only when the answer comes, so a failed page is asked
                            // for again.
                            page = pageNo;
                            // First load and refresh replace the list, so it is emptied when
                            // the answer comes. Load-more keeps the rows and appends to them.
                            if (loadType != LOAD_TYPE_MORE){
                                records.clear();
                            }
                            try {
                                // If content or items is missing, or any item lacks a field, the
                                // catch below stops parsing at that point. Rows added before it
                                // are kept, and the switch still shows them.
                                JSONArray array = arg0.getJSONObject("content")
                                        .getJSONArray("items");
                                for (int i = 0; i < array.length(); i++) {
                                    AccountRecord record = new AccountRecord();
                                    JSONObject obj = array.getJSONObject(i);
                                    record.TextMoney = obj.getString("amount");
                                    String createTime = obj
                                            .getString("createTime");
                                    // createTime comes as text holding a long. It is parsed, then
                                    // turned into a display date by TimeUtil.longFormatDate.
                                    long create = Long.parseLong(createTime);
                                    String createDate = TimeUtil
                                            .longFormatDate(create);
                                    record.TextTime = createDate;
                                    record.TextNote = obj.getString("remark");
                                    record.code = obj.getString("code");
                                    record.type = obj.getString("type");
                                    records.add(record);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // load data
                            switch (loadType) {
                            case LOAD_TYPE_NORMAL:
                                // The adapter is built here and in REFRESH, and by LOAD_TYPE_MORE
                                // when no normal or refresh load has succeeded yet.
                                mAdapter = new AccountRecordAdapter(mContext, records);
                                listview.setAdapter(mAdapter);
                                break;
                            case LOAD_TYPE_REFRESH:
                                // The header spinner is ended first. A refresh then replaces the
                                // adapter, even though the new one wraps the same records list.
                                pulltorefreshview.onHeaderRefreshFinish();
                                mAdapter = new AccountRecordAdapter(mContext, records);
                                listview.setAdapter(mAdapter);
                                break;
                            case LOAD_TYPE_MORE:
                                pulltorefreshview.onFooterLoadFinish();
                                // Without this check, a footer pull answered before any normal or
                                // refresh load succeeded would call notifyDataSetChanged on a null
                                // adapter.
                                if (mAdapter == null) {
                                    mAdapter = new AccountRecordAdapter(mContext, records);
                                    listview.setAdapter(mAdapter);
                                }
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        } else if (loadType == LOAD_TYPE_REFRESH) {
                            // On a failed answer the spinner is still ended, and records and page
                            // stay as they were. A failed first load ends no spinner and sets no
                            // adapter.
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
            // A refresh always asks for page 1. The page field goes back to 1 only when that
            // answer succeeds.
            showData("", 1, DEFAULT_PAGE_SIZE, LOAD_TYPE_REFRESH);
        }
    }

    public class FooterLoad implements PullToRefreshView.OnFooterLoadListener {

        @Override
        public void onFooterLoad(PullToRefreshView view) {
            // Asks for the page after the last one loaded.
            showData("", page + 1, DEFAULT_PAGE_SIZE, LOAD_TYPE_MORE);
        }
    }

    /**
     * Left empty; this screen loads through initView and the pull listeners.
     */
    @Override
    public void loadNetData() {
    }

    @Override
    public void onClick(View v) {
        // Back finishes this screen. Home starts MainActivity without finishing this one.
        if (v.equals(mBtnBack)) {
            finish();
        } else if (v.equals(mHome)){
            Intent it = new Intent(this, MainActivity.class);
            startActivity(it);
        }
    }
}
