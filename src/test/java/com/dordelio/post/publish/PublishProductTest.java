/*
 * Publishes a product end to end through the two-step flow, then edits a product that was just
 * published. The first test fills step one field by field, arranges the pictures in the grid,
 * attaches a recorded video and submits step two. It then finds the product under My publications,
 * on its detail page and on the home feed. The second test publishes with a unique model, reopens
 * it for editing and changes only the price. Both tests read the selected pictures from the shared
 * static Bimp.tempSelectBitmap list, which the picker and the edit screen fill.
 */
package com.dordelio.post.publish;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordelio.post.R;
import com.dordelio.post.page.BusinessPublishResultActivity;
import com.dordelio.post.page.MainActivity;
import com.dordelio.post.page.PublishBrandActivity;
import com.dordelio.post.page.PublishConditionActivity;
import com.dordelio.post.page.PublishModelActivity;
import com.dordelio.post.page.TransferPublishOneActivity;
import com.dordelio.post.page.TransferPublishSecondActivity;
import com.dordelio.post.page.WantSellDetailActivity;
import com.dordelio.post.ui.FGVideo.PlayActivity;
import com.lzy.imagepicker.Bimp;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import io.github.prirevex.annca.internal.ui.NoCameraActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: publish a product from the business tab; edit it from My publications. */
public class PublishProductTest extends PublishScreens {

    @Test
    public void publishAProductFromTheBusinessTab() throws Exception {
        // Three gallery images are made available for pickPictures to select below.
        mediaStoreImages(3);
        login(PHONE_A, PASSWORD);
        TransferPublishOneActivity one = publishScreen();
        pickStyle(one);
        assertEquals("吉他 | 民谣吉他", text(one, R.id.classification_text));
        pick(one, R.id.condition_view, PublishConditionActivity.class, null, "九成新");
        pick(one, R.id.brand_view, PublishBrandActivity.class, null, "雅马哈");
        assertEquals("雅马哈/Yamaha", text(one, R.id.brand_text));
        // "fg8" is typed as a filter before FG800 is chosen from the model list.
        pick(one, R.id.model_view, PublishModelActivity.class, "fg8", "FG800");
        type(one, R.id.et_price, "1000");
        // 1000 × 300 / 10000 = 30, which lies between the 5 and 200 bounds, so it is shown
        // unchanged as 30.00.
        assertEquals("30.00", text(one, R.id.tv_guarantee));

        AdapterView<?> grid = (AdapterView<?>) one.findViewById(R.id.noScrollgridview);
        pickPictures(one, grid, 3);
        String first = Bimp.tempSelectBitmap.get(0).path, second = Bimp.tempSelectBitmap.get(1).path;
        // Dragging cell 0 onto cell 1 swaps the first two entries in Bimp.tempSelectBitmap, so the
        // order of the list follows the grid.
        drag(grid, 0, 1);
        assertEquals(second, Bimp.tempSelectBitmap.get(0).path);
        assertEquals(first, Bimp.tempSelectBitmap.get(1).path);
        // The click on cell 2 opens a preview of the third picture, where it is deleted and the
        // deletion is confirmed.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        ImagePreviewDelActivity preview = follow(ImagePreviewDelActivity.class);
        tapText(preview, "删除");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(0);
        preview.finish();
        // The preview's result reaches step one only after the preview finishes, and only then
        // does the list drop to 2 pictures.
        answer(one, preview);
        assertEquals(2, Bimp.tempSelectBitmap.size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With two pictures, cell 2 is the add tile and cell 3 is the video tile. The camera
        // permission granted above lets this tap open the camera screen.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        NoCameraActivity camera = follow(NoCameraActivity.class);
        // The camera's result is delivered straight to step one, carrying a recorded video path
        // under the extra key that the camera library uses.
        shadowOf(one).receiveResult(camera.getIntent(), Activity.RESULT_OK,
                new Intent().putExtra("io.prirevex.annca.camera_video_file_path", recordedVideo()));

        uploadTokens(one, true);
        click(one, R.id.transfer_publish_next);
        TransferPublishSecondActivity two = await(TransferPublishSecondActivity.class);
        // Step two builds the title from brand, model and condition.
        assertEquals("雅马哈 FG800 九成新", text(two, R.id.tv_title));
        // The nanoTime suffix makes the details unique, so the wait below matches this run's
        // product and not one left over from an earlier run.
        String details = "琴颈很直，送琴包 " + System.nanoTime();
        type(two, R.id.et_publish_need, details);
        tapText(two, "可面交");
        click(two, R.id.publish_submit_view);
        BusinessPublishResultActivity result = await(BusinessPublishResultActivity.class);
        // Submitting closes both publish steps, leaving only the result screen.
        assertTrue(one.isFinishing() && two.isFinishing());

        tapItem(myPublications(result, "雅马哈 FG800 九成新"), "雅马哈 FG800 九成新");
        WantSellDetailActivity detail = follow(WantSellDetailActivity.class);
        waitFor("the new product's page", () -> text(detail, R.id.transfe_details_text).equals(details));
        assertShown(detail, "可面交");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tranfer_video_view).getVisibility());
        press(detail, R.id.tranfer_video_view);
        // The play screen receives a URL that contains the server's /files/ path, which shows the
        // video was uploaded.
        assertTrue(follow(PlayActivity.class).getIntent().getStringExtra("VideoUrl").contains("/files/"));
        MainActivity home = home();
        waitFor("the new product on the home feed", () -> listed(home, "雅马哈 FG800 九成新"));
    }

    @Test
    public void editAProductFromMyPublications() throws Exception {
        login(PHONE_A, PASSWORD);
        // The remainder modulo 1000000 keeps the model at most "M" plus six digits, and each run
        // gets a different one.
        String model = "M" + System.nanoTime() % 1000000;
        ListView list = myPublications(publishProduct(model, "800"), model);
        // The upload count is taken after publishing and before editing, so the later comparison
        // counts only uploads made during the edit.
        long uploads = uploads();
        row(list, model).findViewById(R.id.tv_edit).performClick();
        TransferPublishOneActivity one = await(TransferPublishOneActivity.class);
        assertEquals("编辑转让", text(one, R.id.head_text));
        assertEquals("800", text(one, R.id.et_price));
        // The edit screen restores the product's single picture into the shared list.
        assertEquals(1, Bimp.tempSelectBitmap.size());
        type(one, R.id.et_price, "850");
        click(one, R.id.transfer_publish_next);
        TransferPublishSecondActivity two = await(TransferPublishSecondActivity.class);
        // publishProduct gave the product the details "测试用的琴 " plus the model, and step two shows
        // that text again for editing.
        assertEquals("测试用的琴 " + model, text(two, R.id.et_publish_need));
        click(two, R.id.publish_submit_view);
        BusinessPublishResultActivity result = await(BusinessPublishResultActivity.class);
        assertEquals("编辑结果", text(result, R.id.head_text));
        assertEquals("the kept picture is not uploaded again", uploads, uploads());
        assertTrue(has(row(myPublications(result, model), model), "850"));
    }
}
