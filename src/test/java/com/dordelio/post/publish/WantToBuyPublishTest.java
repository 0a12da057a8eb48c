/*
 * Publishes a want-to-buy post with a category, the 急求 flag, one picture and a recorded video, and
 * checks that exactly three uploads happen. It then edits the title from My publications, checks
 * that the edit form is refilled from the stored post, and checks that nothing is uploaded again.
 */
package com.dordelio.post.publish;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordelio.post.R;
import com.dordelio.post.page.BusinessPublishResultActivity;
import com.dordelio.post.page.WantToBuyPublishActivity;

import io.github.prirevex.annca.internal.ui.NoCameraActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: publish a want-to-buy post (the transfer publish screen's 求购), then edit it from My publications. */
public class WantToBuyPublishTest extends PublishScreens {

    @Test
    public void publishAndEditAWantToBuyPost() throws Exception {
        mediaStoreImages(1);
        login(PHONE_A, PASSWORD);
        WantToBuyPublishActivity need = open(publishScreen(), R.id.details_operation, WantToBuyPublishActivity.class);
        assertEquals("发布求购", text(need, R.id.head_text));
        String title = "求购 " + System.nanoTime() % 1000000;
        type(need, R.id.et_publish_title, title);
        type(need, R.id.et_publish_need, "预算两千，深圳面交");
        pickStyle(need);
        tapText(need, "急求");
        AdapterView<?> grid = (AdapterView<?>) need.findViewById(R.id.noScrollgridview);
        pickPictures(need, grid, 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With one picture in the grid, position 2 is the tile whose pop-up offers 拍摄视频; camera
        // permission is granted before that tile is tapped.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        popupText("拍摄视频");
        NoCameraActivity camera = follow(NoCameraActivity.class);
        // The camera screen is never run. Its result is handed straight to the publish screen,
        // with the recorded file's path under the extra key the app reads.
        shadowOf(need).receiveResult(camera.getIntent(), Activity.RESULT_OK,
                new Intent().putExtra("io.prirevex.annca.camera_video_file_path", recordedVideo()));

        // The count is taken just before submitting, so only this post's uploads are counted:
        // cover, video and picture make three.
        long uploads = uploads();
        uploadTokens(need, true);
        click(need, R.id.want_to_buy_publish_submit_view);
        BusinessPublishResultActivity result = await(BusinessPublishResultActivity.class);
        assertEquals("发布结果", text(result, R.id.head_text));
        assertEquals("cover, video and picture uploaded", uploads + 3, uploads());

        ListView list = myPublications(result, title);
        // The edit button is clicked on a row built from the adapter, so its own click listener
        // starts the edit screen.
        row(list, title).findViewById(R.id.tv_edit).performClick();
        WantToBuyPublishActivity edit = await(WantToBuyPublishActivity.class);
        assertEquals("编辑求购", text(edit, R.id.head_text));
        assertEquals("吉他 | 民谣吉他", text(edit, R.id.classification_text));
        assertEquals("the fix's 广东 深圳 matched to the region's ids", "广东省 深圳市", text(edit, R.id.address_text));
        type(edit, R.id.et_publish_title, title + " 改");
        click(edit, R.id.want_to_buy_publish_submit_view);
        result = await(BusinessPublishResultActivity.class);
        assertEquals("编辑结果", text(result, R.id.head_text));
        // Changing only the title keeps the count at its value before the first submit plus three.
        assertEquals("nothing uploaded again", uploads + 3, uploads());
        myPublications(result, title + " 改");
    }
}
