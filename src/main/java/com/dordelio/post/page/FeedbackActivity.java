/*
 * Sends user feedback text to user/feedback and offers a shortcut to a RongIM private chat with
 * the service account. The service account's id and nickname are read from the login_info
 * preferences. A successful submit shows a toast and goes back, and a failed one does nothing.
 */
package com.dordelio.post.page;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

/**
 * 反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

	private ImageView ivBack;

	private EditText etContent;

	private TextView tvSubmit,tv_contacts_zt;

	private String userId = "";

	private String openKey = "";

	/**
	 * Service account id and nickname that ToChat receives when the contact label is tapped.
	 */
	private String service_id="",service_name="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		// Clears SettingActivity's static page_action each time this screen is set up.
		SettingActivity.page_action = "";
		userId = Mysharedpreference.getstring(this, "login_info", "user_id");
		openKey = ""+Mysharedpreference.getstring(this, "login_info", "open_key");
		service_id = Mysharedpreference.getstring(this,"login_info","service_user_id");
		service_name = Mysharedpreference.getstring(this,"login_info","service_nickname");
		ivBack = (ImageView)findViewById(R.id.iv_help_back);
		etContent = (EditText)findViewById(R.id.et_content);
		tvSubmit = (TextView)findViewById(R.id.tv_submit);
		tv_contacts_zt = (TextView)findViewById(R.id.tv_contacts_zt);
		ivBack.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		tv_contacts_zt.setOnClickListener(this);
		MYTypeface.myTypeface(this,tv_contacts_zt);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_submit://提交
			submitRequest();
			break;
		case R.id.iv_help_back:
			onBackPressed();
			break;
		case R.id.tv_contacts_zt:
			ToChat(service_id, service_name);
			break;
		default:
			break;
		}

	}
	public void ToChat(String send_user_id,String send_user_name){
		System.out.println("===ToChat:"+send_user_id+"--"+send_user_name);
		// Compares against the logged-in id, so a user who is the service account gets a toast
		// instead of a chat.
		if(userId.equals(send_user_id)){
			Toast.makeText(this, "不能和自己聊天", Toast.LENGTH_SHORT).show();
		}else{
			// An empty service id opens no chat and shows no message.
			if(!StringUtils.isEmpty(send_user_id)){
				//open-msg
				RongIM.getInstance().startPrivateChat(this,send_user_id,send_user_name);
			}
		}
	}

	private void submitRequest() {
		String time = System.currentTimeMillis() / 1000 + "";
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", etContent.getText().toString());
		params.put("uid", userId);
		params.put("timestamp", time);
		params.put("sign", MD5.encode(userId + time + openKey));
		// The handler gets the application context, not this activity.
		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(getApplicationContext()) {
			@Override
			public void reqSuccess(String response) {
				Map<String, Object> map = JsonUtil.getMapForJson(response);
				if (JsonUtil.pasrseMessage(map, FeedbackActivity.this)) {
					Toast.makeText(FeedbackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
					FeedbackActivity.this.onBackPressed();
				}
			}
			@Override
			public void reqError(String error) {
			}
		};
		// Uses BaseClient.accessURL, while the other screens shown here post to accessURL_New.
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "user/feedback",
				params, volleyRequest, "feedback");
	}

}
