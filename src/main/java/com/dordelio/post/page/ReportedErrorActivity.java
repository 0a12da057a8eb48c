/*
 * Shows two tappable tag lists for reporting an item, one of report tags and one of error tags,
 * loaded from the report/tags endpoint. onCreate reads the item id and report type from the
 * launching Intent. initView binds both lists to adapters over fields that start empty.
 * GetErrorTags then posts a signed request and appends the reply's rows into those same lists.
 * Tapping a tag in either list opens ErrorExplainActivity_New with the report type, the item id as
 * report_pivot_id, and that tag's id.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.ReportedErrorPageAdapter;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportedErrorActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Static handle that initView sets to the current instance, so it refers to whichever instance
	 * of this screen ran initView last.
	 */
	public static Activity myActivity = null;
	private ImageView ivBack;
	private ListView lvError, lvReport;
	private ReportedErrorPageAdapter errorAdapter, reportAdapter;
	/**
	 * Backing rows for the adapters. They are filled in place and followed by
	 * notifyDataSetChanged, rather than swapped for new lists.
	 */
	private List<Map<String, Object>> listError = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listReport = new ArrayList<Map<String, Object>>();
	private BaseApplication mApplication;
	private String userId = "";
	private String openKey = "";
	private String report_type;
	private String product_id;
	private TextView report_text, error_text;
	/**
	 * Map keys for each tag row. The name keys are handed to the adapters for display, and the id
	 * keys are read on tap to fill the TagId extra.
	 */
	private final String REPORTTAG_NAME = "report_tag_name";
	private final String ERRORTAG_NAME = "error_tag_name";
	private final String REPORTTAG_ID = "report_tag_id";
	private final String ERRORTAG_ID = "error_tag_id";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		mApplication = (BaseApplication) getApplication();
		// The extra named transaction_id is what later goes out as report_pivot_id. Either extra
		// is null if the caller did not set it.
		product_id = getIntent().getStringExtra("transaction_id");
		report_type = getIntent().getStringExtra("report_type");
		initView();
		GetErrorTags();
	}

	private void initView() {
		// Concatenating with an empty string always yields a String object, since Java renders a
		// null as the text null.
		userId = "" + Mysharedpreference.getstring(this, "login_info", "user_id");
		openKey = "" + Mysharedpreference.getstring(this, "login_info", "open_key");
		ivBack = (ImageView) findViewById(R.id.head_back);
		lvError = (ListView) findViewById(R.id.list_error);
		lvReport = (ListView) findViewById(R.id.list_report);
		report_text = (TextView) findViewById(R.id.report_text);
		error_text = (TextView) findViewById(R.id.error_text);
		errorAdapter = new ReportedErrorPageAdapter(this,
				listError, ERRORTAG_NAME);
		reportAdapter = new ReportedErrorPageAdapter(this,
				listReport, REPORTTAG_NAME);

		lvError.setAdapter(errorAdapter);
		lvReport.setAdapter(reportAdapter);

		ivBack.setOnClickListener(this);
		myActivity = this;

		lvError.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ReportedErrorActivity.this, ErrorExplainActivity_New.class);
				intent.putExtra("report_type",report_type);
				intent.putExtra("report_pivot_id",product_id);
				// Every error row map must hold error_tag_id, because toString is called on that
				// value without a null check.
				intent.putExtra("TagId",listError.get(position).get(ERRORTAG_ID).toString());
				startActivity(intent);
			}
		});

		lvReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Carries the same extras as the error list. Only the TagId differs, taken from
				// report_tag_id of the report rows.
				Intent intent = new Intent(ReportedErrorActivity.this, ErrorExplainActivity_New.class);
				intent.putExtra("report_type",report_type);
				intent.putExtra("TagId",listReport.get(position).get(REPORTTAG_ID).toString());
				intent.putExtra("report_pivot_id", product_id);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.head_back:
				this.onBackPressed();
				break;
			default:
				break;
		}
	}

	private void GetErrorTags() {
		mApplication.baseViewLoadingshow(ReportedErrorActivity.this);
		Map<String, String> params = new HashMap<String, String>();
		// Timestamp in whole seconds by integer division, so 1234567890 ms becomes "1234567".
		String time = "" + System.currentTimeMillis() / 1000;
		params.put("report_type", report_type);
		params.put("uid", userId);
		params.put("timestamp", time);
		// The signature is the MD5 of user id, timestamp and open key joined with no separator, so
		// it has to use the same two values sent as uid and timestamp.
		params.put("sign", MD5.encode(userId + time + openKey));
		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(this) {

			@Override
			public void reqSuccess(String jsonAllData) {
				mApplication.baseViewLoadingdismiss();
				Map<String, Object> Errortags = JsonUtil.getMapForJson(jsonAllData);
				if (JsonUtil.pasrseMessage(Errortags, ReportedErrorActivity.this)) {
					// Rows are appended rather than replaced; GetErrorTags runs once from
					// onCreate, so the lists start empty. A section that stays empty gets its
					// heading text hidden.
					listReport.addAll(JsonUtil.getlistForJson(Errortags.get("report_tags").toString()));
					if (listReport.size()<=0){
						report_text.setVisibility(View.GONE);
					}
					reportAdapter.notifyDataSetChanged();
					listError.addAll(JsonUtil.getlistForJson(Errortags.get("error_tags").toString()));
					if (listError.size()<=0){
						error_text.setVisibility(View.GONE);
					}
					errorAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void reqError(String error) {
				// On failure both lists stay empty and both headings remain visible.
				MyToast.showToast(ReportedErrorActivity.this, "请求失败");
				mApplication.baseViewLoadingdismiss();
			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "report/tags",
				params, volleyRequest, "report/tags");
	}
}
