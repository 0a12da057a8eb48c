// Stand-in for the MagicWindow deep-link SDK's session (not rebuilt here): does nothing.
package com.zxinsight;

public class Session {

    public static void onKillProcess() {
    }
}
