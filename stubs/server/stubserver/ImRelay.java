/*
 * Part of the stand-in backend server: the IM relay the io.rong replacement talks to (in place of
 * the IM cloud): connect with the token a login handed out (rongyun_token), send a private
 * message, poll for new ones, read the history between two users. Form POSTs under <base>im/,
 * JSON replies with code 0 on success; an unknown token answers code 31004.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps private messages in the store's in-memory list, each with an id of the list size plus one
 * and a sent time above the previous message's. Each call finds its user by matching the token
 * against every user's rongToken. Polling returns the holder's incoming messages with ids above
 * after, oldest first. History walks the list backwards for up to count messages between the two
 * users.
 */
final class ImRelay {
    private static final List<String> KINDS =
            Arrays.asList("RC:TxtMsg", "RC:ImgMsg", "RC:VcMsg", "RC:ImgTextMsg", "RC:ContactNtf");

    private ImRelay() {
    }

    static void register(StubServer s) {
        s.onRoot("im/connect", c -> {
            Map<String, Object> m = c.ok();
            m.put("user_id", holder(c).id);
            return m;
        });
        s.onRoot("im/send", ImRelay::send);
        s.onRoot("im/poll", c -> {
            Store.User u = holder(c);
            long after = number(c.p("after"), 0);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.ImMessage msg : c.store.messages) {
                if (msg.id > after && msg.target.equals(u.id)) out.add(view(msg));
            }
            Map<String, Object> m = c.ok();
            m.put("messages", out);
            return m;
        });
        s.onRoot("im/history", ImRelay::history);
    }

    private static Store.User holder(Call c) {
        for (Store.User u : c.store.users.values()) {
            if (!c.p("token").isEmpty() && c.p("token").equals(u.rongToken)) return u;
        }
        throw Call.fail(31004, "token 无效");
    }

    private static long number(String s, long dflt) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static Map<String, Object> send(Call c) {
        Store.User u = holder(c);
        if (c.store.user(c.p("target_id")) == null) throw Call.fail(1, "目标用户不存在");
        if (!KINDS.contains(c.p("object_name"))) throw Call.fail(1, "不支持的消息类型");
        try {
            com.google.gson.JsonParser.parseString(c.p("content")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw Call.fail(1, "消息内容格式错误");
        }
        Store.ImMessage msg = new Store.ImMessage();
        msg.id = c.store.messages.size() + 1;
        msg.sender = u.id;
        msg.target = c.p("target_id");
        msg.objectName = c.p("object_name");
        msg.content = c.p("content");
        msg.sentTime = Math.max(System.currentTimeMillis(),
                c.store.messages.isEmpty() ? 0 : c.store.messages.get(c.store.messages.size() - 1).sentTime + 1);
        c.store.messages.add(msg);
        Map<String, Object> m = c.ok();
        m.put("message_id", msg.id);
        m.put("sent_time", msg.sentTime);
        return m;
    }

    /** Messages between the holder and target_id sent before {@code before} (0 = now), newest first. */
    private static Map<String, Object> history(Call c) {
        Store.User u = holder(c);
        String other = c.p("target_id");
        long before = number(c.p("before"), 0);
        if (before <= 0) before = Long.MAX_VALUE;
        long count = number(c.p("count"), 20);
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = c.store.messages.size() - 1; i >= 0 && out.size() < count; i--) {
            Store.ImMessage msg = c.store.messages.get(i);
            boolean between = (msg.sender.equals(u.id) && msg.target.equals(other))
                    || (msg.sender.equals(other) && msg.target.equals(u.id));
            if (between && msg.sentTime < before) out.add(view(msg));
        }
        Map<String, Object> m = c.ok();
        m.put("messages", out);
        return m;
    }

    private static Map<String, Object> view(Store.ImMessage msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message_id", msg.id);
        m.put("sender_id", msg.sender);
        m.put("target_id", msg.target);
        m.put("object_name", msg.objectName);
        m.put("content", msg.content);
        m.put("sent_time", msg.sentTime);
        return m;
    }
}
