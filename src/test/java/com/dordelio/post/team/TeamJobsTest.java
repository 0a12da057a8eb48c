/*
 * Runs the team-post features through the app's screens: the feed with a like carried between list
 * and detail, category lists with their filter and city picker, publishing with picked photos,
 * editing a post, the detail's comments, share and report, the home selection list, the user's own
 * posts, and the feed of followed users. Each test first creates what it needs with direct server
 * calls, then drives the screens and checks both what they show and, through team/detail, what the
 * server stored. Titles carry System.nanoTime so a run's post is told apart from older ones.
 */
package com.dordelio.post.team;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.page.*;
import com.dordelio.post.ui.FGVideo.PlayActivity;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The jobs of the team posts, each through the app's screens against the stand-in server. */
public class TeamJobsTest extends TeamScreens {

    /** Team feed: rows from the server, a like from the list; a row opens the detail and its like count comes back to the row. */
    @Test
    public void teamFeed() {
        login(PHONE_A, PASSWORD);
        MainActivity home = home();
        ListView list = home.findViewById(R.id.team_page_list);
        String title = "周末广州一起排练";
        // The count is read before the tap, so every later wait compares against likes + 1 or
        // likes, whatever earlier runs left.
        int likes = number(row(list, "title", title), R.id.find_item_lovers_num);
        tap(row(list, "title", title).findViewById(R.id.find_item_lovers_ic));
        waitFor("the like", () -> number(row(list, "title", title), R.id.find_item_lovers_num) == likes + 1);

        TeamPageDetailActivity detail = detail(list, title);
        // The detail must already show likes + 1 from the list's tap; unliking there brings it
        // back to likes, and the list row must agree once the detail is left.
        waitFor("the likers", () -> String.valueOf(likes + 1).equals(text(detail, R.id.love_people_num)));
        tap(detail.findViewById(R.id.love_click));
        waitFor("the unlike", () -> String.valueOf(likes).equals(text(detail, R.id.love_people_num)));
        tap(detail.findViewById(R.id.head_back));
        returnTo(home, detail);
        assertEquals(likes, number(row(list, "title", title), R.id.find_item_lovers_num));
    }

    /** Category list: a Q&A tag with its answer-tag filter, a playing tag with its city picker. */
    @Test
    public void categoryList() {
        MainActivity home = home();
        tap(home.findViewById(R.id.find_tab_list), "explore_tag_name", "乐器保养");
        TeamClassifyPageActivity answers = follow(TeamClassifyPageActivity.class);
        ListView rows = answers.findViewById(R.id.business_list);
        waitFor("the tag's posts", () -> has(rows, "title", "电钢琴多久需要保养一次？"));
        // The filter click is repeated in each round of the wait until popup() returns a window,
        // instead of being clicked once.
        waitFor("the answer tags", () -> {
            click(answers, R.id.ll_filter);
            return popup() != null;
        });
        tap(popup().findViewById(R.id.gv_listfilter_type), null, "选购建议");
        tap(popup().findViewById(R.id.tv_listfilter_ok));
        waitFor("the filtered list", () -> !has(rows, "title", "电钢琴多久需要保养一次？"));
        assertEquals("选购建议", text(answers, R.id.answers_text));

        tap(home.findViewById(R.id.find_tab_list), "explore_tag_name", "组乐队");
        TeamClassifyPageActivity playing = follow(TeamClassifyPageActivity.class);
        ListView bands = playing.findViewById(R.id.business_list);
        waitFor("the band posts", () -> has(bands, "title", "南山组乐队，缺一位鼓手"));
        click(playing, R.id.ll_location_city);
        ChooseAddress province = follow(ChooseAddress.class);
        AdapterView<?> provinces = province.findViewById(R.id.listview_choose_province);
        waitFor("the provinces", () -> provinces.getCount() > 1);
        tap(provinces, null, "广东省");
        ChooseCity city = follow(ChooseCity.class);
        tap(city.findViewById(R.id.listview_province_all_city), null, "广州市");
        // Each picker is left in turn, city back to province and province back to the band list.
        returnTo(province, city);
        returnTo(playing, province);
        // Choosing 广州市 must drop the band post from the list, and the city header must name it.
        waitFor("the Guangzhou list", () -> !has(bands, "title", "南山组乐队，缺一位鼓手"));
        assertEquals("广州市", text(playing, R.id.tv_location_city));
    }

