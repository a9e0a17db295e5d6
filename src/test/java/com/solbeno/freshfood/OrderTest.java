/*
 * Drives the cart, delivery-point, order-submit, order-list and order-detail screens under
 * Robolectric against the stub server, asserting each screen's text and the intent it starts next.
 * Cart lines and orders are created through VolleyHelper before a screen is opened, and each
 * screen is then driven by clicks. Because requests and frames are asynchronous, each step waits
 * for a visible change before asserting. The static `queue` field exposes RequestManager's request
 * queue so that `ready` can tell when a spinner has no request still pending. Frames are paused in
 * `pauseFrames`, so spinner selections only take effect once `advance` moves the clock.
 */
package com.solbeno.freshfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.solbeno.freshfood.activity.AdviseSubActivity;
import com.solbeno.freshfood.activity.MainActivity;
import com.solbeno.freshfood.activity.MyOrderActivity;
import com.solbeno.freshfood.activity.OrderAddressActivity;
import com.solbeno.freshfood.activity.OrderSubmitActivity;
import com.solbeno.freshfood.activity.OrderSubmitResultActivity;
import com.solbeno.freshfood.activity.OrderViewActivity;
import com.solbeno.freshfood.activity.PaymentActivity;
import com.solbeno.freshfood.activity.TabCartActivity;
import com.solbeno.freshfood.activity.UserSigninActivity;
import com.solbeno.freshfood.view.PullToRefreshView;
import com.solbeno.freshfood.volley.manager.RequestManager;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.util.CurrentTime;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The tall screen qualifier gives lists enough height to lay out every row the tests read,
 * including the 20 rows of an order page.
 */
@Config(qualifiers = "h1600dp")
public class OrderTest extends AppTestBase {

    /**
     * Reflective handle on RequestManager's static `mRequestQueue`, read with `get(null)` in
     * `ready`; set before every test by `pauseFrames`.
     */
    private static Field queue;

