/*
 * Checks JsonUtil.pasrseMessage on reply maps built by reply, whose "code" is given as an int in
 * some cases and as a string in others. It returns true only for code 0, and false for null and
 * for every other code. The side effects each failing code has on a plain Activity are read back
 * through Robolectric: the next started intent, the latest dialog and the latest toast.
 */
package com.dordelio.post.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dordelio.post.AppTestSupport;
import com.dordelio.post.R;
import com.dordelio.post.page.CompleteMessageActivity;
import com.dordelio.post.page.RegisterActivityNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reply codes every screen routes through JsonUtil.pasrseMessage. */
public class JsonUtilTest extends AppTestSupport {

    /**
     * JUnit builds a new test instance for each test, so every test gets its own activity and no
     * started intent carries over from another test.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

    private static Map<String, Object> reply(Object code, String message) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("message", message);
        return map;
    }

    /**
     * getNextStartedActivity hands out each started intent once, so a second call sees the next
     * one, and null means nothing more was started.
     */
    private String nextScreen() {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void codeZeroIsSuccessWhetherIntOrString() {
        assertTrue(JsonUtil.pasrseMessage(reply(0, ""), screen));
        assertTrue(JsonUtil.pasrseMessage(reply("0", ""), screen));
        assertFalse(JsonUtil.pasrseMessage(null, screen));
        assertNull(nextScreen());
    }

    @Test
    public void notLoggedInOpensLoginAndIncompleteProfileOpensCompletion() {
        assertFalse(JsonUtil.pasrseMessage(reply(-2, "请登录"), screen));
        assertEquals(RegisterActivityNew.class.getName(), nextScreen());
        // The first call already took the login intent, so this one sees only the intent started
        // for code -3.
        assertFalse(JsonUtil.pasrseMessage(reply("-3", "请完善资料"), screen));
        assertEquals(CompleteMessageActivity.class.getName(), nextScreen());
    }

    @Test
    public void loginElsewhereAsksToLogOutOrLogInAgain() {
        assertFalse(JsonUtil.pasrseMessage(reply(-4, "账号已在其它设备登录"), screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message view carries the server's message text unchanged.
        assertEquals("账号已在其它设备登录", ((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString());
        assertNull(nextScreen());
    }

    @Test
    public void otherCodesShowTheServersMessage() {
        assertFalse(JsonUtil.pasrseMessage(reply(1, "密码错误"), screen));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(JsonUtil.pasrseMessage(reply("-7", "未绑定"), screen));
        // The latest toast is still the one from code 1, so code -7 shows no toast with its own
        // message.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }
}
