// Stand-in for the GSYVideoPlayer library's debug logger: enable turns its log on (to logcat).
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {

    private static boolean enabled;

    public static void enable() {
        enabled = true;
        Log.d("Debuger", "debug log on");
    }
}
