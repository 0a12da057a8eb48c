/*
 * Queries the system through PackageManager and ActivityManager: the app's version name, whether a
 * package roots any task in the running task list, and the name of the calling process found by
 * matching its pid.
 */
package com.dordelio.post.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 系统工具
 */
public class SystemUtils {

    /**
     * 当前版本名
     */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        // Unlike StringUtils.getVersion, this passes NameNotFoundException to the caller.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * 应用是否还有界面在运行（任务栈里有它的界面）
     */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running tasks are checked.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            // Matching is on the task's base activity, so a task whose root belongs to another
            // package does not count even if it holds this package's screens.
            if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前进程名
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The process list can be null, which is checked. No entry with the current pid gives
        // null.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }
}
