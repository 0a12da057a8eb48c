/*
 * Drives the app's profile, follow, settings and publication screens end to end under Robolectric,
 * with JUnit tests that log in or register, tap views and poll with waitFor until the screens show
 * the server's answers. Each test starts from launcher(), home() or start(...), moves to the next
 * screen with follow(...), and back(...) passes a finished screen's result to its caller by hand.
 * Server-side setup and clean-up go through post(), which signs form requests with the uid and
 * open_key saved in the login_info preferences and sends them through the app's Volley wrapper;
 * publish and delete therefore need a logged-in user first. Some tests put back what they change
 * on the server (the unfollow, the deleted products) so that the seeded lists and follow states
 * hold for the next test.
 */
package com.dordelio.post.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.dordelio.post.AppTestSupport;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.page.AboutActivity;
import com.dordelio.post.page.BannerActivity;
import com.dordelio.post.page.ChooseAddress;
import com.dordelio.post.page.ChooseTabActivity;
import com.dordelio.post.page.ChonePhoto.ClipImageActivity;
import com.dordelio.post.page.DescriptionEditActivity;
import com.dordelio.post.page.FeedbackActivity;
import com.dordelio.post.page.MainActivity;
import com.dordelio.post.page.MyAccountActivity;
import com.dordelio.post.page.MyProfileActivity;
import com.dordelio.post.page.MyPublishActivity;
import com.dordelio.post.page.NickEditActivity;
import com.dordelio.post.page.SettingActivity;
import com.dordelio.post.page.TrackUserActivity;
import com.dordelio.post.page.TransferPublishOneActivity;
import com.dordelio.post.page.WantToBuyPublishActivity;
import com.dordelio.post.ui.WebViewWithProgress;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.dordelio.post.utils.version.VersionService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the user's page, follows, profile, settings and publications, through the screens. */
public class ProfileJobsTest extends AppTestSupport {

    /** The user has let the app use the storage and the camera (the profile editor asks for them). */
    @Before
    public void permissions() {
        // Runs before every test, so no permission check in these flows fails; grantPermissions on
        // the application shadow makes checks for these two permissions pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Drawer avatar → own page: header, tags, counts; trade tab lists the products, team tab the posts with their likes. */
    @Test
    public void ownHomePage() {
        login(PHONE_A, PASSWORD);
        click(home(), R.id.myaccount_img);
        MyAccountActivity page = follow(MyAccountActivity.class);
        // The header is filled only after the page's request returns, so it is polled rather than
        // asserted at once.
        waitFor("the header", () -> "阿杰".equals(text(page, R.id.tv_my_account_name)));
        assertTrue(((ViewGroup) page.findViewById(R.id.my_tags_view)).getChildCount() > 0);
        assertTrue(Integer.parseInt(text(page, R.id.tv_fans_num)) > 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_edit).getVisibility());
        waitFor("the trade tab", () -> rowOf(page.findViewById(R.id.my_account_trade_grid), "product_title", "雅马哈 FG800 民谣吉他") >= 0);

        click(page, R.id.ll_personal_team);
        ListView teams = page.findViewById(R.id.my_account_team_list);
        waitFor("the team tab", () -> rowOf(teams, "title", "南山组乐队，缺一位鼓手") >= 0);
        // The count is read from a freshly built row; if it shows 5, the first click must make it
        // 6 and the second bring it back to 5, so the test ends with the post in its starting
        // state.
        int likes = likes(teams, "南山组乐队，缺一位鼓手");
        // row(...) builds a new view through the adapter, so this click runs the adapter's
        // listener for that position, not a view attached to the list.
        row(teams, "南山组乐队，缺一位鼓手").findViewById(R.id.find_item_lovers_ic).performClick();
        waitFor("the like", () -> likes(teams, "南山组乐队，缺一位鼓手") == likes + 1);
        row(teams, "南山组乐队，缺一位鼓手").findViewById(R.id.find_item_lovers_ic).performClick();
        waitFor("the unlike", () -> likes(teams, "南山组乐队，缺一位鼓手") == likes);
    }

