/*
 * Follows each entry of the message centre's 通知 tab to the screen it opens: notifications by type,
 * comments on the user's posts with a reply and its deletion, likes received and given, and new
 * followers. Data the app must find is created first through the other phone's signed calls, then
 * the app logs in. Each test checks the opened screen by the extra the row handed on
 * (transaction_id, trade_id or user_id). notifyTab is the shared route from the home screen to the
 * tab, and liked makes sure a like exists whatever state the post was in.
 */
package com.dordelio.post.social;

import android.app.Activity;
import android.content.Intent;

import com.dordelio.post.R;
import com.dordelio.post.page.*;
import com.dordelio.post.page.RongCould.ConversationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The 通知 tab of the message centre: notifications, comments on my posts, likes, new followers. */
public class MessagesTest extends SocialSupport {

    /** drawer → 消息 → 通知 tab, as the user reaches it. */
    static MyMessageActivity notifyTab() {
        MainActivity home = start(MainActivity.class);
        click(home, R.id.massage_view);
        MyMessageActivity centre = follow(MyMessageActivity.class);
        click(centre, R.id.notify_layout);
        nextTap();
        return centre;
    }

    /** 通知 → the notifications; the welcome one (type 5) opens the chat with customer service. */
    @Test
    public void aNotificationOpensWhatItsTypeNames() {
        login(PHONE_A, PASSWORD);
        MyMessageActivity centre = notifyTab();
        click(centre, R.id.view_notify);
        NotifyActivity list = follow(NotifyActivity.class);
        waitListed(list, R.id.announcement_list_view, "欢迎加入");
        tap(list, "欢迎加入");
        waitShown(followImplicit(ConversationActivity.class).get(), "官方客服");
    }

    /** 评论 → a comment on my post: answered (CommentActivity), and my answer deleted. */
    @Test
    public void aCommentOnMyPostIsListedAndAnswered() throws Exception {
        // The suffix is nanoTime modulo 1000, a number from 0 to 999, so the row this run adds is
        // unlikely to share its text with a comment from an earlier run.
        String text = "还有琴包吗" + System.nanoTime() % 1000;
        postAs(otherPhoneLogin(PHONE_B), "api/v1/comment/add", "to_content_type", "0", "to_content_id", "103", "comment_content", text);
        login(PHONE_A, PASSWORD);
        MyMessageActivity centre = notifyTab();
        click(centre, R.id.view_comment);
        MyCommentsActivity comments = follow(MyCommentsActivity.class);
        waitShown(comments, text);
        tap(comments, text); // the first tap readies the row's parts
        tap(comments, text);
        tapOnTop("评论");
        CommentActivity reply = follow(CommentActivity.class);
        type(reply, R.id.et_content, "有的，一起送");
        nextTap();
        click(reply, R.id.head_publish);
        waitFor("the reply sent", () -> reply.isFinishing());
        // The finished reply screen's result is handed to the comments list by hand through its
        // shadow, RESULT_OK with no data, before the test waits for the reply to be listed.
        shadowOf(comments).receiveResult(new android.content.Intent(comments, CommentActivity.class), android.app.Activity.RESULT_OK, null);
        waitShown(comments, "有的，一起送");
        tap(comments, "有的，一起送");
        tap(comments, "有的，一起送");
        // 删除 is offered on this row because it holds the signed-in user's own reply.
        tapOnTop("删除"); // my own comment
        waitFor("my reply deleted", () -> !shows(comments, "有的，一起送"));
    }

    /** The other phone's user likes the post (the call toggles). */
    static void liked(JSONObject other, String productId) {
        // The loop has no body; its condition makes the call, so addorcancel is sent at most twice
        // and stops once the reply's is_lover is "1". Because the call toggles, a post already
        // liked comes back unliked from the first call and liked from the second; if neither reply
        // says "1", the method just returns.
        for (int i = 0; i < 2 && !"1".equals(postAs(other, "api/v1/lover/addorcancel", "to_content_type", "0", "to_content_id", productId).optString("is_lover")); i++) {
        }
    }

    /** 赞 → a like on my post opens the post. */
    @Test
    public void aLikeOnMyPostIsListedAndOpensThePost() throws Exception {
        liked(otherPhoneLogin(PHONE_B), "103");
        login(PHONE_A, PASSWORD);
        MyMessageActivity centre = notifyTab();
        click(centre, R.id.view_love);
        LoversActivity likes = follow(LoversActivity.class);
        waitListed(likes, R.id.lovers_list_view, "芬达 Stratocaster 电吉他");
        tap(likes, "芬达 Stratocaster 电吉他");
        // The likes row opens the liked post and passes its id as transaction_id, here 103, the
        // post liked above.
        assertEquals("103", follow(WantSellDetailActivity.class).getIntent().getStringExtra("transaction_id"));
    }

