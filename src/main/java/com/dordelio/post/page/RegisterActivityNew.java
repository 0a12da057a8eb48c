/*
 * Entry screen with a looping background video, offering register, login, the user protocol and
 * WeChat login through the Umeng share SDK. The WeChat path runs from getPlatformInfo to
 * authListener, then wxLoginRequest posts the profile and device data to user/login/weixin. On
 * success the reply's login fields go to the "login_info" preferences, mainJumpUtil connects, and
 * the screen finishes (first opening CompleteMessageActivity if needed). Code -7 opens
 * BindPhoneActivity with the WeChat fields. UMShareAPI is given the activity-result, save-state
 * and destroy callbacks, and the static activity field lets other screens close this one through
 * TOfinish.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.page.PageUtil.MainJumpUtil;
import com.dordelio.post.ui.CustomVideoView;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivityNew extends BaseActivity implements View.OnClickListener {
    /**
     * Set in initView to the current instance so other screens can reach TOfinish; it keeps
     * pointing at the last created instance.
     */
    public static RegisterActivityNew activity;
    private TextView tv_wx_ic, tv_back_ic, tv_protocol, tv_register, tv_login;
    private View view_back, view_wx_login;
    private ImageView iv_bg;
    private CustomVideoView video_view;
    private MainJumpUtil mainJumpUtil;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_activity_new);
        mainJumpUtil = new MainJumpUtil();
        initView();
        initVideoView();
    }

    private void initVideoView() {
        video_view = (CustomVideoView) findViewById(R.id.video_view);
        // The video comes from an android.resource URI built from this app's package name, so it
        // plays bundled content.
        video_view.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/2131165184"));
        video_view.start();
        // Restarting on completion makes the background video loop endlessly.
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                video_view.start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback is restarted on every resume, e.g. after returning from the login or protocol
        // screen.
        video_view.start();
    }

    private void initView() {
        activity = this;
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        view_back = findViewById(R.id.view_back);
        view_wx_login = findViewById(R.id.view_wx_login);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_back_ic = (TextView) findViewById(R.id.tv_back_ic);
        tv_wx_ic = (TextView) findViewById(R.id.tv_wx_ic);
        MYTypeface.myTypeface(this, tv_back_ic, tv_wx_ic);
        tv_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        view_back.setOnClickListener(this);
        view_wx_login.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_back:
                finish();
                break;
            case R.id.tv_register:
                Intent intent = new Intent(this, RegisterOrLoginActivity.class);
                // The same activity serves both actions: register sends page_type "1", and login
                // sends no extra.
                intent.putExtra("page_type", "1");
                startActivity(intent);
                break;
            case R.id.tv_login:
                intent = new Intent(this, RegisterOrLoginActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_protocol:
                intent = new Intent(this, UserProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.view_wx_login:
                // The Umeng SDK authorises with WeChat and fetches the profile; its reply reaches
                // authListener only because onActivityResult forwards the result to UMShareAPI.
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
        }
    }

    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Toast.makeText(RegisterActivityNew.this, "授权成功", Toast.LENGTH_LONG).show();
            // A null data map only shows the toast; no login request is sent.
            if (data != null)
                wxLoginRequest(data);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(RegisterActivityNew.this, "授权失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
            System.out.println("===" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(RegisterActivityNew.this, "授权取消", Toast.LENGTH_LONG).show();
        }
    };


    /*
     * 微信登录请求
     * */
    private void wxLoginRequest(final Map<String, String> data) {
        Map<String, String> params = new HashMap<>();
        // The Umeng profile keys (openid, unionid, name, profile_image_url and so on) are renamed
        // to the server's weixin_* parameter names.
        params.put("weixin_open_id", data.get("openid"));
        params.put("weixin_union_id", data.get("unionid"));
        params.put("weixin_access_token", data.get("access_token"));
        params.put("weixin_refresh_token", data.get("refresh_token"));
        params.put("weixin_nickname", data.get("name"));
        params.put("weixin_avatar_url", data.get("profile_image_url"));

        // The device token is looked up in order: saved preference, then the PushAgent
        // registration id, then the constant "3", so the parameter is never empty.
        String device_token = Mysharedpreference.getstring(this, "device_token", "device_token");
        if (StringUtils.isEmpty(device_token)) {
            PushAgent mPushAgent = PushAgent.getInstance(this);
            device_token = mPushAgent.getRegistrationId();
        }
        if (StringUtils.isEmpty(device_token)) {
            device_token = "3";
        }
        params.put("umeng_token", device_token);
        params.put("app_version", StringUtils.getVersion(getApplicationContext()));
        params.put("device_type", "2");
        params.put("device_version", android.os.Build.MODEL);

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(this) {
            @Override
            public void reqSuccess(String response) {
                // Success is decided by JsonUtil.pasrseMessage; values are joined with "" so an
                // absent key becomes the text "null" rather than throwing.
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(map, RegisterActivityNew.this)) {
                    mainJumpUtil.connect(RegisterActivityNew.this, map.get("rongyun_token") + "", map.get("user_id") + "", map.get("api_token") + "");
                    // 融云IMSDK 连接连接融云服务器
                    Map<String, Object> mapService = JsonUtil.getMapForJson(map.get("service") + "");
                    // Values paired by index with sp_variable below, e.g. "1" is stored under
                    // login_status and api_token under open_key; both arrays must keep the same
                    // length and order.
                    String[] sp_body = new String[]{"1", map.get("user_mobile") + "", map.get("has_user_info") + "", map.get("user_id") + ""
                            , map.get("user_nickname") + "", map.get("user_avatar_url") + ""
                            , map.get("api_token") + "", map.get("rongyun_token") + "",
                            mapService.get("service_id") + "", mapService.get("service_nickname") + ""};
                    String[] sp_variable = new String[]{"login_status", "phone", "has_user_info", "user_id", "user_nickname", "user_avatar_url", "open_key", "rongyun_token",
                            "service_user_id", "service_nickname"};
                    Mysharedpreference.mysharedpreference(RegisterActivityNew.this, "login_info", sp_body, sp_variable);

                    // Any has_user_info other than the string "1" sends the user to fill in their
                    // profile before this screen finishes.
                    if (!"1".equals(map.get("has_user_info"))) {
                        Intent intent = new Intent(RegisterActivityNew.this, CompleteMessageActivity.class);
                        startActivity(intent);
                    }
                    // The screen finishes after a successful login whether or not the profile
                    // screen was opened.
                    finish();

                } else {
                    // Only code -7 is handled here: the user goes on to bind a phone with the same
                    // WeChat fields, and this screen stays open.
                    if ("-7".equals(map.get("code").toString())) {
                        //微信登陆没有绑定手机
                        Intent intent = new Intent(RegisterActivityNew.this, BindPhoneActivity.class);
                        intent.putExtra("weixin_open_id", data.get("openid"));
                        intent.putExtra("weixin_union_id", data.get("unionid"));
                        intent.putExtra("weixin_access_token", data.get("access_token"));
                        intent.putExtra("weixin_refresh_token", data.get("refresh_token"));
                        intent.putExtra("weixin_nickname", data.get("name"));
                        intent.putExtra("weixin_avatar_url", data.get("profile_image_url"));
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void reqError(String error) {

            }
        };

        // The request tag is the same path as the endpoint.
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "user/login/weixin", params, volleyRequest, "user/login/weixin");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 请求分享/授权的回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放UMShareAPI
        UMShareAPI.get(RegisterActivityNew.this).release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存UMShareAPI的状态
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    /***
     * 外部关闭本页面的时候的接口
     ***/
    public void TOfinish() {
        // Closes this screen with RESULT_OK and an empty intent for whoever started it.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
}