    /** A post's avatar → that user's page: follow, the fans and following lists with rows opening profiles, unfollow after the confirm. */
    @Test
    public void followAnotherUser() {
        login(PHONE_A, PASSWORD);
        MyAccountActivity page = pageOfB();
        // The baseline is read before following, so the check after the follow is fans + 1; if it
        // shows 4, the page must then show 5.
        int fans = Integer.parseInt(text(page, R.id.tv_fans_num));
        tap(page, R.id.view_track);
        waitFor("the follow", () -> "互相追踪".equals(text(page, R.id.tv_track)));
        assertEquals(String.valueOf(fans + 1), text(page, R.id.tv_fans_num));

        // The logged-in user must now appear in B's fans list, which proves the follow reached the
        // server.
        tap(page, R.id.view_fans_num);
        TrackUserActivity fansList = follow(TrackUserActivity.class);
        ListView fansRows = fansList.findViewById(R.id.list_tracks);
        waitFor("the fans", () -> rowOf(fansRows, "user_nickname", "阿杰") >= 0);
        // Both lists open from the same page, so page is still in use after follow(...) returned
        // the first list.
        tap(page, R.id.view_track_num);
        TrackUserActivity tracks = follow(TrackUserActivity.class);
        ListView trackRows = tracks.findViewById(R.id.list_tracks);
        waitFor("the followed users", () -> rowOf(trackRows, "user_nickname", "阿杰") >= 0);
        int at = rowOf(trackRows, "user_nickname", "阿杰");
        // A null view is enough here; position and id are both the row index, and the list's
        // OnItemClickListener opens that user's profile.
        trackRows.performItemClick(null, at, at);
        assertEquals("2", follow(MyAccountActivity.class).getIntent().getStringExtra("user_id"));

        tap(page, R.id.view_track);
        answer(R.id.custom_dialog_positive);
        waitFor("the unfollow", () -> "追踪".equals(text(page, R.id.tv_track)));
        // After the confirmed unfollow the count must be back to the baseline read before the
        // follow.
        assertEquals(String.valueOf(fans), text(page, R.id.tv_fans_num));
    }

    /** Unfollowing asks first: cancelling the confirm keeps the follow (also after a reload). */
    @Test
    public void unfollowNeedsTheConfirm() {
        login(PHONE_A, PASSWORD);
        MyAccountActivity page = pageOfB();
        tap(page, R.id.view_track);
        waitFor("the follow", () -> "互相追踪".equals(text(page, R.id.tv_track)));
        tap(page, R.id.view_track);
        answer(R.id.custom_dialog_negative);
        // settle() lets any work the negative answer caused finish before the reload, so the
        // reload cannot race an unfollow request.
        settle();
        // A new instance with the same intent loads the follow state from the server again, so the
        // check does not rest on the old page's views.
        MyAccountActivity again = start(MyAccountActivity.class, page.getIntent());
        waitFor("the reload", () -> "互相追踪".equals(text(again, R.id.tv_track)));

        // Confirming now leaves B unfollowed, the state that followAnotherUser and this test
        // expect at their start.
        tap(again, R.id.view_track); // as it was
        answer(R.id.custom_dialog_positive);
        waitFor("the unfollow", () -> "追踪".equals(text(again, R.id.tv_track)));
    }

