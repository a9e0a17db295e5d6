/*
 * Robolectric tests of signing in and out, registering, recovering and changing the password, and
 * the account centre. They drive the real activities against the test ShopServer that AppTestBase
 * starts. Each test types into fields and clicks, and uses waitFor when a server answer is needed.
 * It then checks the latest toast, the shared App.mUser state, the prefs saved through Cookie, and
 * the intents the screen started. The server holds the seeded member MOBILE/PASSWORD as member 1,
 * 张三, with balance 200.0, and records the SMS codes it issues; the tests read those codes back
 * instead of receiving a message.
 */
package com.solbeno.freshfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbeno.freshfood.activity.AccountRecordActivity;
import com.solbeno.freshfood.activity.AdviseRecordActivity;
import com.solbeno.freshfood.activity.ContactUsActivity;
import com.solbeno.freshfood.activity.MainActivity;
import com.solbeno.freshfood.activity.MyOrderActivity;
import com.solbeno.freshfood.activity.MyRedBagActivity;
import com.solbeno.freshfood.activity.PaymentActivity;
import com.solbeno.freshfood.activity.PaymentRecordActivity;
import com.solbeno.freshfood.activity.PointRecordActivity;
import com.solbeno.freshfood.activity.TabCartActivity;
import com.solbeno.freshfood.activity.UserChangePwdActivity;
import com.solbeno.freshfood.activity.UserFoodsFavActivity;
import com.solbeno.freshfood.activity.UserGetPwdActivity;
import com.solbeno.freshfood.activity.UserSetPwdActivity;
import com.solbeno.freshfood.activity.UserSigninActivity;
import com.solbeno.freshfood.activity.UserSignupActivity;
import com.solbeno.freshfood.activity.UserSignupPactActivity;
import com.solbeno.freshfood.activity.UserTabMyActivity;
import com.solbeno.util.Cookie;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class AccountTest extends AppTestBase {

    // Sign in, then sign out from the account centre.
    @Test
    public void signInAndOut() {
        // Standard output is captured during sign-in, and restored before asserting, so the check
        // below can prove the password was never printed.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        UserSigninActivity a = signInAs(MOBILE, PASSWORD);
        waitFor(a::isFinishing);
        System.setOut(out);
        assertFalse(printed.toString().contains(PASSWORD));
        // ShadowLog holds everything written through android.util.Log during the test, which also
        // must not contain the password.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains(PASSWORD));
        }
        assertEquals("登录成功", lastToast());
        assertTrue(App.mUser.isLogin);
        assertEquals("1", App.mUser.memberId);
        assertEquals("张三", App.mUser.loginName);
        assertEquals("200.0", App.mUser.balance);
        // Sign-in saves the account and password in the Cookie prefs, which the splash screen
        // later uses to sign in automatically.
        assertEquals(MOBILE, prefs().getString("account", null));
        assertEquals(PASSWORD, prefs().getString("password", null));

        UserTabMyActivity my = start(UserTabMyActivity.class, new Intent());
        click(my, R.id.btnQuit);
        // Quitting asks for confirmation in an AlertDialog; only its positive button signs out.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(my::isFinishing);
        assertFalse(App.mUser.isLogin);
        assertNull(App.mUser.memberId);
        // Sign-out blanks the saved credentials to "" rather than removing them, and stores
        // UserState as false.
        assertEquals("", prefs().getString("account", null));
        assertEquals("", prefs().getString("password", null));
        assertFalse(prefs().getBoolean("UserState", true));
    }

    // Empty fields refused, wrong password shows the stub's message.
    @Test
    public void signInRefusals() {
        // An empty mobile is refused locally before any request, so the toast can be checked at
        // once without waitFor.
        UserSigninActivity a = signInAs("", PASSWORD);
        assertEquals("用户名不能为空!", lastToast());
        ((TextView) a.findViewById(R.id.EditUserName)).setText(MOBILE);
        ((TextView) a.findViewById(R.id.EditPsd)).setText("  ");
        // A password of only spaces counts as empty, so the input is trimmed before the check.
        click(a, R.id.btnSignin);
        assertEquals("密码不能为空!", lastToast());
        ((TextView) a.findViewById(R.id.EditPsd)).setText("000000");
        click(a, R.id.btnSignin);
        // A wrong password is only caught by the server, so the test has to wait for its answer.
        waitFor(() -> "手机号或密码错误".equals(lastToast()));
        assertFalse(App.mUser.isLogin);
        assertFalse(a.isFinishing());
        // A failed sign-in saves no account in the prefs.
        assertNull(prefs().getString("account", null));
    }

    // Register through the SMS code and the agreement, then sign in with the new account.
    @Test
    public void register() {
        UserSigninActivity signin = start(UserSigninActivity.class, new Intent());
        click(signin, R.id.TextSignUp);
        // The screen is started from the intent the sign-up link produced, as the app would start
        // it.
        UserSignupActivity a = start(UserSignupActivity.class, nextStarted(signin));
        click(a, R.id.TextPact);
        assertEquals(UserSignupPactActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        String mobile = "13911112222";
        setText(a, R.id.EditPhone, mobile);
        click(a, R.id.validateCode);
        // Waits both for the server to record a code and for the progress indicator to hide, so
        // the button state below is final.
        waitFor(() -> server.lastSmsCode(mobile) != null && !a.isProgressShow());
        // Once a code is sent, the button shows a countdown and stops accepting clicks.
        assertTrue(text(a, R.id.validateCode).startsWith("短信已发出("));
        assertFalse(a.findViewById(R.id.validateCode).isClickable());
        setText(a, R.id.EditName, "李四");
        setText(a, R.id.EditPsd, "pw1234");
        setText(a, R.id.EditSurePsd, "pw1234");
        setText(a, R.id.EditSMS, server.lastSmsCode(mobile));
        // After this click the agreement is unticked, so the sign-up below is refused quietly: no
        // toast, no progress and no finish.
        click(a, R.id.agree);
        // The toast count is taken here so that a refusal showing no toast at all can be detected.
        int toasts = ShadowToast.shownToastCount();
        click(a, R.id.btnSignUp);
        assertFalse(a.isProgressShow());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        // Ticking the agreement again lets the same form go through.
        click(a, R.id.agree);
        click(a, R.id.btnSignUp);
        waitFor(a::isFinishing);
        assertEquals("注册成功", lastToast());

        // The new account signs in at once, and its display name is the one given at registration.
        signInAs(mobile, "pw1234");
        waitFor(() -> App.mUser.isLogin);
        assertEquals("李四", App.mUser.loginName);
    }

    // The field checks in order, the phone format, and a registered phone refused by the stub.
    @Test
    public void registerChecks() {
        UserSignupActivity a = start(UserSignupActivity.class, new Intent());
        // The checks run in a fixed order (name, password, match, phone, code), and each click
        // reports only the first failure.
        click(a, R.id.btnSignUp);
        assertEquals("用户名不能为空!", lastToast());
        setText(a, R.id.EditName, "李四");
        click(a, R.id.btnSignUp);
        assertEquals("密码不能为空!", lastToast());
        setText(a, R.id.EditPsd, "pw1234");
        setText(a, R.id.EditSurePsd, "pw12345");
        click(a, R.id.btnSignUp);
        assertEquals("两次密码输入不一致，请重新输入!", lastToast());
        setText(a, R.id.EditSurePsd, "pw1234");
        click(a, R.id.btnSignUp);
        assertEquals("手机号不能为空!", lastToast());
        click(a, R.id.validateCode);
        assertEquals("请输入手机号码!", lastToast());
        setText(a, R.id.EditPhone, "2380000000");
        click(a, R.id.validateCode);
        assertEquals("请输入正确的手机号码!", lastToast());
        // The sign-up button does not recheck the phone format here and moves on to the code
        // check; the format message above came from the code button.
        click(a, R.id.btnSignUp);
        assertEquals("验证码不能为空!", lastToast());
        setText(a, R.id.EditSMS, "000000");
        click(a, R.id.btnSignUp);
        // An invalid SMS code is only detected by the server.
        waitFor(() -> "验证码错误".equals(lastToast()));
        assertFalse(a.isFinishing());

        setText(a, R.id.EditPhone, MOBILE);
        click(a, R.id.validateCode);
        // For a phone that is already registered, the server refuses to send a code; the button is
        // restored to "获取验证码", stays clickable, and no code is recorded.
        waitFor(() -> "该手机号已注册".equals(lastToast()));
        assertEquals("获取验证码", text(a, R.id.validateCode));
        assertTrue(a.findViewById(R.id.validateCode).isClickable());
        assertNull(server.lastSmsCode(MOBILE));
    }

    // Recover the password by SMS and set a new one, which then signs in.
    @Test
    public void recoverPassword() throws Exception {
        UserSigninActivity signin = start(UserSigninActivity.class, new Intent());
        click(signin, R.id.TextForgetPsd);
        UserGetPwdActivity get = start(UserGetPwdActivity.class, nextStarted(signin));
        setText(get, R.id.EditPhone, MOBILE);
        click(get, R.id.TextSMS);
        waitFor(() -> server.lastSmsCode(MOBILE) != null);
        setText(get, R.id.EditSMS, server.lastSmsCode(MOBILE));
        click(get, R.id.Next);
        Intent next = nextStarted(get);
        // The verified phone reaches the set-password screen as the "phone" extra.
        assertEquals(MOBILE, next.getStringExtra("phone"));
        UserSetPwdActivity set = start(UserSetPwdActivity.class, next);
        setText(set, R.id.EditNewPsd, "newpw1");
        setText(set, R.id.EditSurePsd, "newpw1");
        click(set, R.id.btnSub);
        waitFor(() -> "密码修改成功!".equals(lastToast()));
        // A successful reset leads to MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted(set).getComponent().getClassName());
        // No response kept in Volley's disk cache under the cache directory may contain the new
        // password.
        for (File f : new File(set.getCacheDir(), "volley").listFiles()) {
            assertFalse(new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("newpw1"));
        }

        signInAs(MOBILE, "newpw1");
        waitFor(() -> App.mUser.isLogin);
    }

    // Phone and code checks, passwords that differ, a made-up SMS code.
    @Test
    public void recoverPasswordChecks() {
        UserGetPwdActivity get = start(UserGetPwdActivity.class, new Intent());
        click(get, R.id.Next);
        assertEquals("请输入手机号码!", lastToast());
        click(get, R.id.TextSMS);
        assertEquals("请输入手机号码!", lastToast());
        // This phone is malformed, and both the Next button and the code button refuse it with the
        // same message.
        setText(get, R.id.EditPhone, "1380000000");
        click(get, R.id.Next);
        assertEquals("请输入正确的手机号码!", lastToast());
        click(get, R.id.TextSMS);
        assertEquals("请输入正确的手机号码!", lastToast());
        setText(get, R.id.EditPhone, "13911112222");
        click(get, R.id.Next);
        assertEquals("验证码不能为空!", lastToast());
        // Next with an empty code starts no screen.
        assertNull(nextStarted(get));
        click(get, R.id.TextSMS);
        // Recovery needs a registered phone; an unregistered one is refused by the server and the
        // code button is restored.
        waitFor(() -> "该手机号未注册".equals(lastToast()));
        assertEquals("获取验证码", text(get, R.id.TextSMS));

        // The set-password screen is started directly with a code the server never issued, so the
        // server answers "密码修改失败!".
        Intent it = new Intent().putExtra("phone", MOBILE).putExtra("sms", "424242");
        UserSetPwdActivity set = start(UserSetPwdActivity.class, it);
        setText(set, R.id.EditNewPsd, "newpw1");
        setText(set, R.id.EditSurePsd, "newpw2");
        click(set, R.id.btnSub);
        // A mismatch between the two new passwords is caught locally, before any request.
        assertEquals("输入的两次密码不一致!", lastToast());
        setText(set, R.id.EditSurePsd, "newpw1");
        click(set, R.id.btnSub);
        waitFor(() -> "密码修改失败!".equals(lastToast()));
        assertNull(nextStarted(set));
    }

    // Change the password while signed in.
    @Test
    public void changePassword() {
        signIn();
        UserTabMyActivity my = start(UserTabMyActivity.class, new Intent());
        click(my, R.id.llayoutChangePwd);
        UserChangePwdActivity a = start(UserChangePwdActivity.class, nextStarted(my));
        setText(a, R.id.EditPsd, PASSWORD);
        setText(a, R.id.EditnewPsd, "abc789");
        setText(a, R.id.EditagainPsd, "abc789");
        click(a, R.id.btnSub);
        waitFor(() -> "密码修改成功".equals(lastToast()));
        // A successful change also updates the password saved for automatic sign-in.
        assertEquals("abc789", prefs().getString("password", null));

        // Clearing the in-memory user makes the next sign-in start from a signed-out state.
        App.mUser.reset();
        signInAs(MOBILE, "abc789");
        waitFor(() -> App.mUser.isLogin);
    }

    // Empty fields, passwords that differ, a wrong current password.
    @Test
    public void changePasswordChecks() {
        signIn();
        UserChangePwdActivity a = start(UserChangePwdActivity.class, new Intent());
        click(a, R.id.btnSub);
        assertEquals("当前密码不能为空!", lastToast());
        setText(a, R.id.EditPsd, "wrong1");
        click(a, R.id.btnSub);
        // Any non-empty current password passes the local checks; only the server finds it wrong,
        // and the saved password stays the same.
        assertEquals("新密码不能为空!", lastToast());
        setText(a, R.id.EditnewPsd, "abc789");
        setText(a, R.id.EditagainPsd, "abc788");
        click(a, R.id.btnSub);
        assertEquals("两次密码输入不一致，请重新输入!", lastToast());
        setText(a, R.id.EditagainPsd, "abc789");
        click(a, R.id.btnSub);
        waitFor(() -> "原密码错误".equals(lastToast()));
        assertEquals(PASSWORD, prefs().getString("password", null));
    }

    // The account centre shows the stub's figures and opens each entry.
    @Test
    public void accountCentre() throws Exception {
        signIn();
        // The server's figures are set before the screen opens, so its first load shows them.
        server.setBalance(MOBILE, 88.5);
        server.setScore(MOBILE, 321);
        // A cart line of quantity 2 and one favourite make the counts read 购物车(2) and 我的收藏(1).
        post("/cart/add?memberId=1&extCode=G001&quantity=2");
        post("/favorite/add?memberId=1&skuCode=G006");
        UserTabMyActivity my = start(UserTabMyActivity.class, new Intent());
        // The figures arrive asynchronously; the test waits on the formatted balance "￥88.5"
        // before reading the other fields.
        waitFor(() -> text(my, R.id.textBalancePrice).equals("￥88.5"));
        assertEquals("张三", text(my, R.id.textUserName));
        assertEquals("(其中冻结￥0.0)", text(my, R.id.textfFreezePrice));
        assertEquals("321", text(my, R.id.textPoint));
        assertEquals("购物车(2)", text(my, R.id.textCartCount));
        assertEquals("我的订单(0)", text(my, R.id.myorder));
        assertEquals("我的收藏(1)", text(my, R.id.mycollect));
        ImageView avatar = (ImageView) my.findViewById(R.id.avatar);
        // Waits until the avatar has been replaced by a loaded bitmap that is 60 pixels wide.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 60);

        // ids and screens are paired by index: button1 and llayoutPayment both open
        // PaymentActivity, and llayoutPoint opens AccountRecordActivity.
        int[] ids = {R.id.button1, R.id.llayoutPayment, R.id.llayoutCart, R.id.llayoutOrder, R.id.llayoutFav,
                R.id.llayoutAdvise, R.id.llayoutPoint, R.id.llayoutPaymentRecord, R.id.llayoutRedBag,
                R.id.llayoutPointRecord, R.id.llayoutChangePwd, R.id.llayoutContactUs};
        Class<?>[] screens = {PaymentActivity.class, PaymentActivity.class, TabCartActivity.class,
                MyOrderActivity.class, UserFoodsFavActivity.class, AdviseRecordActivity.class,
                AccountRecordActivity.class, PaymentRecordActivity.class, MyRedBagActivity.class,
                PointRecordActivity.class, UserChangePwdActivity.class, ContactUsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(my, ids[i]);
            // nextStarted takes the intent each click started, so every entry is checked on its
            // own.
            assertEquals(screens[i].getName(), nextStarted(my).getComponent().getClassName());
        }
    }

    /**
     * Does not wait for the answer; callers wait on whatever outcome they expect.
     */
    private UserSigninActivity signInAs(String mobile, String password) {
        UserSigninActivity a = start(UserSigninActivity.class, new Intent());
        setText(a, R.id.EditUserName, mobile);
        setText(a, R.id.EditPsd, password);
        click(a, R.id.btnSignin);
        return a;
    }

    private static void setText(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static SharedPreferences prefs() {
        // Reads the same SharedPreferences that the app's Cookie writes to.
        return new Cookie(RuntimeEnvironment.getApplication()).getShare();
    }

    /**
     * Seeds the server's state directly over HTTP and fails unless the JSON body reports success
     * true.
     */
    private void post(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(body, body.contains("\"success\":true"));
    }
}
