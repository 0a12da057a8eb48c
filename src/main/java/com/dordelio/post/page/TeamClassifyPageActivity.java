/*
 * Shows a paged list of teams for one tag, loaded from the server's team/teams endpoint, with
 * either a city picker or a tag-filter popup above the list. onCreate reads the title, tagId and
 * teamType extras, wires the views in findid, and starts the first page through toRequest and
 * TeamRegisterRequest. Later pages load when the list scrolls to its footer, pull-to-refresh
 * restarts from page one, and a city or filter change restarts it as well. The shared fields
 * pagenum, pull_flag, dataLoadEnd and isLand decide whether a reply is appended to the list or
 * replaces it.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.FindPageFragmentAdapter;
import com.dordelio.post.adapter.TeamTepyChoseAdapter;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NetWorkHelper;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**组队    分类*/
public class TeamClassifyPageActivity extends BaseActivity implements View.OnClickListener {
    private TextView AnswersText;
    private ImageView ivfilter;
    private PopupWindow mPopWindow;
    private TextView tv_listfilter_reset;
    private TextView tv_listfilter_ok;
    private GridView gvListFilterType;
    private TeamTepyChoseAdapter adapterType;
    private View data_list_view;
    private View NoDataView;
    private ImageView BackImage;
    private PullToRefreshLayout pullToRefresh;
    private TextView TitleText;
    private String TitleString;
    private TextView loadstateTv;
    private View footerView;
    private PullableListView givelist;
    private View head_top;
    private View head_more;
    private LinearLayout TeamFilter;
    private LinearLayout TeamLocationCity;
    private TextView tvLocationCity;
    private BaseApplication mApplication;
    /**
     * Filled in findid from the saved login info; every request sends userId as uid and signs
     * userId, timestamp and openKey with MD5.encode.
     */
    private String userId = "";
    private String openKey = "";
    /**
     * pagenum is the next page to ask for. It starts at 1, goes back to 1 on refresh or a filter
     * change, and moves on only when a page comes back with rows. pagemax is sent as perpage.
     */
    private int pagenum = 1, pagemax = 10;
    private static final int CODE_CHOOSE_ADDRESS_TEAM = 1118;// 定位选择城市
    private PullToRefreshLayout TeamListView;
    private List<Map<String, Object>> ListMap = null;
    private FindPageFragmentAdapter findPageFragmentAdapter;
    /**
     * 1 means a pull-to-refresh reply, 3 means a city or filter change, and 2 means a plain
     * append. pull_tools reads the flag when a reply arrives and sets it back to 2.
     */
    private int pull_flag = 2;
    /**
     * Set when a page comes back empty, so the scroll listener stops asking for more until a later
     * page with rows or a refresh clears it.
     */
    private boolean dataLoadEnd = false;
    /**
     * Tracks which way the filter arrow points; the popup's dismiss listener sets it back to
     * false.
     */
    private boolean filterFlag = false;
    private int COLOR1 = Color.parseColor("#ffffff");
    private int COLOR2 = Color.parseColor("#4a4a4a");
    /**
     * True while a scroll-triggered page request is in flight, so repeated idle events at the list
     * end don't send duplicates; both request callbacks set it back to false.
     */
    private boolean isLand = false;
    private String teamType = "";
    private String tagId = ""; // 标签id tags
    /**
     * Holds the tag picked in the popup until OK copies it into tagId, which is the value the
     * request sends.
     */
    private String chosenTagId = "";
    private String city = "";
    private String province = "";
    /**
     * Set from the city chooser's result; an empty cityid with provinceid "0" is what a nationwide
     * choice leaves.
     */
    private String cityid = ""; // 城市id
    private String provinceid = ""; // 省份id
    /**
     * arrayAnswers and answersId are parallel lists: the label and the tag id at the same index
     * belong together, and index 0 is always "全部" with id "0" after a successful tag load.
     */
    private List<String> arrayAnswers = new ArrayList<String>();
    private List<String> answersId = new ArrayList<String>();
    private String answers_string;
    /**
     * Whether reset or a grid item was touched since the popup opened; OK does nothing but show a
     * toast while this is false.
     */
    private boolean isChange = false;
    private final int TEAMCLASSOAGETAGE = 50008;
    /**
     * List position of the last opened team, so the detail screen's result can update that row; it
     * stays -1 until an item is clicked.
     */
    private int ItemclickPosition = -1;//条目点击位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_classify_page);
        TitleString = getIntent().getStringExtra("title");
        tagId = getIntent().getStringExtra("tagId");
        teamType = getIntent().getStringExtra("teamType");
        // findid must run before the tag check below, because that check writes to tvLocationCity.
        findid();
        if (tagId.equals("4") || tagId.equals("6") || tagId.equals("11")) {// 这些标签使用当前定位城市
            city = MainActivity.Loccity;
            province = MainActivity.Locprovince;
            tvLocationCity.setText(city);
        }
        // Type "0" gets the city picker and never loads filter tags; any other type hides the
        // picker and fetches the tag list for the filter popup.
        if (teamType.equals("0")) {
            TeamLocationCity.setVisibility(View.VISIBLE);
            TeamFilter.setVisibility(View.GONE);
        } else {
            TeamLocationCity.setVisibility(View.GONE);
            TeamFilter.setVisibility(View.VISIBLE);
            tagsRequest();
        }
        // Listeners are attached before the first request so that the first page's footer can
        // trigger the next load.
        ScrollListener();
        toRequest();
    }

    private void findid() {
        userId = Mysharedpreference.getstring(TeamClassifyPageActivity.this, "login_info", "user_id") + "";
        openKey = Mysharedpreference.getstring(TeamClassifyPageActivity.this, "login_info", "open_key") + "";
        baseInitViewLoading();
        mApplication = (BaseApplication) getApplication();
        TitleText = (TextView) findViewById(R.id.head_text);
        head_more = findViewById(R.id.head_more);
        BackImage = (ImageView) findViewById(R.id.head_back);
        TitleText.setText(TitleString);
        head_more.setVisibility(View.GONE);
        TeamListView = (PullToRefreshLayout) findViewById(R.id.business_list_view);
        // Only onRefresh acts; load-more comes from the scroll listener, since pull-up is turned
        // off below.
        TeamListView.setOnRefreshListener(new MyListener());
        givelist = (PullableListView) findViewById(R.id.business_list);
        ListMap = new ArrayList<Map<String, Object>>();
        tvLocationCity = (TextView) findViewById(R.id.tv_location_city);
        ivfilter = (ImageView) findViewById(R.id.iv_filter);
        AnswersText = (TextView) findViewById(R.id.answers_text);
        TeamFilter = (LinearLayout) findViewById(R.id.ll_filter);
        TeamLocationCity = (LinearLayout) findViewById(R.id.ll_location_city);
        head_top = findViewById(R.id.head_top);
        findPageFragmentAdapter = new FindPageFragmentAdapter(TeamClassifyPageActivity.this, ListMap,
                MYTypeface.myTypeface(TeamClassifyPageActivity.this), this);
        givelist.setAdapter(findPageFragmentAdapter);
        footerView = LayoutInflater.from(this).inflate(R.layout.allview_footer_more, null);
        loadstateTv = (TextView) footerView.findViewById(R.id.loadstate_tv_down);
        // The footer is added as a non-selectable row after the data rows; the scroll listener
        // treats its appearance as the signal to fetch the next page.
        givelist.addFooterView(footerView, null, false);
        givelist.setCanPullUp(false);
        BackImage.setOnClickListener(this);
        TeamLocationCity.setOnClickListener(this);
        TeamFilter.setOnClickListener(this);
        data_list_view = findViewById(R.id.data_list_view);
        NoDataView = findViewById(R.id.base_reload);
        NoDataView.setOnClickListener(this);
        head_top.setOnClickListener(this);
    }

    /**
     * With no network the reload view is shown and no request is sent; tapping that view comes
     * back here.
     */
    private void toRequest() {
        if (NetWorkHelper.isNetworkAvailable(TeamClassifyPageActivity.this)) {
            dismissReloadViewLoading();
            givelist.setVisibility(View.VISIBLE);
            TeamRegisterRequest();
        } else
            showReloadViewLoading(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_location_city:
                Intent intent = new Intent(TeamClassifyPageActivity.this, ChooseAddress.class);
                intent.putExtra("comefromFragment", false);
                intent.putExtra("tag", "1");
                startActivityForResult(intent, CODE_CHOOSE_ADDRESS_TEAM);
                break;
            // With no tags loaded, which also happens when the tag request failed, this shows a
            // toast instead of the popup; the arrow icon and filterFlag are still toggled.
            case R.id.ll_filter:
                if (arrayAnswers != null && arrayAnswers.size() > 0)
                    showPopupWindow();
                else
                    MyToast.showToast(TeamClassifyPageActivity.this, "没有筛选数据");
                if (filterFlag) {
                    ivfilter.setImageResource(R.mipmap.group_screen_arrow_up);
                    filterFlag = false;
                } else {
                    ivfilter.setImageResource(R.mipmap.group_screen_arrow_down);
                    filterFlag = true;
                }
                break;
            case R.id.head_back:
                onBackPressed();
                break;
            case R.id.head_top:
                givelist.setSelectionAfterHeaderView();
                break;
            case R.id.base_reload:
                // Retries through toRequest, which checks the network and shows the list again.
                toRequest();
                break;
        }
    }

    /***分类请求*/
    private void TeamRegisterRequest() {
        showBaseViewLoading();
        // Seconds since the epoch; the same value is used in the timestamp field and inside the
        // signature.
        String time = System.currentTimeMillis() / 1000 + "";//时间搓
        Map<String, String> params = new HashMap<String, String>();
        // The server counts team types from one, so a teamType extra of "0" is sent as "1".
        params.put("team_type", (Integer.valueOf(teamType) + 1) + "");//组队类型，接口值加一
        params.put("tag_id", tagId + "");//标签id
        params.put("uid", userId);//用户id
        params.put("timestamp", time + "");//时间搓
        // A trailing "市" is stripped from the city name, so "X市" is sent as "X"; an empty city
        // stays empty.
        params.put("city_name", city.replace("市", ""));//市 去掉“市”
        params.put("province", province + "");//省
        params.put("city_id", cityid);//市 id
        params.put("province_id", provinceid);//省 id
        params.put("perpage", pagemax + "");//每页多少条数据
        params.put("page", pagenum + "");//第几页
        params.put("sign", MD5.encode(userId + time + openKey)); //签名
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String data) {
                dismissBaseViewLoading();
                // Runs before the rows are added, so a refresh or filter reply (pull_flag 1 or 3)
                // first empties the old list; with pull_flag 2 it does nothing.
                pull_tools();
                // Clearing isLand here lets the next scroll to the footer request another page.
                isLand = false;
                Map<String, Object> map = JsonUtil.getMapForJson(data);
                if (JsonUtil.pasrseMessage(map, TeamClassifyPageActivity.this)) {
                    List<Map<String, Object>> listMap = JsonUtil.getlistForJson(map.get("teams").toString());
                    // Example: with perpage 10, page 1 returning 10 rows appends them and sets
                    // pagenum to 2; a later empty page sets dataLoadEnd and changes the footer
                    // text instead.
                    if (listMap != null && listMap.size() > 0) {
                        dataLoadEnd = false;
                        loadstateTv.setText("加载完成");
                        pagenum++;
                        ListMap.addAll(listMap);
                        findPageFragmentAdapter.notifyDataSetChanged();
                    } else {
                        dataLoadEnd = true;
                        // An empty first page shows the reload view, while an empty later page
                        // only changes the footer text.
                        if (findPageFragmentAdapter.getCount() <= 0)
                            showReloadViewLoading(1);
                        else
                            loadstateTv.setText("已经没有更多了");
                    }
                } else {
                    // pull_tools already ran at the top of this callback and set pull_flag back to
                    // 2, so this second call does nothing.
                    pull_tools();
                    dataLoadEnd = false;
                    givelist.setVisibility(View.GONE);
                    showReloadViewLoading(1);
                }
            }

            @Override
            public void reqError(String error) {
                // pull_flag is left as it was, so a later successful retry still clears the list
                // first; only the refresh indicator is ended.
                if (pull_flag == 1 && pullToRefresh != null) {
                    pullToRefresh.refreshFinish(0);
                }
                isLand = false;
                dataLoadEnd = false;
                givelist.setVisibility(View.GONE);
                showReloadViewLoading(1);
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "team/teams", params, volleyRequest, "teams");
    }

    /***刷新或重新筛选后清空列表*/
    private void pull_tools() {
        // Any other flag value, normally 2, leaves the list as it is so the new rows are appended.
        switch (pull_flag) {
            case 1:
                dataLoadEnd = false;
                if (pullToRefresh != null)
                    pullToRefresh.refreshFinish(0);
                findPageFragmentAdapter.clearList();
                findPageFragmentAdapter.notifyDataSetChanged();
                pull_flag = 2;
                break;
            case 3:
                findPageFragmentAdapter.clearList();
                findPageFragmentAdapter.notifyDataSetChanged();
                givelist.scrollTo(0, 0);
                pull_flag = 2;
                break;
        }
    }

    /**条目点击与滚动监听*/
    private void ScrollListener() {
        givelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // isFastDoubleClick filters out quick repeat taps so that only one detail screen
                // opens.
                if (!CommonUtils.isFastDoubleClick()) {
                    ItemclickPosition = arg2;
                    Intent intent = new Intent(TeamClassifyPageActivity.this, TeamPageDetailActivity.class);
                    // With no header rows, the clicked position indexes ListMap directly.
                    intent.putExtra("transaction_id", ListMap.get(arg2).get("team_id") + "");
                    startActivityForResult(intent, TEAMCLASSOAGETAGE);
                }
            }
        });
        givelist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is the idle scroll state, so these checks run once scrolling stops rather than
                // on every frame.
                if (scrollState == 0) {
                    // Past the sixth row the title invites a tap, and the head_top click handler
                    // then jumps back to the first row.
                    if (view.getFirstVisiblePosition() > 5)
                        TitleText.setText("点击我返回顶部");
                    else
                        TitleText.setText(TitleString);
                    // The footer is the last position, so this fires when the footer is fully
                    // scrolled into view and more pages may exist.
                    if ((view.getLastVisiblePosition() == view.getCount() - 1) && !dataLoadEnd) {
                        loadstateTv.setText("正在加载...");
                        // The footer text changes even while a request is already running, but
                        // only the first idle event sends one.
                        if (!isLand) {
                            isLand = true;
                            TeamRegisterRequest();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is ignored for both request codes.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case CODE_CHOOSE_ADDRESS_TEAM:
                    // A null result means the whole country was chosen: the location filters are
                    // emptied and the label shows "全国".
                    if (data == null) {
                        tvLocationCity.setText("全国");
                        city = "";
                        province = "";
                        cityid = "";
                        provinceid = "0";
                        pull_flag = 3;
                    } else {
                        // The "全省/市" choice filters by province only, so city is emptied and the
                        // label shows the province name.
                        if (data.getStringExtra("city").equals("全省/市")) {
                            tvLocationCity.setText(data.getStringExtra("province"));
                            city = "";
                            cityid = data.getStringExtra("cityid");
                            provinceid = "0";
                        } else {
                            city = data.getStringExtra("city");
                            tvLocationCity.setText(data.getStringExtra("city"));
                            cityid = data.getStringExtra("cityid");
                        }
                        province = data.getStringExtra("province");
                        provinceid = data.getStringExtra("provinceid");
                        pull_flag = 3;
                    }
                    // A new location always starts again from page one, and pull_flag 3 makes the
                    // reply replace the current rows.
                    pagenum = 1;
                    TeamRegisterRequest();
                    break;
                case TEAMCLASSOAGETAGE:
                    if(findPageFragmentAdapter!=null && ItemclickPosition>=0){
                        // The detail screen reports "click" in isLove together with a count in
                        // num; num minus one is passed on, so "8" becomes 7, along with the source
                        // "detail".
                        if (data.getStringExtra("isLove").equals("click")) {
                            findPageFragmentAdapter.ChangeLoveDisplay(ItemclickPosition,
                                    Integer.parseInt(data.getStringExtra("num"))-1,"detail");
                            findPageFragmentAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
    }


    /**
     * 弹出popupWindow
     */
    private void showPopupWindow() {
        // The popup is rebuilt on each opening, so the grid always starts with no selection and
        // isChange false.
        isChange = false;
        View contentView = LayoutInflater.from(TeamClassifyPageActivity.this).inflate(R.layout.team_list_filter, null);
        // Full-size and focusable, so a touch outside the content dismisses it and the dismiss
        // listener then resets the arrow.
        mPopWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        mPopWindow.setContentView(contentView);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        // 设置PopupWindow弹出窗体的背景
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivfilter.setImageResource(R.mipmap.group_screen_arrow_up);
                filterFlag = false;
            }
        });
        gvListFilterType = (GridView) contentView.findViewById(R.id.gv_listfilter_type);
        tv_listfilter_reset = (TextView) contentView.findViewById(R.id.tv_listfilter_reset);
        tv_listfilter_reset.setOnClickListener(this);
        tv_listfilter_ok = (TextView) contentView.findViewById(R.id.tv_listfilter_ok);
        tv_listfilter_ok.setOnClickListener(this);
        // Replaces the activity listener set just above; reset selects the first entry, which is
        // "全部" with tag id "0", and still waits for OK.
        tv_listfilter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChange = true;
                adapterType.setSeclection(0);
                adapterType.notifyDataSetChanged();
                chosenTagId = "0";
                answers_string = arrayAnswers.get(0);
            }
        });
        tv_listfilter_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isChange){
                    mPopWindow.dismiss();
                    pagenum = 1;
                    // Only here does the popup's choice become the tagId sent to the server, with
                    // paging restarted at page one.
                    tagId = chosenTagId;
                    pull_flag = 3;
                    // toRequest checks the network first. pull_flag 3 clears the old list when
                    // results arrive.
                    toRequest();
                    AnswersText.setText(answers_string);
                }else
                    MyToast.showToast(TeamClassifyPageActivity.this, "请先选择筛选类别");
            }
        });
        // The grid shows the same arrayAnswers list filled by tagsRequest, so a grid position
        // indexes both parallel lists.
        adapterType = new TeamTepyChoseAdapter(this, arrayAnswers, false);
        gvListFilterType.setAdapter(adapterType);
        gvListFilterType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                isChange = true;
				adapterType.setSeclection(arg2);
                adapterType.notifyDataSetChanged();
                // Selection only records the tag and the label here. Nothing is applied or
                // requested until OK is pressed.
                chosenTagId = answersId.get(arg2);
                answers_string = arrayAnswers.get(arg2);
            }
        });
        // Anchored below the filter bar, so the list header stays visible above the popup.
        mPopWindow.showAsDropDown(TeamFilter);
    }

    /***标签请求*/
    private void tagsRequest() {
        String time = System.currentTimeMillis() / 1000 + "";
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String data) {
                // Clearing both lists together keeps labels and ids aligned at the same index when
                // the tags are loaded again.
                if (arrayAnswers.size() > 0) {
                    arrayAnswers.clear();
                    answersId.clear();
                }
                Map<String, Object> map = JsonUtil.getMapForJson(data);
                if (JsonUtil.pasrseMessage(map, TeamClassifyPageActivity.this)) {
                    Map<String, Object> student = JsonUtil.getMapForJson(map.get("tags").toString());
                    List<Map<String, Object>> listAnswers = JsonUtil.getlistForJson(student.get("answers").toString());
                    // The "全部" entry with id "0" is always placed first, so position 0 in the grid
                    // means no tag filter.
                    arrayAnswers.add("全部");
                    answersId.add("0");
                    if (listAnswers.size() > 0)
                        for (int i = 0; i < listAnswers.size(); i++) {
                            Map<String, Object> styleMap = listAnswers.get(i);
                            arrayAnswers.add(styleMap.get("tag_name").toString());
                            answersId.add(styleMap.get("tag_id").toString());
                        }
                }
            }

            // On error the lists keep their earlier contents, which are empty on first load, so
            // the filter click shows the "没有筛选数据" toast.
            @Override
            public void reqError(String error) {
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "team/tags", params, volleyRequest, "team/tags");
    }

    /**
     * Handles the pull-down gesture of the list's PullToRefreshLayout; pull-up is turned off in
     * findid, so onLoadMore is left empty.
     */
    class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            pullToRefresh = pullToRefreshLayout;
            pull_flag = 1;
            pagenum = 1;
            toRequest();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        }
    }
}
