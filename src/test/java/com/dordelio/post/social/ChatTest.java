/*
 * Covers private chat. A chat opened from a product's detail sends messages tagged with the
 * product and receives the other user's reply, while a chat with no product sends an empty tag. A
 * message arriving while the app is open shows the drawer's dot and a notification that opens the
 * message centre. Messages for an open chat are never notified, while those for a closed chat are,
 * and count as unread until the chat is opened. The other side logs in as a second phone and talks
 * to the server with its own IM token.
 */
package com.dordelio.post.social;

import android.app.Notification;
import android.view.View;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.page.MainActivity;
import com.dordelio.post.page.MyMessageActivity;
import com.dordelio.post.page.RongCould.ConversationActivity;
import com.dordelio.post.page.WantSellDetailActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Private chat through the IM replacement, the incoming-message notification and the drawer's dot. */
public class ChatTest extends SocialSupport {

    /**
     * Product detail "chat" → the chat with the product bar; the message, tagged with the product,
     * reaches the seller, whose reply comes back. A chat without a product (customer service,
     * after leaving by the phone's back key) tags nothing.
     */
    @Test
    public void chatAboutAProductReachesTheSellerAndTheReplyComesBack() throws Exception {
        login(PHONE_A, PASSWORD);
        WantSellDetailActivity detail = drumKit();
        click(detail, R.id.transfer_chat);

        // The chat is started by an implicit intent, so followImplicit takes it up.
        ConversationActivity chat = followImplicit(ConversationActivity.class).get();
        assertEquals("小雨", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        waitShown(chat, "¥6800");
        write(chat, "琴还在吗");

        String token = otherPhoneLogin(PHONE_B).getString("rongyun_token");
        waitFor("the message at the seller's", () -> {
            JSONArray got = post("im/history", "token", token, "target_id", "2", "before", "0", "count", "1").optJSONArray("messages");
            // The stored content is the message JSON, with the product's transaction id as its
            // extra, the same id the product bar opens later.
            return got.length() == 1 && got.optJSONObject(0).optString("content").equals("{\"content\":\"琴还在吗\",\"extra\":\"102\"}");
        });
        say(token, "2", "在的，可以来试");
        waitShown(chat, "在的，可以来试");
        // Tapping the price in the chat's product bar reopens that product's detail.
        tap(chat, "¥6800");
        assertEquals("102", follow(WantSellDetailActivity.class).getIntent().getStringExtra("transaction_id"));

        // The back key closes the chat first; nextTap then spaces the next click so the detail
        // page does not ignore it.
        chat.onBackPressed();
        nextTap();
        click(detail, R.id.custom_service_view);
        ConversationActivity service = followImplicit(ConversationActivity.class).get();
        waitShown(service, "官方客服");
        write(service, "你好");
        // The latest private message with target 1 is the one just written; its extra must be
        // empty, since this chat carries no product.
        Message sent = RongIM.getInstance().getRongIMClient().getLatestMessages(Conversation.ConversationType.PRIVATE, "1", 1).get(0);
        assertEquals("", ((TextMessage) sent.getContent()).getExtra());
    }

    /**
     * A message from another user while the app is open: the drawer's dot, a notification named
     * for the sender, which opens the message centre.
     */
    @Test
    public void anIncomingMessageNotifiesAndOpensTheMessageCentre() throws Exception {
        login(PHONE_A, PASSWORD);
        readTheNews();
        MainActivity home = start(MainActivity.class);
        // 600 ms of looper time lets the start-up's delayed work run before the dot is read.
        later(600);
        View dot = home.findViewById(R.id.iv_mymesg_dot);
        waitFor("the counts", () -> requested("api/v1/message/info"));
        // The dot is checked only after the counts request has been made and settled, so a hidden
        // dot means nothing is unread, not that counts are still loading.
        settle();
        assertFalse(dot.isShown());
        String token = otherPhoneLogin(PHONE_B).getString("rongyun_token");
        say(token, "2", "周六排练吗");

        waitFor("the notification", () -> shadowOf(notifications()).getNotification(0) != null);
        Notification shown = shadowOf(notifications()).getNotification(0);
        assertEquals("周六排练吗", shadowOf(shown).getContentText().toString());
        // The title is awaited separately from the text, since it may change after the
        // notification first appears.
        waitFor("the sender's name", () -> "小雨".equals(shadowOf(shadowOf(notifications()).getNotification(0)).getContentTitle().toString()));
        assertTrue(dot.isShown());

        // Sending the notification's PendingIntent starts MainActivity and then the message
        // centre, which the two follows take up in that order.
        shown.contentIntent.send();
        idle();
        follow(MainActivity.class);
        MyMessageActivity centre = follow(MyMessageActivity.class);
        waitShown(centre, "周六排练吗");
    }

    /**
     * Messages arriving while their chat is open are read and notify nobody; once it is closed they
     * notify and count as unread (the message centre's dot) until the chat is opened again.
     */
    @Test
    public void openChatsReadTheirMessagesOthersNotifyAndCount() throws Exception {
        String token = otherPhoneLogin(PHONE_B).getString("rongyun_token");
        login(PHONE_A, PASSWORD);
        MainActivity home = start(MainActivity.class);
        RongIM.getInstance().startPrivateChat(home, "3", "小雨"); // as a row of the conversation list does
        ActivityController<ConversationActivity> chat = followImplicit(ConversationActivity.class);
        say(token, "2", "第一条");
        waitShown(chat.get(), "第一条");
        settle();
        // Nothing may be notified while the chat showing the message is open.
        assertNull(shadowOf(notifications()).getNotification(0));

        // Closing the chat fully means the next message arrives with no chat open, so it is
        // notified.
        chat.pause().stop().destroy();
        say(token, "2", "第二条");
        waitFor("the notification", () -> shadowOf(notifications()).getNotification(0) != null);
        assertEquals("第二条", shadowOf(shadowOf(notifications()).getNotification(0)).getContentText().toString());

        ActivityController<MyMessageActivity> centre = Robolectric.buildActivity(MyMessageActivity.class).setup();
        later(600);
        View dot = centre.get().findViewById(R.id.iv_message_letter_dot);
        assertTrue(dot.isShown());
        // The centre is stopped while the chat is open and restarted afterwards, so its dot is
        // read again on resume, after opening the chat has marked the message read.
        centre.pause().stop();
        tap(centre.get(), "第二条");
        followImplicit(ConversationActivity.class).pause().stop().destroy();
        centre.restart().start().resume();
        assertFalse(dot.isShown());
    }
}