    /** Publish: tag, title, description, photos from the picker (one deleted in the preview), uploads, result, my posts. */
    @Test
    public void publishPost() {
        login(PHONE_A, PASSWORD);
        for (String picture : new String[]{"band1.png", "band2.png", "band3.png"}) {
            media(picture);
        }
        String title = "周五晚上一起排练 " + System.nanoTime();
        FindPublishSecondActivity second = compose(home(), "一起排练", title);
        GridView photos = second.findViewById(R.id.noScrollgridview);
        // Tile 0 of the empty grid opens the picker; once three photos are back, tile 2 is the
        // third photo.
        tap(photos, 0);
        ImageGridActivity picker = follow(ImageGridActivity.class);
        GridView grid = find(picker, GridView.class);
        for (int i = 0; i < 3; i++) {
            tap(grid, i);
        }
        // The label 完成(3/7) only exists once exactly three pictures are selected.
        tap(find(picker, "完成(3/7)"));
        returnTo(second, picker);
        tap(photos, 2);
        ImagePreviewDelActivity preview = follow(ImagePreviewDelActivity.class);
        tap(find(preview, "删除"));
        answer("确定");
        // With one of the three deleted, the preview must read 2/2.
        assertTrue(find(preview, "2/2") != null);
        tap(find(preview, "返回"));
        returnTo(second, preview);
        // The grid holds the two remaining photos plus two further items, so 2 photos give a count
        // of 4.
        assertEquals(2 + 2, photos.getAdapter().getCount());
        uploadTokens(second, false);
        tap(second.findViewById(R.id.tv_publish2_complete));

        waitForScreen("the uploads and the post");
        FindPublishResultActivity result = follow(FindPublishResultActivity.class);
        GridView like = result.findViewById(R.id.find_publish_result_like);
        waitFor("maybe you like", () -> has(like, "explore_title", "周末广州一起排练"));
        // HashSet.add returns false on a repeated explore_id, which fails the assert, so no
        // recommendation may appear twice.
        HashSet<Object> shown = new HashSet<>();
        for (int i = 0; i < like.getCount(); i++) {
            assertTrue("shown twice", shown.add(((Map<?, ?>) like.getItemAtPosition(i)).get("explore_id")));
        }
        tap(result.findViewById(R.id.to_myfind_page));
        ListView posts = follow(MyPublishActivity.class).findViewById(R.id.my_find_list);
        waitFor("my new post", () -> has(posts, "title", title));
        // The new post's team_id is taken from its row, and the server must hold exactly two urls,
        // the photos left after the delete.
        assertEquals(2, call(app(), "team/detail", "team_id", "" + ((Map<?, ?>) posts.getItemAtPosition(position(posts, "title", title))).get("team_id")).optJSONArray("urls").length());
    }

