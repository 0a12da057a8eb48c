/*
 * Builds parallel lists of area names and ids from the areas JSON extra, shows the names through
 * SelectProvinceAdapter without the "全国" row, and on a tap returns the name and id at the tapped
 * index. The title joins the province and city extras with a space.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.R;
import com.dordelio.post.adapter.SelectProvinceAdapter;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Third step of the address picker. It lists the areas of the city chosen in ChooseCity and
 * returns the picked one as countryName and countryid.
 */
public class ChooseCountry extends BaseActivity {
    private ListView lvCountry;
    private SelectProvinceAdapter selectCountryAdapter;
    private View back;
    private TextView tvTitle;
    /**
     * countrys and countrysid are filled together in one loop, so index i in one matches index i
     * in the other; the adapter shows countrys by reference.
     */
    private List<String> countrys = new ArrayList<>();
    private List<String> countrysid = new ArrayList<>();//id的集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_country);
        initView();
    }

    private void initView() {
        lvCountry = (ListView) findViewById(R.id.listview_city_all_country);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra("province") + " " + getIntent().getStringExtra("city"));

        // If the extra is missing or cannot be parsed into a list, both lists stay empty and no
        // rows are shown.
        List<Map<String, Object>> list = JsonUtil.getlistForJson(getIntent().getStringExtra("areas"));
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Appending "" turns each value into text, so a missing key adds the string
                // "null".
                countrys.add(list.get(i).get("area_name") + "");
                countrysid.add(list.get(i).get("area_id") + "");
            }
        }

        // Tag 0 keeps the adapter from adding the "全国" row, so a click position indexes both lists
        // directly.
        selectCountryAdapter = new SelectProvinceAdapter(ChooseCountry.this, countrys, 0);
        lvCountry.setAdapter(selectCountryAdapter);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The back view follows the same path as the system back key.
                onBackPressed();
            }
        });
        lvCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips taps that CommonUtils treats as a fast repeat, so one pick does not set
                // the result and finish twice.
                if (!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    intent.putExtra("countryName", countrys.get(position));
                    intent.putExtra("countryid", countrysid.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
