/*
 * Logs in, opens a want-to-buy post from the home screen and reports it with the 价格有误 tag and a
 * typed explanation. It then opens the post author's profile and reports the user with the 其他
 * reason. Both tag lists are expected to hold three entries, a user report with no chosen reason
 * is refused with a toast, and choosing 其他 shows the reason box.
 */
package com.dordelio.post.publish;

import android.view.View;
import android.widget.ListView;

import com.dordelio.post.R;
import com.dordelio.post.page.ErrorExplainActivity_New;
import com.dordelio.post.page.MyAccountActivity;
import com.dordelio.post.page.ReportUserActivity;
import com.dordelio.post.page.ReportedErrorActivity;
import com.dordelio.post.page.WantBuyDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: report a want-to-buy post from its detail page, then report its author from the profile. */
public class ReportTest extends PublishScreens {

    @Test
    public void reportAPostAndItsAuthor() throws Exception {
        login(PHONE_A, PASSWORD);
        WantBuyDetailActivity post = wantToBuyPost("求购 雅马哈 P-125 电钢琴");
        press(post, R.id.details_operation);
        popupText("报错");
        ReportedErrorActivity tags = follow(ReportedErrorActivity.class);
        ListView errors = (ListView) tags.findViewById(R.id.list_error);
        // The tags come from the server, so the count is awaited before any row is looked at or
        // tapped.
        waitFor("the report tags", () -> errors.getAdapter().getCount() == 3);
        assertTrue(listed(tags, "广告骚扰"));
        tapItem(errors, "价格有误");
        ErrorExplainActivity_New explain = follow(ErrorExplainActivity_New.class);
        type(explain, R.id.et_explain, "预算写成了四万");
        click(explain, R.id.head_publish);
        waitFor("the report", explain::isFinishing);
        assertEquals("提交成功", toast());
        // A successful report finishes the tag screen too, not only the explanation screen.
        assertTrue(tags.isFinishing());

        press(post, R.id.want_to_buy_detail_head_img);
        MyAccountActivity profile = follow(MyAccountActivity.class);
        press(profile, R.id.tv_error_zt);
        ReportUserActivity report = follow(ReportUserActivity.class);
        ListView reasons = (ListView) report.findViewById(R.id.list_error);
        waitFor("the user report tags", () -> reasons.getAdapter().getCount() == 3);
        // Submitting before any reason is chosen must be refused with the 请选择举报内容 toast.
        click(report, R.id.tv_submit);
        assertEquals("请选择举报内容", toast());
        // row builds the 其他 row from the adapter and clicks it directly, so this relies on the
        // row's own listener rather than an item click.
        row(reasons, "其他").performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.et_reason).getVisibility());
        type(report, R.id.et_reason, "私信要定金");
        click(report, R.id.tv_submit);
        waitFor("the user report", report::isFinishing);
        assertEquals("举报成功", toast());
    }
}
