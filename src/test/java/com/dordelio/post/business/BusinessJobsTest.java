/*
 * Walks the product browsing screens: the home feed, class lists with sort and filter, the
 * want-to-buy list, a selection album, nearby people, banner web pages, advert routing and the
 * publish picker. Static helpers tap the way a user would. pause wipes the record of started
 * screens and waits out the double-tap guard, so started afterwards reads only what the next tap
 * opened. tapText, tapItem and find locate views by their shown text. Results come back by hand
 * through answer, which idles the main looper afterwards. requests counts matching POST lines in
 * the server log, so tests compare counts before and after an action.
 */
package com.dordelio.post.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordelio.post.AppTestSupport;
import com.dordelio.post.R;
import com.dordelio.post.page.BannerActivity;
import com.dordelio.post.page.BusinessBlankActivity;
import com.dordelio.post.page.BusinessBuyClassesActivity;
import com.dordelio.post.page.BusinessClassesActivity;
import com.dordelio.post.page.BusinessColorActivity;
import com.dordelio.post.page.BusinessFilterActivity;
import com.dordelio.post.page.BusinessFilterTypeActivity;
import com.dordelio.post.page.BusinessPubishGenreActivity;
import com.dordelio.post.page.BusinessPublishResultActivity;
import com.dordelio.post.page.BusinessSelectionActivity;
import com.dordelio.post.page.MyPublishActivity;
import com.dordelio.post.adapter.BusinessTypeAdapter;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.page.ChooseAddress;
import com.dordelio.post.page.ChooseCity;
import com.dordelio.post.page.FindSelectionActivity;
import com.dordelio.post.page.MainActivity;
import com.dordelio.post.page.MoreNearbyActivity;
import com.dordelio.post.page.MyAccountActivity;
import com.dordelio.post.page.RegisterActivityNew;
import com.dordelio.post.page.TeamPageDetailActivity;
import com.dordelio.post.page.TransferPublishOneActivity;
import com.dordelio.post.page.WantBuyDetailActivity;
import com.dordelio.post.page.WantSellDetailActivity;
import com.dordelio.post.page.WantToBuyPublishActivity;
import com.dordelio.post.ui.SharePopupWindow;
import com.dordelio.post.ui.WebViewWithProgress;
import com.dordelio.post.umeng.ShareInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The product browsing jobs, each through the app's screens against the stand-in server. */
public class BusinessJobsTest extends AppTestSupport {

    /** Home feed: pull-down refresh, the container strips, paging to the end, to-top, a product card. */
    @Test
    public void homeFeed() {
        MainActivity home = home();
        ListView list = home.findViewById(R.id.business_list);
        GridView grid = home.findViewById(R.id.product_grid);
        // Both counts are taken before the pull-down, so the refresh can be proven to send a new
        // page-1 request without changing the number of products.
        int products = grid.getAdapter().getCount(), refreshes = requests("product", "page=1");
        // Drags the outer pull-to-refresh view downward from y 100 to y 700, the gesture that
        // starts a refresh.
        drag(home.findViewById(R.id.business_list_view), 100, 700);
        waitFor("the refresh", () -> requests("product", "page=1") > refreshes && "刷新成功".equals(text(home, R.id.refresh_state_tv)));
        // A refresh replaces the products rather than appending them, so the count is unchanged.
        assertEquals(products, grid.getAdapter().getCount());

        // Scrolls until the lower strip shows; find skips views that are not visible, so both
        // strips must be on screen for strip to find them.
        scrollTo(list, "热门组队");
        ViewGroup review = strip(list, "精选好琴"), team = strip(list, "热门组队");
        tapText(review, "芬达 Stratocaster 电吉他");
        assertEquals("103", started(WantSellDetailActivity.class).getStringExtra("transaction_id"));
        tapText(team, "周末广州一起排练");
        assertEquals("203", started(TeamPageDetailActivity.class).getStringExtra("transaction_id"));
        tapText(review, "更多");
        assertEquals("402", started(BusinessSelectionActivity.class).getStringExtra("container_id"));
        tapText(team, "更多");
        assertEquals("403", started(FindSelectionActivity.class).getStringExtra("container_id"));

        // Paging to the end must send at least one page-2 request beyond those already logged.
        int pages = requests("product", "page=2");
        toEnd(list, R.id.loadstate_tv_down);
        assertTrue(requests("product", "page=2") > pages);
        // After scrolling down the to-top button shows; tapping it returns to the first row and
        // hides it again.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_totop).getVisibility());
        click(home, R.id.iv_totop);
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(View.GONE, home.findViewById(R.id.iv_totop).getVisibility());

        tapItem(grid, "雅马哈 FG800 民谣吉他");
        assertEquals("101", started(WantSellDetailActivity.class).getStringExtra("transaction_id"));
    }

