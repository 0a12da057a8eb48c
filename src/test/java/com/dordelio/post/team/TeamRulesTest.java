/*
 * Drives the app's screens under Robolectric against the live server to check the team-post rules:
 * likes, comment paging, the owner's menu and pin limit, ShowTime video upload, and review-state
 * labels. Each test seeds records through the server with call and post from TeamScreens, often as
 * the second user through session, then logs the app in as the first user and walks the screens
 * with tap, follow, waitFor and returnTo. Titles carry System.nanoTime so each run's post is
 * distinct. Every title passed through made is deleted after the test by deleteMadePosts. The row
 * helpers here return plain lists, so one assertion compares a row's whole shown state.
 */
package com.dordelio.post.team;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.page.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the team-post jobs rest on. */
public class TeamRulesTest extends TeamScreens {

    /** Hearts toggle the like and its count, and the row shows the detail's outcome; likers beyond the row (narrow screen) open the list. */
    @Test
    @Config(qualifiers = "w150dp-h720dp")
    public void likeTogglesHeartAndCount() {
        // The second user posts and likes from her own session before the app logs in, so the post
        // starts with one liker who is not the app user.
        String[] her = session(PHONE_B);
        String title = "两个人点赞的帖 " + System.nanoTime();
        // The post id returned by post feeds the like; this single call on lover/addorcancel adds
        // her like.
        call(her, "lover/addorcancel", "to_content_type", "1", "to_content_id", post(her, title, ""));
        login(PHONE_A, PASSWORD);
        MainActivity home = home();
        ListView list = home.findViewById(R.id.team_page_list);
        // A heart is compared as the pair [count, icon text]: 1 with only her like, 2 once the app
        // user's is added. The icon strings come from resources, so the check holds whatever the
        // resources contain.
        List<Object> liked = Arrays.asList(2, home.getString(R.string.love_click)), unliked = Arrays.asList(1, home.getString(R.string.love_ic));
        assertEquals(unliked, heart(list, title));
        // The row is looked up again before each tap because position re-lays out the list, which
        // may have given the row a new child view.
        tap(row(list, "title", title).findViewById(R.id.find_item_lovers_ic));
        waitFor("the like", () -> heart(list, title).equals(liked));
        tap(row(list, "title", title).findViewById(R.id.find_item_lovers_ic));
        waitFor("the unlike", () -> heart(list, title).equals(unliked));

        TeamPageDetailActivity detail = detail(list, title);
        waitFor("her like", () -> "1".equals(text(detail, R.id.love_people_num)));
        assertEquals(View.GONE, detail.findViewById(R.id.phone_more).getVisibility());
        tap(detail.findViewById(R.id.love_click));
        // The w150dp qualifier leaves room for a single liker photo, so a second liker puts one
        // photo in the row and shows phone_more.
        waitFor("two likers, one shown", () -> "2".equals(text(detail, R.id.love_people_num))
                && detail.findViewById(R.id.phone_more).getVisibility() == View.VISIBLE);
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.love_people_photo)).getChildCount());
        tap(detail.findViewById(R.id.phone_more));
        ListView all = follow(MoreLoverActivity.class).findViewById(R.id.lv_lover);
        // The full likers list must hold both users' names, including the one not shown in the
        // detail's photo row.
        waitFor("all likers", () -> has(all, "user_name", "阿杰") && has(all, "user_name", "小雨"));
        // Back on the detail, unliking brings the count back to her single like.
        tap(detail.findViewById(R.id.love_click));
        waitFor("the unlike", () -> "1".equals(text(detail, R.id.love_people_num)));
        tap(detail.findViewById(R.id.head_back));
        // returnTo passes the finished detail's result to the home screen; the row must then show
        // the unliked pair, so the feed reflects changes made in the detail.
        returnTo(home, detail);
        assertEquals("liked and unliked in the detail", unliked, heart(list, title));
    }

    /**
     * number parses the trimmed count text, and a blank count makes it throw rather than compare.
     */
    static List<Object> heart(ListView list, String title) {
        View row = row(list, "title", title);
        return Arrays.asList(number(row, R.id.find_item_lovers_num), ((TextView) row.findViewById(R.id.find_item_lovers_ic)).getText().toString());
    }

    /** The detail shows 20 comments and opens the rest; all comments page by 10; a reply reloads from page 1. */
    @Test
    public void commentPaging() {
        String[] her = session(PHONE_B);
        String title = "评论很多的帖 " + System.nanoTime();
        String id = post(her, title, "");
        // 23 comments: more than the detail's 20, and two full pages of 10 plus a partial page of
        // 3.
        for (int i = 1; i <= 23; i++) {
            call(her, "comment/add", "to_content_type", "1", "to_content_id", id, "comment_content", "第" + i + "条");
        }
        login(PHONE_A, PASSWORD);
        TeamPageDetailActivity detail = detail(home().findViewById(R.id.team_page_list), title);
        waitFor("the comments", () -> ((ListView) detail.findViewById(R.id.comment_boby)).getCount() == 20);
        // The header shows the full count, 23, separated by a tab, while the list stops at 20.
        assertEquals("全部评论\t23", text(detail, R.id.business_comment_text));
        assertEquals("点击查看更多评论", text(detail, R.id.tv_more_comments));

        tap(detail.findViewById(R.id.tv_more_comments));
        AllCommentsActivity all = follow(AllCommentsActivity.class);
        ListView pages = all.findViewById(R.id.comments_list_view);
        // Each pass waits for the loaded size and then scrolls to the footer to load the next
        // page: 10, then 20, then 23. A page that never loads stops the test at that count.
        for (int shown : new int[]{10, 20, 23}) {
            waitFor(shown + " comments", () -> comments(pages).size() == shown);
            scrollToEnd(pages);
        }
        waitFor("the end", () -> find(all, "已经没有更多了") != null);
        // Newest first: the last comment added, 第23条, heads the list.
        assertEquals("第23条", comments(pages).get(0));

        // Tapping another user's comment starts a reply, which TeamJobsTest.comment types and
        // sends.
        tap(pages, "content", "第1条");
        TeamJobsTest.comment(all, "我来回复");
        // After the reply the list holds page 1 again: 10 items with the new reply first, not the
        // 24 now on the server.
        waitFor("page 1 again", () -> comments(pages).size() == 10 && "我来回复".equals(comments(pages).get(0)));
        tap(pages, "content", "我来回复");
        // The app user's own reply is refused with a toast.
        assertEquals("不能回复自己", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The adapter's last item is the footer and is skipped (count minus one), so a list holding
     * only the footer yields an empty list.
     */
    static List<String> comments(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            out.add(String.valueOf(((Map<?, ?>) list.getItemAtPosition(i)).get("content")));
        }
        return out;
    }

    /** The user scrolls the list to its footer and lets go. */
    static void scrollToEnd(ListView list) {
        // The list scrolls one list-height at a time until the last item, the footer, is visible.
        // It stops after 20 scrolls, so a list that never grows cannot loop forever.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
        }
        // The user letting go is sent by hand: SCROLL_STATE_IDLE goes straight to the listener the
        // app set, read by reflection from AbsListView's mOnScrollListener field.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The owner's menu edits, pins (once in 24 h) and deletes; a visitor's shares and reports; a post under review has none. */
    @Test
    public void ownerActionsAndThePinLimit() {
        login(PHONE_A, PASSWORD);
        String title = "我自己的帖 " + System.nanoTime();
        // The post is made through the app's own stored session, app(), so the app user owns it
        // and its menu shows the owner's actions.
        String id = post(app(), title, "");
        MainActivity home = home();
        ListView list = home.findViewById(R.id.team_page_list);
        assertEquals(Arrays.asList("编辑", "置顶", "删除", "分享", "报错"), menu(detail(list, title)));
        // A seeded post by another user shows only share and report. menu backs out of each
        // detail, so the list is the current screen again.
        assertEquals(Arrays.asList("分享", "报错"), menu(detail(list, "周末广州一起排练")));

        TeamPageDetailActivity mine = detail(list, title);
        tap(mine.findViewById(R.id.head_more));
        tap(find(popup(), "置顶"));
        // Pinning from the detail shows a toast and closes the detail.
        waitFor("the pin", () -> "已置顶".equals(ShadowToast.getTextOfLatestToast()) && mine.isFinishing());
        ListView posts = myTeamPosts(home, title);
        // A second pin, from the publications list, is refused with the 24-hour toast.
        tap(row(posts, "title", title).findViewById(R.id.tv_top));
        waitFor("the refusal", () -> "24小时内只能置顶一次".equals(ShadowToast.getTextOfLatestToast()));

        TeamPageDetailActivity again = detail(list, title);
        tap(again.findViewById(R.id.head_more));
        tap(find(popup(), "删除"));
        // Deleting asks in a dialog; answer taps its confirm button.
        answer("确定");
        waitFor("the deletion", again::isFinishing);
        // The id is matched with its quotes, so a longer id that contains it cannot match.
        assertFalse(call(app(), "personal/teams").optJSONArray("teams").toString().contains("\"" + id + "\""));

        // This seeded post of the app user is under review, so its detail hides both the header
        // menu and the bottom menu.
        TeamPageDetailActivity pending = detail(posts, "周末吉他小课，招两名学生");
        assertEquals(View.GONE, pending.findViewById(R.id.head_more).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.detail_down_menu).getVisibility());
    }

    /** The detail's menu, item by item; the detail is then left. */
    static List<String> menu(TeamPageDetailActivity detail) {
        // The popup's rows are read in child order, and then the detail is left through head_back.
        tap(detail.findViewById(R.id.head_more));
        ViewGroup items = popup().findViewById(R.id.title_popup_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            out.add(((TextView) items.getChildAt(i)).getText().toString());
        }
        tap(detail.findViewById(R.id.head_back));
        return out;
    }

    /** A ShowTime post is refused without a video; a local video, trimmed, goes up with its cover and is published. */
    @Test
    public void showTimeNeedsAVideo() {
        login(PHONE_A, PASSWORD);
        String clip = media("jam.mp4");
        // The clip holds only zero bytes. The extractor shadow is given one 320×240 AVC track and
        // the retriever shadow a frame at time 0, so the app can read a video from it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[4096]);
        ShadowMediaMetadataRetriever.addFrame(clip, 0, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        String title = "十秒指弹 " + System.nanoTime();
        // compose fills in the title and description, so only the missing video blocks publishing.
        FindPublishSecondActivity second = compose(home(), "ShowTime", title);
        tap(second.findViewById(R.id.tv_publish2_complete));
        assertEquals("ShowTime必须上传视频", ShadowToast.getTextOfLatestToast());

        // The grid's second cell opens the media popup, whose local option leads to the video
        // chooser.
        tap(second.findViewById(R.id.noScrollgridview), 1);
        tap(popup().findViewById(R.id.more_window_local));
        ChooseVideoActivity videos = follow(ChooseVideoActivity.class);
        tap(videos.findViewById(R.id.choose_video_list), 0);
        // The chosen video goes back to step 2, and the trimmer opens next.
        returnTo(second, videos);
        TrimmerActivity trimmer = follow(TrimmerActivity.class);
        tap(trimmer.findViewById(R.id.trimmer_ok));
        waitFor("the clip", trimmer::isFinishing);
        returnTo(second, trimmer);
        uploadTokens(second, true);
        tap(second.findViewById(R.id.tv_publish2_complete));
        // Publishing uploads in the background; the wait ends once a next screen, the result
        // screen, has been started.
        waitForScreen("the uploads and the post");
        follow(FindPublishResultActivity.class);
        // The first entry of the user's posts on the server is taken as the one just published.
        JSONObject post = call(app(), "personal/teams").optJSONArray("teams").optJSONObject(0);
        assertEquals(title, post.optString("title"));
        // The video must sit under QiNiuVideoUrl and its cover under QiNiuUrl.
        assertTrue(post.optString("video_url").startsWith(BaseClient.QiNiuVideoUrl));
        assertTrue(post.optString("video_logo").startsWith(BaseClient.QiNiuUrl));
    }

    /** My team posts label each review state and offer only the actions the state allows. */
    @Test
    public void reviewStateLabels() {
        login(PHONE_A, PASSWORD);
        // Opening the publications list waits until the cancelled seeded post is listed, so every
        // seeded row has loaded.
        ListView posts = myTeamPosts(home(), "工作日晚上排练");
        // A published post shows no label and edit, top and delete. Posts under review or failed
        // review lose top, and a cancelled post keeps only delete.
        assertEquals(Arrays.asList("", "edit", "top", "delete"), state(posts, "南山组乐队，缺一位鼓手"));
        assertEquals(Arrays.asList("审核中", "edit", "delete"), state(posts, "周末吉他小课，招两名学生"));
        assertEquals(Arrays.asList("审核失败", "edit", "delete"), state(posts, "新手第一把吉他怎么选？"));
        // A failed post also shows the reason in its description line.
        assertEquals("失败原因：内容含有联系方式，请修改后重新提交",
                ((TextView) row(posts, "title", "新手第一把吉他怎么选？").findViewById(R.id.tv_noimg_desc)).getText().toString());
        assertEquals(Arrays.asList("已取消", "delete"), state(posts, "工作日晚上排练"));
    }

    /** A row's shown label and actions. */
    static List<String> state(ListView list, String title) {
        View row = row(list, "title", title);
        TextView label = row.findViewById(R.id.tv_status);
        // The label comes first, "" when it is hidden, so rows with and without a label compare
        // the same way.
        List<String> out = new ArrayList<>(Arrays.asList(label.getVisibility() == View.VISIBLE ? label.getText().toString() : ""));
        int[] ids = {R.id.tv_republish, R.id.tv_edit, R.id.tv_top, R.id.tv_delete};
        String[] names = {"republish", "edit", "top", "delete"};
        // Action names are added in the fixed order republish, edit, top, delete, so a comparison
        // checks both which actions are shown and their order.
        for (int i = 0; i < ids.length; i++) {
            if (row.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                out.add(names[i]);
            }
        }
        return out;
    }
}
