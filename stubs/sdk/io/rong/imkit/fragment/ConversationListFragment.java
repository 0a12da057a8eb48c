// Stand-in for the RongCloud IM kit (2.x API): the conversation list, a plain support Fragment
// built in code. Rows show the partner (name from the app's UserInfoProvider), the latest
// message, its time and the unread count, pinned ones first; a tap opens the chat
// (RongIM.startPrivateChat) unless the app's ConversationListBehaviorListener takes it, a long
// press goes to that listener. setUri names the conversation types shown (query parameter names).
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {

    private Uri uri;
    private final List<Conversation> items = new ArrayList<Conversation>();
    private BaseAdapter adapter;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.WHITE);
        ListView list = new ListView(context);
        TextView empty = new TextView(context);
        empty.setText("暂无会话");
        empty.setTextColor(Color.GRAY);
        empty.setGravity(Gravity.CENTER);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setEmptyView(empty);
        adapter = new Adapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation c = items.get(position);
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(getActivity(), view, new UIConversation(c))) {
                    // Always opens a private chat here, whatever the conversation's type; the kit
                    // opens the conversation in its own type.
                    RongIM.getInstance().startPrivateChat(getActivity(), c.getTargetId(), Rows.name(c.getTargetId()));
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                if (listener != null) {
                    listener.onConversationLongClick(getActivity(), view, new UIConversation(items.get(position)));
                }
                // With no listener, or one returning false, nothing more happens here; the kit
                // then offers to pin or remove the conversation.
                return true;
            }
        });
        RongIMClient.getInstance().addChangeObserver(refresher);
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeChangeObserver(refresher);
        super.onDestroyView();
    }

    private void refresh() {
        items.clear();
        for (Conversation c : RongIMClient.getInstance().getConversationList()) {
            // Only the parameter's presence counts here; in the kit its value, true or false, says
            // whether that type's conversations fold into one row.
            if (uri == null || uri.getQueryParameter(c.getConversationType().getName()) != null) {
                items.add(c);
            }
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
            Conversation c = items.get(position);
            String name = Rows.name(c.getTargetId());
            int pad = Rows.dp(context, 12);

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setBackgroundColor(c.isTop() ? Color.parseColor("#F0F0F0") : Color.WHITE);

            // Shows text, not the portrait image the kit loads from the user or group info.
            TextView portrait = Rows.portrait(context, Rows.dp(context, 48));
            portrait.setText(Rows.initial(name));
            row.addView(portrait);

            LinearLayout text = new LinearLayout(context);
            text.setOrientation(LinearLayout.VERTICAL);
            text.setPadding(pad, 0, 0, 0);
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            LinearLayout top = new LinearLayout(context);
            TextView title = new TextView(context);
            title.setText(name);
            title.setTextColor(Color.parseColor("#232323"));
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setSingleLine(true);
            top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView time = new TextView(context);
            time.setText(Rows.time(c.getSentTime()));
            time.setTextColor(Color.GRAY);
            top.addView(time);
            text.addView(top);

            LinearLayout bottom = new LinearLayout(context);
            bottom.setGravity(Gravity.CENTER_VERTICAL);
            TextView summary = new TextView(context);
            summary.setText(Rows.summary(c.getLatestMessage()));
            summary.setTextColor(Color.parseColor("#9B9B9B"));
            summary.setSingleLine(true);
            summary.setEllipsize(TextUtils.TruncateAt.END);
            bottom.addView(summary, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (c.getUnreadMessageCount() > 0) {
                TextView unread = new TextView(context);
                unread.setText(c.getUnreadMessageCount() > 99 ? "99+" : String.valueOf(c.getUnreadMessageCount()));
                unread.setTextColor(Color.WHITE);
                unread.setBackgroundColor(Color.parseColor("#E53935"));
                unread.setPadding(pad / 2, 0, pad / 2, 0);
                bottom.addView(unread);
            }
            text.addView(bottom);
            return row;
        }
    }
}