    /** Class list: a class tag, the sort popup, then a filter (style, price, brand, condition) shown as active. */
    @Test
    public void classList() {
        BusinessClassesActivity classes = guitars();
        GridView grid = classes.findViewById(R.id.product_grid);
        ListView list = classes.findViewById(R.id.business_list);

        tap(classes, R.id.ll_order);
        // The sort list lives in the popup that ll_order opened.
        tapItem(popup().getContentView().findViewById(R.id.list_order), "价格从高到低");
        // Descending price must put the Stratocaster ahead of the FG800 in the grid's order.
        waitFor("the dearest first", () -> titles(grid).indexOf("芬达 Stratocaster 电吉他") >= 0
                && titles(grid).indexOf("芬达 Stratocaster 电吉他") < titles(grid).indexOf("雅马哈 FG800 民谣吉他"));

        BusinessFilterActivity filter = open(classes, R.id.ll_filter, BusinessFilterActivity.class);
        tapText(filter.findViewById(R.id.grid_type), "电吉他");
        // Brand and condition are picked on screens the filter opens for a result; submit hands
        // each answer back to the filter, not to the class list.
        BusinessBlankActivity brands = open(filter, R.id.view_blank, BusinessBlankActivity.class);
        tapText(brands.findViewById(R.id.list_select), "芬达/美国电吉他与音箱品牌");
        submit(filter, brands, R.id.tv_submit);
        BusinessColorActivity colors = open(filter, R.id.view_color, BusinessColorActivity.class);
        tapText(colors.findViewById(R.id.list_select), "八成新");
        submit(filter, colors, R.id.tv_submit);
        // The brand row shows a long label, but the filter shows only the short brand name.
        assertEquals("芬达", text(filter, R.id.tv_blank_name));
        type(filter, R.id.et_min_price, "5000");
        type(filter, R.id.et_max_price, "6000");
        // This answer goes to the class list, which reloads with the filter.
        submit(classes, filter, R.id.tv_submit);
        waitFor("the filtered list", () -> titles(grid).equals(list("芬达 Stratocaster 电吉他")));
        assertEquals("已筛选", text(classes, R.id.tv_filter));
        // While a filter is active the list drops its header and has no data rows besides footers,
        // leaving only the grid.
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    /** Want-to-buy list: the 求购 tag, a city, a category, then a row and an avatar. */
    @Test
    public void wantToBuyList() {
        MainActivity home = home();
        tapText(home.findViewById(R.id.gl), "求购");
        BusinessBuyClassesActivity needs = follow(BusinessBuyClassesActivity.class);
        ListView list = needs.findViewById(R.id.buy_list);
        waitFor("the needs", () -> titles(list).contains("求购 雅马哈 P-125 电钢琴") && titles(list).contains("求购 过载效果器"));

        ChooseAddress address = open(needs, R.id.ll_location_city, ChooseAddress.class);
        ListView provinces = address.findViewById(R.id.listview_choose_province);
        waitFor("the provinces", () -> provinces.getAdapter() != null && provinces.getAdapter().getCount() > 1);
        tapItem(provinces, "广东省");
        ChooseCity city = follow(ChooseCity.class);
        tapItem(city.findViewById(R.id.listview_province_all_city), "广州市");
        // The city answer goes back to the province screen first, which then answers the needs
        // list.
        answer(address, city);
        answer(needs, address);
        // Only the Guangzhou need remains after the city filter.
        waitFor("the needs in Guangzhou", () -> titles(list).contains("求购 雅马哈 P-125 电钢琴") && !titles(list).contains("求购 过载效果器"));
        assertEquals("广州市", text(needs, R.id.tv_location_city));

        BusinessFilterTypeActivity types = open(needs, R.id.ll_filter, BusinessFilterTypeActivity.class);
        ExpandableListView classes = types.findViewById(R.id.expandablelist);
        classes.expandGroup(1);
        // The child row is built straight from the adapter for group 1, child 0, to reach the grid
        // of styles inside it.
        GridView styles = classes.getExpandableListAdapter().getChildView(1, 0, true, null, classes).findViewById(R.id.business_pubilsh_child_grid);
        tapItem(styles, "电钢琴");
        answer(needs, types);
        // Every row's product_style_name must be 电钢琴, not just the one need checked by title.
        waitFor("the digital pianos", () -> titles(list).contains("求购 雅马哈 P-125 电钢琴")
                && values(list, "product_style_name").stream().allMatch("电钢琴"::equals));
        assertEquals("电钢琴", text(needs, R.id.tv_filter));

        tapItem(list, "求购 雅马哈 P-125 电钢琴");
        assertEquals("104", started(WantBuyDetailActivity.class).getStringExtra("transaction_id"));
        // Clears the intent the row tap started, so the next started call sees only the avatar's.
        pause();
        list.getChildAt(0).findViewById(R.id.item_head_img).performClick();
        // The avatar of the first row opens the account screen of user 3.
        assertEquals("3", started(MyAccountActivity.class).getStringExtra("user_id"));
    }

    /** Selection album: the strip's "more", its products paged to the end, its header, sharing. */
    @Test
    public void selectionAlbum() {
        MainActivity home = home();
        ListView feed = home.findViewById(R.id.business_list);
        scrollTo(feed, "精选好琴");
        tapText(strip(feed, "精选好琴"), "更多");
        BusinessSelectionActivity album = follow(BusinessSelectionActivity.class);
        GridView grid = album.findViewById(R.id.grid_products);
        waitFor("the album", () -> titles(grid).equals(list("芬达 Stratocaster 电吉他", "雅马哈 FG800 民谣吉他", "罗兰 TD-17KV 电子鼓")));
        // The album scrolls in its own scroll view, so that view is dragged to the end.
        toEnd(album.findViewById(R.id.scroll_view), R.id.loadstate_tv_down);
        // Paging to the end brings no extra products: the album still holds its three.
        assertEquals(3, grid.getAdapter().getCount());

        tap(album, R.id.iv_top_bg);
        assertEquals("2", started(MyAccountActivity.class).getStringExtra("user_id"));
        tap(album, R.id.view_share);
        // The share window was filled with the album's title before it is used.
        assertEquals("精选好琴", shared().shareTitle);
        tapText(popup().getContentView(), "微信");
        // Sharing to 微信 must report success through a toast.
        waitFor("the share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Nearby people: the team tab's block, a profile, hiding and showing oneself, the block following. */
    @Test
    public void nearbyPeople() {
        // Nearby people is used logged in, so the test logs in first.
        login(PHONE_A, PASSWORD);
        MainActivity home = home();
        tap(home, R.id.team_layout);
        View block = home.findViewById(R.id.find_nearby_people);
        waitFor("the nearby block", () -> find(block, "小雨") != null);

        MoreNearbyActivity nearby = open(home, R.id.nearby_off_view, MoreNearbyActivity.class);
        ListView people = nearby.findViewById(R.id.track_list_view);
        waitFor("the people", () -> people.getAdapter().getCount() > 1);
        tapItem(people, "小雨");
        assertEquals("3", started(MyAccountActivity.class).getStringExtra("user_id"));
        tap(nearby, R.id.off_nearby);
        // Hiding oneself swaps in the off_nearby_view panel.
        waitFor("hidden", () -> nearby.findViewById(R.id.off_nearby_view).getVisibility() == View.VISIBLE);
        back(home, nearby);
        // Back from the nearby screen, home shows 已关闭 and hides the block.
        waitFor("the block closed", () -> "已关闭".equals(text(home, R.id.display_neraby_state)) && !block.isShown());

        MoreNearbyActivity again = open(home, R.id.nearby_off_view, MoreNearbyActivity.class);
        tap(again, R.id.on_nearby);
        // Showing oneself again brings back the off_nearby button, the way to hide once more.
        waitFor("shown", () -> again.findViewById(R.id.off_nearby).getVisibility() == View.VISIBLE);
        back(home, again);
        // Back on home the block shows again with 小雨 in it.
        waitFor("the block open", () -> find(block, "小雨") != null && block.isShown());
    }

    /** Web page: a banner opens the served page; its share, its tel: link and its JS bridge. */
    @Test
    public void webPage() throws Exception {
        MainActivity home = home();
        tapBanner(home.findViewById(R.id.vp));
        BannerActivity page = follow(BannerActivity.class);
        WebView web = ((WebViewWithProgress) page.findViewById(R.id.details_web)).getWebView();
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/web/guide.html"));
        // The page is fetched directly, so the test can read its title and links as the WebView
        // would get them.
        String html = fetch(url);
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(html);
        assertTrue(html, title.find());

        // the page finished: the app asks it for its share data, which the page's script hands to the bridge
        WebViewClient client = shadowOf(web).getWebViewClient();
        // onPageFinished is called by hand; the app answers by loading a javascript: URL that
        // calls window.local_obj.showSource.
        client.onPageFinished(web, url);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("window.local_obj.showSource("));
        Object bridge = shadowOf(web).getJavascriptInterface("local_obj");
        // Passes what the page's script would pass: the page title in the fourth argument,
        // "undefined" in the others.
        call(bridge, "showSource", "undefined", "undefined", "undefined", title.group(1), "undefined");
        tap(page, R.id.tv_share);
        assertEquals("新手指南", shared().shareTitle);
        popup().dismiss();

        Matcher tel = Pattern.compile("href=\"(tel:[0-9]+)\"").matcher(html);
        assertTrue(tel.find());
        // Clears earlier started screens, so the next started intent is the dialer's.
        pause();
        // The client claims the tel: link and starts the dialer instead of loading it.
        assertTrue(client.shouldOverrideUrlLoading(web, tel.group(1)));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        // Takes the first toAppPage call written in the page's HTML, with its three word
        // arguments.
        Matcher js = Pattern.compile("local_obj\\.toAppPage\\('(\\w+)','(\\w+)','(\\w+)'\\)").matcher(html);
        assertTrue(js.find());
        call(bridge, "toAppPage", js.group(1), js.group(2), js.group(3));
        assertEquals("103", started(WantSellDetailActivity.class).getStringExtra("transaction_id"));

        // a page opened without a title takes the page's own, which the bridge hands over on its own thread
        BannerActivity untitled = start(BannerActivity.class, new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class)
                .putExtra("link_url", url));
        Object untitledBridge = shadowOf(((WebViewWithProgress) untitled.findViewById(R.id.details_web)).getWebView())
                .getJavascriptInterface("local_obj");
        java.lang.reflect.Method showSource = untitledBridge.getClass().getMethod("showSource",
                String.class, String.class, String.class, String.class, String.class);
        showSource.setAccessible(true);
        // The bridge call runs on another thread, as a WebView calls a JavaScript interface; get
        // waits for it and rethrows any failure.
        java.util.concurrent.FutureTask<Object> script = new java.util.concurrent.FutureTask<>(() -> showSource.invoke(untitledBridge,
                "undefined", "undefined", "undefined", title.group(1), "undefined"));
        new Thread(script).start();
        script.get();
        // The title is set on the screen only after the main looper runs, so it is waited for.
        waitFor("the page's title", () -> title.group(1).equals(text(untitled, R.id.tv_title)));
    }

    /** Advert routing: banners and advert tiles to web pages, details, selection lists and the publish screens behind the login gate. */
    @Test
    public void advertRouting() {
        MainActivity home = home();
        ViewPager banners = home.findViewById(R.id.vp);
        tapBanner(banners);
        Intent web = started(BannerActivity.class);
        assertEquals("新手指南", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("link_url").endsWith("/web/guide.html"));
        // Moves to the next banner without animation, so tapBanner finds it in view at once.
        banners.setCurrentItem(banners.getCurrentItem() + 1, false);
        tapBanner(banners);
        assertEquals("103", started(WantSellDetailActivity.class).getStringExtra("transaction_id"));

        tap(home, R.id.view1);
        assertTrue(started(BannerActivity.class).getStringExtra("link_url").endsWith("/web/guide.html"));
        tap(home, R.id.view4);
        assertEquals("402", started(BusinessSelectionActivity.class).getStringExtra("container_id"));
        tap(home, R.id.view2);
        // Without login the publish tile is sent to the landing screen.
        started(RegisterActivityNew.class);

        login(PHONE_A, PASSWORD);
        tap(home, R.id.view2);
        // Once logged in the same tile opens the publish screen.
        started(TransferPublishOneActivity.class);
        tap(home, R.id.view3);
        started(WantToBuyPublishActivity.class);

        tap(home, R.id.team_layout);
        ListView team = home.findViewById(R.id.team_page_list);
        // The team tab's banner loads after the tab opens, so its adapter is waited for.
        waitFor("the team banner", () -> ((ViewPager) team.findViewById(R.id.vp)).getAdapter().getCount() > 0);
        tapBanner(team.findViewById(R.id.vp));
        assertEquals("201", started(TeamPageDetailActivity.class).getStringExtra("transaction_id"));
    }

    /** Publish category picker (classes from the server when none are cached) and the publish result screen. */
    @Test
    public void publishPickerAndResult() {
        login(PHONE_B, PASSWORD);
        MainActivity home = home();
        tap(home, R.id.view3);
        WantToBuyPublishActivity publish = follow(WantToBuyPublishActivity.class);
        // Blanks the cached product classes, so opening the picker must fetch them from the
        // server.
        Mysharedpreference.mysharedpreference(publish, "product_classes", "", "product_classes");
        int asked = requests("product/class/classes", "uid=3");
        BusinessPubishGenreActivity genre = open(publish, R.id.classification_view, BusinessPubishGenreActivity.class);
        ExpandableListView classes = genre.findViewById(R.id.expandablelist);
        waitFor("the classes", () -> classes.getExpandableListAdapter().getGroupCount() == 4);
        // Exactly one classes request was sent for the picker.
        assertEquals(asked + 1, requests("product/class/classes", "uid=3"));
        classes.expandGroup(0);
        tapItem(classes.getExpandableListAdapter().getChildView(0, 0, true, null, classes).findViewById(R.id.business_pubilsh_child_grid), "电吉他");
        answer(publish, genre);
        // The publish screen shows the chosen class and style joined by " | ".
        assertEquals("吉他 | 电吉他", text(publish, R.id.classification_text));

        // the screen the publish screens start once the post is saved
        Intent saved = new Intent(publish, BusinessPublishResultActivity.class)
                .putExtra("product_style_id", "12").putExtra("IsEdit", "false").putExtra("product_type", "2");
        BusinessPublishResultActivity result = start(BusinessPublishResultActivity.class, saved);
        GridView grid = result.findViewById(R.id.business_publish_result_gridview);
        waitFor("the recommendations", () -> titles(grid).contains("芬达 Stratocaster 电吉他"));
        tapItem(grid, "芬达 Stratocaster 电吉他");
        assertEquals("103", started(WantSellDetailActivity.class).getStringExtra("transaction_id"));
        tap(result, R.id.to_myfind_page);
        assertEquals("0", started(MyPublishActivity.class).getStringExtra("type"));
        // Going to 我的发布 opens it with type "0" and finishes the result screen.
        assertTrue(result.isFinishing());
    }

    /** The filter's answer is what the class list shows and sends; reopened it shows it; cleared, the list is whole again. */
    @Test
    public void filterAnswerPriceBoundsAndClear() {
        BusinessClassesActivity classes = guitars();
        GridView grid = classes.findViewById(R.id.product_grid);
        ListView list = classes.findViewById(R.id.business_list);
        BusinessFilterActivity filter = open(classes, R.id.ll_filter, BusinessFilterActivity.class);
        tapText(filter.findViewById(R.id.grid_type), "民谣吉他");
        type(filter, R.id.et_min_price, "1200");
        // Equal minimum and maximum of 1200: the guitar priced at exactly 1200 must remain, so
        // both bounds are inclusive.
        type(filter, R.id.et_max_price, "1200");
        submit(classes, filter, R.id.tv_submit);
        waitFor("the 1200 guitar, bounds included", () -> titles(grid).equals(list("雅马哈 FG800 民谣吉他")));
        assertEquals("已筛选", text(classes, R.id.tv_filter));

        BusinessFilterActivity again = open(classes, R.id.ll_filter, BusinessFilterActivity.class);
        // Reopened, the filter shows the values last applied: the minimum price and the first
        // style as selected.
        assertEquals("1200", text(again, R.id.et_min_price));
        assertEquals(0, ((BusinessTypeAdapter) ((GridView) again.findViewById(R.id.grid_type)).getAdapter()).getSelectedItem());
        tap(again, R.id.tv_clear);
        submit(classes, again, R.id.tv_submit);
        waitFor("all guitars", () -> titles(grid).containsAll(list("雅马哈 FG800 民谣吉他", "芬达 Stratocaster 电吉他")));
        assertEquals("筛选", text(classes, R.id.tv_filter));
        // With the filter cleared the list gets its header back, and container rows load again.
        assertEquals(1, list.getHeaderViewsCount());
        waitFor("the containers", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    /** An empty page ends paging: no more requests until a pull-down refresh starts again from page 1. */
    @Test
    public void pagingEndsUntilRefresh() {
        BusinessClassesActivity classes = guitars();
        ListView list = classes.findViewById(R.id.business_list);
        toEnd(list, R.id.loadstate_tv_down);
        // Paging past the last page keeps the containers row in the list.
        assertTrue("the containers row stays", list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        int sent = requests("product", "product_class_id=1");
        // A further drag once paging has ended must send no request, checked by the unchanged
        // count.
        drag(list, 600, 100);
        settle();
        assertEquals(sent, requests("product", "product_class_id=1"));

        // Goes back to the top so the pull-down below can start a refresh.
        tap(classes, R.id.head_top);
        drag(classes.findViewById(R.id.business_list_view), 100, 700);
        waitFor("the refresh", () -> "刷新成功".equals(text(classes, R.id.refresh_state_tv)));
        // The refresh resets the load-state line, so paging can run again.
        assertEquals("加载完成", text(classes, R.id.loadstate_tv_down));
        toEnd(list, R.id.loadstate_tv_down);
        // At least two new requests: the refresh's page 1 and at least one page after it.
        assertTrue(requests("product", "product_class_id=1") > sent + 1);
    }

    // ---- helpers ----

    /** The class list of the 吉他 tag, loaded. */
    static BusinessClassesActivity guitars() {
        MainActivity home = home();
        tapText(home.findViewById(R.id.gl), "吉他");
        BusinessClassesActivity classes = follow(BusinessClassesActivity.class);
        GridView grid = classes.findViewById(R.id.product_grid);
        waitFor("the guitars", () -> titles(grid).containsAll(list("雅马哈 FG800 民谣吉他", "芬达 Stratocaster 电吉他")));
        return classes;
    }

    /** The launcher screen on its business tab, with the feed loaded. */
    static MainActivity home() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Started with the package's launch intent, as the launcher would start it.
        MainActivity home = start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        GridView grid = home.findViewById(R.id.product_grid);
        waitFor("the home feed", () -> grid.getAdapter().getCount() > 0 && home.findViewById(R.id.gl) != null
                && ((ViewGroup) home.findViewById(R.id.gl)).getChildCount() > 0);
        // Lets the home screen's remaining requests finish before the test acts.
        settle();
        return home;
    }

    static void tap(Activity screen, int id) {
        pause();
        click(screen, id);
    }

    /** Taps a view and starts the screen it opened. */
    static <T extends Activity> T open(Activity from, int id, Class<T> next) {
        pause();
        click(from, id);
        return follow(next);
    }

    /** Taps the view that finishes a screen with its answer, and hands the answer back. */
    static void submit(Activity caller, Activity screen, int id) {
        pause();
        click(screen, id);
        answer(caller, screen);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void answer(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished screen's own intent serves as the request, so it must be the intent the
        // caller started it with.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Runs what the caller posted while handling the result, so its views are up to date when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the last tap asked for, as an intent. */
    static Intent started(Class<? extends Activity> screen) {
        // Takes the intent off the record, so each call sees the next screen started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps the shown view with this text (its clickable parent, or its row). */
    static void tapText(View root, String text) {
        View v = find(root, text);
        assertNotNull("nothing shows " + text, v);
        pause();
        // Climbs from the text view toward the root: the first view with a click listener is
        // clicked, or a row in a list or grid gets an item click at its position.
        for (; v != null; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> parent = (AdapterView<?>) v.getParent();
                int at = parent.getPositionForView(v);
                parent.performItemClick(v, at, parent.getItemIdAtPosition(at));
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a list or grid that shows the text, scrolled into view. */
    static void tapItem(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row fresh from the adapter, so rows scrolled out of view are searched
            // too.
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                pause();
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row shows " + text);
    }

    static View find(View v, String text) {
        // Invisible and gone views, with everything under them, are skipped, so only what the user
        // could see is matched.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Depth first in child order, so the first matching view in layout order wins.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Goes back from a screen, handing its answer to the screen that started it. */
    static void back(Activity caller, Activity screen) {
        pause();
        screen.onBackPressed();
        answer(caller, screen);
    }

    /** Taps the banner page in view. */
    static void tapBanner(ViewPager pager) {
        // Measures and lays the pager out at its current size so its pages have positions to
        // compare.
        pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
        pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one in view.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pause();
                pager.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no banner in view");
    }

    /** What the share window shown last would share. */
    static ShareInfo shared() {
        try {
            // The share data sits in a private field of the share window, so it is read by
            // reflection from the popup shown last.
            java.lang.reflect.Field f = SharePopupWindow.class.getDeclaredField("mShareInfo");
            f.setAccessible(true);
            return (ShareInfo) f.get(popup());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A call from the page's script to the object the screen registered for it. */
    static void call(Object bridge, String method, String... args) {
        try {
            // Every bridge method called takes only strings, so the signature is one String per
            // argument.
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            java.lang.reflect.Method m = bridge.getClass().getMethod(method, types);
            // Lets invoke reach the method even when the bridge's class is not public.
            m.setAccessible(true);
            pause();
            m.invoke(bridge, (Object[]) args);
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The page as the WebView gets it from the server. */
    static String fetch(String url) throws java.io.IOException {
        // A plain GET to the same URL; a status other than 200 fails the test before the body is
        // read.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The strip row of the feed with this title. */
    static ViewGroup strip(ListView list, String title) {
        View t = find(list, title);
        assertNotNull("no strip " + title, t);
        // Climbs from the title until the parent is the list itself, which gives the row holding
        // the strip.
        while (t.getParent() != list) {
            t = (View) t.getParent();
        }
        return (ViewGroup) t;
    }

    /** The titles a list or grid holds, in order. */
    static List<String> titles(AdapterView<?> list) {
        List<String> needs = values(list, "product_need_title");
        // Want-to-buy rows carry product_need_title; other rows lack it and give "null", in which
        // case product_title is read instead.
        return needs.contains("null") ? values(list, "product_title") : needs;
    }

    static List<String> values(AdapterView<?> list, String key) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item must be a Map; a missing key comes out as the text "null".
            out.add(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get(key)));
        }
        return out;
    }

    static List<String> list(String... items) {
        return java.util.Arrays.asList(items);
    }

    /** Scrolls the list with the finger until a row shows the text. */
    static void scrollTo(ListView list, String text) {
        // At most ten upward drags of 150 pixels each; if the text never shows, the caller's later
        // lookups fail.
        for (int i = 0; i < 10 && find(list, text) == null; i++) {
            drag(list, 500, 350);
        }
    }

    /** Scrolls the list with the finger until its load-state line says there is no more. */
    static void toEnd(View list, int state) {
        // At most twenty upward drags of 500 pixels, each followed by settle so the next page can
        // load, then the end text must be shown.
        for (int i = 0; i < 20 && !"已经没有更多了".equals(text(list.getRootView(), state)); i++) {
            drag(list, 600, 100);
            settle();
        }
        assertEquals("已经没有更多了", text(list.getRootView(), state));
    }

    /** A finger moving from one height to another over the view. */
    static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves at even steps, 100 ms apart: from y 100 to y 700 they land at 160, 220 and
            // so on up to 700, and the lift comes at 2000 ms.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails unless a popup was shown and is still on screen.
        assertTrue(popup != null && popup.isShowing());
        return popup;
    }

    static String text(Activity screen, int id) {
        // Looks in the window's decor view, so any view in the screen's window is found.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Requests the server logged for this api/v2 path whose parameters include the given one. */
    static int requests(String path, String param) {
        int n = 0;
        for (String line : serverLog()) {
            // The parameter must follow "{" or a space and be followed by "," or "}", so "page=1"
            // does not also count "page=10".
            if (line.contains("POST /api/v2/" + path + " {") && line.matches(".*[{ ]" + param + "[,}].*")) {
                n++;
            }
        }
        return n;
    }

    /** Taps come slower than the app's double-tap guard (500 ms). */
    static void pause() {
        // Forgets screens started earlier, so started sees only what the next tap opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        nextTap();
    }
}
