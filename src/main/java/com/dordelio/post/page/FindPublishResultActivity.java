/*
 * Shows the result of publishing or editing an explore post, with a grid of recommended explores.
 * onCreate reads the explore_tag_id extra, binds views and credentials in finid, builds the
 * adapter in initview, and then Tologic wires item clicks and calls toResult. toResult appends the
 * server's explores list to PublishResultMap. The adapter holds that same list, so calling
 * notifyDataSetChanged is enough to refresh the grid.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.FindPublishResultGridviewAdapter;
import com.dordelio.post.ui.GridViewForScrollView;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.dordelio.post.utils.chosephoto.PublicWay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//发布探圈结果界面
public class FindPublishResultActivity extends BaseActivity implements View.OnClickListener {
	private TextView to_myfind_page, details_operation, TitleText, zt_ic_success;
	private ImageView head_back;
	private View may_like;
	private BaseApplication mApplication;
	private String explore_tag_id;
	private Typeface typeface;
	private GridViewForScrollView find_publish_result_like;
	private FindPublishResultGridviewAdapter findPublishResultGridviewadapter;
	private String userId = "";
	private String openKey = "";
	/**
	 * List shared with the grid adapter; it is only appended to and never cleared here.
	 */
	private List<Map<String, Object>> PublishResultMap = new ArrayList<Map<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_publish_result_activity);
		mApplication = (BaseApplication) getApplication();
		explore_tag_id = getIntent().getStringExtra("explore_tag_id");
		finid();
		initview();
		// Must follow initview, because toResult's callback uses the adapter created there.
		Tologic();
	}
	private void finid() {
		userId = "" + Mysharedpreference.getstring(this, "login_info", "user_id");
		openKey = "" + Mysharedpreference.getstring(this, "login_info", "open_key");
		zt_ic_success = (TextView) findViewById(R.id.zt_ic_success);
		details_operation = (TextView) findViewById(R.id.details_operation);
		to_myfind_page = (TextView) findViewById(R.id.to_myfind_page);
		find_publish_result_like = (GridViewForScrollView) findViewById(R.id.find_publish_result_like);
		TitleText = (TextView) findViewById(R.id.head_text);
		head_back = (ImageView) findViewById(R.id.head_back);
		to_myfind_page = (TextView) findViewById(R.id.to_myfind_page);
		may_like = findViewById(R.id.may_like);
	}
	private void initview() {
		// A "true" IsTEdit extra selects the edit title; any other value selects the publish
		// title.
		if(getIntent().getStringExtra("IsTEdit").equals("true")){
			TitleText.setText("编辑结果");
		}else{
			TitleText.setText("发布结果");
		}
		details_operation.setVisibility(View.GONE);
		typeface = MYTypeface.myTypeface(getApplicationContext());
		MYTypeface.myTypeface(getApplicationContext(), zt_ic_success);
		// The adapter gets the shared list and the custom typeface loaded just above.
		findPublishResultGridviewadapter = new FindPublishResultGridviewAdapter(FindPublishResultActivity.this,
				PublishResultMap, typeface);
		find_publish_result_like.setAdapter(findPublishResultGridviewadapter);
		to_myfind_page.setOnClickListener(this);
		head_back.setOnClickListener(this);
		to_myfind_page.setOnClickListener(this);
	}
	private void Tologic() {
		find_publish_result_like.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!CommonUtils.isFastDoubleClick()) {
					Intent intent = new Intent(FindPublishResultActivity.this, TeamPageDetailActivity.class);
					// The clicked item's explore_id is passed on under the key transaction_id.
					intent.putExtra("transaction_id", "" + PublishResultMap.get(position).get("explore_id"));
					startActivity(intent);
				}
			}
		});
		toResult();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_back :
				onBackPressed();
				break;
			case R.id.to_myfind_page :// 跳转到我的发布界面
				// Finishes the stored publishing screen, if one is recorded, so that going back
				// from My Publish skips it.
				if (PublicWay.TeamPublish != null) {
					PublicWay.TeamPublish.finish();
				}
				Intent intent = new Intent(FindPublishResultActivity.this, MyPublishActivity.class);
				// type "1" is passed to MyPublishActivity, and this screen finishes after starting
				// it.
				intent.putExtra("type", "1");
				startActivity(intent);
				FindPublishResultActivity.this.finish();
				break;
		}

	}

	// 获取推荐的探圈列表
	private void toResult() {
		mApplication.baseViewLoadingshow(this);
		String time = System.currentTimeMillis() / 1000 + "";
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("timestamp", time);
		params.put("sign", MD5.encode(userId + time + openKey));
		// The tag id from the intent decides which recommended explores the server returns.
		params.put("explore_tag_id", explore_tag_id);
		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
			@Override
			public void reqSuccess(String response) {
				mApplication.baseViewLoadingdismiss();
				Map<String, Object> RuntimesMap = JsonUtil.getMapForJson(response);
				if (JsonUtil.pasrseMessage(RuntimesMap, FindPublishResultActivity.this)) {
					// The explores value is turned back into a string and parsed as a JSON list.
					PublishResultMap.addAll(JsonUtil.getlistForJson(RuntimesMap.get("explores").toString()));
					// An empty result hides the "may like" section instead of leaving an empty
					// grid.
					if (PublishResultMap.size() <= 0 && PublishResultMap.size() <= 0) {
						may_like.setVisibility(View.GONE);
					}
					findPublishResultGridviewadapter.notifyDataSetChanged();
				}
			}
			@Override
			public void reqError(String error) {
				mApplication.baseViewLoadingdismiss();
			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "runtime/explores", params, volleyRequest,
				"runtime/explores");
	}
}
