/*
 * Shows a paged, pull-to-refresh list of team entries under three list headers: an auto-advancing
 * banner pager with a category strip, a nearby-users section, and a choice bar that has a pinned
 * copy at the top. onCreateView builds the list and adapter, adds the headers, attaches the click
 * and scroll listeners, then issues the first request. ExploresRequest posts a signed request, and
 * its response fills the banners, categories, list rows and nearby section, advancing pagenum only
 * when a page comes back non-empty. Handler message 1 drives the banner every five seconds and is
 * started or stopped by onStart, onStop, touches and dragging. The host activity calls the public
 * methods with activity results to update a row, the nearby section, or to continue after login.
 */
package com.dordelio.post.page.Fragemnt;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.BaseFragment;
import com.dordelio.post.R;
import com.dordelio.post.adapter.FindPageFragmentAdapter;
import com.dordelio.post.adapter.FindTypeHorizontalListAdapter;
import com.dordelio.post.adapter.NearbyHardThirdAdapterNew;
import com.dordelio.post.adapter.TeamViewPageAdapter;
import com.dordelio.post.common.Contant;
import com.dordelio.post.page.CompleteMessageActivity;
import com.dordelio.post.page.MainActivity;
import com.dordelio.post.page.MoreNearbyActivity;
import com.dordelio.post.page.PageUtil.JumpActivity;
import com.dordelio.post.page.TeamClassifyPageActivity;
import com.dordelio.post.page.TeamPageDetailActivity;
import com.dordelio.post.page.TeamPublishActivity;
import com.dordelio.post.page.TrackPageActivity;
import com.dordelio.post.ui.HorizontalListView;
import com.dordelio.post.ui.InnerViewPager;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NetWorkHelper;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamPageFragemnt extends BaseFragment implements View.OnClickListener {
    /**
     * Both are re-read from the "login_info" preferences before each use, because the user can log
     * in or out while this fragment lives.
     */
    private String userId = "";
    private String openKey = "";
    private PullableListView AllFindList;
    private View view = null;
    private MainActivity MyMainactivity;
    private View banner_view;
    /**
     * Next page number to request; starts at 1 and is incremented only after a page returns at
     * least one entry, so a failed or empty page is asked for again.
     */
    private int pagenum = 1;
    /**
     * Entries per page, sent as "perpage".
     */
    private int pagemax = 10;
    /**
     * 1 while a pull-down refresh is in progress and 2 otherwise; pull_tools only acts on 1 and
     * then resets it to 2.
     */
    private int pull_flag = 2;
    /**
     * Set once the server returns an empty page; while true, reaching the list end no longer
     * triggers a request.
     */
    private boolean dataLoadEnd = false;
    private TextView iv_totop_text, iv_totop_text_bg, po_publish_text, po_publish_text_bg;
    private PullToRefreshLayout pullToRefreshLayout;
    private FindPageFragmentAdapter findPageFragmentAdapter;
    /**
     * The layout handed to onRefresh, kept so pull_tools can call refreshFinish on it; it stays
     * null until the first pull-down.
     */
    private PullToRefreshLayout pullToRefresh;
    private View footerView;
    private TextView loadstateTv;
    private View ivTotop;
    private View Bottom_but;
    private TextView Hot_text, Track_text;
    private View view1;
    private InnerViewPager adViewPager;
    private ViewGroup vg = null;
    /**
     * Indicator dots, one per banner, rebuilt by InitGV whenever a new banner list arrives.
     */
    private ImageView[] tips = null;
    private List<Map<String, Object>> adList;
    /**
     * Data rows backing findPageFragmentAdapter; row i sits at list position i + 3 because three
     * header views come first.
     */
    private List<Map<String, Object>> mymap = null;
    private HorizontalListView TypeHorizontalList;
    private TeamViewPageAdapter pageAdapter;
    /**
     * Category entries for the horizontal strip; clicks read explore_tag_name, explore_tag_id and
     * explore_type from these maps.
     */
    private List<Map<String, Object>> TypeMap = null;
    private FindTypeHorizontalListAdapter findTypeHorizontalListAdapter;
    private BaseApplication mApplication;
    private Typeface mytypeface;
    private View Hardview_two;
    private View Hardview_Third;
    private LinearLayout find_nearby_people;
    private TextView goto_track;
    private NearbyHardThirdAdapterNew nearbyHardThirdAdapterNew;
    private View nearby_off_view;
    private TextView no_Deta;
    private View hasDeta;
    private TextView display_neraby_state;
    private View NoDataView;
    private View team_title_choice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView creates the list and adapter that initBanner adds headers to and
        // ScrollListener attaches to, and toRequest runs last so the views exist when the response
        // arrives.
        view = inflater.inflate(R.layout.teampage_fragemnt, container, false);
        MyMainactivity = (MainActivity) getActivity();
        initView();
        initBanner();
        ScrollListener();
        toRequest();
        return view;
    }

    /**
     * 布局请求数据方法
     *
     */
    private void toRequest() {
        // The reload screen replaces content only when offline on the first page; with pages
        // already loaded, the request is still sent and reqError reports the failure in the
        // footer.
        if (!NetWorkHelper.isNetworkAvailable(getActivity()) && pagenum <= 1) {//无网络时显示重新加载界面
            // Passing an empty time ends any running pull-down without updating
            // Contant.LastUpDateTime.
            pull_tools("");
            showReloadViewLoading(0);
        } else {
            dismissReloadViewLoading();
            AllFindList.setVisibility(View.VISIBLE);
            ExploresRequest();
        }
    }

    //初始化界面
    private void initView() {
        baseInitViewLoading(view);
        mytypeface = MYTypeface.myTypeface(getActivity());
        po_publish_text = (TextView) view.findViewById(R.id.po_publish_text);
        po_publish_text_bg = (TextView) view.findViewById(R.id.po_publish_text_bg);
        iv_totop_text_bg = (TextView) view.findViewById(R.id.iv_totop_text_bg);
        iv_totop_text = (TextView) view.findViewById(R.id.iv_totop_text);
        team_title_choice = view.findViewById(R.id.team_title_choice);
        po_publish_text.setTypeface(mytypeface);
        po_publish_text_bg.setTypeface(mytypeface);
        iv_totop_text_bg.setTypeface(mytypeface);
        iv_totop_text.setTypeface(mytypeface);
        Hot_text = (TextView) view.findViewById(R.id.hot_text);
        Track_text = (TextView) view.findViewById(R.id.track_text);
        // Concatenating with "" turns a null preference into the text "null" rather than a null
        // reference.
        userId = "" + Mysharedpreference.getstring(MyMainactivity, "login_info", "user_id");
        openKey = "" + Mysharedpreference.getstring(MyMainactivity, "login_info", "open_key");
        mApplication = (BaseApplication) MyMainactivity.getApplication();
        NoDataView = view.findViewById(R.id.base_reload);
        NoDataView.setOnClickListener(this);
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.lv_organize_team);
        pullToRefreshLayout.setOnRefreshListener(new MyListener());
        AllFindList = (PullableListView) view.findViewById(R.id.team_page_list);
        // Pull-up is disabled because further pages load from the scroll listener when the footer
        // becomes visible; onLoadMore is left empty.
        AllFindList.setCanPullUp(false);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.allview_footer_more, null);
        footerView.setBackgroundColor(Color.parseColor("#D8D8D8"));
        View footer_line = footerView.findViewById(R.id.footer_line);
        footer_line.setBackgroundColor(Color.parseColor("#D8D8D8"));
        loadstateTv = ((TextView) footerView.findViewById(R.id.loadstate_tv_down));
        Bottom_but = view.findViewById(R.id.bottom_but_img);
        ivTotop = view.findViewById(R.id.iv_totop);
        ivTotop.setOnClickListener(this);
        // The footer shows the load state text and is added as not selectable, so tapping it does
        // nothing.
        AllFindList.addFooterView(footerView, null, false);
        mymap = new ArrayList<Map<String, Object>>();
        // The adapter receives mymap, the same list that ExploresRequest appends to and that
        // onItemClick indexes.
        findPageFragmentAdapter = new FindPageFragmentAdapter(MyMainactivity, mymap, MYTypeface.myTypeface(getActivity()), getActivity());
        AllFindList.setAdapter(findPageFragmentAdapter);
        Bottom_but.setOnClickListener(this);
        Hot_text.setOnClickListener(this);
        Track_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_totop:
                // Scrolls back to the first row and hides the button at once; the scroll listener
                // shows it again once the first visible position passes 5.
                AllFindList.setSelectionAfterHeaderView();
                ivTotop.setVisibility(View.GONE);
                break;
            case R.id.bottom_but_img:
                userId = "" + Mysharedpreference.getstring(MyMainactivity, "login_info", "user_id");
                openKey = "" + Mysharedpreference.getstring(MyMainactivity, "login_info", "open_key");
                // Without a user id the register screen opens with request code 20001, and
                // LognToJumpActivity maps that code back to the publish screen after login.
                if (StringUtils.isEmpty(userId)) {
                    JumpActivity.goToRegisterActivityNewForResult(MyMainactivity, 20001);
                } else {
                    // Logged-in users must also have has_user_info equal to "1"; any other value,
                    // including a missing one, sends them to complete their profile first.
                    if (!"1".equals(""+Mysharedpreference.getstring(MyMainactivity,"login_info","has_user_info"))) {
                        Intent intent = new Intent(MyMainactivity, CompleteMessageActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MyMainactivity, TeamPublishActivity.class);
                        MyMainactivity.startActivity(intent);
                    }
                }
                break;
            case R.id.nearby_off_view:
                Intent nearby_off_intent = new Intent(MyMainactivity, MoreNearbyActivity.class);
                // Passes the current location switch ("0" means off) so the opened screen can show
                // it; its result comes back through ChangeNearByDisplay.
                nearby_off_intent.putExtra("ISOFF", ISOFFNEARBY);
                MyMainactivity.startActivityForResult(nearby_off_intent, MORENEARBY);
                break;
            case R.id.base_reload:
                // Resets to normal mode so a reload is not treated as a pull-down, which would
                // clear the adapter.
                pull_flag = 2;
                toRequest();
                break;
            case R.id.track_text:
                userId = "" + Mysharedpreference.getstring(MyMainactivity, "login_info", "user_id");
                openKey = "" + Mysharedpreference.getstring(MyMainactivity, "login_info", "open_key");
                if (StringUtils.isEmpty(userId)) {
                    // Request code 20004 makes LognToJumpActivity open the track screen once login
                    // finishes.
                    JumpActivity.goToRegisterActivityNewForResult(MyMainactivity, 20004);
                } else {
                    if (!"1".equals(""+Mysharedpreference.getstring(MyMainactivity,"login_info","has_user_info"))) {
                        Intent intent = new Intent(MyMainactivity, CompleteMessageActivity.class);
                        startActivity(intent);
                    } else {
                        Intent trackintent = new Intent(MyMainactivity, TrackPageActivity.class);
                        startActivity(trackintent);
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("TeamPageFragemnt");
        // TeamisChange is a static flag that other screens can set to force a reload from page 1
        // on return.
        if (TeamisChange) {
            pagenum = 1;
            ExploresRequest();
            AllFindList.scrollTo(0, 0);
            // Clearing after the request call still happens before new rows arrive, because the
            // response is delivered later on this same thread.
            findPageFragmentAdapter.clearList();
            TeamisChange = false;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("TeamPageFragemnt");
        super.onPause();

    }

    /**
     * 设置广告栏和列表头部
     */
    public void initBanner() {
        view1 = LayoutInflater.from(getActivity()).inflate(R.layout.findpage_banner, null);
        banner_view = view1.findViewById(R.id.banner_view);
        vg = (ViewGroup) view1.findViewById(R.id.viewGroup);
        adViewPager = (InnerViewPager) view1.findViewById(R.id.vp);
        adList = new ArrayList<Map<String, Object>>();
        pageAdapter = new TeamViewPageAdapter(MyMainactivity, adList);
        adViewPager.setAdapter(pageAdapter);
        // currentItem is 0 at this point; later values are kept by onPageSelected and used by the
        // handler to step forward.
        adViewPager.setCurrentItem(currentItem);
        adViewPager.setOnPageChangeListener(new MyPageChangeListener());
        adViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    // Releasing a touch restarts the five-second timer from zero; removing first
                    // keeps only one pending advance, and with one banner or none no timer runs.
                    case MotionEvent.ACTION_UP:
                        if (adList.size() > 1) {
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(1, 5000);
                        } else {
                            handler.removeMessages(1);
                        }
                        break;
                }
                // Returning false lets the pager still handle the touch as a swipe.
                return false;
            }
        });
        TypeHorizontalList = (HorizontalListView) view1.findViewById(R.id.find_tab_list);
        TypeMap = new ArrayList<Map<String, Object>>();
        findTypeHorizontalListAdapter = new FindTypeHorizontalListAdapter(MyMainactivity, TypeMap);
        TypeHorizontalList.setAdapter(findTypeHorizontalListAdapter);
        TypeHorizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyMainactivity, TeamClassifyPageActivity.class);
                intent.putExtra("title", "" + TypeMap.get(position).get("explore_tag_name"));
                intent.putExtra("tagId", "" + TypeMap.get(position).get("explore_tag_id"));
                intent.putExtra("teamType", "" + TypeMap.get(position).get("explore_type"));
                MyMainactivity.startActivity(intent);
            }
        });
        // Three headers are added in this order, so list positions 0 to 2 are headers and data
        // starts at position 3, which onItemClick and ChangeLoveNum rely on.
        AllFindList.addHeaderView(view1);
        Hardview_Third = View.inflate(MyMainactivity, R.layout.find_head_list_view_new, null);
        find_nearby_people = (LinearLayout) Hardview_Third.findViewById(R.id.find_nearby_people);
        goto_track = (TextView) Hardview_Third.findViewById(R.id.goto_track);
        hasDeta = Hardview_Third.findViewById(R.id.has_deta);
        nearby_off_view = Hardview_Third.findViewById(R.id.nearby_off_view);
        no_Deta = (TextView) Hardview_Third.findViewById(R.id.no_deta);
        display_neraby_state = (TextView) Hardview_Third.findViewById(R.id.display_neraby_state);
        goto_track.setTypeface(mytypeface);
        // The adapter shares nearbyList and is given find_nearby_people, the container it draws
        // into, instead of being set on a list view.
        nearbyHardThirdAdapterNew = new NearbyHardThirdAdapterNew(MyMainactivity, nearbyList, mytypeface, 3, find_nearby_people);
        nearby_off_view.setOnClickListener(this);
        AllFindList.addHeaderView(Hardview_Third);
        // Position 2 of the list; once scrolled to the top, onScroll shows team_title_choice as
        // its pinned copy.
        Hardview_two = View.inflate(MyMainactivity, R.layout.head_choose_view, null); //这个作为listview head
        TextView Track_text_head = (TextView) Hardview_two.findViewById(R.id.track_text_head);
        Track_text_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login and profile checks as the track_text case in onClick, reusing request
                // code 20004.
                userId = "" + Mysharedpreference.getstring(MyMainactivity, "login_info", "user_id");
                openKey = "" + Mysharedpreference.getstring(MyMainactivity, "login_info", "open_key");
                if (StringUtils.isEmpty(userId)) {
                    JumpActivity.goToRegisterActivityNewForResult(MyMainactivity, 20004);
                } else {
                    if (!"1".equals(""+Mysharedpreference.getstring(MyMainactivity,"login_info","has_user_info"))) {
                        Intent intent = new Intent(MyMainactivity, CompleteMessageActivity.class);
                        startActivity(intent);
                    } else {
                        Intent trackintent = new Intent(MyMainactivity, TrackPageActivity.class);
                        startActivity(trackintent);
                    }
                }

            }
        });
        AllFindList.addHeaderView(Hardview_two);
    }

    /**
     * 更新图标
     *
     */
    private void initHeadVgNum(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i != selectItems) {
                tips[i].setBackgroundResource(R.mipmap.page_indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.mipmap.page_indicator_unfocused);
            }
        }
    }

    /**
     * 初始化图标
     *
     */
    private void InitGV(int length) {
        // Rebuilds all dots for length banners: 20 by 20 pixel images with 5 pixel side margins,
        // the first marked as selected to match a pager starting at item 0.
        tips = new ImageView[length];
        vg.removeAllViews();
        // With no host activity the array is left sized but unfilled and the container stays
        // empty.
        if (MyMainactivity != null) {
            for (int i = 0; i < length; i++) {
                ImageView imageView = new ImageView(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
                lp.setMargins(5, 0, 5, 0);
                imageView.setLayoutParams(lp);
                tips[i] = imageView;
                if (i == 0) {
                    tips[i].setBackgroundResource(R.mipmap.page_indicator_unfocused);
                } else {
                    tips[i].setBackgroundResource(R.mipmap.page_indicator_focused);
                }
                vg.addView(tips[i]);
            }
        }
    }

    /**
     * Called with a detail screen's result to update the love count of the row last opened from
     * this list.
     */
    public void ChangeLoveNum(Intent data) {
        try {
            // ItemclickPosition stays -1 until a row is opened, so nothing changes before that.
            if (findPageFragmentAdapter != null && ItemclickPosition >= 0) {
                if ("click".equals(data.getStringExtra("isLove"))) {
                    // List position minus the three headers gives the row index; for example a tap
                    // at position 5 updates mymap row 2. The "num" extra is passed minus one.
                    findPageFragmentAdapter.ChangeLoveDisplay(ItemclickPosition - 3, Integer.parseInt(data.getStringExtra("num")) - 1, "detail");
                    findPageFragmentAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * volley请求数据
     *
     */
    private void ExploresRequest() {
        userId = "" + Mysharedpreference.getstring(MyMainactivity, "login_info", "user_id");
        openKey = "" + Mysharedpreference.getstring(MyMainactivity, "login_info", "open_key");
        showBaseViewLoading();
        // Seconds since the epoch; the same value goes into the signature and, after a refreshed
        // first page, into Contant.LastUpDateTime.
        String time = "" + System.currentTimeMillis() / 1000;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        params.put("timestamp", "" + time);
        params.put("perpage", "" + pagemax);
        params.put("page", "" + pagenum);
        params.put("lng", Contant.lng);
        params.put("lat", Contant.lat);
        // Tells the server when the list was last refreshed by a pull-down.
        params.put("last_requested_at", Contant.LastUpDateTime);
        params.put("explore_groupby_type", "1");
        // The signature is the MD5 of user id, timestamp and open key concatenated in that order,
        // so all three must match what is sent in uid and timestamp.
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> ExploresRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String response) {
                dismissBaseViewLoading();
                // Cleared on every response so the scroll listener can ask for the next page
                // again.
                isLand = false;
                if (StringUtils.isEmpty(response)) {
                    MyToast.showToast(MyMainactivity, "请求数据错误");
                } else {
                    Map<String, Object> AllMap = JsonUtil.getMapForJson(response);
                    if (JsonUtil.pasrseMessage(AllMap, getActivity())) {
                        // Each successful response also passes the data version and boot cover
                        // addresses to the host activity.
                        MyMainactivity.GetCaches("" + AllMap.get("data_version"));
                        MyMainactivity.GetWaitImageFile("" + AllMap.get("app_boot_cover_url"), "" + AllMap.get("app_boot_url"));
                        // On a pull-down this clears the old rows before the new page is appended
                        // below, so the list is replaced rather than extended.
                        pull_tools(time);
                        // A nearby-only refresh skips the banner, category and list updates and
                        // goes straight to the nearby section.
                        if (!RefreshNearBy) {
                            List<Map<String, Object>> list = JsonUtil.getlistForJson(AllMap.get("banners").toString());
                            if (list != null && list.size() > 0) {
                                banner_view.setVisibility(View.VISIBLE);
                                adList.clear();
                                adList.addAll(list);
                                pageAdapter.notifyDataSetChanged();
                                InitGV(list.size());
                                // Any pending advance is removed before rescheduling so two timers
                                // never run at once; a single banner does not rotate.
                                handler.removeMessages(1);
                                if (adList.size() > 1) {
                                    handler.sendEmptyMessageDelayed(1, 5000);
                                }
                            } else {
                                banner_view.setVisibility(View.GONE);
                            }
                            List<Map<String, Object>> explore_menus_list = JsonUtil.getlistForJson(AllMap.get("explore_menus").toString());
                            if (explore_menus_list != null && explore_menus_list.size() > 0) {
                                // The strip is replaced only when the server sends at least one
                                // category; an empty list keeps the current ones.
                                findTypeHorizontalListAdapter.clearList();
                                TypeMap.clear();
                                TypeMap.addAll(explore_menus_list);
                                findTypeHorizontalListAdapter.notifyDataSetChanged();
                            }
                            List<Map<String, Object>> listMap = JsonUtil.getlistForJson(AllMap.get("explores").toString());
                            if (listMap != null && listMap.size() > 0) {
                                dataLoadEnd = false;
                                loadstateTv.setText("加载完成");
                                pagenum = pagenum + 1;
                                mymap.addAll(listMap);
                                findPageFragmentAdapter.notifyDataSetChanged();
                            } else {
                                dataLoadEnd = true;
                                // An empty first page with no rows shows the empty view; otherwise
                                // the footer says there is nothing more.
                                if (findPageFragmentAdapter.getCount() <= 0) {
                                    showReloadViewLoading(2);
                                } else {
                                    loadstateTv.setText("已经没有更多了");
                                }
                                // Returning here leaves the nearby section as it was when a page
                                // is empty.
                                return;
                            }
                        } else {
                            RefreshNearBy = false;
                        }
                        // is_location "0" means the user has location sharing off, so the people
                        // row is hidden and the state label reads closed.
                        ISOFFNEARBY = "" + AllMap.get("is_location");
                        if ("0".equals(ISOFFNEARBY)) {
                            find_nearby_people.setVisibility(View.GONE);
                            hasDeta.setVisibility(View.VISIBLE);
                            no_Deta.setVisibility(View.GONE);
                            display_neraby_state.setText("已关闭");
                        } else {
                            // The "look more" label is set first from the previous list, then
                            // replaced below if the response carries new nearby users.
                            if (nearbyList.size() > 3) {
                                display_neraby_state.setText(R.string.find_look_more);
                            } else {
                                display_neraby_state.setText("");
                            }
                            find_nearby_people.setVisibility(View.VISIBLE);
                            List<Map<String, Object>> NearbyList = JsonUtil.getlistForJson(AllMap.get("nearby_users").toString());
                            // An empty response keeps the previous nearby users shown; the no-data
                            // text appears only when both old and new lists are empty.
                            if ((nearbyList != null && nearbyList.size() > 0) || (NearbyList != null && NearbyList.size() > 0)) {
                                hasDeta.setVisibility(View.VISIBLE);
                                no_Deta.setVisibility(View.GONE);
                                if (NearbyList != null && NearbyList.size() > 0) {
                                    // More than three users shows the "look more" label, matching
                                    // the three entries the adapter is given to show.
                                    if (NearbyList.size() > 3) {
                                        display_neraby_state.setText(R.string.find_look_more);
                                    } else {
                                        display_neraby_state.setText("");
                                    }
                                    nearbyList.clear();
                                    nearbyList.addAll(NearbyList);
                                    nearbyHardThirdAdapterNew.setnotifyDataSetChanged(nearbyList);
                                }
                            } else {
                                hasDeta.setVisibility(View.GONE);
                                no_Deta.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {//拿数据失败
                        // When the message check fails, any pull-down still ends and further
                        // scrolling may retry.
                        pull_tools("");
                        dataLoadEnd = false;
                        loadstateTv.setText("数据请求失败");
                    }
                }
            }

            @Override
            public void reqError(String error) {
                isLand = false;
                pull_tools("");
                dataLoadEnd = false;
                // With pages already shown, the failure goes in the footer; on the first page the
                // list is hidden and the reload view, which retries on click, takes its place.
                if (pagenum > 1) {
                    dismissBaseViewLoading();
                    loadstateTv.setText("数据请求失败");
                } else {
                    AllFindList.setVisibility(View.GONE);
                    showReloadViewLoading(2);
                }
            }
        };
        // The last argument is the tag the request is sent under.
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "multiple/explores", params, ExploresRequest, "multiple/explores");
    }

    /**
     * 下拉刷新完成后的处理
     *
     */
    private void pull_tools(String time) {
        // Only mode 1 (pull-down) has work here: it records the refresh time when one is given,
        // re-enables loading, stops the refresh animation, empties the adapter and returns to mode
        // 2.
        switch (pull_flag) {
            case 1:
                if (!StringUtils.isEmpty(time)) {
                    Contant.LastUpDateTime = time;
                }
                dataLoadEnd = false;
                if (pullToRefresh != null) {
                    pullToRefresh.refreshFinish(0);
                }
                findPageFragmentAdapter.clearList();
                findPageFragmentAdapter.notifyDataSetChanged();
                pull_flag = 2;
                break;
        }
    }

    /**
     * List position of the last opened row, headers included; used by ChangeLoveNum when the
     * detail screen returns.
     */
    private int ItemclickPosition = -1;

    public int TEAMPAGETAGE = 50007;

    private void ScrollListener() {
        AllFindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                // Fast repeated taps are ignored so the detail screen opens once.
                if (!CommonUtils.isFastDoubleClick()) {
                    // Positions 0 to 2 are the headers and open nothing.
                    if (postion > 2) {
                        ItemclickPosition = postion;
                        Intent intent = new Intent(MyMainactivity, TeamPageDetailActivity.class);
                        intent.putExtra("transaction_id", "" + mymap.get(postion - 3).get("team_id"));
                        MyMainactivity.startActivityForResult(intent, TEAMPAGETAGE);
                    }
                }
            }
        });
        AllFindList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The back-to-top button appears only after scrolling past the sixth position
                    // and only updates when scrolling stops.
                    if (view.getFirstVisiblePosition() > 5) {
                        ivTotop.setVisibility(View.VISIBLE);
                    } else {
                        ivTotop.setVisibility(View.GONE);
                    }
                    // The last position is the footer, so seeing it while idle means the end was
                    // reached; isLand blocks a second request until the current one answers.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!dataLoadEnd) {
                            loadstateTv.setText("正在加载...");
                            if (!isLand) {
                                isLand = true;
                                ExploresRequest();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 2 is the choice-bar header; from there on its pinned copy is shown.
                if (firstVisibleItem >= 2) {
                    team_title_choice.setVisibility(View.VISIBLE);
                }else{
                    team_title_choice.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes rotation when the fragment becomes visible again, as onStop cancels it; adList
        // is filled only by responses, so before the first one no timer starts.
        if (adList.size() > 1) {
            handler.sendEmptyMessageDelayed(1, 5000);
        } else {
            handler.removeMessages(1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeMessages(1);
    }

    /**
     * 处理广告栏图片翻页
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            // State 1 is ViewPager dragging; the timer stays off until the touch is released.
            if (arg0 == 1) {
                handler.removeMessages(1);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // The pager position is reduced modulo the banner count to pick a dot, e.g. position 7
            // with 3 banners selects dot 1.
            initHeadVgNum(position % adList.size());
            // Kept so the handler steps one page forward from wherever the user left the pager.
            currentItem = position;
        }
    }
    private Handler handler = new Handler() {
        @Override
        @TargetApi(4)
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The banner does not move while the host's menu reports open, but the timer
                    // is still rescheduled so rotation goes on after it closes.
                    if (!MainActivity.activity.mMenu.IsOpen()) {
                        adViewPager.setCurrentItem(currentItem + 1);
                    }
                    // The message schedules itself every 5000 ms for as long as there is more than
                    // one banner.
                    if (adList.size() > 1) {
                        handler.sendEmptyMessageDelayed(1, 5000);
                    } else {
                        handler.removeMessages(1);
                    }
                    break;
            }
        }
    };
    private int currentItem = 0;

    /**
     * 下拉刷新监听
     */
    class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {//下拉刷新
            pullToRefresh = pullToRefreshLayout;
            // Marks the request as a pull-down so pull_tools clears old rows and finishes the
            // animation on the response, and restarts from page 1.
            pull_flag = 1;
            pagenum = 1;
            toRequest();
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        }
    }

    /**
     * Request code for the nearby settings screen started from nearby_off_view.
     */
    private int MORENEARBY = 10006;
    private List<Map<String, Object>> nearbyList = new ArrayList<Map<String, Object>>();
    /**
     * Last is_location value from the server, "0" for off; starts as "0" until the first response.
     */
    private String ISOFFNEARBY = "0";
    /**
     * When true, the next successful response updates only the nearby section and then resets this
     * flag.
     */
    private boolean RefreshNearBy = false;

    /**
     * Refreshes only when the returned switch state differs from the stored one; a missing "ISOFF"
     * extra or the same value does nothing.
     */
    public void ChangeNearByDisplay(Intent data) {
        if (data.getStringExtra("ISOFF") != null) {
            if (!ISOFFNEARBY.equals(data.getStringExtra("ISOFF"))) {
                RefreshNearBy = true;
                toRequest();
            }
        }
    }

    /**
     * True while a load-more request started from scrolling is in flight.
     */
    private boolean isLand = false;
    public static boolean TeamisChange = false;
/**
 * Continues to the screen that was requested before login, keyed by the request code used when
 * opening registration; other codes are ignored.
 */
public void LognToJumpActivity(int PageType){
    switch (PageType){
        case 20001:
            Intent intent = new Intent(MyMainactivity, TeamPublishActivity.class);
            MyMainactivity.startActivity(intent);
            break;
        case 20004:
            Intent trackintent=new Intent(MyMainactivity, TrackPageActivity.class);
            MyMainactivity.startActivity(trackintent);
            break;
    }
}
}
