/*
 * Formats an AMap location fix as multi-line text of province, city, district, longitude and
 * latitude. It also computes a grid cell width as the screen width split into equal columns.
 */
package com.dordelio.post.utils;

import android.app.Activity;

import com.amap.api.location.AMapLocation;

/**
 * 工具
 */
public class Utils {

    /**
     * 定位结果的文字描述
     */
    public static String getLocationStr(AMapLocation location) {
        if (location == null) {
            // A null location gives null rather than empty text.
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("省    : " + location.getProvince() + "\n");
        sb.append("市    : " + location.getCity() + "\n");
        sb.append("区    : " + location.getDistrict() + "\n");
        sb.append("经    度    : " + location.getLongitude() + "\n");
        sb.append("纬    度    : " + location.getLatitude() + "\n");
        return sb.toString();
    }

    /**
     * 网格中每个图片的宽度：屏幕宽度平分
     */
    public static int getImageItemWidth_N(Activity activity, int columns) {
        // Integer division drops the remainder: 1080 px over 7 columns gives 154 each.
        return activity.getResources().getDisplayMetrics().widthPixels / columns;
    }
}
