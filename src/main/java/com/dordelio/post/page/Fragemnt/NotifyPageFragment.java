/*
 * Shows entries for comments, likes, notifications and new followers, each with an unread badge,
 * and opens the matching screen on a tap. The counts are fetched in onResume with a signed POST to
 * message/info, so they refresh whenever the page comes back into view, for example after the user
 * returns from one of the opened lists. showNum turns each count field into a visible badge or
 * hides it.
 */
package com.dordelio.post.page.Fragemnt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.BaseFragment;
import com.dordelio.post.R;
import com.dordelio.post.page.LoversActivity;
import com.dordelio.post.page.MyCommentsActivity;
import com.dordelio.post.page.NotifyActivity;
import com.dordelio.post.page.TrackUserActivity;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息中心 -> 通知：评论、赞、通知、新粉丝的入口和各自的未读数
 */
public class NotifyPageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach, before onCreateView and onResume use it.
     */
    private Activity mActivity;
    private BaseApplication mApplication;
    private View view = null;
    /**
     * Found in initView; the reply handler writes to them after each request.
     */
    private TextView tvCommentNum, tvLoveNum, tvNotifyNum, tvFollowerNum;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notify_page, container, false);
        // initView reads from view, so view must be inflated first.
        initView();
        return view;
    }

    private void initView() {
        mApplication = (BaseApplication) mActivity.getApplication();
        tvCommentNum = (TextView) view.findViewById(R.id.tv_comment_num);
        tvLoveNum = (TextView) view.findViewById(R.id.tv_love_num);
        tvNotifyNum = (TextView) view.findViewById(R.id.tv_notify_num);
        tvFollowerNum = (TextView) view.findViewById(R.id.tv_follower_num);
        view.findViewById(R.id.view_comment).setOnClickListener(this);
        view.findViewById(R.id.view_love).setOnClickListener(this);
        view.findViewById(R.id.view_notify).setOnClickListener(this);
        view.findViewById(R.id.view_follower).setOnClickListener(this);
    }

    /**
     * 每次回到页面时刷新未读数，看过的列表由服务器清零
     */
    @Override
    public void onResume() {
        super.onResume();
        messageRequest();
    }

    @Override
    public void onClick(View v) {
        // Ignores repeat taps inside CommonUtils' fast-click window, so one tap opens one screen.
        if (CommonUtils.isFastDoubleClick())
            return;
        Intent intent;
        switch (v.getId()) {
            case R.id.view_comment:
                intent = new Intent(mActivity, MyCommentsActivity.class);
                startActivity(intent);
                break;
            case R.id.view_love:
                intent = new Intent(mActivity, LoversActivity.class);
                startActivity(intent);
                break;
            case R.id.view_notify:
                intent = new Intent(mActivity, NotifyActivity.class);
                startActivity(intent);
                break;
            case R.id.view_follower:
                intent = new Intent(mActivity, TrackUserActivity.class);
                intent.putExtra("type", "3");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void messageRequest() {
        String userId = "" + Mysharedpreference.getstring(mActivity, "login_info", "user_id");
        String openKey = "" + Mysharedpreference.getstring(mActivity, "login_info", "open_key");
        // The timestamp is in seconds and is part of the signed string.
        String time = (System.currentTimeMillis() / 1000) + "";
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        params.put("timestamp", time);
        // sign is the MD5 of uid, timestamp and open_key joined with no separator, the same scheme
        // as the other signed requests.
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String object) {
                Map<String, Object> messagemap = JsonUtil.getMapForJson(object);
                // Returns before any badge is touched when pasrseMessage rejects the reply, so the
                // earlier counts stay on screen.
                if (!JsonUtil.pasrseMessage(messagemap, getActivity()))
                    return;
                showNum(tvCommentNum, "" + messagemap.get("newly_comment_nums"));
                showNum(tvLoveNum, "" + messagemap.get("newly_love_nums"));
                // The notification badge is driven by newly_passcheck_nums.
                showNum(tvNotifyNum, "" + messagemap.get("newly_passcheck_nums"));
                showNum(tvFollowerNum, "" + messagemap.get("newly_follower_nums"));
            }

            @Override
            public void reqError(String error) {
            }
        };
        // The request tag is the joined string "message/infonotifypage".
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "message/info", params, volleyRequest, "message/info" + "notify" + "page");
    }

    /**
     * 未读数大于0时显示角标；缺少或为0时隐藏
     */
    private void showNum(TextView tv, String num) {
        int count = 0;
        // A missing field arrives as the text "null" because of the "" + concatenation in
        // reqSuccess, so that text counts like an empty one and leaves count at 0.
        if (!StringUtils.isEmpty(num) && !"null".equals(num))
            count = Integer.parseInt(num);
        // Example: "5" shows a badge reading 5, while "0", "", "null" or a negative number hide
        // it.
        if (count > 0) {
            tv.setText("" + count);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }
}
