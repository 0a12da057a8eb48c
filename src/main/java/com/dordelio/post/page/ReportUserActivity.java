/*
 * Lets the signed-in user report another user, whose id arrives in the "to_user_id" extra. On
 * start it fetches the list of report reasons into listMap, which ErrorAdapter shows as
 * single-choice rows; tapping a row stores its index in selectItem. Submitting sends the chosen
 * reason's id and the typed text. Both requests carry a signature built from the user id, a
 * timestamp in seconds and the open key saved at login.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportUserActivity extends Activity implements View.OnClickListener {
    private ListView lvError;
    private TextView tvSubmit;
    private ImageView ivBack;
    private EditText etReason;
    private List<Map<String, Object>> listMap;
    private ErrorAdapter adapter;
    /**
     * Both are loaded from "login_info" in initView, and the ""+ prefix turns a missing value into
     * the text "null" rather than null.
     */
    private String userId= "",openKey = "";
    /**
     * Index into listMap of the chosen reason. It stays -1 until a row is tapped, and onClick
     * refuses to submit while it is -1.
     */
    private int selectItem=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_user);

        // initView must run first because listRequest reads userId and openKey, and its callback
        // fills listMap and refreshes the adapter, all of which initView sets up.
        initView();
        listRequest();
    }

    private void initView() {
        userId = ""+Mysharedpreference.getstring(this,"login_info","user_id");
        openKey = ""+Mysharedpreference.getstring(this,"login_info","open_key");
        lvError= (ListView) findViewById(R.id.list_error);
        etReason= (EditText) findViewById(R.id.et_reason);
        tvSubmit= (TextView) findViewById(R.id.tv_submit);
        ivBack= (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        listMap=new ArrayList<>();
        adapter=new ErrorAdapter(this);
        lvError.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_submit:
                if(selectItem==-1){
                    Toast.makeText(this, "请选择举报内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                createRequest();
                break;
        }
    }
    //举报相关标签
    private void listRequest(){
        Map<String, String> params=new HashMap<>();
        // Seconds since the epoch, cut down by integer division; for example, 12345 ms gives "12".
        String timestamp = "" + System.currentTimeMillis()/1000L;

        params.put("report_type","1");//type
        params.put("uid", userId);
        params.put("timestamp", timestamp);
        // The sign is the MD5 encoding of the user id, the timestamp and the open key joined with
        // nothing between them. For example, "7", "12" and "k" give MD5.encode("712k"). The
        // timestamp parameter and the sign must use the same timestamp value.
        params.put("sign", MD5.encode(userId + timestamp + openKey));
        VolleyHandler<String> volleyRequest=new VolleyHandler<String>(this) {
            @Override
            public void reqError(String error) {

            }

            @Override
            public void reqSuccess(String response) {
                System.out.println("===report:"+response);
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(map, ReportUserActivity.this)) {
                    List<Map<String, Object>> list=JsonUtil.getlistForJson(""+map.get("report_tags"));
                    // Rows are appended, not replaced; listRequest is called only from onCreate.
                    listMap.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "report/tags",params,volleyRequest,"report/tags");
    }

    //举报接口
    private void createRequest(){
        Map<String, String> params=new HashMap<>();
        String timestamp = "" + System.currentTimeMillis()/1000L;

        params.put("report_pivot_id",getIntent().getStringExtra("to_user_id"));
        // selectItem indexes listMap as it was when the row was tapped, so this picks that row's
        // report_tag_id.
        params.put("report_tag_id",""+listMap.get(selectItem).get("report_tag_id"));
        // This is sent even when the reason box is hidden, in which case it carries whatever text
        // was typed before.
        params.put("report_content",etReason.getText().toString());
        params.put("report_type","1");//type
        params.put("uid", userId);
        params.put("timestamp", timestamp);
        params.put("sign", MD5.encode(userId + timestamp + openKey));
        VolleyHandler<String> volleyRequest=new VolleyHandler<String>(this) {
            @Override
            public void reqError(String error) {

            }

            @Override
            public void reqSuccess(String response) {
                System.out.println("===report-create:"+response);
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(map, ReportUserActivity.this)) {
                    finish();
                    Toast.makeText(ReportUserActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                }
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "report/create",params,volleyRequest,"report/create");
    }

    /* *** 举报标签列表适配器 *** */
    class ErrorAdapter extends BaseAdapter {
        /**
         * Shows one row per entry of listMap with its report_tag_name, plus a check mark that
         * shows only for the tapped row.
         */
        private LayoutInflater inflate;
        private Typeface mytypeface;
        /**
         * Maps a row position, written as a string, to whether its check mark shows; after any
         * tap, at most one entry is true.
         */
        HashMap<String, Boolean> states;

        public ErrorAdapter(Context context) {
            mytypeface = MYTypeface.myTypeface(context);
            inflate = LayoutInflater.from(context);
            states = new HashMap<String, Boolean>();
        }

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup arg2) {
            convertView = inflate.inflate(R.layout.item_report_user, null);
            TextView tvError= (TextView) convertView.findViewById(R.id.tv_error);
            TextView tv_correct_zt = (TextView) convertView.findViewById(R.id.tv_correct_zt);
            tv_correct_zt.setTypeface(mytypeface);
            tvError.setText(""+listMap.get(position).get("report_tag_name"));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap clears every recorded state, marks this position and redraws all rows
                    // so that only its check mark shows. Rows not drawn yet have no entry and
                    // count as unchecked.
                    selectItem=position;
                    for (String key : states.keySet()) {
                        states.put(key, false);
                    }
                    states.put(String.valueOf(position), true);
                    ErrorAdapter.this.notifyDataSetChanged();
                    // The last reason in the list is treated as "other reason" and reveals the
                    // free-text box; any other choice hides it again.
                    if(position==getCount()-1){//其他原因
                        etReason.setVisibility(View.VISIBLE);
                    }else {
                        etReason.setVisibility(View.GONE);
                    }

                }
            });
            // A missing or false entry hides the check mark and records false for this position,
            // so later taps can clear it through the key loop.
            if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
                tv_correct_zt.setVisibility(View.GONE);
                states.put(String.valueOf(position), false);
            }else {
                tv_correct_zt.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
