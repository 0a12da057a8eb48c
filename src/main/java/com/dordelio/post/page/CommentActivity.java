/*
 * Posts either a new comment or a reply to an existing comment, chosen by the action_type intent
 * extra: "0" means a new comment and "1" means a reply. The publish button closes the keyboard and
 * sends a signed request built from intent extras, the typed text and stored login data. Each send
 * is guarded by a fast-double-click check and the flag field. A successful response sets
 * RESULT_OK, shows a toast and finishes the page; a rejected response or request error clears flag
 * so the user can publish again.
 */
package com.dordelio.post.page;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.KeyBoardUtils;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.HashMap;
import java.util.Map;

public class CommentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvPublish;
    private EditText etContent;
    /**
     * True while a publish request is in flight; onClick sends nothing while it is set, and the
     * failure paths clear it.
     */
    private boolean flag = false;

    private String userId = "";
    private String openKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initView();
        // A new comment gets an empty hint, while a reply's hint names the user being answered and
        // the button text changes.
        if ("0".equals(getIntent().getStringExtra("action_type"))) {// 新评论
            etContent.setHint("");
        } else if ("1".equals(getIntent().getStringExtra("action_type"))) {// 回复
            etContent.setHint("回复：" + getIntent().getStringExtra("send_user_name"));
            tvPublish.setText("回复");
        }
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.head_back);
        tvPublish = (TextView) findViewById(R.id.head_publish);
        etContent = (EditText) findViewById(R.id.et_content);

        ivBack.setOnClickListener(this);
        tvPublish.setOnClickListener(this);
        // Focus and the soft keyboard are requested at once so the user can type straight away.
        etContent.requestFocus();
        KeyBoardUtils.openKeybord(this, etContent);

        // Appending an empty string turns a null stored value into the text "null", so later
        // concatenation and map puts always see a string.
        userId = Mysharedpreference.getstring(this, "login_info", "user_id")
                + "";
        openKey = Mysharedpreference.getstring(this, "login_info", "open_key")
                + "";
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.head_back:
                KeyBoardUtils.closeKeybord(this, etContent);
                onBackPressed();
                break;
            case R.id.head_publish:
                if (!CommonUtils.isFastDoubleClick()) {
                    KeyBoardUtils.closeKeybord(this, etContent);
                    // Duplicate posts are blocked twice: isFastDoubleClick drops rapid taps, and
                    // flag blocks a second request until the first one fails.
                    if (!flag) {
                        flag = true;
                        if ("0".equals(getIntent()
                                .getStringExtra("action_type"))) { // 新评论
                            addCommentRequest();
                        } else if ("1".equals(getIntent().getStringExtra(
                                "action_type"))) {// 回复
                            replyCommentRequest();
                        }
                    }
                }
                break;
        }
    }

    // 发表评论
    private void addCommentRequest() {
        Map<String, String> params = new HashMap<String, String>();
        String time = (System.currentTimeMillis() / 1000) + "";
        // The target's type and id come from the launching intent; the typed text is sent as is,
        // even when empty.
        params.put("to_content_type", getIntent().getStringExtra(
                "to_content_type"));
        params.put("to_content_id",
                getIntent().getStringExtra("to_content_id"));
        params.put("comment_content", etContent.getText().toString());
        params.put("uid", userId);
        params.put("timestamp", time);
        // Signed with the MD5 of user id, timestamp in seconds and open key, concatenated in that
        // order.
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = (new VolleyHandler<String>(this) {
            @SuppressWarnings("unchecked")
            @Override
            public void reqSuccess(String response) {
                // A null response counts as a failed request: flag is cleared and an error toast
                // is shown.
                if (response == null) {
                    flag = false;
                    MyToast.showToast(CommentActivity.this, "数据请求失败");
                } else {
                    Map<String, Object> Lovemap = JsonUtil
                            .getMapForJson(response);
                    if (JsonUtil.pasrseMessage(Lovemap, CommentActivity.this)) {
                        setResult(RESULT_OK);
                        MyToast.showToast(CommentActivity.this, "评论成功");
                        finish();
                    } else {
                        flag = false;
                    }
                }
            }

            @Override
            public void reqError(String error) {
                flag = false;
            }
        });
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL
                + "comment/add", params, volleyRequest, "comment/add");
    }

    // 回复评论
    private void replyCommentRequest() {
        Map<String, String> params = new HashMap<String, String>();
        String time = (System.currentTimeMillis() / 1000) + "";
        params.put("to_content_type", getIntent().getStringExtra(
                "to_content_type"));
        // A reply names the parent comment by comment_id instead of sending a content id.
        params.put("comment_id", getIntent().getStringExtra("comment_id"));
        params.put("comment_content", etContent.getText().toString());
        params.put("uid", userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = (new VolleyHandler<String>(this) {
            @SuppressWarnings("unchecked")
            @Override
            public void reqSuccess(String response) {
                // flag stays set on success because the activity finishes; only a rejected
                // response or an error clears it.
                flag = true;
                Map<String, Object> Lovemap = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(Lovemap, CommentActivity.this)) {
                    setResult(RESULT_OK);
                    MyToast.showToast(CommentActivity.this, "评论成功");
                    finish();
                } else {
                    flag = false;
                }
            }

            @Override
            public void reqError(String error) {
                flag = false;

            }
        });
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL
                + "comment/reply", params, volleyRequest, "comment/reply");
    }
}
