/*
 * Collects product filter settings and returns them to the caller in one result Intent. initView
 * restores the previous filter from the launching Intent's extras: style grid position, brand and
 * necklace-type id lists with their display names, price bounds and a video flag. Brand and
 * necklace type are chosen on separate screens started for a result, and onActivityResult copies
 * their lists and names into the fields. The submit branch of onClick sends every field back under
 * the same keys it read, so the caller can pass them in again next time, while the clear branch
 * resets fields and views to the unfiltered state.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.adapter.BusinessTypeAdapter;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.ConstantsClass;
import com.dordelio.post.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BusinessFilterActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes that tell onActivityResult which sub-screen, brand or necklace type, has
     * returned.
     */
    private static final int CODE_BLANK=1001;
    private static final int CODE_COLOR=1002;

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_submit;
    private TextView tv_blank_name;
    private TextView tv_color_value;
    private TextView tv_select_video;
    private TextView tv_clear;
    private GridView grid_type;
    private View view_blank;
    private View view_color;
    private EditText et_min_price;
    private EditText et_max_price;

    /**
     * COLOR1 colours filled-in values, the unselected video text and the selected video
     * background; COLOR2 colours the "全部" placeholder and the selected video text.
     */
    private int COLOR1=Color.parseColor("#4A4A4A");
    private int COLOR2=Color.parseColor("#D8D8D8");

    /**
     * has_video drives the toggle, while has_product_video is the "1"/"0" string that is returned;
     * the toggle and the clear branch change both together.
     */
    private boolean has_video=false;
    /**
     * Filled in only on submit from the selected grid entry; product_style_item is that entry's
     * position as a string, or empty for none.
     */
    private String product_style_id="";
    private String product_style_item="";
    private List<Map<String, Object>> listMap;
    private BusinessTypeAdapter adapter;
    /**
     * Raw lists of id strings; null when the launching Intent carried no such extra, which is why
     * the clear branch checks for null.
     */
    private List product_brand_ids;
    private List product_necklace_types;
    private String product_brand_names="";
    private String product_necklace_names="";
    private String has_product_video="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_filter);
        initView();
    }

    private void initView() {
        iv_back=(ImageView)findViewById(R.id.iv_back);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_submit=(TextView)findViewById(R.id.tv_submit);
        tv_title.setText("筛选");
        tv_blank_name=(TextView)findViewById(R.id.tv_blank_name);
        tv_color_value=(TextView)findViewById(R.id.tv_color_value);

        tv_select_video=(TextView)findViewById(R.id.tv_select_video);
        tv_clear=(TextView)findViewById(R.id.tv_clear);
        grid_type=(GridView)findViewById(R.id.grid_type);
        view_blank=(View)findViewById(R.id.view_blank);
        view_color=(View)findViewById(R.id.view_color);
        et_min_price=(EditText)findViewById(R.id.et_min_price);
        et_max_price=(EditText)findViewById(R.id.et_max_price);

        tv_clear.setOnClickListener(this);
        view_blank.setOnClickListener(this);
        view_color.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        // Flips the video filter on each tap, updating the returned "1"/"0" value and swapping the
        // label between the bordered and the filled style.
        tv_select_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (has_video){
                    has_video=false;
                    has_product_video="0";
                    tv_select_video.setTextColor(COLOR1);
                    tv_select_video.setBackgroundResource(R.drawable.tv_border);
                }else {
                    has_video=true;
                    has_product_video="1";
                    tv_select_video.setTextColor(COLOR2);
                    tv_select_video.setBackgroundColor(COLOR1);

                }
            }
        });

        // Grid entries come from the shared ConstantsClass.listStyles, so product_style_item
        // positions refer to that list.
        listMap=ConstantsClass.listStyles;
        adapter=new BusinessTypeAdapter(this,listMap);
        grid_type.setAdapter(adapter);

        // Each extra is read under the key the submit branch writes; an absent one comes back
        // null.
        product_brand_ids=getIntent().getStringArrayListExtra("product_brand_ids");
        product_necklace_types=getIntent().getStringArrayListExtra("product_necklace_types");
        product_brand_names=getIntent().getStringExtra("product_brand_names");
        product_necklace_names=getIntent().getStringExtra("product_necklace_names");
        product_style_item=getIntent().getStringExtra("product_style_item");
        has_product_video=getIntent().getStringExtra("has_product_video");

        // The saved style position must parse as an integer; it reselects the grid cell at that
        // position.
        if (!StringUtils.isEmpty(product_style_item)){
            adapter.selectPosition(Integer.parseInt(product_style_item));
        }
        if (!StringUtils.isEmpty(product_brand_names)){
            tv_blank_name.setTextColor(COLOR1);
            tv_blank_name.setText(product_brand_names);
        }
        if (!StringUtils.isEmpty(product_necklace_names)){
            tv_color_value.setTextColor(COLOR1);
            tv_color_value.setText(product_necklace_names);
        }
        // Prices travel as plain text, both in from the extras and out in the result.
        if (!StringUtils.isEmpty(getIntent().getStringExtra("product_price_min"))){
            et_min_price.setText(getIntent().getStringExtra("product_price_min"));
        }

        if (!StringUtils.isEmpty(getIntent().getStringExtra("product_price_max"))){
            et_max_price.setText(getIntent().getStringExtra("product_price_max"));
        }

        // "1".equals also covers a null extra, which leaves the video filter off.
        if ("1".equals(has_product_video)){
            has_video=true;
            tv_select_video.setTextColor(COLOR2);
            tv_select_video.setBackgroundColor(COLOR1);
        }else {
            has_video=false;
            tv_select_video.setTextColor(COLOR1);
            tv_select_video.setBackgroundResource(R.drawable.tv_border);
        }

    }

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isFastDoubleClick()){
            switch (v.getId()){
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.view_blank:
                    // Hands the current brand ids to BusinessBlankActivity; its answer arrives in
                    // onActivityResult under CODE_BLANK.
                    Intent intent1=new Intent(this,BusinessBlankActivity.class);
                    intent1.putStringArrayListExtra("product_brand_ids", (ArrayList<String>) product_brand_ids);
                    startActivityForResult(intent1,CODE_BLANK);
                    break;
                case R.id.view_color:
                    // BusinessColorActivity preselects these positions and returns the new set
                    // with their names under CODE_COLOR.
                    Intent intent2=new Intent(this,BusinessColorActivity.class);
                    intent2.putStringArrayListExtra("product_necklace_types", (ArrayList<String>) product_necklace_types);
                    startActivityForResult(intent2,CODE_COLOR);
                    break;
                case R.id.tv_clear:
                    // Resets everything to the unfiltered state without finishing; the caller sees
                    // the cleared values only after submit.
                    has_video=false;
                    has_product_video="0";
                    tv_select_video.setTextColor(COLOR1);
                    tv_select_video.setBackgroundResource(R.drawable.tv_border);
                    et_max_price.setText("");
                    et_min_price.setText("");
                    adapter.clear();
                    product_style_id="";
                    product_style_item="";
                    // The lists are emptied in place rather than replaced, and skipped if they
                    // were never supplied.
                    if (product_brand_ids!=null){
                        product_brand_ids.clear();
                    }
                    product_brand_names="";
                    tv_blank_name.setText("全部");
                    tv_blank_name.setTextColor(COLOR2);
                    if (product_necklace_types!=null){
                        product_necklace_types.clear();
                    }
                    product_necklace_names="";
                    tv_color_value.setText("全部");
                    tv_color_value.setTextColor(COLOR2);
                    break;
                case R.id.tv_submit:
                    Intent intent=new Intent();
                    // getSelectedItem gives -1 when no grid cell is chosen; otherwise the position
                    // picks the style id from listMap, e.g. position 3 yields listMap.get(3)'s
                    // product_style_id and product_style_item "3".
                    if (adapter.getSelectedItem()!=-1){
                        product_style_id=""+listMap.get(adapter.getSelectedItem()).get("product_style_id");
                        product_style_item=""+adapter.getSelectedItem();
                    }else {
                        product_style_item="";
                    }
                    intent.putExtra("product_style_id",product_style_id);
                    intent.putExtra("product_style_item",product_style_item);
                    // Lists are cast to ArrayList<String> because putStringArrayListExtra takes
                    // that type.
                    intent.putStringArrayListExtra("product_brand_ids", (ArrayList<String>) product_brand_ids);
                    intent.putStringArrayListExtra("product_necklace_types", (ArrayList<String>) product_necklace_types);
                    intent.putExtra("product_brand_names",product_brand_names);
                    intent.putExtra("product_necklace_names",product_necklace_names);
                    intent.putExtra("product_price_min",et_min_price.getText().toString());
                    intent.putExtra("product_price_max",et_max_price.getText().toString());
                    intent.putExtra("has_product_video",has_product_video);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sub-screen leaves the earlier selection and labels untouched.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case CODE_BLANK:
                    product_brand_ids=data.getStringArrayListExtra("product_brand_ids");
                    // The brand screen returns its display text under "blank"; an empty value
                    // restores the "全部" placeholder in COLOR2.
                    product_brand_names=data.getStringExtra("blank");
                    if (StringUtils.isEmpty(product_brand_names)){
                        tv_blank_name.setText("全部");
                        tv_blank_name.setTextColor(COLOR2);
                    }else {
                        tv_blank_name.setText(product_brand_names);
                        tv_blank_name.setTextColor(COLOR1);
                    }
                    break;
                case CODE_COLOR:
                    // Mirrors the brand branch with the "product_necklace_types" position list and
                    // the comma-joined names returned as "color".
                    product_necklace_types=data.getStringArrayListExtra("product_necklace_types");
                    product_necklace_names=data.getStringExtra("color");
                    if (StringUtils.isEmpty(product_necklace_names)){
                        tv_color_value.setText("全部");
                        tv_color_value.setTextColor(COLOR2);
                    }else {
                        tv_color_value.setText(product_necklace_names);
                        tv_color_value.setTextColor(COLOR1);
                    }
                    break;
            }
        }
    }
}
