/*
 * Pixel helpers built on the display metrics: screen size, dp to px conversion, and the width of
 * one cell in an evenly spaced image grid.
 */
package com.dordelio.post.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 尺寸工具
 */
public class ToolUtil {

    /** 屏幕宽度（像素） */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度（像素） */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** dp转px */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 网格中每个图片的宽度：屏幕宽度减去列间的间隔后平分
     *
     * @param columns 列数
     * @param spacing 间隔（像素）
     */
    public static int getImageItemWidthYetPO(Activity activity, int columns, int spacing) {
        // For example, 1080 px with 3 columns and 10 px spacing gives (1080 - 20) / 3 = 353, and
        // the leftover pixel is dropped.
        return (getScreenWidth(activity) - spacing * (columns - 1)) / columns;
    }
}