    /** Edit: the detail's owner menu, step 1 and 2 prefilled, the video deleted in the player, team/update. */
    @Test
    public void editPost() {
        login(PHONE_A, PASSWORD);
        String title = "带视频的排练帖 " + System.nanoTime();
        String id = post(app(), title, BaseClient.QiNiuVideoUrl + "seed/t201.png");
        TeamPageDetailActivity detail = detail(home().findViewById(R.id.team_page_list), title);
        tap(detail.findViewById(R.id.head_more));
        tap(find(popup(), "编辑"));
        TeamPublishActivity first = follow(TeamPublishActivity.class);
        assertEquals("编辑（1/2）", text(first, R.id.head_text));
        answer("下一步");

        FindPublishSecondActivity second = follow(FindPublishSecondActivity.class);
        assertEquals(title, text(second, R.id.et_publish_title));
        GridView media = second.findViewById(R.id.noScrollgridview);
        // The media grid holds three items, and tile 2 opens the player where the video is
        // deleted.
        assertEquals(1 + 2, media.getAdapter().getCount());
        tap(media, 2);
        PlayActivity player = follow(PlayActivity.class);
        tap(player.findViewById(R.id.play_delete));
        returnTo(second, player);
        type(second, R.id.et_publish_title, made(title + " 改"));
        tap(second.findViewById(R.id.tv_publish2_complete));

        waitForScreen("the update");
        assertEquals("编辑结果", text(follow(FindPublishResultActivity.class), R.id.head_text));
        // After the update the first step, the second step and the detail on the way there must
        // all be finishing.
        assertTrue(first.isFinishing() && second.isFinishing() && detail.isFinishing());
        JSONObject now = call(app(), "team/detail", "team_id", id);
        assertEquals(title + " 改", now.optString("title"));
        assertEquals("", now.optString("video_url"));
        // The server copy must carry the new title, no video and a single url.
        assertEquals(1, now.optJSONArray("urls").length());
    }

