/*
 * Collects the buyer's shipping details for one product, creates an order and then hands over to
 * payment. onCreate reads login data and the transaction_id extra. buyerRequest then fetches the
 * buyer's saved address together with the product's seller, price and status, and fills the form.
 * The city row opens ChooseAddress for a result, and the returned names and ids are stored for the
 * order. Pressing pay checks the status and recipient name, disables the button and calls
 * createRequest; a successful trade/create opens PaySelectActivity with the returned trade_id, and
 * any failure re-enables the button.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交订单页面
 */
public class CommitOrderActivity extends Activity implements View.OnClickListener {

    /**
     * Set to each instance as it builds its views, so it refers to the most recently created order
     * page.
     */
    public static CommitOrderActivity activity;
    private BaseApplication mApplication;

    /**
     * Request code that routes the ChooseAddress result in onActivityResult.
     */
    private static final int CODE_CHOOSE_ADDRESS = 0x407;

    private ImageView ivBack;
    private ImageView ivHead;
    private TextView tvNick;
    private TextView tvPrice;
    private EditText etRecipient;
    private EditText etPhone;
    private EditText etAddress;
    private EditText et_remake;
    private TextView tvCity;
    private TextView tvChat;
    private TextView tvPay;
    private View viewCity;
    private String userId = "";
    private String openKey = "";
    /**
     * Product id from the launching intent, sent as product_id in both requests and included in
     * the chat string.
     */
    private String transaction_id = "";

    /**
     * Seller id, seller nickname and product status, all empty until buyerRequest succeeds; the
     * avatar click, chat and pay check read them.
     */
    private String send_user_id = "", send_user_name = "", status = "";
    private DisplayImageOptions optionsImage;

