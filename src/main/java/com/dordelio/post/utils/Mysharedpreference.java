/*
 * Reads and writes string values in a named private SharedPreferences file. The writers commit
 * synchronously, and the reader and the emptiness check both treat a missing key as the empty
 * string.
 */
package com.dordelio.post.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取，file为文件名，key为键
 */
public class Mysharedpreference {

    /**
     * 保存一个值
     */
    public static void mysharedpreference(Context context, String file, String value, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit blocks until the change is written to storage, unlike apply.
        editor.commit();
    }

    /**
     * 保存多个值，values[i]对应keys[i]
     */
    public static void mysharedpreference(Context context, String file, String[] values, String[] keys) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        // The loop runs over keys, so values must be at least as long as keys; any extra values
        // are ignored.
        for (int i = 0; i < keys.length; i++) {
            editor.putString(keys[i], values[i]);
        }
        editor.commit();
    }

    /**
     * 取值，没有时返回""
     */
    public static String getstring(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * 判空：存有非空的值时返回true
     */
    public static boolean content_pankong(Context context, String file, String key) {
        // getstring gives "" for a missing key, so a missing key and a stored empty value both
        // give false.
        return !StringUtils.isEmpty(getstring(context, file, key));
    }
}
