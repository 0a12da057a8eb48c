/*
 * Helpers shared by the social and search tests, working on two sides. On the app side they find
 * shown text by walking the view tree, tap it as a finger would (the nearest clickable ancestor or
 * the adapter row), reach popups through the window manager's private list of roots, scroll and
 * page lists, and drive the main looper. On the server side they send form posts over HTTP, plain
 * or signed as the other phone's logged-in user, and requested reads the server log to confirm
 * what the app asked for.
 */
package com.dordelio.post.social;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dordelio.post.AppTestSupport;
import com.dordelio.post.R;
import com.dordelio.post.page.*;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.*;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of the messages, social and search screens share. */
abstract class SocialSupport extends AppTestSupport {

    /** Whether the app called the server's path with these params during this test (the server's log). */
    boolean requested(String path, String... params) {
        // The labelled continue skips a log line as soon as one param is missing from it; a line
        // holding every param must also be a POST on exactly this path (the space after the path
        // keeps a longer path from matching) and end with "-> 0". With no params, any such line of
        // the path counts.
        next:
        for (String line : serverLog()) {
            for (String param : params) {
                if (!line.contains(param)) continue next;
            }
            if (line.contains("POST /" + path + " ") && line.endsWith("-> 0")) return true;
        }
        return false;
    }

