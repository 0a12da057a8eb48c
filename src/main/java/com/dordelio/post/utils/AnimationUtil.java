/*
 * Builds 500 ms slide animations measured in multiples of the view's own height: one moves a view
 * down out of place, the other brings it up into place.
 */
package com.dordelio.post.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    private static final String TAG = AnimationUtil.class.getSimpleName();
    public static TranslateAnimation moveToViewBottom() {
        // Y runs from 0 to 1.5 of the view's own height, so the view ends below where it started.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.5f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }
    public static TranslateAnimation moveToViewLocation() {
        // Starts one view height below its place and ends at 0.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }
}
