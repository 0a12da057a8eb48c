// Stand-in for the RongCloud IM library (2.x API): the client. It connects with the token the
// app's server issued and relays private messages through the stand-in server (POST
// <base>im/connect, im/send, im/poll, im/history; base from the "post.server" setting), polling
// on a background thread while connected. Conversations, messages and unread counts are kept in
// memory per connected user; every listener and callback runs on the main thread.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIMClient {

    /**
     * Only four codes exist here, and of() turns any other server code into UNKNOWN; the library's
     * ErrorCode enum has many more distinct codes.
     */
    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        RC_NET_UNAVAILABLE(30002, "network unavailable"),
        RC_CONN_USER_OR_PASSWD_ERROR(31004, "token incorrect"),
        NOT_CONNECTED(33001, "not connected");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }

        static ErrorCode of(int value) {
            for (ErrorCode c : values()) {
                if (c.value == value) {
                    return c;
                }
            }
            return UNKNOWN;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        /** left: how many of the messages fetched together are still to come. */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1, "Network is unavailable."),
            CONNECTED(0, "Connected."),
            CONNECTING(1, "Connecting."),
            DISCONNECTED(2, "Disconnected."),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "Logged in on another device."),
            TOKEN_INCORRECT(4, "Token incorrect.");

            private final int value;
            private final String message;

            ConnectionStatus(int value, String message) {
                this.value = value;
                this.message = message;
            }

            public int getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    /**
     * New messages arrive by polling over HTTP once a second, so a message can lag by up to this
     * interval plus the request time; the library keeps a long-lived connection to the RongCloud
     * servers and has messages pushed to it.
     */
    private static final long POLL_INTERVAL_MS = 1000;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final RongIMClient INSTANCE = new RongIMClient();

    private static OnReceiveMessageListener receiveMessageListener;
    private static ConnectionStatusListener connectionStatusListener;

    /** What is kept for one user of one server. */
    private static final class Store {
        /**
         * Everything in a Store lives in memory only and is lost when the process ends; the
         * library keeps conversations and messages in a local database that lasts across restarts.
         */
        final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
        final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();
        final Set<Integer> seenIds = new HashSet<Integer>();
        /** The newest message_id fetched by the poll thread. */
        volatile long pollAfter;
    }

    private final Map<String, Store> stores = new HashMap<String, Store>();
    private final List<Runnable> observers = new ArrayList<Runnable>();
    private Store store;
    private String token;
    private String userId;
    /** Bumped on every connect and disconnect; a poll thread or reply of an older one stops. */
    private volatile int session;
    /** The session that is connected (it is current while no connect or disconnect came after). */
    private int connectedSession = -1;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private String openKey;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static RongIMClient connect(String token, ConnectCallback callback) {
        INSTANCE.doConnect(token, callback);
        return INSTANCE;
    }

    private synchronized void doConnect(final String newToken, final ConnectCallback callback) {
        if (connectedSession == session && newToken != null && newToken.equals(token)) {
            final String uid = userId;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(uid);
                }
            });
            return;
        }
        final int mySession = ++session;
        onMain(new Runnable() {
            @Override
            public void run() {
                setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject reply = request("im/connect", "token", newToken);
                    final int code = reply.optInt("code", -1);
                    final String uid = reply.optString("user_id");
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                if (mySession == session) {
                                    startSession(newToken, uid, mySession);
                                }
                                callback.onSuccess(uid);
                            } else if (code == ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR.getValue()) {
                                if (mySession == session) {
                                    setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                                }
                                callback.onTokenIncorrect();
                            } else {
                                if (mySession == session) {
                                    setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                                }
                                callback.onError(ErrorCode.of(code));
                            }
                        }
                    });
                } catch (Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mySession == session) {
                                setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                            }
                            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                        }
                    });
                }
            }
        }, "rong-connect").start();
    }

    private void startSession(String newToken, String uid, final int mySession) {
        token = newToken;
        userId = uid;
        String key = base() + "#" + uid;
        Store s = stores.get(key);
        if (s == null) {
            s = new Store();
            stores.put(key, s);
        }
        store = s;
        connectedSession = mySession;
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        final Store polled = s;
        final String pollToken = newToken;
        Thread poller = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mySession == session) {
                    // A failed poll is retried without any status change, so the status stays
                    // CONNECTED while the server is unreachable; the library reports a lost
                    // connection to the status listener and reconnects.
                    try {
                        JSONObject reply = request("im/poll", "token", pollToken, "after", String.valueOf(polled.pollAfter));
                        int code = reply.optInt("code", -1);
                        if (code == 0) {
                            final List<Message> got = parseMessages(reply.optJSONArray("messages"), userIdOf(mySession));
                            for (Message m : got) {
                                polled.pollAfter = Math.max(polled.pollAfter, m.getMessageId());
                            }
                            if (!got.isEmpty()) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mySession == session) {
                                            deliver(got);
                                        }
                                    }
                                });
                            }
                        } else if (code == ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR.getValue()) {
                            // The server no longer knows this token: the user logged in elsewhere.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mySession == session) {
                                        session++;
                                        setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                                    }
                                }
                            });
                            return;
                        }
                    } catch (Exception e) {
                        // The server is unreachable for now; the next round tries again.
                    }
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "rong-poll");
        poller.setDaemon(true);
        poller.start();
    }

    private synchronized String userIdOf(int mySession) {
        return mySession == session ? userId : null;
    }

    /** Incoming messages of one poll, on the main thread. */
    private void deliver(List<Message> got) {
        int left = got.size();
        for (Message m : got) {
            left--;
            if (!store.seenIds.add(m.getMessageId())) {
                continue;
            }
            Conversation c = add(m);
            if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && !key(c.getConversationType(), c.getTargetId()).equals(openKey)) {
                c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
            }
            if (receiveMessageListener != null) {
                receiveMessageListener.onReceived(m, left);
            }
        }
        notifyChanged();
    }

    /** Adds m to its conversation (made if missing); returns the conversation. */
    private Conversation add(Message m) {
        String k = key(m.getConversationType(), m.getTargetId());
        Conversation c = store.conversations.get(k);
        if (c == null) {
            c = new Conversation(m.getConversationType(), m.getTargetId());
            store.conversations.put(k, c);
        }
        List<Message> list = store.messages.get(k);
        if (list == null) {
            list = new ArrayList<Message>();
            store.messages.put(k, list);
        }
        if (!list.contains(m)) {
            list.add(m);
        }
        sort(list);
        c.setLatest(list.get(list.size() - 1));
        return c;
    }

    private static void sort(List<Message> list) {
        Collections.sort(list, new Comparator<Message>() {
            @Override
            public int compare(Message a, Message b) {
                if (a.getSentTime() != b.getSentTime()) {
                    return a.getSentTime() < b.getSentTime() ? -1 : 1;
                }
                return a.getMessageId() - b.getMessageId();
            }
        });
    }

    public synchronized void disconnect() {
        session++;
        onMain(new Runnable() {
            @Override
            public void run() {
                setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
            }
        });
    }

    /** Disconnects and forgets the user; what was kept for them stays for their next connect. */
    public synchronized void logout() {
        disconnect();
        token = null;
        userId = null;
        store = null;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public String getCurrentUserId() {
        return userId;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        if (status == newStatus) {
            return;
        }
        status = newStatus;
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(newStatus);
        }
        notifyChanged();
    }

    /** The latest count messages of the conversation, newest first; null when no user is connected. */
    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        if (store == null) {
            return null;
        }
        List<Message> list = store.messages.get(key(type, targetId));
        List<Message> result = new ArrayList<Message>();
        if (list != null) {
            for (int i = list.size() - 1; i >= 0 && result.size() < count; i--) {
                result.add(list.get(i));
            }
        }
        return result;
    }

    /**
     * Messages between the user and targetId sent before dateTime (0 = now), newest first, from the
     * server. They are also kept with the conversation, without counting as unread.
     */
    public void getRemoteHistoryMessages(final Conversation.ConversationType type, final String targetId, final long dateTime,
                                         final int count, final ResultCallback<List<Message>> callback) {
        final String myToken = token;
        final int mySession = session;
        if (myToken == null || status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ErrorCode.NOT_CONNECTED);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The conversation type is not sent, so the server is asked for private
                    // history with targetId whatever type is passed.
                    JSONObject reply = request("im/history", "token", myToken, "target_id", targetId,
                            "before", String.valueOf(dateTime), "count", String.valueOf(count));
                    final int code = reply.optInt("code", -1);
                    final List<Message> got = parseMessages(reply.optJSONArray("messages"), userIdOf(mySession));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (code != 0) {
                                callback.onError(ErrorCode.of(code));
                                return;
                            }
                            if (mySession == session) {
                                for (Message m : got) {
                                    if (store.seenIds.add(m.getMessageId())) {
                                        add(m);
                                    }
                                }
                                if (!got.isEmpty()) {
                                    notifyChanged();
                                }
                            }
                            callback.onSuccess(got);
                        }
                    });
                } catch (Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                        }
                    });
                }
            }
        }, "rong-history").start();
    }

    /** The user's conversations: pinned first, then the most recent first. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<Conversation>();
        if (store == null) {
            return list;
        }
        list.addAll(store.conversations.values());
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return list;
    }

    public void getConversationList(final ResultCallback<List<Conversation>> callback) {
        final List<Conversation> list = getConversationList();
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(list);
            }
        });
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     final ResultCallback<Boolean> callback) {
        Conversation c = store == null ? null : store.conversations.get(key(type, targetId));
        final boolean found = c != null;
        if (found) {
            c.setTop(isTop);
            notifyChanged();
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(found);
            }
        });
    }

    /** Takes the conversation off the list; its messages stay and show again with the next one. */
    public void removeConversation(Conversation.ConversationType type, String targetId, final ResultCallback<Boolean> callback) {
        final boolean found = store != null && store.conversations.remove(key(type, targetId)) != null;
        if (found) {
            notifyChanged();
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(found);
            }
        });
    }

    /**
     * Called with no types, this returns 0, while the library's no-argument call counts the unread
     * messages of every conversation.
     */
    public int getTotalUnreadCount(Conversation.ConversationType... types) {
        int total = 0;
        if (store != null) {
            for (Conversation c : store.conversations.values()) {
                for (Conversation.ConversationType t : types) {
                    if (c.getConversationType() == t) {
                        total += c.getUnreadMessageCount();
                    }
                }
            }
        }
        return total;
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation c = store == null ? null : store.conversations.get(key(type, targetId));
        if (c == null || c.getUnreadMessageCount() == 0) {
            return false;
        }
        c.setUnreadMessageCount(0);
        notifyChanged();
        return true;
    }

    /**
     * The conversation on screen (null when none): its messages arrive read. Used by the IM kit's
     * conversation view.
     */
    public void setOpenConversation(Conversation.ConversationType type, String targetId) {
        openKey = type == null ? null : key(type, targetId);
        if (type != null) {
            clearMessagesUnreadStatus(type, targetId);
        }
    }

    /**
     * Sends message to its target as the connected user. The message joins its conversation at
     * once (SENDING) and ends SENT, or FAILED when not connected or the server refuses it.
     */
    public void sendMessage(final Message message, final ResultCallback<Message> callback) {
        message.setSenderUserId(userId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(System.currentTimeMillis());
        final String myToken = token;
        final int mySession = session;
        if (store == null || myToken == null || status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            if (store != null) {
                add(message);
            }
            failed(message, ErrorCode.NOT_CONNECTED, callback);
            return;
        }
        add(message);
        notifyChanged();
        final String objectName = objectName(message.getContent());
        final String content = new String(message.getContent().encode(), UTF8);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The message's conversation type is not sent, so every message is relayed as
                    // a private one to its target; the library also sends group, discussion and
                    // chat room messages.
                    JSONObject reply = request("im/send", "token", myToken, "target_id", message.getTargetId(),
                            "object_name", objectName, "content", content);
                    final int code = reply.optInt("code", -1);
                    final int id = reply.optInt("message_id");
                    final long sentTime = reply.optLong("sent_time", message.getSentTime());
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (code != 0) {
                                failed(message, ErrorCode.of(code), callback);
                                return;
                            }
                            message.setMessageId(id);
                            message.setSentTime(sentTime);
                            message.setSentStatus(Message.SentStatus.SENT);
                            if (mySession == session) {
                                store.seenIds.add(id);
                                add(message);
                            }
                            notifyChanged();
                            callback.onSuccess(message);
                        }
                    });
                } catch (Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            failed(message, ErrorCode.RC_NET_UNAVAILABLE, callback);
                        }
                    });
                }
            }
        }, "rong-send").start();
    }

    private void failed(final Message message, final ErrorCode code, final ResultCallback<Message> callback) {
        message.setSentStatus(Message.SentStatus.FAILED);
        post(new Runnable() {
            @Override
            public void run() {
                notifyChanged();
                callback.onError(code);
            }
        });
    }

    /** Observers run on the main thread after any change of connection, conversations or messages. */
    public void addChangeObserver(Runnable observer) {
        observers.add(observer);
    }

    public void removeChangeObserver(Runnable observer) {
        observers.remove(observer);
    }

    public void notifyChanged() {
        for (Runnable r : new ArrayList<Runnable>(observers)) {
            r.run();
        }
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + ":" + targetId;
    }

    /**
     * Only these five built-in kinds can be sent; any other content throws here, while the library
     * also sends message types that the app registers.
     */
    private static String objectName(MessageContent content) {
        if (content instanceof TextMessage) {
            return "RC:TxtMsg";
        } else if (content instanceof ImageMessage) {
            return "RC:ImgMsg";
        } else if (content instanceof VoiceMessage) {
            return "RC:VcMsg";
        } else if (content instanceof RichContentMessage) {
            return "RC:ImgTextMsg";
        } else if (content instanceof ContactNotificationMessage) {
            return "RC:ContactNtf";
        }
        throw new IllegalArgumentException("unsupported message content " + content);
    }

    private static MessageContent decode(String objectName, byte[] data) {
        if ("RC:TxtMsg".equals(objectName)) {
            return new TextMessage(data);
        } else if ("RC:ImgMsg".equals(objectName)) {
            return new ImageMessage(data);
        } else if ("RC:VcMsg".equals(objectName)) {
            return new VoiceMessage(data);
        } else if ("RC:ImgTextMsg".equals(objectName)) {
            return new RichContentMessage(data);
        } else if ("RC:ContactNtf".equals(objectName)) {
            return new ContactNotificationMessage(data);
        }
        return null;
    }

    /** Relay messages as seen by me: the target of each is the other party. Unknown kinds are left out. */
    private static List<Message> parseMessages(JSONArray array, String me) {
        List<Message> list = new ArrayList<Message>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            Object raw = o.opt("content");
            String content = raw == null ? "{}" : raw.toString();
            MessageContent mc = decode(o.optString("object_name"), content.getBytes(UTF8));
            if (mc == null) {
                continue;
            }
            String sender = o.optString("sender_id");
            boolean mine = sender.equals(me);
            // Every relayed message is filed as PRIVATE, so group and other conversation types
            // never appear in this client.
            Message m = Message.obtain(mine ? o.optString("target_id") : sender, Conversation.ConversationType.PRIVATE, mc);
            m.setMessageId(o.optInt("message_id"));
            m.setSenderUserId(sender);
            m.setSentTime(o.optLong("sent_time"));
            m.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
            m.setSentStatus(mine ? Message.SentStatus.SENT : Message.SentStatus.RECEIVED);
            list.add(m);
        }
        return list;
    }

    /** A form POST (UTF-8) to <base><path>; the JSON object it answers. */
    private static JSONObject request(String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes(UTF8);
        HttpURLConnection conn = (HttpURLConnection) new URL(base() + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        conn.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = conn.getOutputStream();
        out.write(bytes);
        out.close();
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                reply.write(buf, 0, n);
            }
            in.close();
        }
        conn.disconnect();
        return new JSONObject(new String(reply.toByteArray(), UTF8));
    }

    private static String base() {
        String base = System.getProperty("post.server", "http://127.0.0.1:8080/");
        return base.endsWith("/") ? base : base + "/";
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs r now when on the main thread, else posts it there. */
    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }
}
