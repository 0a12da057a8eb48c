/*
 * Opens a private chat with another user, refusing chats with oneself, and encodes an optional
 * product id into the chat title, which ConversationActivity later parses.
 */
package com.dordelio.post.page.RongCould;

import android.app.Activity;
import android.widget.Toast;

import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.StringUtils;

import io.rong.imkit.RongIM;

public class RongCouldToChat {
    private Activity MyActivity;
    private String MyUserId;

    public RongCouldToChat(Activity currentActivity, String mUserid) {
        this.MyActivity = currentActivity;
        this.MyUserId = mUserid;
    }

    /**
     * An empty send_user_id shows a toast instead; with a transaction id the title becomes
     * "[name,id]", e.g. Ann and 42 give "[Ann,42]", and otherwise the plain name is used.
     */
    public void ToChat(final String send_user_id, final String user_name, final String transaction_id) {
        if (MyUserId.equals(send_user_id)) {
            Toast.makeText(MyActivity, "不能和自己聊天", Toast.LENGTH_SHORT).show();
        } else {
            if (!StringUtils.isEmpty(send_user_id)) {
                if (StringUtils.isEmpty(transaction_id)) {
                    RongIM.getInstance().startPrivateChat(MyActivity, send_user_id, user_name);
                } else {
                    RongIM.getInstance().startPrivateChat(MyActivity, send_user_id, "[" + user_name + "," + transaction_id + "]");
                }
            } else {
                MyToast.showToast(MyActivity, "私聊信息为空，请等待加载完成再试一试！");
            }
        }
    }
}
