package com.dordelio.post.page;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.BaseFragmentActivity;
import com.dordelio.post.R;
import com.dordelio.post.SealAppContext;
import com.dordelio.post.page.Fragemnt.NotifyPageFragment;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.RongClude.RongCouldListUtil;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//我的消息
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MyMessageActivity extends BaseFragmentActivity implements View.OnClickListener {


    public static final String ACTION_DMEO_RECEIVE_MESSAGE = "action_demo_receive_message";
    public static final String ACTION_DMEO_AGREE_REQUEST = "action_demo_agree_request";
    private BaseApplication mApplication;
    private ConversationListFragment messageFragment;
    private NotifyPageFragment notifyFragment;
    private TextView tvMessage, tvNotify;
    private View vMessage, vNotify, viewMessage, viewNotify;
    private ImageView ivBack;
    public ImageView ivMsgDot;
    public ImageView ivLetterDot;
    private FragmentManager mFragmentManager;

    public static final int MESSAGEPAGE = 1;
    public static final int NOTIFYPAGE = 2;

    private boolean hasNewFriends = false;
    public int mIndex = -1;
    private int COLOR1 = Color.parseColor("#232323"), COLOR2 = Color.parseColor("#9B9B9B");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        RongIM.getInstance().enableNewComingMessageIcon(true);//显示新消息提醒
        RongIM.getInstance().enableUnreadMessageIcon(true);//显示未读消息数目

        //以下为消除push信息的代码
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(0);

        isPushMessage(getIntent());
        initView();
        messageRequest();
        changeFragment(MESSAGEPAGE);
        massageShow();
    }


    private void initView() {
        MainActivity.page_action="";
        mApplication = (BaseApplication) getApplication();
        mFragmentManager = this.getSupportFragmentManager();
        tvMessage = (TextView) findViewById(R.id.letter_text);
        tvNotify = (TextView) findViewById(R.id.notify_text);
        vMessage = findViewById(R.id.letter_view);
        vNotify = findViewById(R.id.notify_view);
        ivBack = (ImageView) findViewById(R.id.iv_message_back);

        //首页消息红点，赞评粉
        ivMsgDot = (ImageView) findViewById(R.id.iv_message_dot);

        //私信消息红点
        ivLetterDot = (ImageView) findViewById(R.id.iv_message_letter_dot);

        ivBack.setOnClickListener(this);
        viewMessage = findViewById(R.id.letter_layout);
        viewNotify = findViewById(R.id.notify_layout);
        viewMessage.setOnClickListener(this);
        viewNotify.setOnClickListener(this);

        initdata();
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (conversations == null || conversations.size() <= 0)
                    return;
                if (!Mysharedpreference.getstring(MyMessageActivity.this, "rongyun_list_num", "num").equals(conversations.size() + "")) {
                    String[] user_ids = new String[conversations.size()];
                    for (int i = 0; i < conversations.size(); i++) {
                        user_ids[i] = conversations.get(i).getTargetId();
                    }
                    RongCouldListUtil.AddConversation(MyMessageActivity.this, user_ids);
                }
                Mysharedpreference.mysharedpreference(MyMessageActivity.this, "rongyun_list_num", conversations.size() + "", "num");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });

    }


    private void initdata() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, Conversation.ConversationType.PRIVATE);
            }
        }, 500);
    }


    private void changeFragment(int index) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        hideAllFragments(ft);
        switch (index) {
            case MESSAGEPAGE:
                if (messageFragment == null) {
                    ConversationListFragment listFragment = new ConversationListFragment();
                    Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversationlist")
                            .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false").build();
                    listFragment.setUri(uri);
                    messageFragment = listFragment;
                    ft.add(R.id.my_message_content, messageFragment);

                } else
                    ft.show(messageFragment);
                break;
            case NOTIFYPAGE:
                if (notifyFragment == null) {
                    notifyFragment = new NotifyPageFragment();
                    ft.add(R.id.my_message_content, notifyFragment);
                } else
                    ft.show(notifyFragment);
                break;

            default:
                break;
        }
        mIndex = index;
        ft.commitAllowingStateLoss();
    }

    private void hideAllFragments(FragmentTransaction fragmentTransaction) {
        if (messageFragment != null)
            fragmentTransaction.hide(messageFragment);
        if (notifyFragment != null)
            fragmentTransaction.hide(notifyFragment);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_message_back:
                setResult(RESULT_OK);
                onBackPressed();
                break;

            case R.id.letter_layout:
                tvMessage.setTextColor(COLOR1);
                tvNotify.setTextColor(COLOR2);
                vMessage.setVisibility(View.VISIBLE);
                vNotify.setVisibility(View.GONE);
                changeFragment(MESSAGEPAGE);
                break;
            case R.id.notify_layout:
                tvMessage.setTextColor(COLOR2);
                tvNotify.setTextColor(COLOR1);
                vMessage.setVisibility(View.GONE);
                vNotify.setVisibility(View.VISIBLE);
                changeFragment(NOTIFYPAGE);
                break;
        }
    }

    public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int i) {
            if (i > 0) {
                ivLetterDot.setVisibility(View.VISIBLE);
            } else
                ivLetterDot.setVisibility(View.GONE);
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyMessageActivity");
        MobclickAgent.onResume(this);

        messageRequest();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("MyMessageActivity");
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }


    private void messageRequest() {
        Map<String, String> params = new HashMap<String, String>();
        String user_id3 = "";
        String open_key3 = "";
        user_id3 += Mysharedpreference.getstring(MyMessageActivity.this, "login_info", "user_id");
        open_key3 += Mysharedpreference.getstring(MyMessageActivity.this, "login_info", "open_key");
        String time3 = (System.currentTimeMillis() / 1000) + "";
        params.put("uid", user_id3);
        params.put("timestamp", time3);
        params.put("sign", MD5.encode(user_id3 + time3 + open_key3));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String object) {
                Map<String, Object> messagemap = JsonUtil.getMapForJson(object);
                if (!JsonUtil.pasrseMessage(messagemap, MyMessageActivity.this))
                    return;

                int newly_comment_nums = 0;
                int newly_love_nums = 0;
                int newly_follower_nums = 0;
                int newly_passcheck_nums=0;
                if (messagemap.get("newly_comment_nums") != null)
                    newly_comment_nums = Integer.parseInt("" + messagemap.get("newly_comment_nums"));
                if (messagemap.get("newly_love_nums") != null)
                    newly_love_nums = Integer.parseInt("" + messagemap.get("newly_love_nums"));
                if (messagemap.get("newly_follower_nums") != null)
                    newly_follower_nums = Integer.parseInt("" + messagemap.get("newly_follower_nums"));
                if (messagemap.get("newly_passcheck_nums") != null)
                    newly_passcheck_nums = Integer.parseInt("" + messagemap.get("newly_passcheck_nums"));
                if (newly_comment_nums + newly_love_nums + newly_follower_nums+newly_passcheck_nums > 0) {
                    ivMsgDot.setVisibility(View.VISIBLE);
                } else {
                    ivMsgDot.setVisibility(View.GONE);
                }
            }

            @Override
            public void reqError(String error) {
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "message/info", params, volleyRequest, "message/info" + "my" + "message");
    }


    //信息条数配置

    private void massageShow() {
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                Handler handler = new Handler(MyMessageActivity.this.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 对自定义消息的处理方式，点击或者忽略
                        int newly_comment_nums = 0;
                        int newly_love_nums = 0;
                        int newly_follower_nums = 0;
                        int newly_passcheck_nums=0;
                        System.out.println("--mymessage:" + msg.extra);
                        if (msg.extra != null) {
                            if (!StringUtils.isEmpty(msg.extra.get("newly_comment_nums")))
                                newly_comment_nums = Integer.parseInt(msg.extra.get("newly_comment_nums"));
                            if (!StringUtils.isEmpty(msg.extra.get("newly_love_nums")))
                                newly_love_nums = Integer.parseInt(msg.extra.get("newly_love_nums"));

                            if (!StringUtils.isEmpty(msg.extra.get("newly_follower_nums")))
                                newly_follower_nums = Integer.parseInt(msg.extra.get("newly_follower_nums"));
                            if (!StringUtils.isEmpty(msg.extra.get("newly_passcheck_nums")))
                                newly_passcheck_nums = Integer.parseInt(msg.extra.get("newly_passcheck_nums"));
                            if (newly_comment_nums + newly_love_nums + newly_follower_nums+newly_passcheck_nums > 0) {
                                ivMsgDot.setVisibility(View.VISIBLE);
                            } else {
                                ivMsgDot.setVisibility(View.GONE);
                            }
                            Toast.makeText(MyMessageActivity.this, msg.custom, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        PushAgent.getInstance(mApplication).setMessageHandler(messageHandler);
    }


    /**
     * push service回调activity，检查是否是push信息。
     */
    private void isPushMessage(Intent intent) {
        if (intent == null || intent.getData() == null)
            return;

        //push，通知消息

        if (intent.getData().getScheme().equals("rong") && intent.getData().getQueryParameter("isFromPush") != null) {
            if (intent.getData().getQueryParameter("isFromPush").equals("true")) {
                intent.getData().getQueryParameter("pushId");

                //程序为启动
                enterActivity();
            } else {

                if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                    //判断消息是不是来自点击通知栏为系统消息Enter
                    String intenturl = intent.getData().getPath().toString();
                    if (intenturl.contains("conversation/system")) {
                        Intent intent_main = new Intent(this, MainActivity.class);
                        intent_main.putExtra("systemconversation", true);
                        startActivity(intent_main);
                        finish();
                    } else {
                        enterActivity();
                    }
                } else {
                    //程序为开启状态
                    String intenturl = intent.getData().getPath().toString();
                    if (intenturl.contains("conversation/system")) {
                        Intent intent_main = new Intent(this, MainActivity.class);
                        intent_main.putExtra("systemconversation", true);
                        startActivity(intent_main);
                        finish();
                    }

                }
                //程序已开启。不关闭消息界面
            }
        } else {
            //已经在界面中
            if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enterActivity();
                    }
                }, 300);

            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enterActivity();
                    }
                }, 300);
            }


        }
    }

    private void enterActivity() {
        String sRongyinToken = Mysharedpreference.getstring(this,
                "login_info", "rongyun_token");

        if ("".equals(sRongyinToken)) {
            startActivity(new Intent(this, RegisterActivityNew.class));
            this.overridePendingTransition(R.anim.activity_open, 0);
            finish();
        } else {
            reconnect(sRongyinToken);
        }
    }


    private void reconnect(String token) {

        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {

            }

            @Override
            public void onSuccess(String s) {

            }


            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        SealAppContext.isShowNtify = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        SealAppContext.isShowNtify = true;
    }
}
