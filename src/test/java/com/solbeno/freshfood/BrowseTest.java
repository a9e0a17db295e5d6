/*
 * Robolectric tests of browsing: splash routing, choosing a city, the home screen's recommended,
 * categories and promotions tabs, search, and the goods list. They run the real activities against
 * the test server from AppTestBase and advance the main looper to trigger the splash's timers and
 * the countdowns. Each tap is checked by the intent it starts, taken through nextStarted; for good
 * pages this is done through assertGood, which compares the "code" and "presale" extras. Saved
 * settings are written and read through Cookie, and home() saves the city 深圳 before it starts
 * MainActivity.
 */
package com.solbeno.freshfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.freshfood.activity.CitySelectActivity;
import com.solbeno.freshfood.activity.FoodInfoActivity;
import com.solbeno.freshfood.activity.GoodsListActivity;
import com.solbeno.freshfood.activity.GuideActivity;
import com.solbeno.freshfood.activity.MainActivity;
import com.solbeno.freshfood.activity.SplashAcitivity;
import com.solbeno.freshfood.activity.SportIntroduceActivity;
import com.solbeno.util.Cookie;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTestBase {

    // Guide on the first run, then auto sign-in and routing to the city list.
    @Test
    public void splashShowsGuideThenSignsInAndRoutes() {
        Activity splash = start(SplashAcitivity.class, null);
        // On a first run the splash opens the guide after about 2 s and saves guide as 1, so the
        // guide is shown only once.
        advance(2100);
        Intent guide = nextStarted(splash);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(1, prefs().getInt("guide", 0));
        Activity g = start(GuideActivity.class, guide);
        click(g, R.id.btnStart);
        // The guide's start button leads to the city list.
        assertStarted(g, CitySelectActivity.class);

        // With credentials saved, the splash signs in during its wait; with no city saved, it
        // still routes to the city list.
        cookie().set("account", MOBILE);
        cookie().set("password", PASSWORD);
        splash = start(SplashAcitivity.class, null);
        waitFor(() -> App.mUser.isLogin);
        assertEquals("1", App.mUser.memberId);
        assertEquals("张三", App.mUser.loginName);
        advance(2100);
        assertStarted(splash, CitySelectActivity.class);
    }

    // Choose a city; changing it while signed in signs out; the home label follows.
    @Test
    public void chooseCityThenChangeIt() {
        CitySelectActivity city = start(CitySelectActivity.class, new Intent());
        // Position 2 is 广州 with id "2"; picking it also saves the server's URL as base_url.
        pickCity(city, 2);
        assertEquals("广州", prefs().getString("select_city", null));
        assertEquals("2", prefs().getString("select_city_id", null));
        assertEquals(server.baseUrl(), prefs().getString("base_url", null));
        Intent home = assertStarted(city, MainActivity.class);
        // Home is started with NEW_TASK and CLEAR_TASK, so the city screen does not stay beneath
        // it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        MainActivity main = start(MainActivity.class, home);
        assertEquals("广州", text(main, R.id.btnCity));

        signIn();
        click(main, R.id.btnCity);
        // From home, the city button opens the city list for a result with request code 101.
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, req.requestCode);
        city = start(CitySelectActivity.class, req.intent);
        pickCity(city, 1);
        // Picking a different city while signed in signs out, blanks the saved credentials, and
        // sets result code 100.
        assertFalse(App.mUser.isLogin);
        assertEquals("", prefs().getString("account", null));
        assertEquals("", prefs().getString("password", null));
        assertEquals(100, shadowOf(city).getResultCode());
        // Delivering that result to home updates the city label to the new choice, 深圳 at position
        // 1.
        shadowOf(main).receiveResult(req.intent, shadowOf(city).getResultCode(), null);
        assertEquals("深圳", text(main, R.id.btnCity));
    }

    // The recommended tab's strips and blocks, and what each opens.
    @Test
    public void recommendedTabShowsAndOpens() {
        MainActivity main = home();
        ViewGroup content = view(main, R.id.recomment_content);
        // The recommended tab's content holds four blocks once its data has loaded.
        waitFor(() -> content.getChildCount() == 4);
        ListView limit = main.findViewById(R.id.limit_listView);
        waitFor(() -> limit.getChildCount() == 1);
        TextView tear = limit.getChildAt(0).findViewById(R.id.textTimeTips);
        assertEquals("新鲜西兰花", ((TextView) limit.getChildAt(0).findViewById(R.id.textGoodsName)).getText());
        waitFor(() -> tear.getText().toString().startsWith("剩余 "));
        // With the countdown text detached from its row, 2 s pass without any change; after it is
        // attached again, 1 s is enough to change it, so the countdown only ticks while the view
        // is attached.
        ViewGroup row = (ViewGroup) tear.getParent();
        row.removeView(tear);
        String left = tear.getText().toString();
        advance(2000);
        assertEquals(left, tear.getText().toString());
        row.addView(tear);
        advance(1000);
        assertFalse(left.equals(tear.getText().toString()));
        // A time-limited good opens as a regular good, not as presale.
        limit.performItemClick(limit.getChildAt(0), 0, 0);
        assertGood(main, "G003", false);

        ViewGroup nums = main.findViewById(R.id.horizontalListView1);
        ViewGroup pres = main.findViewById(R.id.presaleListView);
        waitFor(() -> nums.getChildCount() == 1 && pres.getChildCount() == 1);
        // The horizontal strip opens G002, while the presale strip's item opens G005 with presale
        // set.
        nums.getChildAt(0).performClick();
        assertGood(main, "G002", false);
        pres.getChildAt(0).performClick();
        assertGood(main, "G005", true);

        // Each banner leads somewhere different: the first opens good G001, the second opens
        // promotion 1 with its title, and the third opens the list for category 3.
        banner(main, 0).performClick();
        assertGood(main, "G001", false);
        banner(main, 1).performClick();
        Intent sport = assertStarted(main, SportIntroduceActivity.class);
        assertEquals("1", sport.getStringExtra("id"));
        assertEquals("夏日水果节", sport.getStringExtra("title"));
        banner(main, 2).performClick();
        assertEquals("3", assertStarted(main, GoodsListActivity.class).getStringExtra("categoryId"));

        // Child 1 is the 水果 category block, showing its price as "￥13.6".
        View block = content.getChildAt(1);
        assertEquals("水果", ((TextView) block.findViewById(R.id.textCategory)).getText());
        assertEquals("￥13.6", ((TextView) block.findViewById(R.id.textPrice)).getText());
        block.findViewById(R.id.imgCategory).performClick();
        Intent list = assertStarted(main, GoodsListActivity.class);
        assertEquals("1", list.getStringExtra("categoryId"));
        assertEquals("水果", list.getStringExtra("categoryName"));
        // The block's second hot item opens G002.
        block.findViewById(R.id.layoutHot2).performClick();
        assertGood(main, "G002", false);
        // The first label in the sub-category row opens category 11.
        TextView label = (TextView) ((ViewGroup) ((ViewGroup) block.findViewById(R.id.llayoutSubCategory))
                .getChildAt(0)).getChildAt(0);
        assertEquals("苹果梨", label.getText());
        label.performClick();
        assertEquals("11", assertStarted(main, GoodsListActivity.class).getStringExtra("categoryId"));
    }

    // The categories tab; expand one, open a sub-category or all its goods.
    @Test
    public void categoriesTabOpensSubCategoryAndAll() {
        MainActivity main = home();
        click(main, R.id.radio_sort);
        ListView list = view(main, R.id.sort_listView);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("水果", rowText(list, 0, R.id.TextTitle));
        // Tapping a category row expands its detail section, which is why the test waits until
        // that section is shown.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> list.getChildAt(0).findViewById(R.id.llayout_detail).isShown());
        assertEquals("全部商品", rowText(list, 0, R.id.textName3));
        // A sub-category opens category 12 with an empty "content" extra, while "全部商品" opens the
        // whole category 1.
        list.getChildAt(0).findViewById(R.id.textName2).performClick();
        Intent sub = assertStarted(main, GoodsListActivity.class);
        assertEquals("12", sub.getStringExtra("categoryId"));
        assertEquals("", sub.getStringExtra("content"));
        list.getChildAt(0).findViewById(R.id.textName3).performClick();
        assertEquals("1", assertStarted(main, GoodsListActivity.class).getStringExtra("categoryId"));

        // The cart's categories button opens this tab once; a later resume keeps the tab chosen.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // Lets the new home screen's pending delayed work run before it is paused.
        advance(600);
        // A new intent carrying TabCart, received while paused, switches the pager to page 1 on
        // resume.
        c.pause().newIntent(new Intent().putExtra("TabCart", "TabCart")).resume();
        ViewPager pager = c.get().findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        click(c.get(), R.id.radio_recomment);
        // After another tab has been chosen, a plain pause and resume leaves it chosen, so the
        // TabCart extra takes effect only once.
        c.pause().resume();
        assertEquals(0, pager.getCurrentItem());
    }

    // The promotions tab; one opens its page with its goods, each opening the good.
    @Test
    public void promotionsTabOpensPromotionAndGoods() {
        MainActivity main = home();
        click(main, R.id.radio_event);
        ListView list = view(main, R.id.newest_sport_listView);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("夏日水果节", rowText(list, 0, R.id.textName));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The promotion's title comes through the intent and is shown in the navigation bar.
        SportIntroduceActivity sport = start(SportIntroduceActivity.class,
                assertStarted(main, SportIntroduceActivity.class));
        assertEquals("夏日水果节", text(sport, R.id.textNavbarTitle));
        ListView goods = sport.findViewById(R.id.listView);
        // The first promotion has two rows: a header row with the description, then a row holding
        // a pair of goods, whose two images open G001 and G002.
        waitFor(() -> goods.getChildCount() == 2);
        assertEquals("夏日水果节", text(sport, R.id.textActiName));
        assertEquals("精选水果", rowText(goods, 0, R.id.textdesc));
        assertEquals("海南香蕉", rowText(goods, 1, R.id.textActgoodsName2));
        assertEquals("￥13.6", rowText(goods, 1, R.id.textPrice1));
        goods.getChildAt(1).findViewById(R.id.imgActigood1).performClick();
        assertGood(sport, "G001", false);
        goods.getChildAt(1).findViewById(R.id.imgActigood2).performClick();
        assertGood(sport, "G002", false);

        // A row recycled for another position opens that position's good.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The second promotion has four rows.
        SportIntroduceActivity fresh = start(SportIntroduceActivity.class,
                assertStarted(main, SportIntroduceActivity.class));
        ListView rows = fresh.findViewById(R.id.listView);
        waitFor(() -> rows.getChildCount() == 4);
        // Row 1's view is passed as convertView for position 3, and the image must then open
        // position 3's good, G006, not the one row 1 showed before.
        rows.getAdapter().getView(3, rows.getChildAt(1), rows).findViewById(R.id.imgActigood1).performClick();
        assertGood(fresh, "G006", false);
    }

    // Search from the home bar; the results sort, page and open a good.
    @Test
    public void searchSortsPagesAndOpens() {
        MainActivity main = home();
        // The search button reveals the search bar.
        click(main, R.id.btnSearch);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlayoutNavbar).getVisibility());
        ((EditText) main.findViewById(R.id.TextSearch1)).setText(" 鲜 ");
        // The query is trimmed to "鲜"; after the search starts, the field is cleared and the bar
        // is hidden again.
        click(main, R.id.btnSearch1);
        Intent search = assertStarted(main, GoodsListActivity.class);
        assertEquals("鲜", search.getStringExtra("content"));
        assertEquals("", text(main, R.id.TextSearch1));
        assertEquals(View.GONE, main.findViewById(R.id.rlayoutNavbar).getVisibility());

        GoodsListActivity list = start(GoodsListActivity.class, search);
        AdapterView<?> grid = list.findViewById(R.id.gridView);
        // Results come first in one order; tapping price relabels it 价格↓ and reverses the list,
        // and tapping again returns to 价格↑ and the first order.
        waitFor(() -> names(grid).equals("新鲜西兰花,冰鲜三文鱼"));
        click(list, R.id.textPrice);
        assertEquals("价格↓", text(list, R.id.textPrice));
        waitFor(() -> names(grid).equals("冰鲜三文鱼,新鲜西兰花"));
        click(list, R.id.textPrice);
        assertEquals("价格↑", text(list, R.id.textPrice));
        waitFor(() -> names(grid).equals("新鲜西兰花,冰鲜三文鱼"));

        // Pulling up on the last page only shows "已经是最后一页!" and leaves the list as it was.
        pullUp(list.findViewById(R.id.activity_pulltorefreshview));
        waitFor(() -> "已经是最后一页!".equals(lastToast()));
        assertEquals("新鲜西兰花,冰鲜三文鱼", names(grid));
        click(list, R.id.textSales);
        waitFor(() -> names(grid).equals("新鲜西兰花,冰鲜三文鱼"));
        // Toasts are cleared so the check just below can show that the last-page message arrives
        // only after the server has answered.
        ShadowToast.reset();
        pullUp(list.findViewById(R.id.activity_pulltorefreshview));
        assertNull(lastToast());
        waitFor(() -> "已经是最后一页!".equals(lastToast()));
        // Position 1, 冰鲜三文鱼 in this order, opens G006.
        grid.performItemClick(null, 1, 0);
        assertGood(list, "G006", false);
    }

    // Saved city goes home; a refused saved password still goes on; offline goes home.
    @Test
    public void splashRoutingBranches() {
        // Once the guide has been seen and a city is saved, the splash goes home between 1900 and
        // 2100 ms.
        cookie().set("guide", 1);
        cookie().set("select_city", "深圳");
        cookie().set("select_city_id", "1");
        Activity splash = start(SplashAcitivity.class, null);
        advance(1900);
        assertNull(nextStarted(splash));
        advance(200);
        assertStarted(splash, MainActivity.class);

        // A saved password that the server refuses shows the error toast, yet the splash still
        // goes home after its timer, and no one is signed in.
        cookie().set("account", MOBILE);
        cookie().set("password", "wrong");
        splash = start(SplashAcitivity.class, null);
        waitFor(() -> "手机号或密码错误".equals(lastToast()));
        advance(2100);
        assertStarted(splash, MainActivity.class);
        assertFalse(App.mUser.isLogin);

        // When offline, the splash goes home within 100 ms and finishes itself.
        setOnline(false);
        splash = start(SplashAcitivity.class, null);
        advance(100);
        assertStarted(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    // The first choice, or the same city again, keeps the sign-in.
    @Test
    public void cityChoiceKeepsSignInUnlessCityChanges() {
        signIn();
        // Choosing a city while signed in only signs out when the city changes; the first choice,
        // and the same id again, keep the sign-in and the saved password.
        pickCity(start(CitySelectActivity.class, new Intent()), 1);
        assertTrue(App.mUser.isLogin);
        pickCity(start(CitySelectActivity.class, new Intent()), 1);
        assertTrue(App.mUser.isLogin);
        assertEquals(PASSWORD, prefs().getString("password", null));
    }

    // Only one category open at a time; tapping the open one closes it.
    @Test
    public void categoryRowsOpenOneAtATime() {
        MainActivity main = home();
        click(main, R.id.radio_sort);
        ListView list = view(main, R.id.sort_listView);
        waitFor(() -> list.getChildCount() == 3);
        // Opening row 1 closes row 0, and tapping the open row 1 again closes it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(() -> list.getChildAt(1).findViewById(R.id.llayout_detail).isShown());
        assertFalse(list.getChildAt(0).findViewById(R.id.llayout_detail).isShown());
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(() -> !list.getChildAt(1).findViewById(R.id.llayout_detail).isShown());
    }

    // Blank search refused; no match shows the empty view; presale results open as presale.
    @Test
    public void searchRules() {
        MainActivity main = home();
        click(main, R.id.btnSearch);
        ((EditText) main.findViewById(R.id.TextSearch1)).setText("   ");
        // A search of only spaces is refused with a toast, nothing is started, and the bar stays
        // open.
        click(main, R.id.btnSearch1);
        assertEquals("搜索内容不能为空！", lastToast());
        assertNull(nextStarted(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlayoutNavbar).getVisibility());

        GoodsListActivity list = start(GoodsListActivity.class,
                new Intent(main, GoodsListActivity.class).putExtra("content", "榴莲"));
        // A search with no matches shows the no-data view; the list screen's own search box then
        // runs a new search in place.
        waitFor(() -> list.findViewById(R.id.activity_no_data).getVisibility() == View.VISIBLE);
        ((EditText) list.findViewById(R.id.TextSearch)).setText("牛排");
        click(list, R.id.btnSearch);
        AdapterView<?> grid = list.findViewById(R.id.gridView);
        waitFor(() -> names(grid).equals("澳洲牛排"));
        // 澳洲牛排 opens as presale good G005.
        grid.performItemClick(null, 0, 0);
        assertGood(list, "G005", true);
    }

    private static SharedPreferences prefs() {
        return cookie().getShare();
    }

    private static Cookie cookie() {
        return new Cookie(RuntimeEnvironment.getApplication());
    }

    private MainActivity home() {
        cookie().set("select_city", "深圳");
        return start(MainActivity.class, new Intent());
    }

    private static <T extends View> T view(Activity a, int id) {
        // Tab contents may be inflated later, so the helper waits until the view exists.
        waitFor(() -> a.findViewById(id) != null);
        return a.findViewById(id);
    }

    private static void pickCity(CitySelectActivity city, int position) {
        ListView list = city.findViewById(R.id.listView);
        // Waits until all three cities are listed, then clicks the row by position without a view.
        waitFor(() -> list.getCount() == 3);
        list.performItemClick(null, position, position);
    }

    private static Intent assertStarted(Activity a, Class<?> cls) {
        Intent i = nextStarted(a);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void assertGood(Activity a, String code, boolean presale) {
        Intent i = assertStarted(a, FoodInfoActivity.class);
        assertEquals(code, i.getStringExtra("code"));
        assertEquals(presale, i.getBooleanExtra("presale", false));
    }

    private static String rowText(AdapterView<?> list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * A fresh view is built from the adapter for every position, so off-screen items are read too;
     * the names are joined with commas.
     */
    private static String names(AdapterView<?> grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View v = grid.getAdapter().getView(i, null, grid);
            sb.append(i > 0 ? "," : "").append(((TextView) v.findViewById(R.id.textActgoodsName1)).getText());
        }
        return sb.toString();
    }

    private static View banner(MainActivity main, int n) {
        // The first child of indicate_view is the pager, and the page is set without animation.
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicate_view)).getChildAt(0);
        ((ViewPager) pager).setCurrentItem(n, false);
        advance(50);
        // Pager children are not ordered by page, so the banner is matched by its URL: n 0 looks
        // for an URL ending in "/banner/1.jpg"; if none matches, an AssertionError is thrown.
        for (int i = 0; i < pager.getChildCount(); i++) {
            NetworkImageView v = (NetworkImageView) pager.getChildAt(i);
            if (v.getImageURL().endsWith("/banner/" + (n + 1) + ".jpg")) {
                return v;
            }
        }
        throw new AssertionError("banner " + n);
    }

    private static void pullUp(View v) {
        // Presses at y 600 and releases at y 100 100 ms later, as an upward drag from the end of
        // the list.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 600, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100, 0));
    }
}
