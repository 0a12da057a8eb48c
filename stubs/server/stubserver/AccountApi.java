/*
 * Part of the stand-in backend server: accounts (inventory E, A): register with an SMS code,
 * login by phone or WeChat (binding a phone first), password reset, the profile, follows,
 * feedback, logout, profile tags, nearby users and the location switch.
 * A login-type reply issues a new api token (the app's open_key); a login elsewhere turns the
 * previous token's signs into code -4, a logout into code -2.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long SMS_VALID_SECONDS = 600;

    private AccountApi() {
    }

    static void register(StubServer s) {
        s.on(StubServer.V2, "user/register/sms", AccountApi::registerSms);
        s.on(StubServer.V2, "user/register/sms/validate", AccountApi::registerValidate);
        s.on(StubServer.V2, "user/login", AccountApi::login);
        s.on(StubServer.V2, "user/password/sms", AccountApi::passwordSms);
        s.on(StubServer.V1, "user/password/sms/validate", AccountApi::passwordValidate);
        s.on(StubServer.V2, "user/login/weixin", AccountApi::weixinLogin);
        s.on(StubServer.V2, "user/register/weixin/sms", AccountApi::weixinSms);
        s.on(StubServer.V2, "user/register/weixin/sms/validate", AccountApi::weixinValidate);
        s.on(StubServer.V2, "user/info/save", AccountApi::infoSave);
        s.on(StubServer.V1, "user/userinfo", AccountApi::userinfo);
        s.on(StubServer.V1, "user/userinfo/update", AccountApi::userinfoUpdate);
        s.on(StubServer.V1, "user/weixin/bind", AccountApi::weixinBind);
        s.on(StubServer.V1, "user/weixin/unbind", c -> {
            Store.User u = c.user();
            u.weixinOpenId = "";
            u.weixinUnionId = "";
            return c.ok();
        });
        s.on(StubServer.V1, "user/logout", c -> {
            c.user().apiToken = "";
            return c.ok();
        });
        s.on(StubServer.V1, "user/feedback", AccountApi::feedback);
        s.on(StubServer.V1, "user/tags", c -> {
            Map<String, Object> m = c.ok();
            m.put("tags", c.store.list("user_tags"));
            return m;
        });
        s.on(StubServer.V2, "user/follow/toggle", AccountApi::followToggle);
        s.on(StubServer.V2, "user/nearbys", AccountApi::nearbys);
        s.on(StubServer.V2, "setting/location/toggle", c -> {
            Store.User u = c.user();
            u.locationOn = !u.locationOn;
            Map<String, Object> m = c.ok();
            m.put("is_location", u.locationOn ? "1" : "0");
            return m;
        });
    }

    // ---- SMS codes ----

    /** Makes a code for {@code phone}, keeps it for {@code purpose} and "delivers" it to the log. */
    private static void sendSms(Call c, String purpose, String phone) {
        checkPhone(phone);
        String code = String.format("%04d", RANDOM.nextInt(10000));
        c.store.smsCodes.put(purpose + ":" + phone, new Object[]{code, c.now + SMS_VALID_SECONDS});
        StubServer.sms(phone, code);
    }

    /** Accepts the code sent to {@code phone} for {@code purpose} once. */
    private static void useSms(Call c, String purpose, String phone) {
        Object[] sent = c.store.smsCodes.get(purpose + ":" + phone);
        if (sent == null || (Long) sent[1] < c.now) throw Call.fail(1, "验证码已失效，请重新获取");
        if (!sent[0].equals(c.p("sms_code").trim())) throw Call.fail(1, "验证码错误");
        c.store.smsCodes.remove(purpose + ":" + phone);
    }

    private static void checkPhone(String phone) {
        if (!phone.matches("1\\d{10}")) throw Call.fail(1, "手机号格式不正确");
    }

    private static void checkPassword(String password) {
        if (password.length() < 6) throw Call.fail(1, "密码不能少于6位");
    }

    // ---- register, login, password ----

    private static Map<String, Object> registerSms(Call c) {
        String phone = c.p("user_mobile").trim();
        checkPhone(phone);
        if (c.store.byMobile(phone) != null) throw Call.fail(1, "该手机号已注册，请直接登录");
        checkPassword(c.p("user_password"));
        sendSms(c, "register", phone);
        return c.ok();
    }

    private static Map<String, Object> registerValidate(Call c) {
        String phone = c.p("user_mobile").trim();
        if (c.store.byMobile(phone) != null) throw Call.fail(1, "该手机号已注册，请直接登录");
        checkPassword(c.p("user_password"));
        useSms(c, "register", phone);
        Store.User u = newUser(c, phone);
        u.password = c.p("user_password");
        return session(c, u);
    }

    private static Store.User newUser(Call c, String phone) {
        Store.User u = new Store.User();
        u.id = c.store.newId();
        u.mobile = phone;
        u.rongToken = Store.token();
        c.store.users.put(u.id, u);
        return u;
    }

    private static Map<String, Object> login(Call c) {
        Store.User u = c.store.byMobile(c.p("user_mobile").trim());
        if (u == null) throw Call.fail(1, "该手机号尚未注册");
        if (u.password.isEmpty() || !u.password.equals(c.p("user_password"))) throw Call.fail(1, "密码错误");
        return session(c, u);
    }

    /**
     * A login-type reply: a new api token (under api_token and open_key), the IM token, the
     * profile state as the string "1"/"0", and the customer-service account.
     */
    private static Map<String, Object> session(Call c, Store.User u) {
        if (!u.apiToken.isEmpty()) u.supersededTokens.add(u.apiToken);
        u.apiToken = Store.token();
        Map<String, Object> m = c.ok();
        m.put("user_id", u.id);
        m.put("user_mobile", u.mobile);
        m.put("user_nickname", u.nickname);
        m.put("user_avatar_url", u.avatar);
        m.put("has_user_info", u.profileDone ? "1" : "0");
        m.put("api_token", u.apiToken);
        m.put("open_key", u.apiToken);
        m.put("rongyun_token", u.rongToken);
        Store.User cs = c.store.service();
        Map<String, Object> service = new LinkedHashMap<>();
        service.put("service_id", cs == null ? "" : cs.id);
        service.put("service_nickname", cs == null ? "" : cs.nickname);
        service.put("service_avatar_url", cs == null ? "" : cs.avatar);
        m.put("service", service);
        return m;
    }

    private static Map<String, Object> passwordSms(Call c) {
        String phone = c.p("user_mobile").trim();
        checkPhone(phone);
        if (c.store.byMobile(phone) == null) throw Call.fail(1, "该手机号尚未注册");
        sendSms(c, "password", phone);
        return c.ok();
    }

    private static Map<String, Object> passwordValidate(Call c) {
        String phone = c.p("user_mobile").trim();
        Store.User u = c.store.byMobile(phone);
        if (u == null) throw Call.fail(1, "该手机号尚未注册");
        checkPassword(c.p("user_password"));
        useSms(c, "password", phone);
        u.password = c.p("user_password");
        return c.ok();
    }

    // ---- WeChat ----

    private static Store.User byOpenId(Call c, String openId) {
        for (Store.User u : c.store.users.values()) {
            if (!openId.isEmpty() && openId.equals(u.weixinOpenId)) return u;
        }
        return null;
    }

    /** Code -7 when no account is bound to this WeChat account yet (the app then binds a phone). */
    private static Map<String, Object> weixinLogin(Call c) {
        String openId = c.p("weixin_open_id");
        if (openId.isEmpty()) throw Call.fail(1, "微信授权失败");
        Store.User u = byOpenId(c, openId);
        if (u == null) throw Call.fail(-7, "请绑定手机号");
        return session(c, u);
    }

    private static Map<String, Object> weixinSms(Call c) {
        String phone = c.p("user_mobile").trim();
        checkPhone(phone);
        Store.User u = c.store.byMobile(phone);
        if (u != null && !u.weixinOpenId.isEmpty() && !u.weixinOpenId.equals(c.p("weixin_open_id"))) {
            throw Call.fail(1, "该手机号已绑定其他微信");
        }
        sendSms(c, "weixin", phone);
        return c.ok();
    }

    /** Binds the WeChat account to the phone's account, making one (from the WeChat profile) if none. */
    private static Map<String, Object> weixinValidate(Call c) {
        String phone = c.p("user_mobile").trim();
        String openId = c.p("weixin_open_id");
        if (openId.isEmpty()) throw Call.fail(1, "微信授权失败");
        Store.User bound = byOpenId(c, openId);
        Store.User u = c.store.byMobile(phone);
        if (bound != null && bound != u) throw Call.fail(1, "该微信已绑定其他账号");
        if (u != null && !u.weixinOpenId.isEmpty() && !u.weixinOpenId.equals(openId)) {
            throw Call.fail(1, "该手机号已绑定其他微信");
        }
        useSms(c, "weixin", phone);
        if (u == null) {
            u = newUser(c, phone);
            u.nickname = c.p("weixin_nickname");
            u.avatar = c.p("weixin_avatar_url");
        }
        u.weixinOpenId = openId;
        u.weixinUnionId = c.p("weixin_union_id");
        return session(c, u);
    }

    private static Map<String, Object> weixinBind(Call c) {
        Store.User u = c.user();
        String openId = c.p("weixin_open_id");
        if (openId.isEmpty()) throw Call.fail(1, "微信授权失败");
        Store.User bound = byOpenId(c, openId);
        if (bound != null && bound != u) throw Call.fail(1, "该微信已绑定其他账号");
        u.weixinOpenId = openId;
        u.weixinUnionId = c.p("weixin_union_id");
        return c.ok();
    }

    // ---- profile ----

    /**
     * Sets the region from ids when given, else from the names (a location fix sends names only);
     * names the province tree does not know are kept as sent.
     */
    private static void region(Call c, Store.User u, String provinceId, String cityId, String areaId,
                               String province, String city, String area) {
        if (provinceId.isEmpty() || "0".equals(provinceId)) {
            Map<String, Object> p = Store.find(c.store.list("provinces"), "province_name", province);
            provinceId = Store.str(p.get("province_id"));
            Map<String, Object> ct = Store.find(Store.maps(p.get("cities")), "city_name", city);
            if (cityId.isEmpty()) cityId = Store.str(ct.get("city_id"));
            if (areaId.isEmpty()) areaId = Store.str(Store.find(Store.maps(ct.get("areas")), "area_name", area).get("area_id"));
        }
        c.store.setRegion(u, provinceId, cityId, areaId);
        if (u.province.isEmpty()) u.province = province;
        if (u.city.isEmpty()) u.city = city;
        if (u.area.isEmpty()) u.area = area;
    }

    private static Map<String, Object> infoSave(Call c) {
        Store.User u = c.user();
        String nickname = c.p("user_nickname").trim();
        if (nickname.isEmpty()) throw Call.fail(1, "请填写昵称");
        u.nickname = nickname;
        if (!c.p("user_gender").isEmpty()) u.gender = c.p("user_gender");
        u.avatar = c.p("user_avatar_url");
        region(c, u, c.p("province_id"), c.p("city_id"), c.p("area_id"),
                c.p("province_name"), c.p("city_name"), c.p("area_name"));
        u.tagIds = c.list("user_tag_ids");
        u.profileDone = true;
        Map<String, Object> m = c.ok();
        m.put("rongyun_token", u.rongToken);
        m.put("user_nickname", u.nickname);
        m.put("user_avatar_url", u.avatar);
        m.put("has_user_info", "1");
        return m;
    }

    /** A user's page: the profile, counts, and how the caller follows them. */
    private static Map<String, Object> userinfo(Call c) {
        String id = c.p("user_id").isEmpty() ? Store.str(c.viewerId()) : c.p("user_id");
        Store.User u = c.store.user(id);
        if (u == null) throw Call.fail(1, "用户不存在");
        boolean self = u == c.viewer;
        int fans = 0, tracks = 0;
        for (Store.Follow f : c.store.follows) {
            if (f.to.equals(u.id)) fans++;
            if (f.from.equals(u.id)) tracks++;
        }
        int lovers = 0;
        for (Store.Like l : c.store.likes) {
            if (u.id.equals(c.store.ownerOf(l.contentType, l.contentId))) lovers++;
        }
        Map<String, Object> m = c.ok();
        m.put("user_id", u.id);
        m.put("user_name", u.nickname);
        m.put("head_icon_url", u.avatar);
        m.put("gender", u.gender);
        m.put("province", u.province);
        m.put("city", u.city);
        m.put("area", u.area);
        m.put("province_id", u.provinceId);
        m.put("city_id", u.cityId);
        m.put("area_id", u.areaId);
        m.put("user_description", u.description);
        m.put("user_funs_num", fans);
        m.put("user_tracks_num", tracks);
        m.put("user_lovers_num", lovers);
        m.put("is_tracking", c.store.tracking(c.viewerId(), u.id));
        m.put("tags", c.store.userTagsOld(u));
        m.put("canupdate_user_name", self && !u.renamed ? "1" : "0");
        m.put("has_user_weixin", u.weixinOpenId.isEmpty() ? "0" : "1");
        m.put("user_mobile", self ? u.mobile : "");
        m.put("has_user_info", u.profileDone ? "1" : "0");
        return m;
    }

    /** The profile edit; the nickname may be changed once. Tags are replaced only when sent. */
    private static Map<String, Object> userinfoUpdate(Call c) {
        Store.User u = c.user();
        String name = c.p("user_name").trim();
        if (!name.isEmpty() && !name.equals(u.nickname)) {
            if (u.renamed) throw Call.fail(1, "昵称仅限修改一次");
            u.nickname = name;
            u.renamed = true;
        }
        if ("1".equals(c.p("gender")) || "2".equals(c.p("gender"))) u.gender = c.p("gender");
        if (c.has("province")) {
            region(c, u, c.p("province_id"), c.p("city_id"), c.p("area_id"), c.p("province"), c.p("city"), c.p("area"));
        }
        if (c.has("head_icon_url")) u.avatar = c.p("head_icon_url");
        List<String> tags = c.list("tag_ids");
        if (!tags.isEmpty()) u.tagIds = tags;
        if (c.has("user_description")) u.description = c.p("user_description");
        Map<String, Object> m = c.ok();
        m.put("rongyun_token", u.rongToken);
        return m;
    }

    private static Map<String, Object> feedback(Call c) {
        Store.User u = c.user();
        String content = c.p("content").trim();
        if (content.isEmpty()) throw Call.fail(1, "请填写反馈内容");
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("user_id", u.id);
        f.put("content", content);
        f.put("time", c.now);
        c.store.feedbacks.add(f);
        return c.ok();
    }

    private static Map<String, Object> followToggle(Call c) {
        Store.User u = c.member();
        Store.User other = c.store.user(c.p("follow_user_id"));
        if (other == null) throw Call.fail(1, "用户不存在");
        if (other == u) throw Call.fail(1, "不能追踪自己");
        boolean removed = c.store.follows.removeIf(f -> f.from.equals(u.id) && f.to.equals(other.id));
        if (!removed) {
            Store.Follow f = new Store.Follow();
            f.from = u.id;
            f.to = other.id;
            f.time = c.now;
            c.store.follows.add(f);
        }
        Map<String, Object> m = c.ok();
        m.put("is_tracking", c.store.tracking(u.id, other.id));
        return m;
    }

    // ---- nearby ----

    /** Records the caller's position from lng/lat when both are numbers; returns {lng, lat} or null. */
    static double[] position(Call c) {
        try {
            double lng = Double.parseDouble(c.p("lng")), lat = Double.parseDouble(c.p("lat"));
            if (c.viewer != null) {
                c.viewer.lng = lng;
                c.viewer.lat = lat;
                c.viewer.hasLocation = true;
            }
            return new double[]{lng, lat};
        } catch (NumberFormatException e) {
            return c.viewer != null && c.viewer.hasLocation ? new double[]{c.viewer.lng, c.viewer.lat} : null;
        }
    }

    /** Users who show their location, nearest first, each with user_distance. */
    static List<Map<String, Object>> nearby(Call c, final double[] from) {
        List<Store.User> found = new ArrayList<>();
        for (Store.User u : c.store.users.values()) {
            if (u.hasLocation && u.locationOn && !u.service && u.profileDone && u != c.viewer) found.add(u);
        }
        if (from != null) {
            Collections.sort(found, Comparator.comparingDouble(u -> meters(from, u)));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.User u : found) {
            Map<String, Object> m = c.store.userItem(u);
            m.put("user_distance", from == null ? "" : distance(meters(from, u)));
            out.add(m);
        }
        return out;
    }

    private static Map<String, Object> nearbys(Call c) {
        List<Map<String, Object>> users = nearby(c, position(c));
        Map<String, Object> m = c.ok();
        m.put("users", Store.page(users, c.page(), c.perpage()));
        return m;
    }

    private static double meters(double[] from, Store.User u) {
        double r = 6371000, dLat = Math.toRadians(u.lat - from[1]), dLng = Math.toRadians(u.lng - from[0]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from[1]))
                * Math.cos(Math.toRadians(u.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static String distance(double meters) {
        if (meters < 1000) return Math.round(meters) + "m";
        return String.format("%.1fkm", meters / 1000);
    }
}