    /**
     * Own page → edit: avatar (picked, cropped, uploaded), nickname, gender, address, tags and
     * description go to the server; the page and the drawer show the new name and avatar; WeChat bind and unbind.
     */
    @Test
    public void editOwnProfile() throws IOException {
        // A fresh member keeps these edits off the seeded users; the returned phone is what the
        // profile screen must show.
        String phone = newMember("老王");
        ActivityController<MainActivity> drawer = launcher();
        click(drawer.get(), R.id.myaccount_img);
        // The drawer is paused while the account page is in front, so its resume at the end runs
        // the same refresh as a user coming back to it.
        drawer.pause();
        MyAccountActivity page = follow(MyAccountActivity.class);
        waitFor("the page", () -> "老王".equals(text(page, R.id.tv_my_account_name)));
        tap(page, R.id.view_edit);
        MyProfileActivity edit = follow(MyProfileActivity.class);
        waitFor("the profile", () -> phone.equals(text(edit, R.id.tv_phone)));

        pickPicture(edit, R.id.info_head_view);
        click(edit, R.id.info_neck_view);
        NickEditActivity nick = follow(NickEditActivity.class);
        type(nick, R.id.et_nick, "老王弹琴");
        click(nick, R.id.nick_complete);
        back(edit, nick);
        click(edit, R.id.info_gender_view);
        // Item 1 of the gender popup; the page is later expected to show the girl label for it.
        choose(1);
        tap(edit, R.id.info_address_view);
        ChooseAddress address = follow(ChooseAddress.class);
        // The address screen shows a locating text until a fix arrives; only then does
        // view_location take a real place, which the page later shows starting with the province.
        waitFor("the location fix", () -> !text(address, R.id.location_text).startsWith("正在定位"));
        click(address, R.id.view_location);
        back(edit, address);
        click(edit, R.id.info_label_view);
        ChooseTabActivity tags = follow(ChooseTabActivity.class);
        ViewGroup chips = tags.findViewById(R.id.tab_list_view);
        // More than one chip is needed because the second chip (index 1) is the one clicked.
        waitFor("the tags", () -> chips.getChildCount() > 1);
        chips.getChildAt(1).performClick();
        click(tags, R.id.complete);
        back(edit, tags);
        // The tag is read as the editor shows it, to compare with the first chip on the account
        // page after the save.
        String tag = text(edit, R.id.tv_label);
        click(edit, R.id.info_description_view);
        DescriptionEditActivity desc = follow(DescriptionEditActivity.class);
        type(desc, R.id.et_content, "周末弹琴");
        click(desc, R.id.tv_complete);
        back(edit, desc);

        uploadTokens(edit, false);
        click(edit, R.id.tv_info_complete);
        // The editor finishes only once the update is accepted, so isFinishing marks the end of
        // the save.
        waitFor("the update", edit::isFinishing);
        back(page, edit);
        waitFor("the new page", () -> "老王弹琴".equals(text(page, R.id.tv_my_account_name)));
        assertEquals("简介：周末弹琴", text(page, R.id.tv_my_desc));
        assertEquals(page.getString(R.string.girl_zt_ic), text(page, R.id.tv_gender_zt));
        assertTrue(text(page, R.id.tv_my_address).startsWith("广东"));
        assertEquals(tag, ((TextView) ((ViewGroup) page.findViewById(R.id.my_tags_view)).getChildAt(0)).getText().toString());
        page.finish();
        drawer.resume();
        waitFor("the drawer", () -> "老王弹琴".equals(text(drawer.get(), R.id.user_name)));
        // The avatar URL saved in login_info must start with BaseClient's image host prefix, and a
        // plain HTTP fetch of it must answer 200.
        String avatar = pref("login_info", "user_avatar_url");
        assertTrue(avatar.startsWith(BaseClient.QiNiuUrl));
        assertEquals(200, ((HttpURLConnection) new URL(avatar).openConnection()).getResponseCode());

        // The property value is built from the phone, so it differs per member; it is set only for
        // the binding steps and cleared in finally, even when a check fails.
        System.setProperty("post.wechat.openid", "wx_" + phone);
        try {
            // A new editor with the same intent reloads the binding state, starting from unbound.
            MyProfileActivity again = start(MyProfileActivity.class, edit.getIntent());
            waitFor("the profile", () -> "未绑定".equals(text(again, R.id.tv_wx_bind)));
            click(again, R.id.info_wx_view);
            waitFor("the bind", () -> "已绑定".equals(text(again, R.id.tv_wx_bind)));
            click(again, R.id.info_wx_view);
            // Unbinding asks first; the positive button sends it.
            answer(R.id.custom_dialog_positive);
            waitFor("the unbind", () -> "未绑定".equals(text(again, R.id.tv_wx_bind)));
        } finally {
            System.clearProperty("post.wechat.openid");
        }
    }

