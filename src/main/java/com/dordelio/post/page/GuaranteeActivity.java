/*
 * Shows the guarantee-trade notice and closes it from either the back arrow or the confirm button
 * through the same onClick branch. In both cases a ticked no-prompt box first stores "1" under
 * guaranteePrompt.
 */
package com.dordelio.post.page;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.R;
import com.dordelio.post.utils.Mysharedpreference;

/**
 * 担保交易说明，发布转让前弹出。勾选“不再提示”后关闭，写入 guaranteePrompt = "1"，
 * TransferPublishOneActivity 以后不再打开本页。
 */
public class GuaranteeActivity extends BaseActivity implements View.OnClickListener {
	private CheckBox cbNoPrompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guarantee);
		cbNoPrompt = (CheckBox) findViewById(R.id.cb_no_prompt);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
			case R.id.tv_confirm:
				// Only a ticked box writes. An unticked box leaves any earlier value untouched, so
				// this page never clears the flag.
				if (cbNoPrompt.isChecked()) {
					Mysharedpreference.mysharedpreference(this, "guaranteePrompt", "1", "guaranteePrompt");
				}
				finish();
				break;
			default:
				break;
		}
	}
}
