/*
 * Drives the trade flows end to end through the app's activities under Robolectric. It covers
 * buying a product, picking a delivery region, listing and filtering trades, and moving a trade
 * through price change, shipment, receipt, deletion and cancellation, plus payment through Ping++
 * and wallet withdrawal. Tests log in as the two seeded accounts PHONE_A and PHONE_B, whose trades
 * share one server. A test that creates a trade therefore cancels it before it ends, so other
 * tests still see the seeded trade list. Screens are chained by tapping a control, taking the
 * started screen with follow, and handing results back with answer.
 */
package com.dordelio.post.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelio.post.AppTestSupport;
import com.dordelio.post.R;
import com.dordelio.post.adapter.MyOrderAdapter;
import com.dordelio.post.page.BannerActivity;
import com.dordelio.post.page.ChangePriceActivity;
import com.dordelio.post.page.ChooseAddress;
import com.dordelio.post.page.ChooseCity;
import com.dordelio.post.page.ChooseCountry;
import com.dordelio.post.page.CommitOrderActivity;
import com.dordelio.post.page.ConfirmDeliverActivity;
import com.dordelio.post.page.LogisticActivity;
import com.dordelio.post.page.MainActivity;
import com.dordelio.post.page.MyOrderActivity;
import com.dordelio.post.page.MyWalletActivity;
import com.dordelio.post.page.OrderDetailActivity;
import com.dordelio.post.page.PayResultActivity;
import com.dordelio.post.page.PaySelectActivity;
import com.dordelio.post.page.PhoneVerifyActivity;
import com.dordelio.post.page.WantSellDetailActivity;
import com.dordelio.post.page.WithdrawalsActivity;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.Mysharedpreference;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders, payment, wallet and the address picker, through the app's screens. */
public class OrdersTest extends AppTestSupport {

    @Test
    public void submitOrder() {
        logIn(PHONE_B);
        // buy fills in the recipient and address, and backing out of payment lands on the new
        // trade's detail screen, which must show them; cancelFromPayment also cancels that trade
        // so no unpaid trade is left for other tests.
        OrderDetailActivity detail = cancelFromPayment(buy("101"));
        assertEquals("收件人：林小雨", text(detail, R.id.tv_recipient));
        assertTrue(text(detail, R.id.tv_recipient_address).endsWith("天河路100号"));
    }

    @Test
    public void pickAddressAndUseLocation() {
        logIn(PHONE_B);
        // Blanks both the cached province tree and its timestamp, so ChooseAddress has nothing
        // cached and must fetch the tree; the non-empty cache checked below proves the fetch wrote
        // it back.
        Mysharedpreference.mysharedpreference(RuntimeEnvironment.getApplication(), "AddressCachesData",
                new String[]{"", ""}, new String[]{"AddressCachesData", "TimeDate"});
        CommitOrderActivity form = orderForm("101");

        tap(form, R.id.view_city);
        ChooseAddress provinces = follow(ChooseAddress.class);
        // Nothing is picked until the province list has rows, because an empty adapter would make
        // pick throw "no row".
        waitFor("the province tree", () -> rows(provinces, R.id.listview_choose_province) > 0);
        assertFalse(pref("AddressCachesData", "AddressCachesData").isEmpty());
        pick(provinces, R.id.listview_choose_province, "广东省");
        ChooseCity cities = follow(ChooseCity.class);
        pick(cities, R.id.listview_province_all_city, "深圳市");
        ChooseCountry areas = follow(ChooseCountry.class);
        pick(areas, R.id.listview_city_all_country, "南山区");
        // Results go back innermost first, in the reverse of the order the screens were stacked:
        // the area screen answers the city screen, then the city screen answers the province
        // screen.
        answer(cities, areas);
        answer(provinces, cities);
        Intent picked = shadowOf(provinces).getResultIntent();
        // The three ids are joined with slashes so that one assertion checks all three extras of
        // the province screen's result.
        assertEquals("440000/440300/440305", picked.getStringExtra("provinceid") + "/"
                + picked.getStringExtra("cityid") + "/" + picked.getStringExtra("countryid"));
        answer(form, provinces);
        assertEquals("广东省-深圳市-南山区", text(form, R.id.tv_city));

        // Second pass through the located region; its label uses shorter province and city forms
        // than the picked names, and the two assertions tell the two paths apart by that
        // difference.
        tap(form, R.id.view_city);
        ChooseAddress located = follow(ChooseAddress.class);
        waitFor("the location", () -> text(located, R.id.location_text).contains("南山区"));
        tap(located, R.id.view_location);
        answer(form, located);
        assertEquals("广东-深圳-南山区", text(form, R.id.tv_city));
    }

