/*
 * Shows the signed-in member's recharge records in a pull-to-refresh list, fetched page by page
 * from VolleyHelper.getRecharges with type "0" and 20 items per page. initView wires the header
 * and footer listeners, then starts the first load. Every load goes through showData, whose
 * response callback fills the shared records list and uses the load type to decide whether to
 * build a new adapter or only notify the current one. The page field holds the last page that
 * loaded, and the footer asks for the one after it.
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
import com.solbeno.freshfood.adapter.PaymentRecordAdapter;
import com.solbeno.freshfood.tomain.PaymentRecord;
import com.solbeno.freshfood.view.PullToRefreshView;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRecordActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton mBtnBack;
	private PullToRefreshView pulltorefreshview = null;
	private ListView listview = null;
	private String userId = "";
	private PaymentRecordAdapter mAdapter;
	/**
	 * Last page number whose request succeeded; it starts at 1 to match the first load.
	 */
	private int page = 1;
	private static final String DEFAULT_PAGE_SIZE = "20";
	/**
	 * One list is shared by every adapter made here: refreshes clear it and footer loads append to
	 * it, so the adapter always reads the same object.
	 */
	private List<PaymentRecord> records = new ArrayList<PaymentRecord>();
	private ImageView mHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_record);
		initView();
	}

	private void initView() {
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mHome = (ImageView) findViewById(R.id.tab_main_nav_ivIcon);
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

		// The first load uses LOAD_TYPE_NORMAL, which sets a fresh adapter and has no header or
		// footer spinner to stop.
		showData("0", 1, DEFAULT_PAGE_SIZE, LOAD_TYPE_NORMAL);
		mBtnBack.setOnClickListener(this);
		mHome.setOnClickListener(this);
	}

	/**
	 * NORMAL is the first load, REFRESH comes from the header pull and MORE from the footer pull;
	 * they decide whether records is cleared and which spinner is finished.
	 */
	private static final int LOAD_TYPE_NORMAL = 0;
	private static final int LOAD_TYPE_REFRESH = 1;
	private static final int LOAD_TYPE_MORE = 2;

	private void showData(String type, int pageNo, String pageSize, int loadType) {
		VolleyHelper.getRecharges(mContext, userId, type, pageNo + "",
				pageSize, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (isSuccess(response)) {
							// page moves on only when its answer comes, so a failed page is asked again
							page = pageNo;
							// Only a footer load keeps the rows already shown: after page 1 (20
							// rows), page 2 brings the list to 40, while a refresh drops back to
							// the 20 rows of page 1.
							if (loadType != LOAD_TYPE_MORE) {
								records.clear();
							}

							try {

								JSONArray array = response.getJSONObject(
										"content").getJSONArray("items");
								for (int i = 0; i < array.length(); i++) {
									PaymentRecord record = new PaymentRecord();
									JSONObject obj = array.getJSONObject(i);
									record.TextMoney = obj.getString("amount");

									String createTime = obj
											.getString("createTime");
									long create = Long.parseLong(createTime);
									String createDate = TimeUtil
											.longFormatDate(create);
									record.TextTime = createDate;
									record.TextContent = obj.getString("remark");
									records.add(record);
								}

							} catch (JSONException e) {
								// A malformed item stops the loop, but rows already added stay and
								// the adapter below is still set.
								e.printStackTrace();
							}
							switch (loadType) {
							case LOAD_TYPE_NORMAL:
								mAdapter = new PaymentRecordAdapter(
										PaymentRecordActivity.this.mContext,
										records);
								listview.setAdapter(mAdapter);
								break;
							case LOAD_TYPE_REFRESH:
								pulltorefreshview.onHeaderRefreshFinish();
								mAdapter = new PaymentRecordAdapter(
										PaymentRecordActivity.this.mContext,
										records);
								listview.setAdapter(mAdapter);
								break;
							case LOAD_TYPE_MORE:
								pulltorefreshview.onFooterLoadFinish();
								// A footer load can arrive before any adapter exists if the first
								// load failed, so one is built here before notifying.
								if (mAdapter == null) {
									mAdapter = new PaymentRecordAdapter(
											PaymentRecordActivity.this.mContext,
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
			// Opens MainActivity on top without finishing this screen.
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}

	}

	/**
	 * Loading starts from initView instead, so this does nothing.
	 */
	@Override
	public void loadNetData() {

	}

	/**
	 * A header pull reloads page 1 and replaces the list.
	 */
	public class HeaderRefresh implements PullToRefreshView.OnHeaderRefreshListener {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// 刷新数据
			showData("0", 1, DEFAULT_PAGE_SIZE, LOAD_TYPE_REFRESH);

		}
	}

	/**
	 * A footer pull asks for the page after the last one that loaded, e.g. page 3 after pages 1
	 * and 2.
	 */
	public class FooterLoad implements PullToRefreshView.OnFooterLoadListener {

		@Override
		public void onFooterLoad(PullToRefreshView view) {
			// 加载更多
			showData("0", page + 1, DEFAULT_PAGE_SIZE, LOAD_TYPE_MORE);
		}
	}

}
