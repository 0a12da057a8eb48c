/*
 * Plays a short pulse on a view: it grows to 1.5 times about its own center, then the single
 * REVERSE repeat shrinks it back, taking about 300 ms in all.
 */
package com.dordelio.post.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 点赞/收藏的动画
 */
public class LoveAnimationTools {

    /**
     * 放大再缩回
     */
    public static void scale(View view) {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }
}
