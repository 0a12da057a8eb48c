/*
 * Lets the user pick a model for a post, either from a database search or by using the typed text
 * as it stands. Each edit of the search box starts a background thread that queries ModebaseUtil
 * and posts the result to mHandler on the main thread. The handler drops results whose query no
 * longer matches the box, then rebuilds ModeMap, the list the adapter shows. A list click, the
 * Enter key or the "无型号" options return model_name (and model_id when present) to the caller
 * through setResult(RESULT_OK). Every exit path closes the database.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.R;
import com.dordelio.post.adapter.PublishModelAdapter;
import com.dordelio.post.datebase.Datecache.ModeInfo;
import com.dordelio.post.datebase.Datecache.ModebaseUtil;
import com.dordelio.post.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PublishModelActivity extends BaseActivity implements View.OnClickListener {

    private View hot_brand_view;//热门品牌
    private ListView publish_brand_list;//所有品牌
    private EditText brand_edit_text;//品牌搜索框
    private TextView brand_cancel, null_date, null_date_dec;
    private View haed_view;
    /**
     * Raw text of the search box, written on the main thread at each edit; mHandler compares its
     * trimmed form with each result's query to skip stale replies.
     */
    private String SeachString;
    private ModebaseUtil modebaseUtil;
    private PublishModelAdapter publishBrandAdapter;
    /**
     * Backing list shared with publishBrandAdapter; list positions index straight into it, so each
     * change must be followed by notifyDataSetChanged.
     */
    private List<ModeInfo> ModeMap = new ArrayList();
    /**
     * One reused entry put at index 0 of every non-null result list, so the typed text itself can
     * always be chosen as the first row.
     */
    private ModeInfo FristMode;
    private final int UPDATEMSG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_brand);
        // Built before init() because mHandler fills in its name and inserts it on every search
        // reply.
        FristMode = new ModeInfo();
        FristMode.setMode_id("");
        // Views must be looked up first, since init() sets text and listeners on them.
        finid();
        init();
    }

    private void finid() {
        brand_cancel = (TextView) findViewById(R.id.brand_cancel);
        publish_brand_list = (ListView) findViewById(R.id.publish_brand_list);
        brand_edit_text = (EditText) findViewById(R.id.brand_edit_text);
        hot_brand_view = findViewById(R.id.hot_brand_view);
        haed_view = findViewById(R.id.haed_view);

        null_date = (TextView) findViewById(R.id.null_date);
        null_date_dec = (TextView) findViewById(R.id.null_date_dec);
    }

    private void init() {
        null_date.setText("无型号");
        null_date_dec.setText("无型号、未知型号选项");
        brand_edit_text.setHint("请输入型号");
        modebaseUtil = new ModebaseUtil(PublishModelActivity.this);
        publishBrandAdapter = new PublishModelAdapter(ModeMap, this);
        publish_brand_list.setAdapter(publishBrandAdapter);
        brand_cancel.setOnClickListener(this);
        null_date.setOnClickListener(this);
        null_date_dec.setOnClickListener(this);
        hot_brand_view.setVisibility(View.GONE);
        OnClickListener();
    }

    private void OnClickListener() {
        brand_edit_text.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 回车键抬起时直接使用输入的型号
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Only non-empty, untrimmed text is returned; returning false below lets the
                    // key event still reach the EditText.
                    if (!StringUtils.isEmpty(brand_edit_text.getText().toString())) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                        Intent intent = new Intent(PublishModelActivity.this, TransferPublishOneActivity.class);
                        intent.putExtra("model_name", brand_edit_text.getText().toString());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
                return false;
            }
        });

        brand_edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The raw text is kept for the stale check, while the trimmed copy is captured as
                // final for the worker thread.
                SeachString = s.toString();
                final String query = SeachString.trim();
                // A new thread per keystroke keeps the query off the UI thread, but replies can
                // arrive out of order, which is why mHandler rechecks the query.
                new Thread() {
                    @Override
                    public void run() {
                        Message message_data = new Message();
                        // A whitespace-only entry such as "  " trims to an empty query, so no
                        // database call is made and the handler clears the list.
                        if (!StringUtils.isEmpty(query)) {
                            // obj carries the query results, or null when the search was empty.
                            message_data.obj = new ArrayList<ModeInfo>(modebaseUtil.queryByname(query));
                        } else {
                            message_data.obj = null;
                        }
                        // The query travels in the message's Bundle so the handler can tell which
                        // keystroke the result belongs to.
                        Bundle data = new Bundle();
                        data.putString("query", query);
                        message_data.setData(data);
                        message_data.what = UPDATEMSG;
                        mHandler.sendMessage(message_data);
                    }
                }.start();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        publish_brand_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                // The database is closed before leaving, as on every other exit path.
                modebaseUtil.CloseDB();
                // The position indexes ModeMap directly; row 0 is FristMode whenever a search
                // result is shown.
                String model_id = ModeMap.get(position).getMode_id();
                Intent intent = new Intent(PublishModelActivity.this, TransferPublishOneActivity.class);
                // FristMode's id was set to the empty string, and an id is passed on only when
                // StringUtils.isEmpty rejects it, so a typed-text row returns just model_name.
                if (!StringUtils.isEmpty(model_id)) {
                    intent.putExtra("model_id", model_id);
                }
                intent.putExtra("model_name", ModeMap.get(position).getMode_name());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.brand_cancel:
                PublishModelActivity.this.onBackPressed();
                break;
            case R.id.null_date:
            case R.id.null_date_dec:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                modebaseUtil.CloseDB();
                Intent intent = new Intent(PublishModelActivity.this, TransferPublishOneActivity.class);
                // Fixed name and no model_id, the same result the Enter key gives but with a
                // constant label.
                intent.putExtra("model_name", "无型号");
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The base behaviour runs first; closing the database and hiding the keyboard follow.
        super.onBackPressed();
        modebaseUtil.CloseDB();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages sent from search threads run here on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATEMSG:
                    String query = msg.getData().getString("query");
                    // If the user typed "A1" and then "A12" before the "A1" reply arrived,
                    // SeachString trims to "A12", which does not match, so the older result is
                    // ignored.
                    if (SeachString == null || !SeachString.trim().equals(query)) {
                        break;
                    }
                    @SuppressWarnings("unchecked")
                    List<ModeInfo> result = (List<ModeInfo>) msg.obj;
                    // The name is set even for an empty query, but FristMode is only added when
                    // there is a result list.
                    FristMode.setMode_name(query);
                    ModeMap.clear();
                    // Adding all results and then inserting at 0 puts FristMode first, e.g.
                    // results [X, Y] for "A1" become ["A1", X, Y]; a non-null empty result still
                    // yields the single row ["A1"].
                    if (result != null) {
                        ModeMap.addAll(result);
                        ModeMap.add(0, FristMode);
                    }
                    publish_brand_list.smoothScrollToPosition(0);
                    // The header view is shown only for an empty query, when the list is cleared
                    // and nothing is inserted.
                    if (result == null) {
                        haed_view.setVisibility(View.VISIBLE);
                    } else {
                        haed_view.setVisibility(View.GONE);
                    }
                    publishBrandAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the database here as well covers the activity being destroyed without any of the
        // exits above.
        modebaseUtil.CloseDB();
    }
}
