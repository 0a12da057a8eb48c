/*
 * Tells whether any part of a view is visible, by making a rectangle the size of the default
 * display and returning the result of the view's getLocalVisibleRect on it.
 */
package com.dordelio.post.utils;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * 控件工具
 */
public class ViewUtils {

    /**
     * 控件是否有部分显示在屏幕上
     */
    public static boolean isInScreen(Activity activity, View view) {
        Point p = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(p);
        Rect rect = new Rect(0, 0, p.x, p.y);
        return view.getLocalVisibleRect(rect);
    }
}
