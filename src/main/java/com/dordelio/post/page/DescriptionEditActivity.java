/*
 * Edits a short text passed in as the "description" extra and returns it to the caller under the
 * same key with RESULT_OK. Going back calls no setResult, so the caller gets no description.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.utils.StringUtils;

/**
 * 修改简介
 */
public class DescriptionEditActivity extends Activity implements View.OnClickListener{

    private ImageView ivBack;

    private TextView tvComplete;

    private EditText etContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description_edit);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvComplete = (TextView) findViewById(R.id.tv_complete);
        etContent = (EditText) findViewById(R.id.et_content);

        ivBack.setOnClickListener(this);
        tvComplete.setOnClickListener(this);
        String desc = getIntent().getStringExtra("description");
        // Only a non-empty description is prefilled, and the cursor is placed at its end.
        if(!StringUtils.isEmpty(desc)){
            etContent.setText(desc);
            etContent.setSelection(desc.length());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_complete:
                Intent intent = new Intent();
                intent.putExtra("description", etContent.getText().toString());
                // The edited text goes back exactly as typed, with nothing trimmed or checked.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
