// Stand-in for the Umeng social SDK: an image to share (a URL or an app resource).
package com.umeng.socialize.media;

import android.content.Context;

/**
 * Umeng's also takes files, bitmaps, byte arrays.
 */
public class UMImage {

    private final String url;
    private final int resourceId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resourceId = 0;
    }

    public UMImage(Context context, int resourceId) {
        this.url = null;
        this.resourceId = resourceId;
    }
}
