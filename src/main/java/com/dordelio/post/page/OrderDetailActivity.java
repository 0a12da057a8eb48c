/*
 * Shows one trade order fetched from the server and drives the actions allowed at its current
 * status. onCreate binds the views and calls DetailRequest, whose success handler fills the fields
 * that onClick later reads: trade_status, is_mine, the counterpart's id and name, the product id
 * and the tracking provider. statusOperation turns the status code and the is_mine flag into the
 * status text, the visible panels and the labels of the two action buttons, and for status 3 it
 * starts the one-second Handler countdown. Every server call is a signed POST of uid, timestamp
 * and trade_id. Cancel, confirm and delete update the screen locally and set
 * MyOrderActivity.isChange instead of reloading.
 */
package com.dordelio.post.page;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.ui.FastBlurUtil;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.CustomDialog;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.KeyBoardUtils;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles its own clicks and long clicks: every view registered in initView is routed through the
 * single onClick or onLongClick switch on the view id.
 */
public class OrderDetailActivity extends BaseActivity implements View
        .OnClickListener, View.OnLongClickListener {
    private ImageView ivBack, ivHead, ivPic, ivBlur;
    private TextView tvStatus, tvNick, tvTags, tvTitle, tvPrice, tvGuarantee,
            tvRecipient, tvPhone, tvAddress, tvOrderNo, tvUserType,
            tvCreateTime, tvLogistics, tvTrackNo, tvOk, tvCancel, tvChart,
            tv_contacts_zt,
            tv_recipient_remark;
    /**
     * viewOperation holds the two action buttons; viewTrack and viewLogistics are always shown or
     * hidden together, according to the status.
     */
    private View viewOperation, viewProduct, viewTrack, viewLogistics;
    /**
     * Text colors for the action button, applied in setOKTextStyle: COLOR1 (black) goes with the
     * plain bordered style and COLOR2 (white) goes over the paleRed background.
     */
    private int COLOR1 = Color.parseColor("#000000");
    private int COLOR2 = Color.parseColor("#FFFFFF");
    /**
     * Remaining unpaid time, which statusOperation splits out of expires_in and the handler then
     * counts down by one second per message.
     */
    private int minute, second;
    /**
     * All of these start as "" so that equals calls and isEmpty checks work before the detail
     * request returns. Afterwards the server-derived ones hold text built with "" + map.get(...),
     * so a missing key becomes the string "null" rather than a Java null.
     */
    private String userId = "", openKey = "", trade_id = "", company_key = "",
            trade_price
            = "",
            trade_status
                    = "", is_mine = "", transaction_id = "", send_user_id =
            "", send_user_name = "", service_id = "", service_name = "";
    /**
     * Request code for ChangePriceActivity; onActivityResult reloads the detail only when this
     * code comes back with RESULT_OK.
     */
    private static final int CODE_CHANGE_PRICE = 1010;
    /**
     * Static, so other screens can ask for a reload without a reference to this instance; onResume
     * refetches while it is true and then clears it.
     */
    public static boolean isChange;
    /**
     * Points to the most recently created instance and is assigned in onCreate.
     */
    public static OrderDetailActivity activity;
    private BaseApplication mApplication;
    private DisplayImageOptions optionsImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset before super.onCreate so that a flag left true by an earlier instance does not
        // cause a second fetch in the first onResume, because onCreate already calls
        // DetailRequest.
        isChange = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        activity = this;
        initView();
        // Must follow initView, which reads trade_id from the intent and the login values used to
        // sign the request.
        DetailRequest();
    }

    private void initView() {
        mApplication = (BaseApplication) getApplication();
        optionsImage = mApplication.initDisplayImageOptions();

        // userId and openKey sign every request. service_id and service_name are the customer
        // service chat target, used by tv_contacts_zt and by the cancel button at status 7.
        userId = Mysharedpreference.getstring(this, "login_info",
                "user_id");
        openKey = Mysharedpreference.getstring(this, "login_info",
                "open_key");
        service_id = Mysharedpreference.getstring(this, "login_info",
                "service_user_id");
        service_name = Mysharedpreference.getstring(this, "login_info",
                "service_nickname");

        // The only input from the caller; every request sends it as trade_id.
        trade_id = getIntent().getStringExtra("trade_id");

        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvNick = (TextView) findViewById(R.id.tv_nick);
        tvTags = (TextView) findViewById(R.id.tv_tags);
        ivHead = (ImageView) findViewById(R.id.iv_head);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvGuarantee = (TextView) findViewById(R.id.tv_guarantee);
        tvRecipient = (TextView) findViewById(R.id.tv_recipient);
        tvPhone = (TextView) findViewById(R.id.tv_recipient_phone);
        tvAddress = (TextView) findViewById(R.id.tv_recipient_address);
        tv_recipient_remark = (TextView) findViewById(R.id
                .tv_recipient_remark);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        tvUserType = (TextView) findViewById(R.id.tv_user_type);
        viewOperation = findViewById(R.id.view_operation);
        viewProduct = findViewById(R.id.view_product);
        viewTrack = findViewById(R.id.view_track);
        viewLogistics = findViewById(R.id.view_logistics);
        tvTrackNo = (TextView) findViewById(R.id.tv_track_no);
        tvLogistics = (TextView) findViewById(R.id.tv_logistics_company);
        ivBlur = (ImageView) findViewById(R.id.iv_blur);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvChart = (TextView) findViewById(R.id.tv_chart);
        tv_contacts_zt = (TextView) findViewById(R.id.tv_contacts_zt);

        ivBack.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvChart.setOnClickListener(this);
        ivHead.setOnClickListener(this);
        viewProduct.setOnClickListener(this);
        tv_contacts_zt.setOnClickListener(this);

        // viewTrack gets both a click, which opens LogisticActivity, and a long click, which
        // copies the tracking number; tvAddress gets only a long click, which copies the address.
        viewTrack.setOnClickListener(this);
        tvAddress.setOnLongClickListener(this);
        viewTrack.setOnLongClickListener(this);

        MYTypeface.myTypeface(this, tv_contacts_zt);
    }

    /**
     * 模糊图像
     *
     * @param bmp 待模糊的图片
     */
    private void blurImage(Bitmap bmp) {
        // A null bitmap leaves ivBlur unchanged. Otherwise a mutable copy in the bitmap's own
        // config is passed to doBlur with 40 and true, so the original object is never handed to
        // the blur, and the result replaces the ivBlur image.
        if (bmp != null) {
            Bitmap blurBitmap = FastBlurUtil.doBlur(bmp.copy(bmp
                    .getConfig(), true), 40, true);
            ivBlur.setImageBitmap(blurBitmap);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that CommonUtils.isFastDoubleClick reports as too quick are ignored, so one burst
        // of taps does not open two dialogs or screens.
        if (!CommonUtils.isFastDoubleClick()) {
            // Before the detail response arrives, trade_status is "" and status stays 0, which
            // matches no case of the tv_ok switches, so that button does nothing until data
            // arrives.
            int status = 0;
            if (!StringUtils.isEmpty(trade_status)) {
                status = Integer.parseInt(trade_status);
            }
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.iv_head:
                    Intent head = new Intent(OrderDetailActivity.this,
                            MyAccountActivity.class);
                    head.putExtra("user_id", send_user_id);
                    startActivity(head);
                    break;
                case R.id.tv_chart:
                    // Opens a chat with the order counterpart taken from to_user, tagged with the
                    // product id.
                    ToChat(send_user_id, send_user_name, transaction_id);
                    break;
                case R.id.tv_contacts_zt:
                    // The customer service chat carries no product id, so ToChat opens a plain
                    // private chat.
                    ToChat(service_id, service_name, "");
                    break;
                case R.id.view_track:
                    Intent track = new Intent(OrderDetailActivity.this, LogisticActivity.class);
                    // company_key is the provider key from the detail response and the number is
                    // read back from tvTrackNo, so both reflect the last successful DetailRequest.
                    track.putExtra("company", company_key);
                    track.putExtra("track_no", tvTrackNo.getText().toString());
                    startActivity(track);
                    break;
                case R.id.tv_ok:
                    // The actions here mirror the labels that statusOperation sets for the same
                    // is_mine value and status. Changing a label there means changing the matching
                    // case here.
                    if ("1".equals(is_mine)) {
                        //买方
                        switch (status) {
                            // Statuses 1, 2 and 6 fall through to 7, so all four show the delete
                            // confirmation; deleteRequest runs only from the positive button.
                            case 1:
                            case 2:
                            case 6:
                                //删除订单
                            case 7:
                                new CustomDialog.Builder(this)
                                        .setTitle("温馨提示")
                                        .setMessage("是否确定删除？")
                                        .setPositiveButton("确定", new
                                                DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        deleteRequest(trade_id);
                                                    }
                                                })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .create().show();
                                break;
                            // After a price change, onActivityResult sees CODE_CHANGE_PRICE with
                            // RESULT_OK and reloads the detail, so the new price and status
                            // appear.
                            case 3:
                                //未支付
                                //更改价格
                                Intent intent = new Intent(this, ChangePriceActivity.class);
                                intent.putExtra("trade_id", trade_id);
                                intent.putExtra("price", trade_price);
                                startActivityForResult(intent, CODE_CHANGE_PRICE);
                                break;
                            case 4:
                                //已支付
                                //确认发货
                                Intent intent1 = new Intent(this, ConfirmDeliverActivity.class);
                                intent1.putExtra("trade_id", trade_id);
                                startActivity(intent1);
                                break;
                            // At status 5 on this side, statusOperation sets a label, but the tap
                            // only opens the counterpart chat and calls no trade endpoint.
                            case 5:
                                //已发货
                                ToChat(send_user_id, send_user_name, transaction_id);
                                break;
                        }
                    } else {
                        //卖方
                        switch (status) {
                            case 1:
                            case 2:
                            case 6:
                                //删除订单
                            case 7:
                                new CustomDialog.Builder(this)
                                        .setTitle("温馨提示")
                                        .setMessage("是否确定删除？")
                                        .setPositiveButton("确定", new
                                                DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        deleteRequest(trade_id);
                                                    }
                                                })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .create().show();
                                break;
                            case 3:
                                //未支付
                                //去支付
                                toPayRequest();
                                break;
                            case 4:
                                //已支付
                                //联系卖家
                                ToChat(send_user_id, send_user_name, transaction_id);
                                break;
                            case 5:
                                //已发货
                                //确认签收
                                confirm();
                                break;
                        }
                    }
                    break;
                case R.id.tv_cancel:
                    // statusOperation labels this button as the customer service contact only at
                    // status 7; at the other statuses where it is visible, it cancels the trade.
                    if (status == 7) {
                        //联系客服
                        ToChat(service_id, service_name, "");
                    } else {
                        String title, content;
                        // Only the dialog text differs between the two sides; both confirmations
                        // call the same cancelRequest.
                        if ("1".equals(is_mine)) {
                            title = "是否确认取消交易？";
                            content = "取消交易后，款项将原来退回给买家。";
                        } else {
                            title = "温馨提示";
                            content = "是否确定取消交易？";
                        }
                        new CustomDialog.Builder(this)
                                .setTitle(title)
                                .setMessage(content)
                                .setPositiveButton("确定", new
                                        DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                cancelRequest();
                                            }
                                        })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create().show();
                    }
                    break;
                case R.id.view_product:
                    // transaction_id holds product_id from the detail response, so this opens the
                    // product page, not the order.
                    Intent intent = new Intent(this, WantSellDetailActivity.class);
                    intent.putExtra("transaction_id", transaction_id);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and the current data stays on screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_CHANGE_PRICE:
                    DetailRequest();
                    break;
            }
        }
    }

    /**
     * 确认收货
     */
    private void confirm() {
        // Receipt confirmation takes two steps: this dialog, then confirmRequest from the positive
        // button. The negative button only dismisses the dialog.
        new CustomDialog.Builder(this)
                .setTitle("是否确认收货？")
                .setMessage("确认收货后，款项将由PO平台打到卖家帐户上。")
                .setPositiveButton("确定", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmRequest();
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
    }

    //发起私聊
    public void ToChat(String send_user_id, String send_user_name, String
            transaction_id) {
        // The parameters shadow the fields of the same names, so each caller chooses whom to chat
        // with. The user's own id only shows a toast, and an empty id opens nothing.
        if (userId.equals(send_user_id)) {
            Toast.makeText(this, "不能和自己聊天", Toast.LENGTH_SHORT).show();
        } else {
            if (!StringUtils.isEmpty(send_user_id)) {
                if (StringUtils.isEmpty(transaction_id)) {
                    //会话聊天界面
                    RongIM.getInstance().startPrivateChat(this, send_user_id,
                            send_user_name);
                } else {
                    // With a product id, the chat title becomes the name and the id joined in
                    // brackets; for example, name nick and id 42 give "[nick,42]".
                    RongIM.getInstance().startPrivateChat(this, send_user_id,
                            "[" + send_user_name + "," +
                                    transaction_id + "]");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Reloads only when another screen set the flag, and clears the flag after the request is
        // queued so that later resumes do not refetch.
        if (isChange) {
            DetailRequest();
            isChange = false;
        }
        super.onResume();
    }

    //获取订单详情
    private void DetailRequest() {
        // The loading view is shown here and dismissed in both reqSuccess and reqError, so every
        // outcome closes it.
        mApplication.baseViewLoadingshow(this);

        Map<String, String> params = new HashMap<String, String>();
        // Whole seconds since the epoch, as text. It is sent as timestamp and also hashed into
        // sign, so both must come from this one variable.
        String time = "" + System.currentTimeMillis() / 1000;

        params.put("trade_id", trade_id);
        params.put("uid", "" + userId);
        params.put("timestamp", time);
        // The sign is the MD5 of userId, then time, then openKey, concatenated with no separators;
        // every request in this class builds it the same way.
        params.put("sign", MD5.encode(userId + time + openKey));

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>
                (mApplication) {

            @Override
            public void reqSuccess(String result) {
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                // pasrseMessage decides whether the response counts as a success. Only then are
                // the fields and views updated; otherwise the screen keeps its previous state.
                if (JsonUtil.pasrseMessage(map, OrderDetailActivity.this)) {
                    trade_status = "" + map.get("trade_status");
                    is_mine = "" + map.get("is_mine");
                    int expires_in = 0;
                    // expires_in stays 0 when the value is empty. It is a number of seconds, which
                    // statusOperation splits into minutes and seconds or divides into hours or
                    // days.
                    if (!StringUtils.isEmpty("" + map.get("expires_in"))) {
                        expires_in = Integer.parseInt("" + map.get
                                ("expires_in"));
                    }
                    // A non-empty tracking token makes has_track true. This matters only at status
                    // 7, where it decides whether the tracking and logistics panels are shown.
                    if (StringUtils.isEmpty("" + map.get("trade_tracking_token"))) {
                        // statusOperation runs before company_key, the counterpart and the other
                        // fields below are refreshed, but it reads only trade_status and is_mine,
                        // which are set just above.
                        tvStatus.setText(statusOperation(expires_in, false));
                    } else {
                        tvStatus.setText(statusOperation(expires_in, true));
                    }

                    company_key = "" + map.get("trade_tracking_provider_key");
                    // product_id is kept in transaction_id; it opens the product page and tags the
                    // counterpart chats.
                    transaction_id = "" + map.get("product_id");
                    // to_user is re-parsed from its text form. Its user_id and nickname become the
                    // chat target and the target of the head tap.
                    Map<String, Object> to_user = JsonUtil.getMapForJson("" +
                            map.get("to_user"));
                    send_user_id = "" + to_user.get("user_id");
                    send_user_name = "" + to_user.get("nickname");

                    tvNick.setText("" + to_user.get("nickname"));
                    // tagnames is expected to be JSON array text; connectTags joins its items with
                    // commas.
                    tvTags.setText(connectTags("" + to_user.get("tagnames")));
                    tvTitle.setText("" + map.get("product_title"));
                    tvPrice.setText("￥ " + map.get("trade_price"));
                    // Kept separate from the displayed text, which carries the currency prefix, so
                    // ChangePriceActivity receives the bare price.
                    trade_price = "" + map.get("trade_price");

                    tvGuarantee.setText("(担保服务费:" + map.get("trade_price_fee") + ")");
                    tvRecipient.setText("收件人：" + map.get("trade_buyer_fullname"));
                    tvPhone.setText("" + map.get("trade_buyer_mobile"));
                    tvAddress.setText("收货地址：" + map.get("trade_buyer_address"));

                    if (StringUtils.isEmpty("" + map.get("trade_note"))) {
                        tv_recipient_remark.setText("备注：无");
                    } else {
                        tv_recipient_remark.setText("备注：" + map.get
                                ("trade_note"));
                    }
                    tvOrderNo.setText("订单号：" + map.get("trade_token"));
                    tvCreateTime.setText("创建时间：" + StringUtils
                            .getTimeDateString("" + map.get
                                    ("trade_created_at")));
                    tvLogistics.setText("" + map.get("trade_tracking_provider"));
                    // tvTrackNo also serves as the source of the number for the tracking screen
                    // and for the clipboard copy.
                    tvTrackNo.setText("" + map.get("trade_tracking_token"));

                    // The avatar loads through the ImagePicker loader and the cover through the
                    // application's imageLoader; both are skipped when the URL is empty.
                    if (!StringUtils.isEmpty("" + to_user.get("avatar_url"))) {
                        ImagePicker.getInstance().getImageLoader().displayImage
                                (OrderDetailActivity.this,
                                "" + to_user.get("avatar_url"), ivHead, 0, 0);
                    }
                    if (!StringUtils.isEmpty("" + map.get
                            ("product_cover_url"))) {
                        final String url = "" + map.get("product_cover_url");
                        mApplication.imageLoader.displayImage("" + map.get("product_cover_url")
                                , ivPic, optionsImage);

                        // The background bitmap is fetched off the main thread with a scale ratio
                        // of 5. The ImageView update is posted back through runOnUIThread because
                        // views may only be touched on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final int scaleRatio = 5;
                                final Bitmap blurBitmap2 = FastBlurUtil
                                        .GetUrlBitmap(url, scaleRatio);
                                BaseApplication.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ivBlur.setScaleType(ImageView.ScaleType
                                                .FIT_XY);
                                        // FIT_XY stretches the fetched bitmap to fill the whole
                                        // background view.
                                        ivBlur.setImageBitmap(blurBitmap2);
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void reqError(String error) {
                // An error only closes the loading view; the fields keep their earlier values.
                mApplication.baseViewLoadingdismiss();
            }
        };
        // The last argument repeats the endpoint path and is passed as the request tag.
        VolleyHttpRequest.stringRequestPost(BaseClient
                        .accessURL_New +
                        "trade/detail", params, volleyRequest,
                "trade/detail");
    }

    //待支付
    private void toPayRequest() {
        // Calls the trade/detail endpoint again, asking for the expires_in field, so payment
        // starts with the current remaining time rather than the value from when the page loaded.
        Map<String, String> params = new HashMap<String, String>();
        String time = "" + System.currentTimeMillis() / 1000;

        params.put("trade_id", trade_id);
        params.put("fileds[1]", "expires_in");
        params.put("uid", "" + userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time +
                openKey));

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>
                (mApplication) {

            @Override
            public void reqSuccess(String result) {
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                // Payment opens only on a successful response; reqError is empty, so a failure
                // leaves the screen as it was.
                if (JsonUtil.pasrseMessage(map, OrderDetailActivity.this)) {
                    Intent intent = new Intent(OrderDetailActivity.this,
                            PaySelectActivity.class);
                    intent.putExtra("trade_id", trade_id);
                    intent.putExtra("expires_in", "" + map.get
                            ("expires_in"));
                    startActivity(intent);
                }
            }

            @Override
            public void reqError(String error) {
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient
                        .accessURL_New +
                        "trade/detail", params, volleyRequest,
                "trade/detail");
    }

    //取消交易
    private void cancelRequest() {
        Map<String, String> params = new HashMap<String, String>();
        String time = "" + System.currentTimeMillis() / 1000;
        params.put("trade_id", trade_id);
        params.put("uid", "" + userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>
                (mApplication) {

            @Override
            public void reqSuccess(String result) {
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                if (JsonUtil.pasrseMessage(map, OrderDetailActivity.this)) {
                    // On success the screen is updated locally rather than refetched: the
                    // countdown stops, the status reads cancelled, and the tracking, logistics and
                    // action panels are hidden, the same as the handler does on expiry.
                    MyOrderActivity.isChange = true;
                    Toast.makeText(OrderDetailActivity.this, "订单已取消",
                            Toast.LENGTH_SHORT).show();
                    // Needed because status 3 may have a countdown running, which would otherwise
                    // keep rewriting tvStatus.
                    handler.removeMessages(1);
                    tvStatus.setText("已取消");
                    viewTrack.setVisibility(View.GONE);
                    viewLogistics.setVisibility(View.GONE);
                    viewOperation.setVisibility(View.GONE);
                }
            }

            @Override
            public void reqError(String error) {
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient
                .accessURL_New + "trade/cancel", params, volleyRequest,
                "trade/cancel");
    }

    //确认签收
    private void confirmRequest() {
        Map<String, String> params = new HashMap<String, String>();
        String time = "" + System.currentTimeMillis() / 1000;
        params.put("trade_id", trade_id);
        params.put("uid", "" + userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time +
                openKey));

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>
                (mApplication) {

            @Override
            public void reqSuccess(String result) {
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                if (JsonUtil.pasrseMessage(map, OrderDetailActivity.this)) {
                    // Sets the order-list flag and shows the completed state locally: tracking and
                    // logistics become visible and the action bar is hidden.
                    MyOrderActivity.isChange = true;
                    Toast.makeText(OrderDetailActivity.this, "已签收完成",
                            Toast.LENGTH_SHORT).show();
                    tvStatus.setText("交易完成");
                    viewTrack.setVisibility(View.VISIBLE);
                    viewLogistics.setVisibility(View.VISIBLE);
                    viewOperation.setVisibility(View.GONE);
                }
            }

            @Override
            public void reqError(String error) {
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient
                .accessURL_New + "trade/confirm", params, volleyRequest,
                "trade/confirm");
    }

    //删除订单
    private void deleteRequest(String trade_id) {
        // Takes the id as a parameter that shadows the field; both callers pass the field itself.
        Map<String, String> params = new HashMap<String, String>();
        String time = "" + System.currentTimeMillis() / 1000;
        params.put("trade_id", trade_id);
        params.put("uid", "" + userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>
                (mApplication) {

            @Override
            public void reqSuccess(String result) {
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                if (JsonUtil.pasrseMessage(map, OrderDetailActivity.this)) {
                    System.out.println("===trade-detail-delete:" + result);
                    Toast.makeText(OrderDetailActivity.this, "订单已删除",
                            Toast.LENGTH_SHORT).show();
                    // Sets the flag for MyOrderActivity and closes this screen, because the server
                    // reported the order as deleted.
                    MyOrderActivity.isChange = true;
                    finish();
                }
            }

            @Override
            public void reqError(String error) {
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient
                .accessURL_New + "trade/delete", params, volleyRequest,
                "trade/delete");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown messages so the handler stops reposting once the activity is
        // destroyed.
        handler.removeMessages(1);
    }

    /**
     * Both styles make the action bar and tvOk visible. paleRed marks the primary action (confirm
     * shipment, pay, confirm receipt) with white text on the paleRed color; the other style uses
     * black text on the tv_border drawable.
     */
    private void setOKTextStyle(boolean paleRed) {
        viewOperation.setVisibility(View.VISIBLE);
        tvOk.setVisibility(View.VISIBLE);
        if (paleRed) {
            tvOk.setTextColor(COLOR2);
            tvOk.setBackgroundResource(R.color.paleRed);
        } else {
            tvOk.setTextColor(COLOR1);
            tvOk.setBackgroundResource(R.drawable.tv_border);
        }
    }

    /**
     * Counts down minute and second for unpaid orders, one message with what 1 per second.
     * statusOperation starts it at status 3.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each tick shows the current values, then steps back one second. For example,
                    // from 2 minutes 0 seconds the next state is 1 minute 59 seconds; at 0 and 0
                    // it stops reposting.
                    tvStatus.setText("未付款 | 将于" + minute + "分" +
                            second + "秒后自动取消订单");
                    if (second > 0) {
                        second--;
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        if (minute > 0) {
                            minute--;
                            second = 59;
                            handler.sendEmptyMessageDelayed(1, 1000);
                        } else {
                            // 取消订单
                            Toast.makeText(OrderDetailActivity.this,
                                    "支付时间已过，请重新提交订单！", Toast
                                            .LENGTH_SHORT).show();
                            // On expiry the order is marked cancelled only on screen; no cancel
                            // request is sent from here.
                            handler.removeMessages(1);
                            tvStatus.setText("已取消");
                            viewTrack.setVisibility(View.GONE);
                            viewLogistics.setVisibility(View.GONE);
                            viewOperation.setVisibility(View.GONE);

                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取状态操作
     *
     * @param expires_in 到期时间
     * @param has_track  是否有物流
     * @return 状态文字
     */
    private String statusOperation(int expires_in, boolean has_track) {
        // Returns the status text. It also sets the user type, the guarantee visibility, the
        // tracking and logistics panels and both action buttons. A status outside 1 to 7 returns
        // "" and leaves those views as they were.
        String status = "";
        int intStatus = Integer.parseInt(trade_status);
        // Only the exact text "1" takes this branch; any other value, including the "null" text
        // from a missing key, takes the other one.
        if ("1".equals(is_mine)) {
            //买方
            tvUserType.setText("买方");
            tvGuarantee.setVisibility(View.VISIBLE);
            switch (intStatus) {
                case 1:
                    status = "已取消";
                    viewTrack.setVisibility(View.GONE);
                    viewLogistics.setVisibility(View.GONE);
                    setOKTextStyle(false);
                    tvOk.setText("删除订单");
                    tvCancel.setVisibility(View.GONE);
                    break;
                case 2:
                    status = "交易完成";
                    viewTrack.setVisibility(View.VISIBLE);
                    viewLogistics.setVisibility(View.VISIBLE);
                    setOKTextStyle(false);
                    tvOk.setText("删除订单");
                    tvCancel.setVisibility(View.GONE);
                    break;
                case 3:
                    // For example, expires_in 125 gives minute 2 and second 5, the values the
                    // handler continues from.
                    minute = expires_in / 60;
                    second = expires_in % 60;
                    status = "未付款 | 将于" + minute + "分" +
                            second + "秒后自动取消订单";
                    viewTrack.setVisibility(View.GONE);
                    viewLogistics.setVisibility(View.GONE);
                    // Clearing first keeps a reload, after a price change or in onResume, from
                    // starting a second countdown beside the old one, which would make it tick
                    // twice a second.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1000);
                    setOKTextStyle(false);
                    tvOk.setText("更改价格");
                    tvCancel.setVisibility(View.GONE);
                    break;
                case 4:
                    // Whole hours, truncated: 7200 gives 2 and 7199 gives 1.
                    int time4 = expires_in / 3600;
                    status = "待发货 | 将在" + time4 + "小时后自动取消交易。";
                    // Stores "" for the pay_status and result pair that case 3 of the other branch
                    // reads, so a later status 3 there shows its cancel button.
                    Mysharedpreference.mysharedpreference(this, "pay_status", "", "result");
                    viewTrack.setVisibility(View.GONE);
                    viewLogistics.setVisibility(View.GONE);
                    setOKTextStyle(true);
                    tvOk.setText("确认发货");
                    tvCancel.setVisibility(View.VISIBLE);
                    tvCancel.setText("取消");
                    break;
                case 5:
                    // Whole days, truncated: 172800 gives 2 and 100000 gives 1.
                    int time5 = expires_in / 86400;
                    status = "已发货 | 将于" + time5 + "天后自动确认收货。";
                    viewTrack.setVisibility(View.VISIBLE);
                    viewLogistics.setVisibility(View.VISIBLE);
                    setOKTextStyle(false);
                    tvOk.setText("提醒买家签收");
                    tvCancel.setVisibility(View.GONE);
                    break;
                case 6:
                    status = "交易完成";
                    viewTrack.setVisibility(View.VISIBLE);
                    viewLogistics.setVisibility(View.VISIBLE);
                    setOKTextStyle(false);
                    tvOk.setText("删除订单");
                    tvCancel.setVisibility(View.GONE);
                    break;
                case 7:
                    status = "交易关闭";

                    // At status 7 the tracking and logistics panels follow has_track, so a closed
                    // trade with a tracking token still shows where the parcel is.
                    if (has_track) {
                        viewTrack.setVisibility(View.VISIBLE);
                        viewLogistics.setVisibility(View.VISIBLE);
                    } else {
                        viewTrack.setVisibility(View.GONE);
                        viewLogistics.setVisibility(View.GONE);
                    }
                    setOKTextStyle(false);
                    tvOk.setText("删除订单");
                    tvCancel.setVisibility(View.VISIBLE);
                    tvCancel.setText("联系客服");
                    break;
            }
        } else {
            //卖方
            tvUserType.setText("卖方");
            tvGuarantee.setVisibility(View.GONE);
            switch (intStatus) {
                case 1:
                    status = "已取消";
                    viewTrack.setVisibility(View.GONE);
                    viewLogistics.setVisibility(View.GONE);
                    setOKTextStyle(false);
                    tvOk.setText("删除订单");
                    tvCancel.setVisibility(View.GONE);
                    break;
                case 2:
                    status = "交易完成";
                    viewTrack.setVisibility(View.VISIBLE);
                    viewLogistics.setVisibility(View.VISIBLE);
                    setOKTextStyle(false);
                    tvOk.setText("删除订单");
                    tvCancel.setVisibility(View.GONE);
                    break;
                case 3:
                    minute = expires_in / 60;
                    second = expires_in % 60;
                    status = "未付款 | 将于" + minute + "分" +
                            second + "秒后自动取消订单";
                    viewTrack.setVisibility(View.GONE);
                    viewLogistics.setVisibility(View.GONE);
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1000);
                    // On this side paying is the primary action, so it gets the paleRed style.
                    setOKTextStyle(true);
                    tvOk.setText("去支付");
                    // The cancel button is hidden when that preference reads "1" and shown with
                    // its label otherwise.
                    if ("1".equals(Mysharedpreference.getstring(this, "pay_status", "result"))) {
                        tvCancel.setVisibility(View.GONE);
                    } else {
                        tvCancel.setVisibility(View.VISIBLE);
                        tvCancel.setText("取消");
                    }
                    break;
                case 4:
                    status = "待发货";
                    Mysharedpreference.mysharedpreference(this, "pay_status", "", "result");
                    viewTrack.setVisibility(View.GONE);
                    viewLogistics.setVisibility(View.GONE);
                    setOKTextStyle(false);
                    tvOk.setText("提醒卖家发货");
                    tvCancel.setVisibility(View.GONE);
                    break;
                case 5:
                    int time5 = expires_in / 86400;
                    status = "已发货 | 将于" + time5 + "天后自动确认收货。";
                    viewTrack.setVisibility(View.VISIBLE);
                    viewLogistics.setVisibility(View.VISIBLE);
                    setOKTextStyle(true);
                    tvOk.setText("确认签收");
                    tvCancel.setVisibility(View.GONE);
                    break;
                case 6:
                    status = "交易完成";
                    viewTrack.setVisibility(View.VISIBLE);
                    viewLogistics.setVisibility(View.VISIBLE);
                    setOKTextStyle(false);
                    tvOk.setText("删除订单");
                    tvCancel.setVisibility(View.GONE);
                    break;
                case 7:
                    status = "交易关闭";
                    if (has_track) {
                        viewTrack.setVisibility(View.VISIBLE);
                        viewLogistics.setVisibility(View.VISIBLE);
                    } else {
                        viewTrack.setVisibility(View.GONE);
                        viewLogistics.setVisibility(View.GONE);
                    }
                    setOKTextStyle(false);
                    tvOk.setText("删除订单");
                    tvCancel.setVisibility(View.VISIBLE);
                    tvCancel.setText("联系客服");
                    break;
            }
        }
        return status;
    }

    /**
     * 格式化json数组标签
     * 并用","连接
     *
     * @param tags json标签
     */
    private String connectTags(String tags) {
        // Joins the array items in order with commas; for example, ["a","b","c"] gives "a,b,c" and
        // an empty array gives "". Text that is not a JSON array fails in the constructor, so the
        // stack trace is printed and "" is returned.
        String string = "";
        try {
            JSONArray jsonArray = new JSONArray(tags);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (i == 0) {
                    string = jsonArray.get(i).toString();
                } else {
                    string = string + "," + jsonArray.get(i).toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return string;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long click, so the normal click on viewTrack does not also
        // fire on release; other views return false.
        boolean flag = true;
        switch (v.getId()) {
            case R.id.view_track:
                //复制物流单号
                KeyBoardUtils.copyToBorad(this, tvTrackNo.getText()
                        .toString());
                Toast.makeText(this, "快递单号已复制到剪贴板", Toast.LENGTH_SHORT)
                        .show();
                break;
            case R.id.tv_recipient_address:
                //复制收货地址
                String address = tvAddress.getText().toString();
                // Strips the label prefix that DetailRequest puts before the address, so only the
                // address itself is copied.
                KeyBoardUtils.copyToBorad(this, address.substring("收货地址：".length()));
                Toast.makeText(this, "收货地址已复制到剪贴板", Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }
}
