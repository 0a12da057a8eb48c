// Stand-in for the Umeng social SDK (WeChat sign-in is not rebuilt here): WeChat authorisation
// answers the one account named by the "post.wechat.openid" setting (default wx_openid_demo),
// with the keys the app reads; removing an authorisation completes with no data; other
// platforms answer an error. Answers come on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (platform != SHARE_MEDIA.WEIXIN) {
                    listener.onError(platform, ACTION_GET_PROFILE, new Throwable("不支持的平台：" + platform));
                    return;
                }
                String openId = System.getProperty("post.wechat.openid", "wx_openid_demo");
                Map<String, String> data = new HashMap<String, String>();
                data.put("openid", openId);
                data.put("unionid", "union_" + openId);
                data.put("access_token", "access_" + openId);
                data.put("refresh_token", "refresh_" + openId);
                data.put("name", "微信用户" + openId.substring(Math.max(0, openId.length() - 4)));
                data.put("profile_image_url", "");
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, null);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
