/*
 * Drives the account screens end to end under Robolectric: each test starts a screen, types and
 * taps through a flow, then checks the login_info shared preferences, the started intents, toasts,
 * dialogs and the IM connection state. The private helpers hold the shared steps. register walks
 * the landing screen, the register form and SMS verification, and returns the profile form. await
 * polls until the app asks for a screen and then follows it. pending captures a for-result request
 * before the next screen is followed, and answer later hands that screen's result back by hand. A
 * static counter seeded from the clock gives each freshPhone call, and each WeChat open id, a
 * number not used earlier in the run.
 */
package com.dordelio.post.account;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelio.post.AppTestSupport;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.page.BindPhoneActivity;
import com.dordelio.post.page.ChonePhoto.ClipImageActivity;
import com.dordelio.post.page.ChooseAddress;
import com.dordelio.post.page.ChooseCity;
import com.dordelio.post.page.ChooseCountry;
import com.dordelio.post.page.ChooseTabActivity;
import com.dordelio.post.page.CompleteMessageActivity;
import com.dordelio.post.page.GetbackPasswordActivity;
import com.dordelio.post.page.MainActivity;
import com.dordelio.post.page.RegisterActivityNew;
import com.dordelio.post.page.RegisterOrLoginActivity;
import com.dordelio.post.page.RegisterPhoneVerifyActivity;
import com.dordelio.post.page.SettingActivity;
import com.dordelio.post.page.UserProtocolActivity;
import com.dordelio.post.ui.FlowLayout;
import com.dordelio.post.utils.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: login, register, password reset, WeChat login, profile, logout, agreement. */
public class AccountJobsTest extends AppTestSupport {

