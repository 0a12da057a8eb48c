/*
 * Lists the logged-in user's teams, ten per page, with pull-down refresh and scroll-to-bottom
 * paging. myTeamRequest posts a signed request for page pagenum and appends the response's "teams"
 * to listMap, which backs the adapter. The scroll listener, the refresh listener and the response
 * handler share pagenum, pull_flag, dataLoadEnd and isLand. A refresh resets the page to 1, and
 * its response clears the old rows through pull_tools before the new rows are added. Tapping a row
 * opens the team detail screen with that team's id, check state and status.
 */
package com.dordelio.post.page.Fragemnt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.BaseFragment;
import com.dordelio.post.R;
import com.dordelio.post.adapter.MyFindAdapter;
import com.dordelio.post.page.TeamPageDetailActivity;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NetWorkHelper;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的组帖 队伍列表
 */
public class MyFindFragment extends BaseFragment implements View.OnClickListener {
    private Activity mActivity;
    private BaseApplication mApplication;
    private View view = null;
    private PullableListView givelist;
    private MyFindAdapter adapter;
    /**
     * The next page to request, starting at 1. It moves forward only after a non-empty page.
     */
    private int pagenum = 1;
    private int pagemax = 10;
    private View footerView;
    private TextView loadstateTv;
    /**
     * 1 while a pull-down refresh waits for its response, 2 otherwise; only 1 makes pull_tools
     * clear the rows.
     */
    private int pull_flag = 2;
    private PullToRefreshLayout find_list_view;
    /**
     * Set by onRefresh so pull_tools can end the pull animation; it is null before the first pull.
     */
    private PullToRefreshLayout pullToRefresh;
    private List<Map<String, Object>> listMap = null;
    private View NoDataView;
    private View data_list_view;
    /**
     * Set by an empty page to stop scroll-triggered loads; a refresh response clears it.
     */
    private boolean dataLoadEnd = false;
    /**
     * Guards against sending a second scroll-triggered request while one is in flight.
     */
    private boolean isLand = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_find_fragment, container, false);
        mActivity = getActivity();
        initView();
        ScrollListener();
        myTeamRequest();
        return view;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 初始化Application
        mApplication = (BaseApplication) mActivity.getApplication();
        baseInitViewLoading(view); // 加载状态的全屏覆盖View
        givelist = (PullableListView) view.findViewById(R.id.my_find_list);

        // 底层进度条
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        footerView = inflater.inflate(R.layout.allview_footer_more, null);
        find_list_view = (PullToRefreshLayout) view.findViewById(R.id.find_list_view);
        find_list_view.setOnRefreshListener(new MyListener());
        loadstateTv = (TextView) footerView.findViewById(R.id.loadstate_tv_down);
        // 添加列表底层加载进度条
        givelist.addFooterView(footerView, null, false);

        // Pull-up loading is off, so paging comes only from the scroll listener.
        givelist.setCanPullUp(false);
        listMap = new ArrayList<Map<String, Object>>();
        // The adapter is built only when getActivity() returned an activity; otherwise it stays
        // null.
        if (mActivity != null) {
            adapter = new MyFindAdapter(mActivity, listMap);
        }
        givelist.setAdapter(adapter);
        giveOnClickListener();

        data_list_view = (View) view.findViewById(R.id.data_list_view);
        NoDataView = (View) view.findViewById(R.id.base_reload);
        NoDataView.setOnClickListener(this);
    }

    private void giveOnClickListener() {
        givelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Along with the team id, the row's is_pass_check and status go to the detail
                // screen as strings, so a missing key arrives as "null". The screen is started
                // without expecting a result.
                Intent intent = new Intent(mActivity, TeamPageDetailActivity.class);
                intent.putExtra("transaction_id", "" + listMap.get(position).get("team_id"));
                intent.putExtra("is_pass_check", "" + listMap.get(position).get("is_pass_check"));
                intent.putExtra("status", "" + listMap.get(position).get("status"));
                startActivity(intent);
            }
        });
    }

    private void ScrollListener() {
        givelist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑到底部时加载下一页
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // getCount includes the footer, so this fires when the footer row is the last
                    // one visible and idle.
                    if (!dataLoadEnd) {
                        loadstateTv.setText("正在加载...");
                        if (!isLand) {
                            isLand = true;
                            myTeamRequest();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 我发现模块数据接口
     */
    private void myTeamRequest() {
        // With no network nothing is sent. A pending refresh is still closed by pull_tools, and
        // the reload view is shown.
        if (NetWorkHelper.isNetworkAvailable(getActivity())) {
            data_list_view.setVisibility(View.VISIBLE);
            showBaseViewLoading();

            String userId = "" + Mysharedpreference.getstring(mActivity, "login_info", "user_id");
            String openKey = "" + Mysharedpreference.getstring(mActivity, "login_info", "open_key");
            String timestamp = "" + System.currentTimeMillis() / 1000;
            Map<String, String> allParams = new HashMap<String, String>();
            // Only the caller's uid is sent, with no separate user_id. sign is the MD5 of uid, the
            // timestamp in seconds and the open key, joined in that order.
            allParams.put("uid", userId);
            allParams.put("timestamp", timestamp);
            allParams.put("perpage", "" + pagemax);
            allParams.put("page", "" + pagenum);
            allParams.put("sign", MD5.encode(userId + timestamp + openKey));
            VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
                @Override
                public void reqSuccess(final String result) {
                    dismissBaseViewLoading();
                    // pull_tools runs before rows are added. After a refresh the old rows are
                    // cleared first, so page 1 replaces them rather than adding to them.
                    pull_tools();
                    isLand = false;
                    Map<String, Object> jsonMap = JsonUtil.getMapForJson(result);
                    if (JsonUtil.pasrseMessage(jsonMap, getActivity())) {
                        List<Map<String, Object>> newmap = JsonUtil.getlistForJson(jsonMap.get("teams").toString());
                        if (newmap != null && newmap.size() > 0) {
                            loadstateTv.setText("加载完成");
                            pagenum = pagenum + 1;
                            listMap.addAll(newmap);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page ends paging. With no rows at all the reload view is
                            // shown; otherwise the footer reports that there is nothing more.
                            dataLoadEnd = true;
                            if (adapter.getCount() <= 0) {
                                showReloadViewLoading(2);
                            } else {
                                loadstateTv.setText("已经没有更多了");
                            }
                        }
                    } else {
                        // A response rejected by pasrseMessage hides the list and shows the reload
                        // view.
                        data_list_view.setVisibility(View.GONE);
                        showReloadViewLoading(2);
                    }
                }

                @Override
                public void reqError(String error) {
                    // Errors also close a pending refresh and clear isLand, so a later scroll to
                    // the bottom can send the request again.
                    pull_tools();
                    isLand = false;
                    data_list_view.setVisibility(View.GONE);
                    showReloadViewLoading(2);
                }
            };
            VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "personal/teams", allParams, volleyRequest, "myteams");
        } else {
            pull_tools();
            showReloadViewLoading(2);
        }
    }

    /**
     * Handles a pull-down: it keeps the layout, marks a refresh and restarts at page 1. The old
     * rows stay on screen until the response arrives.
     */
    class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            pullToRefresh = pullToRefreshLayout;
            pull_flag = 1;
            pagenum = 1;
            myTeamRequest();
        }

        //监听到加载更多事件
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        }
    }

    /**
     * 刷新动画
     */
    private void pull_tools() {
        // Acts only for a refresh (flag 1). It resets dataLoadEnd, ends the animation, clears the
        // adapter's rows and sets the flag back to 2, so further page loads append.
        switch (pull_flag) {
            case 1:
                dataLoadEnd = false;
                if (pullToRefresh != null)
                    pullToRefresh.refreshFinish(0);
                adapter.clearList();
                adapter.notifyDataSetChanged();
                pull_flag = 2;
                break;
            case 2:
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_reload:
                // The retry is not a refresh: it asks for the current pagenum and keeps any
                // existing rows.
                pull_flag = 2;
                myTeamRequest();
                break;
        }
    }

}
