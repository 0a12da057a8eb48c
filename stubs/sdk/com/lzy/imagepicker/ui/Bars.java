// Part of the lzy image picker stand-in: the plain title bar and image cells its screens build
// in code.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.loader.ImageLoader;

final class Bars {

    private Bars() {
    }

    /** A dark bar: back on the left, title in the middle, action on the right. */
    static LinearLayout titleBar(Activity activity, TextView back, TextView title, TextView action) {
        int pad = dp(activity, 12);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#232323"));
        bar.setPadding(pad, pad, pad, pad);
        for (TextView v : new TextView[]{back, title, action}) {
            v.setTextColor(Color.WHITE);
            v.setTextSize(16);
        }
        back.setText("返回");
        title.setGravity(Gravity.CENTER);
        bar.addView(back);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(action);
        return bar;
    }

    /** Shows path through the app's loader, or decodes a small copy when none is set. */
    static void show(Activity activity, String path, ImageView view, int size) {
        ImageLoader loader = ImagePicker.getInstance().getImageLoader();
        if (loader != null) {
            loader.displayImage(activity, path, view, size, size);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > size * 2 || options.outHeight / sample > size * 2) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        view.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    static int dp(Activity activity, int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }
}
