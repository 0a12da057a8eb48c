/*
 * String helpers: two emptiness checks, a relative time label for a timestamp in seconds, the
 * app's version name, rewriting a bracketed comma list as a JSON string array, and coloring the
 * tail of a text red. None of them keeps state.
 */
package com.dordelio.post.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null或""时为空（"null"不算空）
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null、""或只有空格时为空（用于输入框）
     */
    public static boolean isNullOrEmpty(String str) {
        // trim strips every character up to the space, so tabs, newlines and spaces alone all
        // count as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 时间戳（秒）转成显示的时间：刚刚、x分钟前、x小时前、x天前，更早的显示日期
     */
    public static String getTimeDateString(String time) {
        long seconds;
        try {
            // Input that is not a whole number comes back unchanged, so already formatted text
            // passes through; time must not be null.
            seconds = Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return time;
        }
        // A timestamp 7,500 seconds old is past 3,600 but under 86,400, so it shows 7500 / 3600 =
        // 2 小时前. A future timestamp gives a negative diff and shows 刚刚.
        long diff = System.currentTimeMillis() / 1000 - seconds;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 60 * 60) {
            return diff / 60 + "分钟前";
        } else if (diff < 60 * 60 * 24) {
            return diff / (60 * 60) + "小时前";
        } else if (diff < 60 * 60 * 24 * 30) {
            // Up to 30 days (2,592,000 seconds) shows whole days; older ones fall through to the
            // date.
            return diff / (60 * 60 * 24) + "天前";
        }
        // The date is formatted in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    /**
     * 当前版本名
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package gives an empty version name instead of an exception.
            return "";
        }
    }

    /**
     * 把"[a,b]"转成JSON数组的字符串["a","b"]；不是方括号括起来的原样返回
     */
    public static String stringToJson(String str) {
        // Null, and strings that do not both start with [ and end with ], come back unchanged.
        if (str == null || !str.startsWith("[") || !str.endsWith("]")) {
            return str;
        }
        // "[]" gives no items, because splitting "" would give one empty item. Other inputs split
        // on every comma with spaces kept, so "[a, b]" gives "a" and " b", while trailing empty
        // items are dropped, so "[a,]" gives just "a".
        String[] items = str.length() == 2 ? new String[0] : str.substring(1, str.length() - 1).split(",");
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            // JSONObject.quote adds the double quotes and escapes quotes and backslashes, so [a,b]
            // becomes ["a","b"].
            sb.append(JSONObject.quote(items[i]));
        }
        return sb.append("]").toString();
    }

    /**
     * 从part开始到末尾的文字标成红色
     */
    public static CharSequence changeColor(String text, String part) {
        // Only the first occurrence of part counts, and the red runs from it to the end of text,
        // not just over part; when part is absent, the plain string is returned.
        int start = text.indexOf(part);
        if (start < 0) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(Color.RED), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
