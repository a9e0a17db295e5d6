/*
 * Exercises the app's support classes under Robolectric: the SQLite person store, the server
 * client with its cache fallback, the background picture loader, the animated buffer dialog, a
 * Volley POST that expects a JSON array, and a cache-backed data manager. Tests that need
 * controlled answers start a loopback server through tiny(). That server looks up each request
 * path in the shared answers map and records the request body in lastBody. The other tests call
 * the app's own RequestUrl addresses. The helpers find and frame inspect views: find walks the
 * view tree, and frame redraws a view and reads which frame bitmap it drew.
 */
package com.solbeno.freshfood;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.solbeno.freshfood.connection.CSInteraction;
import com.solbeno.freshfood.connection.ResponseInfo;
import com.solbeno.freshfood.constants.RequestUrl;
import com.solbeno.freshfood.db.DBManager;
import com.solbeno.freshfood.db.Person;
import com.solbeno.freshfood.dialog.BufferDialog;
import com.solbeno.freshfood.entity.AbstractManager;
import com.solbeno.freshfood.request.ArrayPostRequest;
import com.solbeno.freshfood.view.BufferView;
import com.solbeno.freshfood.view.ImageGetter;
import com.solbeno.freshfood.view.ImageGetterEntity;
import com.solbeno.freshfood.volley.manager.RequestManager;
import com.solbeno.util.cache.QCache;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacilitiesTest extends AppTestBase {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Maps a request path to {status code, body}. It is a concurrent map because the server's
     * handler thread reads it while the test thread writes it.
     */
    private final Map<String, String[]> answers = new ConcurrentHashMap<>();
    /**
     * Volatile because the server thread writes it and the test thread reads it after waitFor.
     */
    private volatile String lastBody;

    // Add, query all and by name, update and delete persons.
    @Test
    public void dbManagerKeepsPersons() {
        DBManager db = new DBManager(ctx);
        // Both persons are added in one batch, and query() returns them in insertion order, which
        // the index-based asserts below rely on.
        db.add(Arrays.asList(new Person("Li", "a", "Guangdong", "Shenzhen", "Nanshan", "Garden", "L1", "Mr Li", "Road 1"),
                new Person("Wang", "b", "Beijing", "Beijing", "Haidian", "Park", "L2", "Ms Wang", "Road 2")));
        List<Person> all = db.query();
        assertEquals(2, all.size());
        assertEquals("Li", all.get(0).name);
        assertEquals("Road 2", all.get(1).address);
        Person wang = db.query("Wang");
        assertEquals("Haidian", wang.area);
        assertEquals("Ms Wang", wang.receiver);
        // _id is filled in by the database, so only a row read back carries a positive id.
        assertTrue(wang._id > 0);
        wang.info = "moved";
        db.updateInfo(wang);
        assertEquals("moved", db.query("Wang").info);
        // Deletes using the Person object from the first query, which carries its database id.
        db.deleteOldPerson(all.get(0));
        assertEquals(1, db.query().size());
        db.closeDB();
    }

    // DBManager rules: a name matches every row with it; query(name) gives the last one, or an empty Person.
    @Test
    public void dbManagerNameRules() {
        DBManager db = new DBManager(ctx);
        db.add(Arrays.asList(new Person("Li", "a", "P", "C", "A1", "X", "L", "R", "first"),
                new Person("Li", "b", "P", "C", "A2", "X", "L", "R", "second"),
                new Person("Wang", "c", "P", "C", "A3", "X", "L", "R", "third")));
        // Two rows share the name, and query(name) returns the later one, whose address is
        // "second".
        assertEquals("second", db.query("Li").address);
        // updateInfo matches on name alone: a Person with only a name and info set rewrites info
        // on both matching rows and leaves the other name's "c" untouched.
        db.updateInfo(new Person("Li", "z", null, null, null, null, null, null, null));
        assertEquals("c", db.query("Wang").info);
        // Counts the rows whose info became "z"; the expected 2 is one per row with the matched
        // name.
        int changed = 0;
        for (Person p : db.query()) {
            changed += "z".equals(p.info) ? 1 : 0;
        }
        assertEquals(2, changed);
        // Deleting by name removes every matching row, so the three rows drop to one.
        db.deleteOldPerson(new Person("Li", null, null, null, null, null, null, null, null));
        assertEquals(1, db.query().size());
        Person none = db.query("Li");
        // With no match, query(name) still returns an object: a default Person with id 0 and a
        // null name, not null itself.
        assertEquals(0, none._id);
        assertNull(none.name);
        db.closeDB();
    }

    // POST and GET to the stub, the answer kept in the cache and read back from it.
    @Test
    public void csInteractionPostsGetsAndCaches() throws Exception {
        // A single form field with a non-ASCII value, so the parameter encoding is exercised as
        // well.
        List<NameValuePair> params = Collections.singletonList(new BasicNameValuePair("q", "城"));
        ResponseInfo post = CSInteraction.getInstance().requestServerWithPost(ctx, RequestUrl.CITY_LIST_URL, params, true, true);
        assertEquals(ResponseInfo.State.OK, post.responseState);
        assertTrue(new JSONObject(post.responseString).getJSONArray("content").length() > 0);
        assertTrue(post.isResponseOK());
        // After a good answer with the first flag true, the body is stored in QCache under the
        // request URL.
        assertEquals(post.responseString, QCache.get(ctx, RequestUrl.CITY_LIST_URL));
        // With the first flag false this is a fresh server call; equality holds because the stub
        // gives the same answer.
        ResponseInfo get = CSInteraction.getInstance().requestServerWithGet(ctx, RequestUrl.CITY_LIST_URL, false, true);
        assertEquals(ResponseInfo.State.OK, get.responseState);
        assertEquals(post.responseString, get.responseString);
    }

    // ResponseInfo cache rules: error_msg answers are not cached, failures fall back to the cache, cache-first skips the server.
    @Test
    public void responseInfoCacheRules() throws Exception {
        HttpServer tiny = tiny();
        try {
            String base = "http://127.0.0.1:" + tiny.getAddress().getPort();
            CSInteraction cs = CSInteraction.getInstance();
            // The error text is static state shared by all requests, so it is cleared first so
            // that an earlier test cannot leak into the asserts.
            ResponseInfo.clearErrorInfo();
            answers.put("/err", new String[] {"200", "{\"success\":false,\"error_msg\":\"busy\",\"error_detail\":\"later\"}"});
            // HTTP 200 but success false: the error text joins error_msg and error_detail with a
            // space ("busy later"), and nothing is cached for the URL.
            ResponseInfo err = cs.requestServerWithGet(ctx, base + "/err", true, true);
            assertFalse(err.isResponseOK());
            assertEquals("busy later", ResponseInfo.getErrorInfo());
            assertNull(QCache.get(ctx, base + "/err"));

            String good = "{\"success\":true,\"content\":1}";
            answers.put("/ok", new String[] {"200", good});
            // The first good answer is cached under base + "/ok".
            assertTrue(cs.requestServerWithGet(ctx, base + "/ok", true, true).isResponseOK());
            // The same path now fails with a 500, so the next call takes the failure path.
            answers.put("/ok", new String[] {"500", "down"});
            // A failure with the first flag true gives state ERROR and the generic ERROR_INFO, yet
            // isResponseOK is true because responseString falls back to the cached good body.
            ResponseInfo down = cs.requestServerWithGet(ctx, base + "/ok", true, true);
            assertEquals(ResponseInfo.State.ERROR, down.responseState);
            assertEquals(ResponseInfo.ERROR_INFO, ResponseInfo.getErrorInfo());
            assertTrue(down.isResponseOK());
            assertEquals(good, down.responseString);
            // Reading the error text consumes it: the second read gives null.
            assertNull(ResponseInfo.getErrorInfo());
            // With the last flag false the cache is read first, so the state is OK and the cached
            // body comes back even though the server still answers 500.
            ResponseInfo cached = cs.requestServerWithPost(ctx, base + "/ok", new ArrayList<NameValuePair>(), true, false);
            assertEquals(ResponseInfo.State.OK, cached.responseState);
            assertEquals(good, cached.responseString);
            // With the first flag false there is no cache fallback, so the 500 answer is not OK.
            assertFalse(cs.requestServerWithGet(ctx, base + "/ok", false, true).isResponseOK());
        } finally {
            tiny.stop(0);
        }
    }

    // Pictures loaded in the background into ImageViews, a failed one set to null.
    @Test
    public void imageGetterLoadsPictures() throws Exception {
        ImageView picture = new ImageView(ctx);
        ImageView broken = new ImageView(ctx);
        // broken starts with a resource drawable so the test can tell when the loader replaces it.
        broken.setImageResource(R.drawable.progress_bg);
        int closed;
        // The port comes from a socket that is opened and then closed at once, so nothing listens
        // there and the second load fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        ImageGetter.getInstance().addTask(new ImageGetterEntity(RequestUrl.BASE_IMAGE_URL + "G001/thumb.jpg", picture));
        ImageGetter.getInstance().addTask(new ImageGetterEntity("http://127.0.0.1:" + closed + "/x.png", broken));
        // Waits until the good picture is set and the broken view holds a BitmapDrawable with no
        // bitmap (intrinsic width at most 0), which is what ImageView.setImageBitmap(null)
        // installs.
        waitFor(() -> picture.getDrawable() != null && broken.getDrawable() instanceof BitmapDrawable
                && broken.getDrawable().getIntrinsicWidth() <= 0);
        assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertNull(((BitmapDrawable) broken.getDrawable()).getBitmap());
    }

    // The buffer dialog shows the BufferView, whose frames advance every 100 ms.
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void bufferDialogAnimates() {
        // The LEGACY graphics mode is needed by frame(), which reads the bitmap names from the
        // shadow canvas description.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BufferDialog dialog = BufferDialog.newinstance();
        dialog.show(a.getSupportFragmentManager(), "buffer");
        // Lets the show transaction run before the dialog is checked.
        advance(0);
        assertTrue(dialog.getDialog().isShowing());
        BufferView v = find(dialog.getDialog().getWindow().getDecorView(), BufferView.class);
        assertNotNull(v);
        // The view measures itself to the width of the progress_bg drawable.
        assertEquals(ctx.getResources().getDrawable(R.drawable.progress_bg).getIntrinsicWidth(), v.getMeasuredWidth());
        // Syncs to frame 1 with up to nine 100 ms steps, so the checks below start from a known
        // phase whatever frame was drawn at showing.
        for (int i = 0; i < 9 && frame(v) != 1; i++) {
            advance(100);
        }
        // Each 100 ms step moves one frame forward: 2, 3, … 8.
        for (int f = 2; f <= 8; f++) {
            advance(100);
            assertEquals(f, frame(v));
        }
        // Frame 8 holds for a second step and then wraps to 1, so one cycle spans nine steps.
        advance(100);
        assertEquals(8, frame(v));
        advance(100);
        assertEquals(1, frame(v));
        // The Dialog object is kept so that the same dialog can be shown again after dismiss.
        android.app.Dialog shown = dialog.getDialog();
        dialog.dismiss();
        // While the dialog is dismissed, 300 ms pass and the view stays on frame 1, so the
        // animation is paused.
        advance(300);
        assertEquals(1, frame(v));
        // Showing the dialog again resumes from the paused frame, so the next frame is 2.
        shown.show();
        advance(0);
        assertEquals(2, frame(v));
    }

    // A Volley POST sends its form and gets a JSON array; a non-array answer is a parse error.
    @Test
    public void arrayPostRequestGetsArray() throws Exception {
        HttpServer tiny = tiny();
        try {
            answers.put("/list", new String[] {"200", "[{\"name\":\"北京\"},{\"name\":\"上海\"}]"});
            // One-element arrays let the lambdas hand their results back to the test thread.
            JSONArray[] got = new JSONArray[1];
            VolleyError[] failed = new VolleyError[1];
            Map<String, String> form = new ConcurrentHashMap<>();
            form.put("memberId", "1");
            RequestManager.addRequest(new ArrayPostRequest("http://127.0.0.1:" + tiny.getAddress().getPort() + "/list",
                    r -> got[0] = r, e -> failed[0] = e, form), this);
            // Waits for either callback, so a failure ends the wait instead of hanging; the
            // asserts then show which callback fired.
            waitFor(() -> got[0] != null || failed[0] != null);
            assertEquals(2, got[0].length());
            assertEquals("上海", got[0].getJSONObject(1).getString("name"));
            // The form is sent URL-encoded in the request body and captured by the stub.
            assertTrue(lastBody.startsWith("memberId=1"));
            // CITY_LIST_URL answers with a JSON object (its array sits under "content"), so array
            // parsing fails with a ParseError; the success lambda would set got[0] to null, which
            // would also end the wait.
            RequestManager.addRequest(new ArrayPostRequest(RequestUrl.CITY_LIST_URL, r -> got[0] = null, e -> failed[0] = e, form), this);
            waitFor(() -> failed[0] != null || got[0] == null);
            assertTrue(failed[0] instanceof ParseError);
        } finally {
            tiny.stop(0);
        }
    }

    // A caller's manager reads local-first and server-first, caching only good answers.
    @Test
    public void abstractManagerCachesData() {
        CityManager m = new CityManager(ctx);
        // getResponseString reads url on every call, so the test switches addresses between steps.
        m.url = RequestUrl.CITY_LIST_URL;
        // The cache starts empty, so local-first goes to the server once (calls becomes 1).
        JSONArray cities = m.getDataLocalPriority(new Bundle());
        assertTrue(cities.length() > 0);
        assertEquals(1, m.calls);
        // The second local-first read is served from the cache, and calls stays 1.
        assertEquals(cities.toString(), m.getDataLocalPriority(new Bundle()).toString());
        assertEquals(1, m.calls);
        // Server-first makes a trip (calls becomes 2), but the "/nope" answer does not parse to
        // data, so the cached array is returned.
        m.url = RequestUrl.BASE_URL + "/nope";
        assertEquals(cities.toString(), m.getDataServerPriority(new Bundle()).toString());
        assertEquals(2, m.calls);
        // The cache still holds the first good array, so a failed answer does not overwrite it.
        assertEquals(cities.toString(), m.getDataFromLocal(new Bundle()).toString());
        // After clear(), local-first goes to the server at "/nope" again (calls becomes 3) and
        // yields null.
        m.clear();
        assertNull(m.getDataLocalPriority(new Bundle()));
        assertEquals(3, m.calls);
    }

    /**
     * A minimal manager that counts server trips, so the test can tell cache hits from fetches.
     */
    static class CityManager extends AbstractManager<JSONArray> {
        String url;
        int calls;

        CityManager(Context context) {
            super(context);
            TAG = "cities";
        }

        @Override
        protected String getResponseString(Bundle bundle) {
            // Every server trip is counted here, which is how the test tells a cache hit from a
            // fetch.
            calls++;
            // The first flag is false, so CSInteraction adds no cache fallback of its own and only
            // the manager's caching is under test.
            return CSInteraction.getInstance().requestServerWithGet(context, url, false, true).responseString;
        }

        @Override
        protected JSONArray parseJson(String response) {
            try {
                JSONObject o = new JSONObject(response);
                // Returns null for success false or for an unparsable body; the test shows the
                // manager then keeps its earlier cached data.
                return o.getBoolean("success") ? o.getJSONArray("content") : null;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** The progress_bg_0N frame last drawn by the view (Robolectric's legacy canvas names the bitmaps). */
    private static int frame(View v) {
        // A fresh canvas on each call, so the description holds only this draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        Matcher m = Pattern.compile("progress_bg_0(\\d)").matcher(shadowOf(canvas).getDescription());
        int f = 0;
        // The last match wins, which is the latest bitmap drawn; the result is 0 if no frame
        // bitmap was drawn.
        while (m.find()) {
            f = Integer.parseInt(m.group(1));
        }
        return f;
    }

    /**
     * Depth-first search that returns the first match in child order, or null if there is none.
     */
    private static <V extends View> V find(View v, Class<V> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        // The instanceof check in the loop condition ends the loop at once for leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A local server answering each path with answers' {status, body}; it keeps the last request body. */
    private HttpServer tiny() throws Exception {
        // Port 0 lets the system pick a free port, which callers read back with getAddress().
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            // The body is read before answering, so arrayPostRequestGetsArray can check the posted
            // form.
            lastBody = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            // Every path a test requests must be put in answers first.
            String[] a = answers.get(ex.getRequestURI().getPath());
            byte[] b = a[1].getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The length is taken from the encoded bytes, not the characters, because the bodies
            // carry non-ASCII text.
            ex.sendResponseHeaders(Integer.parseInt(a[0]), b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        return s;
    }
}