    //处理省份id
    private String provinceid = "";
    /**
     * Region ids from ChooseAddress, sent as province_id, city_id and area_id; a level is only
     * written when the returned address includes it.
     */
    private String cityid = "";
    private String countryid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_order);
        initView();
        buyerRequest();
    }

    private void initView() {
        activity = this;
        mApplication = (BaseApplication) getApplication();
        optionsImage = mApplication.initDisplayImageOptions();
        userId = Mysharedpreference.getstring(this, "login_info", "user_id");
        openKey = Mysharedpreference.getstring(this, "login_info", "open_key");
        transaction_id = getIntent().getStringExtra("transaction_id");

        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvChat = (TextView) findViewById(R.id.tv_chart);
        tvPay = (TextView) findViewById(R.id.tv_pay);
        viewCity = findViewById(R.id.view_city);
        ivHead = (ImageView) findViewById(R.id.iv_head);//头像
        tvNick = (TextView) findViewById(R.id.tv_nick);//昵称
        tvPrice = (TextView) findViewById(R.id.tv_price);//价格
        etRecipient = (EditText) findViewById(R.id.et_recipient);
        etPhone = (EditText) findViewById(R.id.et_phone);
        tvCity = (TextView) findViewById(R.id.tv_city);
        etAddress = (EditText) findViewById(R.id.et_address);
        et_remake = (EditText) findViewById(R.id.et_remake);

        ivBack.setOnClickListener(this);//返回方法
        ivHead.setOnClickListener(this);
        tvChat.setOnClickListener(this);//聊天
        viewCity.setOnClickListener(this);//选择城市
        tvPay.setOnClickListener(this);//付款
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_head:
                // Opens the seller's account page; before buyerRequest returns, the user_id extra
                // is an empty string.
                Intent intent = new Intent(this, MyAccountActivity.class);
                intent.putExtra("user_id", send_user_id);
                startActivity(intent);
                break;
            case R.id.tv_chart:
                ToChat();
                break;
            case R.id.view_city:
                Intent intent_city = new Intent(this, ChooseAddress.class);
                // The hasCountry value "1" is passed to ChooseAddress along with the request code.
                intent_city.putExtra("hasCountry", "1");
                startActivityForResult(intent_city, CODE_CHOOSE_ADDRESS);
                break;
            case R.id.tv_pay://选择付款方式
                // Status "7" blocks ordering with a message that the item is sold out but still
                // has unpaid orders.
                if ("7".equals(status)) {
                    Toast.makeText(this, "该商品已被拍完，但还有未付款订单，请稍后再来看看，可能还有机会哦！", Toast.LENGTH_SHORT).show();
                } else {
                	// A recipient name shorter than two characters is rejected before anything is
                	// sent; otherwise pay is disabled so a second tap cannot create a second order
                	// while the first is pending.
                	if(etRecipient.getText().toString().length()<2){
                		Toast.makeText(this, "收件人姓名不正确！", Toast.LENGTH_SHORT).show();
                	}else{
                        tvPay.setEnabled(false);
                        createRequest();
                		
                	}
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so cancelling the picker leaves the previous
        // city text and ids in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_CHOOSE_ADDRESS:
                    String province = data.getStringExtra("province");
                    String city = data.getStringExtra("city");
                    String area = data.getStringExtra("country");
                    
                    // The deepest level present decides the label and which ids are written: with
                    // province P, city C and an empty area, the text becomes "P-C" and only
                    // provinceid and cityid are written.
                    if (StringUtils.isEmpty(city)) {
                        tvCity.setText(province);
                        provinceid = data.getStringExtra("provinceid");
                    } else if (StringUtils.isEmpty(area)) {
                        tvCity.setText(province + "-" + city);
                        provinceid = data.getStringExtra("provinceid");
                        cityid = data.getStringExtra("cityid");
                    } else {
                        tvCity.setText(province + "-" + city + "-" + area);
                        provinceid = data.getStringExtra("provinceid");
                        cityid = data.getStringExtra("cityid");
                        countryid = data.getStringExtra("countryid");
                    }
                    // Switching to the dark text colour marks the row as filled in, as
                    // buyerRequest does for a saved location.
                    tvCity.setTextColor(Color.parseColor("#4A4A4A"));
                    break;
            }
        }
    }

    public void ToChat() {
        if (!CommonUtils.isFastDoubleClick()) {
            // Chat is refused when the seller is the current user and skipped until buyerRequest
            // has set a seller id; the last argument bundles the values as
            // "[nickname,transaction_id]".
            if (userId.equals(send_user_id)) {
                Toast.makeText(this, "不能和自己聊天", Toast.LENGTH_SHORT).show();
            } else {
                if (!StringUtils.isEmpty(send_user_id)) {
                    RongIM.getInstance().startPrivateChat(this,
                            send_user_id,
                            "[" + send_user_name + ","
                                    + transaction_id + "]");
                }
            }
        }
    }

    private void buyerRequest() {
        mApplication.baseViewLoadingshow(this);
        Map<String, String> params = new HashMap<String, String>();
        String time = (System.currentTimeMillis() / 1000) + "";
        params.put("product_id", transaction_id);
        params.put("uid", userId + "");
        params.put("timestamp", time);
        // The signature covers only user id, timestamp in seconds and open key, not product_id.
        params.put("sign", MD5.encode(userId + "" + time + openKey));
        VolleyHandler<String> volleyRequest = (new VolleyHandler<String>(mApplication) {
            @SuppressWarnings("unchecked")
            @Override
            public void reqSuccess(String response) {
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(map, CommitOrderActivity.this)) {
                    // Concatenating "" turns a null value into the text "null", so setText never
                    // receives null.
                    etRecipient.setText(map.get("buyer_fullname") + "");
                    etPhone.setText(map.get("buyer_mobile") + "");
                    if (!StringUtils.isEmpty(map.get("buyer_location") + "")) {
                        tvCity.setTextColor(Color.parseColor("#4A4A4A"));
                        tvCity.setText(map.get("buyer_location") + "");
                    }

                    etAddress.setText(map.get("buyer_address") + "");
                    // Status, seller name and seller id are kept for the pay check, the chat and
                    // the avatar click.
                    status = map.get("product_status") + "";
                    send_user_name = map.get("seller_nickname") + "";
                    send_user_id = map.get("seller_id") + "";
                    String price = map.get("product_price") + "";
                    tvNick.setText(send_user_name);
                    tvPrice.setText("￥" + price);
                    // Prices longer than four characters drop to 24sp, so "1999" keeps the layout
                    // size while "12345" shrinks.
                    if (price.length() > 4) {
                        tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    }
                    if (!StringUtils.isEmpty(map.get("seller_avatar_url") + "")) {
                        mApplication.imageLoader.displayImage(
                                map.get("seller_avatar_url") + "", ivHead,
                                optionsImage);
                    }
                }
            }

            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
                // The loading view is dismissed first, then the error text is shown as a toast.
                Toast.makeText(CommitOrderActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New
                        + "personal/address", params, volleyRequest,
                "personal/address");
    }

    private void createRequest() {
        Map<String, String> params = new HashMap<String, String>();
        String time = (System.currentTimeMillis() / 1000) + "";
        params.put("product_id", transaction_id + "");
        params.put("buyer_fullname", etRecipient.getText() + "");
        params.put("buyer_mobile", etPhone.getText() + "");
        // While the city row still shows its placeholder text, an empty location is sent instead
        // of that text.
        if ("请选择城市".equals(tvCity.getText().toString())) {
            params.put("buyer_location", "");
        } else {
            params.put("buyer_location", tvCity.getText() + "");
        }
        params.put("buyer_address", etAddress.getText() + "");
        params.put("province_id",provinceid + "");//省份
        params.put("city_id", cityid + "");//城市
        params.put("area_id", countryid + "");//区域
        // The order note is sent as typed, even when empty.
        params.put("trade_note", et_remake.getText().toString());
        params.put("uid", userId + "");
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = (new VolleyHandler<String>(
                mApplication) {
            @SuppressWarnings("unchecked")
            @Override
            public void reqSuccess(String response) {
                System.out.println("===response:"+response);
                Log.d("post", "trade/create reqSuccess: " + response);
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                // Success passes the new trade_id to PaySelectActivity and finishes this page, so
                // back does not return to the filled form.
                if (JsonUtil.pasrseMessage(map, CommitOrderActivity.this)) {
                    Intent intent = new Intent(CommitOrderActivity.this, PaySelectActivity.class);
                    intent.putExtra("trade_id", map.get("trade_id") + "");
                    startActivity(intent);
                   finish();
                } else {
                    // Re-enabling pay on any rejection or network error lets the user retry after
                    // onClick disabled the button.
                    tvPay.setEnabled(true);
                }

            }

            @Override
            public void reqError(String error) {
                tvPay.setEnabled(true);
            }
        });
        VolleyHttpRequest.stringRequestPost(
                BaseClient.accessURL_New + "trade/create", params,
                volleyRequest, "trade/create");
    }

}
