/*
 * Stand-in for the app's backend server (which can't be had): its state, in memory, seeded from
 * seed.json. One store serves every area's endpoints (AccountApi, ProductApi, SocialApi ...), so
 * a user, product or team post made through one endpoint shows in every list that reads it.
 * Ids of users, products (transfers and want-to-buy posts), team posts, comments and trades come
 * from one counter, so they never collide (the app passes explore ids as team ids and back).
 * Times are Unix seconds, sent to the app as strings.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {

    public static final class User {
        public String id, mobile = "", password = "", nickname = "", avatar = "", gender = "1";
        public String province = "", city = "", area = "", provinceId = "", cityId = "", areaId = "";
        public String description = "", weixinOpenId = "", weixinUnionId = "";
        public String rongToken, apiToken = "";
        /** api tokens replaced by a login elsewhere: a sign made with one answers code -4. */
        public List<String> supersededTokens = new ArrayList<>();
        public List<String> tagIds = new ArrayList<>(), statusNames = new ArrayList<>();
        public boolean service, profileDone, renamed, locationOn = true, hasLocation;
        public double lng, lat;
        public long seenComments, seenLoves, seenFollowers, seenNotices;
    }

    /** A transfer (type "0") or a want-to-buy post (type "1"). */
    public static final class Product {
        public String id, type = "0", userId, title = "", content = "", price = "", priceOrigin = "";
        public String videoUrl = "", videoCover = "", styleId = "", necklaceId = "", brandId = "", brandName = "";
        public String modelId = "", modelName = "", provinceId = "", provinceName = "", cityId = "", cityName = "";
        public String mobile = "", failureCause = "";
        public List<String> pics = new ArrayList<>(), tagIds = new ArrayList<>();
        /** 1 listed, 2 reviewing, 3 failed, 4 sold, 5 cancelled, 6 deleted, 7 in trade. */
        public int status = 1, ctr;
        public long createdAt, updatedAt, pushedAt;
        public Map<String, Long> favorites = new LinkedHashMap<>();
    }

    /** A team/find post ("explore"): team_type "0" play music, "1" questions and answers. */
    public static final class Team {
        public String id, userId, type = "0", title = "", description = "", videoUrl = "", videoLogo = "";
        public String province = "", city = "", provinceId = "", cityId = "", failureCause = "";
        /** "1" = cancelled. */
        public String status = "0";
        public List<String> tagIds = new ArrayList<>(), urls = new ArrayList<>();
        /** 0 pending, 1 live, 2 rejected. */
        public int passCheck = 1, ctr;
        public long createdAt, pushedAt;
    }

    /** to_content_type "0" = a product, "1" = a team post. action_type "1" = a reply. */
    public static final class Comment {
        public String id, contentType, contentId, userId, content, actionType = "0", toUserId = "";
        public long time;
    }

    public static final class Like {
        public String userId, contentType, contentId;
        public long time;
    }

    public static final class Follow {
        public String from, to;
        public long time;
    }

    /** notification_type 1 product passed, 2 want-to-buy passed, 3 trade, 4 wallet, 5 service. */
    public static final class Notice {
        public String userId, extraId = "", title = "", brief = "";
        public int type;
        public long time;
    }

    public static final class ImMessage {
        public long id, sentTime;
        public String sender, target, objectName, content;
    }

    /**
     * A trade. trade_status: 1 cancelled, 2 done (the buyer confirmed receipt), 3 unpaid, 4 paid (to
     * ship), 5 shipped, 6 done (receipt confirmed by time), 7 closed (by customer service).
     * Prices are yuan as the app shows them.
     */
    public static final class Trade {
        public String id, token, productId, sellerId, buyerId, price = "", note = "";
        public String buyerFullname = "", buyerMobile = "", buyerLocation = "", buyerAddress = "";
        public String provinceId = "", cityId = "", areaId = "", paymentId = "", paymentType = "";
        public String trackingProvider = "", trackingKey = "", trackingToken = "";
        public int status = 3;
        public long createdAt, paidAt, sentAt, doneAt;
        public boolean deletedBySeller, deletedByBuyer;
    }

    /** A wallet entry: type "1" income (a sale), "2" withdrawal; status 1 done, 2 processing, 3 rejected. */
    public static final class PurseArchive {
        public String userId, type, fullname = "", account = "";
        /** in cents */
        public long cost;
        public int status = 1;
        public long time;
    }

    public static final class Parcel {
        public String company, number;
        /** {time seconds, text}, oldest first. */
        public List<Object[]> events = new ArrayList<>();
    }

    public final Map<String, Object> seed;
    public final String base;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Product> products = new LinkedHashMap<>();
    public final Map<String, Team> teams = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final List<Like> likes = new ArrayList<>();
    public final List<Follow> follows = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Map<String, Object>> feedbacks = new ArrayList<>();
    /** user id → chat partners, as the conversation calls keep them. */
    public final Map<String, List<String>> conversations = new HashMap<>();
    public final List<ImMessage> messages = new ArrayList<>();
    public final Map<String, Parcel> parcels = new HashMap<>();
    public final Map<String, Trade> trades = new LinkedHashMap<>();
    public final List<PurseArchive> purse = new ArrayList<>();
    public final List<Map<String, Object>> reports = new ArrayList<>();
    /** "purpose:phone" → {code, expiry seconds}. */
    public final Map<String, Object[]> smsCodes = new HashMap<>();
    /** uploaded (and seeded) files by key: {content type, bytes}. */
    public final Map<String, Object[]> files = new HashMap<>();
    private long nextId = 1000;

    Store(String seedText, String base) {
        this.base = base;
        this.seed = map(plain(JsonParser.parseString(seedText.replace("{base}", base))));
        long now = now();
        Map<String, Object> images = map(seed.get("images"));
        for (Map.Entry<String, Object> e : images.entrySet()) {
            files.put(e.getKey(), new Object[]{"image/png", Png.solid(64, 64, str(e.getValue()))});
        }
        for (Map<String, Object> m : list("users")) {
            User u = new User();
            u.id = str(m.get("user_id"));
            u.mobile = str(m.get("user_mobile"));
            u.password = str(m.get("user_password"));
            u.nickname = str(m.get("user_nickname"));
            u.avatar = str(m.get("user_avatar_url"));
            u.gender = str(m.get("user_gender"));
            u.description = str(m.get("user_description"));
            setRegion(u, str(m.get("province_id")), str(m.get("city_id")), str(m.get("area_id")));
            u.tagIds = strings(m.get("user_tag_ids"));
            u.statusNames = strings(m.get("user_status_names"));
            u.service = "1".equals(str(m.get("is_service")));
            u.profileDone = true;
            if (!str(m.get("lng")).isEmpty()) {
                u.lng = Double.parseDouble(str(m.get("lng")));
                u.lat = Double.parseDouble(str(m.get("lat")));
                u.hasLocation = true;
            }
            u.rongToken = token();
            users.put(u.id, u);
            bump(u.id);
        }
        for (Map<String, Object> m : list("products")) {
            Product p = new Product();
            p.id = str(m.get("product_id"));
            p.type = str(m.get("product_type"));
            p.userId = str(m.get("user_id"));
            p.title = str(m.get("product_title"));
            p.content = str(m.get("product_content"));
            p.price = str(m.get("product_price"));
            p.priceOrigin = str(m.get("product_price_origin"));
            p.styleId = str(m.get("product_style_id"));
            p.necklaceId = str(m.get("product_necklace_id"));
            p.brandId = str(m.get("product_brand_id"));
            p.brandName = str(find("instrument_brands", "instrument_brand_id", p.brandId).get("instrument_brand_name"));
            p.modelId = str(m.get("product_model_id"));
            p.modelName = str(find("instrument_models", "instrument_model_id", p.modelId).get("instrument_model_name"));
            p.tagIds = strings(m.get("product_tag_ids"));
            p.pics = strings(m.get("product_pics"));
            p.videoUrl = str(m.get("product_video_url"));
            p.videoCover = str(m.get("product_video_cover_url"));
            p.provinceId = str(m.get("province_id"));
            p.cityId = str(m.get("city_id"));
            p.provinceName = str(province(p.provinceId).get("province_name"));
            p.cityName = str(city(p.cityId).get("city_name"));
            p.mobile = users.get(p.userId).mobile;
            p.ctr = Integer.parseInt(str(m.get("ctr_count")));
            p.createdAt = p.updatedAt = now - Long.parseLong(str(m.get("ago")));
            if (m.containsKey("product_status")) p.status = Integer.parseInt(str(m.get("product_status")));
            products.put(p.id, p);
            bump(p.id);
        }
        for (Map<String, Object> m : list("teams")) {
            Team t = new Team();
            t.id = str(m.get("team_id"));
            t.userId = str(m.get("user_id"));
            t.type = str(m.get("team_type"));
            t.tagIds = strings(m.get("tag_ids"));
            t.title = str(m.get("title"));
            t.description = str(m.get("description"));
            t.urls = strings(m.get("urls"));
            t.provinceId = str(m.get("province_id"));
            t.cityId = str(m.get("city_id"));
            t.province = str(province(t.provinceId).get("province_name"));
            t.city = str(city(t.cityId).get("city_name"));
            t.ctr = Integer.parseInt(str(m.get("ctr_num")));
            t.createdAt = now - Long.parseLong(str(m.get("ago")));
            if (m.containsKey("is_pass_check")) t.passCheck = Integer.parseInt(str(m.get("is_pass_check")));
            if (m.containsKey("status")) t.status = str(m.get("status"));
            t.failureCause = str(m.get("failure_cause"));
            teams.put(t.id, t);
            bump(t.id);
        }
        for (Map<String, Object> m : list("trades")) {
            Trade t = new Trade();
            t.id = str(m.get("trade_id"));
            t.productId = str(m.get("product_id"));
            Product p = products.get(t.productId);
            t.sellerId = p.userId;
            t.buyerId = str(m.get("buyer_id"));
            t.price = p.price;
            t.status = Integer.parseInt(str(m.get("trade_status")));
            t.buyerFullname = str(m.get("buyer_fullname"));
            t.buyerMobile = users.get(t.buyerId).mobile;
            t.buyerLocation = str(m.get("buyer_location"));
            t.buyerAddress = str(m.get("buyer_address"));
            t.note = str(m.get("trade_note"));
            t.createdAt = now - Long.parseLong(str(m.get("ago")));
            if (t.status != 3 && t.status != 1) t.paidAt = t.createdAt + 300;
            t.trackingProvider = str(m.get("trade_tracking_provider"));
            t.trackingToken = str(m.get("trade_tracking_token"));
            t.trackingKey = str(find("track_providers", "track_provider_name", t.trackingProvider).get("track_provider_key"));
            if (!t.trackingToken.isEmpty()) {
                t.sentAt = t.paidAt + 3600;
                Parcel parcel = new Parcel();
                parcel.company = t.trackingKey;
                parcel.number = t.trackingToken;
                long at = t.sentAt;
                for (String text : strings(m.get("parcel_events"))) {
                    parcel.events.add(new Object[]{Math.min(at, now), text});
                    at += 6 * 3600;
                }
                parcels.put(t.trackingKey + ":" + t.trackingToken, parcel);
            }
            if (t.status == 2 || t.status == 6 || t.status == 7) t.doneAt = now - 600;
            t.token = tradeToken(t);
            trades.put(t.id, t);
            bump(t.id);
        }
        for (Map<String, Object> m : list("purse_archives")) {
            PurseArchive a = new PurseArchive();
            a.userId = str(m.get("user_id"));
            a.type = str(m.get("purse_archive_type"));
            a.cost = Math.round(Double.parseDouble(str(m.get("purse_archive_cost"))) * 100);
            a.status = Integer.parseInt(str(m.get("purse_archive_status")));
            a.time = now - Long.parseLong(str(m.get("ago")));
            purse.add(a);
        }
        for (Map<String, Object> m : list("comments")) {
            Comment c = new Comment();
            c.id = str(m.get("comment_id"));
            c.contentType = str(m.get("to_content_type"));
            c.contentId = str(m.get("to_content_id"));
            c.userId = str(m.get("user_id"));
            c.content = str(m.get("content"));
            c.actionType = str(m.get("action_type"));
            c.toUserId = str(m.get("to_user_id"));
            c.time = now - Long.parseLong(str(m.get("ago")));
            comments.put(c.id, c);
            bump(c.id);
        }
        for (Map<String, Object> m : list("likes")) {
            like(str(m.get("user_id")), str(m.get("to_content_type")), str(m.get("to_content_id")), now - 600);
        }
        for (Map<String, Object> m : list("follows")) {
            Follow f = new Follow();
            f.from = str(m.get("from"));
            f.to = str(m.get("to"));
            f.time = now - 1800;
            follows.add(f);
        }
        for (Map<String, Object> m : list("favorites")) {
            products.get(str(m.get("product_id"))).favorites.put(str(m.get("user_id")), now - 900);
        }
        for (Map<String, Object> m : list("notifications")) {
            notify(str(m.get("user_id")), Integer.parseInt(str(m.get("notification_type"))),
                    str(m.get("notification_extra_id")), str(m.get("notification_title")),
                    str(m.get("notification_brief")));
        }
    }

    // ---- ids, time, tokens ----

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    private void bump(String id) {
        try {
            nextId = Math.max(nextId, Long.parseLong(id));
        } catch (NumberFormatException ignored) {
        }
    }

    public static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The address a file key is served at (the app's QiNiuUrl + key). */
    public String fileUrl(String key) {
        return base + "files/" + key;
    }

    // ---- seed dictionaries ----

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String seedKey) {
        Object v = seed.get(seedKey);
        return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
    }

    /** The item of seed list {@code seedKey} whose {@code idKey} is {@code id}, or an empty map. */
    public Map<String, Object> find(String seedKey, String idKey, String id) {
        return find(list(seedKey), idKey, id);
    }

    public static Map<String, Object> find(List<Map<String, Object>> items, String idKey, String id) {
        for (Map<String, Object> m : items) {
            if (str(m.get(idKey)).equals(id)) return m;
        }
        return new LinkedHashMap<>();
    }

    public Map<String, Object> province(String provinceId) {
        return find("provinces", "province_id", provinceId);
    }

    public Map<String, Object> city(String cityId) {
        for (Map<String, Object> p : list("provinces")) {
            Map<String, Object> c = find(maps(p.get("cities")), "city_id", cityId);
            if (!c.isEmpty()) return c;
        }
        return new LinkedHashMap<>();
    }

    public Map<String, Object> area(String areaId) {
        for (Map<String, Object> p : list("provinces")) {
            for (Map<String, Object> c : maps(p.get("cities"))) {
                Map<String, Object> a = find(maps(c.get("areas")), "area_id", areaId);
                if (!a.isEmpty()) return a;
            }
        }
        return new LinkedHashMap<>();
    }

    /** Sets a user's region from ids, the names from the province tree. */
    public void setRegion(User u, String provinceId, String cityId, String areaId) {
        u.provinceId = provinceId;
        u.cityId = cityId;
        u.areaId = areaId;
        u.province = str(province(provinceId).get("province_name"));
        u.city = str(city(cityId).get("city_name"));
        u.area = str(area(areaId).get("area_name"));
    }

    /** The product class holding style {@code styleId}, or an empty map. */
    public Map<String, Object> classOfStyle(String styleId) {
        for (Map<String, Object> c : list("product_classes")) {
            if (!find(maps(c.get("product_styles")), "product_style_id", styleId).isEmpty()) return c;
        }
        return new LinkedHashMap<>();
    }

    public Map<String, Object> style(String styleId) {
        return find(maps(classOfStyle(styleId).get("product_styles")), "product_style_id", styleId);
    }

    /** Product classes as the publish pickers read them: id, name, cover, styles. */
    public List<Map<String, Object>> classesWithStyles() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : list("product_classes")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("product_class_id", c.get("product_class_id"));
            m.put("product_class_name", c.get("product_class_name"));
            m.put("product_class_cover_url", c.get("product_class_cover_url"));
            m.put("product_styles", c.get("product_styles"));
            out.add(m);
        }
        return out;
    }

    // ---- relations ----

    public User user(String id) {
        return users.get(id);
    }

    public User byMobile(String mobile) {
        for (User u : users.values()) {
            if (!mobile.isEmpty() && mobile.equals(u.mobile)) return u;
        }
        return null;
    }

    public User service() {
        for (User u : users.values()) {
            if (u.service) return u;
        }
        return null;
    }

    public boolean follows(String from, String to) {
        for (Follow f : follows) {
            if (f.from.equals(from) && f.to.equals(to)) return true;
        }
        return false;
    }

    /** "0" not following, "1" following, "2" following each other. */
    public String tracking(String viewer, String other) {
        if (viewer == null || !follows(viewer, other)) return "0";
        return follows(other, viewer) ? "2" : "1";
    }

    public Like findLike(String userId, String type, String contentId) {
        for (Like l : likes) {
            if (l.userId.equals(userId) && l.contentType.equals(type) && l.contentId.equals(contentId)) return l;
        }
        return null;
    }

    public void like(String userId, String type, String contentId, long time) {
        Like l = new Like();
        l.userId = userId;
        l.contentType = type;
        l.contentId = contentId;
        l.time = time;
        likes.add(l);
    }

    public List<Like> likesOf(String type, String contentId) {
        List<Like> out = new ArrayList<>();
        for (Like l : likes) {
            if (l.contentType.equals(type) && l.contentId.equals(contentId)) out.add(0, l);
        }
        return out;
    }

    /** The owner of a product ("0") or team post ("1"), or null. */
    public String ownerOf(String contentType, String contentId) {
        if ("1".equals(contentType)) {
            Team t = teams.get(contentId);
            return t == null ? null : t.userId;
        }
        Product p = products.get(contentId);
        return p == null ? null : p.userId;
    }

    public void notify(String userId, int type, String extraId, String title, String brief) {
        Notice n = new Notice();
        n.userId = userId;
        n.type = type;
        n.extraId = extraId;
        n.title = title;
        n.brief = brief;
        n.time = now();
        notices.add(n);
    }

    /** A courier event for the parcel query (LogisticActivity asks the courier's site). */
    public void parcelEvent(String company, String number, String text) {
        Parcel p = parcels.get(company + ":" + number);
        if (p == null) {
            p = new Parcel();
            p.company = company;
            p.number = number;
            parcels.put(company + ":" + number, p);
        }
        p.events.add(new Object[]{now(), text});
    }

    /** The order number shown on a trade: its date and id. */
    public static String tradeToken(Trade t) {
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(t.createdAt * 1000)) + t.id;
    }

    /** The guarantee fee of a price (yuan) by trade_infos: price * trade_rate / 10000, held between min/100 and max/100. */
    public double tradeFee(String price) {
        Map<String, Object> infos = map(seed.get("trade_infos"));
        double rate = Double.parseDouble(str(infos.get("trade_rate"))) / 10000;
        double min = Double.parseDouble(str(infos.get("trade_rate_min"))) / 100;
        double max = Double.parseDouble(str(infos.get("trade_rate_max"))) / 100;
        return Math.min(max, Math.max(min, Double.parseDouble(price) * rate));
    }

    /** A wallet's balance in cents: incomes less the withdrawals not rejected. */
    public long balance(String userId) {
        long cents = 0;
        for (PurseArchive a : purse) {
            if (!a.userId.equals(userId)) continue;
            if ("1".equals(a.type)) cents += a.cost;
            else if (a.status != 3) cents -= a.cost;
        }
        return cents;
    }

    public boolean visible(Product p) {
        return p.status != 6;
    }

    public boolean visible(Team t) {
        return t.passCheck == 1 && !"1".equals(t.status);
    }

    /** The later of publication and last push, for "newest first" orders. */
    public static long rank(Product p) {
        return Math.max(p.createdAt, p.pushedAt);
    }

    public static long rank(Team t) {
        return Math.max(t.createdAt, t.pushedAt);
    }

    // ---- views the lists share ----

    public List<Map<String, Object>> userTags(User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : u.tagIds) {
            Map<String, Object> t = find("user_tags", "id", id);
            if (t.isEmpty()) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_tag_id", id);
            m.put("user_tag_name", t.get("name"));
            out.add(m);
        }
        return out;
    }

    /** {id, name} tags, as user/userinfo and the old-API lists give them. */
    public List<Map<String, Object>> userTagsOld(User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : u.tagIds) {
            Map<String, Object> t = find("user_tags", "id", id);
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }

    /** A user in the new-API user lists (follows, nearby). */
    public Map<String, Object> userItem(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.id);
        m.put("user_nickname", u.nickname);
        m.put("user_avatar_url", u.avatar);
        m.put("user_gender", u.gender);
        m.put("user_tags", userTags(u));
        m.put("user_status_names", new ArrayList<>(u.statusNames));
        return m;
    }

    /** A transfer in the product grids and lists. */
    public Map<String, Object> productItem(Product p) {
        User u = users.get(p.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("product_id", p.id);
        m.put("product_type", p.type);
        m.put("product_title", p.title);
        m.put("product_price", p.price);
        m.put("product_cover_url", cover(p));
        m.put("product_city_name", p.cityName);
        m.put("product_province_name", p.provinceName);
        m.put("has_product_video", p.videoUrl.isEmpty() ? "0" : "1");
        m.put("product_class_name", str(classOfStyle(p.styleId).get("product_class_name")));
        m.put("product_style_name", str(style(p.styleId).get("product_style_name")));
        m.put("product_ctr_count", String.valueOf(p.ctr));
        m.put("product_created_at", String.valueOf(p.createdAt));
        m.put("user_id", p.userId);
        m.put("user_nickname", u == null ? "" : u.nickname);
        m.put("user_avatar_url", u == null ? "" : u.avatar);
        return m;
    }

    /** A want-to-buy post in the needs list. */
    public Map<String, Object> needItem(Product p) {
        User u = users.get(p.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("product_need_id", p.id);
        m.put("product_id", p.id);
        m.put("user_id", p.userId);
        m.put("user_nickname", u == null ? "" : u.nickname);
        m.put("user_avatar_url", u == null ? "" : u.avatar);
        m.put("product_need_created_at", String.valueOf(p.createdAt));
        m.put("product_need_city_name", p.cityName);
        m.put("product_need_title", p.title);
        m.put("product_need_content", p.content);
        m.put("product_title", p.title);
        m.put("product_class_name", str(classOfStyle(p.styleId).get("product_class_name")));
        m.put("product_style_name", str(style(p.styleId).get("product_style_name")));
        m.put("product_need_ctr_count", String.valueOf(p.ctr));
        return m;
    }

    public String cover(Product p) {
        if (!p.pics.isEmpty()) return p.pics.get(0);
        return p.videoCover;
    }

    public List<Map<String, Object>> teamTags(Team t) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : t.tagIds) {
            Map<String, Object> tag = teamTag(id);
            if (tag.isEmpty()) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("tag_id", id);
            m.put("tag_name", tag.get("tag_name"));
            out.add(m);
        }
        return out;
    }

    public Map<String, Object> teamTag(String id) {
        Map<String, Object> groups = map(seed.get("team_tags"));
        for (Object g : groups.values()) {
            Map<String, Object> t = find(maps(g), "tag_id", id);
            if (!t.isEmpty()) return t;
        }
        return new LinkedHashMap<>();
    }

    /** A team post as FindPageFragmentAdapter reads it, liked or not by {@code viewer}. */
    public Map<String, Object> teamRow(Team t, String viewer) {
        User u = users.get(t.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("team_id", t.id);
        m.put("team_type", t.type);
        m.put("title", t.title);
        m.put("description", t.description);
        m.put("urls", new ArrayList<>(t.urls));
        m.put("video_url", t.videoUrl);
        m.put("video_logo", t.videoLogo);
        m.put("send_time", String.valueOf(t.createdAt));
        m.put("province", t.province);
        m.put("city", t.city);
        m.put("send_user_id", t.userId);
        m.put("send_user_name", u == null ? "" : u.nickname);
        m.put("send_header_icon_url", u == null ? "" : u.avatar);
        m.put("tags", teamTags(t));
        m.put("love_num", likesOf("1", t.id).size());
        m.put("ctr_num", String.valueOf(t.ctr));
        m.put("is_lover", viewer != null && findLike(viewer, "1", t.id) != null ? "1" : "0");
        m.put("is_pass_check", t.passCheck);
        m.put("status", t.status);
        m.put("failure_cause", t.failureCause);
        return m;
    }

    // ---- paging ----

    public static <T> List<T> page(List<T> all, int page, int perpage) {
        int from = Math.max(0, (page - 1) * perpage);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + perpage)));
    }

    // ---- plain JSON values (seed) ----

    static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> en : ((JsonObject) e).entrySet()) {
                m.put(en.getKey(), plain(en.getValue()));
            }
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : (JsonArray) e) l.add(plain(x));
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) {
            double d = p.getAsDouble();
            return d == Math.rint(d) ? (Object) p.getAsLong() : (Object) d;
        }
        return p.getAsString();
    }

    public static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> maps(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<Map<String, Object>>();
    }

    public static List<String> strings(Object o) {
        List<String> out = new ArrayList<>();
        if (o instanceof Collection) {
            for (Object x : (Collection<?>) o) out.add(str(x));
        }
        return out;
    }
}