    /** The nickname can be changed once: afterwards the page says so and no editor opens. */
    @Test
    public void renameOnlyWhenAllowed() {
        // A fresh member, since the rename is allowed once per account and a seeded user may have
        // used it already.
        newMember("阿明");
        MyAccountActivity page = start(MyAccountActivity.class);
        waitFor("the page", () -> "阿明".equals(text(page, R.id.tv_my_account_name)));
        tap(page, R.id.view_edit);
        MyProfileActivity edit = follow(MyProfileActivity.class);
        waitFor("the profile", () -> "阿明".equals(text(edit, R.id.tv_neck)));
        click(edit, R.id.info_neck_view);
        NickEditActivity nick = follow(NickEditActivity.class);
        type(nick, R.id.et_nick, "阿明二号");
        click(nick, R.id.nick_complete);
        back(edit, nick);
        click(edit, R.id.tv_info_complete);
        waitFor("the update", edit::isFinishing);
        back(page, edit);
        waitFor("the new name", () -> "阿明二号".equals(text(page, R.id.tv_my_account_name)));

        tap(page, R.id.view_edit);
        MyProfileActivity second = follow(MyProfileActivity.class);
        click(second, R.id.info_neck_view);
        // The second attempt is refused with a toast.
        assertEquals("昵称仅限修改一次", ShadowToast.getTextOfLatestToast());
        // No pending started activity means the click opened no nickname editor.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Drawer → settings: the push switch, the cache size and its clearing. */
    @Test
    public void settingsPushAndCache() throws IOException {
        // A 3 MiB file (3 × 1024 × 1024 = 3,145,728 zero bytes) in the cache directory; the size
        // text must then read 3 MB with two decimals, so other cache files may only add to the
        // decimals.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        click(home(), R.id.setting_view);
        SettingActivity settings = follow(SettingActivity.class);
        assertTrue(text(settings, R.id.tv_setting_cache).matches("缓存（3\\.\\d\\dMB）"));
        click(settings, R.id.clear_cache_view);
        assertFalse(cached.exists());
        assertTrue(text(settings, R.id.tv_setting_cache).matches("缓存（[\\d.]+K?B）")); // the home screen may cache a little meanwhile

        // Each click flips push; the state is kept in the pushsetting preferences as "0" for off
        // and "1" for on, and the second click leaves it on again.
        settings.findViewById(R.id.view_switch).performClick();
        waitFor("push off", () -> "推送已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", pref("pushsetting", "pushsetting"));
        settings.findViewById(R.id.view_switch).performClick();
        waitFor("push on", () -> "推送已打开".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", pref("pushsetting", "pushsetting"));
    }

    /** Settings → check for updates on an older app: the dialog, then VersionService downloads the package and opens the installer. */
    @Test
    public void updateCheckDownloadsThePackage() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Lowering the package's version name makes the server's version newer, which shows the
        // new-version dot and the update dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        click(home(), R.id.setting_view);
        SettingActivity settings = follow(SettingActivity.class);
        waitFor("the new-version dot", () -> settings.findViewById(R.id.iv_newversion_dot).getVisibility() == View.VISIBLE);
        click(settings, R.id.update_view);
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null // the settings screen's, not the home screen's
                && ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext() == settings);
        answer(R.id.custom_dialog_positive);
        // Robolectric records the service start without running it, so the service is built from
        // that intent and given a start command by hand (flags 0, start id 1).
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(VersionService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(VersionService.class, start).create().startCommand(0, 1);
        // The download runs in the background; peek waits for the installer start without taking
        // it off the queue, which the next line does.
        waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // 200 KiB (204,800 bytes) is the lower bound the downloaded package must pass.
        assertTrue(apk.length() > 200 * 1024);
    }

    /** Settings → help (the web page) and about: the version, the phone dialled, QQ opened only when installed. */
    @Test
    public void helpAndAbout() {
        click(home(), R.id.setting_view);
        SettingActivity settings = follow(SettingActivity.class);
        click(settings, R.id.help_view);
        BannerActivity help = follow(BannerActivity.class);
        // The help screen wraps its WebView; the WebView's shadow records the last URL it was
        // asked to load.
        WebView page = ((WebViewWithProgress) help.findViewById(R.id.details_web)).getWebView();
        assertEquals("http://www.app-site.example/help", shadowOf(page).getLastLoadedUrl());

        click(settings, R.id.about_view);
        AboutActivity about = follow(AboutActivity.class);
        // The shown version comes from the package's version name, which Robolectric resets per
        // test, so the change in updateCheckDownloadsThePackage does not reach here.
        assertEquals("V 1.0.0", text(about, R.id.about_version));
        click(about, R.id.about_phone_view);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent must carry the same number the screen shows.
        assertEquals("tel:" + text(about, R.id.tv_phone_num), dial.getDataString());
        click(about, R.id.about_qq_view);
        // With the messaging app's package not installed, the click only shows this toast.
        assertEquals("请安装QQ", ShadowToast.getTextOfLatestToast());
        // Registering the package with the package manager shadow makes the installed check pass,
        // so the second click starts a chat intent for the number on screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage("com.tencent.mobileqq");
        click(about, R.id.about_qq_view);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + text(about, R.id.tv_about_QQNum),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** Settings → feedback: the text goes to the server; "contact" opens a chat with customer service. */
    @Test
    public void feedbackAndContact() {
        login(PHONE_A, PASSWORD);
        click(home(), R.id.setting_view);
        SettingActivity settings = follow(SettingActivity.class);
        click(settings, R.id.help_feedback_view);
        FeedbackActivity feedback = follow(FeedbackActivity.class);
        // The chat opened by the contact button must target the customer-service id saved at
        // login.
        click(feedback, R.id.tv_contacts_zt);
        Uri chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals(pref("login_info", "service_user_id"), chat.getQueryParameter("targetId"));
        type(feedback, R.id.et_content, "希望增加乐器估价功能");
        click(feedback, R.id.tv_submit);
        // The screen finishes only after the server accepts the feedback.
        waitFor("the feedback", feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }

    /** Drawer → my publications: the products; top, edit (each kind in its editor, prefilled) and delete after the confirm. */
    @Test
    public void myProducts() {
        newMember("阿强");
        // Both kinds are published through the server first; their ids pick the rows in the list.
        String id = publish("product/create", "二手尤克里里");
        String need = publish("product/need/create", "求购 电箱琴");
        click(home(), R.id.my_publish_view);
        MyPublishActivity mine = follow(MyPublishActivity.class);
        ListView list = mine.findViewById(R.id.business_list);
        waitFor("my products", () -> rowOf(list, "product_id", id) >= 0 && rowOf(list, "product_id", need) >= 0);

        row(list, "product_id", id).findViewById(R.id.tv_top).performClick();
        waitFor("the top", () -> "已置顶".equals(ShadowToast.getTextOfLatestToast()));
        row(list, "product_id", id).findViewById(R.id.tv_edit).performClick();
        // The edit checks the product before opening the editor, so the start is awaited with peek
        // and then taken by follow(...).
        waitFor("the editor", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TransferPublishOneActivity editor = follow(TransferPublishOneActivity.class);
        assertEquals(id, editor.getIntent().getStringExtra("transaction_id"));
        assertEquals("编辑转让", text(editor, R.id.head_text));
        // The price comes from publish(), which always sends 300.
        assertEquals("300", text(editor, R.id.et_price));
        click(editor, R.id.head_back);
        answer(R.id.custom_dialog_positive); // leaves the editor unchanged
        row(list, "product_id", need).findViewById(R.id.tv_edit).performClick();
        waitFor("the editor", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        WantToBuyPublishActivity needEditor = follow(WantToBuyPublishActivity.class);
        assertEquals("求购 电箱琴", text(needEditor, R.id.et_publish_title));
        click(needEditor, R.id.head_back);
        answer(R.id.custom_dialog_positive);

        // Deleting from the row asks first; only the positive answer sends it.
        row(list, "product_id", id).findViewById(R.id.tv_delete).performClick();
        answer(R.id.custom_dialog_positive);
        waitFor("the delete", () -> rowOf(list, "product_id", id) < 0);
        delete(need); // gone elsewhere: its row is still listed here, and its edit is refused
        row(list, "product_id", need).findViewById(R.id.tv_edit).performClick();
        waitFor("the refusal", () -> "该商品不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal is a toast with no confirm; the latest dialog, left from the delete, must no
        // longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A product can be topped once in 24 hours: the second top is refused with the server's code -99. */
    @Test
    public void topRefusedWithin24Hours() {
        newMember("阿亮");
        // The product is deleted at the end so the next tests' lists stay as seeded.
        String id = publish("product/create", "二手手鼓");
        click(home(), R.id.my_publish_view);
        MyPublishActivity mine = follow(MyPublishActivity.class);
        ListView list = mine.findViewById(R.id.business_list);
        waitFor("my products", () -> rowOf(list, "product_id", id) >= 0);
        row(list, "product_id", id).findViewById(R.id.tv_top).performClick();
        waitFor("the top", () -> "已置顶".equals(ShadowToast.getTextOfLatestToast()));
        row(list, "product_id", id).findViewById(R.id.tv_top).performClick();
        waitFor("the refusal", () -> "24小时内只能置顶一次".equals(ShadowToast.getTextOfLatestToast()));
        delete(id);
    }

    // ---- helpers ----

    /** The launcher screen, as the app starts. */
    static ActivityController<MainActivity> launcher() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The launch intent from the package manager starts MainActivity as a launcher tap would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, resume and makes the screen visible.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Starts made while the home screen launched are cleared, so later getNextStartedActivity
        // calls see only starts the test causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    static MainActivity home() {
        // Each call builds a new home screen instance.
        return launcher().get();
    }

    /** 小雨's page, reached from her post's avatar on the team tab. */
    static MyAccountActivity pageOfB() {
        MainActivity home = home();
        click(home, R.id.team_layout);
        ListView feed = home.findViewById(R.id.team_page_list);
        waitFor("the team feed", () -> rowOf(feed, "title", "周末广州一起排练") >= 0);
        // The avatar on that post's row opens its author's page.
        row(feed, "title", "周末广州一起排练").findViewById(R.id.find_item_head_img).performClick();
        MyAccountActivity page = follow(MyAccountActivity.class);
        waitFor("B's page", () -> "小雨".equals(text(page, R.id.tv_my_account_name)));
        return page;
    }

    /**
     * Setup: registers a fresh phone number and saves its profile through the app's own requests,
     * then logs in through the login screen; returns the phone.
     */
    static String newMember(String nickname) {
        // A number of 11 digits from "139" and the last eight digits of nanoTime; for example a
        // remainder of 4521 gives 13900004521.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        Map<String, String> p = new HashMap<>();
        p.put("user_mobile", phone);
        p.put("user_password", PASSWORD);
        // Registration is signed with an empty uid and key.
        post(BaseClient.accessURL_New + "user/register/sms", p, "", "");
        // The same map is reused: it still holds uid, timestamp and sign from the first call, and
        // post() overwrites them.
        p.put("sms_code", smsCode(phone));
        // The reply's user_id and open_key sign the profile save that follows.
        Map<String, Object> user = post(BaseClient.accessURL_New + "user/register/sms/validate", p, "", "");
        Map<String, String> info = new HashMap<>();
        info.put("user_nickname", nickname);
        info.put("user_gender", "1");
        info.put("province_name", "广东省");
        info.put("city_name", "深圳市");
        info.put("area_name", "南山区");
        // The tag list is sent as indexed form keys, here a single tag with id 1.
        info.put("user_tag_ids[0]", "1");
        post(BaseClient.accessURL_New + "user/info/save", info, "" + user.get("user_id"), "" + user.get("open_key"));
        // The login screen then stores the new user in the app's preferences, which publish and
        // delete read.
        login(phone, PASSWORD);
        return phone;
    }

    /** Setup: the logged-in user publishes a transfer (product/create) or a want-to-buy post through the app's request; its id. */
    static String publish(String path, String title) {
        Map<String, String> p = new HashMap<>();
        p.put("product_title", title);
        p.put("product_content", "九成新，自提");
        p.put("product_mobile", "13900000000");
        p.put("product_price", "300");
        p.put("product_style_id", "11");
        p.put("product_necklace_id", "1");
        p.put("product_province_name", "广东省");
        p.put("product_city_name", "深圳市");
        // Signed with the user_id and open_key of the logged-in user from login_info, so a login
        // must come first.
        Map<String, Object> reply = post(BaseClient.accessURL_New + path, p,
                pref("login_info", "user_id"), pref("login_info", "open_key"));
        // Code "0" marks success; a missing code becomes the text "null" and fails here.
        assertEquals("0", "" + reply.get("code"));
        return "" + reply.get("product_id");
    }

    /** Clean-up: the logged-in user deletes a product, so other tests' lists stay as seeded. */
    static void delete(String id) {
        Map<String, String> p = new HashMap<>();
        p.put("product_id", id);
        // The reply is not checked, so deleting an already-deleted product does not fail the test.
        post(BaseClient.accessURL_New + "product/delete", p, pref("login_info", "user_id"), pref("login_info", "open_key"));
    }

    /** One signed form request through the app's Volley wrapper; the parsed reply. */
    static Map<String, Object> post(String url, Map<String, String> params, String uid, String openKey) {
        // The timestamp is in seconds.
        String time = "" + System.currentTimeMillis() / 1000;
        // The caller's map itself gains uid, timestamp and sign.
        params.put("uid", uid);
        params.put("timestamp", time);
        // The sign is MD5.encode of uid, time and key joined; with an empty uid and key it covers
        // only the time.
        params.put("sign", MD5.encode(uid + time + openKey));
        // A one-element array lets the anonymous handler hand the reply back to this method.
        String[] reply = new String[1];
        VolleyHttpRequest.stringRequestPost(url, params, new VolleyHandler<String>(RuntimeEnvironment.getApplication()) {
            @Override
            public void reqSuccess(String response) {
                reply[0] = response;
            }

            @Override
            public void reqError(String error) {
                // An error becomes a reply with code "error", so callers always get a map and
                // publish's check fails on it.
                reply[0] = "{\"code\":\"error\",\"message\":\"" + error + "\"}";
            }
        }, "test");
        // waitFor polls until either callback has set the reply; the URL names what is awaited.
        waitFor(url, () -> reply[0] != null);
        return JsonUtil.getMapForJson(reply[0]);
    }

    /** The gallery answers the pick with a picture; the crop screen crops it; back on the screen. */
    static void pickPicture(Activity screen, int headView) throws IOException {
        // A 120 × 80 opaque PNG under DCIM on external storage, which the storage permission
        // granted in permissions() covers.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/guitar.png");
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(screen, headView);
        // Item 1 of the avatar popup starts the picker, which the next line takes off the
        // started-activity queue.
        choose(1);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The gallery's answer is given by hand, as a result carrying the picture's file URI.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ClipImageActivity clip = follow(ClipImageActivity.class);
        click(clip, R.id.clip_ok);
        back(screen, clip);
    }

    /** Hands the result of a screen the caller started for a result back to the caller. */
    static void back(Activity caller, Activity screen) {
        // The screen's own intent stands as the request, so the caller gets the result code and
        // data the screen set; idling the main looper then runs what the caller posted on
        // receiving it.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a control that ignores a second tap within 500 ms (CommonUtils.isFastDoubleClick), as a user taps. */
    static void tap(Activity screen, int id) {
        nextTap();
        click(screen, id);
    }

    /** Taps an item of the open selection popup. */
    static void choose(int item) {
        // The latest popup the application shadow saw, whose list has the id select_popup_list.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.select_popup_list);
        // Position and id are both the item index.
        list.performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the open confirm dialog. */
    static void answer(int button) {
        // The most recent dialog, so the answer goes to the last one shown even if older ones
        // exist.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The adapter position of the row whose key has this value, or -1. */
    static int rowOf(AbsListView list, String key, String value) {
        // The adapter is checked on every pass; with none, or no match, the result is -1; for
        // items [{title: A}, {title: B}] and value B it is 1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not maps are skipped; values compare as strings, so numeric ids match
            // their text and a missing key compares as "null".
            if (item instanceof Map && value.equals(String.valueOf(((Map<?, ?>) item).get(key)))) {
                return i;
            }
        }
        return -1;
    }

    /** The row's view, made by the list's adapter. */
    static View row(ListView list, String key, String value) {
        int at = rowOf(list, key, value);
        assertTrue("no row " + value, at >= 0);
        // getView with no view to reuse builds a new row each call, so its texts reflect the
        // adapter's data at that moment.
        return list.getAdapter().getView(at, null, list);
    }

    static View row(ListView list, String title) {
        return row(list, "title", title);
    }

    static int likes(ListView list, String title) {
        // The like count must be a plain number, or parseInt throws.
        return Integer.parseInt(((TextView) row(list, title).findViewById(R.id.find_item_lovers_num)).getText().toString());
    }
}