    /** Detail: author, like and likers, comment, reply, copy, delete own comment, share, report. */
    @Test
    public void postDetail() {
        String[] her = session(PHONE_B);
        String title = "小雨的排练帖 " + System.nanoTime();
        // The other user's team post (content type 1) gets a comment before this user logs in, so
        // the detail opens with one comment to reply to.
        call(her, "comment/add", "to_content_type", "1", "to_content_id", post(her, title, ""), "comment_content", "有人一起吗？");
        login(PHONE_A, PASSWORD);
        TeamPageDetailActivity detail = detail(home().findViewById(R.id.team_page_list), title);
        ListView comments = detail.findViewById(R.id.comment_boby);
        waitFor("the comments", () -> has(comments, "content", "有人一起吗？"));
        assertEquals("小雨", text(detail, R.id.find_detail_name));

        tap(detail.findViewById(R.id.love_click));
        waitFor("the likers", () -> "1".equals(text(detail, R.id.love_people_num)));

        tap(detail.findViewById(R.id.to_comment_text));
        comment(detail, "我可以来");
        waitFor("my comment", () -> has(comments, "content", "我可以来"));
        tap(comments, "content", "有人一起吗？");
        tap(popup().findViewById(R.id.select_popup_list), null, "评论");
        // Answering through the comment's popup opens the composer with the hint 回复：followed by
        // the author's name, which comment returns.
        assertEquals("回复：小雨", comment(detail, "几点开始？"));
        waitFor("my reply", () -> has(comments, "content", "几点开始？"));
        tap(comments, "content", "我可以来");
        tap(popup().findViewById(R.id.select_popup_list), null, "复制");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // 复制 must put exactly the comment's text into the clipboard's first item.
        assertEquals("我可以来", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(comments, "content", "我可以来");
        tap(popup().findViewById(R.id.select_popup_list), null, "删除");
        waitFor("the deleted comment", () -> !has(comments, "content", "我可以来"));

        tap(detail.findViewById(R.id.head_more));
        tap(find(popup(), "分享"));
        tap(popup().findViewById(R.id.share_wechat));
        // The share is only checked through the 分享成功 toast.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        tap(detail.findViewById(R.id.head_more));
        tap(find(popup(), "报错"));
        ReportedErrorActivity report = follow(ReportedErrorActivity.class);
        waitFor("the report reasons", () -> ((ListView) report.findViewById(R.id.list_report)).getCount() > 0);
    }

    /** Writes and sends in the composer the screen opened; the composer's hint. */
    static String comment(android.app.Activity screen, String text) {
        // Takes the composer that the caller's last tap opened, reads its hint before typing,
        // sends, waits until it finishes and returns to the calling screen.
        CommentActivity write = follow(CommentActivity.class);
        String hint = String.valueOf(((EditText) write.findViewById(R.id.et_content)).getHint());
        type(write, R.id.et_content, text);
        tap(write.findViewById(R.id.head_publish));
        waitFor("the comment sent", write::isFinishing);
        returnTo(screen, write);
        return hint;
    }

    /** Selection list: the home tab's team selection, its posts, a like, share, a post's detail. */
    @Test
    public void selectionList() {
        login(PHONE_A, PASSWORD);
        MainActivity home = home(true);
        ListView business = home.findViewById(R.id.business_list);
        waitFor("the home containers", () -> has(business, "container_title", "热门组队"));
        tap(row(business, "container_title", "热门组队").findViewById(R.id.view_more));

        FindSelectionActivity selection = follow(FindSelectionActivity.class);
        ListView posts = selection.findViewById(R.id.find_list_view);
        String title = "周末广州一起排练";
        waitFor("the selection", () -> has(posts, "explore_title", title));
        int likes = number(row(posts, "explore_title", title), R.id.find_item_lovers_num);
        // The like icon is tapped twice: the first round waits for likes + 1, the second for likes
        // again.
        for (int change : new int[]{1, 0}) {
            tap(row(posts, "explore_title", title).findViewById(R.id.find_item_lovers_ic));
            waitFor("the like toggled", () -> number(row(posts, "explore_title", title), R.id.find_item_lovers_num) == likes + change);
        }
        tap(selection.findViewById(R.id.view_share));
        assertTrue(popup().findViewById(R.id.share_wechat) != null);
        tap(posts, "explore_title", title);
        TeamPageDetailActivity detail = follow(TeamPageDetailActivity.class);
        waitFor("the post", () -> title.equals(text(detail, R.id.business_title_text)));
    }

    /** My team posts: the drawer's publications, team tab: top, edit, delete a live post. */
    @Test
    public void myTeamPosts() {
        login(PHONE_A, PASSWORD);
        String title = "置顶后删掉的帖 " + System.nanoTime();
        post(app(), title, "");
        ListView posts = myTeamPosts(home(), title);
        // The post created above is pinned, opened for editing and deleted, all from its row in
        // the user's own posts.
        tap(row(posts, "title", title).findViewById(R.id.tv_top));
        waitFor("the pin", () -> "已置顶".equals(ShadowToast.getTextOfLatestToast()));
        tap(row(posts, "title", title).findViewById(R.id.tv_edit));
        waitForScreen("the editor");
        // The editor started from the row must show step 1 of 2; the test then goes on with the
        // same row for the delete.
        assertEquals("编辑（1/2）", text(follow(TeamPublishActivity.class), R.id.head_text));
        tap(row(posts, "title", title).findViewById(R.id.tv_delete));
        answer("确定");
        waitFor("the deleted post", () -> !has(posts, "title", title));
    }

    /** Followed users' posts: the team tab's track, logging in first, lists the posts of whom she follows. */
    @Test
    public void followedPosts() {
        MainActivity home = home();
        // Tapping track without a login leads to the registration gate; logging in as PHONE_B from
        // there finishes the gate, and the app then opens TrackPageActivity.
        tap(teamTab(home).findViewById(R.id.track_text_head));
        RegisterActivityNew gate = follow(RegisterActivityNew.class);
        tap(gate.findViewById(R.id.tv_login));
        RegisterOrLoginActivity login = follow(RegisterOrLoginActivity.class);
        type(login, R.id.et_phone, PHONE_B);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.tv_login);
        waitFor("the login", gate::isFinishing);
        returnTo(home, gate);

        ListView posts = follow(TrackPageActivity.class).findViewById(R.id.track_list_view);
        waitFor("the followed user's posts", () -> has(posts, "title", "南山组乐队，缺一位鼓手"));
        assertFalse(has(posts, "title", "周末广州一起排练"));
        // The loop stops one short of the adapter's count, so the last item is not checked; every
        // other row must have send_user_id 2, compared as a string.
        for (int i = 0; i < posts.getAdapter().getCount() - 1; i++) {
            assertEquals("2", String.valueOf(((Map<?, ?>) posts.getItemAtPosition(i)).get("send_user_id")));
        }
    }
}
