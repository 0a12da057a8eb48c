/*
 * A buyer's walk through one seeded product's detail page. The test logs in as PHONE_B, opens the
 * guitar from the home feed and checks the fields the page shows. It then visits each screen
 * reachable from the page and returns to the same `detail` activity between steps: the big picture
 * viewer, the instrument page, favourite toggling, ordering, chat, customer service and the more
 * menu. The expected values come from the test's seeded data, such as transaction 101 and seller
 * 阿杰.
 */
package com.dordelio.post.publish;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dordelio.post.R;
import com.dordelio.post.page.CommitOrderActivity;
import com.dordelio.post.page.InstrumentMessagePageActivity;
import com.dordelio.post.page.ShowBigPictrue;
import com.dordelio.post.page.WantSellDetailActivity;
import com.dordelio.post.ui.SharePopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: a buyer opens a product from the home feed and uses its detail page. */
public class ProductDetailTest extends PublishScreens {

    @Test
    public void aBuyerUsesTheProductPage() throws Exception {
        login(PHONE_B, PASSWORD);
        tapRow(home(), "雅马哈 FG800 民谣吉他");
        WantSellDetailActivity detail = follow(WantSellDetailActivity.class);
        waitFor("the product", () -> text(detail, R.id.transfer_title).equals("雅马哈 FG800 民谣吉他"));
        // These strings cover price, original price, brand, model, condition, seller, the two
        // trade options, the want button, the picture counter (first of two pictures), the
        // instrument name and its price range.
        for (String shown : new String[]{"1200", "原价:1800", "雅马哈/Yamaha", "FG800", "九成新", "阿杰", "可小刀", "可面交", "我想要", "1/2",
                "雅马哈 FG800", "1100 ~ 1500"}) {
            assertShown(detail, shown);
        }
        ViewPager pager = (ViewPager) detail.findViewById(R.id.transfer_image);
        // The click goes to the pic_item view inside the pager's first page, not to the pager
        // itself.
        pager.getChildAt(0).findViewById(R.id.pic_item).performClick();
        ShowBigPictrue big = follow(ShowBigPictrue.class);
        assertShown(big, "1/2");

        press(detail, R.id.instrument_message);
        InstrumentMessagePageActivity instrument = follow(InstrumentMessagePageActivity.class);
        waitFor("the instrument", () -> text(instrument, R.id.transfer_title).equals("雅马哈 FG800"));
        assertEquals("雅马哈/Yamaha", text(instrument, R.id.instrument_brand));
        tapRow(instrument, "雅马哈 FG800 民谣吉他");
        follow(WantSellDetailActivity.class);

        // The first press reports an unfavourite, so the product starts out favourited for this
        // buyer; the second press restores that state.
        press(detail, R.id.transfer_collect);
        waitFor("unfavourite", () -> "取消收藏成功".equals(toast()));
        press(detail, R.id.transfer_collect);
        waitFor("favourite", () -> "收藏成功".equals(toast()));

        press(detail, R.id.transfer_buy);
        // Buying passes only the transaction id to the order screen, as a string extra.
        assertEquals("101", follow(CommitOrderActivity.class).getIntent().getStringExtra("transaction_id"));

        press(detail, R.id.transfer_chat);
        // getNextStartedActivity takes the next intent off Robolectric's queue of started
        // activities, so the chat and service intents are checked in the order they were started.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("2", chat.getData().getQueryParameter("targetId"));
        // The chat title combines the seller's name and the transaction id, which is 101 here.
        assertEquals("[阿杰,101]", chat.getData().getQueryParameter("title"));

        press(detail, R.id.custom_service_view);
        assertEquals("1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getQueryParameter("targetId"));

        press(detail, R.id.tranfer_more_view);
        // The product belongs to another user, so the more menu offers no delete.
        assertFalse(inMenu("删除"));
        popupText("分享");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopupWindow);
    }
}
