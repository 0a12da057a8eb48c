/*
 * Shows one product's detail page: it reads the product id from the starting Intent and the login
 * values from shared preferences, then posts a signed request to the product/detail endpoint. The
 * response fills the title, prices, brand, condition, tags, image pager, video tile,
 * recommended-product grid and instrument panel, and sets the bottom bar from the product status.
 * The flow runs onCreate → getUserInfo → finid → Init → DetailRequest. The response also sets
 * isSelf, is_favorite, send_user_id and send_user_name, which the click handlers and the More menu
 * read, so clicks made before it arrives act on the field defaults. Clicks lead to chat, ordering,
 * favoriting, sharing, editing, deleting or reporting, with branches chosen by whether the viewer
 * is the poster.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.BusinessPublishResultGridAdapter;
import com.dordelio.post.page.PageUtil.TransferPageDetailsImageUtil;
import com.dordelio.post.page.PageUtil.TransferPageDetailsInstrument;
import com.dordelio.post.page.RongCould.RongCouldToChat;
import com.dordelio.post.ui.FGVideo.PlayActivity;
import com.dordelio.post.ui.FlowLayout;
import com.dordelio.post.ui.ScaleView.HackyViewPager;
import com.dordelio.post.ui.SelectPopupWindow;
import com.dordelio.post.ui.SharePopupWindow;
import com.dordelio.post.umeng.ShareInfo;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.InterfaceUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.KeyBoardUtils;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.ToolUtil;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class WantSellDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate, so it always points at the most recently created instance; opening a
     * recommended product from the grid replaces it with the new page.
     */
    public static WantSellDetailActivity activity;
    /**
     * Created anew each time the More menu opens; the item listener dismisses it after handling
     * any position.
     */
    private SelectPopupWindow selectPopupWindow;
    //上下文
    private BaseApplication mApplication;
    //控件申明---Title
    private TextView transfer_sendtime, transfer_back/*返回*/,
            transfer_guarantee_zt/*担保*/, transfer_collect/*收藏*/, tranfer_more_view/*更多*/,
            transfer_want_bug_ic/*我要买*/, transferg_video_ic/*视频*/, transfer_information_ic/*点击进入器材信息*/,
            transfer_video_ic_bg, dic_icon, custom_service/*客服*/;

    //Content
    private ImageView tranfer_video_item_img, head_iamge;
    /**
     * These are touch areas wired to onClick in Init; each is matched there by view id.
     */
    private View instrument_message, transfer_back_view, custom_service_view;
    private HackyViewPager viewPager;
    private TextView transfer_title;
    private View tranfer_video_view;
    private TextView transfer_price, transfer_original/*原价*/,
            send_name, transfer_chat, transfe_details_text,/*详情*/ transfer_category_text, transfer_condition,
            transfer_model, transfer_brand/*品牌*/, transfer_model_name/*型号*/, transfer_addresss;
    private GridView transfer_page_gridview;
    private TextView transfer_grid_text;
    private BusinessPublishResultGridAdapter TransferGridAdapter;
    private List<Map<String, Object>> TransferGridMap = new ArrayList<>();
    /**
     * userId and openKey are reloaded from shared preferences and used to sign the detail request;
     * share_url is filled from the response.
     */
    private String userId = "", openKey = "", share_url;
    /**
     * Poster identity from the response: chat targets it, and isSelf compares it with userId; the
     * avatar click refuses to open the profile while send_user_id is still empty.
     */
    private String send_user_id = "", send_user_name = "";
    //TopView
    private View viewGuarantee;
    private DisplayImageOptions optionsImage;
    /**
     * Built in finid with transaction_id and used for the favorite toggle and the confirm dialogs
     * for "ToTopRequest" and "DeleteRequest"; it is a different instance from
     * transferPageDetailsInstrument.
     */
    private TransferPageDetailsInstrument TransferPageDetailsRequest;
    /**
     * The instrument list from the response; only element 0 is shown, and the instrument click
     * sends that same element's instrument_id.
     */
    private List<Map<String, Object>> InstrumentsMap;
    /**
     * Videouri starts empty, so tapping the video tile before the response arrives only shows a
     * toast; is_favorite must be set before BottomsetText runs, because SetBottomview reads it.
     */
    private String Videouri = "", is_favorite;
    private int Length = 0;
    /**
     * Holds one URL string per entry of product_pics, sized to Length, and is handed to the image
     * pager helper.
     */
    private String[] Imguirstr = null;
    private TransferPageDetailsImageUtil transferPageDetailsImageUtil;
    private FlowLayout business_tab_list_view;
    /**
     * Favorite icon colors: COLOR1 when is_favorite is "1", COLOR3 otherwise.
     */
    private int COLOR1 = Color.parseColor("#DD3333");
    private int COLOR3 = Color.parseColor("#4A4A4A");
    //分享参数信息
    private String shareTitle, shareImage, shareContent, transaction_id;
    private String title;
    /**
     * True only when the logged-in userId equals the poster's user_id; every branch that uses it
     * also requires a non-empty userId before treating the viewer as the poster.
     */
    private boolean isSelf = false;
    /**
     * Built only when the response carries at least one instrument, from element 0 of that list.
     */
    private TransferPageDetailsInstrument transferPageDetailsInstrument;

    private String service_id;
    private String service_name;
    private RongCouldToChat rongCouldToChat;

    /**
     * The order of these steps matters: transaction_id and the login values must be read before
     * finid, which passes them to the request helper and the chat helper. mApplication must also
     * be set first, because finid hands it to TransferPageDetailsInstrument. Init runs last, since
     * it attaches listeners to views that finid looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Turns on the video player library's debug logging before the activity is set up.
        Debuger.enable();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_page_details);
        activity = this;
        // The product id for this page; the grid click reuses this same extra name to open a
        // recommended product.
        transaction_id = getIntent().getStringExtra("transaction_id");
        // Must run before finid, so that the chat helper created there receives the current
        // userId.
        getUserInfo();
        mApplication = (BaseApplication) getApplication();
        finid();
        Init();
    }

    /**
     * Reads the credentials and customer-service account from the "login_info" preferences. The
     * string prefix forces userId and openKey to be String values; the service fields are stored
     * as returned.
     */
    private void getUserInfo() {
        userId = "" + Mysharedpreference.getstring(this, "login_info", "user_id");
        openKey = "" + Mysharedpreference.getstring(this, "login_info", "open_key");
        service_id = Mysharedpreference.getstring(this, "login_info", "service_user_id");
        service_name = Mysharedpreference.getstring(this, "login_info", "service_nickname");
    }

    /**
     * Binds every view by id, builds the grid adapter over the shared TransferGridMap list and
     * creates the request and chat helpers. It ends by making the image area square.
     */
    private void finid() {
        transfer_video_ic_bg = (TextView) findViewById(R.id.transfer_video_ic_bg);

        transfer_back = (TextView) findViewById(R.id.transfer_back);
        transfer_guarantee_zt = (TextView) findViewById(R.id.transfer_guarantee_zt);
        transfer_collect = (TextView) findViewById(R.id.transfer_collect);
        tranfer_more_view = (TextView) findViewById(R.id.tranfer_more_view);
        transfer_want_bug_ic = (TextView) findViewById(R.id.transfer_want_bug_ic);
        transferg_video_ic = (TextView) findViewById(R.id.transferg_video_ic);
        transfer_information_ic = (TextView) findViewById(R.id.transfer_information_ic);

        /*中间内容*/
        viewPager = (HackyViewPager) findViewById(R.id.transfer_image);
        tranfer_video_view = findViewById(R.id.tranfer_video_view);
        tranfer_video_item_img = (ImageView) findViewById(R.id.tranfer_video_item_img);
        transfer_original = (TextView) findViewById(R.id.transfer_original);/*原价*/
        transfer_price = (TextView) findViewById(R.id.transfer_price);/*标价*/
        transfer_title = (TextView) findViewById(R.id.transfer_title);/*标题*/
        send_name = (TextView) findViewById(R.id.send_name);/*发布者*/
        head_iamge = (ImageView) findViewById(R.id.transfer_photo_img);/*发布者头像*/
        transfer_chat = (TextView) findViewById(R.id.transfer_chat);/*聊一聊*/
        transfe_details_text = (TextView) findViewById(R.id.transfe_details_text);/*详情*/

        /*Top--Content*/
        viewGuarantee = findViewById(R.id.view_guarantee);
        instrument_message = findViewById(R.id.instrument_message);
        business_tab_list_view = (FlowLayout) findViewById(R.id.business_tab_list_view);
        transfer_buy = findViewById(R.id.transfer_buy);
        transfer_category_text = (TextView) findViewById(R.id.transfer_category_text);
        transfer_model = (TextView) findViewById(R.id.transfer_model);
        transfer_brand = (TextView) findViewById(R.id.transfer_brand);
        transfer_condition = (TextView) findViewById(R.id.transfer_condition);
        transfer_addresss = (TextView) findViewById(R.id.transfer_addresss);
        transfer_sendtime = (TextView) findViewById(R.id.transfer_sendtime);
        transfer_model_name = (TextView) findViewById(R.id.transfer_model_name);

        //推荐商品***********************************
        transfer_down_linear = findViewById(R.id.transfer_down_linear);
        transfer_grid_text = (TextView) findViewById(R.id.transfer_grid_text);
        transfer_page_gridview = (GridView) findViewById(R.id.transfer_page_gridview);

        transfer_want_bug_text = (TextView) findViewById(R.id.transfer_want_bug_text);
        transfer_other_text = (TextView) findViewById(R.id.transfer_other_text);/*无效信息字体*/
        dic_icon = (TextView) findViewById(R.id.dic_icon);
        transfer_back_view = findViewById(R.id.transfer_back_view);
        transfer_image_view = findViewById(R.id.transfer_image_view);
        custom_service = (TextView) findViewById(R.id.custom_service);
        custom_service_view = findViewById(R.id.custom_service_view);
        //初始化适配器
        TransferGridAdapter = new BusinessPublishResultGridAdapter(WantSellDetailActivity.this, TransferGridMap, MYTypeface.myTypeface(getApplicationContext()), 10);
        // The adapter holds TransferGridMap itself, so the response later appends to that list and
        // calls notifyDataSetChanged instead of replacing the adapter.
        transfer_page_gridview.setAdapter(TransferGridAdapter);
        /*Request*/
        TransferPageDetailsRequest = new TransferPageDetailsInstrument(this, mApplication, transaction_id);
        /*融云会话*/
        rongCouldToChat = new RongCouldToChat(this,userId);

        //字体设置
        MYTypeface.myTypeface(this, transfer_video_ic_bg, transfer_back, transfer_guarantee_zt,
                transfer_collect, tranfer_more_view, transfer_want_bug_ic, transferg_video_ic,
                transfer_information_ic, dic_icon, custom_service);

        // Makes the image area a square at full screen width; on a 1080 px wide screen it becomes
        // 1080 by 1080.
        ViewGroup.LayoutParams params = transfer_image_view.getLayoutParams();
        params.width = ToolUtil.getScreenWidth(getApplicationContext());
        params.height = params.width;
        transfer_image_view.setLayoutParams(params);

    }

    /**
     * Loads the image options before starting the request, because the response handler passes
     * optionsImage to every image load; it then attaches the click listeners.
     */
    private void Init() {
        optionsImage = mApplication.initDisplayImageOptions();
        DetailRequest(transaction_id);
        viewGuarantee.setOnClickListener(this);
        transfer_chat.setOnClickListener(this);
        transfer_buy.setOnClickListener(this);
        tranfer_more_view.setOnClickListener(this);
        transfer_collect.setOnClickListener(this);
        head_iamge.setOnClickListener(this);
        tranfer_video_view.setOnClickListener(this);
        instrument_message.setOnClickListener(this);
        transfer_back_view.setOnClickListener(this);
        custom_service_view.setOnClickListener(this);
        transfer_title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the current title text to the clipboard and shows a short toast.
                KeyBoardUtils.copyToBorad(WantSellDetailActivity.this, transfer_title.getText().toString());
                Toast.makeText(WantSellDetailActivity.this, "评论内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
                // Returning false leaves the long-press unconsumed, so any other long-click
                // handling on the view still runs.
                return false;
            }
        });

        // Opens another instance of this same page for the tapped recommended product. Its
        // product_id becomes the new page's transaction_id, so pages stack up on the back stack.
        transfer_page_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The shared double-click guard drops a tap that follows too quickly, which keeps
                // one touch from opening two pages.
                if (!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(WantSellDetailActivity.this,
                            WantSellDetailActivity.class);
                    intent.putExtra("transaction_id", "" + TransferGridMap.get(position).get("product_id"));
                    startActivity(intent);
                }
            }
        });
    }

    /*商品详情Request*/
    private void DetailRequest(final String id) {
        // Reloads the login values, shows the loading view and posts page 1 with 10 items per page
        // for the product id. All view filling happens in reqSuccess; reqError only hides the
        // loading view.
        getUserInfo();
        mApplication.baseViewLoadingshow(this);
        String time = "" + (System.currentTimeMillis() / 1000);
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("perpage", "10");
        params.put("product_id", id);
        params.put("uid", userId);
        params.put("timestamp", time);
        // The signature is the MD5 of userId, the seconds timestamp and openKey joined in that
        // order; for userId "12", time "1000" and openKey "k", the hashed input is "121000k".
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(this) {
            @Override
            public void reqSuccess(final String response) {
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> DataMap = JsonUtil.getMapForJson(response);
                // pasrseMessage decides whether the response counts as a success; when it returns
                // false, none of the fields or views below change.
                if (JsonUtil.pasrseMessage(DataMap, WantSellDetailActivity.this)) {
                    // Keeps the parsed map and the raw response text; the edit menu item checks
                    // the map is non-empty and passes the raw text to the publish screen.
                    EditMapUser = DataMap;
                    EditorString = response;
                    shareTitle = "" + DataMap.get("share_title");
                    shareImage = "" + DataMap.get("share_cover_url");
                    share_url = "" + DataMap.get("share_url");
                    Map<String, Object> DetailMap = JsonUtil.getMapForJson("" + DataMap.get("product"));
                    String product_necklace_name = "" + DetailMap.get("product_necklace_name");
                    String product_brand_nickname = "" + DetailMap.get("product_brand_nickname");
                    String product_brand_name = "" + DetailMap.get("product_brand_name");

                    // Without a nickname, the brand shows the name alone. With one, it shows
                    // "name/nickname", for example "A/B". In both cases an empty brand name shows
                    // "未知", even when a nickname exists.
                    if (StringUtils.isEmpty(product_brand_nickname))
                        transfer_brand.setText(StringUtils.isEmpty(product_brand_name) ? "未知" : product_brand_name);
                    else
                        transfer_brand.setText(StringUtils.isEmpty(product_brand_name) ? "未知" : (product_brand_name + "/" +
                                product_brand_nickname));
                    transfer_condition.setText(StringUtils.isEmpty(product_necklace_name) ? "未知" : product_necklace_name);
                    String product_model_name = "" + DetailMap.get("product_model_name");
                    transfer_model.setText(StringUtils.isEmpty(product_model_name) ? "未知" : product_model_name);
                    title = "" + DetailMap.get("product_title");
                    shareContent = "" + DetailMap.get("product_content");
                    send_user_name = "" + DetailMap.get("user_nickname");
                    send_user_id= "" + DetailMap.get("user_id");
                    transfer_sendtime.setText(StringUtils.getTimeDateString("" + DetailMap.get("product_created_at")));
                    transfer_addresss.setText(DetailMap.get("product_province_name") + " | " + DetailMap.get("product_city_name"));
                    transfer_category_text.setText(DetailMap.get("product_class_name") + " — " + DetailMap.get("product_style_name"));
                    transfe_details_text.setText(shareContent);

                    // The poster viewing their own product gets no chat button, and isSelf is set
                    // before BottomsetText so the bottom bar is laid out for the poster.
                    if (userId.equals(send_user_id)) {
                        transfer_chat.setVisibility(View.GONE);
                        isSelf = true;
                    } else {
                        transfer_chat.setVisibility(View.VISIBLE);
                        isSelf = false;
                    }
                    is_favorite = "" + DetailMap.get("is_favorite");
                    // Runs after isSelf and is_favorite are set, because the bottom bar setup
                    // reads both.
                    BottomsetText("" + DetailMap.get("product_status"));
                    mApplication.imageLoader.displayImage("" + DetailMap.get("user_avatar_url"), head_iamge, optionsImage);
                    send_name.setText(send_user_name);
                    transfer_title.setText(title);
                    transfer_price.setText("" + DetailMap.get("product_price"));
                    String price_orugin = "" + DetailMap.get("product_price_origin");
                    // The original price is hidden when it is empty or exactly "0"; otherwise it
                    // is shown with a strike-through, such as "原价:199" beside the current price.
                    if (StringUtils.isEmpty(price_orugin) || price_orugin.equals("0")) {
                        transfer_original.setVisibility(View.GONE);
                    } else {
                        transfer_original.setVisibility(View.VISIBLE);
                        transfer_original.setText("原价:" + DetailMap.get("product_price_origin"));
                        transfer_original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    // Sets the model label's minimum line count to the current line count of the
                    // model value.
                    transfer_model_name.setMinLines(transfer_model.getLineCount());
                    mFlowLayouinitData("" + DetailMap.get("product_tags"));
                    Videouri = "" + DetailMap.get("product_video_url");
                    // The video tile is made visible and its cover loaded only when a video URL is
                    // present; otherwise its visibility stays as the layout set it.
                    if (!StringUtils.isEmpty(Videouri)) {
                        tranfer_video_view.setVisibility(View.VISIBLE);
                        mApplication.imageLoader.displayImage("" + DetailMap.get("product_video_cover_url"),
                                tranfer_video_item_img, optionsImage);
                    }
                    // Copies each entry of product_pics into Imguirstr and builds the pager with
                    // the response's image_uri value. If product_pics does not parse as a JSON
                    // array, the exception is printed and no pager is built.
                    try {
                        JSONArray array = new JSONArray("" + DetailMap.get("product_pics"));
                        Length = array.length();
                        Imguirstr = new String[Length];
                        for (int i1 = 0; i1 < Length && Length > 0; i1++) {
                            Imguirstr[i1] = array.get(i1).toString();
                        }
                        String ImageCompressType = "" + DataMap.get("image_uri");
                        transferPageDetailsImageUtil = new TransferPageDetailsImageUtil(Imguirstr, WantSellDetailActivity.this,
                                optionsImage, viewPager, ImageCompressType);
                        transferPageDetailsImageUtil.initViewPager();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Recommended products are appended to the adapter's list. When none are
                    // returned, the heading and the grid are both hidden.
                    List<Map<String, Object>> ProductsMap = JsonUtil.getlistForJson("" + DataMap.get("products"));
                    if (ProductsMap != null && ProductsMap.size() > 0) {
                        TransferGridMap.addAll(ProductsMap);
                        TransferGridAdapter.notifyDataSetChanged();
                    } else {
                        transfer_grid_text.setVisibility(View.GONE);
                        transfer_page_gridview.setVisibility(View.GONE);
                    }
                    /*取出器材图像资料*/
                    InstrumentsMap = JsonUtil.getlistForJson("" + DataMap.get("instruments"));
                    System.out.println("--" + InstrumentsMap);
                    // The instrument panel appears only when at least one instrument came back,
                    // and it is filled from the first entry alone.
                    if (InstrumentsMap != null && InstrumentsMap.size() > 0) {
                        instrument_message.setVisibility(View.VISIBLE);
                        transferPageDetailsInstrument = new TransferPageDetailsInstrument(WantSellDetailActivity.this,
                                InstrumentsMap.get(0), optionsImage, mApplication);
                        transferPageDetailsInstrument.SetDate();
                    } else {
                        instrument_message.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
            }
        };
        // The endpoint path doubles as the request's tag for the Volley helper.
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "product/detail", params, volleyRequest,
                "product/detail");
    }

    //TabList数据配置
    private void mFlowLayouinitData(String Typestring) {
        // Builds the tag chips: each product_tag_name gets its own TextView, inflated without
        // attaching, so the FlowLayout's parameters are used, and then added to the FlowLayout.
        List<Map<String, Object>> liststring = JsonUtil.getlistForJson(Typestring);
        List<TextView> teList = new ArrayList<>();
        LayoutInflater mInflater = LayoutInflater.from(this);
        for (int i = 0; i < liststring.size(); i++) {
            TextView tv = (TextView) mInflater.inflate(R.layout.business_tab_item_text,
                    business_tab_list_view, false);
            tv.setText(liststring.get(i).get("product_tag_name").toString());
            business_tab_list_view.addView(tv);
            teList.add(tv);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click in this handler goes through the shared double-tap guard first, so a quick
        // second tap is ignored.
        if (!CommonUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.view_guarantee://平台担保信息
                    // Opens the in-app web page for the guarantee terms, passing its title, URL
                    // and a false "type" flag.
                    Intent intent = new Intent(this, BannerActivity.class);
                    intent.putExtra("title", "POST平台担保服务说明");
                    intent.putExtra("link_url", "http://www.app-vendor.example/product/detail/agreement/");
                    intent.putExtra("type", false);
                    startActivity(intent);
                    break;

                case R.id.transfer_photo_img://点击个人信息进入个人的页面
                    if (StringUtils.isEmpty(send_user_id)) {
                        MyToast.showToast(this, "发送者信息为空，请等待加载完成！");
                    } else {
                        InterfaceUtils.toMyAccount(this, send_user_id);
                    }
                    break;
                case R.id.transfer_chat://聊天
                    // Chat requires a logged-in, complete account and opens a conversation with
                    // the poster, tagged with this product id.
                    if(InterfaceUtils.isLoginAndCompelete(this)) {
                        rongCouldToChat.ToChat(send_user_id, send_user_name, transaction_id);
                    }
                    break;
                case R.id.transfer_back_view:
                    onBackPressed();
                    break;
                // Opens a chat with the customer-service account read from preferences, with an
                // empty product tag.
                case R.id.custom_service_view:
                    if(InterfaceUtils.isLoginAndCompelete(this)){
                        rongCouldToChat.ToChat(service_id,service_name,"");
                    }
                    break;
                case R.id.tranfer_video_view://视频播放
                    if (StringUtils.isEmpty(Videouri)) {
                        MyToast.showToast(this, "正在准备视频链接！");
                    } else {
                        Intent intent1 = new Intent(this, PlayActivity.class);
                        intent1.putExtra("VideoUrl", Videouri);
                        startActivity(intent1);
                    }
                    break;
                case R.id.instrument_message://器材信息
                    // Opens details for the same first instrument shown in the panel; with no
                    // instruments loaded, the tap does nothing.
                    if (InstrumentsMap != null && InstrumentsMap.size() > 0) {
                        Intent intent1 = new Intent(this, InstrumentMessagePageActivity.class);
                        intent1.putExtra("instrument_id", "" + InstrumentsMap.get(0).get("instrument_id"));
                        startActivity(intent1);
                    }
                    break;

                case R.id.transfer_collect://收藏
                    // For the poster, this button is relabeled as share in SetBottomview, so it
                    // shares. Other users toggle the favorite through the request helper, which
                    // receives the button to update.
                    if (isSelf && !StringUtils.isEmpty(userId)) {
                        share();
                    } else {
                        if (InterfaceUtils.isLoginAndCompelete(this))
                            TransferPageDetailsRequest.ToCollection(transfer_collect);
                    }
                    break;
                case R.id.transfer_buy: //buy
                    // Login is checked first. The poster gets a confirm dialog for the
                    // "ToTopRequest" action; other users go to order confirmation, but only when a
                    // product id is present.
                    if (InterfaceUtils.isLoginAndCompelete(this)) {
                        if (isSelf && !StringUtils.isEmpty(userId)) {/*是自己发布的置顶请求*/
                            TransferPageDetailsRequest.TransferDialog("是否确定要进行置顶操作？", "ToTopRequest");
                        } else {/*结算金额相关的*/

                            if(StringUtils.isEmpty(transaction_id)){
                                MyToast.showToast(this, "商品信息准备失败，请返回之后再次进入试一试！");
                            }else {
                                Intent intent1 = new Intent(this, CommitOrderActivity.class);
                                intent1.putExtra("transaction_id", transaction_id);
                                startActivity(intent1);
                            }
                        }
                    }
                    break;

                case R.id.tranfer_more_view://更多
                    // send_user_name is filled only by a successful response, so the More menu
                    // cannot open before details load.
                    if(!StringUtils.isEmpty(send_user_name)){
                        MoreListener();
                    }
                    break;
            }
        }
    }

    /**
     * Builds the More menu. The poster gets two items (edit, delete), and any other viewer gets
     * three (share, report, contact customer service). The listener acts by list position, so the
     * order of the add calls must match the switch cases.
     */
    private void MoreListener(){
        List<String> list = new ArrayList<>();
        if (isSelf && !StringUtils.isEmpty(userId)) {
            list.add("编辑");
            list.add("删除");
        }else {
            list.add("分享");
            list.add("报错");
            list.add("联系不上卖家？");
        }
        selectPopupWindow = new SelectPopupWindow(WantSellDetailActivity.this, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0://自己：编辑；用户：分享
                        // Position 0 means edit for the poster and share for other users. Editing
                        // also needs a non-empty EditMapUser, which is cleared on back and
                        // destroy.
                        if (isSelf && !StringUtils.isEmpty(userId)) {
                            if (InterfaceUtils.isLoginAndCompelete(WantSellDetailActivity.this)) {
                                if (EditMapUser != null && EditMapUser.size() > 0) {
                                    Intent intent1 = new Intent(WantSellDetailActivity.this, TransferPublishOneActivity.class);
                                    intent1.putExtra("EditorString", EditorString);
                                    startActivity(intent1);
                                } else {
                                    MyToast.showToast(WantSellDetailActivity.this,"对不起数据没有准备就绪，不能编辑，请重新进入并且");
                                }
                            }
                        }else {
                            share();
                        }
                        break;
                    case 1://自己：删除；用户：举报
                        // Position 1: the poster confirms deletion through the "DeleteRequest"
                        // dialog, while other users open the report screen for this product.
                        if(InterfaceUtils.isLoginAndCompelete(WantSellDetailActivity.this)) {
                            if (isSelf && !StringUtils.isEmpty(userId)) {
                                TransferPageDetailsRequest.TransferDialog("是否确定删除该商品，该操作将无法撤回！", "DeleteRequest");
                            } else {
                                if (InterfaceUtils.isLoginAndCompelete(WantSellDetailActivity.this)) {
                                    Intent intent2 = new Intent(WantSellDetailActivity.this, ReportedErrorActivity.class);
                                    intent2.putExtra("transaction_id", transaction_id);
                                    // Report type "3" is passed to the report screen along with
                                    // the product id.
                                    intent2.putExtra("report_type", "3");
                                    startActivity(intent2);
                                }
                            }
                        }

                        break;
                    case 2://仅用户：联系不上卖家
                        // Position 2 exists only in the three-item list for non-posters, so only
                        // they can reach the customer-service chat from here.
                        if(InterfaceUtils.isLoginAndCompelete(WantSellDetailActivity.this)){
                            rongCouldToChat.ToChat(service_id,service_name,"");
                        }
                        break;
                }
                // Dismisses the popup after any position, including one that was refused by the
                // login check.
                selectPopupWindow.dismiss();
            }
        });
        // Both popups are anchored to the page's root view, at the bottom center.
        selectPopupWindow.showAtLocation((View) findViewById(R.id.transfer_page_details_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Builds the share payload from the title, share title, content, cover image and share URL
     * saved from the response, then shows the share popup at the bottom.
     */
    private void share() {
        ShareInfo shareInfo = new ShareInfo(title, shareTitle, shareContent, "",
                shareImage, share_url, 2);
        shareWindow = new SharePopupWindow(WantSellDetailActivity.this, shareInfo);
        shareWindow.showAtLocation((View) findViewById(R.id.transfer_page_details_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Passes every activity result to the share SDK so that its share callbacks can finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The fields below are assigned in finid, the response handler or share().
     */
    private SharePopupWindow shareWindow;
    private View transfer_image_view;
    /**
     * transfer_buy is the main action area; its label and icon are the want-buy text and icon
     * views, which SetBottomview switches between modes.
     */
    private View transfer_down_linear,/*button分界线*/ transfer_buy;
    private TextView transfer_other_text, transfer_want_bug_text;
    private String EditorString = "";
    /**
     * Starts empty and is filled only by a successful response; the edit item refuses to open the
     * publish screen while it is empty.
     */
    private Map<String, Object> EditMapUser = new HashMap<>();

    /*底部Button文字设置*/
    private void SetBottomview(boolean isSelf, String status) {
        // The isSelf parameter shadows the field. The three bottom buttons are made visible first,
        // then labeled for the poster or for another user.
        tranfer_more_view.setVisibility(View.VISIBLE);
        transfer_collect.setVisibility(View.VISIBLE);
        transfer_buy.setVisibility(View.VISIBLE);
        if (isSelf && !StringUtils.isEmpty(userId)) {
            // For the poster during a trade (status "7", marked 交易中 in the code), the bar gets the
            // inactive background and shows the "交易中" overlay text. Any other status that reaches
            // here relabels the buttons as refresh, more and share.
            if ("7".equals(status)) {/*正在交易*/
                transfer_down_linear.setBackgroundDrawable(getResources().getDrawable(R.mipmap.un_down_view_bg));
                transfer_other_text.setVisibility(View.VISIBLE);
                transfer_other_text.setText("交易中");
            } else {
                transfer_want_bug_ic.setText(R.string.post_refresh_ic);
                transfer_want_bug_text.setText("推一下");
                tranfer_more_view.setText(R.string.moer_zt_ic);

                //收藏
                transfer_collect.setText(R.string.share_ic);
            }
        } else {
            // is_favorite is compared as text: only "1" shows the filled icon in COLOR1, and any
            // other value shows the outline icon in COLOR3.
            if (is_favorite.equals("1")) {
                transfer_collect.setText(R.string.transfer_already_collect_ic);
                transfer_collect.setTextColor(COLOR1);
            } else {
                transfer_collect.setText(R.string.transfer_collect_ic);
                transfer_collect.setTextColor(COLOR3);
            }
            tranfer_more_view.setText(R.string.moer_zt_ic);

            transfer_want_bug_ic.setText(R.string.want_buy_icon);
            transfer_want_bug_text.setText("我想要");
        }
    }

    /*设置底部Button属性*/
    private void BottomsetText(String status) {
        // Only statuses "1" and "7" get an active bottom bar. Every other status gets the inactive
        // background and the overlay text.
        if (status.equals("1") || status.equals("7")) {
            SetBottomview(isSelf, status);
        } else {
            transfer_down_linear.setBackgroundDrawable(getResources().getDrawable(R.mipmap.un_down_view_bg));
            transfer_other_text.setVisibility(View.VISIBLE);
            // Statuses "2" to "6" each set their own overlay label. Any other value still shows
            // the overlay and the inactive background but leaves the overlay text as it was.
            switch (status) {
                case "2":// 审核中
                    transfer_other_text.setText("审核中");
                    break;
                case "3":// 审核失败
                    transfer_other_text.setText("审核失败");
                    break;
                case "4":// 已出售
                    transfer_other_text.setText("已出售");
                    break;
                case "5":// 已下架
                    transfer_other_text.setText("已下架");
                    break;
                case "6":// 交易关闭
                    transfer_other_text.setText("交易关闭");
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the stored response map before leaving the page.
        EditMapUser.clear();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears the map again on destroy, since the activity can end without a back press.
        EditMapUser.clear();
        super.onDestroy();
    }
}