    /** Frames take time, as on a device: a spinner reports its selection at its next layout. */
    @Before
    public void pauseFrames() throws Exception {
        // The field is private, so reflection plus `setAccessible` is the only way to read the
        // queue.
        queue = RequestManager.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        // With the choreographer paused, a frame runs only when the clock moves by at least the 16
        // ms delay, so a spinner's selection callback waits for `advance`.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    // Cart lines and totals, one more/less, untick, select none/all, delete, check out
    // (to the delivery point while none is saved, also after select-all was cleared).
    @Test
    public void cart() {
        signIn();
        addToCart("G001", 2);
        addToCart("G006", 1);
        // Two cart lines give three list children, because `cartScreen` is always asked for one
        // child more than the number of lines.
        TabCartActivity a = cartScreen(3);
        ListView list = a.findViewById(R.id.activity_listview);
        assertEquals("共3件商品", bar(a, R.id.TextGoodsNum));
        // The worked totals are 2 × 13.6 for G001 plus 45.0 for G006, giving 72.2.
        assertEquals("72.2", bar(a, R.id.TextAmount));
        row(list, 0).findViewById(R.id.TextAdd).performClick();
        // The quantity change goes through the server, so the row only updates after the reply
        // arrives; 3 × 13.6 + 45.0 gives 85.8.
        waitFor(() -> "3".equals(rowText(list, 0, R.id.TextNum)));
        assertEquals("85.8", bar(a, R.id.TextAmount));
        row(list, 0).findViewById(R.id.TextReduce).performClick();
        waitFor(() -> "2".equals(rowText(list, 0, R.id.TextNum)));
        // Unticking the G006 row leaves only 2 × 13.6 = 27.2 and two items.
        row(list, 1).findViewById(R.id.check).performClick();
        assertEquals("共2件商品", bar(a, R.id.TextGoodsNum));
        assertEquals("27.2", bar(a, R.id.TextAmount));
        // Select-all toggles: the first click clears every tick (total 0), the second ticks all
        // three items, and the third clears them again before row 0 alone is ticked.
        click(a, R.id.checkAll);
        assertEquals("0", bar(a, R.id.TextAmount));
        click(a, R.id.checkAll);
        assertEquals("共3件商品", bar(a, R.id.TextGoodsNum));
        click(a, R.id.checkAll);
        row(list, 0).findViewById(R.id.check).performClick();
        // Deleting asks for confirmation, so the line only goes after the positive button is
        // pressed and the server replies.
        row(list, 1).findViewById(R.id.TextDel).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("27.2", bar(a, R.id.TextAmount));
        assertEquals(2, App.mUser.shoppingCartSkuNum);
        click(a, R.id.btnSub);
        Intent next = started(a, OrderAddressActivity.class);
        assertEquals("27.2", next.getStringExtra("sum"));
        // Only the ticked G001 line is sent on, together with its 27.2 sum.
        assertEquals(1, ((List<?>) next.getSerializableExtra("list")).size());
    }

    // An unbuyable line is never ticked; nothing ticked and a low balance refuse checkout.
    @Test
    public void cartSelectAllAndCheckoutRefusals() {
        // A balance of 20 is below the 27.2 of two G001, which is what makes the balance refusal
        // trigger later on.
        server.setBalance(MOBILE, 20);
        signIn();
        addToCart("G001", 2);
        addToCart("G006", 1);
        // With no G006 stock left, only G001 counts, so the bar shows 2 items and the G006 row is
        // disabled.
        server.setStock("G006", 0);
        TabCartActivity a = cartScreen(3);
        assertEquals("共2件商品", bar(a, R.id.TextGoodsNum));
        assertFalse(row(a.findViewById(R.id.activity_listview), 1).isEnabled());
        // This clears the select-all tick, so nothing is selected when checkout is pressed.
        click(a, R.id.checkAll);
        click(a, R.id.btnSub);
        assertEquals("请先选择物品!", lastToast());
        assertEquals(null, nextStarted(a));
        // Re-ticking selects only the buyable line (27.2), which exceeds the balance of 20, so a
        // dialog offers a top-up that leads to the payment screen.
        click(a, R.id.checkAll);
        assertEquals("27.2", bar(a, R.id.TextAmount));
        click(a, R.id.btnSub);
        assertEquals("当前余额不足,请充值后购买!", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        started(a, PaymentActivity.class);
    }

    // Delivery point cascade from the stub (each list stays put once shown), each level's
    // check, then on to the order; a 小区 with one station or none sends that one or none.
    @Test
    public void deliveryPoint() {
        signIn();
        addToCart("G001", 1);
        TabCartActivity cart = cartScreen(2);
        click(cart, R.id.btnSub);
        // The cart's checkout intent (sum and lines) is what opens the delivery-point screen.
        OrderAddressActivity a = start(OrderAddressActivity.class, nextStarted(cart));
        String[] checks = {"请选择省份!", "请选择城市!", "请选择区域!", "请选择小区!"};
        int[] spinners = {R.id.spinner_pro, R.id.spinner_city, R.id.spinner_area, R.id.spinner_xiaoqu,
            R.id.spinner_lenggui};
        // Each of the four levels is first refused with its own toast while it is unpicked, then
        // picked with item 1. Position 0 is presumably the placeholder, since `ready` waits for at
        // least two entries.
        for (int i = 0; i < 4; i++) {
            Spinner s = ready(a, spinners[i]);
            // Calling `ready` again must return the same adapter instance, which shows a shown
            // list is not rebuilt by later requests.
            assertSame(s.getAdapter(), ready(a, spinners[i]).getAdapter());
            click(a, R.id.btnNext);
            assertEquals(checks[i], lastToast());
            s.setSelection(1);
        }
        Spinner station = ready(a, R.id.spinner_lenggui);
        assertEquals("海岸城2号冷柜", station.getItemAtPosition(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll).getVisibility());
        station.setSelection(1);
        // Lets the station selection reach its listener on the next frame before Next is pressed.
        advance(100);
        click(a, R.id.btnNext);
        assertEquals("收件人姓名不能为空!", lastToast());
        ((TextView) a.findViewById(R.id.EditName)).setText("李四");
        click(a, R.id.btnNext);
        assertEquals("住址不能为空!", lastToast());
        ((TextView) a.findViewById(R.id.EditAdress)).setText("1栋101");
        click(a, R.id.btnNext);
        Intent next = started(a, OrderSubmitActivity.class);
        assertEquals("13.6", next.getStringExtra("sum"));
        // The address is the four picked levels joined, followed by the typed house text.
        assertEquals("广东省深圳市南山区海岸城小区1栋101", App.mUser.memberAddress.getAddress());
        assertEquals("2", App.mUser.memberAddress.stationId);
        assertEquals("李四", App.mUser.memberAddress.receiver);
        Spinner xiaoqu = a.findViewById(R.id.spinner_xiaoqu);
        // A 小区 with a single station hides the station row (`ll` gone) and sends that station,
        // "3"; one with none resets the station list to 请选择 and sends "-1".
        xiaoqu.setSelection(2);
        waitFor(() -> a.findViewById(R.id.ll).getVisibility() == View.GONE);
        click(a, R.id.btnNext);
        assertEquals("3", App.mUser.memberAddress.stationId);
        xiaoqu.setSelection(3);
        waitFor(() -> "请选择".equals(station.getItemAtPosition(0)));
        click(a, R.id.btnNext);
        assertEquals("-1", App.mUser.memberAddress.stationId);
    }

    // Review, a coupon (offered and accepted on the whole total) and points, a delivery
    // day, placed and paid from the balance, the order's money frozen within it.
    @Test
    public void placeOrder() {
        // Order screen for 2 × G001 and 1 × G006, a total of 72.2, with the balance of 200 shown.
        OrderSubmitActivity a = orderScreen("G001", 2, "G006", 1);
        assertEquals("￥200.0", text(a, R.id.TextBalance));
        assertEquals("本次最多使用500积分", text(a, R.id.textUsePointMax));
        assertEquals("￥72.2", text(a, R.id.textOrderTotal));
        assertEquals("广东省深圳市南山区海岸城小区1栋101", text(a, R.id.textAddress));
        ListView coupons = a.findViewById(R.id.listview);
        // Coupons load asynchronously, so the test waits for both rows before reading them.
        waitFor(() -> coupons.getAdapter() != null && coupons.getChildCount() == 2);
        assertEquals("满30.0元立减5.0元", ((TextView) row(coupons, 0).findViewById(R.id.TextContent)).getText());
        // Picking the second coupon takes 10.0 off the whole total.
        row(coupons, 1).performClick();
        assertEquals("-￥10.0", text(a, R.id.textDeductionCoupon));
        assertEquals("共使用了1张优惠券", text(a, R.id.textUseCoupon));
        ((TextView) a.findViewById(R.id.editPoint)).setText("250");
        click(a, R.id.btnPointUse);
        assertEquals("-￥2.5", text(a, R.id.textDeductionPoint));
        assertEquals("250", text(a, R.id.textPointBalance));
        assertEquals("￥59.70", text(a, R.id.textOrderTotal));
        click(a, R.id.imgBtnSlotPm2);
        click(a, R.id.btnOrderSub);
        // Placing the order finishes this screen and opens the result screen, and the cart count
        // drops to 0.
        waitFor(() -> a.isFinishing());
        started(a, OrderSubmitResultActivity.class);
        assertEquals(0, App.mUser.shoppingCartSkuNum);
        // After the user is reset and signed in again, fresh account values are read: the balance
        // stays 200.0 and 59.7 of it is frozen for the order.
        App.mUser.reset();
        signIn();
        assertEquals("200.0", App.mUser.balance);
        assertEquals("59.7", App.mUser.freeze);
        assertEquals("309", App.mUser.score);
    }

    // Coupon threshold, coupon and points arithmetic, points checks (a refused count
    // takes nothing off), no delivery day.
    @Test
    public void couponAndPointsArithmetic() {
        // A single G006 gives a total of 45.0.
        OrderSubmitActivity a = orderScreen("G006", 1);
        ListView coupons = a.findViewById(R.id.listview);
        waitFor(() -> coupons.getAdapter() != null && coupons.getChildCount() == 1);
        assertEquals("Q1001", rowText(coupons, 0, R.id.TextRedBagNum));
        // Each point entry is refused before any deduction: empty, zero, and 600, which is more
        // than the account holds.
        String[][] points = {{"", "请输入积分数量!"}, {"0", "请输入大于0的积分!"},
            {"600", "当前输入的积分不能大于账户积分!"}};
        for (String[] p : points) {
            ((TextView) a.findViewById(R.id.editPoint)).setText(p[0]);
            click(a, R.id.btnPointUse);
            assertEquals(p[1], lastToast());
        }
        // Ticking the coupon takes 45.00 to 40.00, and ticking again unticks it, back to 45.00.
        row(coupons, 0).performClick();
        assertEquals("￥40.00", text(a, R.id.textOrderTotal));
        row(coupons, 0).performClick();
        ((TextView) a.findViewById(R.id.editPoint)).setText("150");
        // 150 points take 1.50 off, so 45.00 − 1.50 = 43.50, and then the coupon brings it to
        // 38.50.
        click(a, R.id.btnPointUse);
        assertEquals("￥43.50", text(a, R.id.textOrderTotal));
        row(coupons, 0).performClick();
        assertEquals("￥38.50", text(a, R.id.textOrderTotal));
        // Pressing the points button a second time cancels the points: the deduction drops to
        // 0.00, the button reads 确认使用 again and the total returns to 40.00.
        click(a, R.id.btnPointUse);
        assertEquals("-￥0.00", text(a, R.id.textDeductionPoint));
        assertEquals("确认使用", text(a, R.id.btnPointUse));
        assertEquals("本次最多使用500积分", text(a, R.id.textUsePointMax));
        assertEquals("￥40.00", text(a, R.id.textOrderTotal));
        row(coupons, 0).performClick();
        assertEquals("-￥0.0", text(a, R.id.textDeductionCoupon));
        assertEquals("共使用了0张优惠券", text(a, R.id.textUseCoupon));
        assertEquals("￥45.00", text(a, R.id.textOrderTotal));
        // No delivery slot was picked, so the order is refused and no screen starts.
        click(a, R.id.btnOrderSub);
        assertEquals("配送时间不能为空!", lastToast());
        assertEquals(null, nextStarted(a));
    }

    // The stub's 50002 (balance too low) opens the top-up offer; signed in again with
    // less, the screen refuses the whole total but not the total after the coupon, and with no
    // delivery point saved it asks for one.
    @Test
    public void balanceTooLowAnswer() {
        OrderSubmitActivity a = orderScreen("G006", 1);
        // The balance is lowered after the screen has loaded, so the refusal comes from the
        // server's answer (a dialog), not from the screen's own check.
        server.setBalance(MOBILE, 5);
        click(a, R.id.imgBtnSlotAm3);
        click(a, R.id.btnOrderSub);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("账户余额不足，请先充值", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        started(a, PaymentActivity.class);
        // The top-up offer opens payment but leaves the order screen open.
        assertFalse(a.isFinishing());
        // Signed in again with 42, the screen refuses the full 45.0 itself with a toast, yet
        // allows 40.0 after the coupon. Because the reset user has no delivery point saved, it
        // sends the user to pick one.
        server.setBalance(MOBILE, 42);
        App.mUser.reset();
        signIn();
        OrderSubmitActivity b = start(OrderSubmitActivity.class, a.getIntent());
        ListView coupons = b.findViewById(R.id.listview);
        waitFor(() -> coupons.getAdapter() != null && coupons.getChildCount() == 1);
        click(b, R.id.imgBtnSlotAm3);
        click(b, R.id.btnOrderSub);
        assertEquals("您的余额不足，请充值后再购买!", lastToast());
        row(coupons, 0).performClick();
        click(b, R.id.btnOrderSub);
        started(b, OrderAddressActivity.class);
    }

    // "change address" from the order screen and back keeps the total and places the order.
    @Test
    public void changeAddressFromOrderScreen() {
        OrderSubmitActivity first = orderScreen("G001", 1);
        click(first, R.id.llayoutAddress);
        OrderAddressActivity addr = start(OrderAddressActivity.class, nextStarted(first));
        pickAddress(addr);
        OrderSubmitActivity a = start(OrderSubmitActivity.class, nextStarted(addr));
        // The total for one G001, 13.6, survives the round trip through the address screen.
        assertEquals("￥13.6", text(a, R.id.codeOrderTotal));
        click(a, R.id.imgBtnSlotAm2);
        click(a, R.id.btnOrderSub);
        waitFor(() -> a.isFinishing());
        started(a, OrderSubmitResultActivity.class);
    }

    // The order result screen leads to my orders or home.
    @Test
    public void orderResult() {
        OrderSubmitResultActivity a = open(OrderSubmitResultActivity.class);
        click(a, R.id.btnGotoOrder);
        Intent next = started(a, MyOrderActivity.class);
        // The flag asks the order list to return to the main screen.
        assertTrue(next.getBooleanExtra("return_main_activity", false));
        click(a, R.id.btnBackMain);
        started(a, MainActivity.class);
    }

    // My orders listed, filtered by period, the next page loaded, a period tab back at
    // page 1, a pull-down refresh (also closed when the stub refuses it: signed out).
    @Test
    public void myOrdersListFilterPages() {
        // First, while signed out, a pull-down shows the refresh header, and the header closes
        // again once the stub refuses the request.
        PullToRefreshView out = open(MyOrderActivity.class).findViewById(R.id.activity_pulltorefreshview);
        long t = SystemClock.uptimeMillis();
        out.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        out.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals(View.VISIBLE, out.getHeaderView().getVisibility());
        waitFor(() -> out.getHeaderView().getVisibility() == View.GONE);
        signIn();
        // 21 orders make one full page of 20 plus one more on the next page.
        for (int i = 0; i < 21; i++) {
            order("G003");
        }
        MyOrderActivity a = open(MyOrderActivity.class);
        ListView list = a.findViewById(R.id.activity_listview);
        waitFor(() -> list.getAdapter().getCount() == 20);
        assertEquals("订单处理中", rowText(list, 0, R.id.TextState));
        // The month-ago period holds none of today's orders, so the list empties, while the
        // last-month tab shows page 1 again.
        click(a, R.id.TextMonthAgo);
        waitFor(() -> list.getAdapter().getCount() == 0);
        click(a, R.id.textLastMon);
        waitFor(() -> list.getAdapter().getCount() == 20);
        // Scrolling to the last row and then dragging up loads page 2, giving 21 rows.
        list.setSelection(19);
        advance(100);
        View pull = a.findViewById(R.id.activity_pulltorefreshview);
        t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        waitFor(() -> list.getAdapter().getCount() == 21);
        // Switching back to the period tab resets the list to page 1 (20 rows).
        click(a, R.id.textLastMon);
        waitFor(() -> list.getAdapter().getCount() == 20);
        list.setSelection(0);
        advance(100);
        // A pull-down at the top shows the header and refreshes, and the list stays at 20 rows.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 400, 0));
        View header = ((PullToRefreshView) pull).getHeaderView();
        assertEquals(View.VISIBLE, header.getVisibility());
        waitFor(() -> header.getVisibility() == View.GONE);
        assertEquals(20, list.getAdapter().getCount());
    }

    // An order's pick-up code, cancel and complain from the list.
    @Test
    public void myOrderActions() {
        signIn();
        String done = order("G001");
        order("G006");
        // Status "2" shows 已入柜 and offers the pick-up code, while "3" later shows 完成订单 and offers
        // the complaint button.
        server.setOrderStatu(done, "2");
        ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup();
        MyOrderActivity a = c.get();
        ListView list = a.findViewById(R.id.activity_listview);
        // Both the adapter count and the laid-out rows are awaited, because `row` reads laid-out
        // children. The asserts show the `done` order in row 1.
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        assertEquals("已入柜", rowText(list, 1, R.id.TextState));
        row(list, 1).findViewById(R.id.btnGetPsd).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(message().matches("订单密码是: \\d{6}"));
        row(list, 0).findViewById(R.id.btnCancel).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "订单取消成功!".equals(lastToast()));
        assertEquals("订单取消", rowText(list, 0, R.id.TextState));
        server.setOrderStatu(done, "3");
        // Pausing and resuming reloads the list, so the new status from the server appears.
        c.pause().resume();
        waitFor(() -> "完成订单".equals(rowText(list, 1, R.id.TextState)));
        row(list, 1).findViewById(R.id.btnAdvise).performClick();
        Intent next = started(a, AdviseSubActivity.class);
        assertEquals(done, next.getStringExtra("code"));
    }

    // An order's detail with its lines and log; cancel one line (and a second try refused).
    @Test
    public void orderDetailAndCancelLine() {
        signIn();
        // One order holding one G001 and one G006.
        String code = order("G001", "G006");
        MyOrderActivity orders = open(MyOrderActivity.class);
        ListView rows = orders.findViewById(R.id.activity_listview);
        waitFor(() -> rows.getChildCount() == 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        OrderViewActivity a = start(OrderViewActivity.class, nextStarted(orders));
        ListView lines = a.findViewById(R.id.listView);
        waitFor(() -> lines.getAdapter() != null && lines.getChildCount() == 2);
        assertEquals(code, text(a, R.id.OrderNum));
        assertEquals("烟台红富士苹果", rowText(lines, 0, R.id.textName));
        assertTrue(((ViewGroup) a.findViewById(R.id.linSologs)).getChildCount() >= 1);
        View cancel = row(lines, 1).findViewById(R.id.btnCancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // Cancelling the G006 line refunds its 45.0, and a second cancel of the same line is
        // refused.
        waitFor(() -> "商品已取消，退款45.0元".equals(lastToast()));
        cancel.performClick();
        waitFor(() -> "该商品不能取消".equals(lastToast()));
    }

    /**
     * Adds a cart line through the same request the app uses and fails the test unless the reply
     * carries `success`.
     */
    private void addToCart(String code, int qty) {
        JSONObject[] got = new JSONObject[1];
        VolleyHelper.addCart(context(), App.mUser.memberId, code, qty, r -> got[0] = r);
        waitFor(() -> got[0] != null);
        assertTrue(got[0].optBoolean("success"));
    }

    /**
     * Places an order for each code at quantity 1, delivered to station "1" on the day from
     * `CurrentTime.getTheDayData1`, and returns the reply's `content`, which the other tests use
     * as the order code.
     */
    private String order(String... codes) {
        JSONObject[] got = new JSONObject[1];
        JSONArray ext = new JSONArray();
        JSONArray qty = new JSONArray();
        for (String c : codes) {
            ext.put(c);
            qty.put(1);
        }
        JSONObject so = new JSONObject();
        try {
            so.put("memberId", App.mUser.memberId).put("province", "广东省").put("stationId", "1");
        } catch (Exception e) {
            // A JSONException here would be a test setup error, so it surfaces as an assertion
            // failure.
            throw new AssertionError(e);
        }
        VolleyHelper.orderAdd(context(), "0", CurrentTime.getTheDayData1(), so, new JSONArray(), "0", ext, qty,
                "0", false, r -> got[0] = r);
        waitFor(() -> got[0] != null);
        return got[0].optString("content");
    }

    private static Activity context() {
        // Each call builds a fresh activity, used only as the Context for VolleyHelper requests.
        return Robolectric.buildActivity(UserSigninActivity.class).setup().get();
    }

    /**
     * Opens the cart and waits until the list has laid out exactly `rows` children.
     */
    private TabCartActivity cartScreen(int rows) {
        TabCartActivity a = open(TabCartActivity.class);
        ListView list = a.findViewById(R.id.activity_listview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return a;
    }

    /** Signs in, fills the cart, checks out, picks the delivery point: the order screen. */
    private OrderSubmitActivity orderScreen(Object... codeQty) {
        signIn();
        for (int i = 0; i < codeQty.length; i += 2) {
            addToCart((String) codeQty[i], (Integer) codeQty[i + 1]);
        }
        // Two pairs give three list children, one more than the lines.
        TabCartActivity cart = cartScreen(codeQty.length / 2 + 1);
        click(cart, R.id.btnSub);
        OrderAddressActivity addr = start(OrderAddressActivity.class, nextStarted(cart));
        pickAddress(addr);
        return start(OrderSubmitActivity.class, nextStarted(addr));
    }

    /**
     * Picks item 1 at each of the four levels, then waits for the station list, which then has its
     * item 1 already selected. It fills the name and house fields and presses Next.
     */
    private static void pickAddress(OrderAddressActivity a) {
        int[] spinners = {R.id.spinner_pro, R.id.spinner_city, R.id.spinner_area, R.id.spinner_xiaoqu,
            R.id.spinner_lenggui};
        for (int i = 0; i < 4; i++) {
            ready(a, spinners[i]).setSelection(1);
        }
        ready(a, R.id.spinner_lenggui);
        ((TextView) a.findViewById(R.id.EditName)).setText("李四");
        ((TextView) a.findViewById(R.id.EditAdress)).setText("1栋101");
        click(a, R.id.btnNext);
    }

    /** The spinner once it lists its choices and no request is left (a pick may ask twice). */
    private static Spinner ready(Activity a, int id) {
        Spinner s = a.findViewById(id);
        waitFor(() -> {
            advance(100);
            int[] pending = {0};
            ((RequestQueue) queue.get(null)).cancelAll(r -> pending[0]++ < 0);
            return pending[0] == 0 && s.getCount() >= 2;
        });
        return s;
    }

    private static String bar(TabCartActivity a, int id) {
        // The totals and item count sit in the same bar as the select-all box, so lookups are
        // scoped to that box's parent.
        return ((TextView) ((View) a.findViewById(R.id.checkAll).getParent()).findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int i) {
        // The row must be laid out first; the index is then converted to a child position by
        // subtracting the first visible position.
        waitFor(() -> list.getChildCount() > i);
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static String rowText(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    private static Intent started(Activity a, Class<?> cls) {
        Intent next = nextStarted(a);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Presses a button on the newest dialog and lets 50 ms pass, so any request or screen it
     * triggers can begin.
     */
    private static void answer(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(which).performClick();
        advance(50);
    }
}
