/*
 * Test helpers that drive the app's screens the way a user does. They start the launcher, tap
 * views by id or by the text they show, pick rows in lists and pop-ups, hand a finished screen's
 * result back to its caller, and prepare pictures and a video for the picker and the camera. Most
 * steps end by running the main looper (idle or later), so posted work and started screens settle
 * before the next step looks at them. A screen started by a tap is taken up with follow; await
 * first waits until a start has been queued. The longer flows (publishProduct, publishNeed,
 * myPublications, wantToBuyPost) chain these steps, each starting from home() and its loaded feed.
 */
package com.dordelio.post.publish;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordelio.post.AppTestSupport;
import com.dordelio.post.R;
import com.dordelio.post.page.PageUtil.MainDateCachesUtil;
import com.dordelio.post.page.BusinessBuyClassesActivity;
import com.dordelio.post.page.BusinessPubishGenreActivity;
import com.dordelio.post.page.BusinessPublishResultActivity;
import com.dordelio.post.page.CommentActivity;
import com.dordelio.post.page.GuaranteeActivity;
import com.dordelio.post.page.MainActivity;
import com.dordelio.post.page.MyPublishActivity;
import com.dordelio.post.page.PublishConditionActivity;
import com.dordelio.post.page.PublishModelActivity;
import com.dordelio.post.page.TransferPublishOneActivity;
import com.dordelio.post.page.TransferPublishSecondActivity;
import com.dordelio.post.page.WantBuyDetailActivity;
import com.dordelio.post.page.WantToBuyPublishActivity;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Predicate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the publish and detail tests share: moving between the app's screens as a user does. */
abstract class PublishScreens extends AppTestSupport {

