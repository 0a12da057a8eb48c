/*
 * Holds one Volley RequestQueue for the whole app, built from the application context on the first
 * initialize call; getRequestQueue throws until that call has happened.
 */
package com.dordelio.post.utils.Volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局的Volley请求队列
 */
public class VolleyUtil {

    private static RequestQueue mRequestQueue;

    /**
     * 初始化请求队列，只在第一次调用时创建
     */
    public static synchronized void initialize(Context context) {
        if (mRequestQueue == null) {
            // Using the application context keeps the queue from holding on to whichever Activity
            // called first.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("VolleyUtil未初始化");
        }
        return mRequestQueue;
    }
}
