/*
 * Shows a message as a short-duration Toast in the given Context.
 */
package com.dordelio.post.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class MyToast {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