    /**
     * Seeded with the current epoch seconds mod 10,000,000, so it starts below 10^7 and each
     * incrementAndGet yields a new value for the whole test class; e.g. seconds 1712345678 seed
     * 2345678 and the next phone is 13902345679.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 10000000));
    private final Application app = RuntimeEnvironment.getApplication();

    /** The user allowed what the app asks for (the profile form shows only with storage access). */
    @Before
    public void permissions() {
        // @Before runs before every test, so the one test that denies storage access starts from
        // these grants like all the others.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void phoneLoginFromTheDrawer() {
        MainActivity home = start(MainActivity.class);
        click(home, R.id.myaccount_img);
        RegisterActivityNew landing = follow(RegisterActivityNew.class);
        click(landing, R.id.tv_login);
        RegisterOrLoginActivity screen = follow(RegisterOrLoginActivity.class);
        type(screen, R.id.et_phone, PHONE_A);
        type(screen, R.id.et_password, PASSWORD);
        click(screen, R.id.tv_login);

        // The login screen finishing is the sign the server accepted the credentials; the
        // preference values that follow are the ones the server holds for the PHONE_A account.
        waitFor("login", screen::isFinishing);
        assertEquals("2", pref("login_info", "user_id"));
        assertEquals("1", pref("login_info", "has_user_info"));
        assertEquals("1", pref("login_info", "service_user_id"));
        assertFalse(pref("login_info", "open_key").isEmpty());
        assertTrue(landing.isFinishing());
        waitFor("the IM connection", () -> RongIM.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        // Nothing further was started, so an account whose profile is complete (has_user_info "1")
        // is not sent on to the profile form after login.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void registerWithAnSmsCode() {
        RegisterActivityNew landing = start(RegisterActivityNew.class);
        String phone = freshPhone();
        CompleteMessageActivity form = register(landing, phone, "secret1");
        // The profile form shows the number the account was just registered with.
        assertEquals(phone, text(form, R.id.user_phone));
        assertFalse(pref("login_info", "user_id").isEmpty());
        assertFalse(pref("login_info", "open_key").isEmpty());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void forgottenPasswordIsReplacedAndTheNewOneLogsIn() {
        String phone = freshPhone();
        // A fresh account is registered first, so the password change touches only it and not the
        // shared PHONE_A and PHONE_B accounts.
        register(start(RegisterActivityNew.class), phone, "secret1");

        RegisterOrLoginActivity login = start(RegisterOrLoginActivity.class);
        click(login, R.id.tv_forget_pwd);
        GetbackPasswordActivity reset = follow(GetbackPasswordActivity.class);
        // The reset screen opens prefilled with the number last registered on this device.
        assertEquals(phone, text(reset, R.id.et_phone));
        click(reset, R.id.tv_get_verify);
        // nth is 2 because the first SMS to this number carried the registration code.
        type(reset, R.id.et_verify_code, sms(phone, 2));
        type(reset, R.id.et_password, "secret2");
        click(reset, R.id.tv_complete);
        waitFor("the new password", reset::isFinishing);
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());

        assertEquals(phone, text(login, R.id.et_phone));
        type(login, R.id.et_password, "secret2");
        click(login, R.id.tv_login);
        // The new account never completed its profile, so a successful login goes to the profile
        // form instead of finishing to home; has_user_info "0" below confirms that.
        await(CompleteMessageActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("0", pref("login_info", "has_user_info"));
    }

    @Test
    public void wechatLoginBindsAPhoneOnceThenLogsIn() {
        // The open id is new on every run, so the first WeChat login has no account yet and must
        // pass through phone binding.
        String openId = "wx_" + PHONES.incrementAndGet();
        System.setProperty("post.wechat.openid", openId);
        try {
            String phone = freshPhone();
            RegisterActivityNew landing = start(RegisterActivityNew.class);
            click(landing, R.id.view_wx_login);
            BindPhoneActivity bind = await(BindPhoneActivity.class);
            type(bind, R.id.et_phone, phone);
            click(bind, R.id.tv_get_verify);
            type(bind, R.id.et_verify_code, sms(phone, 1));
            click(bind, R.id.tv_complete);
            await(CompleteMessageActivity.class);
            String userId = pref("login_info", "user_id");
            assertEquals(phone, pref("login_info", "phone"));
            assertTrue(landing.isFinishing());

            // Clearing login_info logs the device out locally; the second WeChat login with the
            // same open id must skip binding, finish the landing screen and come back as the same
            // user and phone.
            app.getSharedPreferences("login_info", 0).edit().clear().apply();
            landing = start(RegisterActivityNew.class);
            click(landing, R.id.view_wx_login);
            waitFor("the WeChat login", landing::isFinishing);
            assertEquals(userId, pref("login_info", "user_id"));
            assertEquals(phone, pref("login_info", "phone"));
        } finally {
            // Cleared in finally so a failing assertion does not leave the open id set for later
            // tests.
            System.clearProperty("post.wechat.openid");
        }
    }

    @Test
    public void completeProfileWithAvatarGenderAddressAndTags() throws Exception {
        CompleteMessageActivity form = register(start(RegisterActivityNew.class), freshPhone(), "secret1");
        // The form fills the address from the location fix by itself; that value is waited for
        // before the manual choice below overwrites it.
        waitFor("the location fix", () -> "广东-深圳-南山区".equals(text(form, R.id.user_address)));

        chooseAvatar(form);

        type(form, R.id.user_name, "新用户");
        click(form, R.id.sex_choose);
        // Entry 0 of the option popup is the first gender; the label check confirms which one was
        // taken.
        pick(0);
        assertEquals("男", text(form, R.id.sex_text));

        click(form, R.id.choose_address);
        // The for-result request is captured before following the next screen, because answer
        // needs it to deliver the result later.
        Intent request = pending(form);
        ChooseAddress provinces = follow(ChooseAddress.class);
        ListView list = provinces.findViewById(R.id.listview_choose_province);
        waitFor("the provinces", () -> list.getAdapter() != null && list.getCount() > 0);
        tapItem(list, 0); // 广东省
        Intent cityRequest = pending(provinces);
        ChooseCity cities = follow(ChooseCity.class);
        tapItem(cities.findViewById(R.id.listview_province_all_city), 0); // 深圳市
        Intent areaRequest = pending(cities);
        ChooseCountry areas = follow(ChooseCountry.class);
        tapItem(areas.findViewById(R.id.listview_city_all_country), 1); // 福田区
        // Results go back innermost first: area to city, city to province, province to form. Each
        // answer asserts the giving screen is finishing, so the city and province screens must
        // finish themselves once they receive the inner result.
        answer(cities, areaRequest, areas);
        answer(provinces, cityRequest, cities);
        answer(form, request, provinces);
        // The hand-picked address replaces the location fix, with the full 省/市/区 names.
        assertEquals("广东省-深圳市-福田区", text(form, R.id.user_address));

        click(form, R.id.tab_view);
        request = pending(form);
        ChooseTabActivity tabs = follow(ChooseTabActivity.class);
        FlowLayout tags = tabs.findViewById(R.id.tab_list_view);
        waitFor("the tags", () -> tags.getChildCount() > 0);
        tags.getChildAt(0).performClick();
        click(tabs, R.id.complete);
        answer(form, request, tabs);

        uploadTokens(form, false);
        String api = BaseClient.accessURL_New;
        BaseClient.accessURL_New = api + "gone/"; // the save fails; the avatar is uploaded by then
        try {
            click(form, R.id.tv_submit);
            // The save is known to have failed once the server log shows the request on the broken
            // path.
            waitFor("the failed save", () -> serverLog().stream().anyMatch(line -> line.contains("/gone/user/info/save")));
            settle();
        } finally {
            // Restored in finally so the broken base URL never leaks into the second submit or
            // into other tests.
            BaseClient.accessURL_New = api;
        }
        // A failed save keeps the form open; the second submit, against the restored base URL,
        // must save and finish it.
        assertFalse(form.isFinishing());
        click(form, R.id.tv_submit);
        waitFor("the profile save", form::isFinishing);
        assertEquals("1", pref("login_info", "has_user_info"));
        assertEquals("新用户", pref("login_info", "user_nickname"));
        // The saved avatar URL must point into the server's files/ path, so the avatar went
        // through the upload before the save.
        assertTrue(pref("login_info", "user_avatar_url").startsWith(System.getProperty("post.server") + "files/"));
    }

    @Test
    public void aFailedLocationFixIsNoAddress() throws Exception {
        System.setProperty("post.location", ",,,0,0"); // the fix comes without an address
        try {
            CompleteMessageActivity form = register(start(RegisterActivityNew.class), freshPhone(), "secret1");
            // With three empty address parts the form shows only the two joining dashes.
            waitFor("the failed fix", () -> "--".equals(text(form, R.id.user_address)));
            chooseAvatar(form);
            type(form, R.id.user_name, "新用户");
            click(form, R.id.tv_submit);
            // The form treats the "--" address as empty and refuses to submit.
            assertEquals("地址不能为空！", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("post.location");
        }
    }

    @Test
    public void theProfileFormSetsItselfUpOnceStorageIsAllowed() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage denied the form asks for it and does not inflate its layout, hence the null
        // user_phone.
        CompleteMessageActivity asking = start(CompleteMessageActivity.class);
        assertNull(asking.findViewById(R.id.user_phone));
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // Empty permission and result arrays are what an interrupted request delivers; the form
        // must stay open rather than finish.
        asking.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]); // the request was interrupted
        assertFalse(asking.isFinishing());
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Once granted, the form finishes and starts a new copy of itself, which has its layout.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(asking.isFinishing());
        assertNotNull(follow(CompleteMessageActivity.class).findViewById(R.id.user_phone));
    }

