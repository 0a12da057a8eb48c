// Stand-in for the lzy image picker library (with the app's addition getImageItemWidth_N):
// grid cell sizes.
package com.lzy.imagepicker;

import android.app.Activity;

public class Utils {

    /** Width of one cell of a grid of cols columns across the screen, 2dp apart. */
    public static int getImageItemWidth_N(Activity activity, int cols) {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int gap = Math.round(2 * activity.getResources().getDisplayMetrics().density);
        return (screenWidth - gap * (cols - 1)) / cols;
    }
}
