/*
 * Base class for the app's Robolectric tests. It starts the StubServer once per JVM and resets the
 * app to a just-started process before every test. It also gives tests helpers to start and follow
 * screens, tap and type, wait on the main looper for server replies, and read what the server
 * logged. The reset order matters: pending Volley requests and the IM session are ended first,
 * then static fields are put back and singletons renewed, and only then does the application's
 * onCreate run again. Each test sees only the server log lines written after its own starting
 * count.
 */
package com.dordelio.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.dordelio.post.common.Contant;
import com.dordelio.post.page.*;
import com.dordelio.post.page.Fragemnt.BusinessFragemnt;
import com.dordelio.post.page.Fragemnt.TeamPageFragemnt;
import com.dordelio.post.page.PageUtil.PublishSecondUploadUtil;
import com.dordelio.post.page.RongCould.ConversationActivity;
import com.dordelio.post.ui.Video.JCVideoPlayer;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.ConstantsClass;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.Volley.VolleyUtil;
import com.dordelio.post.utils.chosephoto.FileUtils;
import com.dordelio.post.utils.chosephoto.PublicWay;
import com.lzy.imagepicker.Bimp;
import com.lzy.imagepicker.DataHolder;
import com.lzy.imagepicker.ImagePicker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pingplusplus.android.Pingpp;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.zxinsight.MLink;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stand-in server (started once per JVM, before BaseClient reads
 * its address), a device with an SD card, and waiting for the server's replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public abstract class AppTestSupport {

    /** Seeded users (stubs/server/stubserver/seed.json). */
    public static final String PHONE_A = "13800000001", PHONE_B = "13800000002", PASSWORD = "123456";

    @BeforeClass
    public static void server() {
        StubServer.ensureStarted();
    }

    /** Lines of the server log written before this test started (it is shared by every test and run). */
    private static int logStart;

    /**
     * Every test starts like a new app process (Robolectric gives each test a new application and
     * data, but keeps the loaded classes): no request or IM session of an earlier test goes on, the
     * static state of the app and of its SDK replacements is as their classes start it (but for the
     * messages the IM kit keeps per user, as a device does), and the application starts again,
     * making its singletons for this application.
     */
    @Before
    public void freshProcess() throws Exception {
        // External storage reports as mounted, so code writing under Contant.Path or the update
        // download folder finds an SD card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Logging out first ends the previous test's IM session before its fields are reset below.
        RongIM.getInstance().logout();
        // The previous application's queue is still in the static field here, so it is fetched
        // before VolleyUtil.mRequestQueue is nulled below; getRequestQueue throws if no queue
        // exists yet.
        RequestQueue requests = VolleyUtil.getRequestQueue();
        // Every queued or in-flight request is cancelled so that no reply from the previous test
        // reaches this test's handlers, and stop then ends the queue's threads.
        requests.cancelAll(request -> true);
        requests.stop();
        // Destroying the loader lets the application's onCreate configure it again.
        ImageLoader.getInstance().destroy();
        // Each row is a class followed by name/value pairs, and every named static is set back to
        // the value its class starts with, so no screen, flag or list carries over between tests.
        // A static field added to the app that must start fresh has to be listed here.
        Object[][] statics = {
                {CommonUtils.class, "lastClickTime", 0L},
                {MainActivity.class, "activity", null, "isChange", false, "Locprovince", "", "Loccity", "", "page_action", "", "isExit", false},
                {OrderDetailActivity.class, "isChange", false, "activity", null},
                {MyOrderActivity.class, "isChange", false},
                {SettingActivity.class, "page_action", ""},
                {BusinessFragemnt.class, "ischange", false},
                {TeamPageFragemnt.class, "TeamisChange", false},
                {MyWalletActivity.class, "activity", null},
                {WithdrawalsActivity.class, "activity", null},
                {WantSellDetailActivity.class, "activity", null},
                {CommitOrderActivity.class, "activity", null},
                {RegisterOrLoginActivity.class, "activity", null},
                {RegisterActivityNew.class, "activity", null},
                {ReportedErrorActivity.class, "myActivity", null},
                {FindPublishSecondActivity.class, "selImageList", null},
                {TransferPublishOneActivity.class, "bimap", null},
                {ConversationActivity.class, "_id", ""},
                {JCVideoPlayer.class, "currentPlayer", null},
                {Contant.class, "host", "", "_id", "", "_type", "", "OtherFiring", false, "lng", "", "lat", "", "LastUpDateTime", "",
                        "business_LastUpDateTime", "", "Path", Environment.getExternalStorageDirectory() + "/Post/", "MaxPhotos", 8},
                {ConstantsClass.class, "TEPY_MAP", new HashMap<>(), "listStyles", new ArrayList<>(), "listClasses", new ArrayList<>(),
                        "listNecklaces", new ArrayList<>(), "listBrands", new ArrayList<>()},
                {PublicWay.class, "activityList", new ArrayList<>(), "BusinessPublish", null, "TeamPublish", null, "TeamFirst", null, "TeamPageDetail", null},
                {FileUtils.class, "pathString", ""},
                {BaseActivity.class, "activity", new BaseActivity()},
                {SealAppContext.class, "isShowNtify", true, "mRongCloudInstance", null},
                {UserInfoEngine.class, "instance", null},
                {SessionInfo.class, "sessionMemberInfo", null},
                {VolleyUtil.class, "mRequestQueue", null},
                {Bimp.class, "max", 0, "tempSelectBitmap", new ArrayList<>()},
                {Pingpp.class, "payResultForTest", null},
                {PushAgent.class, "instance", null},
                {UMShareAPI.class, "instance", null},
                {MLink.class, "instance", null},
                {RongContext.class, "instance", null},
                {RongIM.class, "conversationBehaviorListener", null, "conversationListBehaviorListener", null, "userInfoProvider", null, "groupInfoProvider", null},
                {RongIMClient.class, "receiveMessageListener", null, "connectionStatusListener", null},
        };
        // Pairs start at index 1 and step by 2, so a row {X, "a", 1, "b", 2} sets X.a to 1 and X.b
        // to 2. A row with a name but no value throws ArrayIndexOutOfBoundsException.
        for (Object[] owner : statics) {
            for (int i = 1; i < owner.length; i += 2) {
                // A static final field cannot be set this way even when made accessible; set
                // throws instead.
                field((Class<?>) owner[0], (String) owner[i]).set(null, owner[i + 1]);
            }
        }
        ((Map<?, ?>) field(RongIM.class, "extendProviders").get(null)).clear();
        // The singleton object itself stays, so references to it held elsewhere remain valid,
        // while its instance fields take the values of a newly constructed one.
        renew(ImagePicker.getInstance());
        renew(DataHolder.getInstance());
        renew(RongIM.getInstance());
        renew(RongIMClient.getInstance(), "session", "stores"); // sessions count on: an earlier one's threads stop
        // This must come after every reset above, or the values it sets would be overwritten.
        RuntimeEnvironment.getApplication().onCreate();
        // The log's current line count marks where this test's server lines begin, and serverLog
        // and smsCode skip everything before it.
        logStart = lines().size();
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, not inherited ones.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Gives a singleton the fields of a new one, but for those kept. */
    private static void renew(Object single, String... kept) throws Exception {
        // The class needs a no-argument constructor, which may be private, and that constructor
        // runs once more here with whatever it does.
        java.lang.reflect.Constructor<?> made = single.getClass().getDeclaredConstructor();
        made.setAccessible(true);
        Object fresh = made.newInstance();
        for (Field field : single.getClass().getDeclaredFields()) {
            // Static fields and the kept names are skipped. Values are copied by reference, so
            // afterwards the singleton shares any object the fresh instance made.
            if (!Modifier.isStatic(field.getModifiers()) && !Arrays.asList(kept).contains(field.getName())) {
                field.setAccessible(true);
                field.set(single, field.get(fresh));
            }
        }
    }

    @After
    public void disconnect() {
        // Logging out after each test too keeps a session from outliving its test.
        RongIM.getInstance().logout();
    }

    /** Runs the main looper until the condition holds (the server's replies arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Up to 1000 rounds with a 10 ms sleep each, roughly 10 seconds plus looper time, before
        // the test fails.
        for (int i = 0; i < 1000; i++) {
            // idle runs everything posted to the main looper, where replies are delivered, and the
            // condition is checked after each run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for a while, for replies a test expects not to change anything. */
    public static void settle() {
        // A fixed 50 rounds with no condition, so this always takes at least half a second.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup drives the Activity through create, start, post-create, resume and visible, as a
        // launch would.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /** The screen the app started last, started the way Android would; fails if it is another one. */
    public static <T extends Activity> T follow(Class<T> activity) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        // The class name must match exactly; a different screen, even a subclass, fails.
        assertEquals(activity.getName(), next.getComponent().getClassName());
        // The intent the app built is reused, so its extras reach the new screen.
        return start(activity, next);
    }

    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        view.performClick();
        // Idling after the click runs anything the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Text is set directly, so no key events are sent, though text watchers still fire.
     */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String pref(String file, String key) {
        return Mysharedpreference.getstring(RuntimeEnvironment.getApplication(), file, key);
    }

    /** Logs in through the app's login screen, as a user would. */
    public static void login(String phone, String password) {
        // user_id is cleared first so the wait below ends only on the value this login stores.
        Mysharedpreference.mysharedpreference(RuntimeEnvironment.getApplication(), "login_info", "", "user_id");
        RegisterOrLoginActivity screen = start(RegisterOrLoginActivity.class);
        type(screen, R.id.et_phone, phone);
        type(screen, R.id.et_password, password);
        click(screen, R.id.tv_login);
        // Login counts as done once a non-empty user_id is saved in login_info.
        waitFor("login", () -> !pref("login_info", "user_id").isEmpty());
        // Screens started by the login are dropped, so a later follow sees only what the test
        // itself triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The last SMS code the stand-in server sent to this phone (its log, as the gateway would deliver it). */
    public static String smsCode(String phone) {
        List<String> lines = serverLog();
        // Scanning from the newest line makes the latest code win.
        for (int i = lines.size() - 1; i >= 0; i--) {
            int at = lines.get(i).indexOf("SMS " + phone + " ");
            if (at >= 0) {
                // The code begins after "SMS " (4 characters), the phone and one space, hence
                // phone.length() + 5 past the match. With an 11-digit phone at 0 that is
                // substring(16).
                return lines.get(i).substring(at + phone.length() + 5).trim();
            }
        }
        throw new AssertionError("no SMS to " + phone);
    }

    /** The lines the server logged (requests, SMS codes) since this test started. */
    public static List<String> serverLog() {
        List<String> lines = lines();
        // If the log now has fewer lines than logStart, min makes the result empty rather than
        // letting subList throw.
        return lines.subList(Math.min(logStart, lines.size()), lines.size());
    }

    private static List<String> lines() {
        try {
            // The log is read afresh on each call because the server keeps appending to it. The
            // path is relative to the working directory.
            String log = new String(Files.readAllBytes(Paths.get("target/stub-server.log")), StandardCharsets.UTF_8);
            // An empty file gives no lines, where split would have given one empty line.
            return log.isEmpty() ? new ArrayList<>() : Arrays.asList(log.split("\n"));
        } catch (IOException e) {
            // A missing or unreadable log counts as empty, so smsCode then fails with its own
            // message.
            return new ArrayList<>();
        }
    }

    /** Waits until the app takes a tap again: its screens ignore one within 500 ms of the last they took (CommonUtils). */
    public static void nextTap() {
        try {
            // Sleeps until 510 ms after the last accepted tap, 10 ms past the 500 ms window; a tap
            // at T with the clock at T+200 sleeps 310 ms, and a window already past returns at
            // once.
            sleep(field(CommonUtils.class, "lastClickTime").getLong(null) + 510 - System.currentTimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the page holds the upload tokens it asked for when it opened (the image token,
     * and the video token too when the tap uploads a video), as they have come when a user taps.
     */
    public static void uploadTokens(Activity page, boolean video) {
        try {
            // The page must declare a field named publishSecondUploadUtil, and the wait reads its
            // imgAuth and auth fields directly.
            PublishSecondUploadUtil tokens = (PublishSecondUploadUtil) field(page.getClass(), "publishSecondUploadUtil").get(page);
            // A video upload needs both tokens, while an image-only upload needs just imgAuth.
            waitFor("the upload tokens", () -> tokens.imgAuth != null && (!video || tokens.auth != null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms) {
        // Zero or negative durations return at once, which nextTap relies on when the window has
        // already passed.
        if (ms <= 0) {
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers further up can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
