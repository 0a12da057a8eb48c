// Stand-in for the Umeng social SDK: the platforms' app keys (nothing connects to the platforms
// here, so they are not used).
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
