/*
 * Reports whether the device has an active network that is connected, by asking
 * ConnectivityManager for its active NetworkInfo; no active network gives false.
 */
package com.dordelio.post.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkHelper {

    /**
     * 是否有可用的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
