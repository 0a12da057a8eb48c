/*
 * Part of the stand-in backend server: publishing (inventory C): transfers and want-to-buy posts
 * made and edited, the hot brands of the brand picker, the instrument card, a user's transfers on
 * the profile page, and reports of posts and users. A post is reviewed at once and goes live.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PublishApi {
    private PublishApi() {
    }

    static void register(StubServer s) {
        s.on(StubServer.V2, "product/create", c -> saveTransfer(c, null));
        s.on(StubServer.V2, "product/update", c -> saveTransfer(c, own(c, "0")));
        s.on(StubServer.V2, "product/need/create", c -> saveNeed(c, null));
        s.on(StubServer.V2, "product/need/update", c -> saveNeed(c, own(c, "1")));
        s.on(StubServer.V2, "product/brand/hots", PublishApi::hotBrands);
        s.on(StubServer.V2, "instrument/detail", PublishApi::instrument);
        s.on(StubServer.V2, "personal/publish/products", PublishApi::publishedProducts);
        s.on(StubServer.V2, "report/tags", PublishApi::reportTags);
        s.on(StubServer.V2, "report/create", PublishApi::report);
    }

    /** The caller's product of this type that may still be edited, or code 1. */
    private static Store.Product own(Call c, String type) {
        Store.User u = c.member();
        Store.Product p = ProductApi.visible(c, c.p("product_id"));
        if (!p.userId.equals(u.id) || !p.type.equals(type)) throw Call.fail(1, "无权操作该商品");
        if (p.status == 4 || p.status == 7) throw Call.fail(1, "交易中或已售出的商品不能编辑");
        return p;
    }

    /** A param, with the text "null" (what the app sends for a value it never had) as "". */
    private static String value(Call c, String name) {
        String v = c.p(name).trim();
        return "null".equals(v) ? "" : v;
    }

    private static boolean number(String s) {
        try {
            return Double.parseDouble(s) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The fields both kinds share: title, text, phone, style, region, tags, pictures, video. */
    private static void common(Call c, Store.Product p, String tagList) {
        String title = value(c, "product_title");
        if (title.isEmpty()) throw Call.fail(1, "请填写标题");
        String styleId = value(c, "product_style_id");
        if (c.store.style(styleId).isEmpty()) throw Call.fail(1, "请选择分类");
        List<String> pics = new ArrayList<>();
        for (String url : c.list("product_pics")) {
            if (!url.trim().isEmpty() && !"null".equals(url.trim())) pics.add(url.trim());
        }
        if (pics.size() > 7) throw Call.fail(1, "最多上传7张图片");
        List<String> tags = new ArrayList<>();
        for (String id : c.list("product_tag_ids")) {
            if (!c.store.find(tagList, "product_tag_id", id).isEmpty() && !tags.contains(id)) tags.add(id);
        }
        if (tags.size() > 4) throw Call.fail(1, "最多选择4个标签");
        p.title = title;
        p.content = value(c, "product_content");
        p.mobile = value(c, "product_mobile");
        p.styleId = styleId;
        p.tagIds = tags;
        // On an edit the kept pictures come back among product_pics; none sent keeps them all.
        if (p.id == null || c.has("product_pics[0]")) p.pics = pics;
        p.videoUrl = value(c, "product_video_url");
        p.videoCover = p.videoUrl.isEmpty() ? "" : value(c, "product_video_cover_url");
        region(c, p);
    }

    /** province_id/city_id when the address picker gave them, else the names (a location fix). */
    private static void region(Call c, Store.Product p) {
        String provinceId = value(c, "province_id"), cityId = value(c, "city_id");
        String province = value(c, "product_province_name"), city = value(c, "product_city_name");
        if (provinceId.isEmpty() || "0".equals(provinceId)) {
            Map<String, Object> pr = named(c.store.list("provinces"), "province_name", province);
            provinceId = Store.str(pr.get("province_id"));
            cityId = Store.str(named(Store.maps(pr.get("cities")), "city_name", city).get("city_id"));
        }
        p.provinceId = provinceId;
        p.cityId = cityId;
        p.provinceName = Store.str(c.store.province(provinceId).get("province_name"));
        p.cityName = Store.str(c.store.city(cityId).get("city_name"));
        if (p.provinceName.isEmpty()) p.provinceName = province;
        if (p.cityName.isEmpty()) p.cityName = city;
    }

    /** The entry called {@code name}, with or without its 省/市 suffix (a location fix drops it). */
    private static Map<String, Object> named(List<Map<String, Object>> items, String key, String name) {
        Map<String, Object> m = Store.find(items, key, name);
        if (m.isEmpty()) m = Store.find(items, key, name + "省");
        return m.isEmpty() ? Store.find(items, key, name + "市") : m;
    }

    /** Puts a new post live (reviewed at once, with the notice the app opens "my posts" from), or saves an edit. */
    private static Map<String, Object> publish(Call c, Store.Product p, boolean created) {
        p.updatedAt = c.now;
        if (created) {
            p.id = c.store.newId();
            p.createdAt = c.now;
            c.store.products.put(p.id, p);
        }
        boolean need = "1".equals(p.type);
        if (created || p.status == 3) {
            p.status = 1;
            p.failureCause = "";
            c.store.notify(p.userId, need ? 2 : 1, p.id, "审核通过",
                    "您发布的" + (need ? "求购" : "闲置") + "「" + p.title + "」已通过审核");
        }
        Map<String, Object> m = c.ok();
        m.put("product_id", p.id);
        return m;
    }

    private static Map<String, Object> saveTransfer(Call c, Store.Product old) {
        Store.User u = c.member();
        Store.Product p = old == null ? new Store.Product() : old;
        String price = value(c, "product_price"), origin = value(c, "product_price_origin");
        if (!number(price)) throw Call.fail(1, "请填写正确的价格");
        if (!origin.isEmpty() && !number(origin)) throw Call.fail(1, "请填写正确的原价");
        String necklaceId = value(c, "product_necklace_id");
        if (c.store.find("product_necklaces", "product_necklace_id", necklaceId).isEmpty()) throw Call.fail(1, "请选择成色");
        p.type = "0";
        p.userId = u.id;
        common(c, p, "product_tags");
        p.price = price;
        p.priceOrigin = origin;
        p.necklaceId = necklaceId;
        // A brand or model picked from the lists comes with its id; free text comes with the name only.
        Map<String, Object> brand = c.store.find("instrument_brands", "instrument_brand_id", value(c, "product_brand_id"));
        p.brandId = brand.isEmpty() ? "" : Store.str(brand.get("instrument_brand_id"));
        p.brandName = brand.isEmpty() ? value(c, "product_brand_name") : Store.str(brand.get("instrument_brand_name"));
        Map<String, Object> model = c.store.find("instrument_models", "instrument_model_id", value(c, "product_model_id"));
        p.modelId = model.isEmpty() ? "" : Store.str(model.get("instrument_model_id"));
        p.modelName = model.isEmpty() ? value(c, "product_model_name") : Store.str(model.get("instrument_model_name"));
        return publish(c, p, old == null);
    }

    private static Map<String, Object> saveNeed(Call c, Store.Product old) {
        Store.User u = c.member();
        Store.Product p = old == null ? new Store.Product() : old;
        String classId = value(c, "product_class_id");
        if (!classId.isEmpty() && !classId.equals(Store.str(c.store.classOfStyle(value(c, "product_style_id")).get("product_class_id")))) {
            throw Call.fail(1, "请选择分类");
        }
        p.type = "1";
        p.userId = u.id;
        common(c, p, "product_need_tags");
        return publish(c, p, old == null);
    }

    /** The brands, those with the most listed transfers first. */
    private static Map<String, Object> hotBrands(Call c) {
        final Map<String, Integer> counts = new LinkedHashMap<>();
        for (Store.Product p : c.store.products.values()) {
            if ("0".equals(p.type) && p.status == 1) counts.merge(p.brandId, 1, Integer::sum);
        }
        List<Map<String, Object>> brands = new ArrayList<>();
        for (Map<String, Object> b : c.store.list("instrument_brands")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("instrument_brand_id", Store.str(b.get("instrument_brand_id")));
            m.put("instrument_brand_name", Store.str(b.get("instrument_brand_name")));
            m.put("instrument_brand_nickname", Store.str(b.get("instrument_brand_nickname")));
            brands.add(m);
        }
        brands.sort(Comparator.comparingInt((Map<String, Object> m) -> -counts.getOrDefault(m.get("instrument_brand_id"), 0)));
        Map<String, Object> m = c.ok();
        m.put("instrument_brands", brands);
        return m;
    }

    /** An instrument's card and the listed transfers of its model. */
    private static Map<String, Object> instrument(Call c) {
        Map<String, Object> inst = c.store.find("instruments", "instrument_id", c.p("instrument_id"));
        if (inst.isEmpty()) throw Call.fail(1, "乐器信息不存在");
        List<Store.Product> found = new ArrayList<>();
        for (Store.Product p : c.store.products.values()) {
            if ("0".equals(p.type) && p.status == 1 && p.modelId.equals(Store.str(inst.get("instrument_model_id")))) found.add(p);
        }
        found.sort(Comparator.comparingLong((Store.Product p) -> Store.rank(p)).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.Product p : Store.page(found, c.page(), c.perpage())) items.add(c.store.productItem(p));
        Map<String, Object> m = c.ok();
        m.put("instrument", inst);
        m.put("products", items);
        return m;
    }

    /** The profile page's trade tab: user_id's transfers on sale, in trade or sold. */
    private static Map<String, Object> publishedProducts(Call c) {
        String userId = c.p("user_id").isEmpty() ? c.user().id : c.p("user_id");
        List<Store.Product> found = new ArrayList<>();
        for (Store.Product p : c.store.products.values()) {
            if (p.userId.equals(userId) && "0".equals(p.type) && (p.status == 1 || p.status == 4 || p.status == 7)) found.add(p);
        }
        found.sort(Comparator.comparingLong((Store.Product p) -> Store.rank(p)).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.Product p : found) items.add(c.store.productItem(p));
        Map<String, Object> m = c.ok();
        m.put("products", items);
        return m;
    }

    // ---- reports: report_type "1" a user, "2" a team post, "3" a transfer, "4" a want-to-buy post ----

    private static List<Map<String, Object>> reportTags(Call c, String reportType) {
        String group = "1".equals(reportType) ? "1" : "0";
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : c.store.list("report_tags")) {
            if (!group.equals(Store.str(t.get("report_type")))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("report_tag_id", Store.str(t.get("report_tag_id")));
            m.put("report_tag_name", Store.str(t.get("report_tag_name")));
            out.add(m);
        }
        return out;
    }

    /** A post's report gives report tags and error tags; a user's report gives report tags only. */
    private static Map<String, Object> reportTags(Call c) {
        Map<String, Object> m = c.ok();
        m.put("report_tags", reportTags(c, c.p("report_type")));
        m.put("error_tags", "1".equals(c.p("report_type")) ? new ArrayList<>() : c.store.list("error_tags"));
        return m;
    }

    private static Map<String, Object> report(Call c) {
        Store.User u = c.user();
        String type = c.p("report_type"), id = c.p("report_pivot_id"), tag = c.p("report_tag_id");
        boolean exists;
        switch (type) {
            case "1":
                exists = c.store.user(id) != null;
                break;
            case "2":
                exists = c.store.teams.containsKey(id);
                break;
            case "3":
            case "4":
                exists = c.store.products.containsKey(id);
                break;
            default:
                throw Call.fail(1, "举报类型错误");
        }
        if (!exists) throw Call.fail(1, "举报对象不存在");
        boolean known = !Store.find(reportTags(c, type), "report_tag_id", tag).isEmpty()
                || (!"1".equals(type) && !c.store.find("error_tags", "error_tag_id", tag).isEmpty());
        if (!known) throw Call.fail(1, "请选择举报原因");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("user_id", u.id);
        r.put("report_type", type);
        r.put("report_pivot_id", id);
        r.put("report_tag_id", tag);
        r.put("report_content", c.p("report_content"));
        r.put("time", c.now);
        c.store.reports.add(r);
        return c.ok();
    }
}
