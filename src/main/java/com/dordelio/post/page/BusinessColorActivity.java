/*
 * Lets the user pick entries from the shared necklace-type list and hands the choice back to the
 * caller as a result. initView fills the adapter from ConstantsClass.listNecklaces and preselects
 * the index strings passed in under "product_necklace_types". On submit, onClick returns those
 * index strings together with the matching names built by getColorName. The indices are positions
 * in that shared list, so the caller and this screen must read the same list.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.adapter.BusinessColorAdapter;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.ConstantsClass;
import com.dordelio.post.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BusinessColorActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_submit;
    private ListView list_select;

    private BusinessColorAdapter adapter;
    /**
     * Same list object as ConstantsClass.listNecklaces; getColorName indexes into it with the
     * selected positions.
     */
    private List<Map<String, Object>> listMap;
    private List product_necklace_types;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_color);
        initView();
    }

    private void initView() {
        iv_back=(ImageView)findViewById(R.id.iv_back);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_submit=(TextView)findViewById(R.id.tv_submit);
        tv_title.setText("成色");
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        listMap=ConstantsClass.listNecklaces;
        adapter=new BusinessColorAdapter(this,listMap);
        list_select=(ListView)findViewById(R.id.list_select);
        list_select.setAdapter(adapter);

        // Each entry is a position in listMap written as text; with no extra or an empty list,
        // position 0 is selected instead.
        product_necklace_types=getIntent().getStringArrayListExtra("product_necklace_types");
        if (product_necklace_types==null){
            adapter.selectPosition(0);
        }else if (product_necklace_types.size()==0){
            adapter.selectPosition(0);
        }else {
            for (int i=0;i<product_necklace_types.size();i++){
                // Empty entries are skipped; every other entry must parse as an integer index.
                if (!StringUtils.isEmpty(""+product_necklace_types.get(i))) {
                    adapter.selectPosition(Integer.parseInt(""+product_necklace_types.get(i)));
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isFastDoubleClick()){
            switch (v.getId()){
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_submit:
                    Intent intent=new Intent();
                    intent.putExtra("color",getColorName());
                    // Returned under the same key BusinessFilterActivity reads back in
                    // onActivityResult, so the next launch can preselect the same positions.
                    intent.putStringArrayListExtra("product_necklace_types", (ArrayList<String>) adapter.getSelectItem());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }

    /**
     * Joins the product_necklace_name of each selected position with commas, in selection order;
     * selections "2" and "5" give the name of entry 2, a comma, then the name of entry 5, and no
     * selection gives an empty string.
     */
    private String getColorName(){
        String colorName="";
        List selects=adapter.getSelectItem();
        for (int i=0;i<selects.size();i++){
            if (i==0){
                colorName=colorName+listMap.get(Integer.parseInt(""+selects.get(i))).get("product_necklace_name");
            }else {
                colorName=colorName+","+listMap.get(Integer.parseInt(""+selects.get(i))).get("product_necklace_name");
            }
        }
        return colorName;
    }
}
