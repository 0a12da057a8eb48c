/*
 * Shows a private chat screen and, when the chat concerns a product, a header bar with the
 * product's cover and price. onCreate reads the target id and title from the launch URI and
 * handles push launches and reconnection through isPushMessage and enterActivity. InitDate then
 * takes the product id either from a JSON array title or from the extra of the newest message.
 * GetHeadDate fetches the product over Volley and fills the bar, and SetHaedView and
 * ConversationHeard pass later ids into it, with ReceivedID suppressing repeats. The static _id
 * lets other code read the product id of the open chat.
 */
package com.dordelio.post.page.RongCould;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.BaseFragmentActivity;
import com.dordelio.post.R;
import com.dordelio.post.SealAppContext;
import com.dordelio.post.model.RongCludeConCallBack;
import com.dordelio.post.page.CompleteMessageActivity;
import com.dordelio.post.page.MainActivity;
import com.dordelio.post.page.RegisterActivityNew;
import com.dordelio.post.page.ReportUserActivity;
import com.dordelio.post.page.WantSellDetailActivity;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ConversationActivity extends BaseFragmentActivity implements View.OnClickListener, RongCludeConCallBack {
    private View ConversationSell;
    private ImageView conver_back, Sell_goods_img;
    private TextView mTextView, tv_error_zt, Sell_goods_price;
    /**
     * ReceivedID holds the last record id that was requested or whose request failed, so
     * SetHaedView skips it; userId and openKey come from the login_info preferences and feed the
     * request signature.
     */
    private String mTargetId, ReceivedID = "", transaction_id, userId = "", openKey = "";
    private BaseApplication mApplication;
    private DisplayImageOptions optionsImage;
    private Typeface mytypeface;
    public static String _id = "";//transaction id of the open conversation
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The title feature has to be dropped before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.conversation);
        mApplication = ((BaseApplication) getApplication());
        optionsImage = mApplication.initDisplayImageOptions();
        userId = "" + Mysharedpreference.getstring(this, "login_info", "user_id");
        openKey = "" + Mysharedpreference.getstring(this, "login_info", "open_key");
        // The activity is opened through a URI; targetId is the chat partner and is later passed
        // to the report screen.
        mTargetId = getIntent().getData().getQueryParameter("targetId");
        mytypeface= MYTypeface.myTypeface(getApplicationContext());
        // Push and connection handling runs before the views are found; it may start another
        // activity and finish this one, yet the rest of onCreate still runs.
        isPushMessage(getIntent());
        findid();
        InitDate();
    }

    private void findid() {
        mTextView = (TextView) findViewById(R.id.title);
        conver_back = (ImageView) findViewById(R.id.conver_back);
        ConversationSell = (View) findViewById(R.id.conversation_sell);
        Sell_goods_img = ((ImageView) findViewById(R.id.sell_goods_img));
        Sell_goods_price = (TextView) findViewById(R.id.sell_goods_price);
        tv_error_zt= (TextView) findViewById(R.id.tv_error_zt);
        tv_error_zt.setTypeface(mytypeface);
        ConversationSell.setOnClickListener(this);
        tv_error_zt.setOnClickListener(this);
    }

    /**
     * Decides from the URI title whether a product header is shown, and fills the title text on
     * every path.
     */
    private void InitDate() {
        ConversationSell.setVisibility(View.GONE);
        try {
            // A title built by RongCouldToChat as "[name,id]" parses as a two-element array:
            // element 0 is shown as the title and element 1 is the product id, so name Ann and
            // product 42 show Ann and request product 42.
            String title = StringUtils.stringToJson(getIntent().getData().getQueryParameter("title"));
            JSONArray array = new JSONArray(title);
            mTextView.setText(array.get(0).toString());
            if (array.length() > 1) {
                GetHeadDate(array.get(1).toString());
                transaction_id = array.get(1).toString();
                _id=transaction_id;
                ConversationSell.setVisibility(View.VISIBLE);
            } else {
                _id="";
                transaction_id =_id;
            }
        } catch (JSONException e) {
            _id="";
            mTextView.setText(getIntent().getData().getQueryParameter("title"));
            // Only one message is fetched; a null or empty result leaves the bar hidden.
            List<Message> messages = RongIM.getInstance().getRongIMClient().getLatestMessages(Conversation.ConversationType.PRIVATE, getIntent().getData().getQueryParameter("targetId"), 1);
            if(messages!=null&&messages.size()>0){
                MessageContent mi = messages.get(0).getContent();
                if (mi instanceof TextMessage) {
                    TextMessage textmessage = (TextMessage) mi;
                    SetHaedView(textmessage.getExtra());
                } else if (mi instanceof ImageMessage) {
                    ImageMessage imagemessage = (ImageMessage) mi;
                    SetHaedView(imagemessage.getExtra());
                } else if (mi instanceof VoiceMessage) {
                    VoiceMessage voicemessage = (VoiceMessage) mi;
                    SetHaedView(voicemessage.getExtra());
                } else if (mi instanceof RichContentMessage) {
                    RichContentMessage richcontentmessage = (RichContentMessage) mi;
                    SetHaedView(richcontentmessage.getExtra());
                }
                e.printStackTrace();
            }

        }
        conver_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Leaving clears the static id so other code no longer treats this chat as open.
                _id="";
                onBackPressed();
            }
        });
    }
    /**
     * Reconnects the IM client with the stored token; the callbacks take no action.
     */
    private void reconnect(String token){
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
    /**
     * Posts a signed request for the product's chat info and, on success, fills the header bar and
     * shows it if it was hidden.
     */
    private void GetHeadDate(final String record_id) {
        Map<String, String> params = new HashMap<String, String>();
        // The timestamp is in whole seconds, e.g. 12345678 ms gives "12345", and the sign is the
        // MD5 of the user id, that timestamp and the open key joined in that order.
        String time = "" + System.currentTimeMillis() / 1000;
        params.put("product_id", record_id);
        params.put("uid", userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));

        VolleyHandler<String> VolleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String result) {
                Map<String, Object> mapdata = JsonUtil.getMapForJson(result);
                // pasrseMessage decides success; when it fails, the id is stored in ReceivedID so
                // SetHaedView does not request it again.
                boolean success = JsonUtil.pasrseMessage(mapdata, ConversationActivity.this);
                if (success) {
                    System.out.println("--" + result);
                    transaction_id = "" + mapdata.get("product_id");
                    Sell_goods_price.setText("¥" + mapdata.get("product_price"));
                    String imgurl = mapdata.get("product_cover_url").toString();
                    // An empty cover URL is turned into null before it is handed to the image
                    // loader.
                    if (StringUtils.isEmpty(imgurl)) {
                        imgurl = null;
                    }
                    mApplication.imageLoader.displayImage(imgurl, Sell_goods_img, optionsImage);
                    _id=transaction_id;
                    if (ConversationSell.getVisibility() == View.GONE) {
                        ConversationSell.setVisibility(View.VISIBLE);
                    }
                } else {
                    ReceivedID = record_id;
                }
            }

            @Override
            public void reqError(String error) {
                // A network error also marks the id as received, so the same id is not retried
                // through SetHaedView.
                ReceivedID = record_id;
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "product/chat/info", params, VolleyRequest, "product/chat/info");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_error_zt:
                Intent intent =new Intent(this,ReportUserActivity.class);
                intent.putExtra("to_user_id", mTargetId);
                startActivity(intent);
                break;
            case R.id.conversation_sell:
                Intent wantdetail = new Intent(ConversationActivity.this, WantSellDetailActivity.class);
                // The detail screen is opened with the product id from InitDate or from the last
                // successful header request.
                wantdetail.putExtra("transaction_id", transaction_id);
                startActivity(wantdetail);
                break;
        }
    }

    /**
     * Returns the product id last set by InitDate or by a successful header request; it stays null
     * until one of them sets it.
     */
    public String GetTransactionId() {
        return transaction_id;
    }

    /**
     * Requests header data only for a non-empty id that differs from ReceivedID, and records the
     * id at once, so repeated calls with the same id trigger a single request.
     */
    public void SetHaedView(String recordid) {
        if (!StringUtils.isEmpty(recordid) && !recordid.equals(ReceivedID)) {
            GetHeadDate(recordid);
            ReceivedID = recordid;
        }
    }

    /**
     * Entry point of RongCludeConCallBack; it routes the id through the same duplicate check.
     */
    @Override
    public void ConversationHeard(String recordid) {
        SetHaedView(recordid);
    }

    /**
     * Without a stored IM token, sends a logged-out user to registration and closes this screen;
     * with a token, reconnects.
     */
    private void enterActivity() {
        String rongyun_token = Mysharedpreference.getstring(this, "login_info", "rongyun_token");
        if (rongyun_token.equals("")) {
            if (StringUtils.isEmpty(userId)) {
                startActivity(new Intent(this, RegisterActivityNew.class));
                finish();
                overridePendingTransition(R.anim.activity_open, 0);
            } else {
                // A logged-in user whose has_user_info is not "1" is sent to complete the profile,
                // and this activity stays open.
                if (!"1".equals("" + Mysharedpreference.getstring(this, "login_info", "has_user_info"))) {
                    Intent intent = new Intent(this, CompleteMessageActivity.class);
                    startActivity(intent);
                }
            }
        } else {
            reconnect(rongyun_token);
        }
    }

    /**
     * Chooses between reconnecting and redirecting, depending on whether the URI marks a push
     * launch, on the connection state and on the path.
     */
    private void isPushMessage(Intent intent) {
        if (intent == null || intent.getData() == null)
            return;
        //push
        if (intent.getData().getScheme().equals("rong") && intent.getData().getQueryParameter("isFromPush") != null) {
            if (intent.getData().getQueryParameter("isFromPush").equals("true")) {
                intent.getData().getQueryParameter("pushId");
                enterActivity();
            } else {
                // For a non-push rong link, a disconnected client either reconnects or, for the
                // system conversation path, hands over to MainActivity with systemconversation set
                // and closes this screen.
                if (RongIM.getInstance().getCurrentConnectionStatus().equals(ConnectionStatus.DISCONNECTED)) {
                    if (intent.getData().getPath().toString().contains("conversation/system")) {
                        Intent intents = new Intent(this, MainActivity.class);
                        intents.putExtra("systemconversation", true);
                        startActivity(intents);
                        finish();
                    } else {
                        enterActivity();
                    }
                } else {
                    // When connected, only the system conversation path is redirected; other chats
                    // stay here.
                    if (intent.getData().getPath().toString().contains("conversation/system")) {
                        Intent intents = new Intent(this, MainActivity.class);
                        intents.putExtra("systemconversation", true);
                        startActivity(intents);
                        finish();
                    }
                }
            }
        } else {
            //网络先连接
            if (RongIM.getInstance().getCurrentConnectionStatus().equals(ConnectionStatus.DISCONNECTED)) {
                // The reconnect attempt is delayed by 300 ms through a Handler on the current
                // thread.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enterActivity();
                        return;
                    }
                }, 300);
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // While this screen is visible the flag is false, and onStop sets it back to true.
        SealAppContext.isShowNtify = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        SealAppContext.isShowNtify = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification with id 0 each time the screen resumes.
        nm.cancel(0);
    }
}
