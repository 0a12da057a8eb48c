/*
 * Fetches one user's name and avatar from the server for RongIM and hands the result to a single
 * registered listener. getInstance keeps one engine bound to the application context. The listener
 * is read only when a reply arrives, so it must be set by then, and setting a new one replaces the
 * old. Each startEngine call signs its own request with the stored login id and key.
 */
package com.dordelio.post;

import android.content.Context;
import android.net.Uri;

import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.UserInfo;

/**
 * 为融云取用户资料：向服务器请求 user/userinfo，结果通过 UserInfoListener 交给 SealAppContext
 */
public class UserInfoEngine {

    private static UserInfoEngine instance;

    private Context context;
    private UserInfoListener mListener;

    private UserInfoEngine(Context context) {
        this.context = context;
    }

    public static UserInfoEngine getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the singleton from holding on to a screen.
            instance = new UserInfoEngine(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(UserInfoListener listener) {
        this.mListener = listener;
    }

    /**
     * 开始请求 userId 的资料。请求是异步的，这里返回 null，取到后交给 UserInfoListener。
     */
    public UserInfo startEngine(final String userId) {
        // This is whole seconds since the epoch; for example, 12345678 ms becomes "12345".
        String time = System.currentTimeMillis() / 1000 + "";
        String openKey = Mysharedpreference.getstring(context, "login_info", "open_key");
        String uid = Mysharedpreference.getstring(context, "login_info", "user_id");
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("uid", uid);
        params.put("timestamp", time);
        // The sign is the MD5 of uid, timestamp and open_key joined in that order with no
        // separator.
        params.put("sign", MD5.encode(uid + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(context) {
            @Override
            public void reqSuccess(String result) {
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                // Only a reply whose code is "0" reaches the listener; any other code, an unparsed
                // body or a network error (reqError is empty) ends without a callback.
                if (map != null && "0".equals("" + map.get("code"))) {
                    // 没有头像时给空的 Uri，SealAppContext 会换成默认头像
                    String head = "" + map.get("head_icon_url");
                    // The "null" check is needed because "" + null produces the text "null" when
                    // the field is missing.
                    if (StringUtils.isEmpty(head) || "null".equals(head)) {
                        head = "";
                    }
                    UserInfo userInfo = new UserInfo(userId, "" + map.get("user_name"), Uri.parse(head));
                    if (mListener != null) {
                        mListener.onResult(userInfo);
                    }
                }
            }

            @Override
            public void reqError(String error) {
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "user/userinfo", params, volleyRequest, "user/userinfo");
        // The user info always arrives later through the listener and is never this return value.
        return null;
    }

    public interface UserInfoListener {
        void onResult(UserInfo info);
    }
}
