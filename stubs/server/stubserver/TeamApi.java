/*
 * Part of the stand-in backend server: team posts (inventory D): the tags, a tag's list by city or
 * answer tag, publishing and editing (reviewed at once: the post goes live), the detail page, pin
 * (once in 24 hours) and delete (with its comments and likes), republish, the caller's posts with
 * their review states, the "maybe you like" grid and the selection lists. Explores are team posts:
 * explore_id is a team_id.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TeamApi {
    private TeamApi() {
    }

    static void register(StubServer s) {
        s.on(StubServer.V1, "team/tags", c -> {
            Map<String, Object> m = c.ok();
            m.put("tags", c.store.seed.get("team_tags"));
            return m;
        });
        s.on(StubServer.V1, "team/teams", TeamApi::teams);
        s.on(StubServer.V1, "team/add", c -> save(c, null));
        s.on(StubServer.V1, "team/update", c -> save(c, own(c, c.p("team_id"))));
        s.on(StubServer.V1, "team/detail", TeamApi::detail);
        s.on(StubServer.V1, "team/republish", TeamApi::republish);
        s.on(StubServer.V1, "explore/push", TeamApi::push);
        s.on(StubServer.V1, "explore/delete", c -> {
            String id = own(c, c.p("explore_id")).id;
            c.store.teams.remove(id);
            c.store.comments.values().removeIf(k -> "1".equals(k.contentType) && k.contentId.equals(id));
            c.store.likes.removeIf(l -> "1".equals(l.contentType) && l.contentId.equals(id));
            return c.ok();
        });
        s.on(StubServer.V1, "personal/teams", TeamApi::personal);
        s.on(StubServer.V2, "runtime/explores", TeamApi::mayLike);
        s.on(StubServer.V2, "chosen/explores", TeamApi::chosen);
    }

    /** The place of this name, with or without its 省/市 (the app sends its located place without them). */
    private static Map<String, Object> named(List<Map<String, Object>> places, String key, String name) {
        String plain = noCitySuffix(name.replace("省", ""));
        for (Map<String, Object> m : places) {
            if (!plain.isEmpty() && plain.equals(noCitySuffix(Store.str(m.get(key)).replace("省", "")))) return m;
        }
        return new LinkedHashMap<>();
    }

    /** A team post of the caller's, or code 1. */
    private static Store.Team own(Call c, String id) {
        Store.User u = c.user();
        Store.Team t = c.store.teams.get(id);
        if (t == null) throw Call.fail(1, "该内容不存在或已删除");
        if (!t.userId.equals(u.id)) throw Call.fail(1, "无权操作该内容");
        return t;
    }

    private static List<Map<String, Object>> rows(Call c, List<Store.Team> teams) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Team t : teams) out.add(c.store.teamRow(t, c.viewerId()));
        return out;
    }

    private static String noCitySuffix(String name) {
        return name.replace("市", "");
    }

    /**
     * A tag's list. team_type is the post type plus one; tag_id "0" means every tag of the type.
     * city_id, else city_name, else province_id, else province narrows it ("" or "0" = nationwide).
     */
    private static Map<String, Object> teams(Call c) {
        String type;
        try {
            type = String.valueOf(Integer.parseInt(c.p("team_type")) - 1);
        } catch (NumberFormatException e) {
            throw Call.fail(1, "类型错误");
        }
        String tag = c.p("tag_id"), cityId = c.p("city_id"), city = noCitySuffix(c.p("city_name").trim());
        String provinceId = c.p("province_id"), province = c.p("province").trim();
        List<Store.Team> found = new ArrayList<>();
        for (Store.Team t : c.store.teams.values()) {
            if (!c.store.visible(t) || !t.type.equals(type)) continue;
            if (!tag.isEmpty() && !"0".equals(tag) && !t.tagIds.contains(tag)) continue;
            if (!cityId.isEmpty() && !"0".equals(cityId)) {
                if (!cityId.equals(t.cityId)) continue;
            } else if (!city.isEmpty()) {
                if (!city.equals(noCitySuffix(t.city))) continue;
            } else if (!provinceId.isEmpty() && !"0".equals(provinceId)) {
                if (!provinceId.equals(t.provinceId)) continue;
            } else if (!province.isEmpty() && !province.equals(t.province)) {
                continue;
            }
            found.add(t);
        }
        found.sort(Comparator.comparingLong((Store.Team t) -> Store.rank(t)).reversed());
        Map<String, Object> m = c.ok();
        m.put("teams", rows(c, Store.page(found, c.page(), c.perpage())));
        return m;
    }

    /** The tag group ("playmusics" or "answers") of a post type. */
    private static List<Map<String, Object>> tagGroup(Call c, String type) {
        return Store.maps(Store.map(c.store.seed.get("team_tags")).get("0".equals(type) ? "playmusics" : "answers"));
    }

    /** A JSON array sent as a string ("[7]", "[\"http://...\"]"); "" is empty. */
    private static List<String> jsonList(Call c, String name) {
        List<String> out = new ArrayList<>();
        String text = c.p(name).trim();
        if (text.isEmpty() || "null".equals(text)) return out;
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonArray()) throw Call.fail(1, name + " 格式错误");
            for (JsonElement x : (JsonArray) e) {
                String v = x.isJsonNull() ? "" : x.getAsString().trim();
                if (!v.isEmpty()) out.add(v);
            }
        } catch (com.google.gson.JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            throw Call.fail(1, name + " 格式错误");
        }
        return out;
    }

    private static String value(Call c, String name) {
        String v = c.p(name).trim();
        return "null".equals(v) ? "" : v;
    }

    /** team/add, and team/update of {@code old}: the post goes live at once (an edited rejected post too). */
    private static Map<String, Object> save(Call c, Store.Team old) {
        Store.User u = c.member();
        if (old != null && "1".equals(old.status)) throw Call.fail(1, "已取消的内容不能编辑");
        String type = c.p("team_type");
        if (!"0".equals(type) && !"1".equals(type)) throw Call.fail(1, "请选择类型");
        List<String> tags = jsonList(c, "tag_ids");
        if (tags.isEmpty()) throw Call.fail(1, "请选择标签");
        for (String id : tags) {
            if (Store.find(tagGroup(c, type), "tag_id", id).isEmpty()) throw Call.fail(1, "标签不存在");
        }
        String title = value(c, "title");
        if (title.isEmpty()) throw Call.fail(1, "请填写标题");
        List<String> urls = jsonList(c, "urls");
        if (urls.size() > 7) throw Call.fail(1, "最多上传7张图片");
        String videoUrl = value(c, "video_url");
        for (String id : tags) {
            if (Store.str(c.store.teamTag(id).get("tag_name")).contains("ShowTime") && videoUrl.isEmpty()) {
                throw Call.fail(1, "ShowTime必须上传视频");
            }
        }
        Store.Team t = old == null ? new Store.Team() : old;
        t.userId = u.id;
        t.type = type;
        t.tagIds = tags;
        t.title = title;
        t.description = value(c, "description");
        t.urls = urls;
        t.videoUrl = videoUrl;
        t.videoLogo = videoUrl.isEmpty() ? "" : value(c, "video_logo");
        String provinceId = value(c, "province_id"), cityId = value(c, "city_id");
        String province = value(c, "province"), city = value(c, "city");
        if (provinceId.isEmpty() || "0".equals(provinceId)) {
            Map<String, Object> pr = named(c.store.list("provinces"), "province_name", province);
            provinceId = Store.str(pr.get("province_id"));
            cityId = Store.str(named(Store.maps(pr.get("cities")), "city_name", city).get("city_id"));
        }
        t.provinceId = provinceId;
        t.cityId = cityId;
        t.province = c.store.province(provinceId).isEmpty() ? province : Store.str(c.store.province(provinceId).get("province_name"));
        t.city = c.store.city(cityId).isEmpty() ? city : Store.str(c.store.city(cityId).get("city_name"));
        t.passCheck = 1;
        t.failureCause = "";
        if (old == null) {
            t.id = c.store.newId();
            t.createdAt = c.now;
            c.store.teams.put(t.id, t);
        }
        Map<String, Object> m = c.ok();
        m.put("team_id", t.id);
        return m;
    }

    /** The shown team posts of a user other than {@code except}, newest first. */
    private static List<Store.Team> shownOf(Call c, String userId, String except) {
        List<Store.Team> out = new ArrayList<>();
        for (Store.Team t : c.store.teams.values()) {
            if (t.userId.equals(userId) && !t.id.equals(except) && c.store.visible(t)) out.add(t);
        }
        out.sort(Comparator.comparingLong((Store.Team t) -> Store.rank(t)).reversed());
        return out;
    }

    /** The icon (app asset name) of a post's first tag. */
    private static String icon(Call c, Store.Team t) {
        String tag = t.tagIds.isEmpty() ? "" : t.tagIds.get(0);
        return Store.str(c.store.find("explore_menus", "explore_tag_id", tag).get("explore_icon_name"));
    }

    /** A post's page (and the editor's data). Others see only live posts; a view is counted. */
    private static Map<String, Object> detail(Call c) {
        Store.Team t = c.store.teams.get(c.p("team_id"));
        if (t == null || (!c.store.visible(t) && !t.userId.equals(c.viewerId()))) throw Call.fail(1, "该内容不存在或已删除");
        t.ctr++;
        List<Store.Team> more = shownOf(c, t.userId, t.id);
        List<Map<String, Object>> moreTeams = new ArrayList<>();
        for (Store.Team o : Store.page(more, 1, 3)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("team_id", o.id);
            m.put("title", o.title);
            m.put("cover_url", o.urls.isEmpty() ? "" : o.urls.get(0));
            m.put("video_url", o.videoUrl);
            m.put("video_logo", o.videoLogo);
            m.put("ico_name", icon(c, o));
            moreTeams.add(m);
        }
        Map<String, Object> m = c.ok();
        m.putAll(c.store.teamRow(t, c.viewerId()));
        m.put("province_id", t.provinceId);
        m.put("city_id", t.cityId);
        m.put("sharetitle", t.title);
        m.put("share_url", c.base + "web/share.html?team=" + t.id);
        m.put("moreTeamTotal", more.size());
        m.put("moreTeams", moreTeams);
        return m;
    }

    /** Tops a live post; once in 24 hours (code -99). */
    private static Map<String, Object> push(Call c) {
        Store.Team t = own(c, c.p("explore_id"));
        if (!c.store.visible(t)) throw Call.fail(1, "当前状态不能置顶");
        if (c.now - t.pushedAt < 24 * 3600) throw Call.fail(-99, "24小时内只能置顶一次");
        t.pushedAt = c.now;
        return c.ok();
    }

    /** A cancelled or rejected post is published again (and, reviewed at once, goes live). */
    private static Map<String, Object> republish(Call c) {
        Store.Team t = own(c, c.p("team_id"));
        if (!"1".equals(t.status) && t.passCheck != 2) throw Call.fail(1, "当前状态不能重新发布");
        t.status = "0";
        t.passCheck = 1;
        t.failureCause = "";
        t.createdAt = c.now;
        return c.ok();
    }

    /** All the caller's posts, whatever their review state, newest first; paged when page is sent. */
    private static Map<String, Object> personal(Call c) {
        Store.User u = c.user();
        List<Store.Team> found = new ArrayList<>();
        for (Store.Team t : c.store.teams.values()) {
            if (t.userId.equals(u.id)) found.add(t);
        }
        found.sort(Comparator.comparingLong((Store.Team t) -> Store.rank(t)).reversed());
        Map<String, Object> m = c.ok();
        m.put("teams", rows(c, c.has("page") ? Store.page(found, c.page(), c.perpage()) : found));
        return m;
    }

    /** An explore in the selection list's keys. */
    private static Map<String, Object> explore(Call c, Store.Team t) {
        Store.User u = c.store.user(t.userId);
        List<Map<String, Object>> tags = c.store.teamTags(t);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("explore_id", t.id);
        m.put("explore_title", t.title);
        m.put("explore_content", t.description);
        m.put("explore_pics", new ArrayList<>(t.urls));
        m.put("has_explore_video", t.videoUrl.isEmpty() ? "0" : "1");
        m.put("explore_video_url", t.videoUrl);
        m.put("explore_video_cover_url", t.videoLogo);
        m.put("explore_cover_url", !t.urls.isEmpty() ? t.urls.get(0) : !t.videoLogo.isEmpty() ? t.videoLogo : u == null ? "" : u.avatar);
        m.put("explore_created_at", String.valueOf(t.createdAt));
        m.put("explore_city_name", t.city);
        m.put("explore_tag_name", tags.isEmpty() ? "" : tags.get(0).get("tag_name"));
        m.put("explore_lover_count", c.store.likesOf("1", t.id).size());
        m.put("explore_ctr_count", String.valueOf(t.ctr));
        m.put("is_lover", c.viewer != null && c.store.findLike(c.viewer.id, "1", t.id) != null ? "1" : "0");
        m.put("user_id", t.userId);
        m.put("user_nickname", u == null ? "" : u.nickname);
        m.put("user_avatar_url", u == null ? "" : u.avatar);
        return m;
    }

    /** After publishing: up to 4 other users' live posts with the tag, newest first. */
    private static Map<String, Object> mayLike(Call c) {
        String tag = c.p("explore_tag_id");
        List<Map<String, Object>> items = new ArrayList<>();
        List<Store.Team> all = new ArrayList<>(c.store.teams.values());
        all.sort(Comparator.comparingLong((Store.Team t) -> Store.rank(t)).reversed());
        for (Store.Team t : all) {
            if (items.size() < 4 && c.store.visible(t) && t.tagIds.contains(tag) && !t.userId.equals(c.viewerId())) {
                items.add(explore(c, t));
            }
        }
        Map<String, Object> m = c.ok();
        m.put("explores", items);
        return m;
    }

    /** A team-post selection (container of type 2): its header and its live posts, paged. */
    private static Map<String, Object> chosen(Call c) {
        Map<String, Object> def = c.store.find("containers", "container_id", c.p("container_id"));
        if (def.isEmpty() || !"2".equals(Store.str(def.get("container_type")))) throw Call.fail(1, "专题不存在");
        List<Map<String, Object>> items = new ArrayList<>();
        for (String id : Store.strings(def.get("item_ids"))) {
            Store.Team t = c.store.teams.get(id);
            if (t != null && c.store.visible(t)) items.add(explore(c, t));
        }
        Map<String, Object> m = c.ok();
        for (String k : new String[]{"advert_type", "advert_url", "advert_id", "chosen_name", "chosen_cover_url",
                "share_url", "scale_x", "scale_y"}) {
            m.put(k, Store.str(def.get(k)));
        }
        m.put("explores", Store.page(items, c.page(), c.perpage()));
        return m;
    }
}
