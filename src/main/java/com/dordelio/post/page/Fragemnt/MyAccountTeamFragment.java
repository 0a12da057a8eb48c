/*
 * Shows the team posts published by one user in a list. That user is named by the host activity's
 * "user_id" extra, or is the logged-in user when the extra is empty. onCreateView builds the list
 * and its adapter over listmap, and toRequest then picks the user and calls findListRequest.
 * findListRequest posts a signed request and appends the response's "teams" array to listmap, so
 * the adapter shows it. Tapping a row opens the team detail screen through the host activity and
 * remembers the row, so ChangeLoveNum can later update that row's like count from a result Intent.
 */
package com.dordelio.post.page.Fragemnt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.BaseFragment;
import com.dordelio.post.R;
import com.dordelio.post.adapter.FindPageFragmentAdapter;
import com.dordelio.post.page.TeamPageDetailActivity;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.ToolUtil;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的帖子 -> 组组帖列表
 */
public class MyAccountTeamFragment extends BaseFragment {
    /**
     * Set in onAttach, which runs before onCreateView, so initView and the request can use it.
     */
    private Activity mActivity;
    private BaseApplication mApplication;
    private ListView lvTeam;
    private FindPageFragmentAdapter teamAdapter;
    /**
     * The logged-in user's id and open key, read from the "login_info" preferences; both go into
     * the request signature.
     */
    private String userId = "";
    private String openKey = "";
    private View view = null;
    private List<Map<String, Object>> listmap = null;
    private View base_reload;
    private final int TEAMACCOUNTPAGE = 50009;
    /**
     * Stays -1 until a row is tapped, then holds the tapped position plus one. Position 0 is
     * stored as 1, so ChangeLoveNum's ">= 0" check only passes after a real tap.
     */
    private int ItemclickPosition = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_team_fragment, container, false);
        initView();
        toRequest();
        return view;
    }

    private void initView() {
        mApplication = (BaseApplication) mActivity.getApplication();

        base_reload = (View) view.findViewById(R.id.base_reload);
        ViewGroup.LayoutParams params = base_reload.getLayoutParams();
        // The empty-data view is stretched to the full screen height and stays hidden until a
        // response brings no teams.
        params.height = ToolUtil.getScreenHeight(getActivity());
        base_reload.setLayoutParams(params);
        base_reload.setVisibility(View.GONE);

        lvTeam = (ListView) view.findViewById(R.id.my_account_team_list);
        lvTeam.setFocusable(false);
        listmap = new ArrayList<Map<String, Object>>();
        teamAdapter = new FindPageFragmentAdapter(mActivity, listmap, MYTypeface.myTypeface(mActivity), mActivity);
        lvTeam.setAdapter(teamAdapter);
        lvTeam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while no rows have loaded.
                if (listmap.size() > 0) {
                    Intent intent = new Intent(mActivity, TeamPageDetailActivity.class);
                    intent.putExtra("transaction_id", "" + listmap.get(position).get("team_id"));
                    ItemclickPosition = position + 1;
                    // The request is started on the host activity, so its result with request code
                    // TEAMACCOUNTPAGE goes to the activity's onActivityResult, not to this
                    // fragment's.
                    getActivity().startActivityForResult(intent, TEAMACCOUNTPAGE);
                }
            }
        });
    }

    private void toRequest() {
        userId = "" + Mysharedpreference.getstring(mActivity, "login_info", "user_id");
        openKey = "" + Mysharedpreference.getstring(mActivity, "login_info", "open_key");

        // An empty or absent "user_id" extra lists the logged-in user's own teams; otherwise the
        // teams of the user passed in are fetched.
        if (StringUtils.isEmpty(mActivity.getIntent().getStringExtra("user_id"))) {
            findListRequest(userId);// 查找JSON数据
        } else {
            findListRequest(mActivity.getIntent().getStringExtra("user_id"));// 查找JSON数据
        }
    }

    /**
     * 发起发现页请求
     */
    private void findListRequest(String user_id) {

        userId = "" + Mysharedpreference.getstring(mActivity, "login_info", "user_id");
        openKey = "" + Mysharedpreference.getstring(mActivity, "login_info", "open_key");
        String timestamp = "" + System.currentTimeMillis() / 1000;

        // 请求参数的封装
        Map<String, String> allParams = new HashMap<String, String>();
        // user_id chooses whose teams are listed, while uid, timestamp and sign identify the
        // caller. sign is the MD5 of uid, the timestamp in seconds and the open key, joined in
        // that order.
        allParams.put("user_id", user_id);
        allParams.put("uid", userId);
        allParams.put("timestamp", timestamp);
        allParams.put("sign", MD5.encode(userId + timestamp + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(final String result) {
                Map<String, Object> jsonMap = JsonUtil.getMapForJson(result);
                if (JsonUtil.pasrseMessage(jsonMap, getActivity())) {
                    List<Map<String, Object>> newmap = JsonUtil.getlistForJson("" + jsonMap.get("teams"));
                    // listmap is created anew in each initView and this request runs once per
                    // onCreateView, so appending fills it with this single response.
                    listmap.addAll(newmap);
                    teamAdapter.notifyDataSetChanged();
                    // An empty teams array reveals the full-screen empty view. A failed request
                    // changes nothing on screen because reqError is empty.
                    if (newmap.size() == 0)
                        base_reload.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void reqError(String error) {
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "personal/publish/teams", allParams, volleyRequest, "publishteams");
    }

    /**
     * Shows a like toggled on the detail screen. Only when the Intent's "isLove" extra is "click"
     * does it pass the remembered row and "num" minus one to the adapter. Example: tapping
     * position 3 stores 4, and an Intent with num "8" calls ChangeLoveDisplay(3, 7, "detail").
     */
    public void ChangeLoveNum(Intent intent) {
        // A missing "isLove" extra or a non-numeric "num" throws here and is swallowed, leaving
        // the row unchanged. parseInt runs before the adapter call, so no partial update happens.
        try {
            if (null != teamAdapter && ItemclickPosition >= 0) {
                String isLove = intent.getStringExtra("isLove");
                if (isLove.equals("click")) {
                    teamAdapter.ChangeLoveDisplay(ItemclickPosition - 1, Integer.parseInt(intent.getStringExtra("num")) - 1, "detail");
                    teamAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }
}
