/*
 * Exercises search from the home screen: a hot keyword opens the grouped search-all results, a
 * typed keyword is kept in history and can be cleared, a category shortcut searches one type, and
 * a category list pages as it is scrolled until the server returns an empty page. scrolledToEnd
 * imitates the end of a fling by calling the list's private scroll listener, since selecting the
 * last row alone reports no change of scroll state.
 */
package com.dordelio.post.social;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.dordelio.post.R;
import com.dordelio.post.page.MainActivity;
import com.dordelio.post.page.SearchActivity;
import com.dordelio.post.page.SearchAllActivity;
import com.dordelio.post.page.SearchDetailActivity;
import com.dordelio.post.page.TeamPageDetailActivity;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search: hot keywords and history, the "search all" sections, one category paged. */
public class SearchTest extends SocialSupport {

    @Test
    public void aHotKeywordFindsPostsInSectionsThatOpenTheirDetail() {
        MainActivity home = start(MainActivity.class);
        click(home, R.id.view_search);
        SearchActivity search = follow(SearchActivity.class);
        waitShown(search, "电钢琴");
        tap(search, "电钢琴");
        SearchAllActivity all = follow(SearchAllActivity.class);
        waitListed(all, R.id.elv_search_list, "求购 雅马哈 P-125 电钢琴");
        assertTrue(scrollTo(all, R.id.elv_search_list, "电钢琴多久需要保养一次？"));
        tap(all, "电钢琴多久需要保养一次？");
        assertEquals("202", follow(TeamPageDetailActivity.class).getIntent().getStringExtra("transaction_id"));
    }

    @Test
    public void historyIsKeptAndClearedAndShortcutsSearchOneCategory() {
        SearchActivity search = start(SearchActivity.class);
        EditText box = search.findViewById(R.id.et_search);
        box.setText("电吉他");
        // Typing alone, before Enter, must already show the category shortcuts.
        assertTrue(search.findViewById(R.id.view_searching).isShown()); // the category shortcuts
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        SearchAllActivity all = follow(SearchAllActivity.class);
        waitShown(all, "芬达 Stratocaster 电吉他");
        // A fresh SearchActivity is started to confirm that the keyword outlived the first screen.
        search = start(SearchActivity.class); // the keyword is in the history
        assertTrue(shows(search, "电吉他"));
        nextTap();
        click(search, R.id.tv_clear);
        assertFalse(shows(search, "电吉他"));

        ((EditText) search.findViewById(R.id.et_search)).setText("鼓");
        nextTap();
        click(search, R.id.view_sell);
        SearchDetailActivity sells = follow(SearchDetailActivity.class);
        waitShown(sells, "罗兰 TD-17KV 电子鼓");
        // The sell shortcut limits results to sell posts, so no row may show 求购.
        assertFalse(shows(sells, "求购"));
    }

    @Test
    public void aCategoryPagesUntilAnEmptyPage() throws Exception {
        SearchDetailActivity sells = start(SearchDetailActivity.class, new android.content.Intent()
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), SearchDetailActivity.class)
                .putExtra("keyword", "吉他").putExtra("type", "3"));
        waitShown(sells, "加载完成");
        AbsListView list = sells.findViewById(R.id.lv_search_list);
        scrolledToEnd(list);
        waitShown(sells, "已经没有更多了");
        // page=2 together with type=3 in the log shows the scroll asked for the next page of the
        // same category.
        assertTrue(requested("api/v1/search/all", "page=2", "type=3"));
    }

    /** The list comes to rest at its end, as after a fling. */
    static void scrolledToEnd(AbsListView list) throws Exception {
        // setSelection jumps to the last row but sends no scroll-state change, so the listener is
        // read by reflection from AbsListView's private mOnScrollListener field and told the list
        // came to rest; if no listener is set, the call fails with a NullPointerException.
        list.setSelection(list.getCount() - 1);
        idle();
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
    }
}
