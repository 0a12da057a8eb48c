/*
 * Connects the app to the RongIM chat SDK through one shared instance. From its constructor, that
 * instance registers itself as the listener and provider for conversation taps, sending,
 * receiving, connection status and user lookup, and getInstance returns null until init has run.
 * Incoming messages go through onReceived, which turns each into one system notification. When the
 * sender changes, it first fetches that sender's display name from the server and caches it in the
 * name and id fields. Outgoing messages pass through onSend, which tags them with the current
 * conversation id, and a stack of conversation activities lets callers push, pop and check the
 * open conversation.
 */
package com.dordelio.post;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dordelio.post.page.MyAccountActivity;
import com.dordelio.post.page.RongCould.ConversationActivity;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NotificationClickReceiver;
import com.dordelio.post.utils.RongClude.RongCouldListDialog;
import com.dordelio.post.utils.RongClude.RongCouldListUtil;
import com.dordelio.post.utils.RongClude.RongGenerate;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class SealAppContext implements RongIM.ConversationListBehaviorListener, RongIM.OnSendMessageListener, RongIMClient.OnReceiveMessageListener
        , RongIM.UserInfoProvider, RongIM.GroupInfoProvider, RongIM.GroupUserInfoProvider, RongIMClient.ConnectionStatusListener, RongIM.LocationProvider, RongIM.ConversationBehaviorListener {

    public static final String UPDATE_RED_DOT = "update_red_dot";
    public static final String UPDATE_FRIEND = "update_friend";
    /**
     * Static switch read by onReceived: when false, an incoming message clears notification 0 and
     * raises none.
     */
    public static Boolean isShowNtify = true;

    /**
     * Set once by init and null before that.
     */
    private static SealAppContext mRongCloudInstance;
    private Context mContext;
    /**
     * Each entry is a one-key map from the type name plus target id to its Activity; popActivity
     * and containsInQue only ever look at the top entry.
     */
    private Stack<Map<String, Activity>> mActivityStack;
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;
    /**
     * Notification title. It holds the last fetched sender name, or this default when the lookup
     * returned no fields.
     */
    String name = "消息提醒";
    /**
     * Notification body, overwritten per message for the four known content types; any other
     * content type reuses the body left by the previous message.
     */
    String boby = "你有一条新消息";
    /**
     * Sender whose name is cached in name. It starts empty, so the first message from a non-empty
     * sender id triggers a lookup.
     */
    String id = "";

    /**
     * initListener runs before mActivityStack is assigned, so the stack exists only once the
     * constructor has returned.
     */
    public SealAppContext(Context mContext) {
        this.mContext = mContext;
        initListener();
        mActivityStack = new Stack<Map<String, Activity>>();
    }

    public static void init(Context context) {

        // Double-checked creation: the outer test skips the lock once an instance exists, and the
        // inner test stops two threads that both saw null from each building one. Later calls with
        // a different context are ignored.
        if (mRongCloudInstance == null) {

            synchronized (SealAppContext.class) {

                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new SealAppContext(context);
                }
            }
        }
    }

    /**
     * 将ConversationActivity入栈
     *
     * @param type     会话类型.
     * @param targetId 会话目标 id
     * @param activity 需要 push 到栈中的 Activity.
     * @return 入栈成功返回 true,反之 false
     */
    public boolean pushActivity(Conversation.ConversationType type, String targetId, Activity activity) {

        boolean success = false;

        // Any null argument returns false without touching the stack.
        if (type == null || targetId == null || activity == null)
            return success;

        // Key example: a type named "group" with targetId "9" gives "group9"; popActivity and
        // containsInQue rebuild the same key to match it.
        String activityKey = type.getName() + targetId;

        Map<String, Activity> activityMap = new HashMap<>();

        activityMap.put(activityKey, activity);

        // A new entry is pushed even if the same key is already on the stack, so duplicates pile
        // up and each needs its own pop.
        mActivityStack.push(activityMap);

        success = true;

        return success;
    }

    /**
     * 将当前会话出栈
     *
     * @param type    会话类型.
     * @param targetId 会话目标 id
     * @return 出栈成功返回 true,反之 false
     */
    public boolean popActivity(Conversation.ConversationType type, String targetId) {

        boolean success = false;

        if (type == null || targetId == null)
            return success;

        String activityKey = type.getName() + targetId;

        // Needs a non-empty stack, since Stack.peek throws EmptyStackException otherwise. Only the
        // top entry is checked, so a matching entry lower down is left in place and false is
        // returned.
        Map<String, Activity> stackTop = mActivityStack.peek();

        if (stackTop.containsKey(activityKey)) {

            mActivityStack.pop();

            success = true;
        }

        return success;
    }

    /**
     * 检测Activity是否为当前会话
     *
     * @param type     会话类型.
     * @param targetId 会话目标 id
     * @return 是当前会话返回 true,反之 false
     */
    public boolean containsInQue(Conversation.ConversationType type, String targetId) {

        boolean success = false;

        if (type == null || targetId == null)
            return success;

        String activtyKey = type.getName() + targetId;

        // As in popActivity, only the top entry counts and an empty stack makes peek throw
        // EmptyStackException.
        Map<String, Activity> stackTop = mActivityStack.peek();

        success = stackTop.containsKey(activtyKey);

        return success;
    }

    /**
     * 获取单例.
     */
    public static SealAppContext getInstance() {

        return mRongCloudInstance;
    }

    /**
     * 注册融云相关的监听器和提供者.
     */
    private void initListener() {

        /**
         * 会话界面相关的监听 listener
         */
        RongIM.setConversationBehaviorListener(this);//设置会话界面操作的监听器。
        /**
         * 会话列表相关的监听 listener
         */
        RongIM.setConversationListBehaviorListener(this);//设置会话列表界面操作的监听器。

        // The listeners for received messages and connection status are registered separately,
        // inside setInputProvider.
        RongIM.getInstance().setSendMessageListener(this);//设置发送消息的监听器。

        /**
         * 用户信息提供者。请在初始化后，尽早设置以获取用户信息
         */
        RongIM.setUserInfoProvider(this, true);

        /**
         * 群组信息提供者。请在初始化后，尽早设置以获取群组信息
         */
        RongIM.setGroupInfoProvider(this, true);

        /**
         * 设置 libRong 的 inputProvider
         */
        setInputProvider();

        /**
         * 设置用户信息提供的监听器
         */
        setUserInfoEngineListener();

        setReadReceiptConversationType();

    }

    /**
     * Read receipts are enabled only for private, group and discussion conversations; customer
     * service and chatroom are left out.
     */
    private void setReadReceiptConversationType() {

        final Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP, Conversation.ConversationType.DISCUSSION};

        RongIM.getInstance().setReadReceiptConversationTypeList(conversationTypes);
    }

    /**
     * Besides the input extensions, this registers this instance for incoming messages and
     * connection status.
     */
    private void setInputProvider() {
        RongIM.setOnReceiveMessageListener(this);

        //设置连接状态监听器
        RongIM.setConnectionStatusListener(this);

        // Image-only extension set; this is the array applied to every conversation type below.
        InputProvider.ExtendProvider[] provider1 = {

                new ImageInputProvider(RongContext.getInstance()), //图片
        };

        InputProvider.ExtendProvider[] provider = {
                new ImageInputProvider(RongContext.getInstance()), //图片
                new CameraInputProvider(RongContext.getInstance()),//相机
        };

        // Each call replaces the extension panel for one type with the same image-only array,
        // covering private, discussion, customer service, group and chatroom.
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider1);
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, provider1);
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.CUSTOMER_SERVICE, provider1);
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, provider1);
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.CHATROOM, provider1);
    }

    /**
     * 设置用户信息提供的监听器，拿到用户信息后刷新融云的用户信息缓存。
     */
    public void setUserInfoEngineListener() {

        // The engine calls back with fetched user details. A null result, or a null
        // RongIM.getInstance(), leaves the cache untouched.
        UserInfoEngine.getInstance(mContext).setListener(new UserInfoEngine.UserInfoListener() {
            @Override
            public void onResult(UserInfo result) {
                if (result != null && RongIM.getInstance() != null) {
                    // A portrait is replaced when it is missing or its string form is empty. The generated
                    // default avatar is built from the user's name and id before the entry goes
                    // into RongIM's user info cache.
                    if (result.getPortraitUri() == null || TextUtils.isEmpty(result.getPortraitUri().toString())) {
                        result.setPortraitUri(Uri.parse(RongGenerate.generateDefaultAvatar(result.getName(), result.getUserId())));
                    }

                    RongIM.getInstance().refreshUserInfoCache(result);
                }

            }
        });
    }

    /**
     * 头像点击事件
     *
     * @param context
     * @param conversationType 当前用户会话类型
     * @param s
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true，否则返回 false，由 SDK 处理逻辑。
     */
    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    /**
     * 头像长按事件
     *
     * @param context
     * @param conversationType 当前用户会话类型
     * @param s                被长按头像的目标
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true， 否则返回 false，由 SDK 处理逻辑。
     */
    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    /**
     * 会话列表长按事件
     *
     * @param context
     * @param view
     */
    @Override
    public boolean onConversationLongClick(final Context context, View view, final UIConversation uiConversation) {
        // Any exception while building or showing the dialog is swallowed, and the method still
        // returns true, telling the SDK the long press was handled.
        try {
            final UIConversation MyUIConversation = uiConversation;
            // The first item's label follows the current pinned state: cancel-top when the
            // conversation is pinned, set-top otherwise.
            new RongCouldListDialog.Builder(context).conversationListSetTop(
                    uiConversation.isTop() ? R.string.rc_conversation_list_dialog_cancel_top
                            : R.string.rc_conversation_list_dialog_set_top, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Passes the negation of the pinned state, so one tap pins an unpinned
                            // conversation and unpins a pinned one. Success needs no action, while
                            // failure shows a toast.
                            RongIM.getInstance().setConversationToTop(MyUIConversation.getConversationType(),
                                    MyUIConversation.getConversationTargetId(), !uiConversation.isTop(), new RongIMClient.ResultCallback<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean aBoolean) {
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                            MyToast.showToast(context, "会话置顶操作失败");
                                        }
                                    });
                        }
                    }).ConversationListRemove(R.string.rc_conversation_list_dialog_remove, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletion is skipped when the conversation has no target id.
                    if (MyUIConversation != null && MyUIConversation.getConversationTargetId() != null) {
                        RongCouldListUtil.DeleteConversation(context, MyUIConversation);
                    }
                }
            }).create().show();
        } catch (Exception e) {

        }
        return true;
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        MessageContent messageContent = uiConversation.getMessageContent();
        if (messageContent instanceof ContactNotificationMessage) {
        }
        // Returns false for every conversation, leaving the SDK to open it.
        return false;
    }

    /**
     * 当有新消息到来时，被调用。
     *
     * @param message：当前接收到的消息实体。
     * @param i：还剩余未接收的消息数，为零时标识当前正在接收离线消息
     */
    @Override
    public boolean onReceived(Message message, int i) {

        // When CommonUtils.isBackground reports true, notification 0 is cleared and false is
        // returned without building a new one.
        if (CommonUtils.isBackground(mContext)) {
            NotificationManager manger = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manger.cancel(0);
            return false;
        }

        // Same clearing path when isShowNtify has been switched off.
        if (!isShowNtify) {
            NotificationManager manger = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manger.cancel(0);
            return false;
        }


        // A null message raises no notification and returns false.
        if (null != message) {
            MessageContent messageContent = message.getContent();
            // Text messages use their own content as the body. Image and rich-content messages
            // share one placeholder label, and voice messages get another.
            if (messageContent instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) messageContent;
                boby = textMessage.getContent();
            } else if (messageContent instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) messageContent;
                boby = "[图片]";
            } else if (messageContent instanceof VoiceMessage) {
                VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                boby = "[语音]";

            } else if (messageContent instanceof RichContentMessage) {
                RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                boby = "[图片]";
            }

            // A new sender triggers a server lookup for the display name, while a repeat sender
            // reuses the cached name at once.
            if (!id.equals(message.getSenderUserId())) {

                // id changes before the request finishes. If the request fails, id is cleared so
                // the next message from this sender requests the name again.
                id = message.getSenderUserId();


                // Timestamp in whole seconds as a string; for example, 12345678 ms becomes
                // "12345".
                String time = System.currentTimeMillis() / 1000 + "";

                // Both values are read from the login_info preferences and are used to sign the
                // request.
                String OpenKey = Mysharedpreference.getstring(mContext, "login_info", "open_key");
                String UidString = Mysharedpreference.getstring(mContext, "login_info", "user_id");

                Map<String, String> params = new HashMap<>();
                params.put("user_id", id);
                params.put("timestamp", time);
                params.put("uid",UidString);
                // The signature is the MD5 of uid, timestamp and open key joined in that order;
                // for example, uid "7" and time "12345" hash "712345" followed by the key.
                params.put("sign", MD5.encode(UidString + time + OpenKey));

                VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mContext) {
                    @Override
                    public void reqSuccess(String result) {

                        Map<String, Object> userinfo = JsonUtil.getMapForJson(result);
                        // A null or empty JSON map falls back to the default title; otherwise the
                        // user_name entry becomes the title.
                        if (!(userinfo != null && userinfo.size() > 0)) {
                            name="消息提醒";
                        }else{
                            name=""+JsonUtil.getMapForJson(result).get("user_name");
                        }

                        // The name and body fields are read when the response arrives, so a
                        // message received while the request is pending can change the body shown
                        // here.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                                .setContentTitle(name)
                                .setContentText(boby)
                                .setWhen(System.currentTimeMillis())
                                .setSmallIcon(R.drawable.icon_logo_s)
                                .setTicker(name + ":" + boby)
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_logo));

                        Intent intent = new Intent(mContext, NotificationClickReceiver.class);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
                        // every notification, and a tap broadcasts to NotificationClickReceiver.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(pendingIntent);
                        builder.setAutoCancel(true);
                        Notification notification;
                        // build() arrived in API 16, so older devices fall back to
                        // getNotification().
                        if (android.os.Build.VERSION.SDK_INT >= 16) {
                            notification = builder.build();
                        } else {
                            notification = builder.getNotification();
                        }
                        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The fixed id 0 makes each new message replace the previous notification,
                        // and it is also the id the cancel(0) calls remove.
                        notificationManager.notify(0, notification);

                    }

                    @Override
                    public void reqError(String result) {
                        id = "";
                    }
                };
                // Posts to the user/userinfo endpoint under BaseClient.accessURL; the notification
                // for a new sender is raised only from reqSuccess.
                VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "user/userinfo", params, volleyRequest, "user/userinfo");

            }else{

                // Cached-sender path: builds with the platform Notification.Builder directly,
                // using the name kept from the earlier lookup.
                Notification.Builder builder = new Notification.Builder(mContext)
                        .setContentTitle(name)
                        .setContentText(boby)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.icon_logo_s)
                        .setTicker(name + ":" + boby)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_logo));

                Intent intent = new Intent(mContext, NotificationClickReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);

                int icon = R.drawable.icon_logo;
                CharSequence tickerText = name + ":" + boby;
                long when = System.currentTimeMillis();
                Notification notification = new Notification(icon, tickerText, when);


                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    notification = builder.build();
                } else {
                    notification = builder.getNotification();
                }


                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(0, notification);

            }
            // True for any non-null message that passed the two checks, including when the server
            // lookup is still pending.
            return true;
        }
        return false;

    }


    /**
     * 当通讯录中的用户和群组信息不存在时，需要从Server获取
     *
     * @param userId：用户 Id
     * @return
     */
    @Override
    public UserInfo getUserInfo(String userId) {

        // Whatever startEngine returns goes straight back to the SDK. Results the engine delivers
        // to its listener are put into RongIM's cache by setUserInfoEngineListener.
        return UserInfoEngine.getInstance(mContext).startEngine(userId);
    }

    @Override
    public Group getGroupInfo(String groupId) {
        // No group details are supplied, so every id gets null.
        return null;
    }

    /**
     * 获取群成员信息
     * 群聊类型时，点击头像的回调
     *
     * @param groupId 目标群组 id
     * @param userId
     * @return
     */
    @Override
    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        return null;
    }

    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        if (status.getMessage().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {

        }
    }

    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {
    }

    /**
     * 头像的点击事件
     *
     * @param context
     * @param conversationType 当前用户会话类型
     * @param userInfo         被点击头像的目标用户信息
     * @return
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {

        // Opens the tapped user's account page with their id as user_id. True is returned even
        // when userInfo is null, so the SDK adds no handling of its own for portrait taps.
        if (null != userInfo) {
            Intent intent = new Intent(context, MyAccountActivity.class);
            intent.putExtra("user_id", userInfo.getUserId());
            context.startActivity(intent);
        }

        return true;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    /**
     * This and the two message callbacks below return false, leaving message taps, link taps and
     * long presses to the SDK.
     */
    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    /**
     * 消息发送前调用，给消息附上当前会话的 id。
     *
     * @param message：即将发送的消息实体。
     * @return：message 消息经过处理的实体
     */
    @Override
    public Message onSend(Message message) {

        // Text, image, voice and rich-content messages get the static ConversationActivity._id as
        // their extra, and other content types go out unchanged. The same Message object is
        // returned.
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {//消息的属性信息可以通过 TextMessage 的各种 get 方法获取到
            TextMessage textMessage = (TextMessage) messageContent;
            textMessage.setExtra(ConversationActivity._id);

        } else if (messageContent instanceof ImageMessage) {

            ImageMessage imageMessage = (ImageMessage) messageContent;
            imageMessage.setExtra(ConversationActivity._id);

        } else if (messageContent instanceof VoiceMessage) {
            VoiceMessage voicemessage = (VoiceMessage) messageContent;
            voicemessage.setExtra(ConversationActivity._id);

        } else if (messageContent instanceof RichContentMessage) {
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            richContentMessage.setExtra(ConversationActivity._id);

        }

        return message;

    }

    /**
     * 消息发送后执行
     *
     * @param message： 消息实体
     * @param errorCode： 发送消息后的状态码。发送成功时为 NULL。
     * @return
     */
    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {

        // Only messages not marked FAILED are inspected. Text messages print the sender id to
        // standard output, other known types do nothing, and unknown types write a debug log;
        // false is returned in every case.
        if (message.getSentStatus() != Message.SentStatus.FAILED) {

            MessageContent messageContent = message.getContent();
            if (messageContent instanceof TextMessage) {//消息的属性信息可以通过 TextMessage 的各种 get 方法获取到
                TextMessage textMessage = (TextMessage) messageContent;
                System.out.println("--"+message.getSenderUserId());


            } else if (messageContent instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) messageContent;

            } else if (messageContent instanceof VoiceMessage) {
                VoiceMessage voiceMessage = (VoiceMessage) messageContent;

            } else if (messageContent instanceof RichContentMessage) {
                RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            } else {

                Log.d("Erro", "onSent-其他消息，自己来判断处理");
            }
        }

        return false;
    }
}
