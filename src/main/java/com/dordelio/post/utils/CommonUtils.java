/*
 * Static helpers: a click filter that shares one timestamp across all callers, and a check of this
 * app's process importance.
 */
package com.dordelio.post.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 常用工具
 */
public class CommonUtils {

    /**
     * Shared by every caller, so taps on two different buttons within 500 ms also count as a
     * double click.
     */
    private static long lastClickTime;

    /**
     * 500毫秒内的第二次点击为快速双击
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A rejected click does not move lastClickTime, so the window counts from the last
        // accepted click: clicks at 0, 300 and 600 ms give false, true, false.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 应用是否不在前台
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Any importance other than IMPORTANCE_FOREGROUND counts as background.
                if (appProcess.processName.equals(context.getPackageName())) {
                    return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // A null process list or no matching process gives false.
        return false;
    }
}
