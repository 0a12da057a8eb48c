/*
 * Shows a paged list of users loaded from one of three server paths, chosen by the "type" intent
 * extra: tracked users for "1", followers for "2", and a message-based follower list for "3" that
 * shows a follow time instead of tags and status. Request signs the parameters with the stored
 * login id and key and posts them through Volley. Its success callback appends each page to
 * listMap, which TrackAdapter reads directly. Scrolling to the bottom asks for the next page. A
 * pull-down refresh resets the page and sets pull_flag, so that pull_tools clears the old rows
 * before the new first page is appended.
 */
package com.dordelio.post.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
import com.dordelio.post.utils.InterfaceUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NetWorkHelper;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class TrackUserActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tv_title;
    private TextView loadstateTv;
    private PullToRefreshLayout myteam_list_view, pullToRefresh;
    private View NoDataView;
    private PullableListView listTrack;
    private View footerView;
    private TrackAdapter adapter;
    private int COLOR1 = Color.parseColor("#DD3333");
    private int COLOR2 = Color.parseColor("#4A4A4A");

    private String userId = "";
    private String openKey = "";
    private String type = "";

    private List<Map<String, Object>> listMap;
    /**
     * The next page number to request; it only advances when a response brings at least one user,
     * so an empty or failed page is asked for again.
     */
    private int pagenum = 1;
    /**
     * The page size, sent as "perpage".
     */
    private int pagemax = 10;
    /**
     * Only onRefresh sets this to 1; pull_tools sets it back to 2 after clearing, so later page
     * loads append instead of wiping the list.
     */
    private int pull_flag = 2;// 当前下拉状态 1为刷新，2为加载更多
    /**
     * 是否记载到底标记
     */
    private boolean dataLoadEnd = false;

    /**
     * Request sets this to true, and both callbacks set it to false; only the scroll listener
     * checks it before starting a request.
     */
    private boolean isLand = false;//判断请求还没结束又开始了另外一个请求
    private View data_list_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_user);
        initView();
        ScrollListener();
        // The type is read after the views and listeners are set up; a value other than "1", "2"
        // or "3" starts no request and leaves the list empty.
        type = getIntent().getStringExtra("type");
        if ("1".equals(type)) {
            tv_title.setText("追踪的用户");
            Request("user/follow/tracks");
        } else if ("2".equals(type)) {
            tv_title.setText("粉丝");
            Request("user/follow/funs");
        } else if ("3".equals(type)) {
            tv_title.setText("粉丝");
            Request("message/followers");
        }
    }

    private void initView() {
        baseInitViewLoading();

        // Concatenating with "" always yields a non-null string, so a missing preference becomes
        // the text "null" in the uid and sign values.
        userId = "" + Mysharedpreference.getstring(TrackUserActivity.this, "login_info", "user_id");
        openKey = "" + Mysharedpreference.getstring(TrackUserActivity.this, "login_info", "open_key");

        ivBack = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ivBack.setOnClickListener(this);
        footerView = LayoutInflater.from(TrackUserActivity.this).inflate(R.layout.allview_footer_more, null);

        /*** 下拉刷新 *****************************************************************************************************************************/
        myteam_list_view = (PullToRefreshLayout) findViewById(R.id.myteam_list_view);
        myteam_list_view.setOnRefreshListener(new MyListener());

        loadstateTv = (TextView) footerView.findViewById(R.id.loadstate_tv_down);
        listTrack = (PullableListView) findViewById(R.id.list_tracks);
        // The footer carries the load-state text and is added as not selectable, so tapping it
        // does not reach the item click listener.
        listTrack.addFooterView(footerView, null, false);
        // Pull-up is switched off, because paging is driven by the scroll listener and
        // MyListener.onLoadMore is empty.
        listTrack.setCanPullUp(false);
        data_list_view = findViewById(R.id.data_list_view);
        NoDataView = findViewById(R.id.base_reload);
        NoDataView.setOnClickListener(this);

        listMap = new ArrayList<Map<String, Object>>();
        adapter = new TrackAdapter(TrackUserActivity.this);
        listTrack.setAdapter(adapter);

        listTrack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes listMap directly, which holds because the list has no
                // header view.
                String send_user_id = "" + listMap.get(position).get("user_id");
                // 查看用户首页
                InterfaceUtils.toMyAccount(TrackUserActivity.this, send_user_id);

            }
        });

    }

    /**
     * 滑动到最底部，加载更多
     */
    private void ScrollListener() {
        listTrack.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // ListView.getCount includes the footer, so this fires when the footer is on
                // screen: with 10 users the count is 11 and the last visible position is 10. The
                // loading text is set even when a request is already running and no new one
                // starts.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !dataLoadEnd) {
                    loadstateTv.setText("正在加载...");
                    if (!isLand) {
                        isLand = true;
                        if ("1".equals(type)) {
                            tv_title.setText("追踪的用户");
                            Request("user/follow/tracks");
                        } else if ("2".equals(type)) {
                            tv_title.setText("粉丝");
                            Request("user/follow/funs");
                        } else if ("3".equals(type)) {
                            tv_title.setText("粉丝");
                            Request("message/followers");
                        }
                    }


                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }


    @Override
    public void onBackPressed() {
        if(!"1".equals(type)){
            // -1 is Activity.RESULT_OK; it is returned only for the follower types, not for type
            // "1".
            setResult(-1);
        }
        super.onBackPressed();
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.base_reload:
                // Reload keeps the current pagenum and appends, so a page that failed earlier is
                // simply asked for again.
                pull_flag = 2;
                if ("1".equals(type)) {
                    tv_title.setText("追踪的用户");
                    Request("user/follow/tracks");
                } else if ("2".equals(type)) {
                    tv_title.setText("粉丝");
                    Request("user/follow/funs");
                } else if ("3".equals(type)) {
                    tv_title.setText("粉丝");
                    Request("message/followers");
                }

                break;
        }

    }

    /**
     * 请求数据
     */
    private void Request(String api) {
        if (NetWorkHelper.isNetworkAvailable(this)) {
            dismissReloadViewLoading();
            data_list_view.setVisibility(View.VISIBLE);
            showBaseViewLoading();
            isLand = true;

            Map<String, String> params = new HashMap<>();
            // Seconds since the epoch; the sign is the MD5 of userId, this time and openKey
            // concatenated in that order.
            String time = System.currentTimeMillis() / 1000 + "";
            // Only types "1" and "2" send the viewed user's id from the intent; type "3" sends
            // just the logged-in uid.
            if (!"3".equals(type))
                params.put("user_id", getIntent().getStringExtra("user_id"));
            params.put("perpage", pagemax + "");
            params.put("page", pagenum + "");
            params.put("uid", userId);
            params.put("timestamp", time);
            params.put("sign", MD5.encode(userId + time + openKey));

            VolleyHandler<String> volleyRequest = new VolleyHandler<String>(this) {
                @Override
                public void reqSuccess(String result) {
                    dismissBaseViewLoading();
                    // pull_tools must run before the append: on a refresh it clears the old rows
                    // first, so the new first page replaces them rather than being wiped.
                    pull_tools();
                    isLand = false;
                    Map<String, Object> map = JsonUtil.getMapForJson(result);
                    if (JsonUtil.pasrseMessage(map, TrackUserActivity.this)) {
                        List<Map<String, Object>> list = JsonUtil.getlistForJson("" + map.get("users"));
                        if (list != null && list.size() > 0) {
                            loadstateTv.setText("加载完成");
                            pagenum++;
                            listMap.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page marks the end, and scroll loading then stops until
                            // pull_tools clears the flag after a refresh.
                            dataLoadEnd = true;
                            // 无数据
                            if (adapter.getCount() <= 0) {
                                showReloadViewLoading(1);
                            } else {
                                loadstateTv.setText("已经没有更多了");
                            }
                        }
                    } else {
                        // When JsonUtil.pasrseMessage rejects the response, the list is hidden and
                        // the reload view shown, the same as for a network error.
                        data_list_view.setVisibility(View.GONE);
                        showReloadViewLoading(1);
                    }
                }

                @Override
                public void reqError(String error) {
                    // pull_tools still runs on failure, so a pending refresh ends its animation
                    // and clears the list before the reload view appears.
                    pull_tools();
                    isLand = false;
                    data_list_view.setVisibility(View.GONE);
                    showReloadViewLoading(1);
                }
            };

            // The full URL is the base address plus the api path, and the path is also passed as
            // the last argument.
            VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + api, params, volleyRequest, api + "");

        } else {
            // When offline, no request is made and isLand is left as it was; only the refresh
            // state is settled.
            pull_tools();
            showReloadViewLoading(1);
        }

    }

    /***
     * 下拉菜单初始化
     */
    private void pull_tools() {
        // Only a refresh (flag 1) needs work here; page loads with flag 2 leave the list as it is.
        switch (pull_flag) {
            case 1:
                dataLoadEnd = false;
                if (pullToRefresh != null) {
                    // pullToRefresh is captured in onRefresh, so it is still null if no pull-down
                    // has happened yet.
                    pullToRefresh.refreshFinish(0);
                }

                listMap.clear();
                adapter.notifyDataSetChanged();
                pull_flag = 2;
                break;

            default:
                break;
        }

    }


    /**
     * 适配器
     */
    class TrackAdapter extends BaseAdapter {
        private LayoutInflater inflate;
        private Typeface mytypeface;

        /**
         * The inflater and typeface are created once per adapter and reused for every row.
         */
        public TrackAdapter(Context context) {
            this.inflate = LayoutInflater.from(context);
            mytypeface = MYTypeface.myTypeface(context);
        }

        @Override
        public int getCount() {
            // The count comes straight from the activity's listMap, so notifyDataSetChanged must
            // follow each change to that list.
            return listMap.size();
        }

        @Override
        public Object getItem(int position) {
            return listMap.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            ViewHolder holder = null;

            // New rows get a ViewHolder stored as the tag; recycled rows reuse it and skip
            // findViewById.
            if (null == v) {
                holder = new ViewHolder();
                v = inflate.inflate(R.layout.item_tracks_user, null);

                holder.ivHead = (ImageView) v.findViewById(R.id.iv_head);
                holder.tvName = (TextView) v.findViewById(R.id.tv_name);
                holder.tvTags = (TextView) v.findViewById(R.id.tv_tags);
                holder.tvStatus = (TextView) v.findViewById(R.id.tv_status);
                holder.tvTime = (TextView) v.findViewById(R.id.tv_time);

                holder.tv_correct_zt = (TextView) v.findViewById(R.id.tv_correct_zt);
                holder.tv_correct_zt.setTypeface(mytypeface);
                v.setTag(holder);

            } else {
                holder = (ViewHolder) v.getTag();
            }

            Map<String, Object> data = listMap.get(position);

            holder.tvName.setText("" + data.get("user_nickname"));

            // Each branch sets both the time and status visibilities, so a recycled row never
            // keeps the other layout's visible views.
            if ("3".equals(type)) {
                holder.tvTags.setText("追踪了你");
                holder.tvStatus.setVisibility(View.GONE);
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvTime.setText(StringUtils.getTimeDateString(data.get("created_at") + ""));
            } else {
                holder.tvTags.setText(getTags(data));
                holder.tvTime.setVisibility(View.GONE);
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText(getStatus(data.get("user_status_names") + ""));

            }

            ImagePicker.getInstance().getImageLoader().displayImage(TrackUserActivity.this, data.get("user_avatar_url") + "", holder.ivHead, 0, 0);

            return v;
        }


        /**
         * Joins every tag's user_tag_name with " , " and adds no separator after the last; for
         * example, tags a and b give "a , b", and no tags give "".
         */
        private String getTags(Map<String, Object> map) {
            String tags = "";
            List<Map<String, Object>> list = JsonUtil.getlistForJson("" + map.get("user_tags"));
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    tags = tags + list.get(i).get("user_tag_name");
                } else {
                    tags = tags + list.get(i).get("user_tag_name") + " , ";
                }
            }
            return tags;
        }

        /**
         * Parses the status names as a JSON array and shows at most the first two; for example,
         * ["x","y","z"] gives "正在x、y", ["x"] gives "正在x", and an empty or unparsable value gives
         * "".
         */
        private String getStatus(String statusName) {
            String status = "";
            JSONArray array;
            try {
                array = new JSONArray(statusName);
                if (array != null && array.length() > 0) {

                    if (array.length() == 1) {
                        status = "正在" + array.get(0);
                    } else {
                        status = "正在" + array.get(0) + "、" + array.get(1);
                    }
                } else {
                    status = "" + status;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return status;
        }


        /**
         * tv_correct_zt only gets the custom typeface set; getView fills the other five views per
         * row.
         */
        private class ViewHolder {
            private ImageView ivHead;
            private TextView tvName;
            private TextView tvTags;
            private TextView tvStatus;
            private TextView tvTime;
            private TextView tv_correct_zt;
        }
    }

    /***
     * 刷新加载更多实现
     */
    class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // The layout is kept so that pull_tools can finish its refresh animation once the
            // response arrives.
            pullToRefresh = pullToRefreshLayout;
            pull_flag = 1;
            // The page restarts at 1 here, but dataLoadEnd is only cleared later, in pull_tools,
            // when the response comes back.
            pagenum = 1;
            if ("1".equals(type)) {
                tv_title.setText("追踪的用户");
                Request("user/follow/tracks");
            } else if ("2".equals(type)) {
                tv_title.setText("粉丝");
                Request("user/follow/funs");
            } else if ("3".equals(type)) {
                tv_title.setText("粉丝");
                Request("message/followers");
            }

        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    }

}
