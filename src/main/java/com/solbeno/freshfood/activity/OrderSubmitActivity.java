/*
 * Checkout screen for a cart order: it takes the order total (String extra "sum") and the item
 * list (Serializable extra "list") from the Intent, loads the coupons those items qualify for, and
 * lets the user pick one coupon, spend points and choose a delivery slot before it posts the order
 * through VolleyHelper.orderAdd. The payable amount is always rebuilt from the untouched sumAmount
 * minus the coupon deduction held in value and the points held in count, where 100 points take off
 * 1 yuan. The coupon list, the points toggle and the slot buttons each write into the shared
 * fields sum, value, count, state, dispatchTime and timeType, and btnOrderSub reads them all.
 * onCreate must read the Intent before initView, because initView shows sumAmount, reads order and
 * sets mIsPresell, and initOrderDateInfo reads mIsPresell.
 */
package com.solbeno.freshfood.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.solbeno.freshfood.App;
import com.solbeno.freshfood.R;
import com.solbeno.freshfood.adapter.MyRedBagAdapter1;
import com.solbeno.freshfood.constants.Constant;
import com.solbeno.freshfood.tomain.Item;
import com.solbeno.freshfood.tomain.MyRedBag;
import com.solbeno.freshfood.tomain.TabCart;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.freshfood.widget.NoScrollListView;
import com.solbeno.util.CurrentTime;
import com.solbeno.util.TimeUtil;
import com.solbeno.util.ToastUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: OrderSubmitActivity
 * @Description: 订单结算界面
 */

