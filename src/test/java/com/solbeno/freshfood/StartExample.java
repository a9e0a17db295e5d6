/*
 * Walks the app from its launcher activity to the home screen, as the app's own routing decides,
 * printing each screen's visible text along the way. Each round lets 2500 ms pass, builds whatever
 * activity was started next, and moves on. On a screen with a visible list it clicks item 1;
 * otherwise it clicks `btnStart`. It stops at MainActivity once a ￥ price shows, or when nothing
 * further is started.
 */
package com.solbeno.freshfood;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solbeno.freshfood.activity.MainActivity;
import com.solbeno.freshfood.activity.SplashAcitivity;
import com.solbeno.freshfood.widget.ImageIndicatorView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (not a test): runs the stub server, launches the launcher activity under
 * Robolectric, follows the app's own routing to the home screen and prints each screen.
 * Run: mvn -q test -Dtest=StartExample
 */
public class StartExample extends AppTestBase {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(SplashAcitivity.class, launch).setup().get();
        print(screen);
        while (true) {
            // 2500 ms gives timed screens and their requests time to start the next activity.
            advance(2500);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                break;
            }
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            final Activity current = screen;
            if (current instanceof MainActivity) {
                // The home screen counts as loaded once any shown text contains a ￥ price.
                waitFor(() -> texts(current).contains("￥"));
                print(current);
                break;
            }
            final ListView list = find(current.getWindow().getDecorView(), ListView.class);
            // A list is waited on until it has a second item, which is then clicked.
            waitFor(() -> list == null || list.getCount() > 1);
            print(current);
            if (list != null) {
                list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
            } else {
                current.findViewById(R.id.btnStart).performClick();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Rebuilds the class named in the intent's component, so that Robolectric can build
            // that activity.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first search that returns the first shown view of the given type, or null if there is
     * none.
     */
    private static <V extends View> V find(View v, Class<V> cls) {
        if (cls.isInstance(v) && v.isShown()) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(Activity a) {
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void print(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName() + ":" + texts(a));
    }

    private static void collect(View v, StringBuilder sb) {
        // Hidden subtrees add nothing to the output.
        if (!v.isShown()) {
            return;
        }
        // A banner pager inside the indicator view is reported by its page count rather than by
        // its text.
        if (v instanceof ViewPager && v.getParent() instanceof ImageIndicatorView
                && ((ViewPager) v).getAdapter() != null) {
            sb.append(" [banners: ").append(((ViewPager) v).getAdapter().getCount()).append(']');
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
