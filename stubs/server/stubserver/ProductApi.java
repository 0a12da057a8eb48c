/*
 * Part of the stand-in backend server: products (inventory B, and the product calls of A, E, G):
 * the home feed and class lists with their banners and containers, want-to-buy lists, the
 * publish metadata, selections, "may like", a user's products with top/delete, the product
 * details, the chat bar, and favourites.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers handlers that read and change the store's products, mostly as V2 routes, with push and
 * delete on both versions. Lists filter the product map, sort it (rank by default, newest, or
 * price either way, unparsable prices counting as 0), page it and build item maps through the
 * store; feed and needs narrow by city before province. Each detail call raises the view count.
 * Top and delete go through own, so only the owner of a visible product acts, and delete sets
 * status 6 without removing it. Favourites map user ids to the time added, ordering the list
 * newest first.
 */
final class ProductApi {
    private ProductApi() {
    }

    static void register(StubServer s) {
        s.on(StubServer.V2, "product", ProductApi::feed);
        s.on(StubServer.V2, "cache/product", c -> {
            List<Map<String, Object>> classes = new ArrayList<>();
            for (Map<String, Object> pc : c.store.list("product_classes")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("product_class_id", pc.get("product_class_id"));
                m.put("product_class_name", pc.get("product_class_name"));
                m.put("product_class_cover_url", pc.get("product_class_cover_url"));
                m.put("product_class_type", "1");
                m.put("product_class_url", "");
                classes.add(m);
            }
            classes.addAll(c.store.list("home_entries"));
            Map<String, Object> m = c.ok();
            m.put("banners", banners(c, "home", ""));
            m.put("product_classes", classes);
            return m;
        });
        s.on(StubServer.V2, "cache/product/need", c -> {
            Map<String, Object> m = c.ok();
            m.put("banners", banners(c, "needs", ""));
            m.put("product_classes", c.store.classesWithStyles());
            return m;
        });
        s.on(StubServer.V2, "product/needs", ProductApi::needs);
        s.on(StubServer.V2, "cache/product/class", ProductApi::classCache);
        s.on(StubServer.V2, "product/class/classes", c -> {
            Map<String, Object> m = c.ok();
            m.put("product_classes", c.store.classesWithStyles());
            m.putAll(Store.map(c.store.seed.get("trade_infos")));
            return m;
        });
        s.on(StubServer.V2, "cache/product/create", ProductApi::createCache);
        s.on(StubServer.V2, "runtime/products", ProductApi::mayLike);
        s.on(StubServer.V2, "chosen/products", ProductApi::chosen);
        s.on(StubServer.V2, "product/chat/info", c -> {
            Store.Product p = visible(c, c.p("product_id"));
            Map<String, Object> m = c.ok();
            m.put("product_id", p.id);
            m.put("product_title", p.title);
            m.put("product_price", p.price);
            m.put("product_cover_url", c.store.cover(p));
            return m;
        });
        s.on(StubServer.V2, "personal/products", ProductApi::personal);
        s.on(StubServer.BOTH, "product/push", ProductApi::push);
        s.on(StubServer.BOTH, "product/delete", ProductApi::delete);
        s.on(StubServer.V2, "product/detail", ProductApi::detail);
        s.on(StubServer.V2, "product/old/detail", ProductApi::oldDetail);
        s.on(StubServer.V2, "product/favorite/toggle", ProductApi::favoriteToggle);
        s.on(StubServer.V2, "product/favorites", ProductApi::favorites);
    }

    /** A product that is not deleted, or code 1. */
    static Store.Product visible(Call c, String id) {
        Store.Product p = c.store.products.get(id);
        if (p == null || !c.store.visible(p)) throw Call.fail(1, "该商品不存在或已删除");
        return p;
    }

    /** A product of the caller's, or code 1. */
    private static Store.Product own(Call c) {
        Store.User u = c.user();
        Store.Product p = visible(c, c.p("product_id"));
        if (!p.userId.equals(u.id)) throw Call.fail(1, "无权操作该商品");
        return p;
    }

