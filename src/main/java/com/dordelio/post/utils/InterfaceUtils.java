/*
 * Session helpers built on stored login_info preferences: a signed logout request, gates that send
 * the user to registration or profile completion, and profile navigation that applies the gate
 * only to the user's own page. Logout runs in stages. First the server call, then on a code-0
 * reply the RongIM logout and WeChat OAuth removal; only when that removal completes are local
 * fields cleared and MainActivity restarted. Methods that cast the context need it to be an
 * Activity.
 */
package com.dordelio.post.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dordelio.post.BaseClient;
import com.dordelio.post.page.CompleteMessageActivity;
import com.dordelio.post.page.MainActivity;
import com.dordelio.post.page.MyAccountActivity;
import com.dordelio.post.page.PageUtil.JumpActivity;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

public class InterfaceUtils {
    /**
     * 退出登录
     *
     * @param context
     */
    public static void logout(final Context context) {
        String userId = Mysharedpreference.getstring(context, "login_info", "user_id");
        String openKey = Mysharedpreference.getstring(context, "login_info", "open_key");
        Map<String, String> params = new HashMap<String, String>();
        // Seconds, truncated by integer division, so 5500 ms gives "5"; the same string goes into
        // both the timestamp field and the signature.
        String time = (System.currentTimeMillis() / 1000) + "";
        params.put("uid", "" + userId);
        params.put("timestamp", time);
        // The signature is the MD5 of user id, timestamp and open key concatenated in that order
        // with no separator.
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(context) {
            // A failed request does nothing, so local login data stays in place.
            @Override
            public void reqError(String error) {
            }

            @Override
            public void reqSuccess(String response) {
                // Runs for any successful HTTP response, before the server code is checked.
                MobclickAgent.onProfileSignOff();
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                // pasrseMessage returns true only for code 0; other codes show their own screen or
                // toast and stop the logout here.
                if (JsonUtil.pasrseMessage(map, (Activity) context)) {
                    //融云退出登录
                    RongIM.getInstance().logout();
                    /**微信的退出登录*/
                    UMShareAPI.get(context).deleteOauth((Activity) context, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                        // Local data is cleared only when the WeChat authorization removal
                        // completes; onError shows a toast and onCancel does nothing, and both
                        // leave the stored session intact.
                        @Override
                        public void onComplete(SHARE_MEDIA platform,
                                               int action, Map<String, String> data) {
							/*****把自己的帐号都清除了，手机号保留****/
                            String[] sp_variable = {"login_status"
                                    , "phone", "user_id", "user_nickname",
                                    "user_avatar_url", "has_user_info", "open_key",
                                    "rongyun_token", "service_user_id",
                                    "service_nickname"};
                            for (int i = 0; i < sp_variable.length; i++) {
                                // Index 1 is phone, the one key skipped.
                                if (i != 1) {
                                    Mysharedpreference.mysharedpreference(context, "login_info", "", sp_variable[i]);
                                }
                            }
                            Mysharedpreference.mysharedpreference(context, "address", "", "address");
                            //跳转到主页
                            Intent intent_logout = new Intent(context, MainActivity.class);
                            // CLEAR_TASK with NEW_TASK drops every activity in the task, so no
                            // screen from the signed-in session remains on the back stack.
                            intent_logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent_logout);
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onError(SHARE_MEDIA platform,
                                            int action, Throwable t) {
                            Toast.makeText(context, "退出登录失败",
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform, int action) {
                        }
                    });
                }
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "user/logout", params, volleyRequest, "logout");
    }

    /**
     * 是否登录且信息完整,没有跳转完善注册信息
     *
     * @return true 登录且完善注册信息
     *         false 去完善登录信息
     */
    public static boolean isLoginAndCompelete(Context context) {
        // True only when a user id exists and has_user_info is exactly "1"; in the other two cases
        // a screen is started and false tells the caller to stop.
        boolean isTrue = false;
        String userId = "" + Mysharedpreference.getstring(context, "login_info", "user_id");
        if (StringUtils.isEmpty(userId)) {
            //还没有注册账号，跳转到登录页面
            JumpActivity.goToRegisterActivityNew((Activity) context);
        } else if (!"1".equals("" + Mysharedpreference.getstring(context, "login_info", "has_user_info"))) {
            //跳转至完善注册信息
            Intent intent = new Intent(context, CompleteMessageActivity.class);
            context.startActivity(intent);
        } else {
            isTrue = true;
        }
        return isTrue;
    }

    /**
     * Same checks, but the registration screen is started for a result with ResultCode; the
     * completion screen is still started without one.
     */
    public static boolean isLoginAndCompelete(Context context, int ResultCode) {
        boolean isTrue = false;
        String userId = "" + Mysharedpreference.getstring(context, "login_info", "user_id");
        if (StringUtils.isEmpty(userId)) {
            //还没有注册账号，跳转到登录页面
            JumpActivity.goToRegisterActivityNewForResult((Activity) context, ResultCode);
        } else if (!"1".equals("" + Mysharedpreference.getstring(context, "login_info", "has_user_info"))) {
            //跳转至完善注册信息
            Intent intent = new Intent(context, CompleteMessageActivity.class);
            context.startActivity(intent);
        } else {
            isTrue = true;
        }
        return isTrue;
    }

    /**
     * 跳转至个人主页
     * 1.跳转至他人主页直接跳转
     * 2.跳转至自己主页需要再次判断是否登录
     *
     * @param userId
     */
    public static void toMyAccount(Context context, String userId) {
        String ownUserId = "" + Mysharedpreference.getstring(context, "login_info", "user_id");
        // Another user's page, or any page when no one is logged in, opens directly; only the
        // viewer's own page passes through isLoginAndCompelete.
        if (StringUtils.isEmpty(ownUserId) || !ownUserId.equals(userId)) {
            Intent intent = new Intent(context, MyAccountActivity.class);
            intent.putExtra("user_id", userId);
            context.startActivity(intent);
        } else {
            if (isLoginAndCompelete(context)) {
                Intent intent = new Intent(context, MyAccountActivity.class);
                intent.putExtra("user_id", userId);
                context.startActivity(intent);
            }
        }
    }

}
