/*
 * Part of the stand-in backend server: trades and the wallet (inventory F). A trade runs
 * 3 unpaid → 4 paid → 5 shipped → 2 done (the buyer confirms receipt; the price less the guarantee
 * fee goes into the seller's wallet). Unpaid trades are cancelled (1) after 15 minutes, paid ones
 * not shipped after 72 hours (refunded), shipped ones are done by time (6) after 7 days; 7 is a
 * trade customer service closed. While a trade runs its product is "in trade" (7).
 * trade/pay/create answers a charge for the payment SDK; the trade is paid when the payment
 * service notifies the server (POST <base>pay/notify, payment_id), as its webhook would; the app
 * itself makes no call after a payment. Withdrawals need the SMS code sent to the user's phone.
 */
package stubserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TradeApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long PAY_SECONDS = 15 * 60, SEND_SECONDS = 72 * 3600, RECEIVE_SECONDS = 7 * 86400;
    private static final long SMS_VALID_SECONDS = 600;

    private TradeApi() {
    }

    static void register(StubServer s) {
        s.on(StubServer.V2, "personal/address", TradeApi::address);
        s.on(StubServer.V2, "trade/create", TradeApi::create);
        s.on(StubServer.V2, "trade/detail", TradeApi::detail);
        s.on(StubServer.V2, "trade/cancel", TradeApi::cancel);
        s.on(StubServer.V2, "trade/confirm", TradeApi::confirm);
        s.on(StubServer.V2, "trade/delete", TradeApi::delete);
        s.on(StubServer.V2, "trade/price/update", TradeApi::price);
        s.on(StubServer.V2, "trade/send", TradeApi::send);
        s.on(StubServer.V2, "trade/track/providers", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : c.store.list("track_providers")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("track_provider_name", p.get("track_provider_name"));
                m.put("track_provider_key", p.get("track_provider_key"));
                out.add(m);
            }
            Map<String, Object> m = c.ok();
            m.put("track_providers", out);
            return m;
        });
        s.on(StubServer.V2, "trade/pay/create", TradeApi::payCreate);
        s.onRoot("pay/notify", TradeApi::paid);
        s.on(StubServer.V2, "personal/trades", TradeApi::trades);
        s.on(StubServer.V2, "personal/purse", TradeApi::purse);
        s.on(StubServer.V2, "personal/purse/cash/sms", TradeApi::cashSms);
        s.on(StubServer.V2, "personal/purse/cash", TradeApi::cash);
    }

    // ---- time rules ----

    /** Seconds left of the current step, or -1 when the step has no limit. */
    private static long left(Store.Trade t, long now) {
        switch (t.status) {
            case 3:
                return t.createdAt + PAY_SECONDS - now;
            case 4:
                return t.paidAt + SEND_SECONDS - now;
            case 5:
                return t.sentAt + RECEIVE_SECONDS - now;
            default:
                return -1;
        }
    }

    /** Applies the time limits to every running trade (the frame calls it before each endpoint). */
    static void settle(Call c) {
        for (Store.Trade t : c.store.trades.values()) {
            if (t.status < 3 || t.status > 5 || left(t, c.now) > 0) continue;
            if (t.status == 5) {
                finish(c, t, 6);
            } else {
                close(c, t, t.status == 3 ? "订单超时未支付，已自动取消" : "卖家超时未发货，交易已取消，款项将原路退回");
            }
        }
    }

    /** Cancels a trade: the product is on sale again; both sides are told. */
    private static void close(Call c, Store.Trade t, String why) {
        t.status = 1;
        t.doneAt = c.now;
        Store.Product p = c.store.products.get(t.productId);
        if (p != null && p.status == 7) p.status = 1;
        c.store.notify(t.buyerId, 3, t.id, "交易已取消", why);
        c.store.notify(t.sellerId, 3, t.id, "交易已取消", why);
    }

    /** Ends a trade as done: the product is sold; the price less the fee goes into the seller's wallet. */
    private static void finish(Call c, Store.Trade t, int status) {
        t.status = status;
        t.doneAt = c.now;
        Store.Product p = c.store.products.get(t.productId);
        if (p != null) p.status = 4;
        Store.PurseArchive a = new Store.PurseArchive();
        a.userId = t.sellerId;
        a.type = "1";
        a.cost = Math.round((Double.parseDouble(t.price) - c.store.tradeFee(t.price)) * 100);
        a.status = 1;
        a.time = c.now;
        c.store.purse.add(a);
        c.store.notify(t.sellerId, 4, t.id, "货款已到账", "「" + (p == null ? "" : p.title) + "」交易完成，货款 " + yuan(a.cost) + " 元已转入钱包");
    }

    // ---- helpers ----

    private static String yuan(long cents) {
        return String.format("%.2f", cents / 100.0);
    }

    private static String money(double yuan) {
        return String.format("%.2f", yuan);
    }

    private static boolean price(String s) {
        try {
            return Double.parseDouble(s) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A trade the caller is a side of, or code 1. */
    private static Store.Trade trade(Call c) {
        Store.User u = c.user();
        Store.Trade t = c.store.trades.get(c.p("trade_id"));
        if (t == null || !(u.id.equals(t.sellerId) && !t.deletedBySeller || u.id.equals(t.buyerId) && !t.deletedByBuyer)) {
            throw Call.fail(1, "订单不存在");
        }
        return t;
    }

    private static void need(boolean ok) {
        if (!ok) throw Call.fail(1, "订单状态已变化，请刷新后重试");
    }

    /** A row of the trade list (and the head of the detail), as the caller sees it. */
    private static Map<String, Object> row(Call c, Store.Trade t) {
        boolean seller = t.sellerId.equals(c.viewerId());
        Store.Product p = c.store.products.get(t.productId);
        Store.User other = c.store.user(seller ? t.buyerId : t.sellerId);
        Map<String, Object> to = new LinkedHashMap<>();
        to.put("user_id", other == null ? "" : other.id);
        to.put("nickname", other == null ? "" : other.nickname);
        List<String> tags = new ArrayList<>();
        if (other != null) {
            for (Map<String, Object> tag : c.store.userTagsOld(other)) tags.add(Store.str(tag.get("name")));
        }
        to.put("tagnames", tags);
        to.put("avatar_url", other == null ? "" : other.avatar);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("trade_id", t.id);
        m.put("product_id", t.productId);
        m.put("product_title", p == null ? "" : p.title);
        m.put("product_cover_url", p == null ? "" : c.store.cover(p));
        m.put("trade_price", t.price);
        m.put("to_user", to);
        m.put("is_mine", seller ? "1" : "0");
        m.put("trade_status", t.status);
        long left = left(t, c.now);
        m.put("expires_in", left < 0 ? "" : (Object) left);
        return m;
    }

    // ---- ordering ----

    /** The order form: the buyer's last address (phone from the account at first) and the product. */
    private static Map<String, Object> address(Call c) {
        Store.User u = c.user();
        Store.Product p = ProductApi.visible(c, c.p("product_id"));
        Store.Trade last = null;
        for (Store.Trade t : c.store.trades.values()) {
            if (t.buyerId.equals(u.id) && (last == null || t.createdAt >= last.createdAt)) last = t;
        }
        Store.User seller = c.store.user(p.userId);
        Map<String, Object> m = c.ok();
        m.put("buyer_fullname", last == null ? "" : last.buyerFullname);
        m.put("buyer_mobile", last == null ? u.mobile : last.buyerMobile);
        m.put("buyer_location", last == null ? "" : last.buyerLocation);
        m.put("buyer_address", last == null ? "" : last.buyerAddress);
        m.put("product_status", String.valueOf(p.status));
        m.put("product_price", p.price);
        m.put("seller_id", p.userId);
        m.put("seller_nickname", seller == null ? "" : seller.nickname);
        m.put("seller_avatar_url", seller == null ? "" : seller.avatar);
        return m;
    }

    private static Map<String, Object> create(Call c) {
        Store.User u = c.member();
        Store.Product p = ProductApi.visible(c, c.p("product_id"));
        if (!"0".equals(p.type)) throw Call.fail(1, "该商品不能购买");
        if (p.userId.equals(u.id)) throw Call.fail(1, "不能购买自己的商品");
        if (p.status == 7) throw Call.fail(1, "该商品正在交易中");
        if (p.status != 1) throw Call.fail(1, "该商品已下架或已售出");
        String name = c.p("buyer_fullname").trim(), mobile = c.p("buyer_mobile").trim(), addr = c.p("buyer_address").trim();
        if (name.length() < 2) throw Call.fail(1, "请填写收件人姓名");
        if (!mobile.matches("1\\d{10}")) throw Call.fail(1, "请填写正确的手机号");
        if (addr.isEmpty()) throw Call.fail(1, "请填写收货地址");
        Store.Trade t = new Store.Trade();
        t.id = c.store.newId();
        t.productId = p.id;
        t.sellerId = p.userId;
        t.buyerId = u.id;
        t.price = p.price;
        t.buyerFullname = name;
        t.buyerMobile = mobile;
        t.buyerLocation = c.p("buyer_location").trim();
        t.buyerAddress = addr;
        t.provinceId = c.p("province_id");
        t.cityId = c.p("city_id");
        t.areaId = c.p("area_id");
        t.note = c.p("trade_note").trim();
        t.status = 3;
        t.createdAt = c.now;
        t.token = Store.tradeToken(t);
        c.store.trades.put(t.id, t);
        p.status = 7;
        c.store.notify(t.sellerId, 3, t.id, "商品已被拍下", "「" + p.title + "」已被拍下，等待买家付款");
        Map<String, Object> m = c.ok();
        m.put("trade_id", t.id);
        return m;
    }

    private static Map<String, Object> detail(Call c) {
        Store.Trade t = trade(c);
        Map<String, Object> m = c.ok();
        m.putAll(row(c, t));
        m.put("trade_price_fee", money(c.store.tradeFee(t.price)));
        m.put("trade_buyer_fullname", t.buyerFullname);
        m.put("trade_buyer_mobile", t.buyerMobile);
        m.put("trade_buyer_address", (t.buyerLocation.isEmpty() ? "" : t.buyerLocation + " ") + t.buyerAddress);
        m.put("trade_note", t.note);
        m.put("trade_token", t.token);
        m.put("trade_created_at", String.valueOf(t.createdAt));
        m.put("trade_tracking_provider", t.trackingProvider);
        m.put("trade_tracking_provider_key", t.trackingKey);
        m.put("trade_tracking_token", t.trackingToken);
        return m;
    }

    /** The buyer cancels an unpaid trade; the seller cancels a paid one before shipping (refunded). */
    private static Map<String, Object> cancel(Call c) {
        Store.Trade t = trade(c);
        boolean seller = t.sellerId.equals(c.viewerId());
        need(seller ? t.status == 4 : t.status == 3);
        close(c, t, seller ? "卖家取消了交易，款项将原路退回" : "买家取消了订单");
        return c.ok();
    }

    /** The buyer confirms receipt of a shipped trade. */
    private static Map<String, Object> confirm(Call c) {
        Store.Trade t = trade(c);
        need(t.buyerId.equals(c.viewerId()) && t.status == 5);
        finish(c, t, 2);
        return c.ok();
    }

    /** Removes a finished trade from the caller's list (the other side keeps it). */
    private static Map<String, Object> delete(Call c) {
        Store.Trade t = trade(c);
        need(t.status == 1 || t.status == 2 || t.status == 6 || t.status == 7);
        if (t.sellerId.equals(c.viewerId())) {
            t.deletedBySeller = true;
        } else {
            t.deletedByBuyer = true;
        }
        return c.ok();
    }

    /** The seller changes the price of an unpaid trade. */
    private static Map<String, Object> price(Call c) {
        Store.Trade t = trade(c);
        need(t.sellerId.equals(c.viewerId()) && t.status == 3);
        String price = c.p("trade_price").trim();
        if (!price(price)) throw Call.fail(1, "请输入正确的价格");
        t.price = price;
        c.store.notify(t.buyerId, 3, t.id, "卖家修改了价格", "订单 " + t.token + " 的价格已改为 ￥" + price);
        return c.ok();
    }

    /** The seller ships a paid trade with a courier from the list and a tracking number. */
    private static Map<String, Object> send(Call c) {
        Store.Trade t = trade(c);
        need(t.sellerId.equals(c.viewerId()) && t.status == 4);
        String provider = c.p("trade_tracking_provider").trim(), number = c.p("trade_tracking_token").trim();
        Map<String, Object> known = c.store.find("track_providers", "track_provider_name", provider);
        if (known.isEmpty()) throw Call.fail(1, "请选择快递公司");
        if (number.isEmpty()) throw Call.fail(1, "请填写快递单号");
        t.trackingProvider = provider;
        t.trackingKey = Store.str(known.get("track_provider_key"));
        t.trackingToken = number;
        t.status = 5;
        t.sentAt = c.now;
        Store.User seller = c.store.user(t.sellerId);
        c.store.parcelEvent(t.trackingKey, number, "【" + (seller == null ? "" : seller.city) + "】" + provider + " 已揽收");
        c.store.notify(t.buyerId, 3, t.id, "卖家已发货", provider + " " + number);
        return c.ok();
    }

    // ---- payment ----

    /** A charge for the payment SDK (Ping++ form: amount in cents, channel alipay or wx). */
    private static Map<String, Object> payCreate(Call c) {
        Store.Trade t = trade(c);
        need(t.buyerId.equals(c.viewerId()) && t.status == 3);
        String type = c.p("payment_type");
        if (!"1".equals(type) && !"2".equals(type)) throw Call.fail(1, "请选择支付方式");
        Store.Product p = c.store.products.get(t.productId);
        t.paymentId = "ch_" + Store.token().substring(0, 24);
        t.paymentType = type;
        Map<String, Object> charge = new LinkedHashMap<>();
        charge.put("id", t.paymentId);
        charge.put("object", "charge");
        charge.put("created", c.now);
        // livemode is always false and app is always the fixed id below, whereas a Ping++ charge
        // reports whether it was made with live keys and gives the id of the app it was created
        // for.
        charge.put("livemode", false);
        charge.put("paid", false);
        charge.put("app", "app_stub");
        charge.put("channel", "1".equals(type) ? "alipay" : "wx");
        charge.put("order_no", t.token);
        charge.put("amount", Math.round(Double.parseDouble(t.price) * 100));
        charge.put("currency", "cny");
        charge.put("subject", p == null ? "" : p.title);
        charge.put("body", p == null ? "" : p.title);
        charge.put("time_expire", t.createdAt + PAY_SECONDS);
        // The credential is always an empty object here, while a Ping++ charge carries in it the
        // channel's signed payment parameters that the client SDK passes to Alipay or WeChat Pay,
        // so the SDK cannot take a real payment with this charge; here the trade becomes paid only
        // when pay/notify names its payment_id.
        charge.put("credential", new LinkedHashMap<>());
        Map<String, Object> m = c.ok();
        m.put("payment_id", t.paymentId);
        m.put("payment_charge", charge);
        return m;
    }

    /** The payment service's notice of a paid charge: the unpaid trade it was made for is paid. */
    private static Map<String, Object> paid(Call c) {
        String id = c.p("payment_id");
        for (Store.Trade t : c.store.trades.values()) {
            if (!id.isEmpty() && id.equals(t.paymentId)) {
                need(t.status == 3);
                t.status = 4;
                t.paidAt = c.now;
                c.store.notify(t.sellerId, 3, t.id, "买家已付款", "订单 " + t.token + " 买家已付款，请尽快发货");
                return c.ok();
            }
        }
        throw Call.fail(1, "支付单不存在");
    }

    // ---- lists ----

    /** is_mine "2": what I sold, "1": what I bought, else both; newest first. */
    private static Map<String, Object> trades(Call c) {
        Store.User u = c.user();
        String filter = c.p("is_mine");
        List<Store.Trade> found = new ArrayList<>();
        for (Store.Trade t : c.store.trades.values()) {
            boolean sold = t.sellerId.equals(u.id) && !t.deletedBySeller, bought = t.buyerId.equals(u.id) && !t.deletedByBuyer;
            if ("2".equals(filter) ? sold : "1".equals(filter) ? bought : sold || bought) found.add(t);
        }
        found.sort(Comparator.comparingLong((Store.Trade t) -> t.createdAt).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.Trade t : Store.page(found, c.page(), c.perpage())) rows.add(row(c, t));
        Map<String, Object> m = c.ok();
        m.put("trades", rows);
        return m;
    }

    // ---- wallet ----

    private static Map<String, Object> purse(Call c) {
        Store.User u = c.user();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        List<Store.PurseArchive> mine = new ArrayList<>();
        for (Store.PurseArchive a : c.store.purse) {
            if (a.userId.equals(u.id)) mine.add(a);
        }
        mine.sort(Comparator.comparingLong((Store.PurseArchive a) -> a.time).reversed());
        List<Map<String, Object>> archives = new ArrayList<>();
        for (Store.PurseArchive a : mine) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("purse_archive_type", a.type);
            m.put("purse_archive_cost", yuan(a.cost));
            m.put("purse_archive_status", String.valueOf(a.status));
            m.put("purse_archive_action_at", f.format(new Date(a.time * 1000)));
            archives.add(m);
        }
        Map<String, Object> m = c.ok();
        m.put("purse_balance", yuan(c.store.balance(u.id)));
        m.put("purse_archives", archives);
        return m;
    }

    /** purse_cash_balance in cents: at least 10 yuan and no more than the balance. */
    private static long checkCash(Call c, Store.User u) {
        long cents;
        try {
            cents = Long.parseLong(c.p("purse_cash_balance").trim());
        } catch (NumberFormatException e) {
            throw Call.fail(1, "请输入提现金额");
        }
        if (cents < 1000) throw Call.fail(1, "提现金额不低于10元");
        if (cents > c.store.balance(u.id)) throw Call.fail(1, "提现金额超过钱包余额");
        if (c.p("purse_cash_fullname").trim().length() < 2) throw Call.fail(1, "请输入真实姓名");
        if (!"1".equals(c.p("purse_cash_type"))) throw Call.fail(1, "请选择提现方式");
        if (c.p("purse_cash_account").trim().isEmpty()) throw Call.fail(1, "请输入支付宝账号");
        return cents;
    }

    /** Sends a code to the caller's phone; the withdrawal form's call also checks the request. */
    private static Map<String, Object> cashSms(Call c) {
        Store.User u = c.user();
        if (c.has("purse_cash_balance")) checkCash(c, u);
        if (u.mobile.isEmpty()) throw Call.fail(1, "请先绑定手机号");
        String code = String.format("%04d", RANDOM.nextInt(10000));
        c.store.smsCodes.put("cash:" + u.mobile, new Object[]{code, c.now + SMS_VALID_SECONDS});
        StubServer.sms(u.mobile, code);
        return c.ok();
    }

    /** A withdrawal with the SMS code: the amount leaves the balance at once, processing. */
    private static Map<String, Object> cash(Call c) {
        Store.User u = c.user();
        long cents = checkCash(c, u);
        Object[] sent = c.store.smsCodes.get("cash:" + u.mobile);
        if (sent == null || (Long) sent[1] < c.now) throw Call.fail(1, "验证码已失效，请重新获取");
        if (!sent[0].equals(c.p("sms_code").trim())) throw Call.fail(1, "验证码错误");
        c.store.smsCodes.remove("cash:" + u.mobile);
        Store.PurseArchive a = new Store.PurseArchive();
        a.userId = u.id;
        a.type = "2";
        a.cost = cents;
        a.status = 2;
        a.fullname = c.p("purse_cash_fullname").trim();
        a.account = c.p("purse_cash_account").trim();
        a.time = c.now;
        c.store.purse.add(a);
        c.store.notify(u.id, 4, "", "提现申请已提交", "提现 " + yuan(cents) + " 元到支付宝 " + a.account + "，正在处理");
        return c.ok();
    }
}
