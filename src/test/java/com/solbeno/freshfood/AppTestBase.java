/*
 * Shared Robolectric setup and helpers for the app tests. Before each test it starts a ShopServer
 * on any free port, writes the server's URL both to App.mBaseUrl and to the saved "base_url"
 * cookie, runs RequestUrl.init, and clears the signed-in user; after each test it stops the
 * server. The helpers start activities, click, read text and toasts, and fake pull gestures.
 * waitFor steps the paused main looper forward, since Volley delivers its answers there.
 */
package com.solbeno.freshfood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solbeno.freshfood.activity.BaseActivity;
import com.solbeno.freshfood.constants.RequestUrl;
import com.solbeno.freshfood.view.PullToRefreshView;
import com.solbeno.stub.ShopServer;
import com.solbeno.util.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the stub server on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String MOBILE = "13800000000";
    protected static final String PASSWORD = "123456";

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, read back through baseUrl.
        server = ShopServer.start(0);
        App.mBaseUrl = server.baseUrl();
        // The URL is set both in memory and in the saved prefs, so screens that read either one
        // reach the test server.
        new Cookie(RuntimeEnvironment.getApplication()).set("base_url", App.mBaseUrl);
        RequestUrl.init("");
        // App.mUser is static and outlives each test, so it is reset to start every test signed
        // out.
        App.mUser.reset();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Lets the main looper's clock run on until the condition holds (Volley answers on the main
     * looper).
     */
    protected static void waitFor(Callable<Boolean> condition) {
        // Gives up after ten seconds of real time, regardless of how far the looper clock has been
        // advanced.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Each round advances the looper clock by 50 ms, then tests the condition; the 20
                // ms sleep below gives the network threads real time to answer.
                advance(50);
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // Timeout errors and failed assertions inside the condition are rethrown unchanged;
            // any other exception is wrapped in an AssertionError.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets delayed main-looper messages (the splash's timers, countdowns) run. */
    protected static void advance(long millis) {
        // idleFor runs every main-looper task due within the given span and moves the looper clock
        // forward by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Signs the seeded member in as the sign-in screen does, on the stub. */
    protected void signIn() {
        // Follows the same steps as AccountTest.signInAs but waits until the user is signed in.
        com.solbeno.freshfood.activity.UserSigninActivity a =
                Robolectric.buildActivity(com.solbeno.freshfood.activity.UserSigninActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.EditUserName)).setText(MOBILE);
        ((TextView) a.findViewById(R.id.EditPsd)).setText(PASSWORD);
        a.findViewById(R.id.btnSignin).performClick();
        waitFor(() -> App.mUser.isLogin);
    }

    /** Turns the device's connection off or back on through Robolectric's connectivity shadow. */
    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Changes the state of the currently active network, which screens that check connectivity
        // will see.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The intent the activity started last, or null. */
    protected static Intent nextStarted(Activity a) {
        // getNextStartedActivity hands back each started intent once, oldest first.
        return shadowOf(a).getNextStartedActivity();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Drags the list down from its top, or up from its end, as a finger would. */
    protected static void pull(Activity a, AdapterView<?> list, boolean up) {
        // The list is scrolled to its end or its start first, so the pull view accepts the drag;
        // the 100 ms advance lets that scroll settle.
        list.setSelection(up ? list.getCount() - 1 : 0);
        advance(100);
        View pull = a.findViewById(R.id.activity_pulltorefreshview);
        // An upward drag presses at y 600 and releases at y 100, 10 ms later; a downward drag uses
        // the reverse.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, up ? 600 : 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, up ? 100 : 600, 0));
    }

    /** Waits for the screen's request to be answered, then tells whether a pull spinner still shows. */
    protected static boolean spinning(Activity a) {
        // Waits for the request to finish, then reports true if the header or footer spinner is
        // still visible.
        waitFor(() -> !((BaseActivity) a).isProgressShow());
        PullToRefreshView p = a.findViewById(R.id.activity_pulltorefreshview);
        return p.getHeaderView().getVisibility() != View.GONE || p.getFooterView().getVisibility() != View.GONE;
    }
}
