/*
 * Shows the shared category list from ConstantsClass.listClasses as an expandable list for picking
 * a category and style. initView restores the previously chosen group and child from the
 * "product_class_item" and "product_style_item" index extras, and setListener keeps only one group
 * open at a time. Within this class, a result is set only by the footer's clear button, which
 * returns empty strings for all four keys.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.R;
import com.dordelio.post.adapter.BusinessFilterTypeAdapter;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.ConstantsClass;
import com.dordelio.post.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BusinessFilterTypeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_submit;
    private TextView tv_clear;
    private ExpandableListView expandableListView;
    private BusinessFilterTypeAdapter publishInfoAdapter;
    private List<Map<String, Object>> mymap2 = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_filter_type);
        initView();
    }

    private void initView() {
        iv_back=(ImageView)findViewById(R.id.iv_back);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_submit=(TextView)findViewById(R.id.tv_submit);
        tv_title.setText("选择分类");
        // Hidden and given no listener; onClick has no submit case.
        tv_submit.setVisibility(View.GONE);
        iv_back.setOnClickListener(this);

        expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);
        publishInfoAdapter = new BusinessFilterTypeAdapter(this, ConstantsClass.listClasses);
        expandableListView.setAdapter(publishInfoAdapter);
        // The clear button lives in a separately inflated footer view, so its listener is attached
        // through that view before the footer is added to the list.
        View view= LayoutInflater.from(this).inflate(R.layout.filter_bottom_layout,null);
        tv_clear=(TextView)view.findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(this);
        expandableListView.addFooterView(view);
        // The listener is installed before the saved group is expanded, so restoring a group
        // already passes through the collapse loop.
        setListener();

        // The class position must parse as an integer group index; the style position is applied
        // only together with a class, e.g. class "1" and style "2" expand group 1 and call
        // setPosition(1, 2).
        if (!StringUtils.isEmpty(getIntent().getStringExtra("product_class_item"))){
            expandableListView.expandGroup(Integer.parseInt(getIntent().getStringExtra("product_class_item")));
            if (!StringUtils.isEmpty(getIntent().getStringExtra("product_style_item"))) {
                publishInfoAdapter.setPosition(Integer.parseInt(getIntent().getStringExtra("product_class_item")),Integer.parseInt(getIntent().getStringExtra("product_style_item")));
            }
        }

    }

    private void setListener(){
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every group except the one just opened, so at most one group stays
                // expanded.
                for (int i = 0; i < publishInfoAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        expandableListView.collapseGroup(i);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isFastDoubleClick()){
            switch (v.getId()){
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_clear:
                    // Empty ids and positions mean no category filter, under the same position
                    // keys initView reads when restoring.
                    Intent intent=new Intent();
                    intent.putExtra("product_class_id", "");
                    intent.putExtra("product_style_id", "");
                    intent.putExtra("product_class_item", "");
                    intent.putExtra("product_style_item", "");
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }
}
