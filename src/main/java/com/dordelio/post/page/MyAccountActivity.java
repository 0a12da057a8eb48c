/*
 * Shows a user profile page, either the signed-in user's own or the one named by the "user_id"
 * intent extra, with two switchable content fragments and actions to edit, follow or unfollow,
 * chat and report. onCreate binds the views and decides isSelf, then getMemberInfo posts a signed
 * request and fills the header from the JSON reply, while changeFragment shows the first tab.
 * Every click is routed through onClick: tab labels restyle both label rows and swap fragments,
 * and the track button calls trackRequest, which toggles the follow state on the server and
 * adjusts the follower count kept in fans_num. The fields isTrack, ChatToid, MyName, canUpdateName
 * and fans_num are filled only by network replies, so the actions that read them depend on a reply
 * having arrived.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.BaseFragmentActivity;
import com.dordelio.post.R;
import com.dordelio.post.page.Fragemnt.MyAccountTeamFragment;
import com.dordelio.post.page.Fragemnt.MyTradeFragment;
import com.dordelio.post.ui.FlowLayout;
import com.dordelio.post.ui.pullLayout.PullLayout;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.CustomDialog;
import com.dordelio.post.utils.InterfaceUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.dordelio.post.utils.Volley.VolleyUtil;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAccountActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Index of the fragment last passed to changeFragment; it stays -1 until onCreate makes its
     * first call.
     */
    public int mIndex = -1;
    private BaseApplication mApplication;
    private PullLayout svPullLayout;
    private TextView tvlabelTeam;
    private TextView tvlabelTrade;
    private View viewTrade;
    private View viewTeam;
    private View viewTopTitle;
    private FragmentManager mFragmentManager;
    private MyTradeFragment tradeFragemnt;
    private MyAccountTeamFragment teamFragemnt;
    // 标签
    private FlowLayout TabListView;
    // label下方的横线
    private View lineTrade;
    private View lineTeam;
    private TextView tvAddress;
    private TextView tv_gender_zt, tv_error_zt, tv_correct_zt, tv_post_data_zt, iv_my_account_back_text;
    private TextView tvChart;
    private View view_edit;
    private View view_track;
    private TextView tvUserName;
    private ImageView myaccount_img;
    private DisplayImageOptions optionsImage;
    /**
     * COLOR2 marks the selected tab label and COLOR1 the unselected one. COLOR3 is used for the
     * non-"1" gender icon and the tracking states, and COLOR4 for the "1" gender icon and the
     * not-tracking state.
     */
    private int COLOR1 = Color.parseColor("#9B9B9B");
    private int COLOR2 = Color.parseColor("#4a4a4a");
    private int COLOR3 = Color.parseColor("#DD3333");
    private int COLOR4 = Color.parseColor("#F9F9F9");
    /**
     * One request code shared by the profile editor and the fans list, so a RESULT_OK reply from
     * either reloads the member info.
     */
    private static final int CODE_PERSON = 111;
    /**
     * Filled from the "login_info" preferences and read again before each request, so each request
     * signs with whatever login is stored at that moment. Concatenating with "" turns a null
     * result into the text "null" rather than a null reference.
     */
    private String userId = "";
    private String openKey = "";
    /**
     * Id of the profile being shown; it equals userId when the viewer is looking at their own
     * page.
     */
    private String current_user_id = "";
    private boolean isSelf;
    private TextView tv_track_num;
    private TextView tv_fans_num;
    private View view_track_num;
    private View view_fans_num;
    /**
     * Local follower count. getMemberInfo sets it from the reply, and each trackRequest reply
     * moves it by one, so the counter updates without reloading the whole profile.
     */
    private int fans_num = 0;
    private TextView tv_my_lovers;
    private TextView tv_my_desc;
    private TextView tv_track;
    private String MyName = "";
    /**
     * Empty until getMemberInfo succeeds; the chat click is ignored while it is still empty.
     */
    private String ChatToid = "";
    String canUpdateName = "";
    /**
     * A second row of tab labels, underlines and containers. clickTrade and clickTeam restyle both
     * rows together, so the two rows always show the same selection.
     */
    private TextView tvlabelTrade1;
    private TextView tvlabelTeam1;
    private View lineTrade1;
    private View lineTeam1;
    private View viewTrade1;
    private View viewTeam1;
    /**
     * Follow state from the last reply. Only the value "0" sends a follow request at once; any
     * other value, including the empty start value before the profile has loaded, asks for
     * confirmation first.
     */
    private String isTrack = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before getMemberInfo and changeFragment because it sets
        // current_user_id, mApplication, mFragmentManager and every view that the reply writes to.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        initView();
        initialize();
        initRequestQueue();
        getMemberInfo();
        changeFragment(BUSINESSPAGE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's start to the analytics agent on each resume; onPause reports its
        // end, so the two calls stay paired.
        MobclickAgent.onPageStart("MyAccountActivity");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyAccountActivity");
        MobclickAgent.onPause(this);
    }

    private void initialize() {
        initRequestQueue();
    }

    private void initRequestQueue() {
        VolleyUtil.initialize(getApplicationContext());
    }

    private void initView() {
        MainActivity.page_action = "";
        userId = Mysharedpreference.getstring(this, "login_info", "user_id") + "";
        openKey = Mysharedpreference.getstring(this, "login_info", "open_key") + "";
        mApplication = (BaseApplication) getApplication();
        mFragmentManager = getSupportFragmentManager();
        optionsImage = mApplication.initDisplayImageOptions();
        iv_my_account_back_text = (TextView) findViewById(R.id.iv_my_account_back_text);
        tv_error_zt = (TextView) findViewById(R.id.tv_error_zt);
        tv_gender_zt = (TextView) findViewById(R.id.tv_gender_zt);
        tv_correct_zt = (TextView) findViewById(R.id.tv_correct_zt);
        tv_post_data_zt = (TextView) findViewById(R.id.tv_post_data_zt);
        MYTypeface.myTypeface(this, iv_my_account_back_text, tv_error_zt, tv_gender_zt, tv_correct_zt, tv_post_data_zt);
        myaccount_img = (ImageView) findViewById(R.id.iv_my_account_head);
        svPullLayout = (PullLayout) findViewById(R.id.myaccount_pulllayout);
        svPullLayout.setOnClickListener(this);
        viewTopTitle = findViewById(R.id.my_account_back);
        viewTopTitle.setOnClickListener(this);
        viewTrade = findViewById(R.id.ll_personal_trade);
        viewTeam = findViewById(R.id.ll_personal_team);
        viewTrade1 = findViewById(R.id.ll_personal_trade1);
        viewTeam1 = findViewById(R.id.ll_personal_team1);
        view_fans_num = findViewById(R.id.view_fans_num);
        view_track_num = findViewById(R.id.view_track_num);
        viewTrade.setOnClickListener(this);
        viewTeam.setOnClickListener(this);
        viewTrade1.setOnClickListener(this);
        viewTeam1.setOnClickListener(this);
        view_fans_num.setOnClickListener(this);
        view_track_num.setOnClickListener(this);
        tv_track = (TextView) findViewById(R.id.tv_track);
        tv_track_num = (TextView) findViewById(R.id.tv_track_num);
        tv_fans_num = (TextView) findViewById(R.id.tv_fans_num);
        tv_my_lovers = (TextView) findViewById(R.id.tv_my_lovers);
        tv_my_desc = (TextView) findViewById(R.id.tv_my_desc);
        tvUserName = (TextView) findViewById(R.id.tv_my_account_name);
        tvlabelTrade = (TextView) findViewById(R.id.tv_lable_trade);
        tvlabelTeam = (TextView) findViewById(R.id.tv_lable_team);
        lineTrade = findViewById(R.id.view_trade);
        lineTeam = findViewById(R.id.view_team);
        tvlabelTrade1 = (TextView) findViewById(R.id.tv_lable_trade1);
        tvlabelTeam1 = (TextView) findViewById(R.id.tv_lable_team1);
        lineTrade1 = findViewById(R.id.view_trade1);
        lineTeam1 = findViewById(R.id.view_team1);
        iv_my_account_back_text.setOnClickListener(this);
        tv_error_zt.setOnClickListener(this);
        tvAddress = (TextView) findViewById(R.id.tv_my_address);
        tvChart = (TextView) findViewById(R.id.tv_personal_chart);
        view_edit = findViewById(R.id.view_edit);
        view_track = findViewById(R.id.view_track);
        tvChart.setOnClickListener(this);
        view_edit.setOnClickListener(this);
        view_track.setOnClickListener(this);

        // 标签
        TabListView = (FlowLayout) findViewById(R.id.my_tags_view);

        // An absent or empty extra means the viewer's own profile, and so does an extra equal to
        // the stored user id. For example, with userId "42", an extra of "42" gives isSelf true
        // and an extra of "7" gives false.
        if (StringUtils.isEmpty(getIntent().getStringExtra("user_id"))) {
            current_user_id = userId;
            isSelf = true;
        } else {
            current_user_id = getIntent().getStringExtra("user_id");
            if (userId.equals(current_user_id)) {
                isSelf = true;
            } else {
                isSelf = false;
            }
        }

        // The own profile shows only the edit entry and makes the head image clickable. Another
        // user's profile shows the report, track and chat controls instead.
        if (isSelf) {
            tv_error_zt.setVisibility(View.GONE);
            myaccount_img.setOnClickListener(this);
            view_track.setVisibility(View.GONE);
            tvChart.setVisibility(View.GONE);
            view_edit.setVisibility(View.VISIBLE);
        } else {
            tv_error_zt.setVisibility(View.VISIBLE);
            view_track.setVisibility(View.VISIBLE);
            tvChart.setVisibility(View.VISIBLE);
            view_edit.setVisibility(View.GONE);
        }

    }

    /**
     * Index values accepted by changeFragment; they also select which tab clickTrade and clickTeam
     * activate.
     */
    public static final int BUSINESSPAGE = 0;
    public static final int TEAMPAGE = 1;

    /**
     * Before anything is added, each fragment is looked up by its tag, so instances the
     * FragmentManager already holds after the activity is recreated are reused instead of being
     * added a second time. A fragment is created only the first time its tab is selected; after
     * that it is only shown. An index other than the two constants leaves everything hidden but
     * still records mIndex.
     */
    public void changeFragment(int index) {

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (tradeFragemnt == null) {
            tradeFragemnt = (MyTradeFragment) mFragmentManager.findFragmentByTag("MyTradeFragment");
        }
        if (teamFragemnt == null) {
            teamFragemnt = (MyAccountTeamFragment) mFragmentManager.findFragmentByTag("MyAccountTeamFragment");
        }
        // Hiding both fragments first makes sure only the requested one is visible once the
        // transaction runs.
        hideAllFragments(transaction);

        switch (index) {
            case BUSINESSPAGE: {
                if (tradeFragemnt == null) {
                    tradeFragemnt = new MyTradeFragment();
                    transaction.add(R.id.myaccount_content, tradeFragemnt, "MyTradeFragment");
                } else {
                    transaction.show(tradeFragemnt);
                }
                break;
            }
            case TEAMPAGE: {
                if (teamFragemnt == null) {
                    teamFragemnt = new MyAccountTeamFragment();
                    transaction.add(R.id.myaccount_content, teamFragemnt, "MyAccountTeamFragment");
                } else {
                    transaction.show(teamFragemnt);
                }
            }
            break;
        }

        mIndex = index;
        // commitAllowingStateLoss does not throw if the commit happens after the activity state is
        // saved, but such a transaction may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void hideAllFragments(FragmentTransaction transaction) {
        // A null fragment has never been added to the manager, so there is nothing to hide.
        if (tradeFragemnt != null) {
            transaction.hide(tradeFragemnt);
        }

        if (teamFragemnt != null) {
            transaction.hide(teamFragemnt);
        }

    }

    /**
     * Both label rows are restyled before the switch, so whichever row the user tapped, both show
     * the business tab as selected.
     */
    private void clickTrade() {
        tvlabelTrade.setTextColor(COLOR2);
        tvlabelTeam.setTextColor(COLOR1);
        lineTrade.setVisibility(View.VISIBLE);
        lineTeam.setVisibility(View.GONE);
        tvlabelTrade1.setTextColor(COLOR2);
        tvlabelTeam1.setTextColor(COLOR1);
        lineTrade1.setVisibility(View.VISIBLE);
        lineTeam1.setVisibility(View.GONE);
        changeFragment(BUSINESSPAGE);
    }

    /**
     * Mirror of clickTrade for the team tab: both rows are styled as team-selected, then TEAMPAGE
     * is shown.
     */
    private void clickTeam() {

        tvlabelTrade.setTextColor(COLOR1);
        tvlabelTeam.setTextColor(COLOR2);
        lineTrade.setVisibility(View.GONE);
        lineTeam.setVisibility(View.VISIBLE);
        tvlabelTrade1.setTextColor(COLOR1);
        tvlabelTeam1.setTextColor(COLOR2);
        lineTrade1.setVisibility(View.GONE);
        lineTeam1.setVisibility(View.VISIBLE);
        changeFragment(TEAMPAGE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_edit: {
                // Opens the profile editor only after both guards pass. It is started for a
                // result, so a RESULT_OK return reloads the header through CODE_PERSON.
                if (!CommonUtils.isFastDoubleClick() && InterfaceUtils.isLoginAndCompelete(MyAccountActivity.this)) {
                    Intent intent = new Intent(MyAccountActivity.this, MyProfileActivity.class);
                    intent.putExtra("canupdate_user_name", canUpdateName);
                    startActivityForResult(intent, CODE_PERSON);
                }
                break;
            }
            case R.id.view_track: {
                //追踪或 取消追踪
                if (!CommonUtils.isFastDoubleClick() && InterfaceUtils.isLoginAndCompelete(MyAccountActivity.this)) {
                    // With "0" the request follows the user directly. Otherwise the dialog's
                    // confirm button dismisses the dialog and calls the same trackRequest, and the
                    // server's reply decides the new state.
                    if ("0".equals(isTrack)) {
                        trackRequest();
                    } else {
                        new CustomDialog.Builder(this).setTitle("温馨提示").setMessage("是否取消追踪该PO主？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                trackRequest();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }

                }
                break;
            }
            case R.id.tv_personal_chart: {
                // ChatToid is the user id from the last profile reply. The chat title passed to
                // the library is the loaded user name wrapped in square brackets.
                if (InterfaceUtils.isLoginAndCompelete(MyAccountActivity.this) && !CommonUtils.isFastDoubleClick() && !ChatToid.equals("")) {
                    RongIM.getInstance().startPrivateChat(MyAccountActivity.this, ChatToid, "[" + MyName + "]");
                }
                break;
            }
            case R.id.view_track_num: {
                if (!CommonUtils.isFastDoubleClick()) {
                    // Type "1" opens the tracked-users list for the shown profile. This list is
                    // started without a result, so returning from it does not reload the header.
                    Intent mIntent = new Intent(MyAccountActivity.this, TrackUserActivity.class);
                    mIntent.putExtra("type", "1");
                    mIntent.putExtra("user_id", current_user_id);
                    startActivity(mIntent);
                }
                break;
            }
            case R.id.view_fans_num: {
                if (!CommonUtils.isFastDoubleClick()) {
                    // Type "2" opens the fans list. Unlike the tracked list it is started for a
                    // result, so a RESULT_OK return reloads the profile and its counts.
                    Intent mIntent = new Intent(MyAccountActivity.this, TrackUserActivity.class);
                    mIntent.putExtra("type", "2");
                    mIntent.putExtra("user_id", current_user_id);
                    startActivityForResult(mIntent, CODE_PERSON);
                }
                break;
            }
            case R.id.ll_personal_trade: {
                clickTrade();
                break;
            }
            case R.id.ll_personal_team: {
                clickTeam();
                break;
            }
            case R.id.iv_my_account_back_text: {
                // The back text follows the normal back behaviour rather than finishing the
                // activity directly.
                onBackPressed();
                break;
            }
            case R.id.tv_error_zt: {
                // The report screen receives the shown profile's id as "to_user_id". The control
                // is visible only on other users' profiles.
                if (!CommonUtils.isFastDoubleClick() && InterfaceUtils.isLoginAndCompelete(MyAccountActivity.this)) {
                    Intent mIntent = new Intent(MyAccountActivity.this, ReportUserActivity.class);
                    mIntent.putExtra("to_user_id", current_user_id);
                    startActivity(mIntent);
                }
                break;
            }
            case R.id.ll_personal_trade1: {
                clickTrade();
                break;
            }
            case R.id.ll_personal_team1: {
                clickTeam();
                break;
            }
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // 根据上面发送过去的请求吗来区别
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_PERSON:
                    getMemberInfo();
                    break;
                // The returned data is forwarded to the team fragment. teamFragemnt stays null
                // until the team tab has been opened, and the empty catch absorbs that exception
                // as well as any other thrown by ChangeLoveNum.
                case 50009:
                    try {
                        teamFragemnt.ChangeLoveNum(data);
                    } catch (Exception e) {

                    }
                default:
                    break;
            }

        }
    }

    /**
     * Rebuilds the tag area from scratch: the old views are removed, then one text view is
     * inflated for each map and shows its "name" entry. An empty list leaves the area empty.
     * Inflating with attachToRoot false applies the parent's layout params, and the view is then
     * added explicitly.
     */
    private void mFlowLayouinitData(List<Map<String, Object>> mapsize) {
        TabListView.removeAllViewsInLayout();
        LayoutInflater mInflater = LayoutInflater.from(this);
        for (int i = 0; i < mapsize.size(); i++) {
            TextView tv = (TextView) mInflater.inflate(R.layout.business_tab_item_text, TabListView, false);
            tv.setText("" + mapsize.get(i).get("name"));
            TabListView.addView(tv);
        }
    }

    private void getMemberInfo() {
        // The signature is MD5.encode applied to user id, timestamp and open key joined in that
        // order. For example, user "42", time "1000" and key "k" give encode("421000k").
        userId = Mysharedpreference.getstring(this, "login_info", "user_id") + "";
        openKey = Mysharedpreference.getstring(this, "login_info", "open_key") + "";
        Map<String, String> params = new HashMap<>();
        // Timestamp in whole seconds, obtained by dividing the millisecond clock by 1000.
        String time = (System.currentTimeMillis() / 1000) + "";
        params.put("user_id", current_user_id);
        params.put("uid", userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {

            // A failed request is ignored, so the views keep whatever they last showed.
            @Override
            public void reqError(String error) {

            }

            @Override
            public void reqSuccess(String response) {
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if (map != null) {
                    // The reply is applied only when pasrseMessage accepts it; otherwise no field
                    // or view is touched.
                    if (JsonUtil.pasrseMessage(map, MyAccountActivity.this)) {
                        canUpdateName = (""+map.get("canupdate_user_name"));
                        MyName = map.get("user_name").toString();
                        ChatToid = map.get("user_id").toString();
                        tvUserName.setText(MyName);

                        // A gender value of "1" selects one icon and setGender(true); every other
                        // value, including missing, selects the other icon.
                        if ("1".equals(map.get("gender").toString())) {
                            svPullLayout.setGender(true);
                            tv_gender_zt.setText(R.string.boy_zt_ic);
                            tv_gender_zt.setTextColor(COLOR4);
                        } else {
                            svPullLayout.setGender(false);
                            tv_gender_zt.setText(R.string.girl_zt_ic);
                            tv_gender_zt.setTextColor(COLOR3);
                        }
                        // With an empty city only the province is shown; otherwise both are
                        // joined, so province "A" and city "B" display as "A | B".
                        if (StringUtils.isEmpty("" + map.get("city"))) {
                            tvAddress.setText("" + map.get("province"));
                        } else {
                            tvAddress.setText(map.get("province") + " | " + map.get("city"));
                        }
                        // An empty count falls back to 0. Otherwise the text is parsed so
                        // trackRequest can later add or subtract one from it.
                        if (StringUtils.isEmpty("" + map.get("user_funs_num"))) {
                            fans_num = 0;
                        } else {
                            fans_num = Integer.parseInt("" + map.get("user_funs_num"));
                        }
                        tv_track_num.setText("" + map.get("user_tracks_num"));
                        tv_fans_num.setText("" + map.get("user_funs_num"));
                        tv_my_lovers.setText("共收到" + map.get("user_lovers_num") + "个赞");
                        // An empty description is replaced by a fixed placeholder text; otherwise
                        // the description is shown after the same "简介：" prefix.
                        if (StringUtils.isEmpty("" + map.get("user_description"))) {
                            tv_my_desc.setText("简介：这个人比较懒，没有留下任何东西。");
                        } else {
                            tv_my_desc.setText("简介：" + map.get("user_description"));
                        }

                        // “0”=>未追踪；“1”=>已追踪；“2”=>互相追踪
                        isTrack = (""+map.get("is_tracking"));
                        // Sets the track button's border, icon and label for each known state; any
                        // other value leaves the button as it was.
                        switch ("" + map.get("is_tracking")) {
                            case "0":
                                view_track.setBackgroundResource(R.drawable.tv_white_border);
                                tv_correct_zt.setText(R.string.add_zt_ic);
                                tv_correct_zt.setTextColor(COLOR4);
                                tv_track.setTextColor(COLOR4);
                                tv_track.setText("追踪");
                                break;
                            case "1":
                                view_track.setBackgroundResource(R.drawable.tv_red_border);
                                tv_correct_zt.setText(R.string.correct_zt_ic);
                                tv_correct_zt.setTextColor(COLOR3);
                                tv_track.setTextColor(COLOR3);
                                tv_track.setText("已追踪");
                                break;
                            case "2":
                                view_track.setBackgroundResource(R.drawable.tv_red_border);
                                tv_correct_zt.setText(R.string.mutual_zt_ic);
                                tv_correct_zt.setTextColor(COLOR3);
                                tv_track.setTextColor(COLOR3);
                                tv_track.setText("互相追踪");
                                break;
                        }


                        // An empty icon URL is turned into null so the image loader treats it as a
                        // missing URI and falls back to what optionsImage defines for that case.
                        String ic_Img_Url = map.get("head_icon_url").toString();
                        if (StringUtils.isEmpty(ic_Img_Url)) {
                            ic_Img_Url = null;
                        }
                        myaccount_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mApplication.imageLoader.displayImage(ic_Img_Url, myaccount_img, optionsImage);
                        // The "tags" entry holds its own JSON array text, which is parsed into a
                        // list of maps before the tag views are rebuilt.
                        List<Map<String, Object>> tagList = JsonUtil.getlistForJson(map.get("tags").toString());
                        mFlowLayouinitData(tagList);
                    }
                }

            }

        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "user/userinfo", params, volleyRequest, "getuserinfo2");

    }

    /**
     * Uses the same signing scheme as getMemberInfo but sends follow_user_id. The server toggles
     * the follow relation and returns the new is_tracking value, which alone decides the new UI
     * state.
     */
    private void trackRequest() {
        userId = Mysharedpreference.getstring(this, "login_info", "user_id") + "";
        openKey = Mysharedpreference.getstring(this, "login_info", "open_key") + "";
        Map<String, String> params = new HashMap<>();
        String time = (System.currentTimeMillis() / 1000) + "";
        params.put("follow_user_id", current_user_id);
        params.put("uid", userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {

            @Override
            public void reqError(String error) {

            }

            @Override
            public void reqSuccess(String response) {
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(map, MyAccountActivity.this)) {

                    // The stored state is updated so that the next tap on the track button picks
                    // the matching branch in onClick.
                    isTrack = (""+map.get("is_tracking"));
                    switch ("" + map.get("is_tracking")) {
                        case "0":
                            // Unfollowing removes one follower, and either following state adds
                            // one. For example, 10 fans and a reply of "1" give 11, and a later
                            // reply of "0" brings it back to 10.
                            fans_num = fans_num - 1;
                            view_track.setBackgroundResource(R.drawable.tv_white_border);
                            tv_correct_zt.setText(R.string.add_zt_ic);
                            tv_correct_zt.setTextColor(COLOR4);
                            tv_track.setTextColor(COLOR4);
                            tv_track.setText("追踪");
                            break;
                        case "1":
                            fans_num = fans_num + 1;
                            view_track.setBackgroundResource(R.drawable.tv_red_border);
                            tv_correct_zt.setText(R.string.correct_zt_ic);
                            tv_correct_zt.setTextColor(COLOR3);
                            tv_track.setTextColor(COLOR3);
                            tv_track.setText("已追踪");
                            break;
                        case "2":
                            fans_num = fans_num + 1;
                            view_track.setBackgroundResource(R.drawable.tv_red_border);
                            tv_correct_zt.setText(R.string.mutual_zt_ic);
                            tv_correct_zt.setTextColor(COLOR3);
                            tv_track.setTextColor(COLOR3);
                            tv_track.setText("互相追踪");
                            break;
                    }
                    // The counter text is rewritten after every accepted reply, even when the
                    // reply's state matched none of the cases.
                    tv_fans_num.setText("" + fans_num);
                }
            }

        };
        // The toggle posts to the accessURL_New base, while the profile request uses accessURL.
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "user/follow/toggle", params, volleyRequest, "user/follow/toggle");

    }


}
