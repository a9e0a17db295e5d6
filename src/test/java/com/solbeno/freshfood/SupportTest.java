package com.solbeno.freshfood;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.solbeno.freshfood.activity.AdviseRecordActivity;
import com.solbeno.freshfood.activity.AdviseSubActivity;
import com.solbeno.freshfood.activity.BaseActivity;
import com.solbeno.freshfood.activity.MainActivity;
import com.solbeno.freshfood.activity.UserTabMyActivity;
import com.solbeno.freshfood.volley.manager.VolleyHelper;
import com.solbeno.stub.ShopServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class SupportTest extends AppTestBase {

    // A paid Alipay answer adds the amount to the balance, on the stub through its notice.
    @Test
    public void topUpThroughAlipay() throws Exception {
        Activity pay = open(account(), R.id.button1);
        click(pay, R.id.onehundred);
        assertEquals("100", text(pay, R.id.EditMoney));
        PayTask.setNextResultStatus("9000");
        click(pay, R.id.btngotoOrder);
        waitFor(() -> "支付成功".equals(lastToast()));
        assertEquals(300.0, Double.parseDouble(App.mUser.balance), 0.001);
        assertEquals("300.0 2", stubFunds());
    }

    // A refused record, unpaid (the stand-in's default) and pending leave the balance.
    @Test
    public void alipayAnswersOtherThanPaidLeaveTheBalance() throws Exception {
        Activity pay = open(account(), R.id.llayoutPayment);
        click(pay, R.id.btngotoOrder);
        waitFor(() -> "请输入充值金额".equals(lastToast()));
        click(pay, R.id.fifty);
        click(pay, R.id.btngotoOrder);
        waitFor(() -> "支付失败".equals(lastToast()));
        PayTask.setNextResultStatus("8000");
        click(pay, R.id.btngotoOrder);
        waitFor(() -> "支付结果确认中".equals(lastToast()));
        assertEquals(200.0, Double.parseDouble(App.mUser.balance), 0.001);
        assertEquals("200.0 1", stubFunds());
        assertTrue(http("/member/addPayRecord", "{\"tradeMember\":\"1\",\"tradeAmount\":\".\"}").contains("请输入充值金额"));
    }

    // Account movements and recharges, the next page on a pull-up.
    @Test
    public void balanceRecordsWithPages() throws Exception {
        for (int i = 0; i < 20; i++) {
            String trade = JSON.parseObject(http("/member/addPayRecord", "{\"tradeMember\":\"1\",\"tradeAmount\":\"1\"}"))
                    .getJSONObject("content").getString("tradeNo");
            // a repeated notice credits nothing
            http("/member/receivePayInfo", "out_trade_no=" + trade + "&trade_status=TRADE_SUCCESS");
            http("/member/receivePayInfo", "out_trade_no=" + trade + "&trade_status=TRADE_SUCCESS");
        }
        UserTabMyActivity my = account();
        refusedFirst(my, R.id.llayoutPoint, "/member/recharges");
        Activity acc = open(my, R.id.llayoutPoint);
        AdapterView<?> list = acc.findViewById(R.id.activity_listview);
        waitFor(() -> list.getCount() == 20);
        assertEquals("+1.0", row(list, 0, R.id.TextMoney));
        server.refuse("/member/recharges"); // a refused page stops the spinner and is asked for again
        pull(acc, list, true);
        assertFalse(spinning(acc));
        server.refuse(null);
        pull(acc, list, true);
        waitFor(() -> list.getCount() == 21);
        assertEquals("开户充值", row(list, 20, R.id.TextNote));
        assertEquals("+200.0", row(list, 20, R.id.TextMoney));
        Activity rec = open(my, R.id.llayoutPaymentRecord);
        AdapterView<?> recs = rec.findViewById(R.id.activity_listview);
        waitFor(() -> recs.getCount() == 20);
        assertEquals("支付宝充值", row(recs, 0, R.id.TextContent));
    }

    // Points and coupons, each filter asks the stub again.
    @Test
    public void pointsAndCouponsFiltered() {
        UserTabMyActivity my = account();
        refusedFirst(my, R.id.llayoutPointRecord, "/member/sources");
        refusedFirst(my, R.id.llayoutRedBag, "/coupon/list");
        Activity pts = open(my, R.id.llayoutPointRecord);
        AdapterView<?> points = pts.findViewById(R.id.activity_listview);
        waitFor(() -> points.getCount() == 1);
        assertEquals("500", row(points, 0, R.id.TextPoint));
        filter(pts, points, R.id.TextPointOutlay);
        assertEquals(0, points.getCount());
        filter(pts, points, R.id.TextPointIncome);
        assertEquals("注册赠送积分", row(points, 0, R.id.TextContent));
        Activity bags = open(my, R.id.llayoutRedBag);
        AdapterView<?> coupons = bags.findViewById(R.id.activity_listview);
        waitFor(() -> coupons.getCount() == 2);
        assertEquals("满30.0元立减5.0元", row(coupons, 0, R.id.TextName));
        assertEquals("使用范围：全场", row(coupons, 0, R.id.TextContent));
        filter(bags, coupons, R.id.TextExpireds);
        assertEquals("Q1003", row(coupons, 0, R.id.TextRedBagNum));
        assertEquals("已过期", row(coupons, 0, R.id.TextUseTime));
        filter(bags, coupons, R.id.TextUsed);
        assertEquals(0, coupons.getCount());
    }

    // The list with replies; a complaint with a cropped, uploaded photo.
    @Test
    public void complaintWithPhoto() throws Exception {
        UserTabMyActivity my = account();
        refusedFirst(my, R.id.llayoutAdvise, "/advice/list");
        Activity records = open(my, R.id.llayoutAdvise);
        AdapterView<?> list = records.findViewById(R.id.activity_listview);
        waitFor(() -> list.getCount() == 1);
        assertEquals("Q:香蕉有点熟过头了", row(list, 0, R.id.TextContent));
        assertEquals("A:已为您补发，谢谢反馈", row(list, 0, R.id.TextReply));
        AdviseSubActivity sub = (AdviseSubActivity) open(records, R.id.tab_main_nav_sub);
        assertTrue(records.isFinishing());
        click(sub, R.id.btnAdvSub);
        assertEquals("投诉内容不能为空!", lastToast());
        IntentForResult camera = pick(sub, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(sub).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(sub).getNextStartedActivityForResult();
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        IntentForResult gallery = pick(sub, 1);
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        shadowOf(sub).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        crop = shadowOf(sub).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(chosen, crop.intent.getData());
        Cursor c = sub.getContentResolver().query((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        File photo = new File(c.getString(0));
        c.close();
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), "cropped photo".getBytes(UTF_8));
        shadowOf(sub).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitFor(() -> !sub.isProgressShow());
        String[] up = new String[1];
        VolleyHelper.uploadFileWithConcatUrl(sub, VolleyHelper.CONTENT_IMG, "k", photo.getPath(), url -> up[0] = url);
        waitFor(() -> up[0] != null && !sub.isProgressShow());
        // a cancelled camera or crop neither crops nor uploads again
        IntentForResult again = pick(sub, 0);
        shadowOf(sub).clearNextStartedActivities();
        shadowOf(sub).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        shadowOf(sub).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(sub).getNextStartedActivityForResult());
        assertFalse(sub.isProgressShow());
        ((EditText) sub.findViewById(R.id.EditContent)).setText("牛排不新鲜");
        click(sub, R.id.btnAdvSub);
        waitFor(() -> "投诉建议成功!".equals(lastToast()));
        assertEquals(AdviseRecordActivity.class.getName(), nextStarted(sub).getComponent().getClassName());
        JSONObject advice = JSON.parseObject(http("/advice/list?memberId=1&pageNo=1&pageSize=20", null))
                .getJSONObject("content").getJSONArray("items").getJSONObject(0);
        assertEquals("牛排不新鲜", advice.getString("content"));
        assertEquals("cropped photo", http(advice.getString("picUrl").replace(server.baseUrl(), ""), null));
    }

    // The contacts from the stub; the call dialog cancels or calls.
    @Test
    public void contactUsAndCall() {
        Activity contact = open(account(), R.id.llayoutContactUs);
        waitFor(() -> "400-800-1234".equals(text(contact, R.id.servPhone)));
        assertEquals("service@example.com", text(contact, R.id.servEmail));
        click(contact, R.id.ImgSerPhone);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拨打电话:400-800-1234?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        advance(10);
        assertFalse(dialog.isShowing());
        assertNull(nextStarted(contact));
        click(contact, R.id.ImgSerPhone);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(10);
        Intent call = nextStarted(contact);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
    }

    // The stub's newer version is offered, downloaded and handed to the installer.
    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        MainActivity main = home();
        AlertDialog offer = updateOffer();
        assertEquals("发现新版本，是否立即更新？", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("update package stand-in",
                new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), UTF_8));
    }

    // The same version offers nothing; a forced one cannot be put off.
    @Test
    public void updateOfferFollowsVersion() {
        server.setVersion("1", false);
        home();
        advance(5000);
        waitFor(() -> ShadowLog.getLogsForTag("jdoe").stream().anyMatch(l -> l.msg.contains("versionCode")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        server.setVersion("3", true);
        home();
        AlertDialog forced = updateOffer();
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    // The home screen registers for push with the app's package.
    @Test
    public void pushRegisteredAtHome() {
        home();
        String token = "registerPush token:" + RuntimeEnvironment.getApplication().getPackageName() + ":";
        assertTrue(ShadowLog.getLogsForTag("TPush").stream().anyMatch(l -> l.msg.startsWith(token)));
    }

    // Offline, the popup comes back on retry until the network is there.
    @Test
    public void offlinePopupRetries() throws Exception {
        Intent search = search();
        setOnline(false);
        Activity goods = start(search);
        advance(100);
        assertEquals("网络连接不可用，请检查网络设置", popupTitle(goods, "mPopupWindow"));
        retry(goods, "mPopupWindow");
        advance(100);
        assertTrue(popup(goods, "mPopupWindow").isShowing());
        setOnline(true);
        retry(goods, "mPopupWindow");
        AdapterView<?> grid = goods.findViewById(R.id.gridView);
        waitFor(() -> grid.getCount() == 1);
        assertFalse(popup(goods, "mPopupWindow").isShowing());
    }

    // A failed request opens the reload popup, its retry reloads; back closes it first.
    @Test
    public void reloadPopupRetriesAndBackClosesIt() throws Exception {
        Intent search = search();
        int port = server.port();
        server.stop();
        Activity goods = start(search);
        waitFor(() -> popup(goods, "mReloadPopupWindow") != null);
        assertTrue(lastToast().contains("网络"));
        assertEquals(goods.getString(R.string.get_data_fail), popupTitle(goods, "mReloadPopupWindow"));
        MainActivity main = home();
        waitFor(() -> popup(main, "mReloadPopupWindow") != null);
        main.onBackPressed();
        assertFalse(popup(main, "mReloadPopupWindow").isShowing());
        assertFalse(main.isFinishing());
        server = ShopServer.start(port);
        retry(goods, "mReloadPopupWindow");
        AdapterView<?> grid = goods.findViewById(R.id.gridView);
        waitFor(() -> grid.getCount() == 1);
    }

    // The first back press only warns, the second leaves.
    @Test
    public void leaveWithTwoBackPresses() {
        MainActivity main = home();
        main.onBackPressed();
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private UserTabMyActivity account() {
        signIn();
        return start(UserTabMyActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserTabMyActivity.class));
    }

    private static MainActivity home() {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Types a keyword in the home search bar and returns the search screen's intent. */
    private static Intent search() {
        MainActivity main = home();
        click(main, R.id.btnSearch);
        ((EditText) main.findViewById(R.id.TextSearch1)).setText("苹果");
        click(main, R.id.btnSearch1);
        return nextStarted(main);
    }

    /** Clicks a view and starts the activity it asked for. */
    private static Activity open(Activity from, int id) {
        click(from, id);
        return start(nextStarted(from));
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static AlertDialog updateOffer() {
        advance(5000);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static IntentForResult pick(Activity a, int item) {
        click(a, R.id.TextChose);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static void filter(Activity a, AdapterView<?> list, int tab) {
        Object before = list.getAdapter();
        click(a, tab);
        waitFor(() -> list.getAdapter() != before);
    }

    private static String row(AdapterView<?> list, int pos, int id) {
        View v = list.getAdapter().getView(pos, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A record screen whose first load the stub refuses: a pull-up still loads, a refused pull-down stops spinning. */
    private void refusedFirst(Activity from, int entry, String path) {
        server.refuse(path);
        BaseActivity a = (BaseActivity) open(from, entry);
        AdapterView<?> list = a.findViewById(R.id.activity_listview);
        waitFor(() -> !a.isProgressShow());
        assertNull(list.getAdapter());
        server.refuse(null);
        pull(a, list, true);
        waitFor(() -> list.getAdapter() != null);
        server.refuse(path);
        pull(a, list, false);
        assertFalse(spinning(a));
        server.refuse(null);
    }

    private static PopupWindow popup(Activity a, String field) throws Exception {
        Field f = BaseActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return (PopupWindow) f.get(a);
    }

    private static String popupTitle(Activity a, String field) throws Exception {
        PopupWindow p = popup(a, field);
        assertTrue(p.isShowing());
        return ((TextView) p.getContentView().findViewById(R.id.textTitle)).getText().toString();
    }

    private static void retry(Activity a, String field) throws Exception {
        popup(a, field).getContentView().findViewById(R.id.btnRefresh).performClick();
    }

    /** The stub's balance and the count of the member's balance records. */
    private String stubFunds() throws Exception {
        return JSON.parseObject(http("/member/basicNum", "{\"mobile\":\"" + MOBILE + "\"}")).getJSONObject("content")
                .getString("balance") + " " + JSON.parseObject(http("/member/recharges", "{\"memberId\":\"1\"}"))
                .getJSONObject("content").getString("count");
    }

    /** A plain request to the stub (a body makes it a POST). */
    private String http(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }
}
