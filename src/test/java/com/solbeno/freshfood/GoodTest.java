/*
 * Drives the good detail screen through shopping flows: details and pictures, the description
 * page, cart, favourites, share, presale purchase and quantity limits. Every test reaches the
 * screen through open(). open() fires the app's launch helper from a throwaway activity, starts
 * FoodInfoActivity with the intent it produced, and waits until the good code shows, meaning the
 * detail answer arrived. The flows rely on AppTestBase helpers for clicks, texts, started intents,
 * toasts and sign-in. They also use its server stub, whose stock and refusals some tests change,
 * and the shared App.mUser, which signIn fills and buyPresale edits.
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.freshfood.activity.FoodDetailActivity;
import com.solbeno.freshfood.activity.FoodInfoActivity;
import com.solbeno.freshfood.activity.OrderAddressActivity;
import com.solbeno.freshfood.activity.OrderSubmitActivity;
import com.solbeno.freshfood.activity.PaymentActivity;
import com.solbeno.freshfood.activity.UserFoodsFavActivity;
import com.solbeno.freshfood.activity.UserSigninActivity;
import com.solbeno.freshfood.constants.RequestUrl;
import com.solbeno.freshfood.data.User;
import com.solbeno.freshfood.tomain.TabCart;
import com.solbeno.util.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class GoodTest extends AppTestBase {

    // A good's page shows its details, pictures and price; quantity steps within its cap.
    @Test
    public void goodPage() {
        FoodInfoActivity a = open("G001", false);
        assertEquals("烟台红富士苹果", text(a, R.id.textNavbarTitle));
        assertEquals("￥6.8/500g", text(a, R.id.textPrice));
        assertEquals("￥16.0/500g", text(a, R.id.oldPrice));
        // The appraisal is per 1000 g, so 6.8 per 500 g doubles to 13.6.
        assertEquals("13.6", text(a, R.id.textAppraisalPrice));
        assertEquals("/1000g", text(a, R.id.textAppraisal));
        assertEquals("G001 120 山东烟台 果园直供 冷藏 24小时退/换货", text(a, R.id.textNo) + " "
                + text(a, R.id.textCount) + " " + text(a, R.id.textAddress) + " " + text(a, R.id.textBrand)
                + " " + text(a, R.id.textMode) + " " + text(a, R.id.TextExchange));
        assertEquals(a.getString(R.string.good_alert), text(a, R.id.TextContent));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rateLayout).getVisibility());
        // The banner's ViewPager is its first child, with one page per picture (three here).
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) a.findViewById(R.id.bannerGoods)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        // Position 2 builds the third picture, whose URL ends in product3.jpg with a ?v= suffix.
        NetworkImageView pic = (NetworkImageView) pager.getAdapter().instantiateItem(pager, 2);
        assertTrue(pic.getImageURL().startsWith(RequestUrl.BASE_IMAGE_URL + "G001/product3.jpg?v="));
        assertEquals("加入购物车", text(a, R.id.btnAdd));
        // The count starts at 1: one add gives 2, and three reduces go 2→1→0 and stop at 0, which
        // disables the add button.
        click(a, R.id.buttonAdd);
        assertEquals("2", text(a, R.id.editTextCount));
        click(a, R.id.buttonReduce);
        click(a, R.id.buttonReduce);
        click(a, R.id.buttonReduce);
        assertEquals("0", text(a, R.id.editTextCount));
        assertFalse(a.findViewById(R.id.btnAdd).isEnabled());
    }

    // The picture-and-text description opens with the good's name and its picture.
    @Test
    public void description() {
        FoodInfoActivity a = open("G001", false);
        click(a, R.id.llayoutGoodsDetail);
        // The description screen receives the picture URL in the "url" extra.
        Intent next = nextStarted(a);
        assertTrue(next.getStringExtra("url").startsWith(RequestUrl.BASE_IMAGE_URL + "G001/describe.jpg?v="));
        FoodDetailActivity d = start(FoodDetailActivity.class, next);
        assertEquals("烟台红富士苹果", text(d, R.id.textNavbarTitle));
        ImageView img = (ImageView) d.findViewById(R.id.imgDetail);
        // Waits until the default_banner placeholder is replaced by the loaded picture.
        waitFor(() -> img.getDrawable() != null
                && shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.default_banner);
    }

    // Signed out the cart and favourite buttons go to sign-in; signed in the good is added.
    @Test
    public void addToCart() {
        FoodInfoActivity out = open("G001", false);
        // When signed out, each of the three buttons opens sign-in instead of acting.
        for (int id : new int[] {R.id.btnAdd, R.id.ImgFav, R.id.btnCart}) {
            click(out, id);
            assertEquals(UserSigninActivity.class.getName(), nextStarted(out).getComponent().getClassName());
        }
        signIn();
        FoodInfoActivity a = open("G002", false);
        // The quantity is raised to 2 before adding; the cart then counts one SKU and its icon
        // turns full.
        click(a, R.id.buttonAdd);
        click(a, R.id.btnAdd);
        waitFor(() -> App.mUser.shoppingCartSkuNum == 1);
        assertEquals("加入购物车成功!", lastToast());
        assertEquals(R.drawable.tool_cart_full, shadowOf(((ImageView) a.findViewById(R.id.btnCart)).getDrawable()).getCreatedFromResId());
        // A second add of the capped good is refused with the limit toast, and the SKU count stays
        // at 1.
        click(a, R.id.btnAdd);
        waitFor(() -> "该商品限购2件".equals(lastToast()));
        assertEquals(1, App.mUser.shoppingCartSkuNum);
    }

    // Favourite on the good's page, then the favourites list: open one, remove one.
    @Test
    public void favourites() {
        signIn();
        FoodInfoActivity a = open("G001", false);
        ImageView heart = (ImageView) a.findViewById(R.id.ImgFav);
        // The heart toggles on, off and on again, each step confirmed by a toast and the heart
        // drawable.
        click(a, R.id.ImgFav);
        waitFor(() -> "收藏成功!".equals(lastToast()));
        assertEquals(R.drawable.fav_on, shadowOf(heart.getDrawable()).getCreatedFromResId());
        click(a, R.id.ImgFav);
        waitFor(() -> "取消收藏成功!".equals(lastToast()));
        assertEquals(R.drawable.fav_off, shadowOf(heart.getDrawable()).getCreatedFromResId());
        click(a, R.id.ImgFav);
        waitFor(() -> "收藏成功!".equals(lastToast()));
        // A presale good is favourited too, so the list below holds two entries.
        click(open("G005", true), R.id.ImgFav);
        waitFor(() -> "收藏成功!".equals(lastToast()));
        // A freshly opened screen shows the stored favourite state for G001.
        assertEquals(R.drawable.fav_on, shadowOf(((ImageView) open("G001", false).findViewById(R.id.ImgFav))
                .getDrawable()).getCreatedFromResId());

        UserFoodsFavActivity f = start(UserFoodsFavActivity.class, new Intent());
        ListView list = (ListView) f.findViewById(R.id.activity_listview);
        waitFor(() -> list.getCount() == 2);
        pull(f, list, false); // the rows stay until the refresh is answered
        list.performItemClick(null, 0, 0);
        assertFalse(spinning(f));
        Intent next = nextStarted(f);
        assertEquals("G005", next.getStringExtra("code"));
        assertTrue(next.getBooleanExtra("presale", false));
        // The delete button in row 0 removes G005, leaving G001 as the only row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.shanchu).performClick();
        waitFor(() -> list.getCount() == 1);
        assertEquals("删除成功!", lastToast());
        list.performItemClick(null, 0, 0);
        next = nextStarted(f);
        assertEquals("G001", next.getStringExtra("code"));
        assertFalse(next.getBooleanExtra("presale", false));
        Object shown = list.getAdapter();
        pull(f, list, true); // a next page keeps the list in place
        assertFalse(spinning(f));
        assertSame(shown, list.getAdapter());
        // With the list endpoint refused, a pull-to-refresh still ends with the spinner stopped.
        server.refuse("/favorite/list");
        pull(f, list, false);
        assertFalse(spinning(f));
    }

    // Sharing hands the name and picture to Android's share chooser.
    @Test
    public void share() {
        FoodInfoActivity a = open("G006", false);
        click(a, R.id.btnShare);
        Intent chooser = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("冰鲜三文鱼", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(RequestUrl.BASE_IMAGE_URL + "G006/thumb.jpg"));
    }

    // Buy a presale good now: address screen, order screen, or top-up on a low balance.
    @Test
    @SuppressWarnings("unchecked")
    public void buyPresale() {
        signIn();
        // Presale mode changes the button text and shows the presale label and a dispatch time.
        FoodInfoActivity a = open("G005", true);
        assertEquals("立即购买", text(a, R.id.btnAdd));
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewPresale).getVisibility());
        assertFalse(text(a, R.id.textViewDispatchTime).isEmpty());
        // With no member address, buying goes to OrderAddressActivity with one unit at 58.0 and a
        // one-line TabCart list.
        click(a, R.id.btnAdd);
        Intent next = nextStarted(a);
        assertEquals(OrderAddressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("58.0", next.getStringExtra("sum"));
        List<TabCart> lines = (List<TabCart>) next.getSerializableExtra("list");
        assertEquals("G005", lines.get(0).TextGoodsNum);
        assertEquals(1, lines.get(0).TextNum);

        // Once an address with a province is set, buying goes straight to OrderSubmitActivity: two
        // units give 116.0 (2 × 58.0), and the good screen finishes.
        App.mUser.memberAddress = new User.MemberAddress();
        App.mUser.memberAddress.province = "广东省";
        click(a, R.id.buttonAdd);
        click(a, R.id.btnAdd);
        next = nextStarted(a);
        assertEquals(OrderSubmitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("116.0", next.getStringExtra("sum"));
        assertEquals(2, ((List<TabCart>) next.getSerializableExtra("list")).get(0).TextNum);
        assertTrue(a.isFinishing());

        // A balance of 100 is below the 116.0 total for two units, so buying shows the low-balance
        // dialog, and its positive button opens PaymentActivity.
        App.mUser.balance = "100";
        FoodInfoActivity b = open("G005", true);
        click(b, R.id.buttonAdd);
        click(b, R.id.btnAdd);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("当前余额不足,请充值后购买!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(0);
        assertEquals(PaymentActivity.class.getName(), nextStarted(b).getComponent().getClassName());
    }

    // The limited good's cap, the sold-out refusals, typing past the cap or on an unbuyable good.
    @Test
    public void quantityLimitsAndSoldOut() {
        // The cap is 2: two adds from 1 stop at 2 with the over-limit toast, and typing 5 is reset
        // to 2.
        FoodInfoActivity a = open("G002", false);
        assertEquals("限购商品，每人限购2件", text(a, R.id.TextContent));
        click(a, R.id.buttonAdd);
        click(a, R.id.buttonAdd);
        assertEquals("2", text(a, R.id.editTextCount));
        assertEquals("已超过限购数量!", lastToast());
        ((EditText) a.findViewById(R.id.editTextCount)).setText("5");
        assertEquals("2", text(a, R.id.editTextCount));

        FoodInfoActivity c = open("G006", false);
        ((EditText) c.findViewById(R.id.editTextCount)).setText("150");
        assertEquals("99", text(c, R.id.editTextCount));
        click(c, R.id.buttonAdd);
        assertEquals("99", text(c, R.id.editTextCount));

        // With the stock set to 0, the button reads sold out and is disabled, and the count shows
        // 0.
        server.setStock("G002", 0);
        FoodInfoActivity s = open("G002", false);
        assertEquals("已售罄", text(s, R.id.btnAdd));
        assertFalse(s.findViewById(R.id.btnAdd).isEnabled());
        assertEquals("0", text(s, R.id.editTextCount));
        click(s, R.id.buttonAdd);
        assertEquals("该商品已售完", lastToast());
        ((EditText) s.findViewById(R.id.editTextCount)).setText("3");
        assertEquals("0", text(s, R.id.editTextCount));
        assertEquals("已超过限购数量!", lastToast());
        assertFalse(s.findViewById(R.id.btnAdd).isEnabled());
        // For G004 the add button stays disabled even after a count is typed.
        FoodInfoActivity t = open("G004", false);
        ((EditText) t.findViewById(R.id.editTextCount)).setText("3");
        assertFalse(t.findViewById(R.id.btnAdd).isEnabled());
    }

    private static FoodInfoActivity open(String code, boolean presale) {
        // A plain activity serves as the launcher, because AppUtil starts the good screen through
        // an intent that nextStarted then picks up.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        if (presale) {
            AppUtil.startGoodInfoActivityForPresale(from, code);
        } else {
            AppUtil.startGoodInfoActivity(from, code);
        }
        FoodInfoActivity a = start(FoodInfoActivity.class, nextStarted(from));
        // Waiting for the code to show means the detail request has been answered before any test
        // reads the screen.
        waitFor(() -> text(a, R.id.textNo).equals(code));
        return a;
    }
}
