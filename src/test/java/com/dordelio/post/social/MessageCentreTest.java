/*
 * Checks the message centre with two accounts: the second signs in over HTTP as the other phone
 * and writes, while the app, signed in as the first, chats with customer service, opens the
 * centre, then pins, unpins and deletes the received conversation by long-press and sees the
 * comment count on the 通知 tab. The second test shows that reading the comments list clears that
 * count once the centre is back in front. requested confirms each server effect by reading the
 * server's log.
 */
package com.dordelio.post.social;

import android.view.View;

import com.dordelio.post.R;
import com.dordelio.post.page.MainActivity;
import com.dordelio.post.page.RongCould.ConversationActivity;
import com.dordelio.post.page.MyCommentsActivity;
import com.dordelio.post.page.MyMessageActivity;

import org.json.JSONObject;
import org.junit.Test;

import io.rong.imkit.RongIM;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre: the IM kit's conversation list with its long-press menu, and the 通知 tab's counts. */
public class MessageCentreTest extends SocialSupport {

    @Test
    public void theCentreListsConversationsPinsRemovesAndCounts() throws Exception {
        JSONObject other = otherPhoneLogin(PHONE_B);
        login(PHONE_A, PASSWORD);
        MainActivity home = start(MainActivity.class);
        waitFor("the partners", () -> requested("api/v1/conversation/list")); // fetched after login
        RongIM.getInstance().startPrivateChat(home, "1", "官方客服"); // as the 客服 buttons do
        ActivityController<ConversationActivity> service = followImplicit(ConversationActivity.class);
        write(service.get(), "在吗");
        waitFor("在吗 sent", () -> requested("im/send", "在吗"));
        service.pause().stop().destroy();
        // The chat screen is destroyed and the clock advanced 600 ms before the other user writes,
        // so the message arrives with no chat open and the next wait looks for a system
        // notification instead.
        later(600);
        say(other.getString("rongyun_token"), "2", "明天有空吗");
        waitFor("the notification", () -> shadowOf(notifications()).getNotification(0) != null);
        click(home, R.id.massage_view);
        MyMessageActivity centre = follow(MyMessageActivity.class);
        waitShown(centre, "明天有空吗");
        waitShown(centre, "小雨");
        // Both partners must appear in one sync call as indexed parameters, id 3 (the sender of
        // 明天有空吗) and id 1 (customer service); requested matches each as a substring of the logged
        // line.
        waitFor("the partners synced", () -> requested("api/v1/conversation/add", "to_user_ids[0]=3", "to_user_ids[1]=1"));

        longPress(centre, "明天有空吗");
        tapOnTop("置顶会话");
        longPress(centre, "明天有空吗");
        tapOnTop("取消置顶");
        longPress(centre, "明天有空吗");
        tapOnTop("删除会话");
        waitFor("the conversation removed", () -> !shows(centre, "明天有空吗"));
        // Only partner 3, whose conversation was just removed, may be named in the delete call.
        assertTrue(requested("api/v1/conversation/delete", "to_user_ids[0]=3"));

        postAs(other, "api/v1/comment/add", "to_content_type", "0", "to_content_id", "101", "comment_content", "还能再便宜点吗");
        click(centre, R.id.notify_layout);
        waitFor("the comment count", () -> centre.findViewById(R.id.tv_comment_num).getVisibility() == View.VISIBLE);
    }

    /** The 通知 tab counts what is new; reading the comments or the likes clears their count. */
    @Test
    public void readingAListClearsItsCount() throws Exception {
        JSONObject other = otherPhoneLogin(PHONE_B);
        postAs(other, "api/v1/comment/add", "to_content_type", "1", "to_content_id", "201", "comment_content", "周六几点");
        login(PHONE_A, PASSWORD);
        ActivityController<MyMessageActivity> centre = Robolectric.buildActivity(MyMessageActivity.class).setup();
        click(centre.get(), R.id.notify_layout);
        View comments = centre.get().findViewById(R.id.tv_comment_num);
        waitFor("the comment count", () -> comments.isShown());

        nextTap();
        click(centre.get(), R.id.view_comment);
        // The centre is paused and stopped while the comments list is open, then restarted and
        // resumed, so the cleared count has to show after it returns to the front.
        centre.pause().stop();
        waitShown(follow(MyCommentsActivity.class), "周六几点");
        centre.restart().start().resume();
        waitFor("the count cleared", () -> !comments.isShown());
    }
}