    @Test
    public void myTradesFilterSold() {
        logIn(PHONE_A);
        MyOrderActivity trades = fromDrawer(R.id.my_order_view, MyOrderActivity.class);
        waitFor("the trades", () -> rows(trades, R.id.my_order_list) > 0);
        // The unfiltered list must hold both bought and sold rows, or the filter below would have
        // nothing to remove.
        assertTrue(rowTexts(trades, R.id.tv_type).containsAll(java.util.Arrays.asList("我买进的", "我卖出的")));

        tap(trades, R.id.view_title);
        // The title opens a popup, and tv_all_comment in its content view is the entry that
        // selects the sold filter.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_all_comment).performClick();
        // rows > 0 alone would already hold for the old list, so the wait also requires that no
        // bought row remains.
        waitFor("the sold trades", () -> rows(trades, R.id.my_order_list) > 0
                && !rowTexts(trades, R.id.tv_type).contains("我买进的"));

        // Only the start of OrderDetailActivity is checked; getNextStartedActivity removes that
        // intent from the queue.
        shadowOf((ListView) trades.findViewById(R.id.my_order_list)).performItemClick(0);
        assertEquals(OrderDetailActivity.class.getName(),
                shadowOf(trades).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void orderDetailConfirmReceiptAndDelete() {
        logIn(PHONE_A);
        // Trade 502 is seeded as shipped with PHONE_A on the buying side, so the counterpart is
        // shown as the seller.
        OrderDetailActivity detail = detailFromList("502");
        waitFor("the shipped trade", () -> text(detail, R.id.tv_status).startsWith("已发货"));
        assertEquals("卖方", text(detail, R.id.tv_user_type));
        assertEquals("小雨", text(detail, R.id.tv_nick));
        tap(detail, R.id.tv_chart);
        // next only peeks at the started chat intent, whose data URI carries the counterpart's
        // nickname and the product id in its title parameter.
        assertEquals("[小雨,107]", next(detail).getData().getQueryParameter("title"));
        assertEquals("确认签收", text(detail, R.id.tv_ok));
        tap(detail, R.id.tv_ok);
        // Receipt needs the confirm dialog; without confirmDialog the status never changes.
        confirmDialog();
        waitFor("the receipt", () -> text(detail, R.id.tv_status).equals("交易完成"));

        // The finished trade is reopened by id, so the screen shows the delete action for its new
        // status.
        OrderDetailActivity done = openDetail("502");
        waitFor("the finished trade", () -> text(done, R.id.tv_ok).equals("删除订单"));
        tap(done, R.id.tv_ok);
        confirmDialog();
        // A successful deletion closes the detail screen, which is what isFinishing waits for.
        waitFor("the deletion", done::isFinishing);

        // Receipt credits the seller, so PHONE_B's wallet must now list entries and a balance
        // above 800.
        logIn(PHONE_B);
        MyWalletActivity wallet = start(MyWalletActivity.class);
        waitFor("the seller's income", () -> rows(wallet, R.id.lv_detail) > 0);
        assertTrue(Double.parseDouble(text(wallet, R.id.tv_money)) > 800);
    }

    @Test
    public void changePrice() {
        logIn(PHONE_B);
        // A fresh unpaid trade is created as buyer PHONE_B; its id is read from the trade_id extra
        // of the payment screen.
        String trade = buy("101").getIntent().getStringExtra("trade_id");
        logIn(PHONE_A);
        OrderDetailActivity detail = detailFromList(trade);
        waitFor("the unpaid trade", () -> text(detail, R.id.tv_ok).equals("更改价格"));
        tap(detail, R.id.tv_ok);
        ChangePriceActivity price = follow(ChangePriceActivity.class);
        // The old-price field holds the bare amount, while the detail shows it with the "￥ "
        // prefix, so the prefix is added before comparing.
        assertEquals(text(detail, R.id.tv_price), "￥ " + text(price, R.id.tv_old_price));
        type(price, R.id.et_new_price, "999");
        tap(price, R.id.tv_submit);
        answer(detail, price);
        waitFor("the new price", () -> text(detail, R.id.tv_price).equals("￥ 999"));

        logIn(PHONE_B);
        // The buyer cancels the repriced trade, so it does not stay in the seeded list.
        cancel(openDetail(trade));
    }

    @Test
    public void confirmShipment() {
        logIn(PHONE_A);
        OrderDetailActivity detail = detailFromList("503");
        waitFor("the paid trade", () -> text(detail, R.id.tv_ok).equals("确认发货"));
        tap(detail, R.id.tv_ok);
        ConfirmDeliverActivity deliver = follow(ConfirmDeliverActivity.class);
        // The courier list loads behind a progress dialog, and the dialog closing marks the list
        // as ready.
        waitFor("the couriers", () -> !ShadowDialog.getLatestDialog().isShowing());
        tap(deliver, R.id.view_company);
        // tv_confirm accepts the popup's current courier choice, which the next assertion expects
        // to be the first entry.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_confirm).performClick();
        assertEquals("顺丰速运", text(deliver, R.id.tv_company_name));
        type(deliver, R.id.et_logistics_no, "SF1300055555");
        tap(deliver, R.id.tv_submit);
        waitFor("the shipment", deliver::isFinishing);
        // Pausing and resuming the detail screen, as returning to it would, makes it reload and
        // show the shipped status.
        backTo(detail);
        waitFor("the shipped trade", () -> text(detail, R.id.tv_status).startsWith("已发货"));
        assertEquals("SF1300055555", text(detail, R.id.tv_track_no));
    }

    @Test
    public void trackParcel() {
        logIn(PHONE_A);
        OrderDetailActivity detail = detailFromList("506");
        waitFor("the tracking number", () -> text(detail, R.id.tv_track_no).equals("SF1300098765"));
        tap(detail, R.id.view_track);
        LogisticActivity track = follow(LogisticActivity.class);
        // The seeded tracking number has exactly two events, and the first row's context map entry
        // must mention a return.
        waitFor("the parcel's events", () -> rows(track, R.id.list_logistics) == 2);
        ListView events = track.findViewById(R.id.list_logistics);
        assertTrue(String.valueOf(((java.util.Map<?, ?>) events.getAdapter().getItem(0)).get("context")).contains("退回"));

        // A tracking number unknown to the courier must leave the list empty and show
        // no_logistics_view instead.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), LogisticActivity.class);
        unknown.putExtra("company", "shunfeng");
        unknown.putExtra("track_no", "SF0000000000");
        LogisticActivity none = start(LogisticActivity.class, unknown);
        waitFor("the empty view", () -> none.findViewById(R.id.no_logistics_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void payWithAlipay() {
        logIn(PHONE_B);
        PaySelectActivity pay = buy("101");
        String trade = pay.getIntent().getStringExtra("trade_id");
        // Sets the Ping++ test hook so the payment screen reports "success".
        Pingpp.setPayResultForTest("success");
        tap(pay, R.id.view_alipay);
        // The pay screen starts PaymentActivity only after the charge request returns, hence the
        // wait for a started activity.
        waitFor("the payment", () -> next(pay) != null);
        answer(pay, follow(PaymentActivity.class));
        PayResultActivity result = follow(PayResultActivity.class);
        tap(result, R.id.tv_to_detail);
        OrderDetailActivity detail = follow(OrderDetailActivity.class);
        waitFor("the paid trade", () -> text(detail, R.id.tv_status).equals("待发货"));

        // The seller, PHONE_A, cancels the now-paid trade; cancel accepts that state for the
        // seller side.
        logIn(PHONE_A);
        cancel(openDetail(trade));
    }

    @Test
    public void walletWithdrawal() {
        logIn(PHONE_A);
        MyWalletActivity wallet = fromDrawer(R.id.my_wallet_view, MyWalletActivity.class);
        waitFor("the wallet", () -> rows(wallet, R.id.lv_detail) > 0);
        // Balance and row count are recorded before withdrawing, so the result can be checked as a
        // difference.
        double balance = Double.parseDouble(text(wallet, R.id.tv_money));
        int archives = rows(wallet, R.id.lv_detail);
        tap(wallet, R.id.tv_guarantee_info_zt);
        assertEquals("钱包说明", follow(BannerActivity.class).getIntent().getStringExtra("title"));
        tap(wallet, R.id.view_cash);
        WithdrawalsActivity form = follow(WithdrawalsActivity.class);
        type(form, R.id.et_money, "10");
        type(form, R.id.et_name, "陈杰");
        type(form, R.id.et_account, "chenjie@alipay.example");
        tap(form, R.id.tv_submit);
        // The verify screen starts only after the server has sent the SMS code.
        waitFor("the SMS code", () -> next(form) != null);
        PhoneVerifyActivity verify = follow(PhoneVerifyActivity.class);
        type(verify, R.id.et_verify, smsCode(PHONE_A));
        tap(verify, R.id.tv_complete);
        waitFor("the withdrawal", () -> rows(wallet, R.id.lv_detail) == archives + 1);
        // The balance must drop by exactly 10 and be shown with two decimals, e.g. 812.5 becomes
        // "802.50".
        assertEquals(String.format("%.2f", balance - 10), text(wallet, R.id.tv_money));
        // Both the form and the verify screen must have closed once the withdrawal went through.
        assertTrue(form.isFinishing() && verify.isFinishing());
    }

    // ---- rules ----

    @Test
    public void rowButtonsFollowStatusAndSide() {
        logIn(PHONE_A);
        MyOrderActivity screen = start(MyOrderActivity.class);
        // Builds 14 trades in one JSON array, side 0..1 by status 1..7, with trade_id "9" + side +
        // status (side 1, status 3 gives "913"). A comma goes before every element once the
        // builder holds more than the opening bracket.
        StringBuilder json = new StringBuilder("[");
        for (int side = 0; side < 2; side++) {
            for (int status = 1; status <= 7; status++) {
                json.append(json.length() > 1 ? "," : "").append("{\"trade_id\":\"9").append(side).append(status)
                        .append("\",\"product_id\":\"101\",\"product_title\":\"t\",\"trade_price\":\"100\",")
                        .append("\"product_cover_url\":\"\",\"to_user\":{\"user_id\":\"3\",\"nickname\":\"小雨\"},")
                        .append("\"is_mine\":\"").append(side).append("\",\"trade_status\":").append(status)
                        .append(",\"expires_in\":\"\"}");
            }
        }
        // The adapter is fed directly with the parsed list, so the row rules are checked without
        // the server.
        MyOrderAdapter adapter = new MyOrderAdapter(screen, JsonUtil.getlistForJson(json + "]"));
        List<String> buttons = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            StringBuilder shown = new StringBuilder();
            // The visible buttons are joined with "+" in a fixed order (ok, cancel, contact), so
            // each row reduces to one string.
            for (int id : new int[]{R.id.tv_ok, R.id.tv_cancel, R.id.tv_contact}) {
                TextView b = row.findViewById(id);
                if (b.getVisibility() == View.VISIBLE) shown.append(shown.length() > 0 ? "+" : "").append(b.getText());
            }
            buttons.add(shown.toString());
        }
        // The contact label is read from row 6 (buyer side, status 7) instead of being written
        // out, so only its presence after the delete button is checked.
        String contact = ((TextView) adapter.getView(6, null, null).findViewById(R.id.tv_contact)).getText().toString();
        // Entry i holds side i / 7 and status i % 7 + 1, matching the loop order above.
        assertEquals(java.util.Arrays.asList(
                // buyer (is_mine 0), status 1..7
                "删除订单", "删除订单", "去支付", "提醒卖家发货", "确认签收", "删除订单", "删除订单+" + contact,
                // seller (is_mine 1), status 1..7
                "删除订单", "删除订单", "更改价格", "确认发货", "提醒买家签收", "删除订单", "删除订单+" + contact),
                buttons);
    }

    @Test
    public void withdrawalLimits() {
        logIn(PHONE_A);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawalsActivity.class);
        // The balance comes in as the purse_balance extra, so the limits are checked against 50.
        intent.putExtra("purse_balance", 50.0);
        WithdrawalsActivity form = start(WithdrawalsActivity.class, intent);
        type(form, R.id.et_name, "陈杰");
        type(form, R.id.et_account, "chenjie@alipay.example");
        // Each case names an amount and the toast it must give: above the balance, below the
        // minimum of 10, and not a number.
        String[][] cases = {{"50.01", "提现金额超过钱包余额"}, {"9.99", "提现金额不低于10元"}, {".", "请输入提现金额"}};
        for (String[] c : cases) {
            type(form, R.id.et_money, c[0]);
            tap(form, R.id.tv_submit);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // With a valid amount, a one-character real name is refused.
        type(form, R.id.et_money, "10");
        type(form, R.id.et_name, "陈");
        tap(form, R.id.tv_submit);
        assertEquals("真实姓名至少两个字", ShadowToast.getTextOfLatestToast());
        settle();
        // None of the refusals may start the verify screen.
        assertNull(next(form));

        // A balance extra of one million lets 999999 pass the local checks, so the refusal that
        // follows must come from the server's answer.
        intent.putExtra("purse_balance", 1000000.0);
        WithdrawalsActivity stale = start(WithdrawalsActivity.class, intent);
        type(stale, R.id.et_money, "999999");
        type(stale, R.id.et_name, "陈杰");
        type(stale, R.id.et_account, "chenjie@alipay.example");
        tap(stale, R.id.tv_submit);
        waitFor("the server's answer", () -> "提现金额超过钱包余额".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertNull(next(stale));
    }

    @Test
    public void cancelledPaymentLeavesTheTradeUnpaid() {
        logIn(PHONE_B);
        PaySelectActivity pay = buy("101");
        // No pay result is set here; the toast and the assertions below require that the pay
        // screen stays open and starts nothing more.
        tap(pay, R.id.view_wx);
        waitFor("the payment", () -> next(pay) != null);
        answer(pay, follow(PaymentActivity.class));
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertNull(next(pay));
        // Backs out and cancels the still-unpaid trade, so no unpaid trade is left behind.
        cancelFromPayment(pay);
    }

    @Test
    public void addressCacheIsRefreshedAfterSevenDays() {
        String cached = "[{\"province_id\":\"1\",\"province_name\":\"旧省\",\"cities\":[]}]";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Two cache ages, one on each side of a seven-day limit, written in the same pattern as
        // the stored timestamp; 86400000 ms is one day.
        String sixDays = format.format(new Date(System.currentTimeMillis() - 6 * 86400000L));
        String eightDays = format.format(new Date(System.currentTimeMillis() - 8 * 86400000L));

        cacheAddresses(cached, sixDays);
        ChooseAddress fresh = start(ChooseAddress.class);
        // settle lets any request run; the six-day-old cache must still be shown and its timestamp
        // left unchanged.
        settle();
        assertEquals("旧省", String.valueOf(((ListView) fresh.findViewById(R.id.listview_choose_province)).getAdapter().getItem(0)));
        assertEquals(sixDays, pref("AddressCachesData", "TimeDate"));

        cacheAddresses(cached, eightDays);
        ChooseAddress stale = start(ChooseAddress.class);
        // The stale tree is checked before any settle, so it is shown at once even though it will
        // be refreshed.
        assertEquals("旧省", String.valueOf(((ListView) stale.findViewById(R.id.listview_choose_province)).getAdapter().getItem(0)));
        // The refresh shows as a new timestamp, and the rewritten tree then holds the server's
        // provinces.
        waitFor("the refresh", () -> !pref("AddressCachesData", "TimeDate").equals(eightDays));
        assertTrue(pref("AddressCachesData", "AddressCachesData").contains("广东省"));
    }

    private static void cacheAddresses(String tree, String time) {
        // Writes the tree and its time under their keys in the AddressCachesData preferences, the
        // same place ChooseAddress is checked to read and write.
        Mysharedpreference.mysharedpreference(RuntimeEnvironment.getApplication(), "AddressCachesData",
                new String[]{tree, time}, new String[]{"AddressCachesData", "TimeDate"});
    }

    private static <T extends Activity> T fromDrawer(int id, Class<T> screen) {
        // settle lets the home screen finish loading before the drawer item is tapped.
        MainActivity home = start(MainActivity.class);
        settle();
        tap(home, id);
        return follow(screen);
    }

    // ---- helpers ----

    /** Logs in through the login screen; AppTestSupport.login waits only for a user id, so the last one is cleared first. */
    private static void logIn(String phone) {
        Mysharedpreference.mysharedpreference(RuntimeEnvironment.getApplication(), "login_info", "", "user_id");
        login(phone, PASSWORD);
    }

    /** The order form of a product, opened from its detail screen's buy button. */
    private static CommitOrderActivity orderForm(String productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WantSellDetailActivity.class);
        intent.putExtra("transaction_id", productId);
        WantSellDetailActivity detail = start(WantSellDetailActivity.class, intent);
        settle();
        tap(detail, R.id.transfer_buy);
        CommitOrderActivity form = follow(CommitOrderActivity.class);
        // The seller's nickname shows only once the form has loaded, so it marks the form as ready
        // to fill.
        waitFor("the order form", () -> !text(form, R.id.tv_nick).isEmpty());
        return form;
    }

    /** Buys a product as the logged-in user: detail → order form → the payment screen. */
    private static PaySelectActivity buy(String productId) {
        CommitOrderActivity form = orderForm(productId);
        type(form, R.id.et_recipient, "林小雨");
        type(form, R.id.et_address, "天河路100号");
        tap(form, R.id.tv_pay);
        // The form closes once the trade is created, and only then is the payment screen started.
        waitFor("the trade", form::isFinishing);
        return follow(PaySelectActivity.class);
    }

    /** My trades (as the drawer opens it), then the row of one trade. */
    private static OrderDetailActivity detailFromList(String tradeId) {
        MyOrderActivity trades = start(MyOrderActivity.class);
        waitFor("the trades", () -> rows(trades, R.id.my_order_list) > 0);
        ListView list = trades.findViewById(R.id.my_order_list);
        // Only the rows loaded at this moment are searched; adapter items are maps, so trade_id is
        // compared as a string.
        for (int i = 0; i < rows(trades, R.id.my_order_list); i++) {
            if (tradeId.equals(String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("trade_id")))) {
                // Waits out the double-tap guard, so the item click is not dropped.
                pause();
                shadowOf(list).performItemClick(i);
                return follow(OrderDetailActivity.class);
            }
        }
        throw new AssertionError("no trade " + tradeId);
    }

    private static OrderDetailActivity openDetail(String tradeId) {
        // Opens the detail straight from a trade id, skipping the list; used where a trade has
        // changed since the list was loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("trade_id", tradeId);
        return start(OrderDetailActivity.class, intent);
    }

    /** Cancels a trade on its detail screen (buyer: unpaid; seller: paid, not shipped). */
    private static void cancel(OrderDetailActivity detail) {
        // The detail loads asynchronously, so the wait needs the cancel button both visible and
        // labelled as cancel before tapping it.
        waitFor("the detail", () -> detail.findViewById(R.id.tv_cancel).getVisibility() == View.VISIBLE
                && text(detail, R.id.tv_cancel).equals("取消"));
        tap(detail, R.id.tv_cancel);
        confirmDialog();
        waitFor("the cancellation", () -> text(detail, R.id.tv_status).equals("已取消"));
    }

    /** The screen comes to the front again (the one it started has closed). */
    private static void backTo(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    private static Intent next(Activity screen) {
        // Only peeks at the application-wide queue, so a later follow can still take the same
        // intent.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Gives up paying (back, confirm), then cancels the unpaid trade on its detail screen. */
    private static OrderDetailActivity cancelFromPayment(PaySelectActivity pay) {
        // Backing out of payment asks for confirmation, and confirming opens the trade's detail
        // screen.
        pay.onBackPressed();
        confirmDialog();
        OrderDetailActivity detail = follow(OrderDetailActivity.class);
        // The trade must still be unpaid before it can be cancelled from the buyer side.
        waitFor("the unpaid trade", () -> text(detail, R.id.tv_status).startsWith("未付款"));
        cancel(detail);
        return detail;
    }

    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Always the latest dialog's positive button; settle then runs the request and the screen
        // updates it triggers.
        dialog.findViewById(R.id.custom_dialog_positive).performClick();
        settle();
    }

    /** Hands what a screen started for a result answered back to its caller, as Android would. */
    private static void answer(Activity caller, Activity callee) {
        // The result code and intent are read only after the callee has finished, so they are
        // final.
        waitFor("an answer", callee::isFinishing);
        ShadowActivity done = shadowOf(callee);
        shadowOf(caller).receiveResult(callee.getIntent(), done.getResultCode(), done.getResultIntent());
        settle();
    }

    /** A tap after the app's fast-double-click guard (500 ms) has passed. */
    private static void tap(Activity screen, int id) {
        pause();
        click(screen, id);
    }

    private static void pause() {
        // nextTap moves past the 500 ms guard, so a tap right after another is not ignored.
        nextTap();
    }

    private static void pick(Activity screen, int listId, String name) {
        ListView list = screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by the String.valueOf of their items; a missing name fails with the
            // name.
            if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                pause();
                shadowOf(list).performItemClick(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static int rows(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        // With footer views, getAdapter returns a wrapping adapter whose count includes them, so
        // they are subtracted: 10 items plus a loading footer gives 9. A list with no adapter yet
        // counts 0, so waits can poll before the first load.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The texts of one view of every row of a list screen (rows built by its adapter). */
    private static List<String> rowTexts(MyOrderActivity screen, int id) {
        ListView list = screen.findViewById(R.id.my_order_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(screen, R.id.my_order_list); i++) {
            // Each row view is built fresh through getView with no view to reuse, so rows that are
            // off screen are read too.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
