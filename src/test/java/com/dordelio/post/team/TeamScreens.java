/*
 * Shared helpers for the team-post tests: starting screens, finding adapter rows and views,
 * driving popups and dialogs, handing results between activities, seeding media files, and calling
 * the server directly. Each UI helper acts and then idles the main looper, so the next step sees
 * the tap's effects. Row lookups go through position, which scrolls the row into view and re-lays
 * out the list so getChildAt can return it. Server calls sign form posts with a user's uid and
 * open_key. Titles passed through made collect in MADE, and deleteMadePosts removes their posts
 * after each test under both phones.
 */
package com.dordelio.post.team;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordelio.post.AppTestSupport;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.page.*;
import com.dordelio.post.utils.MD5;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the team-post tests share: the screens they start from, finding rows, popups and dialogs, setup calls. */
abstract class TeamScreens extends AppTestSupport {

    /** The launcher screen (on its team tab unless {@code business}). */
    static MainActivity home(boolean... business) {
        Context app = RuntimeEnvironment.getApplication();
        // The activity is built with the package's launch intent and set up through create, start
        // and resume.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The team tab is picked only when no argument is given, so home(false) also stays on the
        // business tab.
        if (business.length == 0) {
            click(home, R.id.team_layout);
            // The feed counts as loaded once its adapter holds more than four items.
            waitFor("the team feed", () -> ((ListView) home.findViewById(R.id.team_page_list)).getAdapter().getCount() > 4);
        }
        return home;
    }

    /** The team tab's views (the business tab has views of the same ids). */
    static View teamTab(MainActivity home) {
        View tab = home.findViewById(R.id.team_page_list);
        // The walk goes up from the team list to the first ancestor holding bottom_but_img. Later
        // lookups of ids the business tab shares then stay within the team tab.
        while (tab.findViewById(R.id.bottom_but_img) == null) {
            tab = (View) tab.getParent();
        }
        return tab;
    }

    /** A post's detail, opened from its row in this list. */
    static TeamPageDetailActivity detail(AdapterView<?> list, String title) {
        tap(list, "title", title);
        TeamPageDetailActivity detail = follow(TeamPageDetailActivity.class);
        // Waiting for the title view to read this title makes sure the detail has loaded this post
        // and not an earlier one.
        waitFor("the post", () -> title.equals(text(detail, R.id.business_title_text)));
        return detail;
    }

    /** The drawer's publications → team tab, once it lists {@code title}. */
    static ListView myTeamPosts(MainActivity home, String title) {
        click(home, R.id.my_publish_view);
        MyPublishActivity mine = follow(MyPublishActivity.class);
        tap(mine.findViewById(R.id.tv_find));
        ListView posts = mine.findViewById(R.id.my_find_list);
        // The caller's title must appear before the list is returned, so rows that load late are
        // in place for the assertions.
        waitFor("my team posts", () -> has(posts, "title", title));
        return posts;
    }

    /** The team tab's publish → a tag → step 2 with title and description typed. */
    static FindPublishSecondActivity compose(MainActivity home, String tag, String title) {
        tap(teamTab(home).findViewById(R.id.bottom_but_img));
        TeamPublishActivity first = follow(TeamPublishActivity.class);
        GridView tags = first.findViewById(R.id.tab_list_view_job);
        waitFor("the tags", () -> tags.getCount() > 0);
        tap(tags, "tag_name", tag);
        tap(first.findViewById(R.id.tv_next));
        FindPublishSecondActivity second = follow(FindPublishSecondActivity.class);
        // The title goes through made, so a post published through the screens is still deleted
        // after the test.
        type(second, R.id.et_publish_title, made(title));
        type(second, R.id.et_publish_need, "福田区排练室，周六下午");
        return second;
    }

