// Stand-in for the RongCloud IM kit (2.x API): a row of the conversation list as the list
// behaviour listener receives it.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

/**
 * This row only reads through to one Conversation through four getters; the kit's row also carries
 * a title, a portrait and an unread count.
 */
public class UIConversation {

    private final Conversation conversation;

    public UIConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public boolean isTop() {
        return conversation.isTop();
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public MessageContent getMessageContent() {
        return conversation.getLatestMessage();
    }
}