    // ---- banners and containers ----

    /** Banners of a screen ("home", "needs", "class", "team"); class banners may name their class. */
    static List<Map<String, Object>> banners(Call c, String screen, String classId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : c.store.list("banners")) {
            String forClass = Store.str(b.get("product_class_id"));
            if (!screen.equals(b.get("screen")) || !(forClass.isEmpty() || forClass.equals(classId))) continue;
            Map<String, Object> m = new LinkedHashMap<>(b);
            m.remove("screen");
            m.remove("product_class_id");
            out.add(m);
        }
        return out;
    }

    /** The containers of a screen, each with its live items. */
    static List<Map<String, Object>> containers(Call c, String screen, String classId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> def : c.store.list("containers")) {
            if (screen.equals(def.get("screen")) && classId.equals(Store.str(def.get("product_class_id")))) {
                out.add(container(c, def));
            }
        }
        return out;
    }

    private static Map<String, Object> container(Call c, Map<String, Object> def) {
        Map<String, Object> m = new LinkedHashMap<>();
        String type = Store.str(def.get("container_type"));
        m.put("container_id", def.get("container_id"));
        m.put("container_type", type);
        m.put("container_title", Store.str(def.get("container_title")));
        if ("1".equals(type)) {
            m.put("advert_cover_url", Store.str(def.get("advert_cover_url")));
            m.put("adverts", def.get("adverts"));
            return m;
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (String id : Store.strings(def.get("item_ids"))) {
            Map<String, Object> it = new LinkedHashMap<>();
            if ("2".equals(type)) {
                Store.Team t = c.store.teams.get(id);
                if (t == null || !c.store.visible(t)) continue;
                List<Map<String, Object>> tags = c.store.teamTags(t);
                Store.User u = c.store.user(t.userId);
                it.put("item_id", t.id);
                it.put("item_title", t.title);
                it.put("item_price", "");
                it.put("item_tag_name", tags.isEmpty() ? "" : tags.get(0).get("tag_name"));
                it.put("item_city_name", t.city);
                it.put("has_item_video", t.videoUrl.isEmpty() ? "0" : "1");
                it.put("item_cover_url", !t.urls.isEmpty() ? t.urls.get(0)
                        : !t.videoLogo.isEmpty() ? t.videoLogo : u == null ? "" : u.avatar);
            } else {
                Store.Product p = c.store.products.get(id);
                if (p == null || p.status != 1) continue;
                it.put("item_id", p.id);
                it.put("item_title", p.title);
                it.put("item_price", p.price);
                it.put("item_tag_name", Store.str(c.store.style(p.styleId).get("product_style_name")));
                it.put("item_city_name", p.cityName);
                it.put("has_item_video", p.videoUrl.isEmpty() ? "0" : "1");
                it.put("item_cover_url", c.store.cover(p));
            }
            items.add(it);
        }
        m.put("multi_items", items);
        return m;
    }

    // ---- lists ----

    private static boolean wanted(String filter, String value) {
        return filter.isEmpty() || "0".equals(filter) || filter.equals(value);
    }

    private static double price(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Listed transfers matching the filters the home feed and the class screen send. */
    private static List<Store.Product> sells(Call c) {
        List<String> brands = c.list("product_brand_ids"), necklaces = c.list("product_necklace_ids");
        String min = c.p("product_price_min").trim(), max = c.p("product_price_max").trim();
        List<Store.Product> out = new ArrayList<>();
        for (Store.Product p : c.store.products.values()) {
            if (!"0".equals(p.type) || p.status != 1) continue;
            if (!wanted(c.p("product_class_id"), Store.str(c.store.classOfStyle(p.styleId).get("product_class_id")))) continue;
            if (!wanted(c.p("product_style_id"), p.styleId)) continue;
            if (!brands.isEmpty() && !brands.contains(p.brandId)) continue;
            if (!necklaces.isEmpty() && !necklaces.contains(p.necklaceId)) continue;
            if (!min.isEmpty() && price(p.price) < price(min)) continue;
            if (!max.isEmpty() && price(p.price) > price(max)) continue;
            if ("1".equals(c.p("has_product_video")) && p.videoUrl.isEmpty()) continue;
            if (!inRegion(c, p.provinceId, p.cityId)) continue;
            out.add(p);
        }
        switch (c.p("order_type")) {
            case "1":
                out.sort(Comparator.comparingLong((Store.Product p) -> p.createdAt).reversed());
                break;
            case "2":
                out.sort(Comparator.comparingDouble(p -> price(p.price)));
                break;
            case "3":
                out.sort(Comparator.comparingDouble((Store.Product p) -> price(p.price)).reversed());
                break;
            default:
                out.sort(Comparator.comparingLong((Store.Product p) -> Store.rank(p)).reversed());
        }
        return out;
    }

    /** city_id, else province_id, narrows the list; "" or "0" means nationwide. */
    private static boolean inRegion(Call c, String provinceId, String cityId) {
        String city = c.p("city_id"), province = c.p("province_id");
        if (!city.isEmpty() && !"0".equals(city)) return city.equals(cityId);
        return wanted(province, provinceId);
    }

    private static void feedHead(Call c, Map<String, Object> m) {
        Map<String, Object> conf = Store.map(c.store.seed.get("config"));
        m.put("data_version", Store.str(conf.get("data_version")));
        m.put("app_boot_cover_url", Store.str(conf.get("app_boot_cover_url")));
        m.put("app_boot_url", Store.str(conf.get("app_boot_url")));
    }

    /** The home feed, and (with product_class_id and filters) the class screen's list. */
    private static Map<String, Object> feed(Call c) {
        Map<String, Object> m = c.ok();
        feedHead(c, m);
        String classId = c.p("product_class_id");
        m.put("containers", containers(c, classId.isEmpty() ? "home" : "class", classId));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.Product p : Store.page(sells(c), c.page(), c.perpage())) items.add(c.store.productItem(p));
        m.put("products", items);
        return m;
    }

    private static Map<String, Object> needs(Call c) {
        List<Store.Product> found = new ArrayList<>();
        for (Store.Product p : c.store.products.values()) {
            if (!"1".equals(p.type) || p.status != 1) continue;
            if (!wanted(c.p("product_class_id"), Store.str(c.store.classOfStyle(p.styleId).get("product_class_id")))) continue;
            if (!wanted(c.p("product_style_id"), p.styleId)) continue;
            if (!inRegion(c, p.provinceId, p.cityId)) continue;
            found.add(p);
        }
        found.sort(Comparator.comparingLong((Store.Product p) -> Store.rank(p)).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.Product p : Store.page(found, c.page(), c.perpage())) items.add(c.store.needItem(p));
        Map<String, Object> m = c.ok();
        feedHead(c, m);
        m.put("containers", containers(c, "needs", ""));
        m.put("product_needs", items);
        return m;
    }

    private static Map<String, Object> classCache(Call c) {
        String classId = c.p("product_class_id");
        Map<String, Object> pc = c.store.find("product_classes", "product_class_id", classId);
        if (pc.isEmpty()) throw Call.fail(1, "分类不存在");
        List<Map<String, Object>> brands = new ArrayList<>();
        for (Map<String, Object> b : c.store.list("instrument_brands")) {
            if (!Store.strings(b.get("product_class_ids")).contains(classId)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("product_brand_id", b.get("instrument_brand_id"));
            m.put("product_brand_name", b.get("instrument_brand_name"));
            m.put("product_brand_content", b.get("instrument_brand_content"));
            brands.add(m);
        }
        Map<String, Object> m = c.ok();
        m.put("banners", banners(c, "class", classId));
        m.put("order_types", c.store.list("order_types"));
        m.put("product_brands", brands);
        m.put("product_necklaces", c.store.list("product_necklaces"));
        m.put("product_styles", pc.get("product_styles"));
        return m;
    }

    /** What the publish screens keep: fee rates, classes, conditions, tags, brands and models. */
    private static Map<String, Object> createCache(Call c) {
        List<Map<String, Object>> brands = new ArrayList<>();
        for (Map<String, Object> b : c.store.list("instrument_brands")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("instrument_brand_id", b.get("instrument_brand_id"));
            m.put("instrument_brand_name", b.get("instrument_brand_name"));
            m.put("instrument_brand_nickname", b.get("instrument_brand_nickname"));
            m.put("instrument_brand_nicknames", b.get("instrument_brand_nicknames"));
            brands.add(m);
        }
        Map<String, Object> m = c.ok();
        m.put("trade_infos", c.store.seed.get("trade_infos"));
        m.put("product_classes", c.store.classesWithStyles());
        m.put("product_necklaces", c.store.list("product_necklaces"));
        m.put("product_tags", c.store.list("product_tags"));
        m.put("product_need_tags", c.store.list("product_need_tags"));
        m.put("instrument_brands", brands);
        m.put("instrument_models", c.store.list("instrument_models"));
        return m;
    }

    /** After publishing: up to 4 listed transfers and 4 want-to-buy posts of the same style, not the caller's. */
    private static Map<String, Object> mayLike(Call c) {
        String style = c.p("product_style_id");
        List<Store.Product> all = new ArrayList<>(c.store.products.values());
        all.sort(Comparator.comparingLong((Store.Product p) -> Store.rank(p)).reversed());
        List<Map<String, Object>> sells = new ArrayList<>(), needs = new ArrayList<>();
        for (Store.Product p : all) {
            if (p.status != 1 || !p.styleId.equals(style) || p.userId.equals(c.viewerId())) continue;
            if ("0".equals(p.type) && sells.size() < 4) sells.add(c.store.productItem(p));
            if ("1".equals(p.type) && needs.size() < 4) needs.add(c.store.needItem(p));
        }
        Map<String, Object> m = c.ok();
        m.put("products", sells);
        m.put("product_needs", needs);
        return m;
    }

    /** A product selection (container of type 3): its header and its products, paged. */
    private static Map<String, Object> chosen(Call c) {
        Map<String, Object> def = c.store.find("containers", "container_id", c.p("container_id"));
        if (def.isEmpty()) throw Call.fail(1, "专题不存在");
        List<Map<String, Object>> items = new ArrayList<>();
        for (String id : Store.strings(def.get("item_ids"))) {
            Store.Product p = c.store.products.get(id);
            if (p != null && p.status == 1) items.add(c.store.productItem(p));
        }
        Map<String, Object> m = c.ok();
        for (String k : new String[]{"advert_type", "advert_url", "advert_id", "chosen_name", "chosen_cover_url",
                "share_url", "scale_x", "scale_y"}) {
            m.put(k, Store.str(def.get(k)));
        }
        m.put("products", Store.page(items, c.page(), c.perpage()));
        return m;
    }

    // ---- a user's products ----

    /**
     * The caller's products (all but deleted), or with user_id another user's listed, sold and
     * trading ones. product_type "1" transfers only, "2" want-to-buy only, else both.
     */
    private static Map<String, Object> personal(Call c) {
        String userId = c.p("user_id").isEmpty() ? c.user().id : c.p("user_id");
        boolean self = userId.equals(c.viewerId());
        List<Store.Product> found = new ArrayList<>();
        for (Store.Product p : c.store.products.values()) {
            if (!p.userId.equals(userId) || !c.store.visible(p)) continue;
            if (!self && p.status != 1 && p.status != 4 && p.status != 7) continue;
            if ("1".equals(c.p("product_type")) && !"0".equals(p.type)) continue;
            if ("2".equals(c.p("product_type")) && !"1".equals(p.type)) continue;
            found.add(p);
        }
        found.sort(Comparator.comparingLong((Store.Product p) -> Math.max(p.updatedAt, p.pushedAt)).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.Product p : Store.page(found, c.page(), c.perpage())) {
            Map<String, Object> m = c.store.productItem(p);
            m.put("product_cover", c.store.cover(p));
            m.put("product_status", p.status);
            m.put("product_updated_at", String.valueOf(Math.max(p.updatedAt, p.pushedAt)));
            m.put("product_failure_cause", p.failureCause);
            m.put("product_class", m.get("product_class_name") + " | " + m.get("product_style_name"));
            items.add(m);
        }
        Map<String, Object> m = c.ok();
        m.put("products", items);
        return m;
    }

    /** Tops a listed product; once in 24 hours (code -99). */
    private static Map<String, Object> push(Call c) {
        Store.Product p = own(c);
        if (p.status != 1) throw Call.fail(1, "当前状态不能置顶");
        if (c.now - p.pushedAt < 24 * 3600) throw Call.fail(-99, "24小时内只能置顶一次");
        p.pushedAt = c.now;
        return c.ok();
    }

    private static Map<String, Object> delete(Call c) {
        Store.Product p = own(c);
        if (p.status == 7) throw Call.fail(1, "交易中的商品不能删除");
        p.status = 6;
        p.updatedAt = c.now;
        return c.ok();
    }

    // ---- details ----

    private static List<Map<String, Object>> tags(Call c, Store.Product p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : p.tagIds) {
            Map<String, Object> t = c.store.find("1".equals(p.type) ? "product_need_tags" : "product_tags", "product_tag_id", id);
            if (t.isEmpty()) continue;
            Map<String, Object> m = new LinkedHashMap<>(t);
            m.put("name", t.get("product_tag_name"));
            out.add(m);
        }
        return out;
    }

    private static String shareUrl(Call c, String kind, String id) {
        return c.base + "web/share.html?" + kind + "=" + id;
    }

    /** A transfer's page (and, with perpage 1, the editor's data). Counts a view. */
    private static Map<String, Object> detail(Call c) {
        Store.Product p = visible(c, c.p("product_id"));
        p.ctr++;
        Store.User u = c.store.user(p.userId);
        Map<String, Object> pc = c.store.classOfStyle(p.styleId);
        Map<String, Object> brand = c.store.find("instrument_brands", "instrument_brand_id", p.brandId);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("product_id", p.id);
        d.put("product_type", p.type);
        d.put("product_title", p.title);
        d.put("product_content", p.content);
        d.put("product_price", p.price);
        d.put("product_price_origin", p.priceOrigin);
        d.put("product_brand_id", p.brandId);
        d.put("product_brand_name", p.brandName);
        d.put("product_brand_nickname", Store.str(brand.get("instrument_brand_nickname")));
        d.put("product_model_id", p.modelId);
        d.put("product_model_name", p.modelName);
        d.put("product_necklace_id", p.necklaceId);
        d.put("product_necklace_name", Store.str(c.store.find("product_necklaces", "product_necklace_id", p.necklaceId)
                .get("product_necklace_name")));
        d.put("product_class_id", Store.str(pc.get("product_class_id")));
        d.put("product_class_name", Store.str(pc.get("product_class_name")));
        d.put("product_style_id", p.styleId);
        d.put("product_style_name", Store.str(c.store.style(p.styleId).get("product_style_name")));
        d.put("product_province_name", p.provinceName);
        d.put("product_city_name", p.cityName);
        d.put("province_id", p.provinceId);
        d.put("city_id", p.cityId);
        d.put("product_created_at", String.valueOf(p.createdAt));
        d.put("user_id", p.userId);
        d.put("user_nickname", u == null ? "" : u.nickname);
        d.put("user_avatar_url", u == null ? "" : u.avatar);
        d.put("is_favorite", c.viewer != null && p.favorites.containsKey(c.viewer.id) ? "1" : "0");
        d.put("product_status", String.valueOf(p.status));
        d.put("product_tags", tags(c, p));
        d.put("product_video_url", p.videoUrl);
        d.put("product_video_cover_url", p.videoCover);
        d.put("product_pics", new ArrayList<>(p.pics));
        d.put("product_cover_url", c.store.cover(p));
        d.put("product_mobile", p.mobile);
        d.put("product_ctr_count", String.valueOf(p.ctr));
        List<Map<String, Object>> others = new ArrayList<>();
        for (Store.Product o : c.store.products.values()) {
            if (o != p && "0".equals(o.type) && o.status == 1 && o.styleId.equals(p.styleId) && others.size() < 4) {
                others.add(c.store.productItem(o));
            }
        }
        List<Map<String, Object>> instruments = new ArrayList<>();
        Map<String, Object> inst = c.store.find("instruments", "instrument_model_id", p.modelId);
        if (!p.modelId.isEmpty() && !inst.isEmpty()) instruments.add(inst);
        Map<String, Object> m = c.ok();
        m.put("product", d);
        m.put("share_title", p.title);
        m.put("share_cover_url", c.store.cover(p));
        m.put("share_url", shareUrl(c, "product", p.id));
        m.put("image_uri", "");
        m.put("products", others);
        m.put("instruments", instruments);
        return m;
    }

    /** A want-to-buy post's page in the old API's keys (also the editor's data). Counts a view. */
    private static Map<String, Object> oldDetail(Call c) {
        Store.Product p = visible(c, c.p("transaction_id"));
        p.ctr++;
        Store.User u = c.store.user(p.userId);
        Map<String, Object> pc = c.store.classOfStyle(p.styleId);
        Map<String, Object> m = c.ok();
        m.put("transaction_id", p.id);
        m.put("transaction_type", p.type);
        m.put("send_user_id", p.userId);
        m.put("send_user_name", u == null ? "" : u.nickname);
        m.put("send_header_icon_url", u == null ? "" : u.avatar);
        m.put("send_time", String.valueOf(p.createdAt));
        m.put("is_lover", c.viewer != null && c.store.findLike(c.viewer.id, "0", p.id) != null ? "1" : "0");
        m.put("product_status", String.valueOf(p.status));
        m.put("commodity_name", p.title);
        m.put("description", p.content);
        m.put("price", p.price);
        m.put("sharetitle", p.title);
        m.put("cover_url", c.store.cover(p));
        m.put("share_url", shareUrl(c, "need", p.id));
        m.put("province", p.provinceName);
        m.put("city", p.cityName);
        m.put("province_id", p.provinceId);
        m.put("city_id", p.cityId);
        m.put("contact", p.mobile);
        m.put("labels", tags(c, p));
        m.put("video_url", p.videoUrl);
        m.put("video_logo", p.videoCover);
        m.put("urls", new ArrayList<>(p.pics));
        m.put("parent_commodity_type_id", Store.str(pc.get("product_class_id")));
        m.put("parent_commodity_type_name", Store.str(pc.get("product_class_name")));
        m.put("commodity_type_id", p.styleId);
        m.put("commodity_type_name", Store.str(c.store.style(p.styleId).get("product_style_name")));
        m.put("ctr_num", String.valueOf(p.ctr));
        return m;
    }

    // ---- favourites ----

    private static Map<String, Object> favoriteToggle(Call c) {
        Store.User u = c.user();
        Store.Product p = c.store.products.get(c.p("product_id"));
        if (p == null) throw Call.fail(1, "该商品不存在或已删除");
        boolean now = p.favorites.remove(u.id) == null;
        if (now) p.favorites.put(u.id, c.now);
        Map<String, Object> m = c.ok();
        m.put("is_favorite", now ? "1" : "0");
        return m;
    }

    private static Map<String, Object> favorites(Call c) {
        final Store.User u = c.user();
        List<Store.Product> found = new ArrayList<>();
        for (Store.Product p : c.store.products.values()) {
            if (p.favorites.containsKey(u.id) && c.store.visible(p)) found.add(p);
        }
        found.sort(Comparator.comparingLong((Store.Product p) -> p.favorites.get(u.id)).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.Product p : Store.page(found, c.page(), c.perpage())) {
            Map<String, Object> m = c.store.productItem(p);
            m.put("product_status", String.valueOf(p.status));
            m.put("product_favorited_at", String.valueOf(p.favorites.get(u.id)));
            items.add(m);
        }
        Map<String, Object> m = c.ok();
        m.put("products", items);
        return m;
    }
}
