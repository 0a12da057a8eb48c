/*
 * Sets up share-platform keys and push messaging. pushConfig silences sound, lights and vibration,
 * caps shown notifications, registers the device while keeping the first token received, and
 * installs a click handler. A clicked notification's custom field names a target screen. Its
 * extras are copied as strings into a bundle stored under launchBundle, with the custom value
 * under flag. When the app process is alive, the main screen starts with the target stacked above
 * it; otherwise the package launch intent starts carrying the same bundle.
 */
package com.dordelio.post.umeng;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dordelio.post.page.BannerActivity;
import com.dordelio.post.page.LoversActivity;
import com.dordelio.post.page.MainActivity;
import com.dordelio.post.page.MyCommentsActivity;
import com.dordelio.post.page.NotifyActivity;
import com.dordelio.post.page.TeamPageDetailActivity;
import com.dordelio.post.page.WantBuyDetailActivity;
import com.dordelio.post.page.WantSellDetailActivity;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.SystemUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import java.util.Map;

public class UmengUtils {

    /**
     * 分享相关配置
     */
    public static void shareConfig() {

        //微信
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //新浪微博
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
        //腾讯QQ
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * 消息推送
     */
    public static void pushConfig(final Context context) {
        //实例化
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.onAppStart();

        //设置推送渠道
        mPushAgent.setMessageChannel("Umeng");

        //显示的消息数量
        mPushAgent.setDisplayNotificationNumber(5);

        //调试消息
        mPushAgent.setDebugMode(false);

        //静音模式
        mPushAgent.setNotificationPlaySound(0);//关闭声音
        mPushAgent.setNotificationPlayLights(0);//关闭呼吸灯
        mPushAgent.setNotificationPlayVibrate(0);//关闭震动

        //开启消息推送服务
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Only the first token is kept: once a non-empty value is stored under
                // device_token, later registrations never overwrite it.
                if (StringUtils.isEmpty(Mysharedpreference.getstring(context, "device_token", "device_token"))) {
                    Mysharedpreference.mysharedpreference(context, "device_token", deviceToken, "device_token");
                }

            }

            @Override
            public void onFailure(String s, String s1) {
                // Failures are only printed; nothing is stored or retried here.
                System.out.println("--register-onFailure:" + s + "==" + s1);
            }
        });

        //通知点击事件处理
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {

                if (SystemUtils.isAppAlive(context, "com.dordelio.post")) {

                    Intent mainIntent = new Intent(context, MainActivity.class);
                    // NEW_TASK is needed because the handler's context is not necessarily an
                    // activity, and starting an activity from such a context requires it.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent intent = null;

                    // msg.custom is matched exactly against simple screen names, with equals
                    // called on the literal. A null or unknown custom therefore falls through with
                    // intent still null.
                    if ("TeamPageDetailActivity".equals(msg.custom)) {

                        intent = new Intent(context, TeamPageDetailActivity.class);

                    } else if ("WantBuyDetailActivity".equals(msg.custom)) {

                        intent = new Intent(context, WantBuyDetailActivity.class);

                    } else if ("WantSellDetailActivity".equals(msg.custom)) {

                        intent = new Intent(context, WantSellDetailActivity.class);

                    } else if ("BannerActivity".equals(msg.custom)) {

                        intent = new Intent(context, BannerActivity.class);

                    } else if ("MyCommentsActivity".equals(msg.custom)) {

                        intent = new Intent(context, MyCommentsActivity.class);

                    } else if ("LoversActivity".equals(msg.custom)) {

                        intent = new Intent(context, LoversActivity.class);

                    } else if ("NotifyActivity".equals(msg.custom)) {

                        intent = new Intent(context, NotifyActivity.class);

                    } else if ("MainActivity".equals(msg.custom)) {

                        intent = new Intent(context, MainActivity.class);

                    }

                    // With no recognised target, only the main screen opens, without any extras.
                    if (intent == null) {
                        context.startActivity(mainIntent);
                        return;
                    }

                    Bundle bundle = null;
                    Map<String, String> extras = msg.extra;

                    bundle = new Bundle();
                    // Each extra is copied under its own key, so a key named flag is then
                    // overwritten by msg.custom.
                    for (Map.Entry<String, String> entry : extras.entrySet()) {

                        bundle.putString(entry.getKey().toString(), entry.getValue().toString());
                    }
                    bundle.putString("flag", msg.custom);

                    intent.putExtra("launchBundle", bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Main goes first so it sits beneath the target, and pressing back from the
                    // target returns to Main instead of leaving the app.
                    Intent[] intents = {mainIntent, intent};
                    context.startActivities(intents);

                } else { //进程死了。。
                    Log.d("post", "dealWithCustomAction: ");
                    // No target screen is started directly on this path; routing by flag is left
                    // to whatever reads launchBundle from the launch intent.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.dordelio.post");
                    // setFlags replaces the launch intent's existing flags rather than adding to
                    // them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    Bundle bundle = null;
                    Map<String, String> extras = msg.extra;

                    bundle = new Bundle();
                    for (Map.Entry<String, String> entry : extras.entrySet()) {

                        bundle.putString(entry.getKey().toString(), entry.getValue().toString());
                    }
                    bundle.putString("flag", msg.custom);

                    intent.putExtra("launchBundle", bundle);


                    context.startActivity(intent);

                }

            }
        };

        // Until this call the handler built above is not attached, so notification clicks do not
        // reach it.
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }
}
