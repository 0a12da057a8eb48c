/*
 * Handles a broadcast by opening MainActivity with a launchBundle whose flag is MyMessageActivity;
 * both branches of the app-alive check build the same intent.
 */
package com.dordelio.post.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dordelio.post.page.MainActivity;

/**
 * 通知广播接收者
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (SystemUtils.isAppAlive(context, "com.dordelio.post")) {
            //程序正在运行
            Intent launchIntent = new Intent(context, MainActivity.class);
            // NEW_TASK is required when starting an activity from a non-Activity context such as a
            // receiver's.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Bundle bundle = new Bundle();
            bundle.putString("flag", "MyMessageActivity");
            // The bundle is nested under the launchBundle extra, so a reader must fetch the Bundle
            // first and then its flag string.
            launchIntent.putExtra("launchBundle", bundle);
            context.startActivity(launchIntent);
        } else {
            //程序未运行,启动程序
            Intent prepareLaunchIntent = new Intent(context, MainActivity.class);
            prepareLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Bundle bundle = new Bundle();
            bundle.putString("flag", "MyMessageActivity");
            prepareLaunchIntent.putExtra("launchBundle", bundle);
            context.startActivity(prepareLaunchIntent);
        }
    }
}
