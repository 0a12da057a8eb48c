/*
 * Favourites a product from its detail and finds it in the 收藏 list reached from My publications.
 * It opens the product from there, then removes it through the row's delete icon and a
 * confirmation.
 */
package com.dordelio.post.social;

import android.view.View;

import com.dordelio.post.R;
import com.dordelio.post.page.MainActivity;
import com.dordelio.post.page.MyCollectionActivity;
import com.dordelio.post.page.MyPublishActivity;
import com.dordelio.post.page.WantSellDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Favourites: a product favourited on its detail is listed under My publications → 收藏, opens, and is removed. */
public class CollectionTest extends SocialSupport {

    @Test
    public void aFavouriteIsListedOpensAndIsRemoved() throws Exception {
        login(PHONE_A, PASSWORD);
        WantSellDetailActivity detail = drumKit();
        // The favourite button toggles, so a first tap may remove an earlier favourite. The loop
        // stops at the 收藏成功 toast or after two taps.
        for (int i = 0; i < 2 && !"收藏成功".equals(ShadowToast.getTextOfLatestToast()); i++) { // a toggle
            // The toast is reset so the wait below sees this tap's toast, not an older one.
            ShadowToast.reset();
            nextTap();
            click(detail, R.id.transfer_collect);
            waitFor("the favourite", () -> ShadowToast.getTextOfLatestToast() != null);
        }

        click(start(MainActivity.class), R.id.my_publish_view);
        MyPublishActivity mine = follow(MyPublishActivity.class);
        nextTap();
        click(mine, R.id.tv_submit);
        MyCollectionActivity favourites = follow(MyCollectionActivity.class);
        waitListed(favourites, R.id.collection_list, "罗兰 TD-17KV 电子鼓");
        tap(favourites, "罗兰 TD-17KV 电子鼓");
        // The favourite row opens the same transaction id as the product the favourite was made
        // from.
        assertEquals("102", follow(WantSellDetailActivity.class).getIntent().getStringExtra("transaction_id"));

        View row = find(favourites.getWindow().getDecorView(), "罗兰 TD-17KV 电子鼓");
        // Climbs from the title view to the first ancestor that holds a delete icon, which is
        // taken as the row.
        while (row.findViewById(R.id.tv_delete_ic) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tv_delete_ic).performClick();
        tapOnTop("确定");
        // The row counts as removed once the screen no longer shows the title.
        waitFor("the row removed", () -> !shows(favourites, "罗兰 TD-17KV 电子鼓"));
    }
}
