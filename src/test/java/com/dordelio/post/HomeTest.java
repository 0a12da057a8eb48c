/*
 * Drives the real launcher screen end to end under Robolectric and checks that server data reaches
 * both tabs. It resolves the package's launch intent and builds MainActivity from it. It then
 * polls, through the inherited waitFor, until a seeded product title is visible. After a tap on
 * the team tab, it scrolls the posts list to a seeded post and checks that the post is actually on
 * screen.
 */
package com.dordelio.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelio.post.page.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher screen shows the seeded products on the business tab and the posts on the team tab. */
public class HomeTest extends AppTestSupport {

    @Test
    public void bothTabsShowTheServersData() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Asserting the component first proves that the manifest's launcher entry, and not only
        // the class, leads to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // The products arrive asynchronously, so the check is polled; shows searches the whole
        // decor view, so any visible TextView containing the title satisfies it.
        waitFor("the seeded products", () -> shows(home.getWindow().getDecorView(), "芬达 Stratocaster 电吉他"));

        click(home, R.id.team_layout);
        ListView posts = home.findViewById(R.id.team_page_list);
        // Both checks are needed: scrolledTo only finds the item in the adapter, while shows
        // proves a row for it was laid out and is visible.
        waitFor("the seeded team posts", () -> scrolledTo(posts, "周末广州一起排练") && shows(home.getWindow().getDecorView(), "周末广州一起排练"));
    }

    /** Scrolls the list to the item that holds the text (posts other tests made may come first); whether it has one. */
    static boolean scrolledTo(ListView list, String text) {
        // The scan runs over adapter items, not child views, so it also finds items that are far
        // off screen; String.valueOf keeps a null item from throwing.
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).contains(text)) {
                list.setSelection(i);
                // Idling the main looper for 20 ms lets the ListView lay out rows at the new
                // selection before shows inspects the view tree.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search for a visible TextView whose text contains the given string.
     */
    static boolean shows(View view, String text) {
        // A hidden parent hides its whole subtree, so returning here skips text that exists but is
        // not shown.
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
