/*
 * Part of the stand-in backend server: one request to an api/v1 or api/v2 endpoint as its handler
 * sees it: the form params (repeated "name[i]" keys gathered as lists), the signed-in user (the
 * frame has checked the sign), the store, and the reply helpers.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Call {

    /** Ends a handler with a reply {code, message}. */
    public static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public final Store store;
    /** The server's base address, e.g. http://127.0.0.1:8080/ */
    public final String base;
    public final long now = Store.now();
    final Map<String, String> params;
    /** The user whose uid signed this call, or null for a call without uid. */
    final Store.User viewer;

    Call(Store store, String base, Map<String, String> params, Store.User viewer) {
        this.store = store;
        this.base = base;
        this.params = params;
        this.viewer = viewer;
    }

    /** The param, "" when absent. */
    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The values sent as name[0], name[1] ... in index order (empty when none). */
    public List<String> list(String name) {
        TreeMap<Integer, String> byIndex = new TreeMap<>();
        String prefix = name + "[";
        for (Map.Entry<String, String> e : params.entrySet()) {
            String k = e.getKey();
            if (k.startsWith(prefix) && k.endsWith("]")) {
                try {
                    byIndex.put(Integer.parseInt(k.substring(prefix.length(), k.length() - 1)), e.getValue());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return new ArrayList<>(byIndex.values());
    }

    public int page() {
        return number("page", 1);
    }

    public int perpage() {
        return number("perpage", 10);
    }

    private int number(String name, int dflt) {
        try {
            return Math.max(1, Integer.parseInt(p(name).trim()));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** The caller's user id, or null when the call carries none. */
    public String viewerId() {
        return viewer == null ? null : viewer.id;
    }

    /** The signed-in user; code -2 (the app opens its login) when there is none. */
    public Store.User user() {
        if (viewer == null) throw fail(-2, "请先登录");
        return viewer;
    }

    /** The signed-in user with a complete profile; code -3 (the app opens the profile form). */
    public Store.User member() {
        Store.User u = user();
        if (!u.profileDone) throw fail(-3, "请先完善个人资料");
        return u;
    }

    /** A success reply; payload keys go beside code and message. */
    public Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("message", "success");
        return m;
    }

    public static Failure fail(int code, String message) {
        return new Failure(code, message);
    }
}