    /** Opens the lists whose new items the drawer's dot counts (notifications, comments, likes, followers): they are read. */
    void readTheNews() {
        start(NotifyActivity.class);
        start(MyCommentsActivity.class);
        start(LoversActivity.class);
        start(TrackUserActivity.class, new Intent(RuntimeEnvironment.getApplication(), TrackUserActivity.class).putExtra("type", "3"));
        // The wait ends only when all four list calls are in the server log.
        waitFor("the lists", () -> requested("api/v2/notifications") && requested("api/v1/message/comments")
                && requested("api/v1/message/lovers") && requested("api/v2/message/followers"));
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The first shown view of the type holding the text ("" for any). */
    static <V extends View> V find(View view, String text, Class<V> type) {
        // A hidden view is skipped with its whole subtree, and the walk is depth-first in child
        // order. An empty text matches any view of the type; otherwise the view must be a TextView
        // whose text contains the given text, so a type that is not a TextView only matches with
        // "".
        if (!view.isShown()) return null;
        if (type.isInstance(view) && (text.isEmpty() || view instanceof TextView && ((TextView) view).getText().toString().contains(text))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), text, type);
            if (found != null) return found;
        }
        return null;
    }

    static View find(View view, String text) {
        return find(view, text, TextView.class);
    }

    static boolean shows(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text) != null;
    }

    static void waitShown(Activity screen, String text) {
        waitFor(text, () -> shows(screen, text));
    }

    /** Scrolls the list from its top until the text shows, as a finger would; whether it did. */
    static boolean scrollTo(Activity screen, int list, String text) {
        AdapterView<?> view = screen.findViewById(list);
        // Each position from 0 up is selected and the looper given 20 ms to lay out the new rows;
        // the scan stops at the first position where the text shows anywhere on the screen, and an
        // empty list returns false at once.
        for (int i = 0; i < view.getCount(); i++) {
            view.setSelection(i);
            later(20);
            if (shows(screen, text)) return true;
        }
        return false;
    }

    /** Waits until the list holds the text, scrolling to it and pulling up for the next page (posts of other tests come first). */
    static void waitListed(Activity screen, int list, String text) {
        // pullUp always returns false, so only scrollTo can end the wait; each round that misses
        // pulls the list up once to load another page, and the next round scans again.
        waitFor(text, () -> scrollTo(screen, list, text) || pullUp(screen.findViewById(list)));
    }

    /** At the end of a list that has rows, pulls it up as a finger would: a PullToRefreshLayout loads the next page. */
    static boolean pullUp(AdapterView<?> list) {
        if (list.getCount() > 0 && list.getParent() instanceof PullToRefreshLayout) {
            View layout = (View) list.getParent();
            long t = SystemClock.uptimeMillis();
            // One gesture at x=10, all stamped at time t: DOWN at y=500, MOVE at 450 down to 50,
            // then UP at y=0, eleven events; when y reaches 0 the action becomes UP and the loop
            // runs once more before y=-50 ends it.
            for (int y = 500, action = MotionEvent.ACTION_DOWN; y >= 0; y -= 50, action = y > 0 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP) {
                layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
            }
            later(1000); // the footer goes back
        }
        return false;
    }

    /** drawer → search → hot keyword 电子鼓 → the drum kit of user 3 (product 102), as the user finds it. */
    static WantSellDetailActivity drumKit() {
        click(start(MainActivity.class), R.id.view_search);
        SearchActivity search = follow(SearchActivity.class);
        waitShown(search, "电子鼓");
        tap(search, "电子鼓");
        SearchAllActivity all = follow(SearchAllActivity.class);
        waitListed(all, R.id.elv_search_list, "罗兰 TD-17KV 电子鼓");
        tap(all, "罗兰 TD-17KV 电子鼓");
        WantSellDetailActivity detail = follow(WantSellDetailActivity.class);
        waitFor("the detail", () -> shows(detail, "罗兰 TD-17KV 电子鼓") && detail.findViewById(R.id.transfer_chat).isShown());
        nextTap();
        return detail;
    }

    /** Taps the shown text as a finger would: the nearest clickable view, or the list row holding it. */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        nextTap();
        // Climbs from the found view, itself included: the first ancestor with a click listener
        // gets performClick; otherwise, if the current view is a direct child of an AdapterView
        // with an item listener, that row is clicked with its position and id. The looper is idled
        // after either so posted work runs, and reaching the root without either fails the test.
        for (View at = view; at.getParent() instanceof View; at = (View) at.getParent()) {
            if (at.hasOnClickListeners()) {
                at.performClick();
                idle();
                return;
            }
            if (at.getParent() instanceof AdapterView && ((AdapterView<?>) at.getParent()).getOnItemClickListener() != null) {
                AdapterView<?> list = (AdapterView<?>) at.getParent();
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + text);
    }

    static void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    /** Taps the text in the topmost window that shows it (a popup menu, a dialog or a screen). */
    @SuppressWarnings("unchecked")
    static void tapOnTop(String text) throws Exception {
        // WindowManagerGlobal is hidden, so its instance and private mViews list of window root
        // views are read by reflection. The list is copied before it is reversed so the
        // framework's own list is left as it is, and reversed, the window added last, such as a
        // popup or dialog over the screen, is searched first.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> windows = new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
        Collections.reverse(windows);
        for (View root : windows) {
            if (find(root, text) != null) {
                tap(root, text);
                return;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    static void longPress(Activity screen, String text) {
        View at = find(screen.getWindow().getDecorView(), text);
        // Climbs to the row that is a direct child of an AdapterView and calls its long-click
        // listener directly; text that is not shown, or a list without a long-click listener, ends
        // in a NullPointerException.
        while (!(at.getParent() instanceof AdapterView)) {
            at = (View) at.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) at.getParent();
        int position = list.getPositionForView(at);
        list.getOnItemLongClickListener().onItemLongClick(list, at, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Writes and sends a message in the chat. */
    static void write(Activity chat, String text) {
        // The first shown EditText on the chat screen takes the text, and the Button labelled 发送
        // is tapped through tap, which reaches its click listener.
        find(chat.getWindow().getDecorView(), "", EditText.class).setText(text);
        tap(find(chat.getWindow().getDecorView(), "发送", Button.class), "发送");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, for what the screens post with a delay. */
    static void later(long ms) {
        // idleFor moves the main looper's clock on by ms and runs every task that falls due in
        // that span, while idle only runs what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The screen the app started last through an implicit intent (as the IM kit opens the chat), resolved as Android would. */
    static <T extends Activity> ActivityController<T> followImplicit(Class<T> activity) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each start can be
        // followed once. The intent is resolved through the package manager to check that the
        // expected activity handles it, then a controller is built and set up with it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(activity.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
        return Robolectric.buildActivity(activity, next).setup();
    }

    // ---- the other phone: the second seeded user talking to the server itself ----

    /** Logs the user in over HTTP, as their own phone would; returns the reply. */
    static JSONObject otherPhoneLogin(String phone) {
        return post("api/v2/user/login", "user_mobile", phone, "user_password", PASSWORD);
    }

    /** Sends a text message through the IM relay with the sender's IM token. */
    static void say(String token, String targetId, String text) {
        JSONObject reply = post("im/send", "token", token, "target_id", targetId, "object_name", "RC:TxtMsg",
                "content", "{\"content\":\"" + text + "\",\"extra\":\"\"}");
        assertEquals(0, reply.optInt("code", -1));
    }

    /** A signed call of the other phone's user (the reply of its login). */
    static JSONObject postAs(JSONObject login, String path, String... params) {
        // The signature is the MD5 of uid, the time in whole seconds and the login's api_token
        // joined in that order; the three fields go after the caller's params.
        String uid = login.optString("user_id"), time = String.valueOf(System.currentTimeMillis() / 1000);
        List<String> all = new ArrayList<>(Arrays.asList(params));
        Collections.addAll(all, "uid", uid, "timestamp", time, "sign", StubServer.md5(uid + time + login.optString("api_token")));
        return post(path, all.toArray(new String[0]));
    }

    static JSONObject post(String path, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            // params alternate name and value; only values are URL-encoded as UTF-8, and an odd
            // count throws an index error that the catch turns into a failed test.
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            // The path is appended straight to the post.server system property, so that value must
            // end where a path can follow.
            HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("post.server") + path).openConnection();
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    reply.write(buf, 0, n);
                }
            }
            return new JSONObject(new String(reply.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any failure, such as an error status making getInputStream throw or a reply that is
            // not JSON, fails the test with the cause attached.
            throw new AssertionError(e);
        }
    }
}
