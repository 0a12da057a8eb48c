// Stand-in for the MagicWindow deep-link SDK (not rebuilt here): routes nothing.
package com.zxinsight;

import android.content.Context;

public class MLink {

    private static MLink instance;

    public static synchronized MLink getInstance(Context context) {
        if (instance == null) {
            instance = new MLink();
        }
        return instance;
    }

    public void deferredRouter() {
    }
}
