/*
 * Runs one post through three sessions. User A publishes a want-to-buy post with a unique title.
 * User B opens it, follows the link in its text, likes it, comments, and finds a menu with 报错 but
 * no 编辑. A then copies, answers and deletes the comment, opens share, edit and pin, and finally
 * deletes the post after reopening it. Each login switches the acting user, so the same post is
 * seen from both sides.
 */
package com.dordelio.post.publish;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.page.BannerActivity;
import com.dordelio.post.page.WantBuyDetailActivity;
import com.dordelio.post.page.WantToBuyPublishActivity;
import com.dordelio.post.ui.SharePopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: a want-to-buy post's page: another user opens its link, likes and comments; the owner replies, copies, deletes, edits, pins and deletes the post. */
public class WantBuyDetailTest extends PublishScreens {

    @Test
    public void likesCommentsAndTheOwnersMenu() throws Exception {
        // The nanoTime remainder keeps titles apart between runs; for example, 123456789012 gives
        // 求购 789012.
        String title = "求购 " + System.nanoTime() % 1000000;
        login(PHONE_A, PASSWORD);
        publishNeed(title);

        login(PHONE_B, PASSWORD);
        WantBuyDetailActivity post = wantToBuyPost(title);
        // The link in the post's text must be its first ClickableSpan; clicking it opens
        // BannerActivity with the full link as link_url.
        TextView text = (TextView) post.findViewById(R.id.want_to_buy_details_text);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        assertEquals(System.getProperty("post.server") + "web/guide.html",
                follow(BannerActivity.class).getIntent().getStringExtra("link_url"));
        press(post, R.id.love_click);
        waitFor("the lover", () -> text(post, R.id.love_people_num).equals("1"));
        press(post, R.id.to_comment_text);
        comment(post, "还在收吗");
        ListView comments = (ListView) post.findViewById(R.id.comment_boby);
        // The comment list is read through its adapter count, which must reach exactly one after
        // the single comment.
        waitFor("the comment", () -> comments.getAdapter().getCount() == 1);
        press(post, R.id.details_operation);
        assertTrue(inMenu("报错"));
        assertFalse(inMenu("编辑"));

        login(PHONE_A, PASSWORD);
        WantBuyDetailActivity mine = wantToBuyPost(title);
        ListView list = (ListView) mine.findViewById(R.id.comment_boby);
        waitFor("the comment", () -> list.getAdapter().getCount() == 1);
        tapRow(mine, "还在收吗");
        popupText("复制");
        assertEquals("还在收吗", ((ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        tapRow(mine, "还在收吗");
        popupText("评论");
        comment(mine, "还在收");
        waitFor("the reply", () -> list.getAdapter().getCount() == 2);
        // The reply row shows the 回复@ prefix with the commenter's name, so the reply is tied to
        // B's comment.
        assertTrue(has(row(list, "还在收"), "回复@小雨:还在收"));
        tapRow(mine, "回复@小雨");
        popupText("删除");
        waitFor("the reply deleted", () -> list.getAdapter().getCount() == 1);

        press(mine, R.id.share_click);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopupWindow);
        press(mine, R.id.details_operation);
        popupText("编辑");
        // Choosing 编辑 opens the publish screen in edit mode, shown by its header.
        assertEquals("编辑求购", text(follow(WantToBuyPublishActivity.class), R.id.head_text));
        press(mine, R.id.details_operation);
        popupText("置顶");
        // Pinning finishes the detail page, so the post is opened again before it is deleted.
        waitFor("the pin", mine::isFinishing);
        assertEquals("已置顶", toast());

        WantBuyDetailActivity again = wantToBuyPost(title);
        press(again, R.id.details_operation);
        popupText("删除");
        // Deleting asks for confirmation in a dialog; the post is gone only after 确定.
        dialogButton("确定");
        waitFor("the delete", again::isFinishing);
        assertEquals("删除成功！", toast());
    }
}