    /** The launcher screen, as Android starts it, once it shows the feed and has cached the publish data (its thread has ended). */
    static MainActivity home() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Starts MainActivity with the package's own launch intent, so it begins as it would from
        // the launcher rather than from a bare intent.
        MainActivity home = start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        View screen = home.getWindow().getDecorView();
        // The condition holds only when the decor view is shown, the feed item and the 求购 entry
        // are on screen, and the trade_infos preference is non-empty. No live thread's class name
        // may start with MainDateCachesUtil's class name, which also covers its nested and
        // anonymous classes, since their names extend it with '$'.
        waitFor("the home feed and the cached publish data", () -> screen.isShown() && has(screen, "芬达 Stratocaster 电吉他")
                && has(screen, "求购") && !pref("trade_infos", "trade_infos").isEmpty() && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getName().startsWith(MainDateCachesUtil.class.getName())));
        return home;
    }

    /** The transfer publish screen, from the business tab's publish button, its guarantee page closed for good. */
    static TransferPublishOneActivity publishScreen() {
        TransferPublishOneActivity one = open(home(), R.id.bottom_but_img, TransferPublishOneActivity.class);
        // Advances the main looper's clock by 300 ms before looking for the guarantee screen, so
        // delayed work the publish screen posted can run first.
        later(300);
        GuaranteeActivity guarantee = follow(GuaranteeActivity.class);
        // The no-prompt box is ticked before confirm, so its state is already set when the confirm
        // tap is handled.
        click(guarantee, R.id.cb_no_prompt);
        click(guarantee, R.id.tv_confirm);
        return one;
    }

    /**
     * Taps the view with the given id and returns the screen that tap started, typed as next. The
     * tap itself must queue that start, since follow is called with no wait between the two.
     */
    static <T extends Activity> T open(Activity from, int id, Class<T> next) {
        click(from, id);
        return follow(next);
    }

    /** Waits for the server's replies until the app starts a screen, then starts it. */
    static <T extends Activity> T await(Class<T> next) {
        // peekNextStartedActivity only looks at the queued start intent without taking it, so
        // follow can still take it up afterwards.
        waitFor(next.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return follow(next);
    }

    /** A tap a moment after the last one (the pages ignore a second tap within 500 ms). */
    static void press(Activity screen, int id) {
        nextTap();
        click(screen, id);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void answer(Activity caller, Activity finished) {
        // The result is handed back only once the screen has called finish; otherwise the check
        // fails with the screen's simple name.
        assertTrue(finished.getClass().getSimpleName() + " is still open", finished.isFinishing());
        // receiveResult pairs the finished screen's own start intent with the caller's pending
        // request, so the caller's onActivityResult gets the request code it used, plus the result
        // code and data the finished screen set.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Runs whatever onActivityResult posted before the caller is inspected.
        idle();
    }

    static void idle() {
        // Runs every task queued on the main looper that is already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void later(long ms) {
        // Moves the main looper's clock forward by ms, running delayed tasks as they fall due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity screen, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // screen has no view with that id.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Depth-first, pre-order search: the view itself is tested first, then each child subtree in
     * index order, so the first match in layout order wins. Returns null when nothing in the tree
     * matches; a view that is not a ViewGroup only tests itself.
     */
    static View find(View view, Predicate<View> what) {
        if (what.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View find(View view, String text) {
        // Matches any TextView, Buttons and EditTexts included, whose text contains the string. A
        // partial match counts, so 求购 also finds 求购 雅马哈 P-125 电钢琴.
        return find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
    }

    static boolean has(View view, String text) {
        return find(view, text) != null;
    }

    static void assertShown(Activity screen, String text) {
        assertTrue("no " + text, has(screen.getWindow().getDecorView(), text));
    }

    /** Taps the view that shows the text, or the item around it that takes the tap. */
    static void tapText(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        // Climbs from the matched view to the nearest ancestor with a click listener, so a label
        // inside a clickable item taps the item. If no ancestor has one, the top-most view reached
        // is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    static void tapText(Activity screen, String text) {
        tapText(screen.getWindow().getDecorView(), text);
    }

    static boolean inMenu(String text) {
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Looks both at the menu's plain views and inside its lists' adapter rows, since rows that
        // are not laid out are only reachable through the adapter. Passes tap false, so nothing is
        // clicked.
        return has(menu, text) || row(menu, text, false);
    }

    static void popupText(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // getLatestPopupWindow can return a pop-up that has already been dismissed, so isShowing
        // is checked as well.
        assertTrue("no pop-up is shown", popup != null && popup.isShowing());
        // Tries the pop-up's lists first, where a matching row is item-clicked; falls back to
        // tapping a plain view that shows the text.
        if (!row(popup.getContentView(), text, true)) {
            tapText(popup.getContentView(), text);
        }
    }

    /** Taps the button of the dialog shown last that reads exactly the text. */
    static void dialogButton(String text) {
        // Uses exact equality, unlike find(view, text), so 确定 does not match a longer label that
        // contains it.
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof Button && ((Button) v).getText().toString().equals(text));
        assertNotNull("no button " + text, button);
        button.performClick();
        idle();
    }

    /**
     * Builds each row fresh from the adapter, with no convertView, so rows that are not on screen
     * are found too. The returned view is not attached to the list, so clicks on it reach only the
     * listeners the adapter set on the row itself. Throws AssertionError rather than returning
     * null.
     */
    static View row(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (has(row, text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static void tapItem(View where, String text) {
        // Fails when no list row anywhere under where shows the text; on success, the first
        // matching row has been item-clicked.
        assertTrue("no row shows " + text, row(where, text, true));
    }

    /** Taps the row that shows the text in a list of the screen, a moment after the last tap. */
    static void tapRow(Activity screen, String text) {
        nextTap();
        tapItem(screen.getWindow().getDecorView(), text);
    }

    static boolean listed(Activity screen, String text) {
        // Only adapter rows count here; text in plain views outside any list does not.
        return row(screen.getWindow().getDecorView(), text, false);
    }

    /**
     * Walks the tree looking for AdapterViews. Within one, each row is built from the adapter and
     * first searched for nested lists, so the innermost matching row is the one that is tapped.
     * Plain ViewGroups hand the search to their children in order. An AdapterView's own laid-out
     * children are never walked, and a list without an adapter counts as no match.
     */
    private static boolean row(View view, String text, boolean tap) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row(row, text, tap)) {
                    return true;
                }
                // When tap is set, the row is item-clicked with its position given as both
                // position and id. The check repeats below, so a match returns true whether or not
                // tap is set, and the search stops at the first match.
                if (has(row, text) && tap) {
                    list.performItemClick(row, i, i);
                    idle();
                }
                if (has(row, text)) {
                    return true;
                }
            }
            return false;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (row(((ViewGroup) view).getChildAt(i), text, tap)) {
                return true;
            }
        }
        return false;
    }

    /** Picks 吉他 | 民谣吉他 on the category screen the caller opens from its classification row. */
    static void pickStyle(Activity caller) {
        BusinessPubishGenreActivity genre = open(caller, R.id.classification_view, BusinessPubishGenreActivity.class);
        ExpandableListView classes = (ExpandableListView) genre.findViewById(R.id.expandablelist);
        // Builds the first group's first child view straight from the adapter, without expanding
        // the group. tapItem only taps rows of lists, so that child view must hold a list with a
        // 民谣吉他 row.
        tapItem(classes.getExpandableListAdapter().getChildView(0, 0, true, null, classes), "民谣吉他");
        answer(caller, genre);
    }

    /** Opens a picking screen from the caller's row, types into its search box if asked, and picks the entry that shows the item. */
    static void pick(Activity caller, int row, Class<? extends Activity> next, String typed, String item) {
        Activity screen = open(caller, row, next);
        // A null typed value skips the search box; otherwise the screen must have a
        // brand_edit_text view to type into.
        if (typed != null) {
            type(screen, R.id.brand_edit_text, typed);
        }
        // Passes waitFor a check on the screen's adapter rows, so an entry that only appears after
        // a server reply is found before the tap.
        waitFor(item, () -> listed(screen, item));
        tapItem(screen.getWindow().getDecorView(), item);
        answer(caller, screen);
    }

    /** Picks the first n pictures of the media store in the image picker the grid's add tile opens. */
    static void pickPictures(Activity caller, AdapterView<?> grid, int n) {
        // Clicks the item at position count − 2 as the add tile; for example, a count of 3 clicks
        // position 1. getChildAt uses the same index, which equals the adapter position only while
        // the grid shows from its first item.
        grid.performItemClick(grid.getChildAt(grid.getAdapter().getCount() - 2), grid.getAdapter().getCount() - 2, 0);
        ImageGridActivity picker = follow(ImageGridActivity.class);
        // The first GridView in the picker's layout order is taken as the media grid.
        GridView media = (GridView) find(picker.getWindow().getDecorView(), v -> v instanceof GridView);
        for (int i = 0; i < n; i++) {
            // Passes a null view, so the listener gets only the position; the first n entries in
            // grid order are picked.
            media.performItemClick(null, i, i);
        }
        // The tap on 完成 must leave the picker finishing, or answer fails.
        tapText(picker, "完成");
        answer(caller, picker);
    }

    /** Adds n pictures to the device's media store, which the image picker lists. */
    static void mediaStoreImages(int n) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < n; i++) {
            ContentValues values = new ContentValues();
            // Each entry gets its own name and a height of 30 + i pixels; for example, n = 2 gives
            // photo0.png at 40×30 and photo1.png at 40×31.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + i + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
            // insert returns the new entry's uri, and the PNG is written through it.
            // try-with-resources closes the stream even if compress throws.
            try (OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))) {
                Bitmap.createBitmap(40, 30 + i, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** A video file as the camera leaves it, with the first frame the device's decoder gives for it. */
    static String recordedVideo() throws IOException {
        // nanoTime in the name keeps the files from different calls apart.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip" + System.nanoTime() + ".mp4");
        // The content is never decoded; the file only has to exist with a length.
        Files.write(file.toPath(), new byte[4096]);
        // Registers a 32×32 frame at time 1 for this exact path, so a retriever opened on the file
        // returns that bitmap.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        return file.getPath();
    }

    /** Drags the grid cell at from onto the cell at to, as a finger does after a long press. */
    static void drag(AdapterView<?> grid, int from, int to) {
        // from and to are child indexes, so both cells must be laid out on screen.
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        // Every event lands 5 px inside the cell's top-left corner.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + 5, a.getTop() + 5, 0));
        // A full second of looper time passes with the finger down, so a long-press timeout the
        // grid posted fires before the move arrives.
        later(1000);
        // The move and up times, 600 and 700 ms after the down, keep the gesture's timestamps in
        // order; they do not follow the looper clock advanced above.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, b.getLeft() + 5, b.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));
        idle();
    }

    /** Files uploaded so far (the stand-in server's log, as the cloud storage would count them). */
    static long uploads() {
        // Counts log lines that contain 'POST /upload ', trailing space included. Callers compare
        // the count before and after an action rather than its absolute value.
        return serverLog().stream().filter(line -> line.contains("POST /upload ")).count();
    }

    /** Publishes a product (category, condition, a typed model, price, one picture) through both publish screens. */
    static BusinessPublishResultActivity publishProduct(String model, String price) throws IOException {
        // One picture goes into the media store before any screen opens, so the picker lists it.
        mediaStoreImages(1);
        TransferPublishOneActivity one = publishScreen();
        pickStyle(one);
        pick(one, R.id.condition_view, PublishConditionActivity.class, null, "八成新");
        pick(one, R.id.model_view, PublishModelActivity.class, model, model);
        type(one, R.id.et_price, price);
        pickPictures(one, (AdapterView<?>) one.findViewById(R.id.noScrollgridview), 1);
        uploadTokens(one, false);
        click(one, R.id.transfer_publish_next);
        // Uses await rather than follow, since the second screen is started only after the server
        // has answered.
        TransferPublishSecondActivity two = await(TransferPublishSecondActivity.class);
        type(two, R.id.et_publish_need, "测试用的琴 " + model);
        click(two, R.id.publish_submit_view);
        return await(BusinessPublishResultActivity.class);
    }

    /** Publishes a want-to-buy post with a title, a text and a category, from the transfer publish screen's 求购. */
    static BusinessPublishResultActivity publishNeed(String title) {
        WantToBuyPublishActivity need = open(publishScreen(), R.id.details_operation, WantToBuyPublishActivity.class);
        type(need, R.id.et_publish_title, title);
        // The text carries a link built from the post.server property, which WantBuyDetailTest
        // later reaches as a clickable span.
        type(need, R.id.et_publish_need, "预算两千，详见 " + System.getProperty("post.server") + "web/guide.html");
        pickStyle(need);
        click(need, R.id.want_to_buy_publish_submit_view);
        return await(BusinessPublishResultActivity.class);
    }

    /** My publications, from the publish result screen, once it lists the title. */
    static ListView myPublications(BusinessPublishResultActivity result, String title) {
        MyPublishActivity mine = open(result, R.id.to_myfind_page, MyPublishActivity.class);
        // The list loads from the server, so its adapter rows are checked until the title appears.
        waitFor(title + " in My publications", () -> listed(mine, title));
        // The first PullableListView in layout order is returned as the publications list.
        return (ListView) find(mine.getWindow().getDecorView(), v -> v instanceof PullableListView);
    }

    /** A want-to-buy post, opened from the home screen's 求购 entry and its list. */
    static WantBuyDetailActivity wantToBuyPost(String title) {
        MainActivity home = home();
        // nextTap spaces this tap from any earlier one, so the page does not ignore it as too
        // soon.
        nextTap();
        tapText(home, "求购");
        BusinessBuyClassesActivity needs = follow(BusinessBuyClassesActivity.class);
        waitFor(title + " in the list", () -> listed(needs, title));
        tapRow(needs, title);
        WantBuyDetailActivity post = follow(WantBuyDetailActivity.class);
        // Compares the title view for equality, so the post's own data must have arrived, not just
        // the layout.
        waitFor("the post", () -> text(post, R.id.want_to_buy_title_text).equals(title));
        return post;
    }

    /** Sends a comment (or reply) through the comment screen the page opened, and hands the result back. */
    static void comment(Activity page, String text) {
        CommentActivity comment = follow(CommentActivity.class);
        type(comment, R.id.et_content, text);
        press(comment, R.id.head_publish);
        // answer needs the comment screen finished, so this waits for that before handing the
        // result back.
        waitFor("the comment", comment::isFinishing);
        answer(page, comment);
    }
}
