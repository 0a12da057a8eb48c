// Stand-in for the RongCloud IM kit (2.x API): the chat view, a plain support Fragment built in
// code for the conversation named by the hosting activity's intent data
// (rong://<package>/conversation/<type>?targetId=...): the messages (older ones fetched from the
// server once connected), a text box and a send button. Sending goes through RongIM (the app's
// OnSendMessageListener); portrait and message taps go to the app's ConversationBehaviorListener.
// While shown, the conversation's messages arrive read.
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationFragment extends Fragment {

    private static final int HISTORY_COUNT = 20;

    private Conversation.ConversationType type = Conversation.ConversationType.PRIVATE;
    private String targetId;
    private final List<Message> items = new ArrayList<Message>();
    private BaseAdapter adapter;
    private boolean historyAsked;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = getActivity().getIntent().getData();
        if (data != null) {
            Conversation.ConversationType t = Conversation.ConversationType.fromName(data.getLastPathSegment());
            if (t != null) {
                type = t;
            }
            targetId = data.getQueryParameter("targetId");
        }
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F5F5F5"));

        ListView list = new ListView(context);
        list.setDivider(null);
        list.setStackFromBottom(true);
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new Adapter();
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        int pad = Rows.dp(context, 6);
        // Text only here: there is no emoji, no voice and none of the extension providers given to
        // resetInputExtensionProvider, all of which the kit's input offers.
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        bar.setBackgroundColor(Color.WHITE);
        final EditText input = new EditText(context);
        input.setHint("请输入消息");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.trim().length() == 0 || targetId == null) {
                    return;
                }
                RongIM.getInstance().sendMessage(Message.obtain(targetId, type, TextMessage.obtain(text)));
                input.setText("");
            }
        });
        bar.addView(send);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RongIMClient.getInstance().addChangeObserver(refresher);
        refresh();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().setOpenConversation(type, targetId);
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().setOpenConversation(null, null);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeChangeObserver(refresher);
        super.onDestroyView();
    }

    private void refresh() {
        RongIMClient client = RongIMClient.getInstance();
        if (!historyAsked && targetId != null
                && client.getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            historyAsked = true;
            // Asked once, for the latest 20; the kit fetches older messages again as the list is
            // pulled down.
            client.getRemoteHistoryMessages(type, targetId, 0, HISTORY_COUNT, new RongIMClient.ResultCallback<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messages) {
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }
        items.clear();
        List<Message> latest = targetId == null ? null : client.getLatestMessages(type, targetId, Integer.MAX_VALUE);
        if (latest != null) {
            items.addAll(latest);
            Collections.reverse(items);
        }
        adapter.notifyDataSetChanged();
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            final Message m = items.get(position);
            boolean mine = m.getMessageDirection() == Message.MessageDirection.SEND;
            int pad = Rows.dp(context, 8);

            LinearLayout row = new LinearLayout(context);
            row.setGravity((mine ? Gravity.END : Gravity.START) | Gravity.TOP);
            row.setPadding(pad, pad, pad, pad);

            // Shows text, not the portrait image the kit loads from the sender's UserInfo.
            TextView portrait = Rows.portrait(context, Rows.dp(context, 40));
            portrait.setText(Rows.initial(Rows.name(m.getSenderUserId())));
            portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
                    if (l != null) {
                        l.onUserPortraitClick(getActivity(), type, sender(m));
                    }
                }
            });
            portrait.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
                    return l != null && l.onUserPortraitLongClick(getActivity(), type, sender(m));
                }
            });

            TextView bubble = new TextView(context);
            // Every message type becomes one text bubble here; the kit draws images, voice and
            // others with their own views, and makes links call onMessageLinkClick.
            bubble.setText(Rows.summary(m.getContent()));
            bubble.setTextColor(Color.parseColor("#232323"));
            bubble.setBackgroundColor(mine ? Color.parseColor("#A0E75A") : Color.WHITE);
            bubble.setPadding(pad, pad, pad, pad);
            bubble.setMaxWidth(Rows.dp(context, 240));
            bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
                    if (l != null) {
                        l.onMessageClick(getActivity(), v, m);
                    }
                }
            });
            bubble.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
                    return l != null && l.onMessageLongClick(getActivity(), v, m);
                }
            });
            LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bubbleParams.setMargins(pad, 0, pad, 0);

            if (mine) {
                // Only a label here; the kit shows a warning icon that resends a failed message
                // when tapped.
                if (m.getSentStatus() == Message.SentStatus.SENDING || m.getSentStatus() == Message.SentStatus.FAILED) {
                    TextView state = new TextView(context);
                    state.setText(m.getSentStatus() == Message.SentStatus.FAILED ? "发送失败" : "发送中");
                    state.setTextColor(m.getSentStatus() == Message.SentStatus.FAILED ? Color.RED : Color.GRAY);
                    row.addView(state);
                }
                row.addView(bubble, bubbleParams);
                row.addView(portrait);
            } else {
                row.addView(portrait);
                row.addView(bubble, bubbleParams);
            }
            return row;
        }
    }

    /** The sender as the app's provider knows them, else just the id. */
    private static UserInfo sender(Message m) {
        UserInfo info = RongIM.getInstance().getUserInfo(m.getSenderUserId());
        return info != null ? info : new UserInfo(m.getSenderUserId(), m.getSenderUserId(), null);
    }
}
