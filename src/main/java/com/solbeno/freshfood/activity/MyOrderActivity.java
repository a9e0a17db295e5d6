/*
 * Shows the signed-in member's orders in a pull-to-refresh list with two tabs, sent to the server
 * as status "0" and "1". Every load goes through showData. It records the status and page, asks
 * VolleyHelper for a page of 20 orders and, on success, turns each JSON item into a MyOrder in the
 * myOrder list that the adapter displays. Header pulls reload page 1, footer pulls ask for the
 * next page and append it, and onResume calls the base class's loadData. Clicking a row opens its
 * detail screen. Public methods confirm and send a cancellation, fetch and show an order password,
 * or open an advice screen, each keyed by an order code or a list position.
 */
package com.solbeno.freshfood.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.adapter.MyOrderAdapter;
import com.solbeno.freshfood.tomain.MyOrder;
import com.solbeno.freshfood.view.PullToRefreshView;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.TimeUtil;
import com.solbeno.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Boolean extra read in onCreate. When it is true, both the system back key and the back
     * button open MainActivity instead of closing this screen the normal way.
     */
    public static final String INTENT_EXTRA_RETURN_MAIN_ACTIVITY = "return_main_activity";

    /**
     * Set in onCreate to the most recently created instance; nothing in this class clears it.
     */
    public static MyOrderActivity mActivity;
    private ImageButton mBtnBack;
    private ImageView mHome;
    private PullToRefreshView pulltorefreshview = null;
    private ListView listview = null;
    private MyOrderAdapter mAdapter;
    /**
     * The adapter is built around this same list in initView. showData clears it or appends to it,
     * and the position-based methods index into it, so a position is only valid for the rows
     * currently loaded.
     */
    private List<MyOrder> myOrder = new ArrayList<MyOrder>();
    private String userId = "";
    private TextView textLastMon;
    private TextView TextMonthAgo;
    /**
     * Last page number requested. showData sets it before the request goes out, and FooterLoad
     * adds one to it.
     */
    private int page = 1;
    /**
     * Status code of the current tab, "0" or "1", as set by the tab clicks. Pulls and loadNetData
     * reuse it.
     */
    private String statu = "0";
    private static final int LOAD_TYPE_NORMAL = 0;
    private static final int LOAD_TYPE_REFRESH = 1;
    private static final int LOAD_TYPE_MORE = 2;
    private boolean mReturnMainActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        mActivity = this;
        mReturnMainActivity = getIntent().getBooleanExtra(INTENT_EXTRA_RETURN_MAIN_ACTIVITY, false);
        initView();
    }

    private void initView() {

        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mHome = (ImageView) findViewById(R.id.tab_main_nav_ivIcon);
        textLastMon = (TextView) findViewById(R.id.textLastMon);
        TextMonthAgo = (TextView) findViewById(R.id.TextMonthAgo);

        pulltorefreshview = (PullToRefreshView) findViewById(R.id.activity_pulltorefreshview);
        listview = (ListView) findViewById(R.id.activity_listview);
        pulltorefreshview.setOnHeaderRefreshListener(new HeaderRefresh());
        pulltorefreshview.setOnFooterLoadListener(new FooterLoad());
        pulltorefreshview.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        pulltorefreshview.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

        // Needs App.mUser to be set by the time the screen is created.
        userId = App.mUser.memberId;

        mAdapter = new MyOrderAdapter(mContext, myOrder);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(this);

        mBtnBack.setOnClickListener(this);
        mHome.setOnClickListener(this);

        textLastMon.setOnClickListener(this);
        TextMonthAgo.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the detail or advice screen calls loadData
        // again.
        loadData();
    }

    /**
     * Non-MORE loads empty the list when the answer comes; MORE appends to what is already shown. The
     * page and status fields change even if the request later fails.
     */
    private void showData(String pStatu , int pageNo, String pageSize, final int loadType) {
        statu = pStatu;
        page=pageNo;

        VolleyHelper.getMyOrder(mContext, statu, userId, page + "", pageSize, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // On a failed answer the old rows are kept, and only the spinner handling and
                // refreshData below run.
                if (isSuccess(response)) {
                    if(loadType!=LOAD_TYPE_MORE){
                        // The list is cleared only once an answer has arrived, so the old rows
                        // stay visible while the request is pending.
                        myOrder.clear();
                    }
                    try {
                        JSONObject json = response.getJSONObject("content");
                        JSONArray array = json.getJSONArray("items");
                        // A missing key makes getString or getInt throw JSONException, which ends
                        // the loop. Items added before that point stay in the list.
                        for (int i = 0; i < array.length(); i++) {
                            MyOrder order = new MyOrder();
                            JSONObject obj = array.getJSONObject(i);
                            order.code = obj.getString("code");
                            order.skuCode = obj.getString("skuCode");

                            String statu = obj.getString("statu");
                            // Android's org.json getString returns the text "null" for a JSON
                            // null, hence both checks. Either case stores "99".
                            if(!"".equals(statu)&&!"null".equals(statu))
                                order.TextState = statu;
                            else
                                order.TextState = "99";

                            String deliveryTime = obj.getString("deliveryTime");
                            String deliveryTimeType = "";
                            // A value of 0 gives the morning label; any other number gives the
                            // afternoon label.
                            if(obj.getInt("deliveryTimeType") == 0)
                                deliveryTimeType = "上午";
                            else
                                deliveryTimeType = "下午";

                            if(!"".equals(deliveryTime)&&!"null".equals(deliveryTime)){
                                // deliveryTime must be a numeric string, because parseLong throws
                                // NumberFormatException and the JSONException catch does not take
                                // it. TextTime is the formatted date, a space, then the half-day
                                // label.
                                long time = Long.parseLong(deliveryTime);
                                order.time = time;
                                order.TextTime = TimeUtil.longFormatDate(time) + " " + deliveryTimeType;
                            }else{
                                // An empty or null delivery time gives time 0 and empty display
                                // text.
                                order.time = 0;
                                order.TextTime = "";
                            }

                            String discount = obj.getString("discount");  //可抵扣金额
                            // The discount and revenue fields follow the same rule: an empty or
                            // "null" value becomes "0.0".
                            if(!"".equals(discount)&&!"null".equals(discount))
                                order.TextDeductible = discount;
                            else
                                order.TextDeductible = "0.0";

                            String revenue = obj.getString("revenue");  //冻结金额
                            if(!"".equals(revenue)&&!"null".equals(revenue))
                                order.TextFreezeMoney = revenue;
                            else
                                order.TextFreezeMoney = "0.0";

                            // isNull is true for a missing key or a JSON null. In that case
                            // TextMoney is not assigned here and keeps whatever MyOrder gives it.
                            if(!obj.isNull("settle")){  //结算金额
                                String settle = obj.getString("settle");
                                if(!"".equals(settle)&&!"null".equals(settle))
                                    order.TextMoney = settle;
                                else
                                    order.TextMoney = "0.0";
                            }

                            // These three fields are copied as given, so a JSON null shows up as
                            // the text "null".
                            order.TextPrompt = obj.getString("tips");
                            order.salesType = obj.getString("salesType");
                            order.skuStatus = obj.getString("skuStatus");
                            myOrder.add(order);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after the catch and for a failed answer too, so the pull spinner is closed
                // even when parsing stopped early or the server refused.
                switch (loadType) {
                    case LOAD_TYPE_REFRESH:
                        pulltorefreshview.onHeaderRefreshFinish();
                        break;
                    case LOAD_TYPE_MORE:
                        pulltorefreshview.onFooterLoadFinish();
                        break;
                }
                // The adapter is handed the same list on success and on failure.
                mAdapter.refreshData(myOrder);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity without calling super or finish, so this activity is not closed
        // here.
        if (mReturnMainActivity) {
            Intent it = new Intent(MyOrderActivity.this, MainActivity.class);
            startActivity(it);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The back button follows the same rule as onBackPressed, but calls finish directly when
        // no return is requested.
        if (v.equals(mBtnBack)) {
            if (mReturnMainActivity) {
                Intent it = new Intent(MyOrderActivity.this, MainActivity.class);
                startActivity(it);
            } else {
                finish();
            }
        } else if (v.equals(mHome)) {
            Intent it = new Intent(MyOrderActivity.this, MainActivity.class);
            startActivity(it);
        }else if(v.equals(textLastMon)){
            // The selected tab becomes white on green and the other tab gray on white.
            textLastMon.setTextColor(mContext.getResources().getColor(R.color.white));
            textLastMon.setBackgroundColor(mContext.getResources().getColor(R.color.green));
            TextMonthAgo.setTextColor(mContext.getResources().getColor(R.color.gray666));
            TextMonthAgo.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            // The tab switch starts again at page 1.
            showData("0",1,"20",LOAD_TYPE_NORMAL);
        }else if(v.equals(TextMonthAgo)){
            textLastMon.setTextColor(mContext.getResources().getColor(R.color.gray666));
            textLastMon.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            TextMonthAgo.setTextColor(mContext.getResources().getColor(R.color.white));
            TextMonthAgo.setBackgroundColor(mContext.getResources().getColor(R.color.green));
            showData("1", 1, "20", LOAD_TYPE_NORMAL);
        }
    }


    /**
     * Only the positive button goes on to cancelOrder. position must index the row in myOrder that
     * matches code.
     */
    public void cancelDialog(final int position,final String code){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("取消订单?");
        builder.setMessage("请确定是否要取消当前的订单");
        builder.setPositiveButton("确定取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelOrder(position, code);
            }
        });
        builder.setNegativeButton("暂不取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The row is taken when the request goes out, so a reload meanwhile cannot shift it.
     */
    private void cancelOrder(final int position,final String code){
        // get throws IndexOutOfBoundsException if position is past the rows currently loaded.
        final MyOrder order = myOrder.get(position);
        VolleyHelper.getMyOrderCancel(mContext,code,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(isSuccess(response)){
                    ToastUtils.show(mContext,"订单取消成功!",Toast.LENGTH_LONG);
                    // On success the row is marked "-1" locally and the adapter is notified, with
                    // no reload from the server.
                    order.TextState = "-1";
                    mAdapter.notifyDataSetChanged();
                }else{
                    ToastUtils.show(mContext,"订单取消失败!",Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Sends the order code. On success the response's "content" is read as a string and shown in
     * getPsdDialog. If "content" is missing, the JSONException is printed and no dialog appears.
     */
    public void getPsd(String code){
        VolleyHelper.getMyOrderPassword(mContext, code, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(isSuccess(response)){
                    try {
                        String content = response.getString("content");
                        getPsdDialog(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    ToastUtils.show(mContext, "获取订单密码失败!", Toast.LENGTH_LONG);
                }
            }
        });
    }

    public void getPsdDialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("订单密码是: " + msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Passes the code of the row at position to AdviseSubActivity as the "code" extra.
     */
    public void advise(int position){
        Intent it = new Intent(this, AdviseSubActivity.class);
        it.putExtra("code",myOrder.get(position).code);
        startActivity(it);
    }

    @Override
    public void loadNetData() {
        // Repeats the current status and page as a NORMAL load, which clears the list. For
        // example, after footer loads have reached page 3, only page 3's items remain.
        showData(statu, page, "20", LOAD_TYPE_NORMAL);
    }

    public class HeaderRefresh implements PullToRefreshView.OnHeaderRefreshListener {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // Goes back to page 1 of the current tab. The list is replaced once the answer
            // arrives.
            showData(statu, 1, "20", LOAD_TYPE_REFRESH);
        }
    }

    public class FooterLoad implements PullToRefreshView.OnFooterLoadListener {
        @Override
        public void onFooterLoad(PullToRefreshView view) {
            // Local copy shadowing the field. showData stores it at once, so with the field at 2
            // the request asks for page 3 and the field becomes 3 before any answer.
            int page = MyOrderActivity.this.page + 1;
            showData(statu,page, "20", LOAD_TYPE_MORE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent(MyOrderActivity.this,OrderViewActivity.class);
        // Opens OrderViewActivity with the clicked row's order code as the "code" extra.
        it.putExtra("code",myOrder.get(position).code);
        startActivity(it);
    }
}