public class OrderSubmitActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton mBtnBack;
    private ImageView mHome;
    private NoScrollListView listview;
    /**
     * Set in onCreate to the instance most recently created, so it refers to whichever checkout
     * screen was opened last.
     */
    public static OrderSubmitActivity mActivity;
    private TextView slot;
    private TextView TextBalance;
    private TextView TextPayment;
    private LinearLayout llayoutAddress;
    private TextView textAddress;
    private TextView textUseCoupon;
    private TextView usePoint;
    private TextView textDeductionCoupon;
    private TextView textPointBalance;
    private TextView textUsePointMax;
    private TextView textDeductionPoint;
    private TextView codeOrderTotal;
    private TextView textOrderTotal;
    /**
     * The order total exactly as received in the Intent. No method in this class assigns it again
     * after onCreate, so every recalculation starts from it.
     */
    private String sumAmount="";
    private String sumAmounts="";
    /**
     * The user's points balance as text, copied from App.mUser in initView and parsed with
     * Integer.parseInt when a points use is confirmed.
     */
    private String score="";
    /**
     * Account balance as text. It is parsed as a double at submit time and compared with sum.
     */
    private String balance="";
    private TextView textDispatchTime;
    private Button btnOrderSub;
    private String userId="";
    /**
     * page and statu are only stored by showData. The coupon request body carries neither of them.
     */
    private int page=1;
    private String statu="0";
    /**
     * Coupons whose spend threshold the order total meets. A MyRedBag whose state is true is sent
     * with the order as an applied coupon.
     */
    private List<MyRedBag> coupons=new ArrayList<MyRedBag>();
    private MyRedBagAdapter1 mAdapter;
    /**
     * Payable amount: the order's total until the coupon or points steps compute it again.
     */
    private double sum;
    /**
     * Yuan taken off by the applied coupon, or 0 when no coupon is applied. The points logic
     * subtracts it too, so the two deductions combine.
     */
    private double value=0;
    /**
     * Points balance parsed at the last confirmed use. Cancelling restores the points display from
     * this value.
     */
    private int scores;

    private EditText editPoint;
    private Button btnPointUse;
    private TextView numberusePoint;
    private TextView textTime;
    private TextView textAm;
    private TextView textpm;
    private TextView textWholeDay1;
    private TextView textWholeDayMsg1;
    private LinearLayout llayoutCanShippingWhole1;
    private TextView textSlotAmMsg1;
    private ImageButton imgBtnSlotAm1;
    private TextView textSlotPmMsg1;
    private ImageButton imgBtnSlotPm1;
    private TextView textWholeDay2;
    private TextView textWholeDayMsg2;
    private LinearLayout llayoutCanShippingWhole2;
    private TextView textSlotAmMsg2;
    private ImageButton imgBtnSlotAm2;
    private TextView textSlotPmMsg2;
    private ImageButton imgBtnSlotPm2;
    private TextView textWholeDay3;
    private TextView textWholeDayMsg3;
    private LinearLayout llayoutCanShippingWhole3;
    private TextView textSlotAmMsg3;
    private ImageButton imgBtnSlotAm3;
    private TextView textSlotPmMsg3;
    private ImageButton imgBtnSlotPm3;
    /**
     * Indexed by weekNum, where index 0 is 星期日, so a value of 0 to 6 picks a weekday label.
     */
    String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
    private int weekNum = 0;

    /**
     * Stays empty until a slot is chosen or a presale date is copied in. Submitting is refused
     * while it is empty.
     */
    private String dispatchTime="";
    private List<TabCart> order = new ArrayList<TabCart>();
    /**
     * Points the user entered. It is divided by 100.0 for the yuan deduction, so 250 points take
     * off 2.50.
     */
    private int count;

    /**
     * True while no points use is applied, and false after a use is confirmed. btnPointUse applies
     * points or cancels them depending on this flag.
     */
    private boolean state=true;
    /**
     * Set to "0" by the Am slot buttons and by the presale path, and to "1" by the Pm slot
     * buttons. It is sent with the order.
     */
    private String timeType;

    // 是否是预售订单
    private boolean mIsPresell = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restores the base activity state before the layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_submit);
        mActivity=this;
        weekNum = CurrentTime.getWeekCount();
        // "sum" must be a numeric string. A missing extra makes Double.parseDouble throw and the
        // screen fails to open.
        sumAmount=getIntent().getStringExtra("sum");
        sumAmounts=sumAmount;
        sum=Double.parseDouble(sumAmount);
        // "list" must be present, because the next line calls size() on it.
        order=(List<TabCart>)getIntent().getSerializableExtra("list");
        System.out.println("order>>>>>>>>>>"+order.size());
        // initView runs first because it binds the views and decides mIsPresell, and
        // initOrderDateInfo depends on both.
        initView();
        initOrderDateInfo();
    }

    private void initView() {
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mHome = (ImageView) findViewById(R.id.tab_main_nav_ivIcon);
        llayoutAddress=(LinearLayout) findViewById(R.id.llayoutAddress);
        textAddress=(TextView) findViewById(R.id.textAddress);
        textTime=(TextView) findViewById(R.id.textTime);
        textAm=(TextView) findViewById(R.id.textAm);
        textpm=(TextView) findViewById(R.id.textpm);
        textWholeDay1=(TextView) findViewById(R.id.textWholeDay1);
        textWholeDayMsg1=(TextView) findViewById(R.id.textWholeDayMsg1);
        llayoutCanShippingWhole1=(LinearLayout) findViewById(R.id.llayoutCanShippingWhole1);
        textSlotAmMsg1=(TextView) findViewById(R.id.textSlotAmMsg1);
        imgBtnSlotAm1=(ImageButton) findViewById(R.id.imgBtnSlotAm1);
        textSlotPmMsg1=(TextView) findViewById(R.id.textSlotPmMsg1);
        imgBtnSlotPm1=(ImageButton) findViewById(R.id.imgBtnSlotPm1);
        textWholeDay2=(TextView) findViewById(R.id.textWholeDay2);
        textWholeDayMsg2=(TextView) findViewById(R.id.textWholeDayMsg2);
        llayoutCanShippingWhole2=(LinearLayout) findViewById(R.id.llayoutCanShippingWhole2);
        textSlotAmMsg2=(TextView) findViewById(R.id.textSlotAmMsg2);
        imgBtnSlotAm2=(ImageButton) findViewById(R.id.imgBtnSlotAm2);
        textSlotPmMsg2=(TextView) findViewById(R.id.textSlotPmMsg2);
        imgBtnSlotPm2=(ImageButton) findViewById(R.id.imgBtnSlotPm2);
        textWholeDay3=(TextView) findViewById(R.id.textWholeDay3);
        textWholeDayMsg3=(TextView) findViewById(R.id.textWholeDayMsg3);
        llayoutCanShippingWhole3=(LinearLayout) findViewById(R.id.llayoutCanShippingWhole3);
        textSlotAmMsg3=(TextView) findViewById(R.id.textSlotAmMsg3);
        imgBtnSlotAm3=(ImageButton) findViewById(R.id.imgBtnSlotAm3);
        textSlotPmMsg3=(TextView) findViewById(R.id.textSlotPmMsg3);
        imgBtnSlotPm3=(ImageButton) findViewById(R.id.imgBtnSlotPm3);
        slot=(TextView) findViewById(R.id.slot);
        TextBalance=(TextView) findViewById(R.id.TextBalance);
        TextPayment=(TextView) findViewById(R.id.TextPayment);
        textUseCoupon=(TextView) findViewById(R.id.textUseCoupon);
        usePoint=(TextView) findViewById(R.id.usePoint);
        textDeductionCoupon=(TextView) findViewById(R.id.textDeductionCoupon);
        textPointBalance=(TextView) findViewById(R.id.textPointBalance);
        textUsePointMax=(TextView) findViewById(R.id.textUsePointMax);
        editPoint=(EditText) findViewById(R.id.editPoint);
        btnPointUse=(Button) findViewById(R.id.btnPointUse);
        numberusePoint=(TextView) findViewById(R.id.numberusePoint);
        textDeductionPoint=(TextView) findViewById(R.id.textDeductionPoint);
        codeOrderTotal=(TextView) findViewById(R.id.codeOrderTotal);
        textOrderTotal=(TextView) findViewById(R.id.textOrderTotal);
        btnOrderSub=(Button) findViewById(R.id.btnOrderSub);
        listview=(NoScrollListView) findViewById(R.id.listview);
        textDispatchTime=(TextView) findViewById(R.id.textDispatchTime);


        // Both values stay text here. They are parsed only when points are confirmed or an order
        // is submitted.
        balance=App.mUser.balance;
        score=App.mUser.score;

        TextBalance.setText("￥"+balance);
        textPointBalance.setText(score);
        textUsePointMax.setText("本次最多使用"+score+"积分");
        codeOrderTotal.setText("￥"+sumAmount);
        textOrderTotal.setText("￥"+sumAmount);

        // The device's hour of day in 24-hour form. For example, 21:30 formats as "21", which
        // reaches the cutoff below.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        String currentDate = sdf.format(date);
        int times=Integer.parseInt(currentDate);
        // From 21:00 onward both of tomorrow's slot buttons show the x drawable. Their click
        // handlers also ignore taps in that case.
        if(times>=21){
            imgBtnSlotAm1.setImageResource(R.drawable.widget_radiobtn_x);
            imgBtnSlotPm1.setImageResource(R.drawable.widget_radiobtn_x);
        }

        userId=App.mUser.memberId;
        //获取优惠卷
        showData(page, "20", statu);
        mBtnBack.setOnClickListener(this);
        mHome.setOnClickListener(this);
        llayoutAddress.setOnClickListener(this);

        textAm.setOnClickListener(this);
        textpm.setOnClickListener(this);
        imgBtnSlotAm1.setOnClickListener(this);
        imgBtnSlotPm1.setOnClickListener(this);
        imgBtnSlotAm2.setOnClickListener(this);
        imgBtnSlotPm2.setOnClickListener(this);
        imgBtnSlotAm3.setOnClickListener(this);
        imgBtnSlotPm3.setOnClickListener(this);
        TextPayment.setOnClickListener(this);
        btnPointUse.setOnClickListener(this);
        btnOrderSub.setOnClickListener(this);

        // Only the first item decides whether the order is presale. When it is, the everyday
        // delivery slot layout is hidden.
        if (order != null && order.size() > 0) {
            TabCart cart = order.get(0);
            if (cart != null && cart.salesType != null && cart.salesType.equals(Constant.SALES_TYPE_PRESELL)) {
                mIsPresell = true;
                // 隐藏日常配送布局
                findViewById(R.id.layoutCommonDispatchTime).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Posts the member id and the item codes of the whole order, then fills the coupon list from
     * the reply. Coupons whose needMoney threshold is above the order total are left out.
     */
    private void showData(int pageNo, String pageSize, String statu) {
        this.statu = statu;
        this.page = pageNo;
        // The list is emptied before the request, so a second call never keeps coupons from an
        // earlier reply.
        coupons.clear();
        JSONObject obj = new JSONObject();
        try {
            obj.put("menberId", App.mUser.memberId);
            JSONArray array=new JSONArray();
            for(int i=0;i<order.size();i++){
                array.put(order.get(i).TextGoodsNum);
            }
            obj.put("codes", array);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        VolleyHelper.findCoupons(mContext, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // If the reply reports failure, the adapter is not rebuilt and the list stays
                // empty.
                if (isSuccess(response)) {
                    try {
                        JSONArray array = response.getJSONArray("content");
                        for (int i = 0; i < array.length(); i++) {
                            MyRedBag coupon = new MyRedBag();
                            JSONObject obj = array.getJSONObject(i);
                            coupon.TextRedBagNum = obj.getString("code");

                            String endTime = obj.getString("endTime");
                            String startTime = obj.getString("startTime");
                            // endTime is read as epoch milliseconds. It drives both the days-left
                            // text and the expiry date.
                            long endMillis = Long.parseLong(endTime);

                            Long.parseLong(startTime);
                            long currentTime = System.currentTimeMillis();
                            long remainMillis = TimeUtil.getTimePoor(endMillis, currentTime);
                            // Integer division drops any part of a day, so 1.9 days left shows as
                            // "1天后过期".
                            long days = remainMillis / 1000 / 60 / 60 / 24;
                            coupon.TextUseTime = days + "天后过期";

                            String applyTo = obj.getString("applyTo");
                            // An applyTo of "0" marks the coupon as valid for the whole store. Any
                            // other value is a list of category ids separated by commas.
                            if (!"0".equals(applyTo)) {
                                String sortNames = "";
                                String[] sortIds = applyTo.split(",");
                                // Each id is matched against App.mSortList, and ids with no match
                                // add nothing. For example, with "3,7" and only id 3 named 蔬菜, the
                                // label becomes "蔬菜".
                                for (int a = 0; a < sortIds.length; a++) {
                                    for (int j = 0; j < App.mSortList.size(); j++) {
                                        Item item = App.mSortList.get(j);
                                        if (sortIds[a].equals(item.id)) {
                                            sortNames = sortNames + item.name + ",";
                                        }
                                    }

                                }
                                // Removes the comma left after the last name. An empty result
                                // stays empty.
                                if (sortNames.length() > 0) {
                                    sortNames = sortNames.substring(0, sortNames.length() - 1);

                                }
                                coupon.TextName = sortNames;
                            } else {
                                coupon.TextName = "全场";
                            }

                            coupon.TextParValue = obj.getString("price");
                            coupon.TextContent = "满" + obj.getString("needMoney") + "元立减" + obj.getString("price") + "元";
                            String endDate = TimeUtil.longFormatDate(endMillis);
                            coupon.TextTime = "有限期至：" + endDate;
                            coupon.id=obj.getInt("id")+"";


                            // Resets sum to the full order total for every coupon entry, then
                            // checks that total against this coupon's threshold.
                            sum=Double.parseDouble(sumAmount);
                            double needMoney=Double.parseDouble(obj.getString("needMoney"));
                            // For example, a total of 50 and a threshold of 60 give -10, so that
                            // coupon is not listed.
                            if(sum-needMoney>=0){
                                coupons.add(coupon);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A new adapter is built on every successful reply. changeData later calls
                    // notifyDataSetChanged on it.
                    mAdapter = new MyRedBagAdapter1(mContext, coupons);
                    listview.setAdapter(mAdapter);
                }

            }
        });

    }
    /**
     * Applies or removes the coupon at pos and recomputes the total. pos must be a valid index
     * into coupons.
     */
    public void changeData(final int pos) {

        // Clears the state of every other coupon. The state of the coupon at pos is left as the
        // caller set it.
        for (int i = 0; i < coupons.size(); i++) {
            if (pos != i) {
                coupons.get(i).state = false;
            }
        }

        // Only the tapped coupon can be in use: one while it is being applied (state still false).
        int num=coupons.get(pos).state?0:1;
        textUseCoupon.setText("共使用了"+num+"张优惠券");

        // A false state at pos takes this branch, which subtracts the coupon's face value together
        // with any points deduction.
        if(!coupons.get(pos).state){
            String par=coupons.get(pos).TextParValue;
            textDeductionCoupon.setText("-￥"+par);

            value=Double.parseDouble(par);
            sum=Double.parseDouble(sumAmount);
            // For example, a total of 100 with a coupon of 10 and 500 points gives 100 - 10 - 5 =
            // 85.
            double amount=sum-value-count/100.0;
            sum=amount;
            // BigDecimal rounds the double half-up to two places for display only. sum keeps the
            // unrounded value.
            BigDecimal bg = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
            textOrderTotal.setText("￥"+bg);

        }else{
            textDeductionCoupon.setText("-￥"+0.0);
            sum=Double.parseDouble(sumAmount);
            double amount=sum-count/100.0;
            sum=amount;
            BigDecimal bg = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
            textOrderTotal.setText("￥"+bg);
            value=0;
        }
        // Redraws the list so the state changes made above show in each row.
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        // Each branch matches one of the listeners registered in initView.
        if(v.equals(mBtnBack)){
            finish();
        }else if(v.equals(mHome)){
            Intent it=new Intent(OrderSubmitActivity.this,MainActivity.class);
            startActivity(it);
        }else if(v.equals(llayoutAddress)){
            Intent it=new Intent(OrderSubmitActivity.this,OrderAddressActivity.class);
            // The order's total goes to the address screen as the String it reads, together with
            // the item list.
            it.putExtra("sum",sumAmount);
            Bundle bundle=new Bundle();
            bundle.putSerializable("list", (Serializable)order);
            it.putExtras(bundle);
            startActivity(it);
        }else if(v.equals(textAm)||v.equals(textpm)){

        }else if(v.equals(imgBtnSlotAm1)){
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HH");
            int time = Integer.parseInt(sdf.format(date));
            if(time<21){
                imgBtnSlotAm1.setImageResource(R.drawable.widget_radiobtn_o);
                imgBtnSlotPm1.setImageResource(R.drawable.widget_radiobtn_n);
                imgBtnSlotAm2.setImageResource(R.drawable.widget_radiobtn_n);
                imgBtnSlotPm2.setImageResource(R.drawable.widget_radiobtn_n);
                imgBtnSlotAm3.setImageResource(R.drawable.widget_radiobtn_n);
                imgBtnSlotPm3.setImageResource(R.drawable.widget_radiobtn_n);

                dispatchTime=CurrentTime.getTomoData1();
                timeType="0";
            }
        }else if(v.equals(imgBtnSlotPm1)){
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HH");
            int time = Integer.parseInt(sdf.format(date));
            if(time<21){
                imgBtnSlotAm1.setImageResource(R.drawable.widget_radiobtn_n);
                imgBtnSlotPm1.setImageResource(R.drawable.widget_radiobtn_o);
                imgBtnSlotAm2.setImageResource(R.drawable.widget_radiobtn_n);
                imgBtnSlotPm2.setImageResource(R.drawable.widget_radiobtn_n);
                imgBtnSlotAm3.setImageResource(R.drawable.widget_radiobtn_n);
                imgBtnSlotPm3.setImageResource(R.drawable.widget_radiobtn_n);
                dispatchTime=CurrentTime.getTomoData1();
                timeType="1";
            }
        }else if(v.equals(imgBtnSlotAm2)){
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HH");
            int time = Integer.parseInt(sdf.format(date));
            if(time>=21){
                imgBtnSlotAm1.setImageResource(R.drawable.widget_radiobtn_x);
                imgBtnSlotPm1.setImageResource(R.drawable.widget_radiobtn_x);
            }else{
                imgBtnSlotAm1.setImageResource(R.drawable.widget_radiobtn_n);
                imgBtnSlotPm1.setImageResource(R.drawable.widget_radiobtn_n);
            }
            imgBtnSlotAm2.setImageResource(R.drawable.widget_radiobtn_o);
            imgBtnSlotPm2.setImageResource(R.drawable.widget_radiobtn_n);
            imgBtnSlotAm3.setImageResource(R.drawable.widget_radiobtn_n);
            imgBtnSlotPm3.setImageResource(R.drawable.widget_radiobtn_n);
            dispatchTime=CurrentTime.getTheDayData1();
            timeType="0";
        }else if(v.equals(imgBtnSlotPm2)){
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HH");
            int time = Integer.parseInt(sdf.format(date));
            if(time>=21){
                imgBtnSlotAm1.setImageResource(R.drawable.widget_radiobtn_x);
                imgBtnSlotPm1.setImageResource(R.drawable.widget_radiobtn_x);
            }else{
                imgBtnSlotAm1.setImageResource(R.drawable.widget_radiobtn_n);
                imgBtnSlotPm1.setImageResource(R.drawable.widget_radiobtn_n);
            }
            imgBtnSlotAm2.setImageResource(R.drawable.widget_radiobtn_n);
            imgBtnSlotPm2.setImageResource(R.drawable.widget_radiobtn_o);
            imgBtnSlotAm3.setImageResource(R.drawable.widget_radiobtn_n);
            imgBtnSlotPm3.setImageResource(R.drawable.widget_radiobtn_n);
            dispatchTime=CurrentTime.getTheDayData1();
            timeType="1";
        }else if(v.equals(imgBtnSlotAm3)){
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HH");
            int time = Integer.parseInt(sdf.format(date));
            if(time>=21){
                imgBtnSlotAm1.setImageResource(R.drawable.widget_radiobtn_x);
                imgBtnSlotPm1.setImageResource(R.drawable.widget_radiobtn_x);
            }else{
                imgBtnSlotAm1.setImageResource(R.drawable.widget_radiobtn_n);
                imgBtnSlotPm1.setImageResource(R.drawable.widget_radiobtn_n);
            }
            imgBtnSlotAm2.setImageResource(R.drawable.widget_radiobtn_n);
            imgBtnSlotPm2.setImageResource(R.drawable.widget_radiobtn_n);
            imgBtnSlotAm3.setImageResource(R.drawable.widget_radiobtn_o);
            imgBtnSlotPm3.setImageResource(R.drawable.widget_radiobtn_n);
            dispatchTime=CurrentTime.getThreeDayData1();
            timeType="0";
        }else if(v.equals(imgBtnSlotPm3)){
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HH");
            int time = Integer.parseInt(sdf.format(date));
            if(time>=21){
                imgBtnSlotAm1.setImageResource(R.drawable.widget_radiobtn_x);
                imgBtnSlotPm1.setImageResource(R.drawable.widget_radiobtn_x);
            }else{
                imgBtnSlotAm1.setImageResource(R.drawable.widget_radiobtn_n);
                imgBtnSlotPm1.setImageResource(R.drawable.widget_radiobtn_n);
            }
            imgBtnSlotAm2.setImageResource(R.drawable.widget_radiobtn_n);
            imgBtnSlotPm2.setImageResource(R.drawable.widget_radiobtn_n);
            imgBtnSlotAm3.setImageResource(R.drawable.widget_radiobtn_n);
            imgBtnSlotPm3.setImageResource(R.drawable.widget_radiobtn_o);
            dispatchTime=CurrentTime.getThreeDayData1();
            timeType="1";
        }else if(v.equals(TextPayment)){
            Intent it=new Intent(OrderSubmitActivity.this,PaymentActivity.class);
            startActivity(it);
        }else if(v.equals(btnPointUse)){
            if(state){
                String point=editPoint.getText().toString().trim();
                if(TextUtils.isEmpty(point)){
                    ToastUtils.show(mContext,"请输入积分数量!", Toast.LENGTH_LONG);

                }else{
                    // count is assigned before the range checks, so a rejected entry sets it
                    // back to 0.
                    count=Integer.parseInt(point);
                    // Zero and negative entries are rejected here.
                    if(count<1){
                        ToastUtils.show(mContext,"请输入大于0的积分!", Toast.LENGTH_LONG);
                        count=0;

                    }else{
                        // Entries above the account's points are rejected. A rejected entry sets
                        // no deduction and leaves the total unchanged.
                        scores=Integer.parseInt(score);
                        if(count>scores){
                            ToastUtils.show(mContext,"当前输入的积分不能大于账户积分!", Toast.LENGTH_LONG);
                            count=0;
                        }else{
                            sum=Double.parseDouble(sumAmount);
                            // For example, a total of 30 with 250 points and a coupon of 5 gives
                            // 30 - 2.5 - 5 = 22.50.
                            sum=sum-count/100.0-value;
                            textDeductionPoint.setText("-￥"+count/100.0);
                            BigDecimal bg = new BigDecimal(sum).setScale(2, BigDecimal.ROUND_HALF_UP);
                            textOrderTotal.setText("￥"+bg);
                            btnPointUse.setText("取消使用");
                            // The field is locked and the button becomes a cancel button until the
                            // use is withdrawn.
                            editPoint.setEnabled(false);
                            // Only the display shows the reduced balance. score itself is not
                            // changed.
                            int sco=scores-count;
                            textPointBalance.setText(sco+"");
                            textUsePointMax.setText("本次最多使用"+sco+"积分");

                            state=false;
                        }
                    }
                }
            }else{
                //取消使用
                textDeductionPoint.setText("-￥0.00");
                // Recomputes from the original total, keeping only the coupon deduction in value.
                sum=Double.parseDouble(sumAmount);
                sum=sum-value;
                BigDecimal bg = new BigDecimal(sum).setScale(2, BigDecimal.ROUND_HALF_UP);
                textOrderTotal.setText("￥"+bg);
                btnPointUse.setText("确认使用");
                editPoint.setEnabled(true);
                editPoint.setText("");
                textPointBalance.setText(scores+"");
                textUsePointMax.setText("本次最多使用"+scores+"积分");
                count=0;
                state=true;
            }

        }else if(v.equals(btnOrderSub)){
            // Checks run in this order: delivery time, then balance against sum, then a saved
            // address. Only after all three pass is the request built.
            if(TextUtils.isEmpty(dispatchTime)){
                ToastUtils.show(mContext,"配送时间不能为空!", Toast.LENGTH_LONG);
            }else{
                // For example, a balance of "20.00" against a sum of 22.5 is refused with the
                // recharge message.
                double bal=Double.parseDouble(balance);
                if(bal<sum){
                    ToastUtils.show(mContext,"您的余额不足，请充值后再购买!", Toast.LENGTH_LONG);
                }else if(App.mUser.memberAddress==null){
                    // Without a saved address the order goes to the delivery point first.
                    onClick(llayoutAddress);
                }else{
                    JSONObject jsonObj=new JSONObject();
                    try {
                        // The address fields are read from App.mUser.memberAddress, which the
                        // check just above requires to be non-null.
                        jsonObj.put("address", App.mUser.memberAddress.getVillage());
                        jsonObj.put("receiver", App.mUser.memberAddress.getReceiver());
                        jsonObj.put("province", App.mUser.memberAddress.getProvince());
                        jsonObj.put("city", App.mUser.memberAddress.getCity());
                        jsonObj.put("district", App.mUser.memberAddress.getDistrict());
                        jsonObj.put("memberId", App.mUser.memberId+"");
                        jsonObj.put("homeAddress", App.mUser.memberAddress.getHomeAddress());
                        jsonObj.put("addressId", App.mUser.memberAddress.getVillageId());
                        jsonObj.put("stationId", App.mUser.memberAddress.getStationId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only coupons whose state is true are sent, so the server receives the ids of
                    // the applied coupons.
                    JSONArray couponsCodes=new JSONArray();
                    for(int i=0;i<coupons.size();i++){
                        if(coupons.get(i).state){
                            couponsCodes.put(coupons.get(i).id);
                        }
                    }
                    // Both arrays walk the order list in the same order and skip unchecked items,
                    // so entry i of extCodes and entry i of quantitys describe the same item.
                    JSONArray extCodes=new JSONArray();
                    for(int i=0;i<order.size();i++){
                        if(order.get(i).isChecked){
                            extCodes.put(order.get(i).TextGoodsNum);
                        }
                    }
                    JSONArray quantitys=new JSONArray();
                    for(int i=0;i<order.size();i++){
                        if(order.get(i).isChecked){
                            quantitys.put(order.get(i).TextNum);
                        }
                    }

                    // count is 0 unless a use is confirmed. Forcing it to 0 while state is true
                    // keeps the request carrying points only after a confirmed use.
                    if(state){
                        count=0;
                    }
                    // Points go as a string along with the fixed "0" argument and the presale flag
                    // worked out in initView.
                    VolleyHelper.orderAdd(mContext, count+"", dispatchTime, jsonObj,
                            couponsCodes, timeType, extCodes, quantitys, "0", mIsPresell, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // On success the cart count is cleared, the result screen
                                    // opens and this screen closes, so Back does not return to a
                                    // submitted order.
                                    if(isSuccess(response)){
                                        App.mUser.clearCartNum();
                                        Intent it=new Intent(OrderSubmitActivity.this,OrderSubmitResultActivity.class);
                                        startActivity(it);
                                        finish();
                                    }else{
                                        try {
                                            String msg=response.getString("msg");
                                            int code=response.getInt("code");
                                            // Code 50002 shows a dialog whose confirm button opens
                                            // PaymentActivity. Any other failure only shows the
                                            // server's msg.
                                            if(50002==code){
                                                AlertDialog.Builder builder = new AlertDialog.Builder(OrderSubmitActivity.this);
                                                builder.setMessage(msg);

                                                builder.setPositiveButton("确定",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog,int which) {
                                                                dialog.dismiss();
                                                                Intent it=new Intent(OrderSubmitActivity.this,PaymentActivity.class);
                                                                startActivity(it);
                                                            }
                                                        });

                                                builder.setNegativeButton("取消",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog,int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });

                                                builder.create().show();
                                            }else{
                                                ToastUtils.show(mContext, msg, Toast.LENGTH_LONG);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            });
                }
            }
        }
    }


    @Override
    protected void onResume() {
        // Runs every time the screen comes back to the front, so the address line reflects
        // App.mUser.memberAddress as it stands after returning from another screen.
        super.onResume();
        if (App.mUser.memberAddress != null) {
            textAddress.setText(App.mUser.memberAddress.getAddress());
        } else {
            textAddress.setText("");
        }
    }

    /**
     * Presale orders take the fixed delivery time of the first item with timeType "0", so no slot
     * has to be picked. Other orders label the next three days with their weekday names.
     */
    private void initOrderDateInfo() {
        if (mIsPresell) {
            // 预售订单有送货时间
            TabCart cart = order.get(0);
            dispatchTime = cart.presaleDeliveryTime;
            timeType = "0";
            textDispatchTime.setText(dispatchTime);
            textDispatchTime.setVisibility(View.VISIBLE);
        } else {
            String current = CurrentTime.getDate();
            textTime.setText(current + "，超过21:00 订单只能隔天配送");

            String tomorrow = CurrentTime.getTomoData();
            weekNum = CurrentTime.getWeekCount();
            // The index wraps from 6 back to 0. Starting from 5, the three labels use weeks[6],
            // weeks[0] and weeks[1].
            weekNum += 1;
            if (weekNum > 6) {
                weekNum = 0;
            }
            textWholeDay1.setText(weeks[weekNum] + "\n" + tomorrow);

            String theDay = CurrentTime.getTheDayData();
            weekNum += 1;
            if (weekNum > 6) {
                weekNum = 0;
            }
            textWholeDay2.setText(weeks[weekNum] + "\n" + theDay);

            String threeDay = CurrentTime.getThreeDayData();
            weekNum += 1;
            if (weekNum > 6) {
                weekNum = 0;
            }
            textWholeDay3.setText(weeks[weekNum] + "\n" + threeDay);
        }
    }

    /**
     * Left empty. This screen requests its coupons from initView instead.
     */
    @Override
    public void loadNetData() {

    }


}