    @Test
    public void logoutFromSettings() {
        login(PHONE_B, PASSWORD);
        MainActivity home = home();
        click(home, R.id.setting_view);
        SettingActivity settings = follow(SettingActivity.class);
        click(settings, R.id.tv_exit);
        // Confirms the logout in the dialog the settings screen shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();

        await(MainActivity.class);
        assertTrue(settings.isFinishing());
        // Logout empties the user id and key but keeps the phone, so the next login form can be
        // prefilled.
        assertEquals("", pref("login_info", "user_id"));
        assertEquals("", pref("login_info", "open_key"));
        assertEquals(PHONE_B, pref("login_info", "phone"));
        assertTrue(RongIM.getInstance().getCurrentConnectionStatus()
                != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    @Test
    public void aLoginElsewhereAsksToLogOutAndTheLogoutIsTaken() {
        login(PHONE_A, PASSWORD);
        String replaced = pref("login_info", "open_key");
        // The second login makes the server issue a new key; writing the first key back leaves
        // this device holding a key the server has replaced.
        login(PHONE_A, PASSWORD); // the same account logs in elsewhere; this device keeps its key
        app.getSharedPreferences("login_info", 0).edit().putString("open_key", replaced).apply();
        start(MainActivity.class);
        // The home screen learns of the replaced key from the server and shows the custom dialog
        // whose message mentions 其他设备.
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog()
                .<TextView>findViewById(R.id.custom_dialog_message).getText().toString().contains("其他设备"));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        waitFor("the logout", () -> pref("login_info", "user_id").isEmpty());
        assertEquals("", pref("login_info", "open_key"));
    }

    @Test
    public void userAgreementAndBackgroundVideo() {
        RegisterActivityNew landing = start(RegisterActivityNew.class);
        ShadowVideoView video = shadowOf((android.widget.VideoView) landing.findViewById(R.id.video_view));
        // The landing screen's background video is playing when it opens.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The video URI ends in a resource id; resolving its type name to "raw" proves it points
        // at a bundled raw resource.
        int id = Integer.parseInt(Uri.parse(video.getVideoURIString()).getLastPathSegment());
        assertEquals("raw", landing.getResources().getResourceTypeName(id));
        click(landing, R.id.tv_protocol);
        follow(UserProtocolActivity.class);
    }

    @Test
    public void loginFormChecksItsInputAndShowsTheServersMessage() {
        RegisterOrLoginActivity screen = start(RegisterOrLoginActivity.class);
        // Ten digits fail the phone check locally, before any request is sent.
        type(screen, R.id.et_phone, "1380000000");
        type(screen, R.id.et_password, PASSWORD);
        click(screen, R.id.tv_login);
        assertEquals("手机号输入有误！", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_phone, PHONE_A);
        // Five characters are below the six-character minimum; the expected toast text, trailing
        // space included, must match exactly.
        type(screen, R.id.et_password, "12345");
        click(screen, R.id.tv_login);
        assertEquals("密码不能少于6位 ", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_password, "654321");
        click(screen, R.id.tv_login);
        // A correctly formed but wrong password reaches the server, and the toast shows the
        // server's own message.
        waitFor("the server's answer", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("", pref("login_info", "user_id"));
    }

    @Test
    public void wrongSmsCodeIsRefusedAndANewCodeCanBeAskedForAfterAMinute() {
        String phone = freshPhone();
        click(start(RegisterActivityNew.class), R.id.tv_register);
        RegisterOrLoginActivity form = follow(RegisterOrLoginActivity.class);
        type(form, R.id.et_phone, phone);
        type(form, R.id.et_password, "secret1");
        click(form, R.id.tv_login);
        RegisterPhoneVerifyActivity verify = await(RegisterPhoneVerifyActivity.class);
        String code = sms(phone, 1);
        // Any code other than the real one will do: "1111" is used only when the real code happens
        // to be "0000".
        type(verify, R.id.et_verify, code.equals("0000") ? "1111" : "0000");
        slowClick(verify, R.id.tv_complete);
        waitFor("the server's answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", pref("login_info", "user_id"));

        // The pattern accepts 0 to 69 seconds before 秒后重新获取, so the countdown is running and the
        // button is locked.
        assertTrue(text(verify, R.id.tv_get_verify).matches("[1-6]?\\d秒后重新获取"));
        assertFalse(verify.findViewById(R.id.tv_get_verify).isClickable());
        // Running the main looper 60 seconds ahead lets the countdown run out and re-enable the
        // button.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取", text(verify, R.id.tv_get_verify));
        slowClick(verify, R.id.tv_get_verify);
        // The resend produced the second SMS to this number, and its code completes the
        // registration.
        type(verify, R.id.et_verify, sms(phone, 2));
        slowClick(verify, R.id.tv_complete);
        await(CompleteMessageActivity.class);
        assertFalse(pref("login_info", "user_id").isEmpty());
    }

    @Test
    public void gatedTapsOpenTheProfileFormAndAnEndedSessionOpensLogin() {
        register(start(RegisterActivityNew.class), freshPhone(), "secret1");
        MainActivity home = home();
        click(home, R.id.my_publish_view);
        // A registered user without a completed profile is sent to the profile form by gated taps
        // such as 我的发布.
        follow(CompleteMessageActivity.class);

        String userId = pref("login_info", "user_id");
        // Overwriting the stored key makes the server treat the session as ended; logging out then
        // opens the landing screen and leaves user_id as it was.
        app.getSharedPreferences("login_info", 0).edit().putString("open_key", "ended").apply();
        click(home, R.id.setting_view);
        SettingActivity settings = follow(SettingActivity.class);
        click(settings, R.id.tv_exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        await(RegisterActivityNew.class);
        assertEquals(userId, pref("login_info", "user_id"));
    }

    // ---- steps the jobs share ----

    /** Registers through the landing screen and returns the profile form the app opens next. */
    private CompleteMessageActivity register(RegisterActivityNew landing, String phone, String password) {
        click(landing, R.id.tv_register);
        RegisterOrLoginActivity form = follow(RegisterOrLoginActivity.class);
        // The header text confirms the shared form opened in register mode.
        assertEquals("注册", text(form, R.id.head_text));
        type(form, R.id.et_phone, phone);
        type(form, R.id.et_password, password);
        click(form, R.id.tv_login);
        // Submitting the register form sends the first SMS and opens verification once the server
        // answers.
        RegisterPhoneVerifyActivity verify = await(RegisterPhoneVerifyActivity.class);
        type(verify, R.id.et_verify, sms(phone, 1));
        // The code screen ignores a second tap within half a second, so slowClick spaces this tap
        // from the last.
        slowClick(verify, R.id.tv_complete);
        CompleteMessageActivity next = await(CompleteMessageActivity.class);
        assertTrue(form.isFinishing());
        return next;
    }

    /** The launcher screen once its feed and cached data have come: no reply to its requests comes after the session changes. */
    private MainActivity home() {
        MainActivity home = start(MainActivity.class);
        // Waits until the category grid has children and the trade_infos cache is filled, the last
        // things the launcher loads.
        waitFor("the home's data", () -> home.findViewById(R.id.gl) != null
                && ((android.view.ViewGroup) home.findViewById(R.id.gl)).getChildCount() > 0 && !pref("trade_infos", "trade_infos").isEmpty());
        return home;
    }

    /** Waits until the app starts the given screen, then starts it as Android would. */
    private <T extends Activity> T await(Class<T> screen) {
        waitFor(screen.getSimpleName(), () -> {
            // Peeks without taking the intent, so follow below still finds it.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && screen.getName().equals(next.getComponent().getClassName());
        });
        return follow(screen);
    }

    /** Waits for the nth SMS the server sends to this phone and returns its code. */
    private static String sms(String phone, int nth) {
        // Counts server log lines for this phone; the trailing space stops one number matching
        // another that starts with it. Once nth lines are logged, the code is read with smsCode.
        waitFor("SMS " + nth + " to " + phone, () -> serverLog().stream().filter(line -> line.contains("SMS " + phone + " ")).count() >= nth);
        return smsCode(phone);
    }

    /** The request the screen made when it opened another one for a result. */
    private static Intent pending(Activity screen) {
        // Only peeks, leaving the request for follow to start the screen.
        return shadowOf(screen).peekNextStartedActivityForResult().intent;
    }

    /** Hands the finished screen's result back to the one that asked for it. */
    private static void answer(Activity caller, Intent request, Activity finished) {
        assertTrue(finished.isFinishing());
        // The request intent lets the shadow route the result to the caller's onActivityResult
        // with the finished screen's code and data.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps a list row (the address lists ignore a second tap within half a second of the last). */
    private static void tapItem(ListView list, int position) {
        nextTap();
        list.performItemClick(null, position, position);
    }

    /** Taps a button of the code screen, which also ignores a second tap within half a second. */
    private static void slowClick(Activity screen, int id) {
        nextTap();
        click(screen, id);
    }

    /** Taps an entry of the option popup the screen shows. */
    private static void pick(int position) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.select_popup_list);
        // Clicks by position in the popup's list, so the entry order in the popup decides what is
        // chosen.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static String freshPhone() {
        // The % 100000000 keeps eight digits, which %08d pads, so every number is 139 plus eight
        // digits, eleven digits in all.
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks a gallery picture for the form's avatar and crops it. */
    private void chooseAvatar(CompleteMessageActivity form) throws IOException {
        click(form, R.id.image_face);
        pick(1); // 从相册选择
        // The gallery's answer is given straight to the form as a file URI, standing for the
        // picture a user picked.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture())));
        // Receiving the picture makes the form open the crop screen for a result; the request is
        // kept for answer.
        Intent request = pending(form);
        ClipImageActivity clip = follow(ClipImageActivity.class);
        click(clip, R.id.clip_ok);
        answer(form, request, clip);
    }

    private File picture() throws IOException {
        // Writes a 300 x 200 solid-colour PNG into the app's external cache, a file the form can
        // read back through a file URI.
        File file = new File(app.getExternalCacheDir(), "face.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
