/*
 * Opens the registration screen with the open animation and no exit animation, either plainly or
 * expecting a result.
 */
package com.dordelio.post.page.PageUtil;

import android.app.Activity;
import android.content.Intent;

import com.dordelio.post.R;
import com.dordelio.post.page.RegisterActivityNew;

/**
 * 页面的跳转
 */

public class JumpActivity {

    public static void goToRegisterActivityNew(Activity activity) {
        Intent intent = new Intent(activity, RegisterActivityNew.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open, 0);
    }

    //跳转到登录界面，需要回执
    public static void goToRegisterActivityNewForResult(Activity activity, int ResultCode) {
        Intent intent = new Intent(activity, RegisterActivityNew.class);
        // ResultCode is the request code returned to the caller's onActivityResult, so the caller
        // can tell which request came back.
        activity.startActivityForResult(intent, ResultCode);
        activity.overridePendingTransition(R.anim.activity_open, 0);
    }
}
