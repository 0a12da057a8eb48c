/*
 * Part of the stand-in backend server: the social side (inventory G, and the calls A, C, D share):
 * unread counts, notifications, comments and likes on products ("0") and team posts ("1") with the
 * lists of them, follows lists, the team-post feeds and a user's team posts, search, and the chat
 * partners the conversation calls keep.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SocialApi {
    private SocialApi() {
    }

    static void register(StubServer s) {
        s.on(StubServer.V1, "message/info", SocialApi::unread);
        s.on(StubServer.V2, "notifications", SocialApi::notifications);
        s.on(StubServer.V1, "message/comments", SocialApi::myComments);
        s.on(StubServer.V1, "message/lovers", SocialApi::myLovers);
        s.on(StubServer.V1, "comment/comments", SocialApi::comments);
        s.on(StubServer.V1, "comment/add", SocialApi::commentAdd);
        s.on(StubServer.V1, "comment/reply", SocialApi::commentReply);
        s.on(StubServer.V1, "comment/delete", SocialApi::commentDelete);
        s.on(StubServer.V1, "lover/addorcancel", SocialApi::likeToggle);
        s.on(StubServer.V1, "lover/lovers", SocialApi::lovers);
        s.on(StubServer.V2, "user/follow/tracks", c -> follows(c, true, false));
        s.on(StubServer.V2, "user/follow/funs", c -> follows(c, false, false));
        s.on(StubServer.V2, "message/followers", c -> follows(c, false, true));
        s.on(StubServer.V2, "multiple/explores", SocialApi::explores);
        s.on(StubServer.V1, "personal/publish/teams", SocialApi::publishedTeams);
        s.on(StubServer.V1, "search/hotlist", c -> {
            Map<String, Object> m = c.ok();
            m.put("hotlist", c.store.seed.get("hot_searches"));
            return m;
        });
        s.on(StubServer.V1, "search/all", SocialApi::search);
        s.on(StubServer.V1, "conversation/list", SocialApi::conversationList);
        s.on(StubServer.V1, "conversation/add", c -> {
            Store.User u = c.user();
            List<String> partners = partners(c, u);
            for (String id : c.list("to_user_ids")) {
                if (c.store.user(id) != null && !id.equals(u.id) && !partners.contains(id)) partners.add(id);
            }
            return c.ok();
        });
        s.on(StubServer.V1, "conversation/delete", c -> {
            partners(c, c.user()).removeAll(c.list("to_user_ids"));
            return c.ok();
        });
    }

    // ---- content the comments and likes are on ----

    /** Checks that the product ("0") or team post ("1") exists and is shown (a team post to its owner too); returns its owner. */
    private static String content(Call c, String type, String id) {
        boolean shown = "1".equals(type)
                ? c.store.teams.get(id) != null && (c.store.visible(c.store.teams.get(id)) || c.store.teams.get(id).userId.equals(c.viewerId()))
                : c.store.products.get(id) != null && c.store.visible(c.store.products.get(id));
        if (!shown) throw Call.fail(1, "内容不存在或已删除");
        return c.store.ownerOf(type, id);
    }

    /** The post a message-list row points at: transaction_type, url (its picture or ""), content (its title). */
    private static void about(Call c, Map<String, Object> m, String type, String id) {
        m.put("to_content_type", type);
        m.put("to_content_id", id);
        if ("1".equals(type)) {
            Store.Team t = c.store.teams.get(id);
            m.put("transaction_type", "");
            m.put("url", t == null ? "" : !t.urls.isEmpty() ? t.urls.get(0) : t.videoLogo);
            m.put("content", t == null ? "" : t.title);
        } else {
            Store.Product p = c.store.products.get(id);
            m.put("transaction_type", p == null ? "" : p.type);
            m.put("url", p == null ? "" : c.store.cover(p));
            m.put("content", p == null ? "" : p.title);
        }
    }

    private static void sender(Call c, Map<String, Object> m, String userId) {
        Store.User u = c.store.user(userId);
        m.put("send_user_id", userId);
        m.put("send_user_name", u == null ? "" : u.nickname);
        m.put("send_header_icon_url", u == null ? "" : u.avatar);
    }

    /** Paged when the call sends page, else the first 20 (the detail pages show no more). */
    private static <T> List<T> window(Call c, List<T> all) {
        return c.has("page") ? Store.page(all, c.page(), c.perpage()) : Store.page(all, 1, 20);
    }

    // ---- unread counts and notifications ----

    private static boolean aboutMe(Call c, Store.Comment k, String me) {
        return !k.userId.equals(me) && (me.equals(c.store.ownerOf(k.contentType, k.contentId)) || me.equals(k.toUserId));
    }

    private static Map<String, Object> unread(Call c) {
        Store.User u = c.user();
        int comments = 0, loves = 0, followers = 0, notices = 0;
        for (Store.Comment k : c.store.comments.values()) {
            if (k.time > u.seenComments && aboutMe(c, k, u.id)) comments++;
        }
        for (Store.Like l : c.store.likes) {
            if (l.time > u.seenLoves && !l.userId.equals(u.id) && u.id.equals(c.store.ownerOf(l.contentType, l.contentId))) loves++;
        }
        for (Store.Follow f : c.store.follows) {
            if (f.time > u.seenFollowers && f.to.equals(u.id)) followers++;
        }
        for (Store.Notice n : c.store.notices) {
            if (n.time > u.seenNotices && n.userId.equals(u.id)) notices++;
        }
        Map<String, Object> m = c.ok();
        m.put("newly_comment_nums", comments);
        m.put("newly_love_nums", loves);
        m.put("newly_follower_nums", followers);
        m.put("newly_passcheck_nums", notices);
        return m;
    }

    private static Map<String, Object> notifications(Call c) {
        Store.User u = c.user();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Store.Notice n : c.store.notices) {
            if (!n.userId.equals(u.id)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("notification_type", n.type);
            m.put("notification_extra_id", n.extraId);
            m.put("notification_title", n.title);
            m.put("notification_brief", n.brief);
            m.put("notification_time", String.valueOf(n.time));
            all.add(0, m);
        }
        u.seenNotices = c.now;
        Map<String, Object> m = c.ok();
        m.put("notifications", Store.page(all, c.page(), c.perpage()));
        return m;
    }

    // ---- comments ----

    /** is_my "1": the comments I wrote; else every comment that concerns me (on my posts, replies to me, mine). */
    private static Map<String, Object> myComments(Call c) {
        Store.User u = c.user();
        boolean mine = "1".equals(c.p("is_my"));
        List<Store.Comment> found = new ArrayList<>();
        for (Store.Comment k : c.store.comments.values()) {
            if (k.userId.equals(u.id) || (!mine && aboutMe(c, k, u.id))) found.add(k);
        }
        found.sort(Comparator.comparingLong((Store.Comment k) -> k.time).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.Comment k : Store.page(found, c.page(), c.perpage())) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("comment_id", k.id);
            sender(c, m, k.userId);
            m.put("send_time", String.valueOf(k.time));
            m.put("comment_content", k.content);
            about(c, m, k.contentType, k.contentId);
            items.add(m);
        }
        if (!mine) u.seenComments = c.now;
        Map<String, Object> m = c.ok();
        m.put("comments", items);
        return m;
    }

    private static Map<String, Object> comments(Call c) {
        String type = c.p("to_content_type"), id = c.p("to_content_id");
        String owner = content(c, type, id);
        List<Store.Comment> found = new ArrayList<>();
        for (Store.Comment k : c.store.comments.values()) {
            if (k.contentType.equals(type) && k.contentId.equals(id)) found.add(0, k);
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.Comment k : window(c, found)) {
            Store.User to = c.store.user(k.toUserId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("comment_id", k.id);
            sender(c, m, k.userId);
            m.put("content", k.content);
            m.put("action_type", k.actionType);
            m.put("to_user_id", k.toUserId);
            m.put("to_user_name", to == null ? "" : to.nickname);
            m.put("send_time", String.valueOf(k.time));
            m.put("is_poer", k.userId.equals(owner) ? "1" : "0");
            items.add(m);
        }
        Map<String, Object> m = c.ok();
        m.put("total", found.size());
        m.put("comments", items);
        return m;
    }

    private static Store.Comment newComment(Call c, Store.User u, String type, String id, String toUserId) {
        String text = c.p("comment_content").trim();
        if (text.isEmpty()) throw Call.fail(1, "评论内容不能为空");
        Store.Comment k = new Store.Comment();
        k.id = c.store.newId();
        k.contentType = type;
        k.contentId = id;
        k.userId = u.id;
        k.content = text;
        k.actionType = toUserId.isEmpty() ? "0" : "1";
        k.toUserId = toUserId;
        k.time = c.now;
        c.store.comments.put(k.id, k);
        return k;
    }

    private static Map<String, Object> commentAdd(Call c) {
        Store.User u = c.member();
        content(c, c.p("to_content_type"), c.p("to_content_id"));
        Map<String, Object> m = c.ok();
        m.put("comment_id", newComment(c, u, c.p("to_content_type"), c.p("to_content_id"), "").id);
        return m;
    }

    private static Map<String, Object> commentReply(Call c) {
        Store.User u = c.member();
        Store.Comment to = c.store.comments.get(c.p("comment_id"));
        if (to == null) throw Call.fail(1, "该评论已删除");
        content(c, to.contentType, to.contentId);
        Map<String, Object> m = c.ok();
        m.put("comment_id", newComment(c, u, to.contentType, to.contentId, to.userId).id);
        return m;
    }

    /** The writer or the post's owner may delete a comment. */
    private static Map<String, Object> commentDelete(Call c) {
        Store.User u = c.user();
        Store.Comment k = c.store.comments.get(c.p("comment_id"));
        if (k == null) throw Call.fail(1, "该评论已删除");
        if (!k.userId.equals(u.id) && !u.id.equals(c.store.ownerOf(k.contentType, k.contentId))) {
            throw Call.fail(1, "无权删除该评论");
        }
        c.store.comments.remove(k.id);
        return c.ok();
    }

    // ---- likes ----

    private static Map<String, Object> likeToggle(Call c) {
        Store.User u = c.member();
        String type = c.p("to_content_type"), id = c.p("to_content_id");
        content(c, type, id);
        Store.Like l = c.store.findLike(u.id, type, id);
        if (l != null) {
            c.store.likes.remove(l);
        } else {
            c.store.like(u.id, type, id, c.now);
        }
        Map<String, Object> m = c.ok();
        m.put("is_lover", l == null ? "1" : "0");
        m.put("total", c.store.likesOf(type, id).size());
        return m;
    }

    private static Map<String, Object> lovers(Call c) {
        String type = c.p("to_content_type"), id = c.p("to_content_id");
        content(c, type, id);
        List<Store.Like> all = c.store.likesOf(type, id);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.Like l : window(c, all)) {
            Store.User u = c.store.user(l.userId);
            if (u == null) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", u.id);
            m.put("user_name", u.nickname);
            m.put("header_icon_url", u.avatar);
            m.put("tags", c.store.userTagsOld(u));
            m.put("send_time", String.valueOf(l.time));
            items.add(m);
        }
        Map<String, Object> m = c.ok();
        m.put("total", all.size());
        m.put("lovers", items);
        return m;
    }

    /** is_my "1": the likes I gave; else those on my posts and mine. */
    private static Map<String, Object> myLovers(Call c) {
        Store.User u = c.user();
        boolean mine = "1".equals(c.p("is_my"));
        List<Store.Like> found = new ArrayList<>();
        for (Store.Like l : c.store.likes) {
            if (l.userId.equals(u.id) || (!mine && u.id.equals(c.store.ownerOf(l.contentType, l.contentId)))) found.add(l);
        }
        found.sort(Comparator.comparingLong((Store.Like l) -> l.time).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.Like l : Store.page(found, c.page(), c.perpage())) {
            Map<String, Object> m = new LinkedHashMap<>();
            sender(c, m, l.userId);
            m.put("send_time", String.valueOf(l.time));
            about(c, m, l.contentType, l.contentId);
            items.add(m);
        }
        if (!mine) u.seenLoves = c.now;
        Map<String, Object> m = c.ok();
        m.put("lovers", items);
        return m;
    }

    // ---- follows ----

    /** Whom user_id follows (tracks), or who follows them; message/followers: my followers, marked seen. */
    private static Map<String, Object> follows(Call c, boolean tracks, boolean newFollowers) {
        String userId = newFollowers || c.p("user_id").isEmpty() ? c.user().id : c.p("user_id");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Store.Follow f : c.store.follows) {
            if (!(tracks ? f.from : f.to).equals(userId)) continue;
            Store.User u = c.store.user(tracks ? f.to : f.from);
            if (u == null) continue;
            Map<String, Object> m = c.store.userItem(u);
            m.put("created_at", String.valueOf(f.time));
            all.add(0, m);
        }
        if (newFollowers) c.user().seenFollowers = c.now;
        Map<String, Object> m = c.ok();
        m.put("users", Store.page(all, c.page(), c.perpage()));
        return m;
    }

    // ---- team posts ----

    private static List<Map<String, Object>> rows(Call c, List<Store.Team> teams) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Team t : teams) out.add(c.store.teamRow(t, c.viewerId()));
        return out;
    }

    private static List<Store.Team> shownTeams(Call c) {
        List<Store.Team> out = new ArrayList<>();
        for (Store.Team t : c.store.teams.values()) {
            if (c.store.visible(t)) out.add(t);
        }
        out.sort(Comparator.comparingLong((Store.Team t) -> Store.rank(t)).reversed());
        return out;
    }

    /**
     * explore_groupby_type "2": the posts of the users I follow. Otherwise the team tab: banners,
     * the tag menus with their counts, all posts, and the nearby users (unless I hide my location).
     */
    private static Map<String, Object> explores(Call c) {
        Map<String, Object> m = c.ok();
        if ("2".equals(c.p("explore_groupby_type"))) {
            Store.User u = c.user();
            List<Store.Team> found = new ArrayList<>();
            for (Store.Team t : shownTeams(c)) {
                if (c.store.follows(u.id, t.userId)) found.add(t);
            }
            m.put("explores", rows(c, Store.page(found, c.page(), c.perpage())));
            return m;
        }
        Map<String, Object> conf = Store.map(c.store.seed.get("config"));
        m.put("data_version", Store.str(conf.get("data_version")));
        m.put("app_boot_cover_url", Store.str(conf.get("app_boot_cover_url")));
        m.put("app_boot_url", Store.str(conf.get("app_boot_url")));
        m.put("banners", ProductApi.banners(c, "team", ""));
        List<Store.Team> all = shownTeams(c);
        List<Map<String, Object>> menus = new ArrayList<>();
        for (Map<String, Object> def : c.store.list("explore_menus")) {
            String tag = Store.str(def.get("explore_tag_id"));
            int total = 0;
            for (Store.Team t : all) {
                if (t.tagIds.contains(tag)) total++;
            }
            Map<String, Object> menu = new LinkedHashMap<>(def);
            menu.put("explore_tag_name", Store.str(c.store.teamTag(tag).get("tag_name")));
            menu.put("explore_total", String.valueOf(total));
            menus.add(menu);
        }
        m.put("explore_menus", menus);
        m.put("explores", rows(c, Store.page(all, c.page(), c.perpage())));
        boolean on = c.viewer == null || c.viewer.locationOn;
        m.put("is_location", on ? "1" : "0");
        double[] at = AccountApi.position(c);
        m.put("nearby_users", on ? Store.page(AccountApi.nearby(c, at), 1, 10) : new ArrayList<>());
        return m;
    }

    /** The shown team posts of user_id (default: the caller), newest first. */
    private static Map<String, Object> publishedTeams(Call c) {
        String userId = c.p("user_id").isEmpty() ? c.user().id : c.p("user_id");
        List<Store.Team> found = new ArrayList<>();
        for (Store.Team t : shownTeams(c)) {
            if (t.userId.equals(userId)) found.add(t);
        }
        Map<String, Object> m = c.ok();
        m.put("teams", rows(c, found));
        return m;
    }

    // ---- search ----

    private static boolean match(String keyword, String... texts) {
        for (String t : texts) {
            if (t.toLowerCase(Locale.ROOT).contains(keyword)) return true;
        }
        return false;
    }

    /** A transfer or want-to-buy post in the old API's keys. */
    private static Map<String, Object> transaction(Call c, Store.Product p) {
        Store.User u = c.store.user(p.userId);
        Map<String, Object> pc = c.store.classOfStyle(p.styleId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("transaction_id", p.id);
        m.put("transaction_type", p.type);
        m.put("commodity_name", p.title);
        m.put("description", p.content);
        m.put("price", p.price);
        m.put("cover_url", c.store.cover(p));
        m.put("city", p.cityName);
        m.put("parent_commodity_type_name", Store.str(pc.get("product_class_name")));
        m.put("commodity_type_name", Store.str(c.store.style(p.styleId).get("product_style_name")));
        m.put("ctr_num", String.valueOf(p.ctr));
        m.put("video_url", p.videoUrl);
        m.put("send_time", String.valueOf(p.createdAt));
        m.put("send_user_id", p.userId);
        m.put("send_user_name", u == null ? "" : u.nickname);
        m.put("send_header_icon_url", u == null ? "" : u.avatar);
        return m;
    }

    /** type 0: a few of each kind; 1 users, 2 want-to-buy, 3 transfers, 4 team posts: that kind, paged. */
    private static Map<String, Object> search(Call c) {
        String keyword = c.p("keyword").trim().toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) throw Call.fail(1, "请输入搜索内容");
        String type = c.p("type");
        List<Map<String, Object>> users = new ArrayList<>(), needs = new ArrayList<>(), sells = new ArrayList<>();
        for (Store.User u : c.store.users.values()) {
            if (u.service || !u.profileDone || !match(keyword, u.nickname)) continue;
            Map<String, Object> m = c.store.userItem(u);
            m.put("user_name", u.nickname);
            m.put("header_icon_url", u.avatar);
            m.put("gender", u.gender);
            m.put("tags", c.store.userTagsOld(u));
            users.add(m);
        }
        List<Store.Product> products = new ArrayList<>(c.store.products.values());
        products.sort(Comparator.comparingLong((Store.Product p) -> Store.rank(p)).reversed());
        for (Store.Product p : products) {
            if (p.status != 1 || !match(keyword, p.title, p.content, p.brandName, p.modelName)) continue;
            ("1".equals(p.type) ? needs : sells).add(transaction(c, p));
        }
        List<Store.Team> teams = new ArrayList<>();
        for (Store.Team t : shownTeams(c)) {
            if (match(keyword, t.title, t.description)) teams.add(t);
        }
        boolean all = !"1".equals(type) && !"2".equals(type) && !"3".equals(type) && !"4".equals(type);
        int page = all ? 1 : c.page(), perpage = all ? 4 : c.perpage();
        Map<String, Object> m = c.ok();
        m.put("users", all || "1".equals(type) ? Store.page(users, page, perpage) : new ArrayList<>());
        m.put("transactions_need", all || "2".equals(type) ? Store.page(needs, page, perpage) : new ArrayList<>());
        m.put("transactions_sell", all || "3".equals(type) ? Store.page(sells, page, perpage) : new ArrayList<>());
        m.put("teams", all || "4".equals(type) ? rows(c, Store.page(teams, page, perpage)) : new ArrayList<>());
        return m;
    }

    // ---- chat partners ----

    private static List<String> partners(Call c, Store.User u) {
        return c.store.conversations.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    private static Map<String, Object> conversationList(Call c) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : partners(c, c.user())) {
            Store.User u = c.store.user(id);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", id);
            m.put("user_nickname", u == null ? "" : u.nickname);
            m.put("user_avatar_url", u == null ? "" : u.avatar);
            out.add(m);
        }
        Map<String, Object> m = c.ok();
        m.put("to_user", out);
        return m;
    }
}
