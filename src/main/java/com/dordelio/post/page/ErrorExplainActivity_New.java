/*
 * Collects free-text details for a report and posts them to report/create. The report type, pivot
 * id and tag id come from intent extras, and the text comes from the edit field. On success it
 * closes both ReportedErrorActivity and itself, and on failure it shows a toast.
 */
package com.dordelio.post.page;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 发布-举报详情
 */
public class ErrorExplainActivity_New extends BaseActivity implements View.OnClickListener{

	private ImageView ivBack;
	
	private TextView tvSubmit;
	
	private EditText etContent;
	
	private String userId = "";

    /**
     * Tag id from the "TagId" extra, sent as report_tag_id.
     */
    private String TagId;
	
	private String openKey = "";
	
	private BaseApplication mApplication;
	/**
	 * Id of the reported item, read in onCreate and sent as report_pivot_id.
	 */
	private String report_pivot_id;
	private String product_report_tag_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_explain);
		mApplication = (BaseApplication)getApplication();
        report_pivot_id = getIntent().getStringExtra("report_pivot_id");
        TagId=getIntent().getStringExtra("TagId");
		initView();
	}

	private void initView() {
		product_report_tag_id=getIntent().getStringExtra("product_report_tag_id");
		userId = ""+Mysharedpreference.getstring(this, "login_info", "user_id");
		openKey = ""+Mysharedpreference.getstring(this, "login_info", "open_key");
		ivBack = (ImageView)findViewById(R.id.head_back);
		tvSubmit = (TextView)findViewById(R.id.head_publish);
		etContent = (EditText)findViewById(R.id.et_explain);

		ivBack.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.head_back:
			onBackPressed();
			break;
		case R.id.head_publish:
			InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard away before the request is sent.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			ReportedError(etContent.getText().toString());
			break;

		default:
			break;
		}
		
	}

	/**
	 * 提交举报内容
	 */
	private void ReportedError(String report_content) {
		mApplication.baseViewLoadingshow(this);
		Map<String, String> params = new HashMap<String, String>();
		String time = System.currentTimeMillis()/1000+"";
		params.put("report_type", getIntent().getStringExtra("report_type"));
		params.put("report_pivot_id", report_pivot_id);
		params.put("report_tag_id", TagId);
		params.put("report_content", report_content);
		params.put("uid", userId);
		params.put("timestamp", time);
		// Signed like the other requests: MD5 of userId, time and openKey.
		params.put("sign", MD5.encode(userId + time + openKey));
		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(this) {
			@Override
			public void reqSuccess(String response) {
				System.out.println("===report_create:"+response);
				mApplication.baseViewLoadingdismiss();
				Map<String, Object> map = JsonUtil.getMapForJson(response);
				if(JsonUtil.pasrseMessage(map, ErrorExplainActivity_New.this)){
						MyToast.showToast(ErrorExplainActivity_New.this, "提交成功");
						// Closes the previous report screen through its static myActivity
						// reference before finishing this one, so the user returns past both
						// screens.
						ReportedErrorActivity.myActivity.finish();
						ErrorExplainActivity_New.this.finish();
				}
			}

			@Override
			public void reqError(String error) {
				mApplication.baseViewLoadingdismiss();
				// Failure keeps the screen and its text, so the user can submit again.
				MyToast.showToast(ErrorExplainActivity_New.this, "请求失败");
			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "report/create", params, volleyRequest, "report/create");
	}
}
