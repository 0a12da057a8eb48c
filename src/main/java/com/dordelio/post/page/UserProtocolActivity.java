/*
 * Shows the user agreement layout. Its only control, the back arrow, goes through onBackPressed,
 * so leaving behaves like the system back key.
 */
package com.dordelio.post.page;

import android.os.Bundle;
import android.view.View;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.R;

/**
 * 用户协议（注册页打开）
 */
public class UserProtocolActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			default:
				break;
		}
	}
}
