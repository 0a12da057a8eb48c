/*
 * Checks the rules behind publishing and the product page: the fee formula, the order in which
 * step one validates its fields, the picture limit and the actions only the owner has. Each test
 * logs in as PHONE_A. Each starts from a fresh publish screen or from a product it publishes
 * itself, so the outcomes do not depend on earlier tests.
 */
package com.dordelio.post.publish;

import android.Manifest;
import android.view.View;
import android.widget.AdapterView;

import com.dordelio.post.R;
import com.dordelio.post.page.PublishConditionActivity;
import com.dordelio.post.page.TransferPublishOneActivity;
import com.dordelio.post.page.WantSellDetailActivity;
import com.lzy.imagepicker.Bimp;

import io.github.prirevex.annca.internal.ui.NoCameraActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The rules publishing and the product page rest on. */
public class PublishRulesTest extends PublishScreens {

    /** The fee is price × trade_rate / 10000, held between trade_rate_min / 100 and trade_rate_max / 100 (the server's trade_infos: 300, 500, 20000). */
    @Test
    public void theFeeFollowsThePriceWithinTheTradeInfosBounds() {
        login(PHONE_A, PASSWORD);
        TransferPublishOneActivity one = publishScreen();
        type(one, R.id.et_price, "1000");
        assertEquals("30.00", text(one, R.id.tv_guarantee));
        type(one, R.id.et_price, "100");
        // 100 × 300 / 10000 = 3 is below the 5 minimum, so the fee is raised to 5.00.
        assertEquals("5.00", text(one, R.id.tv_guarantee));
        type(one, R.id.et_price, "10000");
        // 10000 × 300 / 10000 = 300 is above the 200 maximum, so the fee is capped at 200.00.
        assertEquals("200.00", text(one, R.id.tv_guarantee));
        type(one, R.id.et_price, "12.345");
        // The input keeps two decimals and cuts off the rest, so 12.345 becomes 12.34 and not
        // 12.35.
        assertEquals("12.34", text(one, R.id.et_price));
        type(one, R.id.et_price, "");
        // An empty price shows the calculating placeholder instead of a fee.
        assertEquals("正在计算中...", text(one, R.id.tv_guarantee));
    }

    /** Next needs a category, a condition, a price of at least 10 and a picture, checked in that order. */
    @Test
    public void nextChecksTheStepOneFields() throws Exception {
        login(PHONE_A, PASSWORD);
        TransferPublishOneActivity one = publishScreen();
        // Each click reports only the first field still missing, so one toast is checked per step.
        click(one, R.id.transfer_publish_next);
        assertEquals("请选择分类", toast());
        pickStyle(one);
        click(one, R.id.transfer_publish_next);
        assertEquals("请选择成色", toast());
        pick(one, R.id.condition_view, PublishConditionActivity.class, null, "全新");
        click(one, R.id.transfer_publish_next);
        assertEquals("请填写价格", toast());
        type(one, R.id.et_price, "9.99");
        click(one, R.id.transfer_publish_next);
        assertEquals("发布商品的价格不能少于10元", toast());
        // Exactly 10 passes the price check, so the bound is inclusive, and the next check (a
        // picture) fails instead.
        type(one, R.id.et_price, "10");
        click(one, R.id.transfer_publish_next);
        assertEquals("发布转让必须上传图片", toast());
    }

    /** The picker takes at most 7 pictures; with 7 the add tile is gone and the 8th cell is the video tile. */
    @Test
    public void atMostSevenPictures() throws Exception {
        mediaStoreImages(8);
        login(PHONE_A, PASSWORD);
        TransferPublishOneActivity one = publishScreen();
        AdapterView<?> grid = (AdapterView<?>) one.findViewById(R.id.noScrollgridview);
        pickPictures(one, grid, 8);
        assertEquals("最多选择7张图片", toast());
        assertEquals(7, Bimp.tempSelectBitmap.size());
        // The adapter counts 8 cells: 7 pictures plus the video tile, with no add tile left.
        assertEquals(8, grid.getAdapter().getCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        grid.performItemClick(grid.getChildAt(7), 7, 7);
        follow(NoCameraActivity.class);
    }

    /** Only the owner pins, edits and deletes; a product is pinned once in 24 hours. */
    @Test
    public void theOwnersActionsAndThePinLimit() throws Exception {
        login(PHONE_A, PASSWORD);
        // The "P" prefix and a number below 1000000 give a model unique to this run.
        String model = "P" + System.nanoTime() % 1000000;
        tapItem(myPublications(publishProduct(model, "600"), model), model);
        WantSellDetailActivity page = follow(WantSellDetailActivity.class);
        waitFor("the product", () -> text(page, R.id.transfer_price).equals("600"));
        // On the owner's own product the buy button reads as a pin action, and chat is hidden.
        assertEquals("推一下", text(page, R.id.transfer_want_bug_text));
        assertEquals(View.GONE, page.findViewById(R.id.transfer_chat).getVisibility());

        press(page, R.id.transfer_buy);
        dialogButton("确定");
        waitFor("the pin", () -> "置顶成功".equals(toast()));
        // A second pin soon after the first is refused by the 24-hour limit.
        press(page, R.id.transfer_buy);
        dialogButton("确定");
        waitFor("the pin refused", () -> "24小时内只能置顶一次".equals(toast()));

        press(page, R.id.tranfer_more_view);
        // The owner's menu has no report entry, but it does have edit and delete.
        assertFalse(inMenu("报错"));
        popupText("编辑");
        assertEquals("编辑转让", text(follow(TransferPublishOneActivity.class), R.id.head_text));
        press(page, R.id.tranfer_more_view);
        popupText("删除");
        dialogButton("确定");
        // A confirmed delete closes the page, and the success toast is checked after it closes.
        waitFor("the delete", page::isFinishing);
        assertEquals("删除成功", toast());
    }
}
