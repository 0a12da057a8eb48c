/*
 * Writes a warning to the Android log, and String.valueOf turns a null message into the text
 * "null".
 */
package com.dordelio.post.utils;

import android.util.Log;

/**
 * 日志
 */
public class UtilsLog {

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
