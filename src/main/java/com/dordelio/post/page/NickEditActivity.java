/*
 * Lets the user edit a nickname passed in as the "oldnick" extra, with the cursor placed at the
 * end of the text. A delete icon clears the field, and a text watcher shows that icon only while
 * the field is non-empty. Done returns the text as "newnick" with RESULT_OK; back leaves without
 * setting a result.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.R;
import com.dordelio.post.utils.StringUtils;

/**
 * 编辑昵称
 */
public class NickEditActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvComplete;
    private EditText etNick;
    private ImageView ivDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_edit);
        initView();
    }


    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_nick_back);
        tvComplete = (TextView) findViewById(R.id.nick_complete);
        etNick = (EditText) findViewById(R.id.et_nick);
        ivDelete = (ImageView) findViewById(R.id.iv_nick_delete);

        ivBack.setOnClickListener(this);
        tvComplete.setOnClickListener(this);

        Intent intent = getIntent();
        etNick.setText(intent.getStringExtra("oldnick"));
        // Requires the "oldnick" extra; without it, length() on null throws.
        etNick.setSelection(intent.getStringExtra("oldnick").length());

        // The watcher is added after the prefill, so the delete icon's first visibility comes from
        // the layout until the first edit.
        etNick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(etNick.getText().toString())) ivDelete.setVisibility(View.GONE);
                else ivDelete.setVisibility(View.VISIBLE);
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides the icon.
                etNick.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_nick_back:
                onBackPressed();
                break;
            case R.id.nick_complete:
                Intent intent = new Intent();
                // The text is returned unchecked, so an empty nickname is sent back as an empty
                // string.
                intent.putExtra("newnick",etNick.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }
}
