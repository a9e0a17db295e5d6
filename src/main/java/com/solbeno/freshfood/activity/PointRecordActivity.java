/*
 * Shows the member's point records in a pull-to-refresh list, fetched through
 * VolleyHelper.getSourses with 20 items per page, with three tab views that choose the type value
 * sent with the request. Every load goes through loadData, which stores the requested type in a
 * field before the request, so the header refresh and footer load stay on the selected tab. The
 * response callback fills the shared records list, moves page on success and, depending on the
 * load type, either builds a new adapter or notifies the current one. Tab clicks restyle the three
 * tabs and restart at page 1.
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
import com.solbeno.freshfood.adapter.PointRecordAdapter;
import com.solbeno.freshfood.tomain.PointRecord;
import com.solbeno.freshfood.view.PullToRefreshView;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointRecordActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mBtnBack;
	private PullToRefreshView pulltorefreshview = null;
	private ListView listview = null;
	private String userId = "";
	private PointRecordAdapter mAdapter;
	/**
	 * Last page number whose request succeeded; a successful tab load sets it back to 1.
	 */
	private int page = 1;
	private static final String DEFAULT_PAGE_SIZE = "20";

	/**
	 * One list is shared by every adapter made here: non-footer loads clear it and footer loads
	 * append to it.
	 */
	private List<PointRecord> records = new ArrayList<PointRecord>();
	private ImageView mHome;
	/**
	 * The three tabs; the selected one is drawn white on green and the others gray666 on white.
	 */
	private TextView TextAccountRecord, TextPointIncome, TextPointOutlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_record);
		initView();
		loadData();
	}

	private void initView() {
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mHome = (ImageView) findViewById(R.id.tab_main_nav_ivIcon);
		TextAccountRecord = (TextView) findViewById(R.id.TextAccountRecord);
		TextPointIncome = (TextView) findViewById(R.id.TextPointIncome);
		TextPointOutlay = (TextView) findViewById(R.id.TextPointOutlay);
		pulltorefreshview = (PullToRefreshView) findViewById(R.id.activity_pulltorefreshview);
		listview = (ListView) findViewById(R.id.activity_listview);

		pulltorefreshview.setOnHeaderRefreshListener(new HeaderRefresh());
		pulltorefreshview.setOnFooterLoadListener(new FooterLoad());
		pulltorefreshview.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		pulltorefreshview.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));

		// The member id is read once here, so App.mUser must already hold it when this screen
		// opens.
		userId = App.mUser.memberId;

		// The first load sends the field's starting type, the same value the TextAccountRecord tab
		// sends, and page, which is still 1 here.
		loadData(type, page, DEFAULT_PAGE_SIZE, LOAD_TYPE_NORMAL);
		mBtnBack.setOnClickListener(this);
		mHome.setOnClickListener(this);
		TextAccountRecord.setOnClickListener(this);
		TextPointIncome.setOnClickListener(this);
		TextPointOutlay.setOnClickListener(this);
	}

	private static final int LOAD_TYPE_NORMAL = 0;
	private static final int LOAD_TYPE_REFRESH = 1;
	private static final int LOAD_TYPE_MORE = 2;
	/**
	 * Type of the last requested load, set before its response arrives, so a refresh or footer
	 * load after a tab click keeps that tab's type even if the tab's own load failed.
	 */
	private String type = "";

	private void loadData(String type, int pageNo, String pageSize, int loadType) {
		// Stored first so that HeaderRefresh and FooterLoad repeat the same type.
		this.type = type;
		VolleyHelper.getSourses(mContext, userId, type, pageNo + "",
				pageSize, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						if (isSuccess(response)) {
							// page moves on only when its answer comes, so a failed page is asked again
							page = pageNo;
							// Only a footer load keeps earlier rows: page 2 adds 20 rows to the 20
							// of page 1, while a tab click or refresh starts again from page 1's
							// rows.
							if (loadType != LOAD_TYPE_MORE) {
								records.clear();
							}
							try {
								JSONArray array = response.getJSONObject(
										"content").getJSONArray("items");
								for (int i = 0; i < array.length(); i++) {
									PointRecord record = new PointRecord();
									JSONObject obj = array.getJSONObject(i);
									// score is read as an int and kept as text, and code goes into
									// orderid.
									record.TextPoint = obj.getInt("score")
											+ "";
									String createTime = obj
											.getString("createTime");
									long create = Long.parseLong(createTime);
									String createDate = TimeUtil
											.longFormatDate(create);
									record.TextTime = createDate;

									record.TextContent = obj.getString("remark");
									record.orderid = obj.getString("code");
									records.add(record);
								}

							} catch (JSONException e) {
								// A malformed item stops the loop, but rows already added stay and
								// the adapter below is still set.
								e.printStackTrace();
							}
							switch (loadType) {
							case LOAD_TYPE_NORMAL:
								mAdapter = new PointRecordAdapter(
										PointRecordActivity.this.mContext,
										records);
								listview.setAdapter(mAdapter);
								break;
							case LOAD_TYPE_REFRESH:
								pulltorefreshview.onHeaderRefreshFinish();
								mAdapter = new PointRecordAdapter(
										PointRecordActivity.this.mContext,
										records);
								listview.setAdapter(mAdapter);
								break;
							case LOAD_TYPE_MORE:
								pulltorefreshview.onFooterLoadFinish();
								// If the first load failed no adapter exists yet, so a footer load
								// builds one before notifying.
								if (mAdapter == null) {
									mAdapter = new PointRecordAdapter(
											PointRecordActivity.this.mContext,
											records);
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
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		} else if (v.equals(TextAccountRecord)) {
			// Selecting a tab restyles all three, then reloads page 1 with LOAD_TYPE_NORMAL, which
			// clears records and sets a new adapter.
			TextAccountRecord.setTextColor(mContext.getResources().getColor(
					R.color.white));
			TextAccountRecord.setBackgroundColor(mContext.getResources()
					.getColor(R.color.green));
			TextPointIncome.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			TextPointIncome.setBackgroundColor(mContext.getResources()
					.getColor(R.color.white));
			TextPointOutlay.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			TextPointOutlay.setBackgroundColor(mContext.getResources()
					.getColor(R.color.white));
			// This tab sends an empty type, TextPointIncome sends "1" and TextPointOutlay sends
			// "0".
			loadData("", 1, DEFAULT_PAGE_SIZE, LOAD_TYPE_NORMAL);
		} else if (v.equals(TextPointIncome)) {
			TextAccountRecord.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			TextAccountRecord.setBackgroundColor(mContext.getResources()
					.getColor(R.color.white));
			TextPointIncome.setTextColor(mContext.getResources().getColor(
					R.color.white));
			TextPointIncome.setBackgroundColor(mContext.getResources()
					.getColor(R.color.green));
			TextPointOutlay.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			TextPointOutlay.setBackgroundColor(mContext.getResources()
					.getColor(R.color.white));
			loadData("1", 1, DEFAULT_PAGE_SIZE, LOAD_TYPE_NORMAL);

		} else if (v.equals(TextPointOutlay)) {
			TextAccountRecord.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			TextAccountRecord.setBackgroundColor(mContext.getResources()
					.getColor(R.color.white));
			TextPointIncome.setTextColor(mContext.getResources().getColor(
					R.color.gray666));
			TextPointIncome.setBackgroundColor(mContext.getResources()
					.getColor(R.color.white));
			TextPointOutlay.setTextColor(mContext.getResources().getColor(
					R.color.white));
			TextPointOutlay.setBackgroundColor(mContext.getResources()
					.getColor(R.color.green));
			loadData("0", 1, DEFAULT_PAGE_SIZE, LOAD_TYPE_NORMAL);

		}
	}

	@Override
	public void loadNetData() {

	}

	/**
	 * A header pull reloads page 1 of the current tab's type and replaces the list.
	 */
	public class HeaderRefresh implements PullToRefreshView.OnHeaderRefreshListener {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// 刷新数据
			loadData(type, 1, DEFAULT_PAGE_SIZE, LOAD_TYPE_REFRESH);

		}
	}

	/**
	 * A footer pull asks for the page after the last one that loaded, with the current tab's type.
	 */
	public class FooterLoad implements PullToRefreshView.OnFooterLoadListener {

		@Override
		public void onFooterLoad(PullToRefreshView view) {
			// 加载更多
			loadData(type, page + 1, DEFAULT_PAGE_SIZE, LOAD_TYPE_MORE);
		}
	}

}