    /** The position of the item whose {@code key} (plain items: whose text) is {@code value}, scrolled into view; -1 if none. */
    static int position(AdapterView<?> list, String key, String value) {
        // Map items match on the value under key, and other items on String.valueOf of the item
        // itself. A missing map value reads as "null", so it never equals a real title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (value.equals(String.valueOf(item instanceof Map ? ((Map<?, ?>) item).get(key) : item))) {
                if (list instanceof ListView) {
                    ((ListView) list).setSelection(i);
                    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                }
                return i;
            }
        }
        return -1;
    }

    static boolean has(AdapterView<?> list, String key, String value) {
        return position(list, key, value) >= 0;
    }

    static View row(AdapterView<?> list, String key, String value) {
        int at = position(list, key, value);
        assertTrue("no row " + value, at >= 0);
        // The list holds views only for shown rows, so the child index is position minus the first
        // visible position: position 12 with row 9 first is child 3.
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }

    static void tap(AdapterView<?> list, String key, String value) {
        int at = position(list, key, value);
        assertTrue("no item " + value, at >= 0);
        tap(list, at);
    }

    static void tap(AdapterView<?> list, int position) {
        nextTap();
        // The shown row's view is passed, with the position used as both position and id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        // Idling runs whatever the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps come slower than the app's double-tap guard (500 ms). */
    static void tap(View view) {
        assertNotNull(view);
        nextTap();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int number(View in, int id) {
        // Surrounding spaces are trimmed; a blank or non-numeric text throws
        // NumberFormatException.
        return Integer.parseInt(((TextView) in.findViewById(id)).getText().toString().trim());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The first view of this class, or the first shown text view with this text, in a view or screen. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(Object in, Object what) {
        // The search is depth-first in child order and starts with the view itself. A Class
        // matches any view of that type. Text matches only TextViews that are shown, Buttons
        // included, so hidden copies of a label are passed over.
        View view = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && view.isShown() && what.equals(((TextView) view).getText().toString())) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // This gives null when no popup has been opened or the latest one is dismissed.
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    /** Taps the button that reads {@code label} of the last dialog showing one. */
    static void answer(String label) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs are searched newest first, skipping dismissed ones, so an older dialog with the
        // same label is not tapped.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View button = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), label) : null;
            if (button != null) {
                tap(button);
                return;
            }
        }
        throw new AssertionError("no dialog with " + label);
    }

    /** The child screen has finished: its result goes back to the screen that started it. */
    static void returnTo(Activity parent, Activity child) {
        // Only a finished child has a result to hand back.
        assertTrue(child.getClass().getSimpleName() + " is still open", child.isFinishing());
        // Robolectric does not deliver the result by itself: receiveResult matches the child's
        // starting intent to the parent's request and calls its onActivityResult. The looper is
        // then idled to run what that posts.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForScreen(String what) {
        // peekNextStartedActivity leaves the start in the queue, so follow can still take it
        // afterwards.
        waitFor(what, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** A picture or a 15 s video added to the device's media store, as the camera leaves it; its path. */
    static String media(String name) {
        // The name decides the kind: .mp4 goes to the video table with a duration of 15000 ms,
        // anything else to the image table with 0.
        boolean video = name.endsWith(".mp4");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/");
        values.put(MediaStore.Video.Media.DURATION, video ? 15000L : 0L);
        Uri uri = resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // OR-ing with Color.BLACK sets the alpha byte, so every name gives an opaque fill.
        // Different names usually give different colors.
        picture.eraseColor(name.hashCode() | Color.BLACK);
        // The stream and the cursor are both closed by try-with-resources. The DATA column holds
        // the file path that the caller passes to the media shadows.
        try (OutputStream out = resolver.openOutputStream(uri); Cursor row = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (video) {
                // A video is 4096 zero bytes; its track and frames come from the shadows the
                // caller registers.
                out.write(new byte[4096]);
            } else {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            row.moveToFirst();
            return row.getString(0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    // ---- setup straight through the server: another user's records, or the app user's ----

    /** Titles of the posts a test made: deleted after it (with their comments and likes), so other tests find the seeded lists. */
    static final List<String> MADE = new ArrayList<>();

    static String made(String title) {
        MADE.add(title);
        return title;
    }

    @After
    public void deleteMadePosts() {
        // An empty MADE skips both logins. Otherwise both users' posts are searched, since a made
        // post may belong to either.
        for (String phone : MADE.isEmpty() ? new String[0] : new String[]{PHONE_A, PHONE_B}) {
            String[] user = session(phone);
            JSONArray teams = call(user, "personal/teams").optJSONArray("teams");
            for (int i = 0; i < teams.length(); i++) {
                if (MADE.contains(teams.optJSONObject(i).optString("title"))) {
                    // The post's team_id is sent as explore_id.
                    call(user, "explore/delete", "explore_id", teams.optJSONObject(i).optString("team_id"));
                }
            }
        }
        // Clearing MADE starts the next test with an empty list, even when none of its titles were
        // found.
        MADE.clear();
    }

    /** uid and open_key of a user logged in apart from the app (not the app's own user: that would end its session). */
    static String[] session(String phone) {
        // The login path is resolved one level above accessURL. It is sent unsigned because the
        // user is null.
        JSONObject reply = call(null, "../v2/user/login", "user_mobile", phone, "user_password", PASSWORD);
        return new String[]{reply.optString("user_id"), reply.optString("open_key")};
    }

    static String[] app() {
        // The app's stored login preferences supply the session, so the calls act as the app user
        // without a new login.
        return new String[]{pref("login_info", "user_id"), pref("login_info", "open_key")};
    }

    /** A live playing post (tag 一起排练) with one picture and, if given, a video; its id. */
    static String post(String[] user, String title, String video) {
        // The description, picture and place are fixed, and tag_ids [3] is the tag the doc names.
        // video_logo is set only when a video is given, and an empty video sends both fields as
        // "".
        return call(user, "team/add", "team_type", "0", "tag_ids", "[3]", "title", made(title), "description", "周末下午，排练室在天河",
                "urls", "[\"" + BaseClient.QiNiuUrl + "seed/t203.png\"]", "video_url", video, "video_logo", video.isEmpty() ? "" : BaseClient.QiNiuUrl + "seed/t201.png",
                "province", "广东省", "city", "广州市", "province_id", "", "city_id", "").optString("team_id");
    }

    /** A signed form POST to {@code path} under accessURL. */
    static JSONObject call(String[] user, String path, String... form) {
        List<String> all = new ArrayList<>(Arrays.asList(form));
        // The timestamp is in whole seconds.
        String time = "" + System.currentTimeMillis() / 1000;
        if (user != null) {
            // sign is the MD5 of uid, timestamp and open_key joined in that order. These three
            // fields are appended after the caller's form.
            all.addAll(Arrays.asList("uid", user[0], "timestamp", time, "sign", MD5.encode(user[0] + time + user[1])));
        }
        try {
            StringBuilder body = new StringBuilder();
            // The form alternates keys and values. An odd count throws IndexOutOfBoundsException
            // when the last key looks for its value.
            for (int i = 0; i < all.size(); i += 2) {
                // Only values are URL-encoded; keys are sent as written.
                body.append(i == 0 ? "" : "&").append(all.get(i)).append('=').append(URLEncoder.encode(all.get(i + 1), "UTF-8"));
            }
            HttpRequest request = HttpRequest.newBuilder(URI.create(BaseClient.accessURL).resolve(path))
                    .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
            JSONObject reply = new JSONObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
            // A reply without code counts as -1, so it fails along with any nonzero code. The
            // message carries the path and the whole reply.
            assertTrue(path + ": " + reply, reply.optInt("code", -1) == 0);
            return reply;
        } catch (IOException | InterruptedException | JSONException e) {
            // Network errors, interruption and a body that is not JSON all become an
            // AssertionError, failing the test.
            throw new AssertionError(e);
        }
    }
}
