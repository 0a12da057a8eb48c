/*
 * Shows the logged-in user's product listings in a pull-to-refresh list, paged ten items at a
 * time. listDataRequest posts a signed request for page pagenum and appends the returned
 * "products" to listmap, which backs the adapter. Scrolling to the bottom asks for the next page,
 * and pulling down starts again from page 1. The scroll listener, the refresh listener and the
 * response handler share pagenum, pull_flag, dataLoadEnd and isLand. A refresh clears the old rows
 * only when its response arrives, through pull_tools. Tapping a row opens a sell or buy detail
 * screen, chosen by the row's product_type.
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
import com.dordelio.post.adapter.MyBusinessFragmentAdapter;
import com.dordelio.post.page.WantBuyDetailActivity;
import com.dordelio.post.page.WantSellDetailActivity;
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

public class MyBusinessFragment extends BaseFragment implements View.OnClickListener {
    private Activity mActivity;
    private BaseApplication mApplication;
    private View view = null;
    private PullableListView givelist;
    private MyBusinessFragmentAdapter adapter;
    /**
     * The next page to request, starting at 1. It moves forward only when a page returns rows.
     */
    private int pagenum = 1;
    private int pagemax = 10;
    private View footerView;
    private TextView loadstateTv;
    /**
     * 1 while a pull-down refresh waits for its response, 2 otherwise; pull_tools acts only on 1.
     */
    private int pull_flag = 2;
    private PullToRefreshLayout business_list_view;
    /**
     * The layout passed to the last onRefresh, kept so pull_tools can end its animation. It is
     * null until the first pull.
     */
    private PullToRefreshLayout pullToRefresh;
    private List<Map<String, Object>> listmap = null;
    private View NoDataView;
    private View data_list_view;
    /**
     * Set when a page comes back empty. It stops scroll-triggered loads until a refresh response
     * resets it.
     */
    private boolean dataLoadEnd = false;
    /**
     * True while a scroll-triggered request is in flight, so repeated idle events at the bottom
     * don't send duplicate requests.
     */
    private boolean isLand = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_business_fragment, container, false);
        mActivity = getActivity();
        initView();
        ScrollListener();
        listDataRequest();
        return view;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 初始化Application
        mApplication = (BaseApplication) mActivity.getApplication();
        baseInitViewLoading(view); // 加载状态的全屏覆盖View
        givelist = (PullableListView) view.findViewById(R.id.business_list);

        // 底层进度条
        LayoutInflater inflater_f = LayoutInflater.from(getActivity());
        footerView = inflater_f.inflate(R.layout.allview_footer_more, null);
        business_list_view = (PullToRefreshLayout) view.findViewById(R.id.business_list_view);
        business_list_view.setOnRefreshListener(new MyListener());
        loadstateTv = (TextView) footerView.findViewById(R.id.loadstate_tv_down);
        // 添加列表底层加载进度条
        givelist.addFooterView(footerView, null, false);

        data_list_view = (View) view.findViewById(R.id.data_list_view);
        NoDataView = (View) view.findViewById(R.id.base_reload);
        NoDataView.setOnClickListener(this);

        // Pull-up loading is off, so onLoadMore has nothing to do; the scroll listener loads the
        // next pages instead.
        givelist.setCanPullUp(false);
        listmap = new ArrayList<Map<String, Object>>();
        adapter = new MyBusinessFragmentAdapter(mActivity, listmap);
        givelist.setAdapter(adapter);
        giveOnClickListener();
    }

    private void giveOnClickListener() {
        givelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // product_type "0" opens the sell detail screen, and any other value opens the buy
                // screen. The value is compared as a string, so a missing key ("null") also goes
                // to the buy screen.
                if ("0".equals("" + listmap.get(position).get("product_type"))) {
                    intent = new Intent(mActivity, WantSellDetailActivity.class);
                } else {
                    intent = new Intent(mActivity, WantBuyDetailActivity.class);
                }
                intent.putExtra("transaction_id", "" + listmap.get(position).get("product_id"));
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
                    // getCount includes the footer row, so the bottom is reached once the footer
                    // is the last visible item. The footer text changes even when a request is
                    // already in flight.
                    if (!dataLoadEnd) {
                        loadstateTv.setText("正在加载...");
                        if (!isLand) {
                            isLand = true;
                            listDataRequest();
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
     * 加载我的商品列表
     */
    private void listDataRequest() {
        // With no network nothing is sent. pull_tools still ends a pending refresh, and the reload
        // view is shown.
        if (NetWorkHelper.isNetworkAvailable(getActivity())) {
            data_list_view.setVisibility(View.VISIBLE);
            showBaseViewLoading();

            String timestamp = "" + System.currentTimeMillis() / 1000;
            String userId = "" + Mysharedpreference.getstring(mActivity, "login_info", "user_id");
            String openKey = "" + Mysharedpreference.getstring(mActivity, "login_info", "open_key");
            Map<String, String> allParams = new HashMap<String, String>();
            // product_type is always sent as "0". page and perpage come from pagenum and pagemax,
            // and sign is the MD5 of uid, the timestamp in seconds and the open key.
            allParams.put("product_type", "0");
            allParams.put("uid", userId);
            allParams.put("timestamp", timestamp);
            allParams.put("perpage", "" + pagemax);
            allParams.put("page", "" + pagenum);
            allParams.put("sign", MD5.encode(userId + timestamp + openKey));
            VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
                @Override
                public void reqSuccess(final String result) {
                    dismissBaseViewLoading();
                    // pull_tools runs before rows are appended, so on a refresh the old rows are
                    // cleared and page 1 takes their place. Example: with pages 1 and 2 loaded,
                    // pagenum is 3. A pull-down sets it to 1, and this response clears the list,
                    // appends page 1 and leaves pagenum at 2.
                    pull_tools();
                    isLand = false;
                    Map<String, Object> jsonMap = JsonUtil.getMapForJson(result);
                    if (JsonUtil.pasrseMessage(jsonMap, getActivity())) {
                        List<Map<String, Object>> newmap = JsonUtil.getlistForJson(jsonMap.get("products").toString());
                        if (newmap != null && newmap.size() > 0) {
                            loadstateTv.setText("加载完成");
                            pagenum = pagenum + 1;
                            listmap.addAll(newmap);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page ends paging. If the adapter also has no rows, the
                            // reload view is shown; otherwise the footer reports that there is
                            // nothing more.
                            dataLoadEnd = true;
                            if (adapter.getCount() <= 0) {
                                showReloadViewLoading(2);
                            } else {
                                loadstateTv.setText("已经没有更多了");
                            }
                        }
                    } else {
                        isLand = false;
                        // A response rejected by pasrseMessage hides the list and shows the reload
                        // view.
                        data_list_view.setVisibility(View.GONE);
                        showReloadViewLoading(2);
                    }
                }

                @Override
                public void reqError(String error) {
                    // A failed request still closes a pending refresh, so its animation stops
                    // before the reload view appears.
                    pull_tools();
                    data_list_view.setVisibility(View.GONE);
                    showReloadViewLoading(2);
                }
            };
            VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "personal/products", allParams, volleyRequest, "personal/products");
        } else {
            pull_tools();
            showReloadViewLoading(2);
        }
    }

    /**
     * Handles a pull-down: it keeps the layout, marks a refresh and restarts paging at page 1. The
     * current rows stay visible until the response arrives.
     */
    class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            pullToRefresh = pullToRefreshLayout;
            pull_flag = 1;
            pagenum = 1;
            listDataRequest();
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
        // Acts only for a refresh (flag 1). It resets dataLoadEnd, ends the pull animation, clears
        // the adapter's rows and sets the flag back to 2, so later page loads append instead of
        // clearing.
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
                // Setting the flag to 2 makes this retry append to any existing rows rather than
                // clear them; it asks for the current pagenum.
                pull_flag = 2;
                listDataRequest();
                break;
        }

    }
}