    /** 新的粉丝 → a follower opens their page. */
    @Test
    public void aNewFollowerIsListedAndOpensTheirPage() {
        login(PHONE_A, PASSWORD);
        MyMessageActivity centre = notifyTab();
        click(centre, R.id.view_follower);
        TrackUserActivity followers = follow(TrackUserActivity.class);
        waitListed(followers, R.id.list_tracks, "小雨");
        tap(followers, "小雨");
        // The follower row passes the follower's id as user_id, 3 in the server's data.
        assertEquals("3", follow(MyAccountActivity.class).getIntent().getStringExtra("user_id"));
    }

    /** Notification rows by type: an order → its detail, money → the wallet. */
    @Test
    public void notificationRowsOpenTheOrderAndTheWallet() {
        login(PHONE_A, PASSWORD);
        NotifyActivity list = start(NotifyActivity.class);
        waitListed(list, R.id.announcement_list_view, "交易完成");
        tap(list, "交易完成");
        // Each notification type leads to its own screen: the order row carries trade_id 501,
        // while the money row only has to reach the wallet.
        assertEquals("501", follow(OrderDetailActivity.class).getIntent().getStringExtra("trade_id"));
        waitListed(list, R.id.announcement_list_view, "货款已到账");
        tap(list, "货款已到账");
        follow(MyWalletActivity.class);
    }

    /** 评论 filter: all / mine; the post part opens the post by its kind (team, want-to-buy, transfer). */
    @Test
    public void theCommentFilterAndEachKindOfPost() throws Exception {
        postAs(otherPhoneLogin(PHONE_B), "api/v1/comment/add", "to_content_type", "0", "to_content_id", "105", "comment_content", "我有一块");
        login(PHONE_A, PASSWORD);
        MyCommentsActivity comments = start(MyCommentsActivity.class);
        waitShown(comments, "我有一块");
        tap(comments, "我有一块");
        // The second tap hits the post part inside the row; a want-to-buy post opens
        // WantBuyDetailActivity with id 105.
        tap(comments, "求购 过载效果器");
        assertEquals("105", follow(WantBuyDetailActivity.class).getIntent().getStringExtra("transaction_id"));

        click(comments, R.id.view_comments_title);
        tapOnTop("我发出的评论");
        // Switching to 我发出的评论 must drop the other user's comment while the signed-in user's own
        // comments stay listed.
        waitFor("only mine", () -> !shows(comments, "我有一块"));
        waitListed(comments, R.id.comments_list_view, "欢迎，周六来排练室聊聊");
        tap(comments, "欢迎，周六来排练室聊聊");
        tap(comments, "南山组乐队，缺一位鼓手");
        assertEquals("201", follow(TeamPageDetailActivity.class).getIntent().getStringExtra("transaction_id"));
    }

    /** 赞 filter: the likes I gave; a want-to-buy opens its detail, whose likers open (narrow screen: one avatar fits). */
    @Test
    @Config(qualifiers = "w160dp-h720dp")
    public void theLikesIGaveAndWhoLikedAPost() throws Exception {
        liked(otherPhoneLogin(PHONE_B), "104");
        login(PHONE_A, PASSWORD);
        LoversActivity likes = start(LoversActivity.class);
        // is_my=0 in the logged call marks the likes received; after switching the filter the test
        // waits for is_my=1, the likes given.
        waitFor("the likes", () -> requested("api/v1/message/lovers", "is_my=0"));
        settle();
        waitListed(likes, R.id.lovers_list_view, "给你点了赞");
        click(likes, R.id.view_lovers_title);
        tapOnTop("我发出的赞");
        waitFor("the likes I gave", () -> requested("api/v1/message/lovers", "is_my=1"));
        settle();
        // scrollTo returns false only after selecting every position without seeing the text, so
        // no received-like row may remain under 我发出的赞.
        assertFalse(scrollTo(likes, R.id.lovers_list_view, "给你点了赞"));
        waitListed(likes, R.id.lovers_list_view, "求购 雅马哈 P-125 电钢琴");
        tap(likes, "求购 雅马哈 P-125 电钢琴");
        WantBuyDetailActivity detail = follow(WantBuyDetailActivity.class);
        // phone_more only becomes shown once the likers are laid out, and it is the route to the
        // full likers list.
        waitFor("the likers", () -> detail.findViewById(R.id.phone_more).isShown());
        nextTap();
        click(detail, R.id.phone_more);
        MoreLoverActivity likers = follow(MoreLoverActivity.class);
        waitShown(likers, "小雨");
        tap(likers, "小雨");
        assertEquals("3", follow(MyAccountActivity.class).getIntent().getStringExtra("user_id"));
    }
}
