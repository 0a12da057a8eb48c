/*
 * Shows combined search results for the keyword passed in the Intent. onCreate sets the title and
 * views, then searchRequest posts one signed search/all call. A reply with any non-empty section
 * goes to a new SearchAllAdapter. No network, a rejected reply, all-empty sections or a request
 * error all bring up the reload view, and tapping it runs searchRequest again.
 */
package com.dordelio.post.page;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.SearchAllAdapter;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NetWorkHelper;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.HashMap;
import java.util.Map;

public class SearchAllActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivBack;
	private TextView tvTitle;
	private SearchAllAdapter adapter;
	private ListView listView;

	private View NoDataView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_all);
		initView();
		searchRequest();
	}

	private void initView() {
		baseInitViewLoading();
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchAllActivity.this.onBackPressed();
			}
		});
		// The title wraps the keyword in brackets. A missing extra shows as the text null.
		tvTitle.setText("搜索【" + getIntent().getStringExtra("keyword") + "】");
		listView = (ListView) findViewById(R.id.elv_search_list);
		NoDataView = findViewById(R.id.base_reload);
		NoDataView.setOnClickListener(this);
	}

	private void searchRequest() {
		// With no network, no request is sent. The list is hidden and the reload view shown, and
		// clicking that view calls this method again.
		if (NetWorkHelper.isNetworkAvailable(this)) {
			// Each attempt first hides any reload view left by an earlier failure and makes the
			// list visible again.
			dismissReloadViewLoading();
			listView.setVisibility(View.VISIBLE);
			showBaseViewLoading();
			String userId = "" + Mysharedpreference.getstring(this, "login_info", "user_id");
			String openKey = "" + Mysharedpreference.getstring(
					this, "login_info", "open_key");
			String time = "" + System.currentTimeMillis() / 1000;
			Map<String, String> params = new HashMap<String, String>();
			params.put("keyword", getIntent().getStringExtra("keyword"));
			// Every call sends type 0 and offset 0, and this screen makes only one request per
			// attempt.
			params.put("type", "0");
			params.put("offset", "0");
			params.put("uid", userId);
			params.put("timestamp", time);
			params.put("sign", MD5.encode(userId + time + openKey));

			VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
					this.getApplication()) {

				@Override
				public void reqSuccess(String jsonAllData) {
					dismissBaseViewLoading();
					Map<String, Object> successMap = JsonUtil
							.getMapForJson(jsonAllData);
					if (JsonUtil.pasrseMessage(successMap, SearchAllActivity.this)) {
						// Short values (e.g. "[]" or "null") mean that section has no results
						if (successMap.get("users").toString().length() <= 4 &&
								successMap.get("transactions_sell").toString().length() <= 4 &&
								successMap.get("transactions_need").toString().length() <= 4 &&
								successMap.get("teams").toString().length() <= 4) {
							showReloadViewLoading(1);
						} else {
							// A new adapter is built for each successful reply, so a retry
							// replaces the earlier results instead of adding to them.
							adapter = new SearchAllAdapter(SearchAllActivity.this, successMap, getIntent()
									.getStringExtra("keyword"));
							listView.setAdapter(adapter);
						}
					} else {
						// A reply that pasrseMessage rejects is handled the same way as a network
						// failure.
						listView.setVisibility(View.GONE);
						showReloadViewLoading(1);
					}
				}

				@Override
				public void reqError(String error) {
					listView.setVisibility(View.GONE);
					showReloadViewLoading(1);
				}
			};
			VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "search/all",
					params, volleyRequest, "search/all");
		} else {
			listView.setVisibility(View.GONE);
			showReloadViewLoading(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.base_reload:
				searchRequest();
				break;
			default:
				break;
		}
	}
}
