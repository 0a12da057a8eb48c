package com.dordelio.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dordelio.post.page.RegisterOrLoginActivity;
import com.dordelio.post.utils.Mysharedpreference;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.rong.imkit.RongIM;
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

    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void disconnect() {
        RongIM.getInstance().logout();
    }

    /** Runs the main looper until the condition holds (the server's replies arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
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
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /** The screen the app started last, started the way Android would; fails if it is another one. */
    public static <T extends Activity> T follow(Class<T> activity) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(activity.getName(), next.getComponent().getClassName());
        return start(activity, next);
    }

    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String pref(String file, String key) {
        return Mysharedpreference.getstring(RuntimeEnvironment.getApplication(), file, key);
    }

    /** Logs in through the app's login screen, as a user would. */
    public static void login(String phone, String password) {
        Mysharedpreference.mysharedpreference(RuntimeEnvironment.getApplication(), "login_info", "", "user_id");
        RegisterOrLoginActivity screen = start(RegisterOrLoginActivity.class);
        type(screen, R.id.et_phone, phone);
        type(screen, R.id.et_password, password);
        click(screen, R.id.tv_login);
        waitFor("login", () -> !pref("login_info", "user_id").isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The last SMS code the stand-in server sent to this phone (its log, as the gateway would deliver it). */
    public static String smsCode(String phone) {
        try {
            List<String> lines = Files.readAllLines(Paths.get("target/stub-server.log"), StandardCharsets.UTF_8);
            for (int i = lines.size() - 1; i >= 0; i--) {
                int at = lines.get(i).indexOf("SMS " + phone + " ");
                if (at >= 0) {
                    return lines.get(i).substring(at + phone.length() + 5).trim();
                }
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no SMS to " + phone);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
